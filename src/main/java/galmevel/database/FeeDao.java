/*
 * Runs the SQL behind DbOperator for the content_providers, channels, infomaiton and signs tables
 * on one writable SQLiteDatabase obtained through FeeDbHelper. open must run before any other
 * method, since each one dereferences database. Every method is synchronized on the instance, so
 * calls from several threads run one at a time. Writers build ContentValues or a raw UPDATE and
 * report a row id or whether some row changed, and they skip the work when the database is closed.
 * Readers return a Cursor the caller must close, or null when the database is closed; several also
 * return null when the query throws SQLException. In channels, cnl_flag_fav, cnl_channel_order and
 * cnl_play_time hold sentinel values that decide which selectors see a row.
 */
package galmevel.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class FeeDao {
	/**
	 * This is the starting flag of every inserted channel and the value clearAllFav writes back.
	 * Only rows above 0 count as favourites, and clearFav writes 0.
	 */
	public final static int DV_KEY_CNL_FLAG_FAV = -1;
	/**
	 * This is the starting play time and the value resetPlayTime writes back; selectRecentlyPlayed
	 * sees only rows above 0.
	 */
	public final static int DV_KEY_CNL_PLAY_TIME = -1;
	/**
	 * Starting cnl_channel_order of every inserted channel. It differs from -1, so new rows are
	 * not picked up by queryOrderedChannels or deleteOrderedChannels until markChannelOrdered.
	 */
	public final static int DV_KEY_CNL_CHANNEL_ORDER = -2;
	/**
	 * Caps the number of rows selectRecentlyPlayed returns.
	 */
	public final static int EPG_SAVEMAXCOUNT = 10;
	private FeeDbHelper helper = null;
	/**
	 * Null until open; every method below dereferences it.
	 */
	private SQLiteDatabase database = null;
	private static final String[] PROVIDER_COLUMNS = new String[]{"_id", "cp_id", "cp_name", "cp_version", "cp_bversion", "cp_sversion"};
	private static final String[] CHANNEL_COLUMNS = new String[]{"_id", "cnl_id", "cnl_name", "cnl_version", "cnl_bversion", "cnl_sversion", "cnl_loading_version", "cnl_type", "cnl_urlstatus", "cnl_price", "cnl_cpid", "cnl_flag_fav", "cnl_epg_date", "cnl_channel_order", "cnl_play_time"};
	private static final String[] SIGN_COLUMNS = new String[]{"_id", "sign_uid", "sign_vid", "sign_name", "sign_duration", "sign_sign"};
	private static final String[] INFO_COLUMNS = new String[]{"_id", "info_key", "info_value"};
	private static final String[] CHANNEL_TAG_COLUMNS = new String[]{"_id", "vid", "tag_id"};
	private static final String[] TAG_COLUMNS = new String[]{"_id", "tag_id", "tag_name"};
	
	
	public FeeDao(Context context) {
		this.helper = new FeeDbHelper(context);
	}
	
	public synchronized FeeDao open() {
		// getWritableDatabase creates the tables through FeeDbHelper.onCreate on first use, or
		// rebuilds them through onUpgrade when the stored version is lower.
		this.database = this.helper.getWritableDatabase();
		return this;
	}
	
	public synchronized void close() {
		// After this, isOpen is false, so writers and readers return their failure values.
		this.database.close();
		this.helper.close();
	}
	
	public synchronized long insertProvider(int cpID, String cpName, long cpversion, long bcpversion, long scpversion) {
		long insertReturn = -1L;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cp_id", cpID);
		initialValues.put("cp_name", cpName);
		initialValues.put("cp_version", cpversion);
		initialValues.put("cp_bversion", bcpversion);
		initialValues.put("cp_sversion", scpversion);
		if (this.database.isOpen()) {
			// insert returns the new row id, or -1 on error; -1 is also returned when the database
			// is closed.
			insertReturn = this.database.insert("content_providers", "cp_name", initialValues);
		}
		return insertReturn;
	}
	
	public synchronized long insertChannel(int cnlId, String cnlName, long cnlVersion, long cnlBVersion, long cnlSVersion, long cnlLoadingVersion, int cnlType, String cnlUrlStatus,
			int cnlPrice, int cnlCPID, String cnlEpg) {
		// Every new channel starts with flag -1, order -2 and play time -1: not a favourite, not
		// ordered and never played.
		long insertReturn = -1L;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_id", cnlId);
		initialValues.put("cnl_name", cnlName);
		initialValues.put("cnl_version", cnlVersion);
		initialValues.put("cnl_bversion", cnlBVersion);
		initialValues.put("cnl_sversion", cnlSVersion);
		initialValues.put("cnl_loading_version", cnlLoadingVersion);
		initialValues.put("cnl_type", cnlType);
		initialValues.put("cnl_urlstatus", cnlUrlStatus);
		initialValues.put("cnl_price", cnlPrice);
		initialValues.put("cnl_cpid", cnlCPID);
		initialValues.put("cnl_flag_fav", DV_KEY_CNL_FLAG_FAV);
		initialValues.put("cnl_epg_date" , cnlEpg);
		initialValues.put("cnl_channel_order", DV_KEY_CNL_CHANNEL_ORDER);
		initialValues.put("cnl_play_time", DV_KEY_CNL_PLAY_TIME);
		if (this.database.isOpen()) {
			insertReturn = this.database.insert("channels", "cnl_name", initialValues);
		}
		return insertReturn;
	}
	
	public synchronized long insertInfo(String key, String info) {
		long insertReturn = -1L;
		ContentValues initialValues = new ContentValues();
		initialValues.put("info_key", key);
		initialValues.put("info_value", info);
		if (this.database.isOpen()) {
			// info_value is declared not null, so a null info makes insert return -1.
			insertReturn = this.database.insert("infomaiton", "infomaiton", initialValues);
		}
		return insertReturn;
	}
	
	public synchronized long insertSign(int vid, int uid, String name, long duration, String sign) {
		long insertReturn = -1L;
		ContentValues initialValues = new ContentValues();
		initialValues.put("sign_vid", vid);
		initialValues.put("sign_uid", uid);
		initialValues.put("sign_name", name);
		initialValues.put("sign_duration", duration);
		initialValues.put("sign_sign", sign);
		if (this.database.isOpen()) {
			// sign_sign is declared not null, so a null sign makes insert return -1.
			insertReturn = this.database.insert("signs", "sign_name", initialValues);
		}
		return insertReturn;
	}

	public synchronized boolean deleteChannel(int cnlID) {
		// The result is true only when at least one row with this cnl_id was deleted, under any
		// provider.
		return this.database.isOpen() && this.database.delete("channels", "cnl_id = ?", new String[]{String.valueOf(cnlID)}) > 0;
	}

	/**
	 * Sets cnl_channel_order to -1, the order that queryOrderedChannels and deleteOrderedChannels
	 * match.
	 */
	public synchronized boolean markChannelOrdered(int cnlID, int cnlCPID) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_channel_order", -1);
		return this.database.isOpen() && this.database.update("channels", initialValues, "cnl_id = ? and cnl_cpid = ?",
				new String[]{String.valueOf(cnlID), String.valueOf(cnlCPID)}) > 0;
	}

	public synchronized boolean deleteSign(int vid, int uid) {
		boolean deleteReturn = false;
		if (this.database.isOpen()) {
			int deleteCount = this.database.delete("signs", "sign_vid = " + vid + " and sign_uid = " + uid, null);
			if (deleteCount > 0) {
				deleteReturn = true;
			}
		}
		return deleteReturn;
	}
	
	public synchronized boolean deleteSignsByVid(int vid) {
		boolean deleteReturn = false;
		if (this.database.isOpen()) {
			// Removes the signs of every uid stored for this vid.
			int deleteCount = this.database.delete("signs", "sign_vid = " + vid, null);
			if (deleteCount > 0) {
				deleteReturn = true;
			}
		}
		return deleteReturn;
	}
	
	public synchronized boolean resetPlayTime() {
		boolean updateReurn = false;
		if (this.database.isOpen()) {
			ContentValues initialValues = new ContentValues();
			initialValues.put("cnl_play_time", DV_KEY_CNL_PLAY_TIME);
			// Rows at 0 or below keep their value. The result is false when no row had a positive
			// play time.
			int updateCount = this.database.update("channels", initialValues, "cnl_play_time > 0 ", null);
			if (updateCount > 0) {
				updateReurn = true;
			}
		}
		return updateReurn;
	}
	
	public synchronized boolean deleteInfo(String key) {
		boolean updateReturn = false;
		if (this.database.isOpen()) {
			int updateCount = this.database.delete("infomaiton", "info_key = ?", new String[]{String.valueOf(key)});
			if (updateCount > 0) {
				updateReturn = true;
			}
		}
		return updateReturn;
	}
	
	public synchronized Cursor selectProviders() {
		Cursor mCursor = null;
		if (this.database.isOpen()) {
			mCursor = this.database.query("content_providers", PROVIDER_COLUMNS, null, null, null, null, null);
		}
		return mCursor;
	}
	
	public synchronized Cursor queryOrderedChannels() {
		Cursor mCursor = null;
		if (this.database.isOpen()) {
			// Only rows whose order is exactly -1 are returned. insertChannel and
			// clearChannelOrder both write -2, so those rows are included only after markChannelOrdered.
			mCursor = this.database.query("channels", CHANNEL_COLUMNS, "cnl_channel_order = -1", null, null, null, null);
		}
		return mCursor;
	}
	
	public synchronized boolean deleteOrderedChannels(){
		if (this.database.isOpen() ) {
			// Deletes the rows set to -1 by markChannelOrdered. The result is true even when the
			// database is closed or nothing matched.
			this.database.delete("channels", "cnl_channel_order = -1", null);
		}
		return true;
	}
	
	public synchronized Cursor selectChannels(int providerID) {
		try {
			Cursor mCursor = null;
			if (this.database.isOpen()) {
				mCursor = this.database.query("channels", CHANNEL_COLUMNS, "cnl_cpid = " + providerID, null, null, null, "cnl_cpid");
			}
			return mCursor;
		} catch (SQLException e) {
		}
		return null;
	}
	
	public synchronized Cursor selectProviderById(int id) {
		try {
			Cursor mCursor = null;
			if (this.database.isOpen()) {
				mCursor = this.database.query(true, "content_providers", PROVIDER_COLUMNS, "cp_id = " + id, null, null, null, null, null);
			}
			return mCursor;
		} catch (SQLException e) {
		}
		return null;
	}
	
	public synchronized Cursor selectRecentlyPlayed() {
		try {
			Cursor mCursor = null;
			if (this.database.isOpen()) {
				// A distinct query over rows with a positive play time, largest first. The limit
				// string means offset 0 and at most EPG_SAVEMAXCOUNT rows.
				mCursor = this.database.query(true, "channels", CHANNEL_COLUMNS, "cnl_play_time > 0 ", null, null, null, "cnl_play_time DESC ", " 0 , "+EPG_SAVEMAXCOUNT);
			}
			return mCursor;
		} catch (SQLException e) {
		}
		return null;
	}

	public synchronized Cursor selectChannel(int cnlID, int cnlCPID) {
		try {
			Cursor mCursor = null;
			if (this.database.isOpen()) {
				// distinct is true, but _id is among the columns, so rows sharing an id and
				// provider all come back; callers read only the first.
				mCursor = this.database.query(true, "channels", CHANNEL_COLUMNS, "cnl_id = " + cnlID + " and cnl_cpid = " + cnlCPID, null, null, null, null, null);
			}
			return mCursor;
		} catch (SQLException e) {
		}
		return null;
	}
	
	public synchronized Cursor querySign(int vid, int uid) {
		try {
			Cursor mCursor = null;
			if (this.database.isOpen()) {
				mCursor = this.database.query(true, "signs", SIGN_COLUMNS, "sign_vid = " + vid + " and sign_uid = " + uid, null, null, null, null, null);
			}
			return mCursor;
		} catch (SQLException e) {
		}
		return null;
	}

	public synchronized Cursor selectFavorites() {
		try {
			Cursor mCursor = null;
			if (this.database.isOpen()) {
				// Ascending flag order puts the earliest numbered favourite first, and rows at 0
				// and -1 are left out.
				mCursor = this.database.query(true, "channels", CHANNEL_COLUMNS, "cnl_flag_fav > 0 ", null, null, null, "cnl_flag_fav", null);
			}
			return mCursor;
		} catch (SQLException e) {
		}
		return null;
	}
	
	public synchronized Cursor selectInfo(String key) {
		try {
			Cursor mCursor = null;
			if (this.database.isOpen()) {
				// A null key is bound as the text null by String.valueOf.
				mCursor = this.database.query(true, "infomaiton", INFO_COLUMNS, "info_key = ?", new String[]{String.valueOf(key)}, null, null, null, null);
			}
			return mCursor;
		} catch (SQLException e) {
		}
		return null;
	}
	
	public synchronized boolean updateProvider(int cpID, String cpName, long new_cpversion, long new_bcpversion, long new_scpversion) {
		boolean updateReturn = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cp_id", cpID);
		initialValues.put("cp_name", cpName);
		initialValues.put("cp_version", new_cpversion);
		initialValues.put("cp_bversion", new_bcpversion);
		initialValues.put("cp_sversion", new_scpversion);
		if (this.database.isOpen()) {
			// cp_id is rewritten with the same value. The result is false when no provider row has
			// it.
			int updateCount = this.database.update("content_providers", initialValues, "cp_id = " + cpID, null);
			if (updateCount > 0) {
				updateReturn = true;
			}
		}
		return updateReturn;
	}
	
	public synchronized boolean updateChannel(int cnlID, String cnlName, long cnlVersion, long cnlBVersion, long cnlSVersion, int cnlType, String cnlUrlStatus, int cnlPrice, int cnlCPID, String cnlEPG) {
		// This starts as true, so a closed database reports success; otherwise the result is true
		// only when a row with this id and provider changed.
		boolean updateReurn = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_id", cnlID);
		initialValues.put("cnl_name", cnlName);
		initialValues.put("cnl_version", cnlVersion);
		initialValues.put("cnl_bversion", cnlBVersion);
		initialValues.put("cnl_sversion", cnlSVersion);
		initialValues.put("cnl_type", cnlType);
		initialValues.put("cnl_urlstatus", cnlUrlStatus);
		initialValues.put("cnl_price", cnlPrice);
		initialValues.put("cnl_cpid", cnlCPID);
		initialValues.put("cnl_epg_date", cnlEPG);
		if (this.database.isOpen() ) {
			int updateCount = this.database.update("channels", initialValues, "cnl_id = " + cnlID + " and cnl_cpid = " + cnlCPID, null);
			updateReurn = updateCount > 0;
		}
		return updateReurn;
	}

	public synchronized boolean updatePlayTime(int cnlID, int cnlCPID, long playNumber) {
		boolean updateReurn = false;
		ContentValues initialValues = new ContentValues();
		// Only the play time changes, and the result is false when no row matches.
		initialValues.put("cnl_play_time", playNumber);
		if (this.database.isOpen() ) {
			int updateCount = this.database.update("channels", initialValues, "cnl_id = " + cnlID + " and cnl_cpid = " + cnlCPID, null);
			if (updateCount > 0) {
				updateReurn = true;
			}
		}
		return updateReurn;
	}
	
	public synchronized boolean incrementFavFlag(int cnlID, int cnlCPID){
		// This starts as true and stays true when the database is closed or the update matches no
		// row; only an exception from execSQL makes it false.
		boolean updateReurn = true;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_id", cnlID);
		if (this.database.isOpen() ) {
			// the channel's favourite flag becomes the position after all current favourites
			String updateSQL = "update channels set cnl_flag_fav = " +
					" ( select count(*) " +
					" from channels where cnl_flag_fav > "+DV_KEY_CNL_FLAG_FAV+" )" +
					" + 1 " +
					" where cnl_id = "+ cnlID + " and cnl_cpid = " + cnlCPID;
			try{
			this.database.execSQL(updateSQL);
			}
			catch (SQLException e) {
				updateReurn = false;
			}catch (Exception e) {
				e.printStackTrace();
				updateReurn = false;
			}
		}
		return updateReurn;
	}
	
	
	public synchronized boolean isFavorite(int cnlID, int cnlCPID){
		Cursor cur = null;
		boolean isFav = false;
		if (this.database.isOpen() ) {
			try{
				String[] columns = {"cnl_flag_fav"};
				String selection = "cnl_id = " + cnlID + " and cnl_cpid = " + cnlCPID;
				cur = this.database.query("channels", columns, selection, null, null, null, null);
				// A row with flag -1 or 0 counts as not favourite, as does a missing row.
				// Exceptions are printed and give false.
				if(cur != null && cur.getCount() > 0)
				{
					if(cur.moveToFirst() && cur.getInt(0) > 0)
						isFav = true;
				}
				else
				{
					isFav = false;
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				if (cur != null)
					cur.close();
			}
		}
		return isFav;
	}
	
	public synchronized boolean clearFav(int cnlID, int cnlCPID) {
		boolean updateReurn = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_id", cnlID);
		// Writing 0 rather than -1 keeps the row out of the favourites while incrementFavFlag
		// still counts it.
		initialValues.put("cnl_flag_fav", 0);
		if (this.database.isOpen() ) {
			int updateCount = this.database.update("channels", initialValues, "cnl_id = " + cnlID + " and cnl_cpid = " + cnlCPID, null);
			if (updateCount > 0) {
				updateReurn = true;
			}
		}
		return updateReurn;
	}
	
	public synchronized boolean clearChannelOrder(int cnlID, int cnlCPID) {
		boolean updateReurn = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_id", cnlID);
		// The order goes back to -2, the value new rows start with, so the row leaves
		// queryOrderedChannels.
		initialValues.put("cnl_channel_order", DV_KEY_CNL_CHANNEL_ORDER);
		if (this.database.isOpen() ) {
			int updateCount = this.database.update("channels", initialValues, "cnl_id = " + cnlID + " and cnl_cpid = " + cnlCPID, null);
			if (updateCount > 0) {
				updateReurn = true;
			}
		}
		return updateReurn;
	}
	
	public synchronized boolean clearAllFav() {
		boolean updateReurn = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_flag_fav", DV_KEY_CNL_FLAG_FAV);
		if (this.database.isOpen() ) {
			// Every row above -1, meaning favourites and rows at 0, goes back to -1.
			int updateCount = this.database.update("channels", initialValues, "cnl_flag_fav > "+DV_KEY_CNL_FLAG_FAV+" ", null);
			if (updateCount > 0) {
				updateReurn = true;
			}
		}
		return updateReurn;
	}
	
	public synchronized boolean updateInfo(String key, String value) {
		boolean updateReurn = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("info_value", value);
		if (this.database.isOpen() ) {
			// Only info_value changes, and the result is false when the key is absent.
			int updateCount = this.database.update("infomaiton", initialValues, "info_key = ?", new String[]{String.valueOf(key)});
			if (updateCount > 0) {
				updateReurn = true;
			}
		}
		return updateReurn;
	}
	
	public synchronized boolean updateLoadingVersion(int cnlID, int cnlCPID, long new_lversion) {
		boolean updateReurn = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("cnl_loading_version", new_lversion);
		if (this.database.isOpen() ) {
			// Only cnl_loading_version changes, and the result is false when no row matches.
			int updateCount = this.database.update("channels", initialValues, "cnl_id = " + cnlID + " and cnl_cpid = " + cnlCPID, null);
			if (updateCount > 0) {
				updateReurn = true;
			}
		}
		return updateReurn;
	}

}

/*
 * Wraps FeeDao in a process-wide singleton that turns model objects into column values, and cursor
 * rows back into CategoryInfo, ChannelInfo and CacheRecord, for providers, channels, favourites,
 * play history, signs and key-value info. getInstance supplies the one object and attach opens the
 * database, so attach must run first; close shuts the database down. Several channel writers first
 * look the row up with getChannel, insert it through insertChannel when it is missing, and then
 * apply a single-column update. The list readers walk a cursor from its first row to its last,
 * close it, and return null rather than an empty list when no row matches. clearChannels,
 * getCachedChannels and restoreChannel share the cachedChannels list to carry favourites across a
 * deletion of the ordered channels.
 */
package galmevel.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import galmevel.model.CacheRecord;
import galmevel.model.CategoryInfo;
import galmevel.model.ChannelInfo;

import java.util.ArrayList;

/**
 * Process-wide facade over FeeDao. attach(Context) must run before any other method. Most methods
 * dereference dao directly and throw NullPointerException otherwise. isFavorite throws
 * IllegalStateException instead, and getFavChannels returns null.
 */
public class DbOperator {
	static public int defaultValue = 64512;
	
	private static volatile DbOperator singleton = null;
 	private DbOperator(){
 	}
    /**
     * volatile on singleton lets this double-checked locking hand other threads a fully built
     * instance. The second null test inside the lock stops two threads that both saw null from
     * creating two objects.
     */
    public static DbOperator getInstance(){
    	if(singleton == null) {
    		synchronized(DbOperator.class) {
		        if(singleton == null) {
		            singleton = new DbOperator();
		        }
    		}
    	}
		return singleton;
    }
	
    /**
     * Set only by attach and null until then. isFavorite, getFavChannels, getProviders and
     * updateLoadingVersion test it for null; the other methods do not.
     */
    private FeeDao dao;
    /**
     * Holds the favourite channels saved by clearChannels. It is null before the first
     * clearChannels and after clearCachedChannels, and each clearChannels replaces it with a new
     * list.
     */
    private ArrayList cachedChannels = null;
    /**
     * Each call builds and opens a new FeeDao, so the database is open as soon as this returns.
     */
    public final void attach(Context context){
    	dao = new FeeDao(context);
    	dao.open();
    }
    
    public final void close(){
    	dao.close();
    }
    
	public final long insertProvider(CategoryInfo category){
		// A null category gives -1, the same value a failed insert returns.
		return category == null ? -1 : dao.insertProvider(
				category.id,
				category.name,
				category.version,
				category.bVersion,
				category.sVersion);
	}

	public final boolean saveChannel(ChannelInfo channel){
		boolean success = false;
		if(channel != null){
			ChannelInfo oldchannel = null;
			// The row must exist before incrementFavFlag, which only updates. A missing channel is
			// inserted first, and if insertChannel refuses it the result stays false. A channel
			// that is already a favourite gets its flag recomputed from the current count instead
			// of keeping the old one.
			oldchannel = getChannel(channel.id , channel.cpId);
			if(oldchannel != null)
			{
				success = dao.incrementFavFlag(	channel.id,
								channel.cpId);
			}
			else if(insertChannel(channel) != -1)
				success = dao.incrementFavFlag(	channel.id,
												channel.cpId);
		}
		return success;
	}
	public final boolean isFavorite(ChannelInfo channel){
		if(dao == null)
			throw new IllegalStateException("isFavChannel(): illegal state");
		return channel == null ? false : dao.isFavorite(channel.id, channel.cpId); 
	}

	public final boolean removeFav(ChannelInfo channel){
		// Only the flag changes and the row is kept, so its play time, order and versions survive.
		return channel == null ? false : dao.clearFav(channel.id, channel.cpId);
	}

	public final void clearFavs() {
		// Every flag above -1, which covers favourites and rows cleared to 0, goes back to -1.
		dao.clearAllFav();
	}
	
	public final ArrayList getFavChannels(){
		if(dao == null){
			Log.e("galmevel.database.DBOperator", "getAllFAV illegal state");
			return null;
		}else{
			ArrayList channels = null;
			// Rows come back in ascending flag order, so favourites appear in the order
			// incrementFavFlag numbered them.
			Cursor cursor = dao.selectFavorites();
			if((cursor != null) && cursor.moveToFirst())
			{
				channels = new ArrayList();
				while(!cursor.isAfterLast())
				{
					channels.add(cursorToChannel(cursor));
					cursor.moveToNext();
				}
			}
			if(cursor != null)
				cursor.close();
			return channels;
		}
	}
	
	/**
	 * Deletes the ordered channels. The favourites among them are kept aside first, for
	 * getCachedChannels and restoreChannel.
	 */
	public final boolean clearChannels(){
		// The list must be filled before deleteOrderedChannels runs, because the deleted rows take
		// their fav flags with them. getChannels may return null, and the loop condition covers
		// that.
		cachedChannels = new ArrayList();
		ArrayList channels = getChannels();
		for(int i = 0; channels != null && i < channels.size(); i++)
			if(((ChannelInfo) channels.get(i)).fav > 0)
				cachedChannels.add(channels.get(i));
		// FeeDao returns true here whatever was deleted.
		return dao.deleteOrderedChannels();
	}

	public final ArrayList getCachedChannels(){
		return cachedChannels;
	}

	public final void clearCachedChannels(){
		cachedChannels = null;
	}

	/**
	 * Stores a channel that clearChannels kept aside again, as a favourite.
	 */
	public final boolean restoreChannel(ChannelInfo channel){
		// The row was deleted, so saveChannel inserts it again with order -2 and play time -1
		// before setting its flag. The restored channel therefore stays out of getChannels until
		// saveRecommendedChannel marks it again.
		return saveChannel(channel);
	}

	/**
	 * Marks a stored channel of the recommended list as ordered, so getChannels returns it and
	 * clearChannels deletes it.
	 */
	public final boolean saveRecommendedChannel(ChannelInfo channel){
		// The result is false when no stored row has this id and provider, and nothing is
		// inserted.
		return channel != null && dao.markChannelOrdered(channel.id, channel.cpId);
	}

	public final boolean deleteChannel(int channelID){
		// The delete matches on cnl_id alone, so rows with this id under every provider are
		// removed.
		return dao.deleteChannel(channelID);
	}
	
	public final ArrayList getChannels(){
			ArrayList channels = null;
			// Only rows with cnl_channel_order -1 are returned.
			Cursor cursor = dao.queryOrderedChannels();
			if((cursor != null) && cursor.moveToFirst())
			{
				channels = new ArrayList();
				while(!cursor.isAfterLast())
				{
					channels.add(cursorToChannel(cursor));
					cursor.moveToNext();
				}
			}
			if(cursor != null)
				cursor.close();
			return channels;
	}
	
	public final boolean deleteRecord(int vid, int uid) {
		return dao.deleteSign(vid, uid);
	}
	
	public final boolean deleteSignsByVid(int vid) {
		return dao.deleteSignsByVid(vid);
	}

	public final long saveRecord(CacheRecord record) {
		// record must not be null. expireTime is stored in sign_duration, and getRecord reads it
		// back into expireTime.
		return dao.insertSign(record.vid, record.uid, record.name, record.expireTime, record.token);
	}

	public final CacheRecord getRecord(int vid, int uid) {
		CacheRecord sign = null;
		// Only the first matching row is read. The result is null when no row matches or the query
		// fails.
		Cursor cursor = dao.querySign(vid, uid);
		if((cursor != null) && cursor.moveToFirst())
		{
			sign = new CacheRecord();
			sign.vid = cursor.getInt(cursor.getColumnIndex("sign_vid"));
			sign.uid = cursor.getInt(cursor.getColumnIndex("sign_uid"));
			sign.name = cursor.getString(cursor.getColumnIndex("sign_name"));
			sign.expireTime = cursor.getLong(cursor.getColumnIndex("sign_duration"));
			sign.token = cursor.getString(cursor.getColumnIndex("sign_sign"));
		}
		if(cursor != null)
			cursor.close();
		return sign;
	}

	public final boolean updateProvider(CategoryInfo category){
		boolean success = false;
		// A null category, or no row with this cp_id, gives false; no row is inserted.
		if(category != null)
		{
			success = dao.updateProvider(	category.id,
											category.name,
											category.version,
											category.bVersion,
											category.sVersion);
		}
		return success;
	}
	
	public final boolean updateChannel(ChannelInfo channel){
		boolean success = false;
		// The update runs only when a stored row exists and its version differs. compareChannel
		// then gives 1 or 2, while it gives -1 for a missing row and 0 for an equal version.
		// Example: stored version 3 and incoming 5 give 2, so the row is rewritten; incoming 3
		// gives 0 and the result is false. Loading version, fav flag, order and play time are not
		// written.
		if(channel != null && compareChannel(channel)[0] > 0L)
			success = dao.updateChannel(	channel.id,
											channel.name,
											channel.version,
											channel.bVersion,
											channel.sVersion,
											channel.type,
											channel.urlStates,
											channel.price,
											channel.cpId,
											channel.epgDate);
		return success;
	}

	public final boolean resetChannelOrder(ChannelInfo channel){
		boolean success = false;
		if(channel != null){
			// Writing order -2 takes the channel out of getChannels, and clearChannels no longer
			// deletes it.
			success = dao.clearChannelOrder(channel.id, channel.cpId);
		}
		return success;
	}

	public final boolean updatePlayTime(ChannelInfo channel,long playNumber){
		boolean success = false;
		if(channel != null){
			/* the channel is inserted first when it is not stored yet */
			ChannelInfo oldchannel = getChannel(channel.id , channel.cpId);
			if(oldchannel != null)
			{
				// A positive playNumber puts the channel into getRecentChannels, where larger
				// numbers come first.
				success = dao.updatePlayTime(
						channel.id,
						channel.cpId,
						playNumber);
			}
			else if(insertChannel(channel) != -1){
				success = dao.updatePlayTime(
						channel.id,
						channel.cpId,
						playNumber);
			}
		}
		return success;
	}
	
	public final ArrayList getProviders(){
		ArrayList categories = null;
		// Without attach this returns null instead of throwing.
		if(dao != null)
		{
			Cursor cursor = dao.selectProviders();
			if((cursor != null) && cursor.moveToFirst())
			{
				categories = new ArrayList();
				while(!cursor.isAfterLast())
				{
					categories.add(cursorToProvider(cursor));
					cursor.moveToNext();
				}
			}
			if(cursor != null)
				cursor.close();
		}
		return categories;
	}

	public final long compareProvider(CategoryInfo category){
		long delta = -1L;
		CategoryInfo oldcategory = null;
		// category must not be null. The result is the raw version difference, or -1 when no row
		// has this cp_id. Example: stored 4 and incoming 7 give 3; stored 4 and incoming 3 also
		// give -1.
		Cursor cursor = dao.selectProviderById(category.id);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
				oldcategory = cursorToProvider(cursor);
			cursor.close();
		}
		if(oldcategory != null)
			delta = category.version-oldcategory.version;
		return delta;
	}

	/**
	 * @param channel
	 * @return long array comparing {@code version, bVersion, sVersion} with the stored channel,
	 * each can be
	 * 	-1 if no stored channel exists
	 * 	0 unchanged
	 * 	1 decrease
	 * 	2 increase
	 * all 0 if channel is null
	 */
	public final long[] compareChannel(ChannelInfo channel){
		
		long[] deltas = new long[] {0, 0, 0};
		if(channel != null)
		{
			ChannelInfo oldchannel = getChannel(channel.id, channel.cpId);
			if(oldchannel != null)
			{
				// Example: stored versions 3, 2, 5 and incoming 4, 2, 1 give {2, 0, 1}.
				long tmp = channel.version-oldchannel.version;
				deltas[0] = tmp > 0 ? 2 : tmp < 0 ? 1 : 0;
				tmp = channel.bVersion-oldchannel.bVersion;
				deltas[1] = tmp > 0 ? 2 : tmp < 0 ? 1 : 0;
				tmp = channel.sVersion-oldchannel.sVersion;
				deltas[2] = tmp > 0 ? 2 : tmp < 0 ? 1 : 0;
			}else
				deltas = new long[] {-1, -1, -1};
		}else
			deltas = new long[] {0, 0, 0};
		return deltas;
	}

	/**
	 * A null urlStates is stored even when status is 1. A non-null urlStates must be non-empty
	 * and status must differ from 1. Returns the row id, or -1 when the channel is refused or
	 * the database is closed.
	 */
	public final long insertChannel(ChannelInfo channel){
		// Example: an empty urlStates is refused at any status. A non-empty one is refused with
		// status 1 and stored with status 0. status itself is never written to the row.
		long insertedRecord = -1;
		/* channels with an empty url status or a status of 1 are not stored */
		if(channel != null && 
				(channel.urlStates == null || (channel.urlStates.length() != 0 && channel.status != 1)))
		insertedRecord = dao.insertChannel(channel.id, channel.name, channel.version, channel.bVersion, channel.sVersion, channel.loadingVersion, channel.type, channel.urlStates, channel.price, channel.cpId, channel.epgDate);
		return insertedRecord;
	}
	
	public final boolean clearHistory(){
		// Only rows with a positive play time are reset, to -1, which empties getRecentChannels.
		// The result is false when no row had a positive play time.
		return dao.resetPlayTime();
	}
	
	private ChannelInfo getChannel(int channelID, int provider){
		ChannelInfo channel = null;
		// Only the first matching row is read; the result is null when none matches or the query
		// fails. Callers use it to choose between update and insert.
		Cursor cursor = dao.selectChannel(channelID, provider);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
				channel = cursorToChannel(cursor);
			cursor.close();
		}
		return channel;
	}
	
	public final ArrayList getChannels(int cpID){
		ArrayList channels = null;
		// Returns every stored row of the provider, whatever its order or flag, or null when there
		// is none.
		Cursor cursor = dao.selectChannels(cpID);
		if(cursor != null)
		{
			if(cursor.moveToFirst())
			{
				channels = new ArrayList();
				while(!cursor.isAfterLast()){channels.add(cursorToChannel(cursor));cursor.moveToNext();}
			}
			cursor.close();
		}
		
		return channels;
	}
	
	public final ArrayList getRecentChannels(){
		ArrayList channels = null;
		Cursor cursor = dao.selectRecentlyPlayed();
		if(cursor != null){
			// An exception while reading is dropped, and the rows read before it are returned. The
			// cursor is still closed. At most 10 rows are returned, largest play time first.
			try{
			if(cursor.moveToFirst())
			{
				channels = new ArrayList();
				while(!cursor.isAfterLast())
				{
					channels.add(cursorToChannel(cursor));
					cursor.moveToNext();
				}
			}}catch(Exception e){
			}finally{
				cursor.close();
			}
		}
		return channels;
	}
	
	public final String getInfo(String key){
		String value = null;
		Cursor cursor = null;
		try{
			// A failing query is printed and treated like a missing key, so the result is null in
			// both cases.
			cursor = dao.selectInfo(key);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(cursor != null)
		{
			if(cursor.moveToFirst())
				value = cursor.getString(cursor.getColumnIndex("info_value"));
			cursor.close();
		}
		return value;
	}
	
	public final void putInfo(String key , String info){
		// The value is updated when the key exists and inserted otherwise. When the query returns
		// null because the database is closed, nothing is written.
		Cursor cursor = dao.selectInfo(key);
		if(cursor != null)
		{
			if(cursor.moveToFirst()){
				cursor.close();
				dao.updateInfo(key, info);
			}
			else
				dao.insertInfo(key, info);
			cursor.close();
		}
	}
	
	public final boolean deleteInfo(String key) {
		return dao.deleteInfo(key);
	}
	
	private static CategoryInfo cursorToProvider(Cursor cursor){
		CategoryInfo category = new CategoryInfo();
		// Columns are looked up by name, so the cursor must come from a query over
		// PROVIDER_COLUMNS.
		category.id = cursor.getInt(cursor.getColumnIndex("cp_id"));
		category.name = cursor.getString(cursor.getColumnIndex("cp_name"));
		category.version = cursor.getInt(cursor.getColumnIndex("cp_version"));
		category.bVersion = cursor.getInt(cursor.getColumnIndex("cp_bversion"));
		category.sVersion = cursor.getInt(cursor.getColumnIndex("cp_sversion"));
		return category;
	}
	
	/**
	 * Play time and channel order are not copied into the ChannelInfo.
	 */
	private static ChannelInfo cursorToChannel(Cursor cursor){
		ChannelInfo channel = new ChannelInfo();
		// fav is copied because clearChannels needs it to pick favourites; status is not read.
		channel.id = cursor.getInt(cursor.getColumnIndex("cnl_id"));
		channel.name = cursor.getString(cursor.getColumnIndex("cnl_name"));
		channel.version = cursor.getInt(cursor.getColumnIndex("cnl_version"));
		channel.bVersion = cursor.getInt(cursor.getColumnIndex("cnl_bversion"));
		channel.sVersion = cursor.getInt(cursor.getColumnIndex("cnl_sversion"));
		channel.type = cursor.getInt(cursor.getColumnIndex("cnl_type"));
		channel.loadingVersion = cursor.getLong(cursor.getColumnIndex("cnl_loading_version"));
		channel.urlStates = cursor.getString(cursor.getColumnIndex("cnl_urlstatus"));
		channel.price = cursor.getInt(cursor.getColumnIndex("cnl_price"));
		channel.cpId = cursor.getInt(cursor.getColumnIndex("cnl_cpid"));
		channel.fav = cursor.getInt(cursor.getColumnIndex("cnl_flag_fav"));
		channel.epgDate = cursor.getString(cursor.getColumnIndex("cnl_epg_date"));
		return channel;
	}
	
	/**
	 * @param channel
	 * @return difference of the loading version against the stored channel,
	 * 			-1 if channel is null or no stored channel exists
	 */
	public final long channelDelta(ChannelInfo channel){
		long delta = -1L;
		if(channel != null)
		{
			ChannelInfo oldchannel = getChannel(channel.id, channel.cpId);
			if(oldchannel != null)
				delta = channel.loadingVersion - oldchannel.loadingVersion;
		}
		return delta;
	}
	/**
	 * to update loading_version in db for a channel
	 * @param channel
	 * @param version
	 * @return true if the stored loading version was updated
	 */
	public final boolean updateLoadingVersion(ChannelInfo channel,long version) {
		boolean success = false;
		if(channel != null
		&& dao != null)
		{
			ChannelInfo oldchannel = getChannel(channel.id, channel.cpId);
			// A missing row is inserted first with the channel's own loading version, which is
			// then overwritten with version.
			if(oldchannel != null || insertChannel(channel) != -1){
				success = dao.updateLoadingVersion(channel.id, channel.cpId, version);
			}
		}
		return success;
	}

	/**
	 * Records the loading image just fetched for the channel under its loading version. false,
	 * also when the channel has no loading image name, means the file is not to be kept.
	 */
	public final boolean recordLoadingImage(ChannelInfo channel, String name) {
		// channel must not be null when name is non-null, because its loadingVersion is read
		// before updateLoadingVersion checks for null.
		return name != null && updateLoadingVersion(channel, channel.loadingVersion);
	}
}

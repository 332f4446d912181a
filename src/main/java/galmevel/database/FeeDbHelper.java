/*
 * Creates and versions the SQLite file that FeeDao works on. The file name and schema version go
 * to SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade when the stored version
 * is lower.
 */
package galmevel.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class FeeDbHelper extends SQLiteOpenHelper{
  FeeDbHelper(Context context){
    super(context, "galmevel_fee.db", null, 4);
  }

  @Override
  public final void onCreate(SQLiteDatabase db){
    // The not null constraints on cp_name, cnl_name, info_value and sign_sign make a FeeDao insert
    // with a null in those columns return -1.
    db.execSQL("create table content_providers (_id integer primary key autoincrement, cp_id integer, cp_name text not null, "
						+"cp_version integer, cp_bversion integer, cp_sversion integer);");
    db.execSQL("create table channels (_id integer primary key autoincrement, cnl_id integer, cnl_name text not null, " 
			+"cnl_version integer, cnl_bversion integer, cnl_sversion integer, cnl_loading_version integer, cnl_type integer, "
			+"cnl_urlstatus integer, cnl_price integer, cnl_cpid integer, cnl_flag_fav integer ,cnl_epg_date text "
			+",cnl_play_time integer, cnl_channel_order integer );");
    db.execSQL("create table infomaiton (_id integer primary key autoincrement, info_key text, info_value text not null);");
    db.execSQL("create table signs (_id integer primary key autoincrement, sign_uid integer, sign_vid integer, "
						+"sign_name varchar(64), sign_duration integer, sign_sign varchar(128) not null);");
    db.execSQL("create table channel_tags (_id integer primary key autoincrement, vid integer, tag_id integer )");
    db.execSQL("create table tags (_id integer primary key autoincrement, tag_id integer ,tag_name text )");
    db.execSQL("create table epginfo (_id integer primary key autoincrement, epg_cnl_id integer not null, epg_startdate text, epg_enddate text, epg_savefile text);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
	  	// Every table is dropped and rebuilt whatever the two versions are, so all stored
	  	// providers, channels, favourites, play times, signs and info are lost on upgrade.
	  	db.execSQL("DROP TABLE IF EXISTS content_providers");
	  	db.execSQL("DROP TABLE IF EXISTS channels");
	  	db.execSQL("DROP TABLE IF EXISTS infomaiton");
	  	db.execSQL("DROP TABLE IF EXISTS signs");
	  	db.execSQL("DROP TABLE IF EXISTS channel_tags");
	  	db.execSQL("DROP TABLE IF EXISTS tags");
	  	db.execSQL("DROP TABLE IF EXISTS epginfo");
	  	onCreate(db);
  }
}

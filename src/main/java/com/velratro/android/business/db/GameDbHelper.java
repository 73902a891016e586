/*
 * Keeps a local SQLite cache, games.db at schema version 4, of game catalogue data, with read and
 * write helpers for the area and server tables. Areas are keyed by game id and servers by area id.
 * The save methods look a row up by its own id, then either overwrite its name and fetch time or
 * insert a new row. The getLatest methods return only the newest GetTime stored for a game or an
 * area. The query methods build a fresh list, keep it in a field and return that same list.
 */
package com.velratro.android.business.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.library.handler.AreaHandler;
import com.android.library.handler.ServerHandler;
import com.britenix.android.game5173.model.GameAreaInfo;
import com.britenix.android.game5173.model.GameServerInfo;

import java.util.ArrayList;

public final class GameDbHelper extends SQLiteOpenHelper {
	private static final String GAME = "GameInfo";
	private static final String AREA = "AreaInfo";
	private static final String SERVER = "ServerInfo";
	/**
	 * Set by openDatabase and null until then; every helper below uses it, so openDatabase must
	 * run first.
	 */
	SQLiteDatabase database = null;

	public GameDbHelper(Context context) {
		// When an installed database has a lower version than 4, SQLiteOpenHelper calls onUpgrade,
		// which here drops and rebuilds every table.
		super(context, "games.db", null, 4);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Every column but the autoincrement Id is text, so ids and flags are stored and compared
		// as strings, and GetTime holds whatever fetch-time string the caller passes in.
		db.execSQL("create table GameInfo(Id integer primary key autoincrement,GameId text,GameName text,GameSepll text,IsHot text,SpellInitials text,GetTime text)");
		db.execSQL("create table BigType(Id integer primary key autoincrement,GameId text,BigId text,BigName text,BasicType text,IsDiffGameArea text,IsDiffGameServer text,IsDiffGameRace text,GetTime text)");
		db.execSQL("create table SmallType(Id integer primary key autoincrement,BigId text,SmallId text,SmallName text,GetTime text)");
		db.execSQL("create table AreaInfo(Id integer primary key autoincrement,GameId text,AreaId text,AreaName text,GetTime text)");
		db.execSQL("create table ServerInfo(Id integer primary key autoincrement,AreaId text,ServerId text,ServerName text,GetTime text)");
		db.execSQL("create table GameCOinGameInfo(Id integer primary key autoincrement,GameId text,GameName text,GameSepll text,IsHot text,GetTime text)");
		db.execSQL("create table GameCoinAreaInfo(Id integer primary key autoincrement,GameId text,AreaId text,AreaName text,GetTime text)");
		db.execSQL("create table GameCoinServer(Id integer primary key autoincrement,AreaId text,ServerId text,ServerName text,GetTime text)");
		db.execSQL("create table RaceInfo(Id integer primary key autoincrement,GameId text,RaceId text,RaceName text,GetTime text)");
		db.execSQL("create table FastGameInfo(Id integer primary key autoincrement,GameId text,GameName text,GetTime text)");
		db.execSQL("create table FastBizTypeInfo(Id integer primary key autoincrement,GameId text,BizCategoryId text,StringId text,Name text,GetTime text)");
	}

	public final void openDatabase() {
		this.database = getWritableDatabase();
	}

	public final SQLiteDatabase getDatabase() {
		return this.database;
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		// Drops all eleven tables that onCreate makes, then recreates them empty, so any version
		// change discards every cached row. A table left off this list would still exist, and its
		// create table statement in onCreate would then fail.
		db
				.execSQL("DROP TABLE IF EXISTS FastGameInfo;");
		db.execSQL("DROP TABLE IF EXISTS GameInfo;");
		db.execSQL("DROP TABLE IF EXISTS BigType;");
		db.execSQL("DROP TABLE IF EXISTS SmallType;");
		db.execSQL("DROP TABLE IF EXISTS AreaInfo;");
		db.execSQL("DROP TABLE IF EXISTS ServerInfo;");
		db.execSQL("DROP TABLE IF EXISTS RaceInfo;");
		db
				.execSQL("DROP TABLE IF EXISTS FastBizTypeInfo;");
		db.execSQL("DROP TABLE IF EXISTS GameCoinServer;");
		db
				.execSQL("DROP TABLE IF EXISTS GameCoinAreaInfo;");
		db
				.execSQL("DROP TABLE IF EXISTS GameCOinGameInfo;");
		onCreate(db);
	}

	private static final String[] GAME_COLUMNS = new String[] { "GameId",
			"GameName", "GameSepll", "SpellInitials", "IsHot" };
	private static final String[] BIG_TYPE_COLUMNS = new String[] {
			"BigId", "BigName", "BasicType", "IsDiffGameArea",
			"IsDiffGameServer", "IsDiffGameRace" };
	private static final String[] SMALL_TYPE_COLUMNS = new String[] { "SmallId",
			"SmallName" };
	/**
	 * Projection for queryAreas; GameId and GetTime are not read, so the returned records carry
	 * only id and name.
	 */
	private static final String[] AREA_COLUMNS = new String[] { "AreaId",
			"AreaName" };
	private static final String[] SERVER_COLUMNS = new String[] { "ServerId",
			"ServerName" };
	private static final String[] RACE_COLUMNS = new String[] { "RaceId",
			"RaceName" };
	private static final String[] FAST_BIZ_COLUMNS = new String[] {
			"GameId", "BizCategoryId", "StringId", "Name" };
	private static final String[] FAST_GAME_COLUMNS = new String[] {
			"GameId", "GameName" };
	/**
	 * Each queryAreas call assigns a new list here, so a list returned earlier is not changed by a
	 * later call.
	 */
	ArrayList<GameAreaInfo> areas;

	public final void clearGames() {
		// A null where clause deletes every row of GameInfo; the area and server tables are left
		// as they are.
		database.delete(GAME, null, null);
	}

	/**
	 * Always adds a new row, with no check for an existing AreaId; saveArea is the method that
	 * checks first.
	 */
	public final void insertArea(GameAreaInfo areaInfo, String currentDateStr, String gameId) {
		ContentValues values = new ContentValues();
		values.put("GameId", gameId);
		values.put("AreaId", areaInfo.areaId);
		values.put("AreaName", areaInfo.areaName);
		values.put("GetTime", currentDateStr);
		database.insert(AREA, null, values);
	}

	public final ArrayList<GameAreaInfo> queryAreas(String gameId) {
		areas = new ArrayList<GameAreaInfo>();
		// No orderBy is given, so rows come back in table order; an unknown gameId yields an empty
		// list, not null.
		Cursor cursor = database.query(AREA, AREA_COLUMNS, "GameId=?",
				new String[] { gameId }, null, null, null);
		if (cursor != null)
			while (cursor.moveToNext()) {
				GameAreaInfo areaInfo = new GameAreaInfo();
				areaInfo.areaId = cursor.getString(cursor
						.getColumnIndex("AreaId"));
				areaInfo.areaName = cursor.getString(cursor
						.getColumnIndex("AreaName"));
				areas.add(areaInfo);
			}
		cursor.close();
		return areas;
	}

	public final AreaHandler.Area getLatestArea(String gameId) {
		AreaHandler.Area area = null;
		// Sorts GetTime as text, descending, and reads only the first row. Text order matches time
		// order only when every stored string has the same fixed-width layout, such as yyyy-MM-dd
		// HH:mm:ss.
		Cursor cursor = database.query(AREA,new String[] { "GetTime" }, "GameId=?",
				new String[] { gameId }, null, null, "GetTime desc");
		if (cursor != null) {
			cursor.moveToFirst();
			// With no rows for this game the method returns null rather than an Area, so callers
			// must check for null.
			if (cursor.getCount() > 0) {
				// Area is an inner class, so an AreaHandler instance is created only to construct
				// it; getTime is its only field set here.
				area = (new AreaHandler()).new Area();
				area.getTime = cursor.getString(cursor
						.getColumnIndex("GetTime"));
			}
		}
		cursor.close();
		return area;
	}

	// Updates the area if a row with this id exists, otherwise inserts it.
	public final void saveArea(GameAreaInfo areaInfo, String currentDateStr, String areaId, String gameId) {
		// The lookup is by AreaId alone, not by game, so an area id already stored under another
		// game is updated there and no row is added for gameId.
		Cursor cursor = database.query(AREA, new String[] { "GetTime" }, "AreaId=?",
				new String[] { areaId }, null, null, null);
		boolean b = false;
		if (cursor != null && cursor.getCount() > 0) {
			b = true;
			cursor.close();
		}else{
			cursor.close();
			b =false;
		}
		if (b) {
			String[] where = new String[1];
			where[0] = areaId;
			ContentValues values = new ContentValues();
			values.put("AreaName", areaInfo.areaName);
			values.put("GetTime", currentDateStr);
			// Renames and refreshes GetTime on every row with this AreaId, since more than one can
			// exist after direct inserts; GameId keeps its stored value.
			database.update(AREA, values, "AreaId=?", where);
		} else {
			insertArea(areaInfo, currentDateStr, gameId);
		}
	}

	/**
	 * Each queryServers call assigns a new list here, so a list returned earlier stays unchanged.
	 */
	ArrayList<GameServerInfo> servers;

	/**
	 * Adds a row without checking for an existing ServerId; saveServer checks first.
	 */
	public final void insertServer(GameServerInfo serverInfo, String currentDateStr, String areaId) {
		ContentValues values = new ContentValues();
		values.put("AreaId", areaId);
		values.put("ServerId", serverInfo.serverId);
		values.put("ServerName", serverInfo.serverName);
		values.put("GetTime", currentDateStr);
		database.insert(SERVER, null, values);
	}

	public final ArrayList<GameServerInfo> queryServers(String areaId) {
		servers = new ArrayList<GameServerInfo>();
		// An unknown areaId yields an empty list; rows come back unsorted.
		Cursor cursor = database.query(SERVER, SERVER_COLUMNS, "AreaId=?",
				new String[] { areaId }, null, null, null);
		if (cursor != null)
			while (cursor.moveToNext()) {
				GameServerInfo info = new GameServerInfo();
				info.serverId = cursor.getString(cursor
						.getColumnIndex("ServerId"));
				info.serverName = cursor.getString(cursor
						.getColumnIndex("ServerName"));
				servers.add(info);
			}
		cursor.close();
		return servers;
	}

	public final ServerHandler.Server getLatestServer(String areaId) {
		ServerHandler.Server server = null;
		// Same text-ordered newest-first lookup as getLatestArea, scoped to one area; returns null
		// when the area has no servers.
		Cursor cursor = database.query(SERVER,new String[] { "GetTime" }, "AreaId=?",
				new String[] { areaId }, null, null, "GetTime desc");
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				server = (new ServerHandler()).new Server();
				server.getTime = cursor.getString(cursor
						.getColumnIndex("GetTime"));
			}
		}
		cursor.close();
		return server;
	}

	// Updates the server if a row with this id exists, otherwise inserts it.
	public final void saveServer(GameServerInfo serverInfo, String currentDateStr, String serverId, String areaId) {
		// Matched by ServerId alone, so a server id stored under another area is updated there and
		// areaId is used only when inserting.
		Cursor cursor = database.query(SERVER, new String[] { "GetTime" }, "ServerId=?",
				new String[] { serverId }, null, null, null);
		boolean b = false;
		if (cursor != null) {
			cursor.moveToFirst();
			if(cursor.getCount() > 0){b=true;cursor.close();}
			else{
			cursor.close();
			b =false;
			}
		} else {
			cursor.close();
			b = false;
		}
		if (b) {
			String[] where = new String[1];
			where[0] = serverId;
			ContentValues values = new ContentValues();
			values.put("ServerName", serverInfo.serverName);
			values.put("GetTime", currentDateStr);
			// Updates every row with this ServerId, changing only ServerName and GetTime and
			// keeping its AreaId.
			database.update(SERVER, values, "ServerId=?", where);
		} else {
			insertServer(serverInfo, currentDateStr, areaId);
		}
	}
}

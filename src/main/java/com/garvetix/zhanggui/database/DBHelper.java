/*
 * Creates and versions the local SQLite database that holds the receiving card history table;
 * table and column names come from DatabaseBankCardHistory constants.
 */
package com.garvetix.zhanggui.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static com.garvetix.zhanggui.database.DatabaseBankCardHistory.*;

/**
 * 本地数据库：收款卡历史记录
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "zhanggui.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Apart from the auto-increment id, every column is TEXT.
		db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ FIELD_MOBILE + " TEXT, " + FIELD_TYPE + " TEXT, " + FIELD_SHISHI + " TEXT, " + FIELD_BANK_NAME + " TEXT, "
				+ FIELD_BANK_CARD + " TEXT, " + FIELD_BANK_PROVINCE + " TEXT, " + FIELD_BANK_CITY + " TEXT, "
				+ FIELD_BANK_DISTRICT + " TEXT, " + FIELD_REAL_NAME + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version bump drops the table and recreates it empty, so the stored history does not
		// survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}

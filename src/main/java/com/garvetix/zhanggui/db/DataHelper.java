/*
 * Stores transaction log records in two SQLite tables with identical columns: one for the current
 * batch and one for settled records. Rows are converted to and from LogInfo by reflection: each
 * name in COLUMNS is both a column name and a public LogInfo field, with int fields stored as
 * integers and all others as strings. values builds the content for inserts and updates, and query
 * reads rows back in id order. The database is opened for writing in the constructor and stays
 * open until Close.
 */
package com.garvetix.zhanggui.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvetix.zhanggui.po.LogInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 交易流水：当前批次（loginfo）和结算后的批次（settleloginfo）。列名即 LogInfo 的键，与同名字段对应。
 */
public class DataHelper {

	private static final String LOG = "loginfo";
	private static final String SETTLE_LOG = "settleloginfo";
	/**
	 * This order sets the column order in CREATE TABLE. Each entry must match a public LogInfo
	 * field, or getField throws and the error is rethrown as IllegalStateException.
	 */
	private static final String[] COLUMNS = { LogInfo.TRANSDATE, LogInfo.TRANSTIME, LogInfo.TRACENO, LogInfo.BATCHNO,
			LogInfo.TERMSN, LogInfo.TERMID, LogInfo.MERCHID, LogInfo.PHONENO, LogInfo.TRANSTYPE, LogInfo.AMOUNT,
			LogInfo.ACCOUNT1, LogInfo.ACCOUNT2, LogInfo.OLDREFNO, LogInfo.OLDTRACENO, LogInfo.OLDBATCHNO,
			LogInfo.HOSTDATE, LogInfo.HOSTTIME, LogInfo.REFNO, LogInfo.AUTHNO, LogInfo.RETCODE, LogInfo.STATUS,
			LogInfo.REFLAG, LogInfo.SIGE_TOKEN, LogInfo.REMARK, LogInfo.ICPARAM, LogInfo.CARDSER, LogInfo.EXPIRYDATE };

	private final SQLiteDatabase db;

	public DataHelper(Context context) {
		// onCreate runs only when translog.db does not exist yet; afterwards the writable handle
		// is kept in db.
		db = new SQLiteOpenHelper(context, "translog.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder columns = new StringBuilder(LogInfo.ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
				for (String c : COLUMNS) {
					// Only AMOUNT is declared INTEGER, so the schema reads "<ID> INTEGER PRIMARY
					// KEY AUTOINCREMENT, <TRANSDATE> TEXT, ..." with the constants' values in
					// place of the names.
					columns.append(", ").append(c).append(LogInfo.AMOUNT.equals(c) ? " INTEGER" : " TEXT");
				}
				db.execSQL("CREATE TABLE " + LOG + " (" + columns + ")");
				// Both tables get the same column list, so one LogInfo can be written to either
				// table through values.
				db.execSQL("CREATE TABLE " + SETTLE_LOG + " (" + columns + ")");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	/**
	 * _id is not in COLUMNS, so it is never written: SQLite assigns it on insert and an update
	 * leaves it unchanged.
	 */
	private static ContentValues values(LogInfo info) {
		ContentValues values = new ContentValues();
		try {
			for (String c : COLUMNS) {
				Field f = LogInfo.class.getField(c);
				// The field's type decides the conversion: int fields go through getInt and every
				// other field is cast to String, so each LogInfo field in COLUMNS must be int or
				// String.
				if (f.getType() == int.class) {
					values.put(c, f.getInt(info));
				} else {
					values.put(c, (String) f.get(info));
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private List<LogInfo> query(String table, String selection, String... args) {
		List<LogInfo> list = new ArrayList<LogInfo>();
		// A null column list returns every column; sorting by ID gives insertion order.
		Cursor c = db.query(table, null, selection, args, null, null, LogInfo.ID);
		try {
			while (c.moveToNext()) {
				LogInfo info = new LogInfo();
				// _id is read back as a string to match the LogInfo field.
				info._id = c.getString(c.getColumnIndexOrThrow(LogInfo.ID));
				for (String column : COLUMNS) {
					Field f = LogInfo.class.getField(column);
					int i = c.getColumnIndexOrThrow(column);
					if (f.getType() == int.class) {
						f.setInt(info, c.getInt(i));
					} else {
						f.set(info, c.getString(i));
					}
				}
				list.add(info);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			// The cursor is closed even when a reflection failure aborts the loop.
			c.close();
		}
		return list;
	}

	/** 新增一条流水，返回行号（失败为 -1），并写回 info._id */
	public long NewLogInfo(LogInfo info) {
		// insert returns -1 on failure, in which case info._id becomes "-1".
		long id = db.insert(LOG, null, values(info));
		info._id = String.valueOf(id);
		return id;
	}

	/** 按 _id 更新，返回更新的行数 */
	public int UpdateLogInfo(LogInfo info) {
		// Only rows in the current-batch table whose id equals info._id are changed, so _id has to
		// be set first, for example by NewLogInfo or query.
		return db.update(LOG, values(info), LogInfo.ID + "=?", new String[] { info._id });
	}

	public List<LogInfo> GetLogList() {
		return query(LOG, null);
	}

	public List<LogInfo> GetLogListByTranstype(String transtype) {
		return query(LOG, LogInfo.TRANSTYPE + "=?", transtype);
	}

	/** 待冲正交易的流水：同一流水号、批次号、商户号和终端号 */
	public LogInfo GetReverseLog(String traceno, String batchno, String merchid, String termid) {
		List<LogInfo> list = query(LOG, LogInfo.TRACENO + "=? AND " + LogInfo.BATCHNO + "=? AND " + LogInfo.MERCHID + "=? AND "
				+ LogInfo.TERMID + "=?", traceno, batchno, merchid, termid);
		// If several rows match, the one with the lowest _id is returned.
		return list.isEmpty() ? null : list.get(0);
	}

	public long NewSettleLogInfo(LogInfo info) {
		// Unlike NewLogInfo, this does not write the new id back into info._id.
		return db.insert(SETTLE_LOG, null, values(info));
	}

	public void DelAllLogInfo() {
		// Deletes every row of the current-batch table; the settled table is left unchanged.
		db.delete(LOG, null, null);
	}

	public void DelSettleAllLogInfo() {
		db.delete(SETTLE_LOG, null, null);
	}

	public void Close() {
		db.close();
	}
}

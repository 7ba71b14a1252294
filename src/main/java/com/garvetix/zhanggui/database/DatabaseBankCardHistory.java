/*
 * Stores and looks up saved bank-card entries in one SQLite table, keyed by mobile number and
 * type, through a DBHelper. Every method opens the writable database, runs one statement, and
 * closes the database in a finally block, so no connection stays open between calls. Most methods
 * catch exceptions, log them, and return a fallback: 0, false, or the list built so far. select
 * does not catch; a query error reaches the caller, and a successful call returns a cursor already
 * filled before the database is closed.
 */
package com.garvetix.zhanggui.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garvetix.zhanggui.po.BankCardHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseBankCardHistory {

	private static final String TAG = DatabaseBankCardHistory.class.getSimpleName();
	
	/**
	 * Created once per instance; each method asks it for a database and closes that database
	 * before returning.
	 */
	private DBHelper dbHelper = null;
	
	public static final String TABLE_NAME = "BankCardHistoryInfo";
	
	public static final String FIELD_ID = "_id";
	public static final String FIELD_MOBILE = "mobile";
	public static final String FIELD_TYPE = "type";
	/**
	 * existBankCardHistory and findBankCardHistory match this column against 'Y' or 'N'; insert
	 * stores whatever string it is given.
	 */
	public static final String FIELD_SHISHI = "shishi";
	public static final String FIELD_BANK_NAME = "bank_name";
	public static final String FIELD_BANK_CARD = "bank_card";
	public static final String FIELD_BANK_PROVINCE = "bank_province";
	public static final String FIELD_BANK_CITY = "bank_city";
	public static final String FIELD_BANK_DISTRICT = "bank_district";
	public static final String FIELD_REAL_NAME = "realName";
	
	public DatabaseBankCardHistory(Context context){
		dbHelper = new DBHelper(context);
	}
	
	/**
	 * The caller owns the returned cursor and must close it; all columns of rows matching both
	 * mobile and type are included.
	 */
	public Cursor select(String mobile, String type){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(FIELD_MOBILE + " = ?");
			where.append(" and ");
			where.append(FIELD_TYPE + " = ?");
	
			String[] selectionArgs = {mobile, type};
			
			Cursor cursor = db.query(TABLE_NAME, null, where.toString(), selectionArgs, null, null, null);
			// Fill the cursor window now, while the database is still open.
			cursor.getCount();
			return cursor;
		} finally{
			db.close();
		}
	}
	
	/**
	 * Inserts one row with every column except _id. No duplicate check is done here, so callers
	 * can use existBankCardHistory first. Returns 0 when an exception is thrown and -1 when
	 * SQLiteDatabase.insert reports failure.
	 */
	public long insert(String mobile, String type, String shishi, String bank_name, String bankCard, String bank_province, String bank_city, String bank_district, String real_name){
		long rowId = 0;
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues cv = new ContentValues();
			cv.put(FIELD_MOBILE, mobile);
			cv.put(FIELD_TYPE, type);
			cv.put(FIELD_SHISHI, shishi);
			cv.put(FIELD_BANK_NAME, bank_name);
			cv.put(FIELD_BANK_CARD, bankCard);
			cv.put(FIELD_BANK_PROVINCE, bank_province);
			cv.put(FIELD_BANK_CITY, bank_city);
			cv.put(FIELD_BANK_DISTRICT, bank_district);
			cv.put(FIELD_REAL_NAME, real_name);
			
			rowId = db.insert(TABLE_NAME, null, cv);
		} catch (Exception e){
			Log.e(TAG, e.getMessage());
		} finally {
			db.close();
		}
		
		return rowId;
	}
	
	/**
	 * Removes every row matching all three values, so duplicate entries for one card are all
	 * deleted together.
	 */
	public void delete(String mobile, String type, String bankCard){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(FIELD_MOBILE + " = ?");
			where.append(" and ");
			where.append(FIELD_TYPE + " = ?");
			where.append(" and ");
			where.append(FIELD_BANK_CARD + " = ?");
			
			String[] whereArgs = {mobile, type, bankCard};
			
			db.delete(TABLE_NAME, where.toString(), whereArgs);
		} catch (Exception e){
			Log.e(TAG, e.getMessage());
		} finally {
			db.close();
		}
	}
	
	/**
	 * Only mobile, type and bank_card are overwritten on the row whose _id equals id; the other
	 * columns keep their values.
	 */
	public void update(int id, String mobile, String type, String bankCard){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(FIELD_ID + " = ?");
			
			// The int id is passed as its decimal string, for example 7 becomes "7", because
			// selection arguments are strings.
			String[] whereArgs = {Integer.toString(id)};
			
			ContentValues cv = new ContentValues();
			cv.put(FIELD_MOBILE, mobile);
			cv.put(FIELD_TYPE, type);
			cv.put(FIELD_BANK_CARD, bankCard);
			
			db.update(TABLE_NAME, cv, where.toString(), whereArgs);
		} catch (Exception e){
			Log.e(TAG, e.getMessage());
		} finally {
			db.close();
		}
	}
	
	/**
	 * Returns true if at least one row matches, and false when none matches or an exception was
	 * logged.
	 */
	public boolean existBankCardHistory(String mobile, String type, boolean shishi, String bankCard){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(FIELD_MOBILE + " = ?");
			where.append(" and ");
			where.append(FIELD_TYPE + " = ?");
			where.append(" and ");
			// The shishi flag is written into the SQL as a literal, so only three placeholders
			// remain. For example, shishi true gives "mobile = ? and type = ? and shishi = 'Y' and
			// bank_card = ?" with args {mobile, type, bankCard} in that order.
			if(shishi){
				where.append(FIELD_SHISHI + " = 'Y'");
			} else {
				where.append(FIELD_SHISHI + " = 'N'");
			}
			where.append(" and ");
			where.append(FIELD_BANK_CARD + " = ?");
			
			String[] whereArgs = {mobile, type, bankCard};
			Cursor cursor = db.query(TABLE_NAME, null, where.toString(), whereArgs, null, null, null);
			
			try {
				if(cursor.moveToNext()){
					return true;
				} else {
					return false;
				}
			} finally {
				// Closes the cursor before the outer finally closes the database, on both return
				// paths.
				cursor.close();
			}
		} catch(Exception e){
			Log.e(TAG, e.getMessage());
		} finally {
			db.close();
		}
		
		return false;
	}
	
	/**
	 * Builds one BankCardHistoryInfo per matching row, reading every column as a string by name,
	 * _id included. Returns an empty list when nothing matches.
	 */
	public List<BankCardHistoryInfo> findBankCardHistory(String mobile, String type, boolean shishi){
		List<BankCardHistoryInfo> bankCards = new ArrayList<BankCardHistoryInfo>();
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(FIELD_MOBILE + " = ?");
			where.append(" and ");
			where.append(FIELD_TYPE + " = ?");
			where.append(" and ");
			if(shishi){
				where.append(FIELD_SHISHI + " = 'Y'");
			} else {
				where.append(FIELD_SHISHI + " = 'N'");
			}
			
			// Holds two arguments because the shishi test above is a literal rather than a
			// placeholder.
			String[] selectionArgs = {mobile, type};
			Cursor cursor = db.query(TABLE_NAME, null, where.toString(), selectionArgs, null, null, null);
			
			while(cursor.moveToNext()){
				BankCardHistoryInfo bankCardHistoryInfo = new BankCardHistoryInfo();
				
				String id = cursor.getString(cursor.getColumnIndex(FIELD_ID));
				bankCardHistoryInfo.setId(id);
				
				String mb = cursor.getString(cursor.getColumnIndex(FIELD_MOBILE));
				bankCardHistoryInfo.setMobile(mb);
				
				String ty = cursor.getString(cursor.getColumnIndex(FIELD_TYPE));
				bankCardHistoryInfo.setType(ty);
				
				String shiShi = cursor.getString(cursor.getColumnIndex(FIELD_SHISHI));
				bankCardHistoryInfo.setShishi(shiShi);
				
				String bankName = cursor.getString(cursor.getColumnIndex(FIELD_BANK_NAME));
				bankCardHistoryInfo.setBankName(bankName);
				
				String bankCard = cursor.getString(cursor.getColumnIndex(FIELD_BANK_CARD));
				bankCardHistoryInfo.setBankCard(bankCard);
				
				String bankProvince = cursor.getString(cursor.getColumnIndex(FIELD_BANK_PROVINCE));
				bankCardHistoryInfo.setBankProvince(bankProvince);
				
				String bankCity = cursor.getString(cursor.getColumnIndex(FIELD_BANK_CITY));
				bankCardHistoryInfo.setBankCity(bankCity);
				
				String bankDistrict = cursor.getString(cursor.getColumnIndex(FIELD_BANK_DISTRICT));
				bankCardHistoryInfo.setBankDistrict(bankDistrict);
				
				String realName = cursor.getString(cursor.getColumnIndex(FIELD_REAL_NAME));
				bankCardHistoryInfo.setRealName(realName);
				
				bankCards.add(bankCardHistoryInfo);
			}

			if(!cursor.isClosed()){
				cursor.close();
			}
		} catch(Exception e){
			Log.e(TAG, e.getMessage());
		} finally {
			db.close();
		}
		
		return bankCards;
	}
	
	/**
	 * Deletes every card saved for this mobile and type, whatever their shishi value.
	 */
	public void deleteBankCardHistory(String mobile, String type){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			StringBuffer where = new StringBuffer();
			where.append(FIELD_MOBILE + " = ?");
			where.append(" and ");
			where.append(FIELD_TYPE + " = ?");
			
			String[] whereArgs = {mobile, type};
			
			db.delete(TABLE_NAME, where.toString(), whereArgs);
		} catch (Exception e){
			Log.e(TAG, e.getMessage());
		} finally {
			db.close();
		}
	}
		
}

/*
 * Copies a bundled SQLite database from the app's raw resources to a fixed file under
 * Constant.BASE_PATH and reads two tables from it, CardBinInfo and CardLianInfo. The constructor
 * copies the file only when it is missing. The query methods open that file and hand back open
 * Cursors. The list methods walk those cursors into ExcelCardBinInfo or ExcelCardLianInfo objects,
 * then delete the file. A new instance must therefore be built before each further query, so the
 * file is copied again.
 */
package com.garvetix.zhanggui.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.po.ExcelCardBinInfo;
import com.garvetix.zhanggui.po.ExcelCardLianInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取数据库
 */
public class DatabaseExcelCardInfo {
	private static final String TAG = DatabaseExcelCardInfo.class.getSimpleName();
	/**
	 * The one file that every method opens. Whether it exists decides if the constructor copies
	 * the resource.
	 */
	private static final File DATABASE_FILE = new File(Constant.BASE_PATH + File.separator + "20140525.dot");
	private static final String TABLE_BIN_NAME = "CardBinInfo";
	private static final String TABLE_LIAN_NAME = "CardLianInfo";
	
	/**
	 * Brings the database file into place, so it must run before any query. When the file is
	 * already there, nothing is copied.
	 */
	public DatabaseExcelCardInfo(Context mContext) {
		try {
			if (!DATABASE_FILE.exists()) {
				InputStream isStream = mContext.getResources().openRawResource(R.raw.database);
				if (isStream == null) {
					throw new RuntimeException("isStream is null");
				}
				//创建一个文件夹
				File file = new File(Constant.BASE_PATH);
				// The parent folder has to exist before FileOutputStream can create the file
				// inside it.
				if (!file.exists()) {
					file.mkdirs();
				}
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(DATABASE_FILE);
					// Copies in 1024-byte chunks. read returns how many bytes it filled, for
					// example 300 on a final partial chunk, and -1 at end of stream. Only that
					// many bytes are written each time.
					byte buffer[] = new byte[1024];
					int size = 0;
					while ((size = isStream.read(buffer)) != -1) {
						fos.write(buffer, 0, size);
					}
				} finally {
					// The nested finally closes the output stream even when closing the input
					// stream throws.
					try {
						isStream.close();
					} finally {
						if (fos != null) {
							fos.close();
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure while copying is logged and the incomplete file is removed, so the next
			// construction copies it again. The constructor still returns.
			DATABASE_FILE.delete();
			Log.e(TAG, "No extras provided", e);
		}
	}

	/**
	 * 查询BIN表数据，所有的
	 * 
	 * @return
	 */
	public Cursor getCardBinInfoByAll() {
		// Opens the copied file on each call. If the file is absent, openOrCreateDatabase makes an
		// empty database without this table, and the query fails. The caller owns the returned
		// cursor and must close it.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FILE, null);
		Cursor cursor = db.query(TABLE_BIN_NAME, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * 查询LIAN表所有数据
	 * 
	 * @return
	 */
	public Cursor getCardLianInfoByAll() {
		// Same as the BIN query, but for the LIAN table. The caller closes the cursor.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FILE, null);
		Cursor cursor = db.query(TABLE_LIAN_NAME, null, null, null, null, null, null);
		return cursor;
	}

	/**
	 * 通过条件查询LIAN中的数据
	 * 
	 * @param province 省代码
	 * @param city 城市代码
	 * @param bank 银行代码
	 * @return
	 */
	public Cursor findCardLianInfo(String province, String city, String bank) {
		// Picks one of four filters, depending on which arguments are null.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(DATABASE_FILE, null);
		Cursor cursor = null;
		StringBuffer sb = new StringBuffer();
		// Only three combinations filter: all three values, bank alone, or province alone. Any
		// other mix falls to the else branch and returns every row. For example, province "11",
		// city "01" and bank null returns the whole table, not just that city.
		if (province != null && city != null && bank != null) {
			//省、市、银行都有数据
			sb.append("province = ?").append(" and ").append("city = ?").append(" and ").append("bank = ?");
			String whereArray[] = new String[] { province, city, bank };
			// The values are bound to the ? placeholders, so they need no quoting in the where
			// clause.
			cursor = db.query(TABLE_LIAN_NAME, null, sb.toString(), whereArray, null, null, null);
		} else if (province == null && city == null && bank != null) {
			//省和市都是空，根据银行查找
			sb.append("bank = ?");
			String whereArray[] = new String[] { bank };
			cursor = db.query(TABLE_LIAN_NAME, null, sb.toString(), whereArray, null, null, null);
		} else if (province != null && city == null && bank == null) {
			//只有省的数值
			sb.append("province = ?");
			String whereArray[] = new String[] { province };
			cursor = db.query(TABLE_LIAN_NAME, null, sb.toString(), whereArray, null, null, null);
		} else {
			//其他情况查询全部数据
			cursor = db.query(TABLE_LIAN_NAME, null, null, null, null, null, null);
		}
		return cursor;
	}

	/***************************************************************************
	* 读取所有的CardBinInfo中的数据
	* @return
	**************************************************************************/
	public List<ExcelCardBinInfo> getCardBinInfoDataList() {
		List<ExcelCardBinInfo> result = new ArrayList<ExcelCardBinInfo>();
		try {
			// Reads every BIN row. Each row's columns are copied by name onto a new
			// ExcelCardBinInfo.
			Cursor cursor = getCardBinInfoByAll();
			while (cursor.moveToNext()) {
				ExcelCardBinInfo info = new ExcelCardBinInfo();
				// getColumnIndex returns -1 for a name the table lacks, and the get call then
				// throws. So these column names must match the bundled schema exactly.
				Integer id = cursor.getInt(cursor.getColumnIndex("id"));
				info.setId(id);

				String bankName = cursor.getString(cursor.getColumnIndex("bankName"));
				info.setBankName(bankName);

				String cardName = cursor.getString(cursor.getColumnIndex("cardName"));
				info.setCardName(cardName);

				String atm = cursor.getString(cursor.getColumnIndex("atm"));
				info.setAtm(atm);

				String pos = cursor.getString(cursor.getColumnIndex("pos"));
				info.setPos(pos);

				String track_lower = cursor.getString(cursor.getColumnIndex("track_lower"));
				info.setTrack_lower(track_lower);

				String track_upper = cursor.getString(cursor.getColumnIndex("track_upper"));
				info.setTrack_upper(track_upper);

				String trackStartClass_lower = cursor.getString(cursor.getColumnIndex("trackStartClass_lower"));
				info.setTrackStartClass_lower(trackStartClass_lower);

				String trackStartClass_upper = cursor.getString(cursor.getColumnIndex("trackStartClass_upper"));
				info.setTrackStartClass_upper(trackStartClass_upper);

				String trackLength_lower = cursor.getString(cursor.getColumnIndex("trackLength_lower"));
				info.setTrackLength_lower(trackLength_lower);

				String trackLength_upper = cursor.getString(cursor.getColumnIndex("trackLength_upper"));
				info.setTrackLength_upper(trackLength_upper);

				String hostStartClass_lower = cursor.getString(cursor.getColumnIndex("hostStartClass_lower"));
				info.setHostStartClass_lower(hostStartClass_lower);

				String hostStartClass_upper = cursor.getString(cursor.getColumnIndex("hostStartClass_upper"));
				info.setHostStartClass_upper(hostStartClass_upper);

				String hostLength = cursor.getString(cursor.getColumnIndex("hostLength"));
				info.setHostLength(hostLength);

				String hostUsername = cursor.getString(cursor.getColumnIndex("hostUsername"));
				info.setHostUsername(hostUsername);

				String hostReadTrack_lower = cursor.getString(cursor.getColumnIndex("hostReadTrack_lower"));
				info.setHostReadTrack_lower(hostReadTrack_lower);

				String hostReadTrack_upper = cursor.getString(cursor.getColumnIndex("hostReadTrack_upper"));
				info.setHostReadTrack_upper(hostReadTrack_upper);

				String cardStartClass_lower = cursor.getString(cursor.getColumnIndex("cardStartClass_lower"));
				info.setCardStartClass_lower(cardStartClass_lower);

				String cardStartClass_upper = cursor.getString(cursor.getColumnIndex("cardStartClass_upper"));
				info.setCardStartClass_upper(cardStartClass_upper);

				String cardLength = cursor.getString(cursor.getColumnIndex("cardLength"));
				info.setCardLength(cardLength);

				String cardNumber = cursor.getString(cursor.getColumnIndex("cardNumber"));
				info.setCardNumber(cardNumber);

				String cardReadTrack_lower = cursor.getString(cursor.getColumnIndex("cardReadTrack_lower"));
				info.setCardReadTrack_lower(cardReadTrack_lower);

				String cardReadTrack_upper = cursor.getString(cursor.getColumnIndex("cardReadTrack_upper"));
				info.setCardReadTrack_upper(cardReadTrack_upper);

				String type = cursor.getString(cursor.getColumnIndex("type"));
				info.setType(type);

				String periodChange = cursor.getString(cursor.getColumnIndex("periodChange"));
				info.setPeriodChange(periodChange);

				// One object per row, in cursor order. An empty table gives an empty list.
				result.add(info);
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			// Runs even if reading throws, so the file is gone after every call. The next query
			// needs a new instance to copy it back.
			DATABASE_FILE.delete();
		}
		return result;
	}

	/***************************************************************************
	 * 通过条件来查找LIAN表中的数据
	 * @param province
	 * @param city
	 * @param bank
	 * @return
	 **************************************************************************/
	public List<ExcelCardLianInfo> getCardLianInfoDataList(String province, String city, String bank) {
		List<ExcelCardLianInfo> result = new ArrayList<ExcelCardLianInfo>();
		try {
			// Uses the same null-driven filter as findCardLianInfo, so unsupported argument mixes
			// return all rows.
			Cursor cursor = findCardLianInfo(province, city, bank);
			while (cursor.moveToNext()) {
				ExcelCardLianInfo info = new ExcelCardLianInfo();
				// The id column is read as an int. Every other column is read as a string and set
				// as-is.
				Integer id = cursor.getInt(cursor.getColumnIndex("id"));
				info.setId(id);

				String str = cursor.getString(cursor.getColumnIndex("str"));
				info.setStr(str);

				String no = cursor.getString(cursor.getColumnIndex("no"));
				info.setNo(no);

				String pro = cursor.getString(cursor.getColumnIndex("province"));
				info.setProvince(pro);

				String cty = cursor.getString(cursor.getColumnIndex("city"));
				info.setCity(cty);

				String bk = cursor.getString(cursor.getColumnIndex("bank"));
				info.setBank(bk);

				result.add(info);
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} finally {
			// As in the BIN list, the file is deleted whether or not reading succeeded.
			DATABASE_FILE.delete();
		}
		return result;
	}

}

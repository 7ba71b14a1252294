/*
 * Gives screens a single entry point to the local card-BIN tables and the saved bank-card history.
 * Each call opens a fresh DatabaseExcelCardInfo or DatabaseBankCardHistory helper on the stored
 * Context, so no connection is held between calls.
 */
package com.garvetix.zhanggui.data;

import android.content.Context;

import com.garvetix.zhanggui.database.DatabaseBankCardHistory;
import com.garvetix.zhanggui.database.DatabaseExcelCardInfo;
import com.garvetix.zhanggui.po.BankCardHistoryInfo;
import com.garvetix.zhanggui.po.ExcelCardBinInfo;
import com.garvetix.zhanggui.po.ExcelCardLianInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 数据库相关数据
 *
 */
public class DatabaseData {
	
	/**
	 * Kept only to build a database helper on each call.
	 */
	private Context mContext;
	public DatabaseData(Context context) {
		mContext = context;
	}
	
	/**
	 * 查询卡信息是否在列表中存在
	 */
	public ExcelCardBinInfo hasExistsCardInfo(String cardNumber) {
		// A null or empty card number skips the lookup and falls through to an empty result
		// object.
		if ((cardNumber != null) && (StringUtils.isNotEmpty(cardNumber))) {
			DatabaseExcelCardInfo database = new DatabaseExcelCardInfo(mContext);
			List<ExcelCardBinInfo> cardBinInfoDataList = database.getCardBinInfoDataList();
			if (cardBinInfoDataList != null && cardBinInfoDataList.size() > 0) {
				for (ExcelCardBinInfo excelCardBinInfo : cardBinInfoDataList) {
					// Prefix match in list order: for card "1234567890" and entries "999", "1234"
					// and "123", the "1234" entry is returned because it comes first, even though
					// "123" also matches.
					if (cardNumber.startsWith(excelCardBinInfo.getCardNumber())) {
						return excelCardBinInfo;
					}
				}
			}
		}
		// Returns a new empty object rather than null, so callers detect "not found" by its empty
		// fields.
		return new ExcelCardBinInfo();
	}

	/**
	 * 取卡联信息列表
	 */
	public List<ExcelCardLianInfo> getCardLianInfoDataList(String province, String city, String bankname) {
		List<ExcelCardLianInfo> cardLianInfoDataList = new ArrayList<ExcelCardLianInfo>();
		DatabaseExcelCardInfo database = new DatabaseExcelCardInfo(mContext);
		// The list created above is replaced by whatever the helper returns.
		cardLianInfoDataList = database.getCardLianInfoDataList(province, city, bankname);
		return cardLianInfoDataList;
	}
	
	/**
	 * 保存银行历史记录
	 * @param mobile 手机号
	 * @param type 类型
	 * @param shishi 是否实时
	 * @param bankName 银行名称
	 * @param bankCard 卡号
	 * @param bankProvince 省份
	 * @param bankCity 城市
	 * @param bankDistrict 所属行政区
	 * @param realName 真实姓名
	 */
	public void existBankCardHistory(String mobile, int type, boolean shishi, String bankName, String bankCard, 
			String bankProvince, String bankCity, String bankDistrict, String realName){
		// Requires both mobile and bankCard; StringUtils.isNotEmpty treats null as empty, so
		// nothing is saved when either is missing.
		if (StringUtils.isNotEmpty(mobile) && StringUtils.isNotEmpty(bankCard)) {
			DatabaseBankCardHistory database = new DatabaseBankCardHistory(mContext);
			// The lookup receives the boolean, while the insert below stores it as "Y" or "N";
			// type is passed as text in both, for example 2 becomes "2".
			boolean fing = database.existBankCardHistory(mobile, String.valueOf(type), shishi, bankCard);
			if (!fing) {
				 String shi = "N";
				if (shishi) {
					shi = "Y";
				}
				// Runs only when no matching record exists, so repeated calls with the same
				// mobile, type, flag and card add one row.
				database.insert(mobile, String.valueOf(type), shi, bankName, bankCard, bankProvince, bankCity, bankDistrict, realName);
			}
		}
	}
	
	/**
	 * 查询银行历史记录
	 */
	public List<BankCardHistoryInfo> findBankCardHistory(String mobile, int bankType, boolean shishi){
		List<BankCardHistoryInfo> list = new ArrayList<BankCardHistoryInfo>();
		if (StringUtils.isNotEmpty(mobile)) {
			DatabaseBankCardHistory database = new DatabaseBankCardHistory(mContext);
			// Replaces the empty list; with an empty mobile the caller gets an empty list and no
			// query runs.
			list = database.findBankCardHistory(mobile, String.valueOf(bankType), shishi);
		}
		return list;
	}
	
	/**
	 * 删除银行历史记录
	 */
	public void deleteBankCardHistory(String mobile, String type){
		// Nothing is deleted when mobile is empty; type arrives here as text, unlike the int taken
		// by the other methods.
		if (StringUtils.isNotEmpty(mobile)) {
			DatabaseBankCardHistory database = new DatabaseBankCardHistory(mContext);
			database.deleteBankCardHistory(mobile, type);
		}
	}
}

/*
 * Shows a drop-down list of saved bank card entries under an anchor field and acts on the tapped
 * row. The constructor builds and opens the popup at once, appends a clear-history row to the
 * given list, and wires a click handler. Tapping a card writes its number into the anchor and
 * stores the entry, which the getters then return. Tapping the clear row deletes the stored
 * history for the given mobile and type.
 */
package com.garvetix.zhanggui.utils;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.adapter.BankCardHistoryAdapter;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.po.BankCardHistoryInfo;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BankCardHistoryPopupWindow {
	private static final String TAG = BankCardHistoryPopupWindow.class.getSimpleName();
    /**
     * Starts as an empty entry, so the getters return a blank object rather than null until a card
     * is tapped.
     */
    private BankCardHistoryInfo bankCardHistory = new BankCardHistoryInfo();
    private BankCardHistoryAdapter mBankCardHistoryAdapter;
    
    public BankCardHistoryPopupWindow(final Context context, final View view, final List<BankCardHistoryInfo> mData, final String mobile, final int type) {
    	LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.history_list_popupwindow_dialog, null);
    	ListView listView = (ListView) layout.findViewById(R.id.lv_dialog);
    	final PopupWindow popupWindow = new PopupWindow(context);
        // A background drawable is set so that outside touches can dismiss the popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(view, 0, 0);
        // Trailing entry that clears the history when tapped
        BankCardHistoryInfo po = new BankCardHistoryInfo();
		po.setBankCard("清空历史记录");
		// The row is added to the caller's own list, so click positions index straight into mData.
		mData.add(po);
		mBankCardHistoryAdapter = new BankCardHistoryAdapter(context, mData);
		listView.setAdapter(mBankCardHistoryAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				popupWindow.dismiss();
				try {
					// Because of the appended row, size above 1 means at least one real card. For
					// example, two cards give size 3, and position 2 is the clear row. With no
					// history, a tap only closes the popup.
					if(mData != null && mData.size() > 1) {
						BankCardHistoryInfo bankCardHistory = mData.get(position);
						if(bankCardHistory != null && StringUtils.isNotEmpty(bankCardHistory.getBankCard())) {
							// The clear row is recognised by comparing against its label text.
							if("清空历史记录".equalsIgnoreCase(bankCardHistory.getBankCard())) {
								if(mobile != null && StringUtils.isNotEmpty(mobile)) {
									DatabaseData db = new DatabaseData(context);
									// The type is passed to the database as its decimal string.
									db.deleteBankCardHistory(mobile, String.valueOf(type));
								}else {
									new ToastUtil(context).showShortToast("清空失败，请稍后重试...");
								}
							}else {
								((EditText)view).setText(bankCardHistory.getBankCard());
								// The anchor view must be an EditText; any other type makes the
								// cast above throw, and the catch logs it before this store runs.
								setBankCardHistory(bankCardHistory);
								doGetInfo();
							}
						}
					}
				} catch (Exception e) {
					// Any failure, including one from the database delete, is only logged; the
					// popup has already been dismissed.
					Log.e(TAG, e.getMessage());
				}
			}
		});
	}
    
    public BankCardHistoryInfo doGetInfo(){
    	// Returns the same stored entry as getBankCardHistory.
    	return bankCardHistory;
    }
    
    /**
     * 返回指定借记卡信息
     * 
     * @return
     */
    public BankCardHistoryInfo getBankCardHistory() {
    	return bankCardHistory;
    }
    
    /**
     * 设置指定借记卡信息
     * @param bankCardHistory
     */
    public void setBankCardHistory(BankCardHistoryInfo bankCardHistory) {
        this.bankCardHistory = bankCardHistory;
    }
}

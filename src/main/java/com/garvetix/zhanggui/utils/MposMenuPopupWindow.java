/*
 * Builds and shows, as soon as it is constructed, a drop-down list of the given strings anchored
 * under root. Picking an item closes the popup and passes the chosen string to doGetValue. The
 * context is cast to Activity to read the screen size, so it must be an Activity.
 */
package com.garvetix.zhanggui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvetix.zhanggui.R;

public class MposMenuPopupWindow {

    /**
     * Kept so the click listener can turn a list position back into its string.
     */
    private String[] data;

    public MposMenuPopupWindow(Context context, View root, String[] mData) {
        data = mData;
        LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.mpos_menu_popupwindow_dialog, null);
        ListView listView = (ListView) layout.findViewById(R.id.lv_dialog);

        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Half the display width in pixels; a 1080-pixel-wide screen gives a 540-pixel popup.
        int width = dm.widthPixels / 2;
        popupWindow.setWidth(width);
        popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

        // 设置popupWindow可点击
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        popupWindow.setContentView(layout);

        // Shown at root's lower-left corner with no offset; the adapter is attached afterwards and
        // fills the list that is already visible.
        popupWindow.showAsDropDown(root, 0, 0);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                R.layout.mpos_menu_popupwindow_item, R.id.tv_text, mData);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, final int arg2, long arg3) {
                // arg2 is the clicked row position, which indexes data directly because the
                // adapter shows mData in order.
                popupWindow.dismiss();
                doGetValue(data[arg2]);
            }
        });
    }

    /**
     * Returns its argument unchanged.
     */
    public String doGetValue(String data) {
        return data;
    }

}

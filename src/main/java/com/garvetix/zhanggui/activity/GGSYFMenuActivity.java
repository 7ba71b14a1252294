/*
 * Builds the public-utility payment menu as a grid. onCreate shows a loading mask, and a
 * background thread fetches the menu items from GGSYFData.getMenuData. The main-thread handler
 * appends them to the shared mData list and refreshes the adapter that initView bound to that same
 * list. Tapping an entry matches its name against five fixed labels and opens GGSYFQueryActivity
 * with the matching title string id. The title bar's left button closes the screen and its right
 * one opens ProtocolActivity.
 */
package com.garvetix.zhanggui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.adapter.GGSYFMenuAdapter;
import com.garvetix.zhanggui.data.GGSYFData;
import com.garvetix.zhanggui.po.ItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:公共事业缴费菜单页
 */
public class GGSYFMenuActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_title_left;
	private Button btn_title_right;
	private TextView tv_title_text;
	
	private GridView gv_data;
	
	/**
	 * The adapter holds this same list, and the handler only appends to it, so
	 * notifyDataSetChanged is enough to show new items without rebuilding the adapter.
	 */
	private List<ItemInfo> mData = new ArrayList<ItemInfo>();
	private GGSYFMenuAdapter mGGSYFAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ggsyf_main);
		
		// Bound to the main looper so that list changes and the adapter refresh run on the UI
		// thread; only what 0 is acted on.
		mStartHandler = new Handler(getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// The worker always sends a list, though it is empty when the fetch threw;
					// addAll of an empty list leaves mData unchanged and skips the refresh.
					if(msg.obj != null){
						mData.addAll((List<ItemInfo>) msg.obj);
					}
					if(mData != null && mData.size() > 0){
						mGGSYFAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		};
		// initData starts the thread before initView creates mGGSYFAdapter, which works because
		// the reply is handled on the main looper only after onCreate returns.
		addLoadingMask();
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		
		gv_data = (GridView) findViewById(R.id.gv_data);
	}

	@Override
	protected void initData() {
		
		new Thread(){
			@Override
			public void run() {
				// If getMenuData throws, result stays empty but is still sent, so the handler
				// always runs and closes the loading mask.
				List<ItemInfo> result = new ArrayList<ItemInfo>();
				try {
					result.addAll(GGSYFData.getMenuData());
				} catch (Exception e) {
					e.printStackTrace();
				}
				mStartHandler.obtainMessage(0, result).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_right.setBackgroundResource(R.drawable.button_help);
		
		tv_title_text.setText(R.string.ggsyf_title);
		
		mGGSYFAdapter = new GGSYFMenuAdapter(this, mData);
		gv_data.setAdapter(mGGSYFAdapter);
		gv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// position indexes mData directly because the adapter was built on this same list.
				ItemInfo item = mData.get(position);
				Bundle bundle = new Bundle();
				// Names are compared with equalsIgnoreCase, and an item matching none of the five
				// labels does nothing; every match opens the same query screen and differs only in
				// the title id.
				if("水费".equalsIgnoreCase(item.getName())){
					bundle.putInt("title", R.string.ggsyf_shuifei);
					openActivity(GGSYFQueryActivity.class,bundle);
				}else if("电费".equalsIgnoreCase(item.getName())){
					bundle.putInt("title", R.string.ggsyf_dianfei);
					openActivity(GGSYFQueryActivity.class,bundle);
				}else if("燃气费".equalsIgnoreCase(item.getName())){
					bundle.putInt("title", R.string.ggsyf_ranqifei);
					openActivity(GGSYFQueryActivity.class,bundle);
				}else if("固话/宽带".equalsIgnoreCase(item.getName())){
					bundle.putInt("title", R.string.ggsyf_guhuakuandai);
					openActivity(GGSYFQueryActivity.class,bundle);
				}else if("有线电视".equalsIgnoreCase(item.getName())){
					bundle.putInt("title", R.string.ggsyf_youxiandianshi);
					openActivity(GGSYFQueryActivity.class,bundle);
				}
			}
			
		});
		btn_title_left.setOnClickListener(this);
		btn_title_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_title_right:
			Bundle bundle = new Bundle();
			// Passes the protocol text id under the same "title" key that the query screens use.
			bundle.putInt("title", R.string.protocol_ggsyf);
			openActivity(ProtocolActivity.class, bundle);
			break;
		default:
			break;
		}
	}

}

/*
 * Lets the user pick a city and a paying company for one utility bill category, enter or scan an
 * account code, and query what is owed before moving on to payment. Worker threads either build
 * signed requests through GGSYFData or walk the area tree already loaded. They then post a message
 * code to mStartHandler, which updates the screen on the main thread: 0 for the category load, 1
 * for the query result, 2 when the city list is ready and 3 when the company list is ready. The
 * tree loaded at startup into ggsyf feeds both pickers. mUnitMap maps each shown company name to
 * its id for the final query.
 */
package com.garvetix.zhanggui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.appcenter.CaptureActivity;
import com.garvetix.zhanggui.config.Constant;
import com.garvetix.zhanggui.data.GGSYFData;
import com.garvetix.zhanggui.po.GGSYF;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 公共事业费查询
 *
 */
public class GGSYFQueryActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_title_left;
	private TextView tv_title_text;
	private RelativeLayout rl_city, rl_unit;
	private TextView tv_city, tv_unit, tv_code, et_code;
	private Button btn_code;
	private Button btn_commit;
	
	/* 标题参数 */
	private int title;
	/* 获取返回值 */
	private GGSYF ggsyf = new GGSYF();
	/**
	 * Receives the bill query result from the commit thread. The handler then adds the chosen
	 * city, company and code to it before passing it to the payment screen.
	 */
	private GGSYF ggsyfQuery = new GGSYF();
	/* 城市选择界面请求码 */
	private static final int GET_CITY = 0;
	/* 扫描界面请求码 */
	private static final int GET_CAPTURE = 2;
	/* 城市数据 */
	private List<String> mCityData = new ArrayList<String>();
	/* 缴费单位名称数据 */
	private List<String> mUnitData = new ArrayList<String>();
	/* 缴费单位 */
	private HashMap<String, String> mUnitMap = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ggsyf_query);

		// Bound to the main looper so worker threads can hand results back with sendEmptyMessage
		// and views are touched here.
		mStartHandler = new Handler(GGSYFQueryActivity.this.getMainLooper()){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {

				//获取公共事业费类别
				case 0:
					closeLoadingMask();
					// A status other than "0" means the category load failed. Dismissing the
					// message closes the screen, since there is no area tree to choose a city or
					// company from.
					if( !"0".equals( ggsyf.getStatus() ) ){
						AlertDialogUtil dialog = new AlertDialogUtil(GGSYFQueryActivity.this, R.drawable.tips_warning, ggsyf.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
								GGSYFQueryActivity.this.finish();
							}
						});
						dialog.show();
					}
					break;

				//查询缴费信息
				case 1:
					closeLoadingMask();
					// Two checks: status "0" means the request itself went through, and success
					// "T" means a bill was found. A failed lookup shows the desc text and a failed
					// request shows msg, and both leave the user on this screen.
					if( "0".equals( ggsyfQuery.getStatus() ) ){
						if( "T".equals( ggsyfQuery.getSuccess() ) ){

							// Copies the on-screen choices into the result so the payment screen
							// can show what was queried.
							ggsyfQuery.setAreaName( tv_city.getText().toString() );
							ggsyfQuery.setCompanyName( tv_unit.getText().toString() );
							ggsyfQuery.setCode( et_code.getText().toString() );

							Bundle bundle = new Bundle();
							bundle.putInt("title", title);
							bundle.putSerializable("GGSYF", ggsyfQuery);
							bundle.putSerializable("mUnitMap", mUnitMap);

							openActivity( GGSYFPaymentActivity.class, bundle );
							
							// Finished after starting payment, so going back from payment does not
							// return to this form.
							GGSYFQueryActivity.this.finish();
							
						}else{
							AlertDialogUtil dialog = new AlertDialogUtil(GGSYFQueryActivity.this, R.drawable.tips_warning, ggsyfQuery.getDesc(), "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
					}else{
						AlertDialogUtil dialog = new AlertDialogUtil(GGSYFQueryActivity.this, R.drawable.tips_warning, ggsyfQuery.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;

				//获取城市数据
				case 2:
					// Shows LetterActivity with the flat city list built by the rl_city thread.
					// The chosen name comes back through onActivityResult under GET_CITY.
					closeLoadingMask();

					//显示城市字母索引界面
					startActivityForResult(new Intent(GGSYFQueryActivity.this, LetterActivity.class).putExtra("data", mCityData.toArray(new String[mCityData.size()])), GET_CITY);
					
					break;
					
				//获取城市缴费单位数据
				case 3:
					closeLoadingMask();
					// An empty list means the chosen city has no companies in the tree, so only a
					// toast is shown.
					if( mUnitData != null && mUnitData.size() > 0 ){
						AlertDialog.Builder dialog=
							    new AlertDialog.Builder(GGSYFQueryActivity.this);
						
							    dialog.setTitle("选择缴费单位");
				                dialog.setItems(mUnitData.toArray(new String[mUnitData.size()]), new DialogInterface.OnClickListener() {
				                    public void onClick(DialogInterface dialog, int which) {
				                    	
				                    	dialog.dismiss();
				                    	
				                    	// Indexes a fresh array built from mUnitData, which has
				                    	// the same order as the items shown, so which picks the
				                    	// tapped name.
				                    	String unit = mUnitData.toArray(new String[mUnitData.size()])[which];
				                    	
				                    	tv_unit.setText(unit);
				                    	
				                    	//条形码
				                    	if( StringUtils.isNotBlank(unit) && unit.endsWith("（条形码）") ){
											// The label, hint and scan button follow the bracketed
											// charge way that the rl_unit thread appended to the
											// name. Only the barcode suffix shows the scan button.
											tv_code.setText( R.string.ggsyf_scan );
											et_code.setHint( R.string.ggsyf_hint_scan );
											btn_code.setVisibility(View.VISIBLE);
										}
										//用户编号
										else if( (StringUtils.isNotBlank(unit) && unit.endsWith("号码）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("账号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("帐号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("编号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("卡号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("业务号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("微机号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("水费号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("水表号）")) || (StringUtils.isNotBlank(unit) && unit.endsWith("水号）")) ){
											// Any name ending in one of the listed number or
											// account suffixes asks for a user number. For
											// example, a name ending in 水表号） lands here and hides
											// the scan button.
											tv_code.setText( R.string.ggsyf_number );
											et_code.setHint( R.string.ggsyf_hint_number );
											btn_code.setVisibility(View.GONE);
										}
										else{
											// Any other suffix falls back to the generic code
											// prompt.
											tv_code.setText( R.string.ggsyf_code );
											et_code.setHint( R.string.ggsyf_hint_code );
											btn_code.setVisibility(View.GONE);
										}
				                    }
				                });
				            dialog.create().show();
					}else{
						new ToastUtil(GGSYFQueryActivity.this).showShortToast( "该城市暂无缴费单位" );
					}
					
					break;
					
				default:
					break;
				}
			}
		};
		
		// The mask shown here stays up until message 0 arrives from the category request started
		// in initData.
		addLoadingMask();
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		
		rl_city = (RelativeLayout) findViewById(R.id.rl_city);
		rl_unit = (RelativeLayout) findViewById(R.id.rl_unit);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_unit = (TextView) findViewById(R.id.tv_unit);
		tv_code = (TextView) findViewById(R.id.tv_code);
		et_code = (TextView) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
		try {
			 
			// title is a string resource id from the caller. It sets the heading and picks
			// busType, and defaults to 0 when absent.
			title = this.getIntent().getIntExtra("title", 0);
			
			//请求缴费类别
			new Thread(){
				public void run(){
					try {
						
						//商户号
						String merchant_no = Constant.MPOS_MERCHANT_NO;
						//终端号
						String terminal_no = Constant.MPOS_TERMINAL_NO;
						//签名所需的key
						String key = "YOUR_SIGN_KEY";
						
						//获取签名
						String sign = MD5Util.md5Digest( merchant_no + terminal_no + key );
						
						// Maps the title to a business type: water 0, electricity 1, gas 2. Any
						// other title keeps 0.
						int busType = 0;
						if( R.string.ggsyf_shuifei==title ){
							busType = 0;
						}
						else if( R.string.ggsyf_dianfei==title ){
							busType = 1;
						}
						else if( R.string.ggsyf_ranqifei==title ){
							busType = 2;
						}
						
						// 请求参数
						jsonData = new LinkedHashMap<String, Object>();
						// LinkedHashMap keeps the entries in insertion order. sign is the MD5
						// digest of the merchant number, terminal number and key joined with no
						// separator.
						jsonData.put( "merchantNo", merchant_no );
						jsonData.put( "terminalNo", terminal_no );
						jsonData.put( "key", key );
						jsonData.put( "sign", sign );
						jsonData.put( "busType", busType );
						
						//获取公共事业类别
						ggsyf = GGSYFData.ggsyf( jsonData );

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Sent outside the try, so the mask closes and the status check runs even when
					// the request throws.
					mStartHandler.sendEmptyMessage(0);
				}
			}.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		// 设置标题栏
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		// The heading is the category string followed by a fixed query suffix.
		tv_title_text.setText( getResources().getString( title ) + "欠费查询" );
		
		btn_title_left.setOnClickListener(this);
		rl_city.setOnClickListener(this);
		rl_unit.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch( v.getId() ){
		
		//城市
		case R.id.rl_city:
			
			// Closed again in handler case 2 once the city list is built.
			addLoadingMask();
			
			//整理城市选择界面的数据
			new Thread(){
				public void run(){
					
					// Rebuilt from scratch on each tap so repeated taps do not duplicate names.
					// Cities are listed area by area in tree order.
					mCityData = new ArrayList<String>();
					
					List<GGSYF> chargeAreasList = ggsyf.getChargeAreasList();
					
					for(int i=0; i<chargeAreasList.size(); i++){
						
						List<GGSYF> citiesList = chargeAreasList.get(i).getCitiesList();
						
						for( int j=0; j<citiesList.size(); j++){
							
							mCityData.add( citiesList.get(j).getAreaName() );
						}
					}
					
					//显示城市字母索引界面
					mStartHandler.sendEmptyMessage(2);
				}
			}.start();
			break;

		//缴费单位
		case R.id.rl_unit:
			
			// The company list depends on the city, so a city is required first.
			if( tv_city.getText().toString().length()==0 ){
				new ToastUtil(this).showShortToast( "请选择缴费城市" );
				break;
			}
			
			addLoadingMask();
		
			//查询城市选择的单位数据
			new Thread(){
				public void run(){
					
					// Cleared on each tap. It then collects the companies of every city whose name
					// matches the shown city, ignoring case, even when that city appears under
					// several areas.
					mUnitData = new ArrayList<String>();
					
					List<GGSYF> chargeAreasList = ggsyf.getChargeAreasList();
					
					for(int i=0; i<chargeAreasList.size(); i++){
						
						List<GGSYF> citiesList = chargeAreasList.get(i).getCitiesList();
						
						for( int j=0; j<citiesList.size(); j++){
							
							if( tv_city.getText().toString().equalsIgnoreCase( citiesList.get(j).getAreaName() ) ){
								
								List<GGSYF> companiesList = citiesList.get(j).getCompaniesList();
								
								// Each shown name is the company name plus its charge way in
								// full-width brackets. The suffix drives the prompt in handler
								// case 3, and the same string is the key for the company id, which
								// the commit thread reads back from tv_unit.
								for( int k=0; k<companiesList.size(); k++){
									
									GGSYF companies = companiesList.get(k);
									
									//选择列表显示
									String name = companies.getCompanyName() + "（" + companies.getChargeWaies() + "）";
									//单位名称
									mUnitData.add( name );
									//查询数据
									mUnitMap.put( name, companies.getCompanyId() );
								}
							}
						}
					}

					//单位选择
					mStartHandler.sendEmptyMessage(3);
				}
			}.start();
			break;
			
		//扫描
		case R.id.btn_code:
			
			// The scanned text returns under the "result" extra and fills the code field.
			startActivityForResult(new Intent(GGSYFQueryActivity.this, CaptureActivity.class), GET_CAPTURE);
			break;
			
		//查询
		case R.id.btn_commit:
			
			// Checks run in order: city, company, then code. The first empty one stops the query
			// with a toast, and the code prompt reuses the current tv_code label.
			if( tv_city.getText().toString().length()==0 ){
				new ToastUtil(this).showShortToast( "请选择缴费城市" );
				break;
			}
			
			if( tv_unit.getText().toString().length()==0 ){
				new ToastUtil(this).showShortToast( "请选择缴费单位" );
				break;
			}
			
			if( et_code.getText().toString().length()==0 ){
				new ToastUtil(this).showShortToast( "请输入" + tv_code.getText().toString() );
				break;
			}
			
			addLoadingMask();
			
			new Thread(){
				public void run(){
					try {
						
						//商户号
						String merchant_no = Constant.MPOS_MERCHANT_NO;
						//终端号
						String terminal_no = Constant.MPOS_TERMINAL_NO;
						//签名所需的key
						String key = "YOUR_SIGN_KEY";
						
						//获取签名
						String sign = MD5Util.md5Digest( merchant_no + terminal_no + key );
						
						int busType = 0;
						if( R.string.ggsyf_shuifei==title ){
							busType = 0;
						}
						else if( R.string.ggsyf_dianfei==title ){
							busType = 1;
						}
						else if( R.string.ggsyf_ranqifei==title ){
							busType = 2;
						}
						
						// 请求参数
						jsonData = new LinkedHashMap<String, Object>();
						jsonData.put( "merchantNo", merchant_no );
						jsonData.put( "terminalNo", terminal_no );
						jsonData.put( "key", key );
						jsonData.put( "sign", sign );
						jsonData.put( "busType", busType );
						// Adds the entered account value and the company id looked up by the shown
						// company name to the same signed fields used at startup.
						jsonData.put( "accountval", et_code.getText().toString() );
						jsonData.put( "companyid", mUnitMap.get( tv_unit.getText().toString() ) );
						
						//查询缴费信息
						ggsyfQuery = GGSYFData.ggsyf_query( jsonData );

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Sent even if the query throws, so the mask is always closed in case 1.
					mStartHandler.sendEmptyMessage(1);
				}
			}.start();
			break;
			
		//退出
		case R.id.btn_title_left:
			finish();
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled picker or scan leaves every field unchanged.
		if( RESULT_OK==resultCode ){

			switch (requestCode) {

			//城市
			case GET_CITY:
				// Picking a city clears the company, because the old company belongs to the
				// previous city's list. The code field is kept.
				String name = data.getStringExtra("name");
				tv_city.setText( name );
				
				//清除缴费单位
				tv_unit.setText("");
				break;
						
			//扫描
			case GET_CAPTURE:

				String result = data.getStringExtra("result");

				et_code.setText( result );
				
				break;
			}
		}
	}
}

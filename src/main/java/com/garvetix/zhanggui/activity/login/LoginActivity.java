/*
 * Handles the login screen. It initialises JPush and reads this device's push registration ID,
 * which is sent with every login request. A login press passes basic emptiness checks, then a
 * worker thread calls AccountData.userlogin and posts message 0 to the main-thread handler. On
 * status "0" the handler rewrites the saved preferences and opens the menu; otherwise it shows the
 * server message. A remember toggle controls whether the password is also saved. Other taps lead
 * to registration, password recovery or a phone call. test and post build an AES-encrypted,
 * MD5-signed payment request and send it as JSON over OkHttp.
 */
package com.garvetix.zhanggui.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.MenuActivity;
import com.garvetix.zhanggui.data.AccountData;
import com.garvetix.zhanggui.po.AccountInfo;
import com.garvetix.zhanggui.utils.AESEncryptor;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.MD5Util;
import com.garvetix.zhanggui.utils.PreferencesUtil;
import com.garvetix.zhanggui.utils.ToastUtil;
import com.garvetix.zhanggui.widgets.EditTextWithDEL;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * @Desc 用户登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	
	private Button btn_title_left;
	private Button btn_register, btn_login;
	private TextView tv_find_password;
	private TextView tv_title_text;
	private EditTextWithDEL et_account, et_password;
	//客服 service tel
	private ImageView img_service;
	private TextView tv_remember;
    private CheckBox ch_remember;
    /**
     * Starts false and is set to true in initView when a remembered login exists. Both remember
     * views flip it, and the login handler reads it to decide whether the password is stored.
     */
    private boolean isRemember = false;
    private String title;
    private TextView tv_open,tv_zhongfukehu;
    
    /**
     * Read once in onCreate and sent unchanged as registrationId with every login request.
     */
    private String rid;
   
	/**
	 * Replaced by the login worker thread before message 0 is posted, then read by the handler on
	 * the main thread.
	 */
	private AccountInfo accountInfo = new AccountInfo();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // JPush is initialised before the registration ID is read just below.
        init();
        rid = JPushInterface.getRegistrationID(getApplicationContext());
        Log.e("rid", rid);
        isLogin = true;
        // Message 0 is the only case handled. It arrives after each login attempt.
        mStartHandler = new Handler(this.getMainLooper()) {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			switch(msg.what) {
    			case 0:
    				closeLoadingMask();
    				if ("0".equals(accountInfo.getStatus())) {
    					PreferencesUtil prefs = new PreferencesUtil(LoginActivity.this);
    					// Clearing first means a login without remember drops any password and
    					// "remember" flag saved by an earlier login.
    					prefs.clearPrefs();
    					//保存手机号码、用户ID、终端号、商户号
    					prefs.writePrefs("mobile", et_account.getText().toString());
    					prefs.writePrefs("userId", accountInfo.getUserId());
    					prefs.writePrefs("terminal_no", accountInfo.getTerminalNo());
    					prefs.writePrefs("merchant_no", accountInfo.getMerchantNo());
    					//判断是否需要记住密码
    					if(isRemember) {
    						// Saved only when the toggle is on. initView reads these back as the
    						// inherited remember, mobile and password values on a later launch.
    						prefs.writePrefs("remember", "Y");
        					prefs.writePrefs("password", et_password.getText().toString());
    					}
    					//登陆成功
    					openActivity(MenuActivity.class);
    				} else {
    					// Shown for any status other than "0", with the server's msg as text.
    					AlertDialogUtil dialog = new AlertDialogUtil(LoginActivity.this, R.drawable.tips_warning,
    							accountInfo.getMsg(), "");

    					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

    						@Override
    						public void onDismiss(DialogInterface arg0) {
    							arg0.dismiss();
    						}
    					});
    					dialog.show();
    				}
    				break;
    			}
    		}
    	};
    	// The handler and the push registration ID are ready before the views are found and bound.
    	findView();
		initData();
		initView();
    }
	    private void init()
	    {
	    	JPushInterface.init(getApplicationContext());
	    }
		@Override
		protected void findView() 
		{
			this.btn_title_left = (Button) findViewById(R.id.btn_title_left);
			this.tv_title_text = (TextView) findViewById(R.id.tv_title_text);
			this.et_account = (EditTextWithDEL) findViewById(R.id.et_account);
			this.et_password = (EditTextWithDEL) findViewById(R.id.et_password);
			this.ch_remember = (CheckBox)findViewById(R.id.ch_remember);
			this.tv_remember = (TextView)findViewById(R.id.tv_remember);
			this.tv_find_password = (TextView) findViewById(R.id.tv_find_password);
			this.img_service = (ImageView)findViewById(R.id.img_service);
			this.btn_register = (Button) findViewById(R.id.btn_register);
			this.btn_login = (Button) findViewById(R.id.btn_login);
			this.tv_open = (TextView) findViewById(R.id.tv_openstore);
			this.tv_zhongfukehu = (TextView) findViewById(R.id.tv_zhongfukehu);
		}
		@Override
		protected void initData() 
		{
			try{
			// The title extra is optional. When it is missing, title stays null and the back
			// button keeps its layout look.
			title = getIntent().getStringExtra("title");
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		@Override
		protected void initView() 
		{
			// setFlags replaces the paint's whole flag set with the underline flag alone, rather
			// than adding to it.
			tv_open.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
			//下划线
			tv_zhongfukehu.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			// Without braces this if guards only the next statement. The title text and every
			// listener below are set in all cases.
			if(null!= title)
			this.btn_title_left.setBackgroundResource(R.drawable.button_back);
			
			this.tv_title_text.setText(R.string.login_title);
			this.btn_title_left.setOnClickListener(this);
			this.ch_remember.setOnClickListener(this);
			this.tv_remember.setOnClickListener(this);
			this.tv_find_password.setOnClickListener(this);
			this.img_service.setOnClickListener(this);
			this.btn_register.setOnClickListener(this);
			this.btn_login.setOnClickListener(this);
			this.tv_zhongfukehu.setOnClickListener(this);
			this.tv_open.setOnClickListener(this);
			// remember, mobile and password are inherited fields. A non-empty remember fills both
			// fields and turns the switch on; otherwise only the mobile number is filled in.
			if (StringUtils.isNotEmpty(remember)) {
				isRemember = true;
				this.ch_remember.setBackgroundResource(R.drawable.switch_on);
				this.et_account.setText(mobile);
				this.et_password.setText(password);
			}else{
				this.et_account.setText(mobile);
			}
			
	
		}
		@Override
		protected void onResume() {
			super.onResume(); 
		}
		
		@Override
		public void onClick(View v) 
		{
			switch(v.getId()) 
			{
			// The state lives in isRemember and is shown by swapping background drawables, not by
			// the checkbox's own checked state. The label below toggles it the same way.
			case R.id.ch_remember:
				if (isRemember) {
					isRemember = false;
					ch_remember.setBackgroundResource(R.drawable.switch_off);
				} else {
					isRemember = true;
					ch_remember.setBackgroundResource(R.drawable.switch_on);
				}
				break;
			case R.id.tv_remember:
				if (isRemember) {
					isRemember = false;
					ch_remember.setBackgroundResource(R.drawable.switch_off);
				} else {
					isRemember = true;
					ch_remember.setBackgroundResource(R.drawable.switch_on);
				}
				break;
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.img_service:
				// The dialog lists a single number taken from resources, so which is always 0.
				String[] phone = {getResources().getString(R.string.login_phone_018)};
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("请选择联系电话");
				dialog.setItems(phone, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						String number = phone[which];
						//用intent启动拨打电话
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+number));
						startActivity(intent);
					}
				});
				dialog.show();
				break;
			case R.id.btn_register:
				openActivity(RegisterActivity.class);
				break;
			case R.id.btn_login:
				// 登陆
				// 验证手机号码
				if(this.et_account.getText().toString().length() == 0) {
					// Only empty fields are rejected here. Length and format are left to the
					// server.
					new ToastUtil(this).showShortToast("请输入手机号码");
				} else if(this.et_password.getText().toString().length() == 0) {
					new ToastUtil(this).showShortToast("请输入登录密码");
				} else {
					addLoadingMask();
					new Thread() {
						@Override
						public void run() {
							jsonData.put("mobile", et_account.getText().toString());
							// qtime and macid are fixed strings sent the same on every login.
							jsonData.put("qtime", "20170326221900");
							jsonData.put("macid", "1136146fbdb20ce3f11b6a55b8f37e35");
							jsonData.put("password", et_password.getText().toString());
							// rid is the push registration ID read in onCreate.
							jsonData.put("registrationId", rid);
							accountInfo = AccountData.userlogin(jsonData);
							mStartHandler.sendEmptyMessage(0);
						}
					}.start();
				}
				break;
			case R.id.tv_find_password:
				openActivity(FindPasswordActivity.class);//密码找回
				break;
			case R.id.tv_openstore:
				// Both this and the entry below open RegisterActivity. They differ only by the
				// extra: open="1" here, old="old" below.
				Intent open = new Intent(this,RegisterActivity.class);
				open.putExtra("open", "1");
				startActivity(open);
				break;
			case R.id.tv_zhongfukehu:
				Intent intent1 = new Intent(this,RegisterActivity.class);
				intent1.putExtra("old", "old");
				startActivity(intent1);
				break;
			}
		}
		
		/**
		 * Set by test and read by its worker thread, so each call to test replaces what a pending
		 * thread will post.
		 */
		JSONObject sendMsg ;
		
		/**
		 * A single OkHttp client shared by every post call.
		 */
		OkHttpClient client = new OkHttpClient();
		 /**
		  * Builds a payment request from fixed sample fields, signs it, and AES-encrypts the JSON.
		  * It wraps the result under "code" in sendMsg and posts it on a background thread,
		  * printing every step to standard output.
		  */
		 private void test() throws Exception {
			JSONObject params = new JSONObject();
			sendMsg = new JSONObject();

			//测试参数
			String merchantNo = "990290086990001";//商户号
			String terminalNo = "77700023";//终端号
			String inTradeOrderNo = "20170222102711105";//交易流水
			String payMoney = "1";//交易金额
			String productName = "二维码测试";//产品名称
			String productPrice = "0.01";//原价
			String payeeInfo = "1234567";//用户id
			String limitCount = "";//限购
			String orderType = "10";//订单类型
			String validDate = "";//每周期订单交易日
			String swMerchantNo = "";//收款商户ID
			String swTerminalNo = "";//收款终端ID
			String userKey = "";
			String sysareaid = "110";//地区代码
			String mobile = "";
			String qrValidTime = "";	
			
			//放入传递参数
			params.put("merchantNo", merchantNo);
			params.put("terminalNo", terminalNo);
			params.put("inTradeOrderNo", inTradeOrderNo);
			params.put("payMoney", payMoney);
			params.put("productName", productName);
			params.put("productPrice", productPrice);
			params.put("limitCount", limitCount);
			params.put("validDate", validDate);
			params.put("qrValidTime", qrValidTime);
			params.put("payeeInfo", payeeInfo);
			params.put("orderType", orderType);
			params.put("swMerchantNo", swMerchantNo);
			params.put("swTerminalNo", swTerminalNo);
			params.put("userKey", userKey);
			params.put("sysareaid", sysareaid);
			params.put("mobile", mobile);
			
			//商户密钥
			String myRandom = "YOUR_SIGN_KEY";//测试key
			//加解密密钥
			String aesKey = "YOUR_AES_KEY";
			
			//生成商户签名字符串
			String mySign = merchantNo+terminalNo+payMoney+productName+inTradeOrderNo+payeeInfo+orderType+mobile+sysareaid+userKey+myRandom;//商户签名字符串 + 商户密钥

			//MD5加密签名
			String signMD5 = MD5Util.md5Digest(mySign).toUpperCase();
			
			//放入传递参数
			params.put("signMsg", signMD5);
			// params now also holds signMsg: the MD5 of merchantNo, terminalNo, payMoney,
			// productName, inTradeOrderNo, payeeInfo, orderType, mobile, sysareaid and userKey
			// concatenated in that order, followed by the merchant key, then uppercased. The
			// digest depends on that concatenation order, not on the order the keys were put.
			System.out.println("params.toString()"+"   "+ params.toString());
			
			// The whole params JSON, signMsg included, is encrypted, and the request body carries
			// only that ciphertext under the key code.
			String encryptResultStr  = AESEncryptor.encrypt(aesKey, params.toString());//加密
			sendMsg.put("code", encryptResultStr);
			// The round-trip decrypt is only printed and isn't sent.
			String result = AESEncryptor.decrypt(aesKey, encryptResultStr);//解密
			System.out.println("result"+"   "+ result);
			System.out.println("MD5String"+"   "+ signMD5);
			System.out.println("code ="+encryptResultStr);
			
			// post blocks on the network, and Android forbids network calls on the main thread, so
			// the call runs here.
			new Thread()
				{
					@Override
					public void run() {
						super.run();
						try {
							System.out.println("sendMsg.toString()"+" ="+ sendMsg.toString());

							System.out.println(post("http://203.0.113.10:8083/newSWApp/unionPayQR", sendMsg.toString()));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}.start();
				
		}
		/**
		 * Content type used for every body built by post.
		 */
		public static final MediaType JSON
	    = MediaType.parse("application/json; charset=utf-8");
		
		/**
		 * Sends json as a POST body to url and returns the response body as a string.
		 */
		String post(String url, String json) throws IOException {
	    RequestBody body = RequestBody.create(JSON, json);
	    Request request = new Request.Builder()
	        .url(url)
	        .post(body)
	        .build();
	    // execute is synchronous, so this method must only be called off the main thread.
	    Response response = client.newCall(request).execute();
	    // Any non-2xx response throws IOException, and the text includes the response's
	    // description.
	    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

	    // Reads the whole body into memory as one string.
	    return response.body().string();
	  }
}

/*
 * Runs a bank card balance query through a card reader. The user swipes to fill the card number,
 * then either enters a PIN in a keypad dialog or switches to no-PIN mode, and submits. The reader
 * callbacks in scc store the swipe in readCard and, when a password is present, chain PIN
 * encryption and then MAC calculation through src. A main-thread Handler runs the stages by
 * message code: 2 opens the keypad, 3 checks the input and starts the request, and 0 handles the
 * result. Worker threads do the BIN lookup and the network query. isPassword, isEncodeError,
 * readCard and bankCardInfo are shared between these callbacks and threads.
 */
package com.garvetix.zhanggui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.concox.gm.SWReadCardController;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.data.ResNOData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.ExcelCardBinInfo;
import com.garvetix.zhanggui.po.ReadCard;
import com.garvetix.zhanggui.po.ResNO;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.KeyBoardDialog;
import com.garvetix.zhanggui.utils.ReadCardUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

public class PayBankCardSearchActivity extends BaseActivity implements View.OnClickListener{

	private Button btn_title_left;
	private TextView tv_title_text;
	
	private EditText et_bank_card;
	private TextView tv_password;
	private TextView tv_no_password;
	private CheckBox ch_no_password;
	
	private Button btn_gain_num;
	private Button btn_commit;
	
	//输入方式码 021:有密码 022:无密码
	private String input_type_code;
	/**
	 * Six-digit time of day set when a query starts, for example "140509" at 14:05:09. It goes
	 * into both the MAC input and trans_order_id, so two queries started in the same second share
	 * it.
	 */
	private String orderNumber;
	//刷卡Controller
    private SWReadCardController src;
    //回参buffer
	private StringBuffer macValue = new StringBuffer();
    //回参实体类
	private ReadCard readCard = new ReadCard();
	//上报后台、本地实体类
	private BankCardInfo bankCardInfo = new BankCardInfo();
	//本地信用卡卡BIN表
	private ExcelCardBinInfo excelCardBinInfo = new ExcelCardBinInfo();
	//是否密码输入
	private boolean isPassword = true;
	//加密或MAC计算是否失败
	private volatile boolean isEncodeError = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_bank_card_search);
		// Runs on the main looper, so the worker threads post message codes here instead of
		// touching views; each case handles one stage of the query.
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					//业务结束
					case 0:
						// Only a status of "0" from the query counts as success; the whole result
						// then goes to the detail screen as a serializable extra.
						if("0".equals(bankCardInfo.getStatus())){
							//业务交易成功
							closeLoadingMask();
							Bundle bundle = new Bundle();
							bundle.putSerializable("BankCardSearch", bankCardInfo);
							openActivity(PayBankCardSearchDetailActivity.class, bundle);
							finish();
						}else{
							//业务交易失败
							btn_commit.setEnabled(true);
							ResNOData resNOData = new ResNOData();
							// The error detail is looked up by the response code; a code with no
							// entry leaves the dialog's second line empty.
							ResNO resNO = resNOData.findResNo(bankCardInfo.getResno());
							closeLoadingMask();
							AlertDialogUtil dialog = new AlertDialogUtil(PayBankCardSearchActivity.this, R.drawable.tips_warning, bankCardInfo.getMsg(), resNO != null? resNO.getErrorInfo() : "");
							dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {
									dialog.dismiss();
								}
							});
							dialog.show();
						}
						// Runs after success and failure alike. Because readCard is replaced with
						// an empty object, the next query needs a new swipe: re-running
						// onDecodeCompleted on it sees no PAN and sets the error flag.
						et_bank_card.setText("");
						tv_password.setText("");
						isPassword = true;
						ch_no_password.setBackgroundResource(R.drawable.switch_off);
						macValue = new StringBuffer();
						readCard = new ReadCard();
						bankCardInfo = new BankCardInfo();
						excelCardBinInfo = new ExcelCardBinInfo();
						break;
					//密码输入
					case 2:
						closeLoadingMask();
						// The keypad opens with the current password text. A non-empty entry also
						// switches back to PIN mode, so typing a PIN undoes the no-PIN toggle.
						KeyBoardDialog keyBoardDialog = new KeyBoardDialog(PayBankCardSearchActivity.this, tv_password.getText().toString()){
							public String doGetNumber() {
								dismiss();
								String pinValue = super.doGetNumber();
								if(pinValue != null && StringUtils.isNotEmpty(pinValue)){
									tv_password.setText(pinValue);
									isPassword = true;
									ch_no_password.setBackgroundResource(R.drawable.switch_off);
								}
								return pinValue;
							}
						};
						keyBoardDialog.show();
						break;
					//校验
					case 3:
						closeLoadingMask();
						// No-PIN mode goes on only when the BIN lookup from the submit thread
						// returned the type compared here. Otherwise the mode falls back to PIN
						// and the query stops before any request; the password field is left as it
						// was.
						if(!isPassword && !"贷记卡".equalsIgnoreCase(excelCardBinInfo.getType())){
							ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
							toastUtil.showShortToast("非信用卡不支持无密码查询");
							isPassword = true;
							ch_no_password.setBackgroundResource(R.drawable.switch_off);
							break;
						}
						addLoadingMask("查询中...",false);
						btn_commit.setEnabled(false);
						//生成流水号
						SimpleDateFormat sf = new SimpleDateFormat("HHmmss");
						orderNumber = sf.format(new Date());
						//填充参数
						input_type_code = isPassword ? "021" : "022";
						isEncodeError = false;
						macValue = new StringBuffer();
						// Feeds the stored swipe back to the listener. With a password typed, this
						// rebuilds the PIN block and starts encryption, whose callback computes
						// the MAC over macValue. With no password, it only refills the card field
						// and stops the reader.
						scc.onDecodeCompleted(readCard.getFormatID(), readCard.getKsn(), readCard.getEncTracks(), readCard.getTrack1Length(), readCard.getTrack2Length(), readCard.getTrack3Length(), readCard.getMaskedPAN(), readCard.getExpiryDate(), readCard.getCardHolderName(), readCard.getCardTerSerialNo());
						//勿修改，onEncodeMacCompleted 回调 完成请求
						macValue.append("310000");
						macValue.append(orderNumber);
						macValue.append(input_type_code);
						macValue.append("00");
						// These two fixed fields appear only in the MAC input and are not sent in
						// jsonData.
						macValue.append("95999999");
						macValue.append("950999999999999");
						//以下参数随【刷卡识别结果】改变
						macValue.append(readCard.getMaskedPAN());
						//业务上报
						new Thread(){
							public void run() {
								// In PIN mode this waits until onEncodeMacCompleted stores the
								// MAC, or ends if an error is reported. In no-PIN mode it goes
								// straight on, and mac_value and pin_value are whatever readCard holds.
								while(isPassword && !isEncodeError){
									if(StringUtils.isNotEmpty(readCard.getMacValue())){
										break;
									}
								}
								// An error from onError, or an empty PAN caught by
								// onDecodeCompleted, ends the thread here, so no request is sent;
								// that callback has already closed the mask.
								if(isEncodeError){
									return;
								}
								//关闭刷卡，关闭发卡器
								src.stopSWRreadCard();
								//填入实体类参数
								String c2data;
								// c3data defaults to the track 3 length as text and is replaced
								// only when encTracks runs past the track 2 part.
								String c3data = String.valueOf(readCard.getTrack3Length());
							    String encTracks = readCard.getEncTracks();
							    // With a track 2 length of 24, the first 48 characters of
							    // encTracks are track 2. For an 80-character encTracks, c2data is
							    // characters 0 to 47 and c3data is characters 48 to 79; a length
							    // of 16 splits at 32 instead.
							    if(readCard.getTrack2Length() == 24){
							    	if(encTracks.length() <= 48){
							    		c2data = encTracks;
							    	}else{
								    	c2data = encTracks.substring(0, 48);
								    	c3data = encTracks.substring(48,encTracks.length());
								    }
							    }else if(readCard.getTrack2Length() == 16){
							    	if(encTracks.length() <= 32){
							    		c2data = encTracks;
							    	}else{
								    	c2data = encTracks.substring(0, 32);
								    	c3data = encTracks.substring(32,encTracks.length());
								    }
							    }else{
							    	// Any other track 2 length sends that length as text in place
							    	// of track data.
							    	c2data = String.valueOf(readCard.getTrack2Length());
							    }
								//封装业务参数
								jsonData.put("mobile", mobile);
								jsonData.put("trans_code", "310000");
								jsonData.put("trans_order_id", orderNumber);
								jsonData.put("input_type_code", input_type_code);
								jsonData.put("type_code", "00");
								jsonData.put("psam_id", readCard.getCardTerSerialNo());
								jsonData.put("c2data", c2data);
								jsonData.put("c3data", c3data);
								jsonData.put("pin_value", readCard.getPinValue());
								jsonData.put("mac_value", readCard.getMacValue());
								//查询
								bankCardInfo = BankCardData.dmsearch(jsonData);
								//当前银行卡（掩码卡号）
								bankCardInfo.setBankCard(readCard.getMaskedPAN());
								//结束业务
								mStartHandler.sendEmptyMessage(0);
							};
						}.start();
						break;
				}
			}
		};
		//初始化View
		findView();
		//逻辑初始化
		initData();
		initView();
	}

	/**
	 * 初始化View
	 */
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		
		et_bank_card = (EditText) findViewById(R.id.et_bank_card);
		tv_password = (TextView) findViewById(R.id.tv_password);
		tv_no_password = (TextView) findViewById(R.id.tv_no_password);
		ch_no_password = (CheckBox) findViewById(R.id.ch_no_password);
		
		btn_gain_num = (Button) findViewById(R.id.btn_gain_num);
		btn_commit = (Button) findViewById(R.id.btn_commit);
	}

	/**
	 * 初始化Data
	 */
	protected void initData() {
		
	}

	/**
	 * 初始化View
	 */
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.bank_search_title);
		btn_title_left.setOnClickListener(this);
		tv_password.setOnClickListener(this);
		tv_no_password.setOnClickListener(this);
		ch_no_password.setOnClickListener(this);
		btn_gain_num.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		//刷卡器控制
		src = new SWReadCardController(this, scc);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_title_left:
				src.stopSWRreadCard();
				finish();
				break;
			case R.id.btn_commit:// 查询
				// A card number is always required, whether swiped or typed; a password is
				// required only in PIN mode.
				if(et_bank_card.getText().toString().length() == 0){
					ToastUtil toastUtil = new ToastUtil(this);
					toastUtil.showShortToast("请输入查询银行卡号");
				}else if(isPassword && tv_password.getText().toString().length() == 0){
					ToastUtil toastUtil = new ToastUtil(this);
					toastUtil.showShortToast("请输入银行卡密码");
				}else{
					addLoadingMask("校验中...",false);
					new Thread(){
						public void run() {
							// The database lookup runs off the main thread, keyed on the card
							// field text, and only in no-PIN mode. Message 3 then checks its
							// result.
							if(!isPassword){
								DatabaseData databaseData = new DatabaseData(PayBankCardSearchActivity.this);
								excelCardBinInfo = databaseData.hasExistsCardInfo(et_bank_card.getText().toString());
							}
							mStartHandler.sendEmptyMessage(3);
						};
					}.start();
				}
				break;
			case R.id.tv_password://密码输入
				if(et_bank_card.getText().toString().length() == 0){
					ToastUtil toastUtil = new ToastUtil(this);
					toastUtil.showShortToast("请输入查询银行卡号");
				}else{
					// The mask shown here is closed when message 2 opens the keypad.
					addLoadingMask();
					mStartHandler.sendEmptyMessage(2);
				}
				break;
			case R.id.btn_gain_num://获取卡号
				// Clearing the password first means the next swipe only fills the card field and
				// stops the reader, instead of starting PIN encryption.
				et_bank_card.setText("");
				tv_password.setText("");
				//读卡
				src.startSWReadCard(50);
				break;
			// The switch and its label (the next case) toggle the same flag and icon.
			case R.id.ch_no_password:
				if(isPassword){
					isPassword = false;
					ch_no_password.setBackgroundResource(R.drawable.switch_on);
				}else{
					isPassword = true;
					ch_no_password.setBackgroundResource(R.drawable.switch_off);
				}
				break;
			case R.id.tv_no_password:
				if(isPassword){
					isPassword = false;
					ch_no_password.setBackgroundResource(R.drawable.switch_on);
				}else{
					isPassword = true;
					ch_no_password.setBackgroundResource(R.drawable.switch_off);
				}
				break;
		}
	}
	
	/**
	 * 星网刷卡监听
	 */
	SWReadCardController.SWReadCardStateChangedListener scc = new SWReadCardController.SWReadCardStateChangedListener() {
		
		/**
		 * 超时
		 */
		@Override
		public void onTimeout() {
			closeLoadingMask();
			ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
			toastUtil.showTipsToast(R.drawable.tips_error,"操作超时");
		}
		
		/**
		 * 解码
		 */
		@Override
		public void onDecodingStart() {
			closeLoadingMask();
			addLoadingMask("开始解码...", false);
		}
		
		/**
		 * 解码错误
		 */
		@Override
		public void onDecodeError(SWReadCardController.DecodeResult decodeResult) {
			closeLoadingMask();
			ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
			toastUtil.showTipsToast(R.drawable.tips_error,"解码错误");
		}
		
		/**
		 * 没有查找到设备
		 */
		@Override
		public void onNoDeviceDetected() {
			closeLoadingMask();
			ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
			toastUtil.showTipsToast(R.drawable.tips_error,"未检测到刷卡设备");
		}
		
		/**
		 * MAC计算完成
		 */
		@Override
		public void onEncodeMacCompleted(String MacValue) {
			//保存MAC值
			readCard.setMacValue(MacValue);
		}
		
		/**
		 * PIN加密完成
		 */
		@Override
		public void onEncodePinCompleted(String PinValue) {
				//保存PIN值
				readCard.setPinValue(PinValue);
				//计算MAC
				byte[] mab = macValue.toString().getBytes();
				// Second step of the chain: the MAC is computed over the bytes macValue holds when
				// this callback runs. Its result arrives in onEncodeMacCompleted, which sets the
				// value the query thread waits for.
				src.makeMACValue(mab);
		}
		
		/**
		 * 错误监听
		 */
		@Override
		public void onError(int errorCode, String errorMessage) {
			// Setting the flag lets a waiting query thread exit without sending anything; commit
			// is re-enabled so the user can retry.
			isEncodeError = true;
			btn_commit.setEnabled(true);
			closeLoadingMask();
			src.stopSWRreadCard();
			ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
			toastUtil.showTipsToast(R.drawable.tips_warning,"刷卡异常");
		}
		
		/**
		 * 刷卡完成监听
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String maskedPAN, String expiryDate,
				String cardHolderName, String cardTerSerialNo) {
			//回参整理(参数不可丢弃)
			readCard.setFormatID(formatID);
			readCard.setKsn(ksn);
			readCard.setEncTracks(encTracks);
			readCard.setTrack1Length(track1Length);
			readCard.setTrack2Length(track2Length);
			readCard.setTrack3Length(track3Length);
			readCard.setMaskedPAN(maskedPAN);
			readCard.setExpiryDate(expiryDate);
			readCard.setCardHolderName(cardHolderName);
			readCard.setCardTerSerialNo(cardTerSerialNo);
			// An empty or missing masked PAN stops here with a toast and ends a pending query,
			// and the reader stays as it is.
			if(StringUtils.isEmpty(maskedPAN)){
				isEncodeError = true;
				btn_commit.setEnabled(true);
				closeLoadingMask();
				ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
				toastUtil.showTipsToast(R.drawable.tips_warning,"刷卡异常请重新刷卡！！！");
			}else{
		    	String password = tv_password.getText().toString();
		    	// A non-empty password means a PIN was typed, either before this swipe or for a
		    	// running query. In that case the PIN block is built from the password and masked
		    	// PAN and encryption starts; otherwise the swipe only fills the card field.
		    	if(StringUtils.isNotEmpty(password)){
					byte[] pinBlock = ReadCardUtil.pinBlock(password, maskedPAN);
					/* 制成pinBlock */
					src.makePINValue(pinBlock);
		    	}else{
		    		if(StringUtils.isNotEmpty(readCard.getMaskedPAN())){
		    			et_bank_card.setText(readCard.getMaskedPAN());
		    		}
		    		src.stopSWRreadCard();
		    	}
			}
		}
		
		/**
		 * 刷卡中断
		 */
		@Override
		public void onInterrupted() {
			closeLoadingMask();
			// The cancel toast shows only if no card number has been read yet.
			if(StringUtils.isEmpty(readCard.getMaskedPAN())){
				ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
				toastUtil.showTipsToast(R.drawable.tips_warning,"取消刷卡");
			}
		}
		
		/**
		 * 等待刷卡
		 */
		@Override
		public void onWaitingForCardRead() {
			closeLoadingMask();
			addLoadingMask("请刷卡...", true);
		}
		
		/**
		 * 等待设备
		 */
		@Override
		public void onWaitingForDevice() {
			closeLoadingMask();
			addLoadingMask("查找设备中...", false);
		}
		
		@Override
		public void onCardReadDetected() {
			closeLoadingMask();
			addLoadingMask("用户已刷卡", false);
		}

		@Override
		public void onDevicePlugged() {
			closeLoadingMask();
			ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
			toastUtil.showTipsToast(R.drawable.tips_warning,"刷卡器插入手机");
		}
		
		@Override
		public void onDeviceUnplugged() {
			closeLoadingMask();
			ToastUtil toastUtil = new ToastUtil(PayBankCardSearchActivity.this);
			toastUtil.showTipsToast(R.drawable.tips_error,"未检测到刷卡设备");
		}
	};
}

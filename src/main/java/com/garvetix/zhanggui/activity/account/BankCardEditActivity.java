/*
 * Handles editing the bank card tied to the account. The user types the holder name and card
 * number, then picks bank, province, city and district through picker activities launched for a
 * result. Commit checks every field, then a worker thread builds the request in the inherited
 * jsonData, adds a linked-row number from the local database, and submits it through
 * BankCardData.lockbankcard. The outcome returns to the UI thread through mStartHandler as message
 * 0. The listener scc follows the card reader's states with loading masks and toasts, and after a
 * decode it copies the masked card number into the card field.
 */
package com.garvetix.zhanggui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.concox.gm.SWReadCardController;
import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.activity.SelectBPCInfoActivity;
import com.garvetix.zhanggui.activity.SelectBankInfoActivity;
import com.garvetix.zhanggui.data.BankCardData;
import com.garvetix.zhanggui.data.DatabaseData;
import com.garvetix.zhanggui.po.BankCardInfo;
import com.garvetix.zhanggui.po.ExcelCardLianInfo;
import com.garvetix.zhanggui.po.ReadCard;
import com.garvetix.zhanggui.utils.AlertDialogUtil;
import com.garvetix.zhanggui.utils.ReadCardUtil;
import com.garvetix.zhanggui.utils.ToastUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BankCardEditActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Created in initView with the listener scc; the reader's progress comes back only through
	 * that listener's callbacks.
	 */
	private SWReadCardController src;
	private TextView tv_title_text;
	private Button btn_title_left,btn_gain_num,btn_bankName,btn_bankProvince,btn_bankCity,btn_bankDistrict,btn_commit;
	private EditText et_name,et_bankCard,et_bankName,et_bankProvince,et_bankCity,et_bankDistrict;
	/**
	 * Collects every value from onDecodeCompleted and the PIN and MAC callbacks; onInterrupted
	 * checks its masked PAN to tell whether a card was already read.
	 */
	private ReadCard readCard = new ReadCard();
	/**
	 * Replaced by the worker thread's submit result before message 0 is sent, and the handler
	 * reads its status and msg after that.
	 */
	private BankCardInfo bankCardInfo = new BankCardInfo();
	/**
	 * Chooses the picker screens: when true, BankListActivity and SelectBankInfoActivity with
	 * provinceId and cityId; when false, SelectBPCInfoActivity with the chosen names, and initView
	 * makes the bank, province and city fields read-only and hides the district button.
	 */
	private boolean fing = false;
	/**
	 * Set from every RESULT_OK result, so a result without these extras sets them to null.
	 */
	private String provinceId,cityId;

	/**
	 * Request codes for the picker activities; GET_BANK (0) is also sent as the handler message
	 * after a submit, which matches case 0 below.
	 */
	private static final int GET_BANK = 0;
	private static final int GET_PROVINCE = 1;
	private static final int GET_CITY = 2;
	private static final int GET_DISTRICT = 3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankcard_edit);
		// Bound to the main looper so the worker thread's result can update views and show dialogs
		// on the UI thread.
		mStartHandler = new Handler(getMainLooper()){ 
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					closeLoadingMask();
					// A status of "0" is treated as success; any other value, null included, shows
					// the server's msg as a warning.
					if("0".equals(bankCardInfo.getStatus())){
						AlertDialogUtil dialog = new AlertDialogUtil(BankCardEditActivity.this, R.drawable.tips_smile,"操作成功", "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								// Closing the success dialog opens the bank card account screen
								// and finishes this one, so commit is never re-enabled on success.
								dialog.dismiss();
								openActivity(AccountBankCardActivity.class);
								finish();
							}
						});
						dialog.show();
					}else{
						// Commit was disabled before the submit; only a failure enables it again
						// so the user can retry.
						btn_commit.setEnabled(true);
						AlertDialogUtil dialog = new AlertDialogUtil(BankCardEditActivity.this, R.drawable.tips_warning, bankCardInfo.getMsg(), "");
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					break;
				default:
					break;
				}
			}
		};
		findView();
		initData();
		initView();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text); 
		et_name = (EditText) findViewById(R.id.et_name);
		et_bankCard = (EditText) this.findViewById(R.id.et_bank_card);
		et_bankName = (EditText) this.findViewById(R.id.et_bank_name);
		et_bankProvince = (EditText) this.findViewById(R.id.et_bank_province);
		et_bankCity = (EditText) this.findViewById(R.id.et_bank_city);
		et_bankDistrict = (EditText) this.findViewById(R.id.tv_bank_district);
		
		btn_gain_num = (Button) this.findViewById(R.id.btn_gain_num);
		btn_bankName = (Button) this.findViewById(R.id.btn_bank_name);
		btn_bankProvince = (Button) this.findViewById(R.id.btn_bank_province);
		btn_bankCity = (Button) this.findViewById(R.id.btn_bank_city);
		btn_bankDistrict = (Button) this.findViewById(R.id.btn_bank_district);
		btn_commit = (Button) this.findViewById(R.id.btn_commit);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		tv_title_text.setText(R.string.bankcard_edit_title);
		// When fing is false, bank, province and city can only be filled through the picker
		// buttons, not typed.
		if(!fing){
			et_bankName.setEnabled(false);
			et_bankProvince.setEnabled(false);
			et_bankCity.setEnabled(false);
			btn_bankDistrict.setVisibility(View.GONE);
		}
		btn_gain_num.setVisibility(View.GONE);
		// scc is a field initializer, so it is already set when onCreate reaches initView.
		src = new SWReadCardController(this, scc);
		btn_title_left.setOnClickListener(this);
		btn_gain_num.setOnClickListener(this);
		btn_bankName.setOnClickListener(this);
		btn_bankProvince.setOnClickListener(this);
		btn_bankCity.setOnClickListener(this);
		btn_bankDistrict.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A new Intent and Bundle are built on each click, so extras from an earlier picker call
		// never carry over.
		Intent intent = new Intent();
		Bundle b = new Bundle();
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.btn_gain_num://刷卡请求获取卡号
			et_bankCard.setText("");
			src.startSWReadCard(50);
			break;
		case R.id.btn_commit:
			// Fields are checked in screen order; the first empty one shows a toast and break ends
			// the commit without a request.
			if(et_name.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请输入持卡人姓名");
				break;
			}
			if(et_bankCard.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请输入银行卡号");
				break;
			}
			if(et_bankName.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请选择开户银行名称");
				break;
			}
			if(et_bankProvince.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请选择开户银行省份");
				break;
			}
			if(et_bankCity.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请选择开户银行城市");
				break;
			}
			if(et_bankDistrict.getText().toString().length()==0){
				new ToastUtil(this).showShortToast("请选择开户银行区域");
				break;
			}
			// The mask and the disabled button block a second submit until the handler reports the
			// result.
			addLoadingMask();
			btn_commit.setEnabled(false);
			// Database lookup and network submit run off the UI thread; the views are only read
			// here.
			new Thread(){
				public void run() {
					final String bank = et_bankName.getText().toString();
					final String province = et_bankProvince.getText().toString();
					final String city = et_bankCity.getText().toString();
					// jsonData and mobile are not declared in this class, so they come from
					// BaseActivity.
					jsonData.put("mobile", mobile);
					jsonData.put("cardno", et_bankCard.getText().toString());//卡号
					jsonData.put("bank", et_bankName.getText().toString());//银行
					jsonData.put("province", et_bankProvince.getText().toString());//省份
					jsonData.put("city", et_bankCity.getText().toString());//城市
					jsonData.put("district", et_bankDistrict.getText().toString());//区域
					jsonData.put("name", et_name.getText().toString());//持卡人姓名

					DatabaseData cardInfoData = new DatabaseData(BankCardEditActivity.this);
					// Looks up branch rows by the chosen province, city and bank; the first row's
					// number becomes linkedRow, and if no row matches the key is not put.
					List<ExcelCardLianInfo> cardLianInfoList = cardInfoData.getCardLianInfoDataList(province, city, bank);
					if(cardLianInfoList!=null && cardLianInfoList.size()>0){
						jsonData.put("linkedRow", cardLianInfoList.get(0).getNo());//联行号
					}

					bankCardInfo = BankCardData.lockbankcard(jsonData);
					// Sends what = 0, which the handler's case 0 handles.
					mStartHandler.sendEmptyMessage(GET_BANK);
				}
			}.start();
			break;
		case R.id.btn_bank_name:
			if(fing){
				intent.setClass(BankCardEditActivity.this, BankListActivity.class);
			}else{
				b.putString("type", "bank");
				intent.setClass(BankCardEditActivity.this, SelectBPCInfoActivity.class);
			}
			intent.putExtras(b);
			startActivityForResult(intent, GET_BANK);
			break;
		case R.id.btn_bank_province:
			if(fing){
				b.putString("type", "province");
				b.putString("provinceId", provinceId);
				b.putString("cityId", cityId);
				intent.setClass(BankCardEditActivity.this, SelectBankInfoActivity.class);
			}else{
				// In this mode a province can be picked only after a bank, and the bank name is
				// passed to the picker.
				if(et_bankName.getText().toString().length()==0){
					new ToastUtil(this).showShortToast("请选择开户银行");
					break;
				}
				b.putString("type", "province");
				b.putString("bank", et_bankName.getText().toString());
				intent.setClass(BankCardEditActivity.this, SelectBPCInfoActivity.class);
			}
			intent.putExtras(b);
			startActivityForResult(intent, GET_PROVINCE);
			break;
		case R.id.btn_bank_city:
			if(fing){
				b.putString("type", "city");
				b.putString("provinceId", provinceId);
				b.putString("cityId", cityId);
				intent.setClass(BankCardEditActivity.this, SelectBankInfoActivity.class);
			}else{
				// City needs both bank and province first, the same chain as the province button.
				if(et_bankName.getText().toString().length()==0){
					new ToastUtil(this).showShortToast("请选择开户银行");
					break;
				}
				if(et_bankProvince.getText().toString().length()==0){
					new ToastUtil(this).showShortToast("请选择开户银行省份");
					break;
				}
				b.putString("type", "city");
				b.putString("bank", et_bankName.getText().toString());
				b.putString("province", et_bankProvince.getText().toString());
				intent.setClass(BankCardEditActivity.this, SelectBPCInfoActivity.class);
			}
			intent.putExtras(b);
			startActivityForResult(intent, GET_CITY);
			break;
		// District uses the provinceId and cityId returned by earlier picks, whatever the value of
		// fing.
		case R.id.btn_bank_district:
			b.putString("type", "district");
			b.putString("provinceId", provinceId);
			b.putString("cityId", cityId);
			intent.setClass(BankCardEditActivity.this, SelectBankInfoActivity.class);
			intent.putExtras(b);
			startActivityForResult(intent, GET_DISTRICT);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, for example the back button in BankListActivity, leaves all fields
		// unchanged.
		if(resultCode == RESULT_OK){
			String name = data.getStringExtra("name");
			try {
				provinceId = data.getStringExtra("provinceId");
				cityId = data.getStringExtra("cityId");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Each pick clears the levels below it. For example, choosing a new province empties
			// city and district, so a city from the old province cannot be submitted with the new
			// one.
			switch (requestCode) {
			case GET_BANK:
				et_bankName.setText(name);
				et_bankProvince.setText("");
				et_bankCity.setText("");
				et_bankDistrict.setText("");
				break;
			case GET_PROVINCE:
				et_bankProvince.setText(name);
				et_bankCity.setText("");
				et_bankDistrict.setText("");
				break;
			case GET_CITY:
				et_bankCity.setText(name);
				et_bankDistrict.setText("");
				break;
			case GET_DISTRICT:
				et_bankDistrict.setText(name);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 刷卡控制
	 */
	SWReadCardController.SWReadCardStateChangedListener scc = new SWReadCardController.SWReadCardStateChangedListener() {

		/**
		 * 刷卡器连接设备
		 */
		@Override
		public void onDevicePlugged() {
			// Each state callback closes the current mask first, so only one mask or toast from
			// the reader is shown at a time.
			closeLoadingMask();
			new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡器插入手机");
		}

		/**
		 * 刷卡器断开设备
		 */
		@Override
		public void onDeviceUnplugged() {
			closeLoadingMask();
			new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}

		@Override
		public void onError(int errorState, String errorMessage) {
			closeLoadingMask();
			// On a reader error the read is stopped, so the user must tap the card-number button
			// again.
			src.stopSWRreadCard();
			new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常");
		}

		/**
		 * 寻找设备
		 */
		@Override
		public void onWaitingForDevice() {
			closeLoadingMask();
			// Shown while the reader is being found; onWaitingForCardRead replaces it with the
			// swipe prompt.
			addLoadingMask("查找设备中...",false);
		}

		/**
		 * 等待刷卡
		 */
		@Override
		public void onWaitingForCardRead() {
			closeLoadingMask();
			addLoadingMask("请刷卡...",true);
		}

		/**
		 * 检测到刷卡
		 */
		@Override
		public void onCardReadDetected() {
			closeLoadingMask();
			addLoadingMask("用户已刷卡",false);
		}

		/**
		 * 解码开始
		 */
		@Override
		public void onDecodingStart() {
			closeLoadingMask();
			addLoadingMask("开始解码...",false);
		}

		/*
		 * 解码失败
		 */
		@Override
		public void onDecodeError(SWReadCardController.DecodeResult decodeResult) {
			closeLoadingMask();
			new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_error, "解码错误");
		}

		/*
		 *  获取未加密数据
		 *  @param formatID 数据格式标记;
		 *  @param maskedPAN 待显示卡号;
		 *  @param expiryDate 失效日期;
		 *  @param cardHolderName 持卡人姓名
		 *  @param ksn KSN数据
		 *  @param encTracks 加密后的磁道信息
		 *  @param track1Length track1Length
		 *  @param track2Length track2Length
		 *  @param track3Length track3Length
		 *  @param cardTerSerialNo 卡片序列号
		 */
		@Override
		public void onDecodeCompleted(String formatID, String ksn,
				String encTracks, int track1Length, int track2Length,
				int track3Length, String maskedPAN, String expiryDate,
				String cardHolderName, String cardTerSerialNo) {
			closeLoadingMask();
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

			// An empty masked PAN means the swipe gave no usable card number, so the user is asked
			// to swipe again and the reader keeps running.
			if(maskedPAN.equals("")){
				closeLoadingMask();
				new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_warning, "刷卡异常请重新刷卡！！！");
			}else{
				String password = "";
				if (StringUtils.isNotEmpty(password)) {
					//生成PINBlock值
					byte[] pinBlock = ReadCardUtil.pinBlock(password,maskedPAN);
					// 执行PIN Block 加密操作
					src.makePINValue(pinBlock);
				} else {
					// The masked card number is shown in the card field and the reader is stopped
					// once the number is taken.
					if(StringUtils.isNotEmpty(readCard.getMaskedPAN())){
						et_bankCard.setText(readCard.getMaskedPAN());
					}
					src.stopSWRreadCard();
				}
			}
		}

		/*
		 * 超时
		 */
		@Override
		public void onTimeout() {
			closeLoadingMask();
			new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_error, "操作超时");
		}

		/*
		 * 中断处理
		 */
		@Override
		public void onInterrupted() {
			closeLoadingMask();
			// A toast appears only when no card number has been read, so an interruption after a
			// good read is silent.
			if(StringUtils.isEmpty(readCard.getMaskedPAN())){
				new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_warning, "取消刷卡");
			}
		}

		/*
		 *  未检测到设备
		 */
		@Override
		public void onNoDeviceDetected() {
			closeLoadingMask();
			new ToastUtil(BankCardEditActivity.this).showTipsToast(R.drawable.tips_error, "未检测到刷卡设备");
		}

		/*
		 *  获取加密后的PIN 密码
		 */
		@Override
		public void onEncodePinCompleted(String PinValue) {
			// The PIN result is kept, then a MAC is requested over the fixed source below; its
			// result arrives in onEncodeMacCompleted.
			readCard.setPinValue(PinValue);
			// 待MAC 加密的数据
			String macSource = "02"
					+ "00"
					+ "60"
					+ "00"
					+ "02"
					+ "00"
					+ "00"
					+ "60"
					+ "12"
					+ "34"
					+ "56"
					+ "78"
					+ "90"
					+ "00"
					+ "00"
					+ "01"
					+ "20"
					+ "14"
					+ "05"
					+ "13";
			//转换为字节
			byte[] macBytes = macSource.getBytes();
			// 执行MAC 加密操作
			src.makeMACValue(macBytes);
		}

		/*
		 *  获取加密后的MAC 码
		 */
		@Override
		public void onEncodeMacCompleted(String MacValue) {
			// The MAC is the last step of this chain, so the reader is stopped here.
			readCard.setMacValue(MacValue);
			src.stopSWRreadCard();
		}
	};
}

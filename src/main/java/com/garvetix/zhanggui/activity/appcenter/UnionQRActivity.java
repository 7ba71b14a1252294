/*
 * Gets the merchant's payment QR content and draws it as a bitmap. initData runs a worker thread
 * that first queries the merchant. When that query answers "00", the worker requests the QR
 * content using the returned merchant and terminal numbers and stores the outcome in unionPayInfo.
 * The main-thread handler then shows the merchant number and the QR image rendered by encode, or
 * the response comment for any other outcome.
 */
package com.garvetix.zhanggui.activity.appcenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetix.zhanggui.R;
import com.garvetix.zhanggui.activity.BaseActivity;
import com.garvetix.zhanggui.data.UnionQrPayData;
import com.garvetix.zhanggui.po.UnionPayInfo;
import com.garvetix.zhanggui.utils.MD5Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 我的银行钱包收款码：查询商户已开通后生成收款二维码并显示
 */
public class UnionQRActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Width and height in pixels, used for both the ZXing matrix and the bitmap.
	 */
	private static final int QR_SIZE = 400;
	private Button btn_title_left;
	private TextView tv_title_text, tv_hint;
	private ImageView img_qr;
	/**
	 * Written by the worker thread and read by the handler. It starts as an empty object, so the
	 * handler always has an object to read.
	 */
	private UnionPayInfo unionPayInfo = new UnionPayInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_union_qr);
		mStartHandler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				closeLoadingMask();
				if ("00".equals(unionPayInfo.getResponseCode())) {
					tv_hint.setText("商户号:" + unionPayInfo.getUnionMerCode());
					img_qr.setImageBitmap(encode(unionPayInfo.getQrCode()));
				} else {
					tv_hint.setText(unionPayInfo.getResponseComment());
				}
			}
		};
		findView();
		initView();
		initData();
	}

	@Override
	protected void findView() {
		btn_title_left = (Button) findViewById(R.id.btn_title_left);
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		img_qr = (ImageView) findViewById(R.id.img_qr);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		addLoadingMask();
		new Thread() {
			@Override
			public void run() {
				try {
					jsonData.put("sysareaid", "999");
					jsonData.put("mobile", mobile);
					jsonData.put("userKey", userKey);
					// The signature is the MD5 of mobile, "999" and userKey joined in that order,
					// then upper-cased; the same "999" is also sent as sysareaid.
					jsonData.put("signMsg", MD5Util.md5Digest(mobile + "999" + userKey).toUpperCase());
					unionPayInfo = UnionQrPayData.querMerchant(jsonData);
					if ("00".equals(unionPayInfo.getResponseCode())) {
						jsonData.put("merchantNo", unionPayInfo.getUnionMerCode());
						jsonData.put("terminalNo", unionPayInfo.getUnionTermCode());
						UnionPayInfo qr = UnionQrPayData.unionPayQR(jsonData);
						// The merchant number from the first query is copied onto the QR response
						// because the handler reads it from whatever object ends up in
						// unionPayInfo.
						qr.setUnionMerCode(unionPayInfo.getUnionMerCode());
						unionPayInfo = qr;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception leaves a fresh UnionPayInfo in the field, so the handler takes
					// the branch for codes other than "00".
					unionPayInfo = new UnionPayInfo();
				}
				mStartHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	@Override
	protected void initView() {
		btn_title_left.setBackgroundResource(R.drawable.button_back);
		btn_title_left.setOnClickListener(this);
		tv_title_text.setText("我的收款码");
	}

	/**
	 * Renders text as a QR_SIZE×QR_SIZE RGB_565 bitmap one pixel at a time: black where the matrix
	 * is set and white elsewhere, which is 160,000 setPixel calls at size 400. An encoding failure
	 * is rethrown as an unchecked IllegalStateException.
	 */
	static Bitmap encode(String text) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
			Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.RGB_565);
			for (int y = 0; y < QR_SIZE; y++) {
				for (int x = 0; x < QR_SIZE; x++) {
					bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return bitmap;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}

package cn.dortemex.merchant.garvetix.trans;

import android.util.Base64;

import cn.dortemex.merchant.garvetix.mpos.TOOL;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 上传持卡人签名：终端号、金额和签名图片（Base64）发往后台，应答码0000为成功
 */
public class TransSignAction extends AbstractTransaction {

	private static final String URL_SIGN = "https://payapp.example/newSWApp/signUpload";

	public static class RespondData {
		public String respCode;
		public String respDesc;
	}

	public RespondData respondData = new RespondData();
	private File signFile;
	private double amount;

	public void setSignFile(File signFile) {
		this.signFile = signFile;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	@Override
	public void transStart() {
		new Thread() {
			@Override
			public void run() {
				try {
					ByteArrayOutputStream image = new ByteArrayOutputStream();
					try (InputStream in = new FileInputStream(signFile)) {
						byte[] buf = new byte[4096];
						for (int n; (n = in.read(buf)) > 0;) {
							image.write(buf, 0, n);
						}
					}
					JSONObject body = new JSONObject();
					body.put("termNo", new String(TOOL.hexStr2HexByte(SettingModel.getSettingModel().getTermNo())));
					body.put("amount", TOOL.formatAmount(String.valueOf(amount)));
					body.put("sign", Base64.encodeToString(image.toByteArray(), Base64.NO_WRAP));
					HttpsURLConnection conn = (HttpsURLConnection) new URL(URL_SIGN).openConnection();
					try {
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.toString().getBytes("UTF-8"));
					}
					if (conn.getResponseCode() != 200) {
						transferPayResponse.transFailed(String.valueOf(conn.getResponseCode()), conn.getResponseMessage());
						return;
					}
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					try (InputStream in = conn.getInputStream()) {
						byte[] buf = new byte[1024];
						for (int n; (n = in.read(buf)) > 0;) {
							reply.write(buf, 0, n);
						}
					}
					JSONObject json = new JSONObject(reply.toString("UTF-8"));
					respondData.respCode = json.optString("respCode");
					respondData.respDesc = json.optString("respDesc");
					transferPayResponse.transComplete();
					} finally {
						conn.disconnect();
					}
				} catch (Exception e) {
					transferPayResponse.transFailed("", e.toString());
				}
			}
		}.start();
	}
}

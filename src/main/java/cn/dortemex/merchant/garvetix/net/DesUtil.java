package cn.dortemex.merchant.garvetix.net;

import com.garvetix.zhanggui.utils.QrPayController;

/**
 * 3DES（双倍长密钥，ECB，不填充）
 */
public class DesUtil {

	/** @return 十六进制密文 */
	public static String encrypt3DES(String dataHex, String keyHex) throws Exception {
		String key1 = keyHex.substring(0, 16);
		String key2 = keyHex.substring(16, 32);
		return QrPayController.encryptDES(QrPayController.decryptDES(QrPayController.encryptDES(dataHex, key1), key2), key1);
	}
}

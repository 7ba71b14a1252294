package cn.dortemex.merchant.garvetix.net;

import cn.dortemex.merchant.garvetix.mpos.TOOL;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES（双倍长密钥，ECB，不填充）
 */
public class DesUtil {

	/** @return 十六进制密文 */
	public static String encrypt3DES(String dataHex, String keyHex) throws Exception {
		byte[] key = TOOL.hexStr2HexByte(keyHex);
		byte[] k = Arrays.copyOf(key, 24);
		System.arraycopy(key, 0, k, 16, 8);
		Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "DESede"));
		return TOOL.hexByte2HexStr(cipher.doFinal(TOOL.hexStr2HexByte(dataHex)));
	}
}

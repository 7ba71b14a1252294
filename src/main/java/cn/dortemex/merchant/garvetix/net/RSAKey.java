/*
 * Encrypts with an RSA public key given as modulus and exponent strings, for a 128-byte (1024-bit)
 * block. publickeyEncrypt pads a hex plaintext itself with fillContent, in the 00 02 random 00
 * data layout of PKCS#1 v1.5, then raises it to the exponent with BigInteger arithmetic and
 * returns hex. publickeyEncrypt2 instead hands the raw string bytes to the JCE cipher, which does
 * the padding.
 */
package cn.dortemex.merchant.garvetix.net;

import cn.dortemex.merchant.garvetix.mpos.LogUtil;
import cn.dortemex.merchant.garvetix.mpos.TOOL;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSAKey {
    public static final int ENCRYPT_LENGTH = 128;

    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns hexLength/2 random bytes as uppercase hex, each redrawn until nonzero so no 00
     * appears before the separator; a negative length gives an empty string.
     */
    private static String createPaddingStr(int hexLength) {
        StringBuilder sb = new StringBuilder(Math.max(hexLength, 0));
        for (int i = 0; i < hexLength / 2; i++) {
            int b;
            do {
                b = RANDOM.nextInt(256);
            } while (b == 0);
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Both strings are read as decimal, unlike the hex strings rsaPublicEncry takes.
     */
    private static PublicKey getPublicKey(String modulus, String publicExponent) throws Exception{
        BigInteger m = new BigInteger(modulus);
        BigInteger e = new BigInteger(publicExponent);
        RSAPublicKeySpec keySpec = new RSAPublicKeySpec(m, e);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }
    @SuppressWarnings("unused")
    private static PrivateKey getPrivateKey(String modulus, String privateExponent) throws Exception {
        BigInteger m = new BigInteger(modulus);
        BigInteger e = new BigInteger(privateExponent);
        RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(m, e);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }
    public static String publickeyEncrypt2(String modulus, String exponent, String value) throws Exception
    {
        PublicKey publicKey = getPublicKey(modulus, exponent);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Uses the platform default charset.
        byte[] valueByte = value.getBytes();
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] enBytes = cipher.doFinal(valueByte);
        String enString = TOOL.hexByte2HexStr(enBytes);
        return enString;
    }
    public static String fillContent(String content) {
        StringBuffer sb = new StringBuffer();
        int length = content.length() / 2; //将数据转换为 字节数

        // For 16 content bytes (32 hex chars): (128 - 3 - 16) * 2 = 218 hex chars, i.e. 109 random
        // bytes, so 2 + 109 + 1 + 16 = 128 bytes in all.
        int randLength = (ENCRYPT_LENGTH - 3 - length) * 2; // 随机数的长度

        String randStr = createPaddingStr(randLength); //随机数

        //加密时候长度为128，首字节为00，第二字节为02
        sb.append("00") // 首字节 00
                .append("02") // 二字节 02
                .append(randStr) //填充随机数
                .append("00") //填充0x00
                .append(content); //要加密的内容
        return sb.toString();
    }

    /**
     * 利用远程发回的key 对数据进行rsa公钥加密
     * @param exponent 公钥指数(十六进制)
     * @param modulus 公钥模数(十六进制)
     * @param data 已填充的明文(十六进制)
     * @return 加密结果
     */
    public static byte[] rsaPublicEncry(String exponent, String modulus, String data) {
        BigInteger e = new BigInteger(exponent, 16);
        BigInteger n = new BigInteger(modulus, 16);
        BigInteger m = new BigInteger(data, 16);
        BigInteger c = m.modPow(e, n);
        // toByteArray may add a leading zero sign byte (129 bytes) or drop leading zeros; the copy
        // keeps the low bytes right-aligned in a zero-filled 128-byte array.
        byte[] raw = c.toByteArray();
        byte[] value = new byte[ENCRYPT_LENGTH];
        int len = Math.min(raw.length, ENCRYPT_LENGTH);
        System.arraycopy(raw, raw.length - len, value, ENCRYPT_LENGTH - len, len);
        return value;
    }

    /**
     * 利用远程发回的key 对数据进行rsa公钥加密
     * @param modulus 公钥模数(十六进制)
     * @param exponent 公钥指数(十六进制)
     * @param value 明文(十六进制)
     * @return 加密结果的十六进制字符串
     */
    public static String publickeyEncrypt(String modulus, String exponent, String value) throws Exception
    {
        String data = fillContent(value); //组装RSA公钥加密内容

        LogUtil.i("publickeyEncrypt", "publickeyEncrypt....");
        // The argument order here is exponent first, then modulus, the reverse of this method's
        // own parameters.
        byte[] ret = rsaPublicEncry(exponent, modulus, data);
        String retStr = TOOL.hexByte2HexStr(ret);
        return retStr;
    }
}

/*
 * Wraps a caller-supplied array with one cursor shared by writes and reads, so callers reposition
 * it with setCurIndex or movCur to read back what was written. Static helpers turn BCD and raw
 * bytes into uppercase hex text.
 */
package com.melvodor.pay.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;

/**
 * 带游标的字节缓冲：add* 在游标处写入，get* 从游标处读出，读写后游标后移
 */
public class BytesImpl {

	private static final String HEX = "0123456789ABCDEF";
	private final byte[] buf;
	private int cur = 0;

	public BytesImpl(byte[] buf) {
		this.buf = buf;
	}

	public void addbyte(byte b) {
		// Writing or reading past the end of buf throws ArrayIndexOutOfBoundsException.
		buf[cur++] = b;
	}

	public void addbytes(byte[] b) {
		addbytes(b, 0, b.length);
	}

	public void addbytes(byte[] b, int off, int len) {
		System.arraycopy(b, off, buf, cur, len);
		cur += len;
	}

	public byte getbyte() {
		return buf[cur++];
	}

	public byte[] getbytes(int len) {
		byte[] out = new byte[len];
		System.arraycopy(buf, cur, out, 0, len);
		cur += len;
		return out;
	}

	public String getHexString(int len) throws UnsupportedEncodingException {
		return Byte2HexString(getbytes(len), 0, len);
	}

	public String getString(int len) throws UnsupportedEncodingException {
		// The bytes decode as GBK, so each Chinese character takes two of the len bytes.
		return new String(getbytes(len), "GBK");
	}

	public void movCur(int off) {
		cur += off;
	}

	public int getCurIndex() {
		return cur;
	}

	public void setCurIndex(int index) {
		cur = index;
	}

	public boolean IsEOF() {
		// True once the cursor has reached or passed the end, including after movCur jumps beyond
		// it.
		return cur >= buf.length;
	}

	/**
	 * 把 BCD 码的 len 个半字节展开成十六进制字符；leftPad 非 0 且 len 为奇数时跳过左补的第一个半字节
	 */
	public static void BcdToAscii(byte[] dst, int dstOff, byte[] src, int srcOff, int len, int leftPad) {
		// An odd digit count is stored left-padded with one nibble, which skip steps over. src
		// {0x01, 0x23} with len 3 gives "123" when leftPad is non-zero and "012" when it is 0.
		int skip = leftPad != 0 && len % 2 != 0 ? 1 : 0;
		for (int i = 0; i < len; i++) {
			int n = i + skip;
			int b = src[srcOff + n / 2];
			dst[dstOff + i] = (byte) HEX.charAt(n % 2 == 0 ? (b >> 4) & 0x0f : b & 0x0f);
		}
	}

	public static String Byte2HexString(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder();
		for (int i = off; i < off + len; i++) {
			// Shifting and masking with 0x0f also handles negative bytes, so 0xAB gives "AB".
			sb.append(HEX.charAt((b[i] >> 4) & 0x0f)).append(HEX.charAt(b[i] & 0x0f));
		}
		return sb.toString();
	}

	public static void DebugHex(String title, byte[] data) {
		Log.d("BytesImpl", title + Byte2HexString(data, 0, data.length));
	}
}

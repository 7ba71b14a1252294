package com.ixvazo.mpossdk.util;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the mPOS SDK's BER-TLV helpers: tags and values as upper-case hex; null values are left out. */
public class TlvUtil {

	public static Map<String, String> tlvToMap(String hex) {
		return hex == null ? new LinkedHashMap<String, String>() : tlvToMap(StringUtil.hexStr2Bytes(hex));
	}

	public static Map<String, String> tlvToMap(byte[] tlv) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		int p = 0;
		while (tlv != null && p < tlv.length) {
			int start = p;
			if ((tlv[p++] & 0x1f) == 0x1f) {
				while ((tlv[p++] & 0x80) != 0) {
				}
			}
			byte[] tag = new byte[p - start];
			System.arraycopy(tlv, start, tag, 0, tag.length);
			int len = tlv[p++] & 0xff;
			if (len > 0x80) {
				int n = len - 0x80;
				len = 0;
				for (int i = 0; i < n; i++) {
					len = len << 8 | (tlv[p++] & 0xff);
				}
			}
			byte[] value = new byte[len];
			System.arraycopy(tlv, p, value, 0, len);
			p += len;
			map.put(StringUtil.byte2HexStr(tag), StringUtil.byte2HexStr(value));
		}
		return map;
	}

	public static byte[] mapToTlv(Map<String, String> map) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (e.getValue() == null) {
				continue;
			}
			byte[] value = StringUtil.hexStr2Bytes(e.getValue());
			out.write(StringUtil.hexStr2Bytes(e.getKey()), 0, e.getKey().length() / 2);
			if (value.length > 0xff) {
				out.write(0x82);
				out.write(value.length >> 8);
			} else if (value.length > 0x7f) {
				out.write(0x81);
			}
			out.write(value.length & 0xff);
			out.write(value, 0, value.length);
		}
		return out.toByteArray();
	}

	public static String mapToTlvStr(Map<String, String> map) {
		return StringUtil.byte2HexStr(mapToTlv(map));
	}
}

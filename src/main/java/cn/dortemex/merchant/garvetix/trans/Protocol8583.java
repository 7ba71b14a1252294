/*
 * Builds outgoing ISO 8583 request messages as hex strings from a Trans8583, and checks the hex
 * response against that same request. transPack walks the request bitmap field by field, appends
 * each field, clears the bits of fields whose data is absent, then rewrites the bitmap and adds a
 * MAC and a length prefix. transParse walks the response bitmap in field order, copies reply
 * values into trans.rspData and sets transResult; when a reply value does not match the request or
 * the stored settings, it also marks the current reversal. Packing advances the trace number kept
 * in the SettingModel singleton and records it in inputData.traceNo, which parsing later compares
 * against, so a request must be packed before its response is parsed.
 */
package cn.dortemex.merchant.garvetix.trans;

import android.annotation.SuppressLint;

import cn.dortemex.merchant.garvetix.mpos.LogUtil;
import cn.dortemex.merchant.garvetix.mpos.TOOL;

/**
 * Holds no state of its own: all data comes from the Trans8583 argument and the SettingModel
 * singleton.
 */
@SuppressLint("DefaultLocale")
public class Protocol8583 {

	/**
	 * Returns the packed message in uppercase hex, null when the MAC cannot be produced, or "-1"
	 * when the terminal or acceptor number in the settings has the wrong length.
	 */
	public String transPack(Trans8583 trans) {
		String retStr = packTrans8583(trans);
		if (retStr != null) {
			retStr = retStr.toUpperCase();
		}

		return retStr;

	}

	/**
	 * Reads no result back directly: everything the response yields lands in trans.rspData and
	 * trans.transResult.
	 */
	public void transParse(Trans8583 trans, String data) {
		checkTrans8583(trans, data);
	}

	/**
	 * Field n of the bitmap is bit (n-1)%8, counted from the most significant bit, of byte
	 * (n-1)/8. For example field 11 is 0x20 in bitmap[1]. All offsets and lengths below are in hex
	 * characters, two per byte.
	 */
	private String packTrans8583(Trans8583 trans) {
		StringBuilder sb = new StringBuilder();
		String retStr = "";
		int bitmapPosStart = 0;
		byte[] bitmap = new byte[8];
		TransSend sendData;
		TransInput inputData;
		SettingModel settingModel = SettingModel.getSettingModel();

		sendData = trans.sendData;
		inputData = trans.inputData;

		sb.append(settingModel.getTpdu());// TPDU
		sb.append("61");// 报文头
		sb.append("31");
		sb.append("00310000");
		// The MAC at field 64 is computed from this point on, so it covers the message type,
		// bitmap and fields but not the TPDU or the header.
		int macIndex = sb.length();
		sb.append(trans.msgId);// 交易消息类型，根据交易类型配置
		bitmapPosStart = sb.length();
		// Works on a copy so that clearing bits for absent fields never changes trans.bitmap
		// itself.
		System.arraycopy(trans.bitmap, 0, bitmap, 0, 8);
		
		
		String bitmap1 = TOOL.hexByte2HexStr(trans.bitmap);
		LogUtil.d("bitmap", "bitmap...." + bitmap1);
		// The original bitmap is only a 16-character placeholder here; it is overwritten by the
		// edited copy once all fields are known.
		sb.append(bitmap1);

		// 域[2] 主账号
		if ((bitmap[0] & (byte) 0x40) != 0) {
			String panStr = sendData.pan;
			// Cuts the PAN at the first 'F' only when one is found past the first character. The
			// length prefix is the digit count without padding, so a 19-digit PAN gives "19"
			// followed by the PAN and one padding 'F'.
			int index = panStr.indexOf((byte) 0x46);// 第一个'F'
			if (index > 0 && index < panStr.length()) {
				panStr = panStr.substring(0, index);
				sb.append(String.format("%02d", panStr.length()));
			} else {
				sb.append(String.format("%02d", panStr.length()));
			}

			if (panStr.length() % 2 == 1) {
				panStr += "F";
			}

			sb.append(panStr);
		}

		// 域[3] 交易处理码
		if ((bitmap[0] & (byte) 0x20) != 0) {
			// The processing code is one byte in two hex digits, followed by four zero digits, six
			// digits in all.
			sb.append(String.format("%02x", trans.getProcCoce()));
			sb.append("0000");
		}

		// 域[4] 交易金额
		if ((bitmap[0] & (byte) 0x10) != 0) {
			sb.append(inputData.amount);
		}

		// 域[11] POS终端交易流水号
		if ((bitmap[1] & 0x20) != 0) {
			// A reversal resends the trace number of the transaction it reverses; every other
			// transaction takes a fresh number.
			if (trans instanceof Reversed) {
				sb.append(sendData.traceNo);
			} else {

				String strTraceNo = settingModel.getTraceNo();
				// 流水号+1后保存，并传入期望的8583报文中
				int intTraceNo = Integer.parseInt(strTraceNo);
				intTraceNo++;
				// The number wraps from 999999 back to 1, so it always fits the six digits
				// produced by %06d.
				if (intTraceNo > 999999) {
					intTraceNo = 1;
				}
				String strTraceNoInc = String.format("%06d", intTraceNo);
				// The new number is saved before the message is sent, so each pack advances the
				// counter whether or not the exchange succeeds.
				settingModel.setTraceNo(strTraceNoInc);
				sb.append(strTraceNoInc);
				trans.inputData.traceNo = strTraceNoInc;
				LogUtil.d("Field11 POS终端交易流水号.", "Field11 POS终端交易流水号..." + strTraceNo);

			}
		}

		// 域[14] 卡有效期
		if ((bitmap[1] & 0x04) != 0) {
			if (sendData.expDate != null) {
				sb.append(sendData.expDate);
			} else {
				bitmap[1] &= ~0x04;// 删除此域
			}
		}

		// 域[21] PSAM信息
		if ((bitmap[2] & 0x08) != 0) {
			int psamLen = trans.inputData.psam.length();
			// The length prefix is the PSAM length plus 2, and the value is the ASCII hex of the
			// decimal PSAM length followed by the PSAM string.
			sb.append(String.format("%02d", psamLen + 2));

			sb.append(TOOL.hexByte2HexStr(("" + psamLen + trans.inputData.psam).getBytes()));
		}

		// 域[22] 服务点输入方式码
		if ((bitmap[2] & 0x04) != 0) {
			sb.append(trans.inputData.entryMode);
		}
		// 域[23] 卡片序列号
		if ((bitmap[2] & 0x02) != 0) {
			sb.append(trans.inputData.panSer);
		}

		// 域[25] 服务点条件码
		if ((bitmap[3] & (byte) 0x80) != 0) {
			sb.append(String.format("%02d", trans.getConditionCode()));
		}

		// 域[26] 服务点PIN获取码
		if ((bitmap[3] & (byte) 0x40) != 0) {
			if (inputData.pinFlag) {
				sb.append("12");
			} else {
				bitmap[3] &= ~(byte) 0x40;// 删除此域
			}
		}

		// 域[35] 二磁道数据
		if ((bitmap[4] & 0x20) != 0) {
			// Every 'F' is removed before the length is counted. The length is a two-digit decimal
			// digit count, and a '0' pads an odd count to whole bytes.
			if (sendData.track2.length() > 0) {
				String track2 = sendData.track2.replaceAll("F", "");
				sb.append(String.format("%02d", track2.length()));
				sb.append(track2);
				if (track2.length() % 2 != 0) {
					sb.append("0");
				}
			} else {
				bitmap[4] &= ~(byte) 0x20;// 删除此域
			}
		}

		// 域[36] 三磁道数据
		if ((bitmap[4] & 0x10) != 0) {
			if (sendData.track3.length() > 0) {
				// Unlike track 2, track 3 keeps its characters as given and uses a four-digit
				// length prefix.
				sb.append(String.format("%04d", sendData.track3.length()));
				sb.append(sendData.track3);
				if (sendData.track3.length() % 2 != 0) {
					sb.append("0");
				}
			} else {
				bitmap[4] &= ~((byte) 0x10);// 删除此域
			}
		}

		// 域[37] 原交易参考号
		if ((bitmap[4] & 0x08) != 0) {
			sb.append(inputData.orgRnn);
		}

		// 域[38] 授权码
		if ((bitmap[4] & 0x04) != 0) {
			// The authorization code is sent only when it is exactly 12 hex characters; otherwise
			// the field is removed from the bitmap.
			if (sendData.authCode != null && sendData.authCode.length() == 12) {
				sb.append(sendData.authCode);
			} else {
				bitmap[4] &= ~((byte) 0x04);// 删除此域
			}
		}

		// 域[39] 冲正原因码
		if ((bitmap[4] & 0x02) != 0) {

			// Precondition: this bit may be set only on a Reversed transaction, or the cast throws
			// ClassCastException.
			Reversed tmpReversed = (Reversed) trans;
			byte yuanyin = 0;
			switch (tmpReversed.reversedReason) {
			case REVERSED_REASON_TIMEOUT:
				yuanyin = (byte) 0x98;
				break;
			case REVERSED_REASON_POS:
				yuanyin = (byte) 0x96;
				break;
			case REVERSED_REASON_MAC_ERROR:
				yuanyin = (byte) 0xA0;
				break;
			case REVERSED_REASON_OTHER:
				yuanyin = 0x06;
				break;

			default:
				break;
			}
			String reversedReasonStr = String.format("%02x", yuanyin);

			// The reason byte becomes two uppercase hex digits, and each digit is then sent as an
			// ASCII byte. For example 0x98 becomes "98" and then "3938". An unmatched reason stays
			// 0 and is sent as "3030".
			reversedReasonStr = TOOL.hexByte2HexStr(reversedReasonStr.toUpperCase().getBytes());
			sb.append(reversedReasonStr);
		}

		// 域[41] 受卡方终端标识码
		if ((bitmap[5] & (byte) 0x80) != 0) {
			LogUtil.d("getTermNo....", "getTermNo....." + settingModel.getTermNo());
			if (settingModel.getTermNo() != null && settingModel.getTermNo().length() == 16) {
				sb.append(settingModel.getTermNo());// 必须是16位
			} else {
				// Aborts the whole pack, so no message is produced without a 16-character terminal
				// number.
				return "-1";
			}

		}

		// 域[42] 受卡方标识码
		if ((bitmap[5] & (byte) 0x40) != 0) {
			LogUtil.d("getAcceptorNo....", "getAcceptorNo....." + settingModel.getAcceptorNo());
			if (settingModel.getAcceptorNo() != null && settingModel.getAcceptorNo().length() == 30) {
				sb.append(settingModel.getAcceptorNo());
			} else {
				// Likewise aborts when the acceptor number is not exactly 30 characters.
				return "-1";
			}
		}

		// 域[49] 交易货币代码
		if ((bitmap[6] & (byte) 0x80) != 0) {
			sb.append("313536");// "156" 的ASCII十六进制
		}

		// 域[52] 个人标识码数据
		if ((bitmap[6] & (byte) 0x10) != 0) {
			if (inputData.pinFlag) {
				LogUtil.d("input pin", "52yu 加密后的密码.");
				// The PIN block is appended as stored in inputData.pin; field 53 below is sent
				// only under the same pinFlag condition.
				sb.append(inputData.pin);
			} else {
				bitmap[6] &= ~(byte) 0x10;// 删除此域
			}
		}

		// 域[53] 安全控制信息
		if ((bitmap[6] & (byte) 0x08) != 0) {
			if (inputData.pinFlag) {
				sb.append("2600000000000000");
			} else {
				bitmap[6] &= ~(byte) 0x08;// 删除此域
			}
		}

		// 域[55] 基于PBOC借贷记标准的IC卡数据
		if ((bitmap[6] & (byte) 0x02) != 0) {
			if (inputData.IccData != null) {
				// The length prefix counts bytes, so 200 hex characters of IC data give "0100".
				sb.append(String.format("%04d", inputData.IccData.length() / 2));
				sb.append(inputData.IccData);
			} else {
				bitmap[6] &= ~(byte) 0x02;// 删除此域
			}
		}

		// 域[60]
		if ((bitmap[7] & (byte) 0x10) != 0) {

			// Each value is a digit-count prefix, the message type in two hex digits, the batch
			// number and a network code. With a six-digit batch number the appended text is 12 hex
			// characters for "0011" and 14 for "0013", one more than the declared digit count, so
			// the value fills whole bytes. Types not listed append nothing.
			switch (inputData.transType) {
			case TRANS_RSA_KEY_DOWNLOAD: /* RSA密钥下载 */
				sb.append("0011"); // 过程编码
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("3520");// 网络参数

				break;
			case TRANS_TMK_DOWNLOAD: /* TMK密钥下载 */
				sb.append("0011"); // 过程编码
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("3500");// 网络参数

				break;
			case TRANS_TMK_ENABLE: /* TMK密钥启用 */
				sb.append("0011"); // 过程编码
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("3510");// 网络参数

				break;
			case LOGON: /* 签到 */
				sb.append("0011"); // 过程编码
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());

				sb.append("0030");// 网络参数

				break;
			case BALANCE:
				sb.append("0013");
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("000500");
				break;
			case SALE:
				sb.append("0013");
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("000500"); // 网络参数

				break;
			case SALE_VOID:
				sb.append("0011");
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("0000"); // 网络参数
				break;

			case SALE_VOID_REV:
				sb.append("0011");
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("0000"); // 网络参数
				break;
			case SALE_REV:
				sb.append("0013");
				sb.append(String.format("%02x", trans.msgType));
				sb.append(settingModel.getBatchNo());
				sb.append("000500"); // 网络参数
				break;
			default:
				break;
			}

		}

		// 域[61] 原始交易信息
		if ((bitmap[7] & (byte) 0x08) != 0) {
			switch (inputData.transType) {

			case SALE_VOID:
			case SALE_VOID_REV:

				if (sendData.orgDatetime != null) {
					sb.append("0035");
				} else {
					// "0012" counts 12 bytes: the batch number and the original trace number, each
					// ASCII hex encoded below, assuming six characters each.
					sb.append("0012"); // 与下面的batch,traNo,time,date长度有关，所以不可随便删除
				}

				String batch = TOOL.hexByte2HexStr(sendData.batchNo.getBytes());
				sb.append(batch);
				LogUtil.d("batch....", batch);

				String traceNo = TOOL.hexByte2HexStr(sendData.orgTraceNo.getBytes());
				sb.append(traceNo);
				LogUtil.d("traceNo....", traceNo);

				if (sendData.orgDatetime != null) {
					sb.append(sendData.orgDatetime);
					LogUtil.d("orgDatetime....", sendData.orgDatetime);
					sb.append("0000000000000");
				}

				break;

			default:
				// Only voids and void reversals carry field 61; for any other type the bit is
				// cleared.
				bitmap[7] &= ~(byte) 0x08;
				break;
			}
		}

		// 域[62]
		if ((bitmap[7] & (byte) 0x04) != 0) {
			switch (inputData.transType) {

			case TRANS_TMK_DOWNLOAD: /* TMK密钥下载 */
				String dataF62 = "";
				int lenDataF62 = 0;
				StringBuilder sbF62 = new StringBuilder();

				// Precondition: the TMK download type must be carried by a TMKDownload object, or
				// the cast fails.
				TMKDownload tmkDownload = (TMKDownload) trans;

				// Each item below is a TLV: a two-byte tag, a length byte and the value.
				// lenDataF62 counts the hex characters appended so that the field length in bytes
				// can be prefixed at the end.
				String item;
				int itemInt;
				byte itemByte;
				short itemShort;// unsigned

				// Tag 0x9F06，RID
				itemShort = (short) 0x9f06;
				sbF62.append(String.format("%04x", itemShort));
				lenDataF62 += 4;
				item = tmkDownload.getRsaRID();
				itemInt = item.length() / 2;
				sbF62.append(String.format("%02x", itemInt));
				lenDataF62 += 2;
				sbF62.append(tmkDownload.getRsaRID());
				lenDataF62 += itemInt * 2;

				// Tag 0x9F22，公钥索引
				itemShort = (short) 0x9f22;
				sbF62.append(String.format("%04x", itemShort));
				lenDataF62 += 4;

				itemInt = 1;
				sbF62.append(String.format("%02x", itemInt));
				lenDataF62 += 2;
				itemByte = tmkDownload.getRsaIndex();
				sbF62.append(String.format("%02x", itemByte));
				lenDataF62 += 2;

				// Tag 0xDF23，随机密钥密文
				itemShort = (short) 0xdf23;
				sbF62.append(String.format("%04x", itemShort));
				lenDataF62 += 4;

				itemInt = tmkDownload.getRandomKeyCipher().length() / 2;
				// A value longer than 127 bytes needs the 0x81 long-form marker before its
				// one-byte length. For example a 128-byte cipher is written as "8180" followed by
				// the data.
				if (itemInt > 127) {
					sbF62.append("81");
					lenDataF62 += 2;
				}

				sbF62.append(String.format("%02x", itemInt));
				lenDataF62 += 2;

				sbF62.append(tmkDownload.getRandomKeyCipher());
				lenDataF62 += itemInt * 2;

				// Tag 0xDF24，随机密钥校验值
				itemShort = (short) 0xdf24;
				sbF62.append(String.format("%04x", itemShort));
				lenDataF62 += 4;

				sbF62.append("04");
				lenDataF62 += 2;
				// Only the first 4 bytes (8 hex characters) of the check value are sent, under the
				// fixed length "04".
				sbF62.append(tmkDownload.getRandomKeyCheckValue().substring(0, 8));
				lenDataF62 += 8;

				// Converts the hex-character count to a four-digit byte count. For example 180
				// characters become "0090".
				dataF62 = String.format("%04d", lenDataF62 / 2);// dataF62
																// length.
				dataF62 += sbF62.toString();
				sb.append(dataF62);

				break;
			default:
				break;
			}

		}

		// 域[63]
		if ((bitmap[7] & (byte) 0x02) != 0) {
			// The declared length of three bytes fits a two-character operator number plus the
			// trailing byte appended after it.
			sb.append("0003");
			String operNoStr = SettingModel.getSettingModel().getOperNo();
			operNoStr = TOOL.hexByte2HexStr(operNoStr.getBytes());
			sb.append(operNoStr);
			sb.append("20");
		}

		// 重构bitmap
		String content = "";
		// Replaces the 16 placeholder characters at bitmapPosStart with the edited bitmap. The
		// lengths are equal, so macIndex still points at the message type in content.
		content += sb.toString().substring(0, bitmapPosStart);
		content += TOOL.hexByte2HexStr(bitmap);
		content += sb.toString().substring(bitmapPosStart + 16, sb.length());

		// 域[64]
		if ((bitmap[7] & (byte) 0x01) != 0) {
			String macData = content.substring(macIndex, content.length());
			// calMac8583 receives the bytes from the message type through the last field; a
			// missing result or one shorter than 8 characters makes the whole pack fail with null.
			String macStr = trans.calMac8583(TOOL.hexStr2HexByte(macData));
			if (macStr == null || macStr.length() < 8) {
				return null;
			}
			LogUtil.d("64yu", "Field64:" + macStr);
			content += macStr;// mac的值
		}

		// The prefix is the byte count of everything after it, in four hex digits. For example 300
		// hex characters of content give "0096".
		retStr += String.format("%04x", content.length() / 2);
		retStr += content;

		return retStr;
	}

	/**
	 * start is an offset in hex characters into data. Each field present in the response bitmap is
	 * either consumed or skipped in ascending field order, so a length wrongly assumed for one
	 * field shifts every later field.
	 */
	private void checkTrans8583(Trans8583 currTrans, String data) {
		int start = 0;
		new String();
		SettingModel settingModel = SettingModel.getSettingModel();

		start += 4; // 报文长度
		start += 10; // TPDU
		byte[] orgMsgId = TOOL.hexStr2HexByte(currTrans.msgId);
		byte[] msgId = new byte[2];
		msgId[0] = orgMsgId[0];
		// The expected response type is the request type with 0x10 added to its second byte. For
		// example a request "0200" expects "0210".
		msgId[1] = (byte) (orgMsgId[1] + 0x10);

		String msgType = TOOL.hexByte2HexStr(msgId);

		start += 12; // 报文头
		// Skipping the 4-character length, the 10-character TPDU and the 12-character header puts
		// the message type at characters 26 to 30.
		if (!data.substring(start, 30).equals(msgType)) {
			currTrans.rspData.rspCode = "IR";
			if (Reversed.getCurrReversed() != null) Reversed.getCurrReversed().reversedReason = Reversed.ReversedReason.REVERSED_REASON_POS;
			Reversed.updateReversedInfo(Reversed.getCurrReversed(), true);
			// transResult 3 marks a response rejected by these local checks; the reversal status
			// is updated before returning.
			currTrans.transResult = 3;
		} else {

			String item = "";
			int itemInt = 0;

			start += 4; // 消息类型
			// Only the first 8 bytes of the bitmap are read, so a response using a secondary
			// bitmap is not handled.
			byte[] bitmap = TOOL.hexStr2HexByte(data.substring(start, 46));
			// not bitmap second 8
			start += 16;
			if ((bitmap[0] & 0x40) != 0) { // 域[2] 主账号
				// The field 2 length sits at the fixed position 46 to 48 because field 2 directly
				// follows the bitmap.
				itemInt = Integer.parseInt(data.substring(start, 48));
				start += 2;
				// An odd digit count is rounded up to whole bytes. For example 19 digits consume
				// 20 characters.
				start += (itemInt + 1) / 2 * 2;
			}

			if ((bitmap[0] & 0x20) != 0) { // 域[3] 交易处理码
				itemInt = 6;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// transCode
				String procCode = String.format("%02x", currTrans.procCoce) + "0000";
				if (!item.equals(procCode)) {

					currTrans.rspData.rspCode = "IP";
					if (Reversed.getCurrReversed() != null) Reversed.getCurrReversed().reversedReason = Reversed.ReversedReason.REVERSED_REASON_POS;
					Reversed.updateReversedInfo(Reversed.getCurrReversed(), true);
					currTrans.transResult = 3;
					return;
				}
			}

			if ((bitmap[0] & 0x10) != 0) { // 域[4] 交易金额
				itemInt = 12;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// Amount
				String amount = currTrans.inputData.amount;
				if (!amount.equals(item)) {
					currTrans.rspData.rspCode = "IA";
					if (Reversed.getCurrReversed() != null) Reversed.getCurrReversed().reversedReason = Reversed.ReversedReason.REVERSED_REASON_POS;
					Reversed.updateReversedInfo(Reversed.getCurrReversed(), true);
					currTrans.transResult = 3;
					return;
				}

			}

			if ((bitmap[1] & 0x20) != 0) { // 域[11] POS终端交易流水号
				itemInt = 6;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// Trace
				if (!currTrans.inputData.traceNo.equals(item)) {
					currTrans.rspData.rspCode = "IS";

					// Unlike the other checks, the reversal is updated here only when one exists.
					Reversed reversed = Reversed.getCurrReversed();
					if (reversed != null) {
						reversed.reversedReason = Reversed.ReversedReason.REVERSED_REASON_POS;
						Reversed.updateReversedInfo(reversed, true);
					}

					currTrans.transResult = 3;
					return;
				}

			}

			if ((bitmap[1] & 0x10) != 0) { // 域[12] 受卡方所在地时间

				itemInt = 6;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// time
				currTrans.rspData.time = item;

			}

			if ((bitmap[1] & 0x08) != 0) { // 域[13] 受卡方所在地日期
				itemInt = 4;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// date
				currTrans.rspData.date = item;

			}

			if ((bitmap[1] & 0x04) != 0) { // 域[14] 卡有效期
				itemInt = 4;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// expdate
				currTrans.rspData.expDate = item;

			}

			if ((bitmap[1] & 0x02) != 0) { // 域[15] 清算日期

				itemInt = 4;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// setDate
				currTrans.rspData.settleDate = item;

			}
			if ((bitmap[2] & 0x08) != 0) { // 域[21] PSAM信息

				itemInt = 2;
				int psamLen = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				// The PSAM length counts bytes, so twice as many hex characters are skipped.
				itemInt = psamLen * 2;
				data.substring(start, start + itemInt);
				start += itemInt;
			}

			// Fields 22 to 26 are skipped by fixed lengths without being read.
			if ((bitmap[2] & 0x04) != 0) { // 域[22] 服务点输入方式码
				itemInt = 4;
				start += itemInt;

			}

			if ((bitmap[2] & 0x02) != 0) { // 域[23] 卡片序列号
				itemInt = 4;
				start += itemInt;
			}

			if ((bitmap[3] & (byte) 0x80) != 0) { // 域[25] 服务点条件码
				itemInt = 2;
				start += itemInt;

			}

			if ((bitmap[3] & (byte) 0x40) != 0) { // 域[26] 服务点PIN获取码
				itemInt = 2;
				start += itemInt;

			}

			if ((bitmap[3] & (byte) 0x01) != 0) {// 域[32] 受理机构标识码

				itemInt = 2; // subtracting item symbol
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				// The odd digit count is rounded up to whole bytes, and the raw value is kept in
				// rspData.zipCode.
				itemInt = (len + 1) / 2 * 2; // subtracting var-len
				item = data.substring(start, start + itemInt);
				start += itemInt;

				currTrans.rspData.zipCode = item;
			}

			if ((bitmap[4] & 0x20) != 0) { // 域[35] 二磁道数据

				itemInt = 2; // subtracting item symbol
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				itemInt = (len + 1) / 2 * 2; // subtracting var-len
				data.substring(start, start + itemInt);
				start += itemInt;
			}

			if ((bitmap[4] & 0x10) != 0) { // 域[36] 三磁道数据

				itemInt = 4; // subtracting item symbol
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				itemInt = (len + 1) / 2 * 2; // subtracting var-len
				data.substring(start, start + itemInt);
				start += itemInt;
			}

			if ((bitmap[4] & 0x08) != 0) { // 域[37] 检索参考号
				itemInt = 24;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// RNN
				currTrans.rspData.rnn = item;

			}

			if ((bitmap[4] & 0x04) != 0) { // 域[38] 授权码
				itemInt = 12;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				currTrans.rspData.authCode = item;

			}

			if ((bitmap[4] & 0x02) != 0) { // 域[39] 应答码
				itemInt = 4;
				item = data.substring(start, start + itemInt);
				start += itemInt;
				byte[] rspCodeByte = TOOL.hexStr2HexByte(item);
				// The two bytes are decoded as ASCII, so "3030" becomes the response code "00". A
				// later local check may still overwrite it.
				currTrans.rspData.rspCode = new String(rspCodeByte);
				LogUtil.d("checkTrans8583", item + "39域 应答码：" + new String(rspCodeByte));
			}

			if ((bitmap[5] & (byte) 0x80) != 0) { // 域[41] 受卡方终端标识码
				itemInt = 16;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// termNo
				if (!item.equals(settingModel.getTermNo())) {
					currTrans.rspData.rspCode = "IT";
					if (Reversed.getCurrReversed() != null) Reversed.getCurrReversed().reversedReason = Reversed.ReversedReason.REVERSED_REASON_POS;
					Reversed.updateReversedInfo(Reversed.getCurrReversed(), true);
					currTrans.transResult = 3;
					return;
				}
			}

			if ((bitmap[5] & (byte) 0x40) != 0) {// 域[42] 受卡方标识码
				itemInt = 30;
				item = data.substring(start, start + itemInt);
				start += itemInt;

				// acceptorNo
				if (!item.equals(settingModel.getAcceptorNo())) {
					currTrans.rspData.rspCode = "IC";
					if (Reversed.getCurrReversed() != null) Reversed.getCurrReversed().reversedReason = Reversed.ReversedReason.REVERSED_REASON_POS;
					Reversed.updateReversedInfo(Reversed.getCurrReversed(), true);
					currTrans.transResult = 3;
					return;
				}
			}

			if ((bitmap[5] & (byte) 0x10) != 0) { // 域[44] 附加响应数据

				itemInt = 2; // subtracting item symbol
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				// Here the length counts bytes, so it is doubled to get hex characters, unlike
				// field 48 below, whose length is used directly as a character count.
				itemInt = len * 2; // subtracting var-len
				item = data.substring(start, start + itemInt);
				currTrans.rspData.bankInfo = item;
				start += itemInt;

			}

			if ((bitmap[5] & (byte) 0x01) != 0) { // 域[48] 附加数据

				itemInt = 4; // subtracting item symbol
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				// 奇数长度按补齐后的长度读取
				if (len % 2 == 1) {
					itemInt = len + 1;
				} else {
					itemInt = len;
				}
				item = data.substring(start, start + itemInt);
				currTrans.rspData.text = item;
				start += itemInt;

			}

			if ((bitmap[6] & (byte) 0x80) != 0) { // 域[49] 交易货币代码
				itemInt = 6; // subtracting item symbol
				LogUtil.d("Field49 ", data.substring(start, start + itemInt));
				start += itemInt;

			}

			if ((bitmap[6] & (byte) 0x10) != 0) { // 域[52] 个人标识码数据
				itemInt = 16; // subtracting item symbol
				start += itemInt;

			}

			if ((bitmap[6] & (byte) 0x08) != 0) { // 域[53] 安全控制信息
				itemInt = 16; // subtracting item symbol
				start += itemInt;

			}

			if ((bitmap[6] & (byte) 0x04) != 0) { // 域[54] 余额
				itemInt = 4; // subtracting item symbol
				String strLen = data.substring(start, start + itemInt);
				int len = Integer.parseInt(strLen);
				start += itemInt;

				// The balance is kept as the raw hex of len bytes.
				itemInt = len * 2; // subtracting var-len
				item = data.substring(start, start + itemInt);
				currTrans.rspData.balance = item;
				start += itemInt;

			}

			if ((bitmap[6] & (byte) 0x02) != 0) { // 域[55] IC卡数据

				itemInt = 4; // subtracting item symbol
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				itemInt = len * 2; // subtracting var-len

				start += itemInt;

			}

			if ((bitmap[7] & (byte) 0x10) != 0) { // 域[60]

				itemInt = 4; // subtracting item symbol
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;
				// The value is read and checked only when its declared length is below 64.
				if (len < 64) {
					itemInt = (len + 1) / 2 * 2; // subtracting var-len
					item = data.substring(start, start + itemInt);
					start += itemInt;
					// 检查交易批次号
					LogUtil.d("filed 60.....", "filed 60....." + item);
					// Skips the two-digit message type and takes the six-digit batch number. A
					// logon adopts it into the settings, while any other type must match the
					// stored batch or is rejected with "IB".
					String batchNo = item.substring(2, 8);
					LogUtil.d("transType", "transType...." + currTrans.sendData.transType);
					if (currTrans.sendData.transType == Trans8583.MyTransType.LOGON) {
						settingModel.setBatchNo(batchNo);
					} else {
						LogUtil.d("batchNo", "batchNo...." + batchNo + "......" + settingModel.getBatchNo());
						if (!batchNo.equals(settingModel.getBatchNo())) {
							currTrans.rspData.rspCode = "IB";
							if (Reversed.getCurrReversed() != null) Reversed.getCurrReversed().reversedReason = Reversed.ReversedReason.REVERSED_REASON_POS;
							Reversed.updateReversedInfo(Reversed.getCurrReversed(), true);
							currTrans.transResult = 3;
							return;
						}
					}
				}

			}

			if ((bitmap[7] & (byte) 0x04) != 0) {// 域[62]

				itemInt = 4;
				int len = Integer.parseInt(data.substring(start, start + itemInt));
				start += itemInt;

				// The field length is in bytes; the hex-character count passed on is twice that.
				itemInt = len * 2;
				String dataF62 = data.substring(start, start + itemInt);
				start += itemInt;

				if (currTrans.inputData.transType == Trans8583.MyTransType.TRANS_RSA_KEY_DOWNLOAD) {
					// An RSA key download unpacks the TLV items; TMK download and logon keep the
					// raw hex in rspData.text.
					RequestRSA_F62(currTrans, dataF62, itemInt);
				} else if (currTrans.inputData.transType == Trans8583.MyTransType.TRANS_TMK_DOWNLOAD) {

					currTrans.rspData.text = dataF62;
					LogUtil.d("rspData...dataF62", "dataF62" + dataF62);

				} else if (currTrans.inputData.transType == Trans8583.MyTransType.LOGON) {
					currTrans.rspData.text = dataF62;
					LogUtil.d("rspData...dataF62", "dataF62" + dataF62);

				}

			}

			if ((bitmap[7] & (byte) 0x02) != 0) {// 域[63]
				// Field 63 is read only for a logon; for other types its bytes are not consumed,
				// which is harmless only because no field is parsed after it.
				if (currTrans.inputData.transType == Trans8583.MyTransType.LOGON) {
					itemInt = 4;
					int len = Integer.parseInt(data.substring(start, start + itemInt));
					start += itemInt;
					itemInt = len * 2;
					currTrans.rspData.merchName = data.substring(start, start + itemInt);
					start += itemInt;

				}
			}

			// A response code is reached only after all local checks pass. Because && binds
			// tighter than ||, the branch below is taken when the code is not 11, A2, A4, A5 or
			// A6, or when the transaction is a balance inquiry. For example "A4" on a sale gives
			// result 0, but on a balance inquiry it falls into the branch below.
			if ("00".equals(currTrans.rspData.rspCode)) {
				currTrans.transResult = 0;

			} else if (!"11".equals(currTrans.rspData.rspCode) && !"A2".equals(currTrans.rspData.rspCode)
					&& !"A4".equals(currTrans.rspData.rspCode) && !"A5".equals(currTrans.rspData.rspCode)
					&& !"A6".equals(currTrans.rspData.rspCode)
					|| currTrans.inputData.transType == Trans8583.MyTransType.BALANCE) {
				// A reversal counts as done for 12 and 25 as well as 00; for any other code its
				// transResult is left as it was.
				if (currTrans instanceof Reversed) {
					// 冲正应答码为12或25时视为成功
					if ("12".equals(currTrans.rspData.rspCode) || "25".equals(currTrans.rspData.rspCode)) {
						currTrans.transResult = 0;
					}
				} else {
					currTrans.transResult = 1;
				}
			} else {
				currTrans.transResult = 0;
			}

		}

	}

	/**
	 * Parses the TLV items of field 62 for an RSA key download. dataLen is in hex characters, and
	 * tags not matched below are skipped by their length.
	 */
	private void RequestRSA_F62(Trans8583 trans, String data, int dataLen) {

		int start = 0;
		RequestRSA requestRSA = (RequestRSA) trans;

		while (start < dataLen) {
			String item;
			byte[] tagByteArr;
			short tag;
			int itemInt;
			byte itemByte;

			item = data.substring(start, start + 4);
			start += 4;
			tagByteArr = TOOL.hexStr2HexByte(item);
			// The bytes are signed, yet the sum still equals the tag cast to short. For example 9F
			// 06 gives -97*256+6 = -24826, which is (short) 0x9f06.
			tag = (short) (tagByteArr[0] * 256 + tagByteArr[1]);

			item = data.substring(start, start + 2);
			start += 2;
			itemByte = (byte) Integer.parseInt(item, 16);
			// 长度最高位为1时，后一字节为实际长度
			if ((byte) (itemByte & (byte) 0x80) == (byte) 0x80) {
				item = data.substring(start, start + 2);
				start += 2;
				itemInt = Integer.parseInt(item, 16);
			} else {
				itemInt = itemByte;
			}

			String value = data.substring(start, start + itemInt * 2);
			start += itemInt * 2;
			switch (tag) {
			case (short) 0x9f06:
				requestRSA.setRsaRID(value);
				break;
			case (short) 0x9f22:
				// The RSA index value is one byte of hex, parsed and narrowed to a byte.
				requestRSA.setRsaIndex((byte) Integer.parseInt(value, 16));
				break;
			case (short) 0xdf02:
				requestRSA.setRsaModel(value);
				break;
			case (short) 0xdf04:
				requestRSA.setRsaExponent(value);
				break;

			}

		}

	}

}

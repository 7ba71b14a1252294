/*
 * Stateless static helpers for payment messages: byte and hex comparison and conversion, packed
 * BCD encoding and decoding, amount and date strings, random digit strings, and Chinese display
 * labels for transaction types. The BCD and hex routines write into caller-supplied arrays at
 * caller-given offsets and do no bounds checks, so callers must size buffers; out-of-range indexes
 * throw ArrayIndexOutOfBoundsException.
 */
package cn.dortemex.merchant.garvetix.mpos;

import android.annotation.SuppressLint;
import android.text.format.Time;
import android.witsi.arqII.EmvParam;

import cn.dortemex.merchant.garvetix.trans.Trans8583;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("DefaultLocale")
public class TOOL {
    /**
     * Returned by asc2bcd and bcd2asc on success; asc2bcd returns -1 when it meets a non-hex
     * character.
     */
    public static final byte SUCCESS = 0;

    /**
     * Returns false when either array has fewer than len bytes from its start position. Otherwise
     * it compares byte by byte, so len 0 returns true.
     */
    public static boolean ByteComp(byte[] x, int xPos, byte[] y, int yPos,
            int len) {
        boolean Ret = false;
        if (((x.length - xPos) < len) || ((y.length - yPos) < len)) {
            return Ret;
        }
        for (int i = 0; i < len; i++) {
            if (x[xPos + i] != y[yPos + i]) {
                return Ret;
            }
        }
        return true;
    }

    /**
     * System.arraycopy throws if begin plus count runs past src.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        System.arraycopy(src, begin, bs, 0, count);
        return bs;
    }

    /**
     * The product is kept in an int, so results above 2147483647 wrap before widening to long;
     * power(100, 4) = 100000000 is the largest power of 100 that fits.
     */
    public static long power(int x, int n) {
        int i, tmp;
        tmp = 1;
        for (i = 0; i < n; i++) {
            tmp *= x;
        }
        return (tmp);
    }

    /**
     * Each byte holds two decimal digits, tens in the high nibble, and the last byte has weight 1.
     * For example, bytes 0x12 0x34 with offset 0 and length 2 give 12*100 + 34 = 1234. Because the
     * weights come from power, only the last five bytes get exact weights.
     */
    public static long BCDtoDec(byte[] bcd, int offset, int length) {
        long dec = 0;
        for (int i = offset + 0; i < length + offset; i++) {
            int tmp = ((bcd[i] >> 4) & 0x0f) * 10 + (bcd[i] & 0x0f);
            dec += tmp * power(100, offset + length - 1 - i);
        }
        return dec;
    }

    /**
     * Fills the array from the last byte backward, two digits per byte. Digits beyond 2*length are
     * dropped, and unused leading bytes become 0x00; for example, 1234 with length 3 gives 00 12
     * 34. Always returns 0.
     */
    public static int DectoBCD(int Dec, byte[] Bcd, int length) {
        for (int i = length - 1; i >= 0; i--) {
            int temp = Dec % 100;
            Bcd[i] = (byte) (((temp / 10) << 4) + ((temp % 10) & 0x0F));
            Dec /= 100;
        }
        return 0;
    }

    public static int DectoBCD(long Dec, byte[] Bcd, int length) {
        long temp;
        for (int i = length - 1; i >= 0; i--) {
            temp = Dec % 100;
            Bcd[i] = (byte) (((temp / 10) << 4) + ((temp % 10) & 0x0F));
            Dec /= 100;
        }
        return 0;
    }

    /**
     * Same encoding as the other overloads, but the bytes written are Bcd[offset] to
     * Bcd[offset+length-1].
     */
    public static int DectoBCD(long Dec, byte[] Bcd, int offset, int length) {
        long temp;
        for (int i = length - 1; i >= 0; i--) {
            temp = Dec % 100;
            Bcd[i + offset] = (byte) (((temp / 10) << 4) + ((temp % 10) & 0x0F));
            Dec /= 100;
        }
        return 0;
    }

    /**
     * Uppercasing lets lower-case digits match the table. Each pair of characters becomes one
     * byte, and with an odd length the final character is ignored because of the integer division.
     */
    public static byte[] hexStr2HexByte(String hexStr) {
        if (hexStr == null) {
            return null;
        }

        byte ret[];// 结果数组

        String hexDigits = "0123456789ABCDEF";// 字符表

        char chs[] = hexStr.toUpperCase().toCharArray();

        ret = new byte[hexStr.length() / 2];
        for (int i = 0; i < ret.length; i++) {

            // 高字节
            int high = hexDigits.indexOf(chs[i * 2]) * 16;
            // 低字节
            int low = hexDigits.indexOf(chs[i * 2 + 1]);
            // 替换
            ret[i] = (byte) ((high + low) & 0xFF);

        }
        return ret;
    }

    /**
     * Returns null for null or empty input; otherwise two uppercase hex characters per byte.
     */
    public static String hexByte2HexStr(byte[] bs) {
        if ((bs == null) || (bs.length == 0)) {
            return null;
        }
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");

        for (int i = 0; i < bs.length; i++) {
            int bit = (bs[i] & 0x0F0) >> 4;
            sb.append(chars[bit]);
            bit = (bs[i] & 0x0F);
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /**
     * Each '0' is byte 0x30, so this prints "303030".
     */
    public static void main(String[] args) {
        byte[] hex = { '0', '0', '0' };
        System.out.println(hexByte2HexStr(hex));
    }

    /**
     * Puts a space after each pair and trims the final one, so {0x1A, 0x2B} gives "1A 2B".
     */
    public static String myHexByte2HexStr(byte[] bs) {
        if ((bs == null) || (bs.length == 0)) {
            return null;
        }
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");

        for (int i = 0; i < bs.length; i++) {
            int bit = (bs[i] & 0x0F0) >> 4;
            sb.append(chars[bit]);
            bit = (bs[i] & 0x0F);
            sb.append(chars[bit]);
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Has no null check; the range offst to offst+len must lie inside bs.
     */
    public static String hexByte2HexStr(byte[] bs, int offst, int len) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");

        for (int i = offst; i < offst + len; i++) {
            int bit = (bs[i] & 0x0F0) >> 4;
            sb.append(chars[bit]);
            bit = (bs[i] & 0x0F);
            sb.append(chars[bit]);
        }
        return sb.toString().trim();
    }

    /**
     * Digits are ORed into place, so the output bytes are zeroed first. When asclen is odd and
     * align > 0, skip shifts all digits one nibble right. For example, "123" gives 0x01 0x23 with
     * align 1 and 0x12 0x30 with align 0. On the first non-hex character the method returns -1 and
     * leaves the bytes partly written.
     */
    public static int asc2bcd(byte[] ascStr, int ascOffset, int asclen,
            byte[] bcdStr, int bcdOffset, int align) {
        byte ch;
        int i, skip;

        for (i = 0; i < (asclen + 1) / 2; i++) {
            bcdStr[i + bcdOffset] = 0;
        }

        skip = ((asclen & 1) > 0) && (align > 0) ? 1 : 0;

        for (i = skip; i < (asclen + skip); i++) {
            ch = ascStr[(i - skip) + ascOffset];
            if ((ch >= 'a') && (ch <= 'f')) {
                ch = (byte) (ch - 'a' + 10);
            } else if ((ch >= 'A') && (ch <= 'F')) {
                ch = (byte) (ch - 'A' + 10);
            } else if ((ch >= '0') && (ch <= '9')) {
                ch = (byte) (ch - '0');
            } else {
                return (-1);
            }
            bcdStr[bcdOffset + i / 2] |= (ch << (((i + 1) % 2) * 4));
        }
        return (SUCCESS);
    }

    /**
     * Reverses asc2bcd from bcdOffset, writing asc from index 0. With odd asclen and align > 0 it
     * skips the first high nibble, so 0x01 0x23 with asclen 3 gives "123". It then writes a 0
     * terminator, so asc needs asclen+1 bytes.
     */
    public static int bcd2asc(byte[] bcd, int bcdOffset, int asclen,
            byte[] asc, int align) {
        int pbcd = bcdOffset;
        int pasc = 0;
        int cnt;

        if (((asclen & 1) > 0) && (align > 0)) {
            cnt = 1;
            asclen++;
        } else {
            cnt = 0;
        }

        for (; cnt < asclen; cnt++, pasc++) {
            if ((cnt & 1) > 0) {
                asc[pasc] = (byte) (bcd[pbcd++] & 0x0f);
            } else {
                asc[pasc] = (byte) ((((0x000000ff) & bcd[pbcd]) >> 4) & 0x0f);
            }
            // Nibbles 0-9 become '0'-'9' and 10-15 become 'A'-'F'.
            asc[pasc] += (asc[pasc] > 9) ? (byte) 'A' - 10 : '0';
        }
        asc[pasc] = 0;
        return (SUCCESS);
    }

    /**
     * Little-endian: bytes[0] is the lowest byte, so {0x01, 0, 0, 0} gives 1. Needs at least four
     * bytes.
     */
    public static int bytes2int(byte[] bytes) {
        int val = 0;
        for (int i = 3; i >= 0; i--) {
            val += (bytes[i] & 0xFF) << (8 * i);
        }
        return val;
    }

    /**
     * 线程休眠
     */
    public static void ProgramSleep(long sleepTime) {
        // An interrupt ends the sleep early, prints the stack trace and returns normally.
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取设备编号
     */
    public static String getDevId() {
        // Calls the static get of android.os.SystemProperties through reflection, with "unknown"
        // as the default. Any exception is swallowed and leaves null as the result.
        String serialnum = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");

            Method get = c.getMethod("get", String.class, String.class);
            serialnum = (String) get.invoke(c, "ro.serialno", "unknown");

        } catch (Exception e) {
        }

        return serialnum;
    }

    /**
     * Reads val as cents, so 12345 gives "123.45" and 5 gives "0.05".
     */
    public static String toFormtAmt(long val) {
        long a = val / 100;
        long b = (val % 100) / 10;
        long c = val % 10;
        return a + "." + b + c;
    }

    /**
     * 获取随机数
     */
    public static String creatRandomNum(int length) {

        String Str = "0123456789ABCDEF";
        StringBuffer Buffer = new StringBuffer();
        int i;
        for (i = 0; i < length; i++) {
            // Math.random() is below 1, so x runs from 0 to 15 and indexes every character of Str.
            int x = (int) (Math.random() * 16); // 产生一个0-15的数字
            Buffer.append(Str.charAt(x));
        }
        return (Buffer.toString());

    }

    /**
     * Builds yyyyMMddHHmmss by hand. Time months start at 0, hence the +1, and each field is
     * appended as its tens digit then its units digit to keep zero padding; for example, month
     * index 2, day 5 at 09:07:03 gives ...0305090703.
     */
    public static String getDate() {
        String Date = "";

        Time t = new Time();
        t.setToNow();

        Date += t.year;
        Date += (t.month + 1) / 10;
        Date += (t.month + 1) % 10;
        Date += (t.monthDay / 10);
        Date += (t.monthDay % 10);
        Date += (t.hour / 10);
        Date += (t.hour % 10);
        Date += (t.minute / 10);
        Date += (t.minute % 10);
        Date += (t.second / 10);
        Date += (t.second % 10);
        return Date;
    }

    public static String formatDate() {
        // "hh" is the 12-hour clock with no AM/PM marker.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm");
        return format.format(new Date());

    }

    /**
     * 左补0到长度length
     */
    public static String formatLength(String data, int length) {

        // Uppercases, then left-pads with '0' up to length, so ("ab", 4) gives "00AB". Longer
        // input is returned unchanged.
        String s = data.toUpperCase();
        int dataLength = s.length();
        for (int i = dataLength; i < length; i++) {
            s = "0" + s;
        }
        return s;
    }

    public static String processExpDate(byte[] expDate) {
        String expDateStr = null;
        // new String(byte[]) decodes with the platform default charset.
        expDateStr = new String(expDate);
        LogUtil.d("processExpDate", "expDateStr:" + expDateStr);
        return expDateStr;
    }

    public static String creatZero(int length) {
        StringBuffer Buffer = new StringBuffer();
        int i;
        for (i = 0; i < length; i++) {
            Buffer.append("0");
        }
        return (Buffer.toString());
    }

    /**
     * Any type not listed gets the same label as EMV_TRANS_CASH but without its trailing space;
     * several labels carry trailing spaces.
     */
    public static String convertTransType(EmvParam.TransType transType) {
        if (EmvParam.TransType.EMV_TRANS_GOODS == transType) {
            return "预授权交易   ";
        } else if (EmvParam.TransType.EMV_TRANS_CASH == transType) {
            return "消费 ";
        } else if (EmvParam.TransType.EMV_TRANS_INQUIRY == transType) {
            return "余额查询 ";
        } else if (EmvParam.TransType.EMV_TRANS_TRANFER == transType) {
            return "转账";
        } else {
            return "消费";
        }
    }

    /**
     * 生成指定长度的随机符
     */
    public static String createRandomStr(int length) {
        String str = "123456789";
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            Random random = new Random();
            // nextInt(9) yields index 0 to 8, so only digits 1 to 9 appear and never 0.
            int a = random.nextInt(9);
            buffer.append(str.charAt(a));
        }
        return buffer.toString();
    }

    /**
     * Converts a decimal amount to a 12-digit zero-padded cents string. The fraction is cut or
     * padded to two digits, so "12.5" becomes "1250" and then "000000001250", "3." becomes "300",
     * and "7" becomes "700". Results longer than 12 digits are neither padded nor cut.
     */
    public static String formatAmount(String amountInput) {
        String amount = null;
        String phaseTwo = null;
        String amountFirst = null;
        int index = amountInput.indexOf(".");
        if (index != -1) {
            String phaseOne = amountInput.substring(index + 1);
            int phaseOneLength = phaseOne.length();
            if (phaseOneLength >= 2) {
                phaseTwo = phaseOne.substring(0, 2);
            } else if (phaseOneLength == 1) {
                phaseTwo = phaseOne + "0";
            } else {
                phaseTwo = phaseOne + "00";
            }

            amountFirst = amountInput.substring(0, index);
            amountInput = amountFirst + phaseTwo;
        } else {
            amountInput = amountInput + "00";
        }
        amount = "";
        if (amount.length() < 12) {
            for (int i = 0; i < 12 - amountInput.length(); i++) {
                amount = amount + "0";
            }
        }
        amount = amount + amountInput;
        return amount;
    }

    /**
     * 格式化成长度为固定长度的Str
     * 
     * @param panSer
     * @param length
     * @return
     */
    public static String format(String panSer, int length) {
        // Left-pads with '0' to length and treats null as empty, so format(null, 3) gives "000".
        // Longer input is returned unchanged.
        int clength = 0;
        if (panSer != null) {
            clength = panSer.length();
        }
        StringBuffer buffer = new StringBuffer();
        for (int i = clength; i < length; i++) {
            buffer.append("0");
        }
        return buffer.toString() + ((panSer == null) ? "" : panSer);
    }

    /**
     * 获取两位小数的支付金额
     * 
     * @param money
     */
    public static String formatPayMoney(String money) {
        // Drops every point and leading zero, then puts a point before the last two digits, so
        // input is read as cents. For example, "012.30" gives "12.30", "5" gives "0.05", and
        // "0.00" strips to empty and returns "0.00".
        String realAmount = "0.00";
        if (money != null && money.length() != 0) {
            money = replaceStartZero(money.replace(".", ""));
            if (money == null || money.length() == 0) {
                realAmount = "0.00";
            } else {
                String newMoney = "";
                int length = money.length();
                if (length == 1) {
                    newMoney = newMoney + "0.0" + money;
                } else if (length == 2) {
                    newMoney = newMoney + "0." + money;
                } else {
                    String start = money.substring(0, length - 2);
                    String end = money.substring(length - 2, length);
                    newMoney = start + "." + end;
                }
                realAmount = newMoney;
            }
        }

        return realAmount;
    }

    /**
     * 去掉起始的0
     */
    public static String replaceStartZero(String str) {
        // Recurses once per leading zero, so "000" returns "". Null input throws
        // NullPointerException.
        if (str.startsWith("0")) {
            return replaceStartZero(str.substring(1, str.length()));
        } else {
            return str;
        }
    }

    /**
     * Values without a case keep the initial label. A null transType throws NullPointerException
     * at the switch.
     */
    public static String convertMyTransType(Trans8583.MyTransType transType) {
        String strTransType = "交易";
        switch (transType) {
            case TRANS_RSA_KEY_DOWNLOAD:
                strTransType = "RSA公钥下载";
                break;
            case TRANS_TMK_DOWNLOAD:
                strTransType = "TMK下载";
                break;
            case TRANS_TMK_ENABLE:
                strTransType = "启用TMK";
                break;
            case LOGON:
                strTransType = "签到";
                break;
            case BALANCE:
                strTransType = "余额查询";
                break;
            case SALE:
                strTransType = "消费";
                break;
            case SALE_REV:
                strTransType = "冲正";
                break;
            default:
                break;
        }
        return strTransType;
    }

    /**
     * 获取交易时间
     */
    public static String getCurTime() {
        // "HH" is the 24-hour clock, so 21:05:07 gives "210507".
        SimpleDateFormat dateFormat = new SimpleDateFormat("HHmmss");
        return dateFormat.format(new Date());
    }

    /**
     * 获取交易日期
     */
    public static String getCurDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
        return dateFormat.format(new Date());
    }

    /**
     * Decodes the hex to text. The character at index 7 is the sign: anything other than 'C' adds
     * "-". Characters from index 8 on are the digits, with the point inserted after the tenth
     * digit. Leading zeros are dropped but kept from index 9, so "000000012345" gives "123.45" and
     * twelve zeros give "0.00".
     */
    public static String getBalanceShowStr(String balance) {
        String balanceStr = new String(hexStr2HexByte(balance));
        byte amountSign = balanceStr.getBytes()[7];
        balanceStr = balanceStr.substring(8, balanceStr.length());
        StringBuilder sb = new StringBuilder();
        if (amountSign != 'C') {
            sb.append("-");
        }
        int first = 9;
        for (int i = 0; i < balanceStr.length(); i++) {
            if (balanceStr.charAt(i) != '0') {
                first = i;
                break;
            }
        }
        if (first >= 9) {
            first = 9;
        }
        for (int i = 0; i < balanceStr.length(); i++) {
            if ((balanceStr.charAt(i) != '0') || (i >= first)) {
                sb.append(balanceStr.charAt(i));
            }
            if (i == 9) {
                sb.append(".");
            }
        }
        return sb.toString();
    }

    public static boolean checkSettingValue(String text) {
        LogUtil.d("checkSettingValue...", text);
        // If index 30 is '1' the check short-circuits; otherwise text needs at least 62
        // characters, or charAt throws.
        if (text.charAt(30) == '1' || text.charAt(61) == '1') {
            return true;
        } else
            return false;
    }

    /**
     * 判断字符串是否是数字
     * 
     * @param amount
     * @return
     */
    public static boolean isNumber(String amount) {
        // With matches() and "*", the empty string counts as a number. A null amount throws
        // NullPointerException.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(amount);
        boolean isNumBln = isNum.matches();
        return isNumBln;
    }
}

/*
 * Holds the information read from one terminal as plain strings, with no checks on their values.
 * The fields are package-private. Only merchant number, terminal number, ip and port have setters,
 * so psam, termId and the version and screen fields can be filled in only by code in this package
 * that assigns them directly.
 */
package cn.dortemex.merchant.garvetix.mpos;

/**
 * 返回设备信息类
 */
public class Device {

    /**
     * Set through setIp. It has no default, so it stays null until something assigns it.
     */
    String ip;

    /**
     * No setter, so only code in this package can assign it, by writing the field directly.
     */
    String psam;// 设备特征码；

    String termId;// 终端号

    String hardVersion;

    String softVersion;

    String screenLight;
    // 商户号,终端号
    String merchNo; // 商户号
    String termNo; // 终端号
    String port;

    /**
     * Shows only psam, termId, hardVersion and screenLight. A field that is still null appears as
     * "null", because StringBuffer.append writes null that way.
     */
    @Override
    public String toString() {
        StringBuffer resultBuffer = new StringBuffer();
        resultBuffer.append("..psam...").append(psam);
        resultBuffer.append("..termId...").append(termId);
        resultBuffer.append("..hardVersion...").append(hardVersion);
        resultBuffer.append("...screenLight...").append(screenLight);
        return resultBuffer.toString();
    }

    public String getPsam() {
        return psam;
    }

    public String getSoftVersion() {
        return softVersion;
    }

    public String getHardVersion() {
        return hardVersion;
    }

    public String getScreenLight() {
        return screenLight;
    }

    public String getTermId() {
        return termId;
    }

    public String getTermNo() {
        return termNo;
    }

    public void setTermNo(String termNo) {
        this.termNo = termNo;
    }

    public String getMerchNo() {
        return merchNo;
    }

    public void setMerchNo(String merchNo) {
        this.merchNo = merchNo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}

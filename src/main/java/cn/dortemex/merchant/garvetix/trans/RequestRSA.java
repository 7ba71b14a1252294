/*
 * A Trans8583 of the RSA key download type that also holds four key values (RID, index, model,
 * exponent), which callers set and read.
 */
package cn.dortemex.merchant.garvetix.trans;

public class RequestRSA extends Trans8583 {
    /**
     * Created lazily on the first getRequestRSA call; the public constructor can still make other
     * instances.
     */
    private static RequestRSA requestRSA = null;
    public RequestRSA(){
        super(Trans8583.MyTransType.TRANS_RSA_KEY_DOWNLOAD);
    }

    /**
     * Lets subclasses pick a different transaction type.
     */
    protected RequestRSA(Trans8583.MyTransType type) {
        super(type);
    }
    private String rsaRID = null;
    private byte rsaIndex = 0;
    private String rsaModel = null;
    private String rsaExponent = null;

    public static RequestRSA getRequestRSA() {
        if(requestRSA==null) {
            requestRSA = new RequestRSA();
        }
        return requestRSA;
    }

    public String getRsaRID() {
        return rsaRID;
    }

    public void setRsaRID(String rsaRID) {
        this.rsaRID = rsaRID;
    }

    public byte getRsaIndex() {
        return rsaIndex;
    }

    public void setRsaIndex(byte rsaIndex) {
        this.rsaIndex = rsaIndex;
    }

    public String getRsaModel() {
        return rsaModel;
    }

    public void setRsaModel(String rsaModel) {
        this.rsaModel = rsaModel;
    }

    public String getRsaExponent() {
        return rsaExponent;
    }

    public void setRsaExponent(String rsaExponent) {
        this.rsaExponent = rsaExponent;
    }
}

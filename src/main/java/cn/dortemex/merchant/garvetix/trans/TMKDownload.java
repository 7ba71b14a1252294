package cn.dortemex.merchant.garvetix.trans;

/**
 * 主密钥下载：随机（传输）密钥用RSA公钥加密后上送
 */
public class TMKDownload extends RequestRSA {
	private String randomKey;
	private String randomKeyCipher;
	private String randomKeyCheckValue;

	public TMKDownload() {
		super(Trans8583.MyTransType.TRANS_TMK_DOWNLOAD);
	}

	public void setRandomKey(String randomKey) {
		this.randomKey = randomKey;
	}

	public String getRandomKeyCipher() {
		return randomKeyCipher;
	}

	public void setRandomKeyCipher(String randomKeyCipher) {
		this.randomKeyCipher = randomKeyCipher;
	}

	public String getRandomKeyCheckValue() {
		return randomKeyCheckValue;
	}

	public void setRandomKeyCheckValue(String randomKeyCheckValue) {
		this.randomKeyCheckValue = randomKeyCheckValue;
	}
}

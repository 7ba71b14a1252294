/*
 * Builds and parses ISO 8583 style messages made of a header (tpdu) string, a message id, an 8- or
 * 16-byte bitmap, and then fields 2 to 128 laid out per the IsoFieldDef list passed in. Callers
 * set fields through the SetField methods, which store bytes in _isodat and set the matching
 * bitmap bit. Pack8583 then walks the bitmap in field order and encodes each set field. UnPack8583
 * does the reverse on a received buffer: it refills _isodat and reads the header into PacketHead,
 * after which the getField methods read values back. Both replace the shared formatImpl cursor on
 * entry, and the Insert, Delete, Pack and UnPack helpers work only through it.
 */
package com.melvodor.pay.posp;

import android.util.Log;

import com.melvodor.pay.utils.BytesImpl;
import com.melvodor.pay.utils.HexCode;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class Iso8583 {
	
	/**
	 * Header fields held as hex text; the widths in the comments are hex characters, 12 in total.
	 * getPacketHead joins them in declaration order and passes the text to HexCode.unHex,
	 * returning null if that throws.
	 */
	public class PacketHead{	//报文头
		public String	appType = "";	//应用类型(2)
		public String 	transVer = ""; 	//通信版本号(2)
		public String	termStatus ="";	//端口状态信息(1)
		public String 	nprocess ="";	//明文/PIN/MAC(1)
		public String 	appVer =""; 		//保留：应用版本号(应用版本号3个字节)(6)
		public byte[] getPacketHead(){
			String temp = appType+transVer+termStatus+nprocess+appVer;
			byte[] btdata = null;
			try {
				btdata = HexCode.unHex(temp);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return  btdata;
		}
	}
	
	protected IsoBitmap _bitmap = new IsoBitmap();
	/**
	 * Field definitions indexed by field number minus one, so entry 0 describes field 1.
	 */
	private Vector<IsoFieldDef> _isodef = null;
	/**
	 * Stored field values; each FieldData's length member holds its field number, not a byte
	 * count, and is the key every lookup here searches on.
	 */
	private Vector<FieldData> _isodat = new Vector<FieldData>();
	/**
	 * Hex text written ahead of the message id when packing; after an unpack it holds the header
	 * just received.
	 */
	protected String tpdu ="";
	private PacketHead packetHead =new PacketHead();
	private BytesImpl formatImpl = null;


	public Iso8583(Vector<IsoFieldDef> isodef){
		_isodef = isodef;		
	}
	public PacketHead getPacketHead() {
		return packetHead;
	}
	
	
	public  void InitBitmap(){
		_bitmap.clear();
		_isodat.removeAllElements();	
	}
	
	/**
	 * Clears only the bitmap bit; the stored value stays in _isodat, so the getField methods and
	 * ExistIsoData still see it while Pack8583 skips it.
	 */
	public void unSetField(int fd){
		_bitmap.clearBit(fd);
	}
	
	/**
	 * An empty string leaves the field untouched. Otherwise the text is encoded as ISO-8859-1 and
	 * replaces any earlier value, since checkIsoExist reuses the field's existing entry.
	 */
	public void SetFieldFromString(int fd,String value) throws UnsupportedEncodingException {
		if(value.length() <= 0)
			return;		
		FieldData tmpisodata = checkIsoExist(fd);
		byte[]bdata = value.getBytes("ISO-8859-1");
		tmpisodata.data = new byte[bdata.length];
		(new BytesImpl(tmpisodata.data)).addbytes(bdata);	
		_bitmap.setBit(fd);
		return;			
	}
	public void SetFieldFromHexString(int fd,String value) throws UnsupportedEncodingException {
		FieldData tmpisodata = checkIsoExist(fd);		
		byte[] bVal = HexCode.unHex(value);
		tmpisodata.data = new byte[bVal.length];
		(new BytesImpl(tmpisodata.data)).addbytes(bVal);	
		_bitmap.setBit(fd);
		return;			
	}	
	
	public void setMsgId(String value){
		_bitmap.value =value;
	}	
	public String getMsgId(){
		return _bitmap.value;
	}
	
	/**
	 * Searches stored values, not the bitmap, so a field cleared by unSetField still counts as
	 * present.
	 */
	public boolean ExistIsoData(int fieldid){
		for(int i=0;i<_isodat.size();i++){
			FieldData tmpisodata = _isodat.elementAt(i);
			if(tmpisodata.length == fieldid){
				return true;					
			}
		}
	    return false;
	}	
	/**
	 * Returns the entry for field fd, appending a new empty one on first use; this keeps at most
	 * one entry per field number.
	 */
	private FieldData checkIsoExist(int fd){
		for(int i=0;i<_isodat.size();i++){
			FieldData tmpisodata = _isodat.elementAt(i);
			if(tmpisodata.length == fd){
				return tmpisodata;					
			}
		}
		FieldData tmpisodata = new FieldData();
		tmpisodata.length = fd;
		_isodat.addElement(tmpisodata);
		return tmpisodata;		
	}
	
	public void SetFieldFromBytes(int fd,byte[] bytes){
		FieldData tmpisodata = checkIsoExist(fd);
		tmpisodata.data = new byte[bytes.length];
		(new BytesImpl(tmpisodata.data)).addbytes(bytes);	
		_bitmap.setBit(fd);
		return;			
	}
	/**
	 * Stores only the first length bytes of bytes.
	 */
	public void SetFieldFromBytes_len(int fd,byte[] bytes,int length){
		FieldData tmpisodata = checkIsoExist(fd);
		tmpisodata.data = new byte[length];
		(new BytesImpl(tmpisodata.data)).addbytes(bytes,0,length);	
		_bitmap.setBit(fd);
		return;			
	}	
	
	public void SetFieldFromHexBytes(int fd,byte[] bytes){
		FieldData tmpisodata = checkIsoExist(fd);			
		byte[] bVal = HexCode.hex2byte(bytes);
		tmpisodata.data = new byte[bVal.length];
		(new BytesImpl(tmpisodata.data)).addbytes(bVal);	
		_bitmap.setBit(fd);
		return;			
	}	
	
	private FieldData getIsoData(int fieldid){
		for(int i=0;i<_isodat.size();i++){
			FieldData tmpisodata = _isodat.elementAt(i);
			if(tmpisodata.length == fieldid){
				return tmpisodata;					
			}
		}
	    return null;
	}

	public byte[] getFieldByBytes(int fieldid){
		FieldData tmpdata = getIsoData(fieldid);
		return tmpdata != null?tmpdata.data:null;
	}
	/**
	 * Returns 0 when the field has no stored entry.
	 */
	public int getFieldBytesLen(int fieldid){
		FieldData tmpdata = getIsoData(fieldid);
		return tmpdata != null?tmpdata.data.length:0;
	}
	
	/**
	 * Expands each stored byte into two output bytes via BcdToAscii, so 3 stored bytes give 6.
	 */
	public byte[] getFieldByHexBytes(int fieldid){
		FieldData tmpdata = getIsoData(fieldid);
		byte[] retval = null;
		if(tmpdata!= null && tmpdata.data!=null){
			retval = new byte[tmpdata.data.length*2];
			BytesImpl.BcdToAscii(retval, 0, tmpdata.data, 0,	retval.length, 0);			
		}		
		return retval;
	}	

	public void InsertTPDU() throws UnsupportedEncodingException{	
		byte[]dat=HexCode.unHex(tpdu);
		formatImpl.addbytes(dat);
	}
	
	public void InsertMsgId() throws UnsupportedEncodingException{
		byte[]dat=HexCode.unHex(_bitmap.value);
		formatImpl.addbytes(dat);
	}
	
	/**
	 * Reads tpdu.length()/2 bytes as hex text, skips its first 10 characters and splits the next
	 * 12 into the packet head fields (2, 2, 1, 1, 6). The text must therefore be at least 22
	 * characters long; otherwise substring throws IndexOutOfBoundsException, which UnPack8583
	 * reports as Iso8583Exception. The text then replaces tpdu, so a later Pack8583 on this
	 * instance starts with the received header.
	 */
	public void DeleteTPDU(int hdlen) throws UnsupportedEncodingException, Iso8583Exception{
		int tpdulen = tpdu.length() / 2;
		String tmpstr = formatImpl.getHexString(tpdulen);
		String recvhead = tmpstr.substring(10);
		packetHead.appType = recvhead.substring(0,2);  	//应用类型(2)
		packetHead.transVer = recvhead.substring(2,4);  	//通信版本号(2)
		packetHead.termStatus = recvhead.substring(4,5);	//端口状态信息(1)
		packetHead.nprocess = recvhead.substring(5,6);	//明文/PIN/MAC(1)
		packetHead.appVer = recvhead.substring(6,12);	//保留：应用版本号(应用版本号3个字节)(6)	
		tpdu = tmpstr;
	}
	
	
	/**
	 * Packs 0 to 99 into two decimal nibbles, so 47 becomes 0x47.
	 */
	public static byte ByteToBcd(int value)
	{
		int tmp = (value / 10) << 4 | (value % 10);
		return (byte) (tmp & 0xff); 
	}	
	
	
	/**
	 * Inverse of ByteToBcd; a negative byte is first lifted into 0-255, so (byte)0x99 gives 153
	 * and then 9*10+9 = 99.
	 */
	public static int BcdToByte(byte bcd)
	{
		int tmp = bcd >= 0 ? bcd:(256+bcd);
		return (tmp>>4)*10 + (tmp&0x0f);
	}
	
	/**
	 * Writes one field at the formatImpl cursor: an optional length prefix, then the data.
	 */
	public void PackIsoData(IsoFieldDef isoConfig,FieldData fldData){
		int fldlen;
		fldlen = fldData.data.length;
		// inttype picks the length form. 0 is fixed at isoConfig.length; 1 and 2 use a one- or
		// two-byte prefix with the length capped at isoConfig.length. 3 uses a two-byte prefix
		// that counts digit pairs, so 10 characters give 5.
		if(isoConfig.inttype == 0){					//定长
			fldlen = isoConfig.length;
		}
		else if(isoConfig.inttype == 3){       	//域BCD  3 位长度,强制为偶数
			fldlen = fldData.data.length / 2;
		}
		else{										
			if(fldlen > isoConfig.length)		//变长,检查大小
				fldlen = isoConfig.length;
		}	
		switch(isoConfig.inttype){				//根据定义或实际长度，明确位域长度值，BCD格式
			case 1:								//BCD+单字节(00-99)长度		
				formatImpl.addbyte(ByteToBcd(fldlen));
				break;
			// The hundreds digit is written as a plain byte and the rest as BCD, so 123 becomes
			// 0x01 0x23.
			case 2:								//BCD+双字节(000-999)长度
			case 3:
				formatImpl.addbyte((byte)(fldlen/100));
				int lowlen = fldlen % 100;
				formatImpl.addbyte(ByteToBcd(lowlen));			
				break;
		}		

		// Type bit 0x04 packs the ASCII digits two per byte; the output size comes from the data
		// length alone, not from fldlen.
		if((isoConfig.type&0x04)==0x04){	//BCD 打包方式	
			byte[] orgdata;
			int offlen;			
			// An odd digit count gets a '0' (0x30) added in front when type bit 0x02 is set, else
			// at the end; "123" becomes "0123" and offlen = 2 bytes are written.
			if((fldData.data.length % 2) != 0){		//长度为奇数，前补零或者后补零
				orgdata = new byte[fldData.data.length+1];
				if((isoConfig.type &0x02)==0x02){	//  前补零
					orgdata[0] = 0x30;
					System.arraycopy(fldData.data, 0, orgdata, 1, fldData.data.length);					
				}
				else{                              //  后补零
					orgdata[fldData.data.length] = 0x30;
					System.arraycopy(fldData.data, 0, orgdata, 0, fldData.data.length);	
				}	
				offlen = (fldData.data.length+1)/2;
			}
			else{									//长度为偶数，直接使用
				orgdata = new byte[fldData.data.length];
				System.arraycopy(fldData.data, 0, orgdata, 0, fldData.data.length);	
				offlen = fldData.data.length/2;	
			}
			byte[] bcddata;
			bcddata = HexCode.hex2byte(orgdata);
			formatImpl.addbytes(bcddata, 0, offlen);
		}
		else{
			// Copies fldlen bytes of raw data from offset 0, so a fixed field takes exactly
			// isoConfig.length bytes.
			formatImpl.addbytes(fldData.data, 0, fldlen);//非BCD方式
		}
	}
	
	/**
	 * Reads one field from the formatImpl cursor into fldData.data, mirroring PackIsoData.
	 */
	public void UnPackIsoData(int fieldid,IsoFieldDef isoConfig,FieldData fldData){	
		byte tmp;
		int fldlen = 0;
		if(isoConfig.inttype == 0){		//定长
			fldlen = isoConfig.length;
		}		
		switch(isoConfig.inttype){
		case 1:						//BCD+单字节(00-99)长度
			tmp = (byte)formatImpl.getbyte();
			tmp = tmp >=0?tmp:(byte)(256+tmp);
			fldlen = BcdToByte(tmp);			
			break;
		case 2:						//BCD+双字节(000-999)长度
			tmp = (byte)formatImpl.getbyte();
			tmp = tmp >=0?tmp:(byte)(256+tmp);
			fldlen = BcdToByte(tmp) * 100;
			tmp = (byte)formatImpl.getbyte();
			tmp = tmp >=0?tmp:(byte)(256+tmp);
			fldlen += BcdToByte(tmp) ;			
			break;
		// Same two-byte prefix as case 2, but it counts digit pairs, so 0x00 0x05 yields 10
		// characters.
		case 3:						//BCD+双字节(000-999)长度
			tmp = (byte)formatImpl.getbyte();
			tmp = tmp >=0?tmp:(byte)(256+tmp);
			fldlen = BcdToByte(tmp) * 100;
			tmp = (byte)formatImpl.getbyte();
			tmp = tmp >=0?tmp:(byte)(256+tmp);
			fldlen += BcdToByte(tmp) ;
			fldlen = fldlen * 2;
			break;			
		}
		// Only the prefixed forms 1 and 2 are checked against the definition; this
		// IllegalArgumentException becomes Iso8583Exception in UnPack8583.
		if((isoConfig.inttype == 1 || isoConfig.inttype == 2) && fldlen > isoConfig.length){
			throw new IllegalArgumentException("field " + fieldid + " length " + fldlen + " exceeds " + isoConfig.length);
		}

		if((isoConfig.type&0x04)==0x04){	//BCD解包方式
			// An odd digit count occupies (fldlen+1)/2 bytes, so 3 digits read 2 bytes, and type
			// bit 0x02 is passed to BcdToAscii with them.
			if((fldlen % 2)!=0){		//长度为奇数，补零后解包
				int len = (fldlen+1) / 2;
				byte[] rcvbuf = formatImpl.getbytes(len);
				fldData.data = new byte[fldlen];
				BytesImpl.BcdToAscii(fldData.data, 0, rcvbuf, 0,	fldlen, isoConfig.type&0x02);
			}
			else{						//长度为偶数(正常)
				int len = fldlen / 2;
				byte[] rcvbuf = formatImpl.getbytes(len);
				fldData.data = new byte[fldlen];
				BytesImpl.BcdToAscii(fldData.data, 0, rcvbuf, 0,	fldlen, 0);
			}
		}
		else{
			fldData.data = formatImpl.getbytes(fldlen);//非BCD方式
		}
	}
	
	/**
	 * Returns null outside 1-128; inside that range, a definition list shorter than fieldid makes
	 * elementAt throw ArrayIndexOutOfBoundsException.
	 */
	private IsoFieldDef getFieldIso(int fieldid) {
		if(fieldid<1 || fieldid > 128)
			return null;	
		IsoFieldDef isodef = _isodef.elementAt(fieldid-1);
		return isodef;
	}


	/**
	 * Points the cursor at data and turns IndexOutOfBoundsException and IllegalArgumentException
	 * from short or inconsistent input into Iso8583Exception.
	 */
	public void  UnPack8583(byte[] data,int hdlen) throws UnsupportedEncodingException, Iso8583Exception{
		formatImpl = new BytesImpl(data);
		try {
			unpackBody(data, hdlen);
		} catch (IndexOutOfBoundsException e) {
			throw new Iso8583Exception("malformed packet: " + e.getMessage());
		} catch (IllegalArgumentException e) {
			throw new Iso8583Exception("malformed packet: " + e.getMessage());
		}
	}

	/**
	 * Order matters: the header is consumed first and earlier fields are cleared. Then the 2-byte
	 * message id and the bitmap are read before any field.
	 */
	private void unpackBody(byte[] data,int hdlen) throws UnsupportedEncodingException, Iso8583Exception{
		DeleteTPDU(hdlen);
		InitBitmap();
		BytesImpl.DebugHex("dat=", data);
		_bitmap.value = formatImpl.getHexString(2);
		byte[] tmpb = formatImpl.getbytes(8);
		// The top bit of the first bitmap byte flags a secondary bitmap; the cursor steps back 8
		// bytes to read all 16 at once.
		if((tmpb[0]&0x80)==0x80){	//存在第二位图
			formatImpl.movCur(-8);
			tmpb = formatImpl.getbytes(16);
			System.arraycopy(tmpb, 0, _bitmap.bitmap, 0, 16);
			_bitmap.secondary = true;
		}
		else{
			System.arraycopy(tmpb, 0, _bitmap.bitmap, 0, 8);
		}

		// Field 1 is the secondary-bitmap flag, so decoding starts at field 2 and runs in
		// ascending order, matching the packed layout.
		for(int i = 2; i <= 128; ++i){			
			if(_bitmap.isBitSet(i)){
				FieldData tmpisodata = checkIsoExist(i);
				IsoFieldDef isoConfig = getFieldIso(i);
				if(isoConfig == null)
					throw new Iso8583Exception("field " + i + " not defined");
				UnPackIsoData(i,isoConfig,tmpisodata);
				Log.d("ISO8583", "[" + i +"] len:"+tmpisodata.data.length);
			}
		}
	}

	public void  UnPack8583(byte[] data) throws UnsupportedEncodingException, Iso8583Exception{
		UnPack8583(data,0);
	}
	
	/**
	 * Writes the current tpdu, the message id, the bitmap and then each set field from 2 upward
	 * into a 4096-byte buffer, and returns only the bytes used.
	 */
	public  byte[] Pack8583() throws UnsupportedEncodingException{
		byte data[] = new byte[4096];
		formatImpl = new BytesImpl(data);
		InsertTPDU();
		InsertMsgId();
		formatImpl.addbytes(_bitmap.bitmap, 0, _bitmap.secondary?16:8);
		for(int i = 2; i <= 128; i++){
			if(_bitmap.isBitSet(i)){			
				FieldData tmpisodata = checkIsoExist(i);
				IsoFieldDef isoConfig = getFieldIso(i);
				Log.d("ISO8583", "[" + i +"] len:"+tmpisodata.data.length);
				PackIsoData(isoConfig,tmpisodata);
			}
		}
		byte[] retdata = new byte[formatImpl.getCurIndex()];
		System.arraycopy(data, 0, retdata, 0,formatImpl.getCurIndex());
		return retdata;
	}
	
	/**
	 * Returns null when the field is absent, has no data, or getString throws.
	 */
	public String getFieldByString(int fieldid) {
		String retstr = null;
		FieldData tmpdata = getIsoData(fieldid);
		if(tmpdata != null && tmpdata.data!= null){
			BytesImpl tmpimpl = new BytesImpl(tmpdata.data);
			try {
				retstr = tmpimpl.getString(tmpdata.data.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return retstr;
	}
	
	public String getFieldByHexString(int fieldid) {
		String retstr = null;
		FieldData tmpdata = getIsoData(fieldid);
		if(tmpdata != null && tmpdata.data!= null){
			BytesImpl tmpimpl = new BytesImpl(tmpdata.data);
			try {
				retstr = tmpimpl.getHexString(tmpdata.data.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return retstr;
	}
}

/*
 * Fixes Trans8583 to the LOGON type and adds nothing else.
 */
package cn.dortemex.merchant.garvetix.trans;

public class Logon extends Trans8583 {
	
	public Logon(){
        super(Trans8583.MyTransType.LOGON);
    }
}

/*
 * Fixes Trans8583 to the BALANCE type and adds nothing else.
 */
package cn.dortemex.merchant.garvetix.trans;

public class Balance extends Trans8583 {
	
	public Balance(){
        super(Trans8583.MyTransType.BALANCE);
    }
}

/*
 * Fixes Trans8583 to the SALE type and adds nothing else.
 */
package cn.dortemex.merchant.garvetix.trans;

public class Sale extends Trans8583 {

	public Sale(){
        super(Trans8583.MyTransType.SALE);
    }
}

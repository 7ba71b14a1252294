/*
 * Orders strings by comparing, with String.compareTo, the values PinYinUtil.getPingYin returns for
 * them.
 */
package com.garvetix.zhanggui.utils;

import java.util.Comparator;

public class PinyinComparator implements Comparator<String> {

	@Override
	public int compare(String o1, String o2) {
		String pingyinL = PinYinUtil.getPingYin(o1);
		String pingyinR = PinYinUtil.getPingYin(o2);
		return pingyinL.compareTo(pingyinR);
	}
}

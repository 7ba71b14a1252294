/*
 * Keeps reversal state in static fields: whether one is pending, the current Reversed and a retry
 * count. updateReversedInfo saves or deletes the reversal through ReversedMode's XML, and
 * checkReversed loads a saved one back as the current reversal, so a pending reversal outlives the
 * process.
 */
package cn.dortemex.merchant.garvetix.trans;

import cn.dortemex.merchant.garvetix.bean.ReversedMode;

public class Reversed extends Trans8583 {
	/**
	 * 冲正最大次数
	 */
	public static final int REVERSED_MAX_TIME = 3;

	private static int currReversedTimes = 0;		/** 冲正次数 */
	private static boolean reversedFlag = false;	/** 是否需要冲正 */
	private static Reversed currReversed = null;		/** 当前的冲正 */

	/**
	 * 冲正原因
	 */
	public enum ReversedReason {
		/**
		 * 超时失败
		 */
		REVERSED_REASON_TIMEOUT,

		/**
		 * POS失败
		 */
		REVERSED_REASON_POS,

		/**
		 * mac错误
		 */
		REVERSED_REASON_MAC_ERROR,

		/**
		 * 其他
		 */
		REVERSED_REASON_OTHER,

		/**
		 * 最大
		 */
		REVERSED_REASON_MAX
	}
	/**
	 * Stays REVERSED_REASON_MAX until setReversedReason is called.
	 */
	protected ReversedReason reversedReason = ReversedReason.REVERSED_REASON_MAX;	/** 冲正原因 */

	/**
	 * 冲正超时回调
	 */
	public interface ReversedTimeoutCallback {
		public abstract void reversedTimeout(int count);
	}
	private ReversedTimeoutCallback reversedTimeoutListener = null;

	public Reversed(Trans8583.MyTransType type) {
		super(type);
	}

	public void transStart() {
	}

    public static Reversed getCurrReversed() {
    	return currReversed;
    }

    /**
     * 更新冲正状态,需要冲正时保存冲正信息,否则删除
     */
    public static void updateReversedInfo(Reversed reversed, boolean isReversed) {
    	// The count restarts at zero on every update, pending or not.
    	currReversedTimes = 0;
    	reversedFlag = isReversed;

    	ReversedMode reversedMode = null;
    	// With null, only the flag and count change; the saved XML and currReversed are left as
    	// they were.
    	if (reversed!=null) {
        	reversedMode = ReversedMode.convertFrom(reversed);

        	// True saves the reversal and makes it current; false deletes the stored copy and
        	// clears the current one.
        	if (reversedFlag==true) {
            	reversedMode.saveXml();
            	currReversed = reversed;
        	} else {
        		reversedMode.deleteXml();
        		currReversed = null;
        	}
    	}
    }

    /**
     * 读取保存的冲正信息,存在时作为当前冲正返回
     */
    public static Reversed checkReversed() {
    	ReversedMode reversedMode = ReversedMode.loadXml();
    	// Returns null and leaves the flag and currReversed untouched when nothing is stored.
    	if (reversedMode!=null) {
	    	reversedFlag = true;
	    	currReversed = reversedMode.convertToReversed();
	    	return currReversed;
    	}

    	return null;
    }

    /**
     * Sets the same field as setReversedTimeoutListener.
     */
    public void setReversedTimeoutCallback(ReversedTimeoutCallback reversedTimeoutListener) {
    	this.reversedTimeoutListener = reversedTimeoutListener;
    }

	/**
	 * @return the reversedReason
	 */
	public ReversedReason getReversedReason() {
		return reversedReason;
	}

	/**
	 * @param reversedReason the reversedReason to set
	 */
	public void setReversedReason(ReversedReason reversedReason) {
		this.reversedReason = reversedReason;
	}

	/**
	 * @return the reversedTimeoutListener
	 */
	public ReversedTimeoutCallback getReversedTimeoutListener() {
		return reversedTimeoutListener;
	}

	/**
	 * @param reversedTimeoutListener the reversedTimeoutListener to set
	 */
	public void setReversedTimeoutListener(
			ReversedTimeoutCallback reversedTimeoutListener) {
		this.reversedTimeoutListener = reversedTimeoutListener;
	}

	public static int getCurrReversedTimes() {
		return currReversedTimes;
	}

	/**
	 * Nothing in this class increments the count; callers set it, and updateReversedInfo resets it
	 * to zero.
	 */
	public static void setCurrReversedTimes(int currReversedTimes) {
		Reversed.currReversedTimes = currReversedTimes;
	}
	
}

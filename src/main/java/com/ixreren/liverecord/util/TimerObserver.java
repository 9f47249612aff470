package com.ixreren.liverecord.util;

/**
 * 计时观察者
 */
public interface TimerObserver {

	/**
	 * @param newTime
	 *            处理当前时间
	 */
	void handleNewTime(long newTime);


}

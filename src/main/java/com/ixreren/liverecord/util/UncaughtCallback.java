package com.ixreren.liverecord.util;

/**
 * Receives only the exception message, not the throwable itself.
 */
public interface UncaughtCallback {
	/**
	 * 发生Uncaught Exception时回调
	 * @param msg 异常消息
	 */
	void onUncaught(String msg);

}

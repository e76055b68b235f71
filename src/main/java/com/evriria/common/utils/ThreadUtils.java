package com.evriria.common.utils;

public class ThreadUtils {

	/**
	 * Sleeps without making the caller handle InterruptedException; an interrupt only ends the
	 * sleep early.
	 */
	public static void sleep(long millis){
		try {
			Thread.sleep(millis);
		} catch(InterruptedException e){ }
	}
}

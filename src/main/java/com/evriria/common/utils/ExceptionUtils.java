/*
 * Closes each non-null resource and ignores failures, so every remaining one still gets closed.
 */
package com.evriria.common.utils;

public class ExceptionUtils {

	public static void close(AutoCloseable...things){
		for(AutoCloseable c : things){
			try {
				if(c != null){
					c.close();
				}
			} catch(Exception e){ }
		}
	}
}

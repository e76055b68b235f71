/*
 * Runs a task again and again until one run finishes without throwing, waiting longer after each
 * failure.
 */
package com.evriria.common.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FailsafeUtils {
	private static Logger LOGGER = LoggerFactory.getLogger(FailsafeUtils.class);

	public static void executeUntilSuccessfulWithBackoff(Runnable runnable, int maxBackoffBase){
		boolean isSuccess = false;
		int backoffBase = 0;
		do {
			try {
				runnable.run();
				isSuccess = true;
			} catch (Throwable e) {
				if(backoffBase < maxBackoffBase){
					backoffBase++;
				}
				e.printStackTrace();
				LOGGER.error("failed to execute the runnable.  trying again in a bit", e);
				// Waits backoffBase squared seconds. With maxBackoffBase 4 the waits are 1, 4, 9,
				// 16, then 16 seconds for every later failure. Catching Throwable means Errors are
				// retried too.
				ThreadUtils.sleep( (int)(Math.pow(backoffBase, 2) * 1000));
			}
		} while(!isSuccess);
	}

}

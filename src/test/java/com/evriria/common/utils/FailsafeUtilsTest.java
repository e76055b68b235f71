package com.evriria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class FailsafeUtilsTest {

	@Test
	void retriesUntilTheRunnableSucceeds() {
		AtomicInteger runs = new AtomicInteger();
		long start = System.currentTimeMillis();
		FailsafeUtils.executeUntilSuccessfulWithBackoff(() -> {
			if (runs.incrementAndGet() < 3) {
				throw new IllegalStateException("not yet");
			}
		}, 1);
		assertEquals(3, runs.get());
		// capped at 1 squared: two waits of one second
		long took = System.currentTimeMillis() - start;
		assertTrue(took >= 2000 && took < 4000, "took " + took);
	}
}

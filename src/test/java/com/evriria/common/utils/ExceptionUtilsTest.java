package com.evriria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ExceptionUtilsTest {

	@Test
	void closesEveryResourceSkippingNullsAndFailures() {
		AtomicInteger closed = new AtomicInteger();
		AutoCloseable failing = () -> {
			closed.incrementAndGet();
			throw new Exception("broken");
		};
		ExceptionUtils.close(failing, null, closed::incrementAndGet);
		assertEquals(2, closed.get());
	}
}

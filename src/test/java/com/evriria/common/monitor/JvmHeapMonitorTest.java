package com.evriria.common.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class JvmHeapMonitorTest {

	@Test
	void samplesHeapUseAgainstTheMaxHeap() {
		JvmHeapMonitor monitor = JvmHeapMonitor.getInstance();
		assertSame(monitor, JvmHeapMonitor.getInstance());
		double used = monitor.gatherMemoryUsage();
		assertTrue(used > 0 && used < 0.8, "used " + used);
		// one sample at or below 80% keeps the window from warning
		assertFalse(monitor.checkSetAgainstThreshold());
	}
}

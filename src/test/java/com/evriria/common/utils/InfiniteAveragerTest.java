package com.evriria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class InfiniteAveragerTest {

	@Test
	void averagesTheLastValuesPlainAndWeighted() {
		InfiniteAverager averager = new InfiniteAverager(2, 0.5f);
		assertTrue(Double.isNaN(averager.getAverage()));
		averager.add(100);
		averager.add(20L);
		averager.add(10f);
		assertEquals(15.0, averager.getAverage());
		// newest 10 weighs 1, 20 weighs 0.5
		assertEquals(20.0 / 1.5, averager.getWeightedAverage(), 1e-9);
		assertEquals("15.00", averager.getAverageString());
		InfiniteAverager oneDigit = new InfiniteAverager(1, 1);
		oneDigit.add(13.333);
		assertEquals("13.3", oneDigit.getWeightedAverageString());
	}
}

package com.evriria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evriria.common.Stubs;

import java.util.List;

import org.junit.jupiter.api.Test;

class MathUtilsTest {

	@Test
	void mainPrintsMaxAndMinOfTheSamples() throws Exception {
		String[] run = Stubs.java(List.of("com.evriria.common.utils.MathUtils"));
		assertEquals("0", run[0]);
		assertEquals(List.of("2147483647", "228", "228", "228.0", "228.0",
				"-2147483648", "-28", "-28", "-28.0", "-28.0"), run[1].lines().toList());
	}

	@Test
	void emptyOverloadsGiveTheirStartValues() {
		assertEquals(Integer.MIN_VALUE, MathUtils.max(new int[0]));
		assertEquals(Integer.MAX_VALUE, MathUtils.min(new int[0]));
		assertEquals(Long.MIN_VALUE, MathUtils.max(new long[0]));
		assertEquals(-Float.MAX_VALUE, MathUtils.max(new float[0]));
		assertEquals(Double.MAX_VALUE, MathUtils.min(new double[0]));
		assertEquals(3f, MathUtils.max(Float.NaN, 3f));
	}
}

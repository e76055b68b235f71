package com.evriria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class MathUtilsTest {

	@Test
	void mainPrintsMaxAndMinOfTheSamples() {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured));
		try {
			MathUtils.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals(String.join(System.lineSeparator(), "2147483647", "228", "228", "228.0", "228.0",
				"-2147483648", "-28", "-28", "-28.0", "-28.0", ""), captured.toString());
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

package com.evriria.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class ArgUtilsTest {

	@Test
	void defaultIfNullFallsBackOnMissingOrUnparseable() {
		assertEquals(7, ArgUtils.defaultIfNull("7", 1));
		assertEquals(1, ArgUtils.defaultIfNull("x", 1));
		assertEquals(2L, ArgUtils.defaultIfNull("", 2L));
		assertEquals(1.5, ArgUtils.defaultIfNull("1.5", 0.0));
		assertFalse(ArgUtils.defaultIfNull("yes", true));
		assertEquals("d", ArgUtils.defaultIfNull("", "d"));
		assertEquals("o", ArgUtils.defaultIfNull((Object) null, "o"));
	}

	@Test
	void defaultUnlessPositiveFallsBackOnZeroNegativeAndNaN() {
		assertEquals(3, ArgUtils.defaultUnlessPositive(3, 5));
		assertEquals(5, ArgUtils.defaultUnlessPositive(0, 5));
		assertEquals(5, ArgUtils.defaultUnlessPositive("-2", 5));
		assertEquals(5L, ArgUtils.defaultUnlessPositive("x", 5L));
		assertEquals(2f, ArgUtils.defaultUnlessPositive(Float.NaN, 2f));
		assertEquals(0.5, ArgUtils.defaultUnlessPositive("0.5", 9.0));
	}

	@Test
	void checkRequiredConfigLetsPresentValuesPass() {
		ArgUtils.checkRequiredConfig("", "empty");
	}
}

/*
 * Finds the largest or smallest of a list of numbers for each primitive numeric type. Each search
 * starts from the opposite extreme, so any element can replace the seed. main prints sample
 * results.
 */
package com.evriria.common.utils;

public class MathUtils {
	public static void main(String[] args){
		System.out.println(max());
		System.out.println(max(1, 2, 3, 6, 2, 3, 6, -1, 0, 228, -28));
		System.out.println(max(1L, 2L, 3L, 6L, 2L, 3L, 6L, -1L, 0L, 228L, -28L));
		System.out.println(max(1f, 2f, 3f, 6f, 2f, 3f, 6f, -1f, 0f, 228f, -28f));
		System.out.println(max(1.0, 2.0, 3.0, 6.0, 2.0, 3.0, 6.0, -1.0, 0.0, 228.0, -28.0));
		System.out.println(min());
		System.out.println(min(1, 2, 3, 6, 2, 3, 6, -1, 0, 228, -28));
		System.out.println(min(1L, 2L, 3L, 6L, 2L, 3L, 6L, -1L, 0L, 228L, -28L));
		System.out.println(min(1f, 2f, 3f, 6f, 2f, 3f, 6f, -1f, 0f, 228f, -28f));
		System.out.println(min(1.0, 2.0, 3.0, 6.0, 2.0, 3.0, 6.0, -1.0, 0.0, 228.0, -28.0));
	}
	
	/**
	 * A call with no arguments resolves to this fixed-arity overload before any varargs one, so
	 * max() returns Integer.MAX_VALUE.
	 */
	public static int max() {
		return Integer.MAX_VALUE;
	}
	/**
	 * An empty array, as from max(new int[0]), returns the seed Integer.MIN_VALUE.
	 */
	public static int max(int... args) {
		int max = Integer.MIN_VALUE;
		for(int i : args) {
			if(i>max) {
				max = i;
			}
		}
		return max;
	}

	public static long max(long... args) {
		long max = Long.MIN_VALUE;
		for(long i : args) {
			if(i>max) {
				max = i;
			}
		}
		return max;
	}

	public static float max(float... args) {
		// Seeds with -Float.MAX_VALUE because Float.MIN_VALUE is the smallest positive float, not
		// the most negative one. NaN elements fail every comparison and are skipped.
		float max = -Float.MAX_VALUE;
		for(float i : args) {
			if(i>max) {
				max = i;
			}
		}
		return max;
	}


	public static double max(double... args) {
		double max = -Double.MAX_VALUE;
		for(double i : args) {
			if(i>max) {
				max = i;
			}
		}
		return max;
	}
	
	/**
	 * With no arguments this overload is chosen, and it returns Integer.MIN_VALUE.
	 */
	public static int min() {
		return Integer.MIN_VALUE;
	}
	public static int min(int... args) {
		int min = Integer.MAX_VALUE;
		for(int i : args) {
			if(i<min) {
				min = i;
			}
		}
		return min;
	}

	public static long min(long... args) {
		long min = Long.MAX_VALUE;
		for(long i : args) {
			if(i<min) {
				min = i;
			}
		}
		return min;
	}

	public static float min(float... args) {
		float min = Float.MAX_VALUE;
		for(float i : args) {
			if(i<min) {
				min = i;
			}
		}
		return min;
	}


	public static double min(double... args) {
		double min = Double.MAX_VALUE;
		for(double i : args) {
			if(i<min) {
				min = i;
			}
		}
		return min;
	}
}

/*
 * Turns optional string settings into typed values, falling back to a default when the string is
 * null, empty or unparsable. Some overloads also fall back when the parsed number is not above
 * zero. checkRequiredConfig instead stops the process when a required setting is null.
 */
package com.evriria.common.utils;

public class ArgUtils {
	/**
	 * Overloads are chosen by the type of the default. A null, empty or malformed string, such as
	 * "abc" or "1.5" for an int, returns defaultVal.
	 */
	public static int defaultIfNull(String parseVal, int defaultVal){
		if(parseVal != null && parseVal.length() > 0){
			try {
				return Integer.valueOf(parseVal);
			} catch(NumberFormatException e){
				return defaultVal;
			}
		}
		return defaultVal;
	}

	public static long defaultIfNull(String parseVal, long defaultVal){
		if(parseVal != null && parseVal.length() > 0){
			try {
				return Long.valueOf(parseVal);
			} catch(NumberFormatException e){
				return defaultVal;
			}
		}
		return defaultVal;
	}

	public static float defaultIfNull(String parseVal, float defaultVal){
		if(parseVal != null && parseVal.length() > 0){
			try {
				return Float.valueOf(parseVal);
			} catch(NumberFormatException e){
				return defaultVal;
			}
		}
		return defaultVal;
	}

	public static double defaultIfNull(String parseVal, double defaultVal){
		if(parseVal != null && parseVal.length() > 0){
			try {
				return Double.valueOf(parseVal);
			} catch(NumberFormatException e){
				return defaultVal;
			}
		}
		return defaultVal;
	}

	/**
	 * No parsing can fail here: any non-empty text other than "true", in any letter case, yields
	 * false. So "yes" gives false rather than defaultVal.
	 */
	public static boolean defaultIfNull(String parseVal, boolean defaultVal){
		if(parseVal != null && parseVal.length() > 0){
			return Boolean.valueOf(parseVal);
		}
		return defaultVal;
	}

	/**
	 * Returns defaultVal for empty strings too, unlike the generic overload below, which replaces
	 * only null. String arguments resolve here because this overload is more specific.
	 */
	public static String defaultIfNull(String parseVal, String defaultVal){
		if(parseVal != null && parseVal.length() > 0){
			return parseVal;
		}
		return defaultVal;
	}

	public static <T> T defaultIfNull(T object, T defaultVal){
		if( object != null )
			return object;
		return defaultVal;
	}
	
	/**
	 * Zero and negatives are replaced: 0 gives defaultVal, 5 gives 5.
	 */
	public static int defaultUnlessPositive(int val, int defaultVal){
		return val>0 ? val : defaultVal;
	}
	
	/**
	 * Parses first, then applies the positivity check. So "abc", "" and "-3" all give defaultVal,
	 * while "7" gives 7.
	 */
	public static int defaultUnlessPositive(String parseVal, int defaultVal){
		int v = defaultIfNull(parseVal, defaultVal);
		return defaultUnlessPositive(v, defaultVal);
	}
	
	public static long defaultUnlessPositive(long val, long defaultVal){
		return val>0 ? val : defaultVal;
	}

	public static long defaultUnlessPositive(String parseVal, long defaultVal){
		long v = defaultIfNull(parseVal, defaultVal);
		return defaultUnlessPositive(v, defaultVal);
	}

	/**
	 * NaN fails the > 0 test, so a parsed "NaN" also becomes defaultVal.
	 */
	public static float defaultUnlessPositive(float val, float defaultVal){
		return val>0 ? val : defaultVal;
	}
	
	public static float defaultUnlessPositive(String parseVal, float defaultVal){
		float v = defaultIfNull(parseVal, defaultVal);
		return defaultUnlessPositive(v, defaultVal);
	}

	public static double defaultUnlessPositive(double val, double defaultVal){
		return val>0 ? val : defaultVal;
	}
	
	public static double defaultUnlessPositive(String parseVal, double defaultVal){
		double v = defaultIfNull(parseVal, defaultVal);
		return defaultUnlessPositive(v, defaultVal);
	}

	/**
	 * Only null ends the process, printing to standard error and exiting with status 1. An empty
	 * string passes.
	 */
	public static void checkRequiredConfig(String config, String configName){
		if(config == null){
			System.err.println(String.format(
					"required config %s was null!  could not continue yo!",
					configName)
			);
			System.exit(1);
		}
	}
}

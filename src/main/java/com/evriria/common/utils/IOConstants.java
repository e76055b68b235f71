/*
 * Byte counts for binary size units, each 1024 times the previous one.
 */
package com.evriria.common.utils;

public class IOConstants {
	public static final long GiB = 1073741824L;
	public static final long MiB = 1048576L;
	public static final long KiB = 1024L;
}

package com.ixrovel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Dates for file and folder names: digits only, down to the millisecond.
 */
public class DateUtil {

	/**
	 * Current date and time as yyyyMMddHHmmssSSS (17 characters, safe in file names).
	 */
	public static String getFormattedDateTime() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}

	/**
	 * Appends the current date and time to the given name, e.g. "/TestRun_" gives
	 * "/TestRun_20200101120000000".
	 */
	public static String appendCurrentDatetoFile(String fileName) {
		return fileName + getFormattedDateTime();
	}
}

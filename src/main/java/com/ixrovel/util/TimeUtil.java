package com.ixrovel.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts elapsed milliseconds for the reports.
 */
public class TimeUtil {

	/**
	 * Returns [minutes, seconds] of the given milliseconds.
	 */
	public static List<Long> millisToMinutes(long millis) {
		List<Long> minutesSeconds = new ArrayList<Long>(2);
		minutesSeconds.add(millis / 60000);
		minutesSeconds.add((millis / 1000) % 60);
		return minutesSeconds;
	}

	/**
	 * Returns the given milliseconds as HH:mm:ss; under a second gives 00:00:00.
	 */
	public static String millisToShortDHMS(long millis) {
		long seconds = millis / 1000;
		return String.format("%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}
}

package com.ixrovel.logger;

import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.TestCase;

import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The runner's log. It has its own console handler, so it keeps logging after the HtmlUnit driver
 * turns the root logger off.
 */
public class HomerLogger {

	private static final Logger logger = Logger.getLogger("com.ixrovel");

	static {
		logger.setLevel(Level.INFO);
		logger.setUseParentHandlers(false);
		logger.addHandler(new ConsoleHandler());
	}

	public static Logger getInstance() {
		return logger;
	}

	/**
	 * Appends the test case name and the error text to the run's Log.txt.
	 */
	public static synchronized void logTestCaseError(TestCase testCase, String errorText) {
		try (FileWriter writer = new FileWriter(HelperClass.baseModel.tcErrorLogPath, true)) {
			writer.write(testCase.testCaseName + System.lineSeparator() + errorText + System.lineSeparator());
		} catch (IOException e) {
			logger.severe(e.getMessage());
		}
	}
}

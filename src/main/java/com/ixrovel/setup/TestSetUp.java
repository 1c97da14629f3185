package com.ixrovel.setup;

import com.ixrovel.helper.DataTable;
import com.ixrovel.interfaces.IRunTestCases;
import com.ixrovel.model.TestCase;

public class TestSetUp {
	public static void initializeSetUp() throws Exception {
	}
	public static IRunTestCases getRunTestCase() {
		return null;
	}
	public static DataTable getDataHelper(TestCase testCase) {
		return null;
	}
	public static void getRunManagerHeaders() throws Exception {
	}
	public static void addFailedTCToExcel() {
	}
}

package com.ixrovel.helper;

import com.ixrovel.model.TestCase;

public class ExcelDataTable extends DataTable {
	public ExcelDataTable(TestCase testCase) {
	}
	public static int getIterationCount(TestCase testCase) {
		return 0;
	}
	public static void setExcelCommonData() throws Exception {
	}
	public String getData(String key) {
		return null;
	}
	public String getData(int iteration, String key) {
		return null;
	}
	public void setToCurrentIteration(int iteration) {
	}
}

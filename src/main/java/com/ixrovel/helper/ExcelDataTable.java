package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Test data of one test case from TestData/Excel/&lt;Data Sheet&gt;.xls, sheet excelDataSheet: one
 * row per Iteration (and SubIteration), columns by header name.
 */
public class ExcelDataTable extends DataTable {

	// the test case's rows, in sheet order
	private List<Map<String, String>> lstRows = new ArrayList<Map<String, String>>();
	private int currentIteration = 1;

	public ExcelDataTable(TestCase testCase) {
		currentTestCase = testCase;
		currentItdataMap = new HashMap<String, String>();
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("Test Case Name", testCase.testCaseName);
		try {
			lstRows.addAll(ExcelHelper.readExcelSheet(getDataFilePath(testCase), HelperClass.baseModel.excelDataSheet,
					criteriaMap).values());
		} catch (Exception ex) {
			HomerLogger.getInstance().severe("Data sheet could not be read for " + testCase.testCaseName + " : " + ex.getMessage());
		}
		if (!lstRows.isEmpty()) {
			currentItdataMap = lstRows.get(0);
		}
	}

	private static String getDataFilePath(TestCase testCase) {
		return HelperClass.baseModel.excelDataPath + "/" + testCase.dataTableToRefer + ".xls";
	}

	/**
	 * Number of iterations of the test case in its data sheet, -1 in BDD mode when it is not there.
	 */
	public static int getIterationCount(TestCase testCase) {
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("Test Case Name", testCase.testCaseName);
		return new ExcelHelper().getIterationCount(getDataFilePath(testCase), HelperClass.baseModel.excelDataSheet,
				criteriaMap);
	}

	/**
	 * Loads the CommonData sheet of the module's workbook into hmCommonData, with the
	 * EnvironmentUrl of the run's environment from the Environment sheet.
	 */
	public static void setExcelCommonData() throws Exception {
		String excelDataFile = HelperClass.baseModel.excelDataPath + "/" + HelperClass.baseModel.runModuleToExecute + ".xls";
		ExecutionSession.hmCommonData = new HashMap<String, String>();
		ExecutionSession.hmCommonData.putAll(ExcelHelper
				.readExcelSheet(excelDataFile, "CommonData", new HashMap<String, Object>()).get("CommonData"));
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("Environment", HelperClass.baseModel.runEnvironment);
		ExecutionSession.hmCommonData.putAll(ExcelHelper.readExcelSheet(excelDataFile, "Environment", criteriaMap).get("CommonData"));
	}

	@Override
	public String getData(String key) {
		Map<String, String> rowMap = currentItdataMap;
		// a step run for the n-th time reads the n-th SubIteration row of the iteration
		if (subIteration > 0) {
			for (Map<String, String> row : lstRows) {
				if (isRow(row, "Iteration", currentIteration) && isRow(row, "SubIteration", subIteration)) {
					rowMap = row;
				}
			}
		}
		return rowMap.get(key);
	}

	@Override
	public String getData(int iteration, String key) {
		for (Map<String, String> row : lstRows) {
			if (isRow(row, "Iteration", iteration)) {
				return row.get(key);
			}
		}
		return null;
	}

	@Override
	public void setToCurrentIteration(int iteration) {
		currentIteration = iteration;
		subIteration = 0;
		stepSubIterationMap.clear();
		for (Map<String, String> row : lstRows) {
			if (isRow(row, "Iteration", iteration)) {
				currentItdataMap = row;
				return;
			}
		}
		if (iteration <= lstRows.size()) {
			currentItdataMap = lstRows.get(iteration - 1);
		}
	}

	// numeric cells read back as "2.0"
	private static boolean isRow(Map<String, String> row, String column, int number) {
		String value = row.get(column);
		try {
			return value != null && Double.valueOf(value).intValue() == number;
		} catch (NumberFormatException ex) {
			return false;
		}
	}
}

package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.model.TestCase;

import java.util.HashMap;
import java.util.Map;

/**
 * Class to handle test data for test cases. Test steps can be parameterized
 * and their values are supplied by a concrete DataTable.
 * 
 * Common data is loaded either from an Excel or from an XML data source,
 * depending on the configured run data source.
 *
 */
public abstract class DataTable {
	/**
	 * This map is public and mutable. Concrete tables and callers share it directly.
	 */
	public HashMap<String, Integer> stepSubIterationMap = new HashMap<>();
	// current test data being executed
	public Map<String, String> currentItdataMap;
	public String methodName = "";
	public int subIteration = 0;
	
	public TestCase currentTestCase;
	
	public TestCase getCurrentTestCase() {
		return currentTestCase;
	}

	/**
	 * Set test case to internal variable. 
	 * 
	 * @param currentTestCase TestCase
	 */
	public void setCurrentTestCase(TestCase currentTestCase) {
		this.currentTestCase = currentTestCase;
	}

	/**
	 * abstract method, each concrete class of DataTable will implement for specific need.
	 * 
	 * @param iteration Iteration number
	 * @param key Key name
	 * @return String
	 */
	public abstract String getData(int iteration, String key);
	
	/**
	 * abstract method, each concrete class of DataTable will implement for specific need.
	 * 
	 * @param key Key name
	 * @return String
	 */
	public abstract String getData(String key);
	
	/**
	 * Implementations move the data being read to the given iteration. Later getData(key) calls
	 * depend on this.
	 */
	public abstract void setToCurrentIteration(int iteration);
	
	/**
	 * Based on configured run data source, this method set Common Data to memory
	 * 
	 */
	public static void setCommonData() throws Exception {
		// Load data from excel or xml file
		if (HelperClass.baseModel.runDataSource.toLowerCase().trim().equals("excel")) {
			ExcelDataTable.setExcelCommonData();
		}else {
			XMLDataHelper.setXMLCommonData(); 
		}
	}
	
	/**
	 * Retrieves Common value from loaded data. Method returns blank in case key is not defined.
	 * 
	 * @param keyword CommonKeyValue
	 * @return String
	 */
	public String getCommonData(String keyword) {
		// A missing key returns an empty string rather than null. Callers can concatenate the
		// result without a null check, but they cannot tell a missing key from a blank value.
		if (ExecutionSession.hmCommonData.containsKey(keyword)) {
			return ExecutionSession.hmCommonData.get(keyword);
		}
		return "";
	}

	/**
	 * Retrieves Common value from loaded data. Method returns blank in case key is not defined.
	 * 
	 * @param keyword Key name
	 * @return String
	 */
	public static String getExcelCommonData(String keyword) {
		// This does the same lookup as getCommonData, but it is static, so it can be called
		// without a DataTable instance.
		if (ExecutionSession.hmCommonData.containsKey(keyword)) {
			return ExecutionSession.hmCommonData.get(keyword);
		}
		return "";
	}
}

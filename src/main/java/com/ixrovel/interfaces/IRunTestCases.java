package com.ixrovel.interfaces;

import com.ixrovel.model.TestCase;

/**
 * Runs one test case in the run mode's own way.
 */
public interface IRunTestCases {
	void setTestCase(TestCase testCase);

	void runTestCase() throws Exception;

	void runDeviceTestCase() throws Exception;
}

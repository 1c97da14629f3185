/*
 * Runs one TestCase through NonBDDRunner on a worker thread, either as a standard browser run or,
 * when executeMultiBrowser is set, as a SauceLab multi-browser run. setTestCase must be called
 * before run(), and run() does nothing when HelperClass.baseModel.deviceAutomation is on. Both
 * paths run the case, may post its status to ALM (logging errors), set executionCompleted and
 * print the result. runTestCase generates the ordinary summary only outside the SauceLab
 * multi-browser run type, and runSauceMultiBrowser always generates the multi-browser summary.
 */
package com.ixrovel.interfaceimpl;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.ALMRest;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.interfaces.IRunTestCases;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;
import com.ixrovel.reports.SummaryReport;
import com.ixrovel.setup.NonBDDRunner;

public class NonBDDRunTestCases implements IRunTestCases, Runnable {

	private TestCase testCase;
	/**
	 * As a Java field this starts false, so runTestCase is chosen unless a caller sets it.
	 */
	public boolean executeMultiBrowser;

	public TestCase getTestCase() {
		return this.testCase;
	}

	public void setTestCase(TestCase testCase) {
		this.testCase = testCase;
	}

	@Override
	public void runTestCase() throws Exception {

		TestCase currentTestCase = getTestCase();
		// The requested flag is read before the branch below overwrites it.
		boolean runMultipleIteration = currentTestCase.runIterations;
		int iterationCount = HelperClass.getIterationCount(currentTestCase);
		// The shared counter is bumped here only outside the SauceLab multi-browser run type,
		// which instead adds the browser version to the log line.
		if (HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser) {
			ExecutionSession.TestCaseExecuted = ExecutionSession.TestCaseExecuted + 1;
			System.out.println(
					"Executing test case : " + currentTestCase.testCaseName + " on browser - " + currentTestCase.browserName);
		} else {
			System.out.println("Executing test case : " + currentTestCase.testCaseName + " on browser - "
					+ currentTestCase.browserName + " " + currentTestCase.browserVersion);
		}

		// For example, true with a count of 2 runs two iterations, while true with a count of 1,
		// or false, runs one iteration and resets the flag to false.
		if (runMultipleIteration && iterationCount > 1) {
			currentTestCase.runIterations = true;
			NonBDDRunner.runMultipleIterations(currentTestCase, iterationCount);
		} else {
			currentTestCase.runIterations = false;
			NonBDDRunner.runOneIteration(currentTestCase);
		}

		// An ALM failure is logged and swallowed, so completion and reporting still proceed.
		try {
			if (HelperClass.baseModel.almUpdateResults
					&& HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser) {
				ALMRest almRest = new ALMRest(currentTestCase);
				almRest.almUpdateTCStatus();
			}

		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());
		}

		// Skipped if the NonBDDRunner call above throws, because that exception propagates to
		// run().
		currentTestCase.executionCompleted = true;

		// SauceLab multi-browser run types get neither the banner nor the summary here.
		if (HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser) {
			System.out.println(
					"********************************************************************************");
			System.out.println("Test case '" + currentTestCase.testCaseName + "' result : " + currentTestCase.overAllResult);
			System.out.println(
					"********************************************************************************");
			SummaryReport report = new SummaryReport();
			report.generateSummaryReport();
		}
	}

	/**
	 * Bumps the counter on every call, runs the case once through the multi-browser runner, and
	 * updates ALM without checking the run type.
	 */
	public void runSauceMultiBrowser() throws Exception {

		TestCase currentTestCase = getTestCase();
		ExecutionSession.TestCaseExecuted = ExecutionSession.TestCaseExecuted + 1;
		NonBDDRunner.runSauceMultiBrowser(currentTestCase);

		try {
			if (HelperClass.baseModel.almUpdateResults) {
				ALMRest almRest = new ALMRest(currentTestCase);
				almRest.almUpdateTCStatus();
			}
		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());
		}

		currentTestCase.executionCompleted = true;
		System.out.println(
				"********************************************************************************");
		System.out.println("Test case '" + currentTestCase.testCaseName + "' result : " + currentTestCase.overAllResult);
		System.out.println(
				"********************************************************************************");
		SummaryReport report = new SummaryReport();
		report.generateSummaryReportMB();
	}

	@Override
	public void runDeviceTestCase() throws Exception {

	}

	@Override
	public void run() {

		// When deviceAutomation is on, neither path runs, and exceptions from a chosen path are
		// printed, not rethrown.
		try {
			if (!HelperClass.baseModel.deviceAutomation) {
				if (!executeMultiBrowser) {
					runTestCase();
				} else {
					runSauceMultiBrowser();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

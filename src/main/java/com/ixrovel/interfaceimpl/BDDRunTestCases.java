/*
 * Runs one TestCase through BDDRunner on a worker thread, as a standard browser run, a SauceLab
 * multi-browser run, a single-device run or a parallel-device run. run() picks the path from the
 * shared HelperClass.baseModel.deviceAutomation setting and the executeMultiBrowser and
 * executeDeviceParallel flags. setTestCase must be called before run() on every path except the
 * parallel-device one, which reads device instead. The three test-case paths run the case, may
 * post its status to ALM, set executionCompleted and print the result, and the browser paths can
 * also rebuild a summary report.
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
import com.ixrovel.setup.BDDRunner;

public class BDDRunTestCases implements IRunTestCases, Runnable {

	/**
	 * If this is left null, each test-case path fails with a NullPointerException on its first
	 * field read, and run() catches and prints it.
	 */
	private TestCase testCase;

	/**
	 * run() reads this only when deviceAutomation is off, where it selects runSauceMultiBrowser
	 * over runTestCase.
	 */
	public boolean executeMultiBrowser = false;
	/**
	 * run() reads this only when deviceAutomation is on, where it selects runDeviceParallel over
	 * runDeviceTestCase.
	 */
	public boolean executeDeviceParallel = false;
	/**
	 * Read only on the parallel-device path, where it is passed straight to
	 * BDDRunner.runDeviceParallel.
	 */
	public String device;
	
	public TestCase getTestCase() {
		return this.testCase;
	}

	public void setTestCase(TestCase testCase) {
		this.testCase = testCase;
	}

	@Override
	public void runTestCase() throws Exception {

		TestCase currentTestCase = getTestCase();
		// The requested flag is captured here before the branch below overwrites it.
		boolean runMultipleIteration = currentTestCase.runIterations;
		int iterationCount = HelperClass.getIterationCount(currentTestCase);

		// In a SauceLab multi-browser run type this method does not bump the shared counter and
		// adds the browser version to the log line.
		if (HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser) {
			ExecutionSession.TestCaseExecuted = ExecutionSession.TestCaseExecuted + 1;
			System.out.println(
					"Executing test case : " + currentTestCase.testCaseName + " on browser - " + currentTestCase.browserName);
		} else {
			System.out.println("Executing test case : " + currentTestCase.testCaseName + " on browser - "
					+ currentTestCase.browserName + " " + currentTestCase.browserVersion);
		}

		// For example, a flag of true with a count of 3 runs three iterations. True with a count
		// of 1, or false with any count, runs one iteration and resets the flag to false.
		if (runMultipleIteration && iterationCount > 1) {
			currentTestCase.runIterations = true;
			BDDRunner.runMultipleIterations(currentTestCase, iterationCount);
		} else {
			currentTestCase.runIterations = false;
			BDDRunner.runOneIteration(currentTestCase);
		}
	

		// ALM failures are logged and swallowed, so the completion flag and the report below still
		// happen.
		try {
			if (HelperClass.baseModel.almUpdateResults
					&& HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser) {
				ALMRest almRest = new ALMRest(currentTestCase);
				almRest.almUpdateTCStatus();
			}

		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());
		}

		// This runs whatever the ALM outcome, but if the runner call above throws, it is never
		// reached.
		currentTestCase.executionCompleted = true;

		// SauceLab multi-browser run types skip the banner and the summary here.
		if (HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser) {
			if (currentTestCase.overAllResult == EnumClass.OverAllResult.NA) {
				System.out.println("test case is NA ");
			}
			System.out.println(
					"********************************************************************************");
			System.out.println("Test case '" + currentTestCase.testCaseName + "' result : " + currentTestCase.overAllResult);
			System.out.println(
					"********************************************************************************");
			
			// A new report is generated after each finished test case, not once at the end.
			SummaryReport report = new SummaryReport();
			report.generateSummaryReport();
		}

	}

	/**
	 * The multi-browser counterpart of runTestCase bumps the counter every time and makes one
	 * runSauceMultiBrowser call with no iteration handling. It also updates ALM without checking
	 * the run type.
	 */
	public void runSauceMultiBrowser() throws Exception {

		TestCase currentTestCase = getTestCase();
		ExecutionSession.TestCaseExecuted = ExecutionSession.TestCaseExecuted + 1;
		BDDRunner.runSauceMultiBrowser(currentTestCase);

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
		// Uses the multi-browser summary variant rather than generateSummaryReport.
		SummaryReport report = new SummaryReport();
		report.generateSummaryReportMB();
	}

	/**
	 * Follows the same iteration rule as runTestCase, but a single run goes through runDevice, the
	 * counter is always bumped, and no summary report is generated.
	 */
	@Override
	public void runDeviceTestCase() throws Exception {

		TestCase currentTestCase = getTestCase();
		boolean runMultipleIteration = currentTestCase.runIterations;
		int iterationCount = HelperClass.getIterationCount(currentTestCase);

		System.out.println("Executing test case : " + currentTestCase.testCaseName);
		ExecutionSession.TestCaseExecuted = ExecutionSession.TestCaseExecuted + 1;

		if (runMultipleIteration && iterationCount > 1) {
			currentTestCase.runIterations = true;
			BDDRunner.runMultipleIterations(currentTestCase, iterationCount);
		} else {
			currentTestCase.runIterations = false;
			BDDRunner.runDevice(currentTestCase);
		}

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
	
	}

	/**
	 * Builds a new BDDRunner for the device, and testCase, the counter, ALM and executionCompleted
	 * are not touched here.
	 */
	public void runDeviceParallel() throws Exception {

		BDDRunner bddRunner = new BDDRunner();
		bddRunner.runDeviceParallel(device);

	}

	@Override
	public void run() {

		// Any exception from the chosen path is printed and the thread ends without rethrowing.
		try {
			if (!HelperClass.baseModel.deviceAutomation) {
				if (!executeMultiBrowser) {
					runTestCase();
				} else {
					runSauceMultiBrowser();
				}
			} else {
				if (executeDeviceParallel) {
					runDeviceParallel();
				} else {
					runDeviceTestCase();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

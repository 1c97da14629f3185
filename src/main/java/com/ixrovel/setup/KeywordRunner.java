/*
 * Runs the selected test cases according to the configured run type, then writes the Excel list of
 * failed cases, builds the summary report and optionally sends email. runTestCases picks one of
 * three paths: a sequential loop, or one of two Sauce Labs schedulers. The schedulers feed
 * KeywordRunTestCase tasks into executors, limited by the configured thread count, and poll each
 * TestCase's overAllResult and executionCompleted fields to tell when a slot frees up. The static
 * runOneIteration and runMultipleIteration methods each drive one test case. They open a browser
 * through Driver, build one step-class instance per keyword class by reflection around a shared
 * DataClass, call each keyword method by name and stop at the first failing step, with
 * managePOObjects optionally carrying page-object fields between step classes.
 */
package com.ixrovel.setup;

import com.ixrovel.dao.DataClass;
import com.ixrovel.dao.Driver;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Keyword;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.DataTable;
import com.ixrovel.helper.EmailHelper;
import com.ixrovel.helper.ExcelHelper;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.interfaceimpl.KeywordRunTestCase;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;
import com.ixrovel.reports.Report;
import com.ixrovel.reports.SummaryReport;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.openqa.selenium.WebDriver;

/**
 * This class is used to execute a test case on different execution mode
 *
 */
public class KeywordRunner {

	/**
	 * It basically controls the flow of all the execution of test cases based
	 * on the configuration file settings
	 * 
	 * @throws Exception
	 */
	public void runTestCases() throws Exception {
		// Execution finishes before anything below runs, so the failed-case list and the reports
		// see the results this run produced.
		executeSeleniumTestCases();

		ExcelHelper.addFailedTCToExcel();

		SummaryReport report = new SummaryReport();
		// Multi-browser runs get their own summary layout, and every other run type uses the final
		// summary report; executeOnSauceLab and executeMultiBrowserSauceLab also build a summary
		// report of their own before control returns here.
		if (HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser)
			report.generateFinalSummaryReport();

		else
			report.generateSummaryReportMB();

		// The HTML report is opened only when ExecutionSession does not flag a Jenkins run.
		if (!ExecutionSession.isJenkinsExecute)
			report.openHTMLSummaryReport();

		if (HelperClass.baseModel.sendEmail) {
			HomerLogger.getInstance().info("Sending Email to the Stakeholders");
			EmailHelper.sendEmail();
		}
	}

	private void executeSeleniumTestCases() throws IOException, Exception {
		// Any run type other than the two Sauce Labs ones, including SingleThread, runs
		// sequentially on the calling thread.
		switch (HelperClass.baseModel.executionRunType) {
		case SingleThread:
			executeTestCases();
			break;
		case SauceLabs:
			executeOnSauceLab();
			break;
		case SauceLabMultiBrowser:
			executeMultiBrowserSauceLab();
			break;
		default:
			executeTestCases();
			break;
		}
	}

	/**
	 * This method is used to execute test case locally on single thread
	 * 
	 * @throws IOException
	 */
	public void executeTestCases() throws IOException {

		// One runner object is reused for every test case, which works here because the loop runs
		// them one at a time.
		KeywordRunTestCase runTestCases = new KeywordRunTestCase();
		try {

			// With nothing selected the JVM exits with status 0, so none of the reporting or email
			// steps in runTestCases run.
			if (ExecutionSession.lstTestCase.isEmpty()) {
				HomerLogger.getInstance().severe(
						"Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
				System.exit(0);
			}
			for (TestCase testCase : ExecutionSession.lstTestCase) {
				runTestCases.setTestCase(testCase);
				runTestCases.runTestCase();
			}
		} catch (Exception ex) {
			// An exception from any test case ends the loop, so later test cases in the list are
			// not run; only the message is logged.
			HomerLogger.getInstance().severe(ex.getMessage());
		}
	}

	/**
	 * This method provides support for executing a particular test case in
	 * multiple iteration using For Loop
	 * 
	 * @param testCase For particular test case
	 * @param iterationCount Iteration No Count
	 */
	public static void runMultipleIterations(TestCase testCase,
			int iterationCount) throws Exception {
		// Delegates to runMultipleIteration with the same arguments.
		runMultipleIteration(testCase, iterationCount);
	}

	/**
	 * This method is used to execute a test case on single iteration each
	 * thread
	 * 
	 * @param currentTestCase
	 */
	public static void runOneIteration(TestCase currentTestCase)
			throws Exception {
		boolean exceptionOccured = false;
		// Each run gets its own data table, report and browser; the finally clause below quits
		// this driver on every exit from the keyword loop's try block.
		DataTable dataTable = TestSetUp.getDataHelper(currentTestCase);
		Report report = new Report(currentTestCase);
		Driver driverClass = new Driver();
		WebDriver driver = driverClass.getWebDriver(currentTestCase);
		report.driver = driver;
		report.setBrowserCapabilities();

		// CommonData is loaded by name and built through its no-argument constructor; this one
		// instance goes into the DataClass that every step-class instance of this run receives.
		String className = "com.ixrovel.dao.CommonData";
		Class<?> commonDataClass = Class.forName(className);
		Object commonData = commonDataClass.newInstance();

		DataClass ih = new DataClass(report, driver, dataTable, commonData);
		report.generateHeader();

		Class<?> stepDefnClass = null;
		Object stepDefnInstance = null;
		Method stepDefnMethod = null;
		Constructor<?> constructor = null;

		// mapObject caches one step-class instance per class name, so keywords of the same class
		// share that instance's fields within this test case.
		HashMap<String, Object> mapObject = new HashMap<String, Object>();
		HashMap<String, Field> poMap = getPOMap();

		// prevClass starts at the first keyword's class so the first keyword never triggers a
		// page-object copy; an empty keyword list makes get(0) throw before the try block is
		// entered.
		String prevClass = currentTestCase.lstKeyword.get(0).className;
		// classFieldMap records, per step class, which page-object names have already been filled
		// in that class's instance.
		HashMap<String, HashMap<String, Boolean>> classFieldMap = new HashMap<String, HashMap<String, Boolean>>();

		try {
		for (Keyword keyword : currentTestCase.lstKeyword) {
			// A keyword whose class was not resolved stops the run without recording an error
			// step; the footer is still generated below.
			if (keyword.className == null) {
				System.out
						.println("step method is not matching : " + keyword.methodName);
				break;
			}

			report.addNewKeyword(keyword.methodName);
			dataTable.methodName = keyword.methodName;

			// Must run before the step is invoked so the step reads the sub-iteration number meant
			// for this call.
			setDataTableSubIteration(dataTable, keyword.methodName);

			if (!mapObject.containsKey(keyword.className)) {
				stepDefnClass = Class.forName(keyword.className);
				constructor = stepDefnClass.getConstructor(DataClass.class);
				stepDefnInstance = constructor.newInstance(ih);

				mapObject.put(keyword.className, stepDefnInstance);

				// Every configured page-object name starts as not yet filled for this newly
				// created class.
				if (HelperClass.baseModel.managePOMObjects) {
					HashMap<String, Boolean> classMap = new HashMap<String, Boolean>();
					for (String poObj : ExecutionSession.lstPOObjects) {
						classMap.put(poObj, false);
					}
					classFieldMap.put(keyword.className, classMap);
				}
			} else
				stepDefnInstance = mapObject.get(keyword.className);

			// Page objects are carried over only when the class differs from the previous keyword's.
			if (HelperClass.baseModel.managePOMObjects && !prevClass.equalsIgnoreCase(keyword.className))
				managePOObjects(keyword, classFieldMap, mapObject, stepDefnInstance, poMap, prevClass);

			// Only public methods with no parameters are found; a missing method throws
			// NoSuchMethodException, which is not caught here and leaves the method through the
			// finally clause.
			stepDefnMethod = stepDefnInstance.getClass().getMethod(
					keyword.methodName);
			
			try {
				// Exceptions thrown by the step itself arrive wrapped in
				// InvocationTargetException.
				stepDefnMethod.invoke(stepDefnInstance);
			}

			catch (InvocationTargetException iTE) {
				HomerLogger.logTestCaseError(currentTestCase, ExceptionUtils.getStackTrace(iTE.getTargetException()));
				exceptionOccured = true;
				// Classification works on the exception's toString text, which includes its class
				// name and message. A NullPointerException becomes a null error step and a
				// NoSuchWindowException a closed-browser step. Anything else is a generic error
				// unless its trimmed message is exactly "Custom Error"; a null message turns into
				// the text "null" through String.valueOf and so counts as generic.
				if (iTE.getTargetException().toString()
						.contains("NullPointerException")
						&& !iTE.getTargetException().toString()
								.contains("NoSuchWindowException"))
					report.addNullErrorStep();

				else if (iTE.getTargetException().toString()
						.contains("NoSuchWindowException"))
					report.browserClosedStep();

				else if (!"Custom Error".equals(String.valueOf(iTE.getTargetException().getMessage()).trim())) {
					report.addErrorStep();
				}

			}
			// The first failing step ends the test case; later keywords are skipped, but the
			// footer is still written.
			if (exceptionOccured)
				break;

			// Only a keyword that completed updates prevClass, which decides whether the next
			// keyword triggers managePOObjects.
			prevClass = keyword.className;
			keyword = null;
		}

		currentTestCase.scenario=null;
		report.generateFooter();
		} finally {
		// Runs even when a reflective call or a page-object copy throws, so the browser session is
		// released on those paths too.
		Driver.quitDriver(driver, currentTestCase.sauceLabFlag);
		}
	}

	/**
	 * Sub-iterations apply only when the current iteration's data has a non-empty SubIteration
	 * value. In that case each method name counts its own calls in stepSubIterationMap, so a step
	 * called three times sees subIteration 1, then 2, then 3.
	 */
	private static void setDataTableSubIteration(DataTable dataTable,
			String methodName) {
		/* Implementation for Sub-Iteration */
		if (dataTable.currentItdataMap.containsKey("SubIteration")
				&& !dataTable.currentItdataMap.get("SubIteration").isEmpty()) {
			// True when the method has not yet run with this data table.
			if (!dataTable.stepSubIterationMap.containsKey(methodName) == true) {
				dataTable.stepSubIterationMap.put(methodName, 1);
				dataTable.subIteration = 1;
			}

			else {
				// Increments the count and stores it back so the next call of the same method sees
				// the following number.
				dataTable.subIteration = dataTable.stepSubIterationMap
						.get(methodName);
				dataTable.subIteration++;
				dataTable.stepSubIterationMap
						.put(methodName, dataTable.subIteration);
			}
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : getPOMap
	 **Procedure Description  : With ManagePOMObjects, maps each page object to its field, none found yet
	 *****************************************************************************************/
	private static HashMap<String, Field> getPOMap() {
		// Returns null when page-object management is off; the result reaches managePOObjects only
		// when that setting is on.
		HashMap<String, Field> poMap = null;
		if (HelperClass.baseModel.managePOMObjects) {
			poMap = new HashMap<String, Field>(ExecutionSession.lstPOObjects.size());
			for (String fieldname : ExecutionSession.lstPOObjects) {
				// Each name starts with no Field; managePOObjects records the Field it first
				// copies through.
				poMap.put(fieldname, null);
			}
		}
		return poMap;
	}

	/**
	 * Copies page-object fields from the previous class's instance into the current one, so a page
	 * object built in one step class is reused by the next. It requires classFieldMap to hold the
	 * keyword's class, and it requires the fields to be declared on the direct superclass of both
	 * instances.
	 */
	public static void managePOObjects(Keyword keyword,
			HashMap<String, HashMap<String, Boolean>> classFieldMap,
			HashMap<String, Object> mapObject, Object stepDefnInstance,
			HashMap<String, Field> poMap, String prevClass) throws Exception {

		Object prevBaseInstance = null;

		// The entry for the current class exists because that class's first keyword created it
		// under the same setting.
		HashMap<String, Boolean> currentClassPOStatus = classFieldMap
				.get(keyword.className);

		for (Map.Entry<String, Boolean> classEntry : currentClassPOStatus
				.entrySet()) {
			// A name is copied only if it is not yet filled for this class and the previous class
			// has an instance in mapObject.
			if (!Boolean.valueOf(classEntry.getValue().toString())
					&& mapObject.containsKey(prevClass)) {
				prevBaseInstance = mapObject.get(prevClass);
				Field mapField = poMap.get(classEntry.getKey());
				// Once a Field is known for this name, its value is read from the previous
				// instance and written into the current one. This branch leaves the flag false, so
				// the copy repeats on every later switch into this class. Field.get throws
				// IllegalArgumentException if the previous instance is not of the Field's
				// declaring class.
				if (mapField != null) {
					Field fnew = stepDefnInstance.getClass().getSuperclass()
							.getDeclaredField(classEntry.getKey().toString());
					fnew.setAccessible(true);
					fnew.set(stepDefnInstance, mapField.get(prevBaseInstance));
				} else {
					// Reading through the current class's superclass field succeeds only when the
					// previous instance also extends that superclass. A null value means the
					// previous class holds no such page object, so nothing is copied and the name
					// stays unfilled.
					Field fnew = stepDefnInstance.getClass().getSuperclass()
							.getDeclaredField(classEntry.getKey().toString());
					fnew.setAccessible(true);
					Object obj = fnew.get(prevBaseInstance);
					if (obj == null)
						continue;

					// The value is read again through the previous class's own superclass field
					// before it is copied.
					Field fOld = prevBaseInstance.getClass().getSuperclass()
							.getDeclaredField(classEntry.getKey().toString());
					fOld.setAccessible(true);
					obj = fOld.get(prevBaseInstance);

					if (obj != null) {
						fnew = stepDefnInstance
								.getClass()
								.getSuperclass()
								.getDeclaredField(
										classEntry.getKey().toString());
						fnew.setAccessible(true);

						fOld.setAccessible(true);
						fnew.set(stepDefnInstance, obj);

						// The Field is stored under the page-object name, matched
						// case-insensitively, so later switches take the direct-copy branch above.
						for (Map.Entry<String, Field> poEntry : poMap
								.entrySet()) {
							if (poEntry
									.getKey()
									.toString()
									.equalsIgnoreCase(
											classEntry.getKey().toString())) {
								poEntry.setValue(fnew);
								break;
							}
						}

						// Marks the name as filled for this class, so this lookup path is not
						// taken again for it.
						classEntry.setValue(true);
					}
				}
			}

		}
	}

	/**
	 * Runs a test case's keyword list iterationCount times on one browser, report and data table.
	 * With a count of 3 the keyword loop runs for i = 1, 2 and 3; zero or a negative count runs no
	 * keywords but still writes the header and footer. mapObject, classFieldMap and prevClass
	 * persist across iterations, so step instances and copied page objects carry from one
	 * iteration into the next.
	 */
	public static void runMultipleIteration(TestCase currentTestCase,
			int iterationCount) throws Exception {
		boolean exceptionOccured = false;
		DataTable dataTable = TestSetUp.getDataHelper(currentTestCase);
		Report report = new Report(currentTestCase);
		Driver driverClass = new Driver();
		WebDriver driver = driverClass.getWebDriver(currentTestCase);
		report.driver = driver;
		report.setBrowserCapabilities();

		String className = "com.ixrovel.dao.CommonData";
		Class<?> commonDataClass = Class.forName(className);
		Object commonData = commonDataClass.newInstance();

		DataClass ih = new DataClass(report, driver, dataTable, commonData);
		// The total count must be set before the header is generated.
		report.setTotalIterationCount(iterationCount);
		report.generateHeader();

		Class<?> stepDefnClass = null;
		Object stepDefnInstance = null;
		Method stepDefnMethod = null;
		Constructor<?> constructor = null;

		HashMap<String, Object> mapObject = new HashMap<String, Object>();
		HashMap<String, Field> poMap = getPOMap();
		String prevClass = currentTestCase.lstKeyword.get(0).className;
		HashMap<String, HashMap<String, Boolean>> classFieldMap = new HashMap<String, HashMap<String, Boolean>>();

		// To Execute In Multiple Iteration Using For Loop
		try {
		for (int i = 1; i <= iterationCount; i++) {

			// The failure flag is reset per iteration, so a failing step ends only the current
			// iteration and the next one starts again from the first keyword.
			exceptionOccured = false;
			// Points data lookups and report entries at iteration i before its keywords run.
			dataTable.setToCurrentIteration(i);
			report.setCurrentIteration(i);
			for (Keyword keyword : currentTestCase.lstKeyword) {

				// This break leaves only the current iteration's keyword loop; later iterations
				// still run.
				if (keyword.className == null) {
					System.out.println("step method is not matching : "
							+ keyword.methodName);
					break;
				}

				report.addNewKeyword(keyword.methodName);
				dataTable.methodName = keyword.methodName;

				setDataTableSubIteration(dataTable, keyword.methodName);

				if (!mapObject.containsKey(keyword.className)) {

					stepDefnClass = Class.forName(keyword.className);
					constructor = stepDefnClass
							.getConstructor(DataClass.class);
					stepDefnInstance = constructor.newInstance(ih);

					mapObject.put(keyword.className, stepDefnInstance);

					if (HelperClass.baseModel.managePOMObjects) {
						HashMap<String, Boolean> classMap = new HashMap<String, Boolean>();
						for (String poObj : ExecutionSession.lstPOObjects) {
							classMap.put(poObj, false);
						}

						classFieldMap.put(keyword.className, classMap);
					}
				} else
					stepDefnInstance = mapObject.get(keyword.className);

				if (HelperClass.baseModel.managePOMObjects && !prevClass.equalsIgnoreCase(keyword.className))
					managePOObjects(keyword, classFieldMap, mapObject, stepDefnInstance, poMap, prevClass);

				stepDefnMethod = stepDefnInstance.getClass().getMethod(
						keyword.methodName);
				try {
					stepDefnMethod.invoke(stepDefnInstance);
				}

				catch (InvocationTargetException iTE) {
					HomerLogger.logTestCaseError(currentTestCase, ExceptionUtils.getStackTrace(iTE.getTargetException()));
					exceptionOccured = true;
					if (iTE.getTargetException().toString()
							.contains("NullPointerException")
							&& !iTE.getTargetException().toString()
									.contains("NoSuchWindowException"))
						report.addNullErrorStep();

					else if (iTE.getTargetException().toString()
							.contains("NoSuchWindowException"))
						report.browserClosedStep();

					else if (!"Custom Error".equals(String.valueOf(iTE.getTargetException().getMessage()).trim()))
						report.addErrorStep();

				}
				if (exceptionOccured) {
					break;
				}
				prevClass = keyword.className;
				keyword = null;
			}
		}
		// One footer is written after all iterations.
		report.generateFooter();
		} finally {
		Driver.quitDriver(driver, currentTestCase.sauceLabFlag);
		}
	}

	/*******************************
	 * Sauce Labs
	 *****************************************/

	/**
	 * This method is used to execute test case on SauceLab on single/multiple
	 * threads
	 * 
	 * @throws Exception
	 */
	public void executeOnSauceLab() throws Exception {

		KeywordRunTestCase runTestCases;
		// Same empty-selection exit as executeTestCases.
		if (ExecutionSession.lstTestCase.isEmpty()) {
			HomerLogger.getInstance().severe(
					"Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
			System.exit(0);
		}

		List<TestCase> lstSauceLabTC = ExecutionSession.lstTestCase;
		int count = lstSauceLabTC.size();
		int runTestCaseCount = 0;

		// The slot count is the smaller of the test-case count and runNoofThreads: 10 test cases
		// with 4 threads give 4 slots, and 3 test cases with 4 threads give 3.
		if (lstSauceLabTC.size() != 0
				&& lstSauceLabTC.size() < HelperClass.baseModel.runNoofThreads)
			runTestCaseCount = lstSauceLabTC.size();
		else if (lstSauceLabTC.size() == 0)
			runTestCaseCount = 0;
		else
			runTestCaseCount = HelperClass.baseModel.runNoofThreads;

		ExecutorService servicePoolSauceLab = null;
		if (runTestCaseCount > 0)
			servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
		int threadCnt = 0;
		List<Integer> lstTestCasesInExecution = new ArrayList<Integer>();
		int runningThreadCont = 0;
		int testCaseIndex = -1;
		// The pause after a slot is freed is 700 ms below 50 slots and 1500 ms otherwise.
		int threadWait = (runTestCaseCount < 50) ? 700 : 1500;

		if (count != 0) {
			while (threadCnt < count) {

				// A shut-down executor is replaced by a fresh fixed pool before any further
				// submission.
				if (servicePoolSauceLab.isShutdown()) {
					servicePoolSauceLab = Executors
							.newFixedThreadPool(runTestCaseCount);
				}

				// Once a test case is in flight, this blocks until one of them reports
				// completion, then frees its slot. Later submissions go to a new single-thread
				// executor.
				if (lstTestCasesInExecution.size() >= 1) {
					testCaseIndex = getTestCaseExecuted(
							lstTestCasesInExecution, lstSauceLabTC);

					lstTestCasesInExecution.remove(Integer.valueOf(testCaseIndex));
					// Shutting down does not stop tasks already submitted to this executor; they
					// keep running while new submissions go to the replacement.
					servicePoolSauceLab.shutdown();
					servicePoolSauceLab = Executors
							.newSingleThreadExecutor();
					Thread.sleep(threadWait);
					runningThreadCont--;
				}

				// The first pass fills all slots, and each later pass submits one test case into
				// the slot just freed. For example, 5 test cases with 2 slots start indices 0 and
				// 1, then 2, 3 and 4 each start after some running case completes.
				while (runningThreadCont < runTestCaseCount && threadCnt < count) {
					runningThreadCont++;
					lstTestCasesInExecution.add(threadCnt);

					TestCase testCase = lstSauceLabTC.get(threadCnt);
					// Each submission gets its own runner object, so a test case still starting
					// is not replaced by the next one.
					runTestCases = new KeywordRunTestCase();
					runTestCases.setTestCase(testCase);
					servicePoolSauceLab.execute(runTestCases);
					threadCnt++;
					// Each submission is followed by an 800 ms pause.
					Thread.sleep(800);
				}
			}
			// Only the current executor is awaited, for up to 15000 seconds; tasks on executors
			// shut down earlier are covered by waitForTestCaseExecuted below.
			servicePoolSauceLab.shutdown();
			servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
		}
		waitForTestCaseExecuted(lstSauceLabTC);
		try {
			SummaryReport report = new SummaryReport();
			report.generateFinalSummaryReport();
		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());
		}
	}

	/**
	 * To execute in MultiBrowser Sauce Lab, to generate the summary report for
	 * all the Sauce Lab Test Cases if any
	 * 
	 * @throws Exception
	 */
	public void executeMultiBrowserSauceLab() throws Exception {
		KeywordRunTestCase runTestCases;
		List<TestCase> lstSauceLabTC = ExecutionSession.lstTestCase;
		int count = lstSauceLabTC.size();
		int runTestCaseCount = 0;

		// Slots are sized as in executeOnSauceLab, but an empty list does not exit here: it skips
		// the scheduling loop and still generates the summary report.
		if (ExecutionSession.lstTestCase.size() != 0
				&& ExecutionSession.lstTestCase.size() < HelperClass.baseModel.runNoofThreads)
			runTestCaseCount = ExecutionSession.lstTestCase.size();
		else
			runTestCaseCount = HelperClass.baseModel.runNoofThreads;

		ExecutorService servicePoolSauceLab = null;
		if (runTestCaseCount > 0)
			servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
		int threadCnt = 0;
		List<Integer> lstTestCasesInExecution = new ArrayList<Integer>();
		int runningThreadCont = 0;
		int testCaseIndex = -1;
		int threadWait = (runTestCaseCount < 50) ? 700 : 1500;

		if (count != 0) {
			while (threadCnt < count) {

				if (servicePoolSauceLab.isShutdown()) {
					servicePoolSauceLab = Executors
							.newFixedThreadPool(runTestCaseCount);
				}

				if (lstTestCasesInExecution.size() >= 1) {
					testCaseIndex = getTestCaseExecuted(
							lstTestCasesInExecution, lstSauceLabTC);
					lstTestCasesInExecution.remove(Integer.valueOf(testCaseIndex));
					servicePoolSauceLab.shutdown();
					servicePoolSauceLab = Executors
							.newSingleThreadExecutor();
					Thread.sleep(threadWait);
					runningThreadCont--;
				}

				while (runningThreadCont < runTestCaseCount && threadCnt < count) {
					runningThreadCont++;
					lstTestCasesInExecution.add(threadCnt);
					TestCase testCase = lstSauceLabTC.get(threadCnt);
					runTestCases = new KeywordRunTestCase();
					// The flag marks each runner for multi-browser execution; what it changes is
					// handled inside KeywordRunTestCase.
					runTestCases.executeMultiBrowser = true;
					runTestCases.setTestCase(testCase);
					servicePoolSauceLab.execute(runTestCases);
					threadCnt++;
					Thread.sleep(800);
				}
			}
			servicePoolSauceLab.shutdown();
			servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
		}
		waitForTestCaseExecuted(lstSauceLabTC);
		try {
			SummaryReport report = new SummaryReport();
			// This mode uses generateSummaryReport rather than generateFinalSummaryReport.
			report.generateSummaryReport();
		} catch (Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());
		}
	}

	/**
	 * This method is used to execute single test case for multiple browsers
	 * multiple thread
	 * 
	 * @param testCase
	 */
	public static void runSauceMultiBrowser(TestCase testCase) throws Exception {
		KeywordRunTestCase runTestCases;
		if (ExecutionSession.lstTestCase.isEmpty()) {
			HomerLogger.getInstance().severe(
					"Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
			System.exit(0);
		}

		// One thread per configured Sauce capability, so all browser copies of the test case can
		// run at the same time.
		int runTestCaseCount = ExecutionSession.lstSauceCapability.size();
		ExecutorService servicePoolSauceLab = null;
		if (runTestCaseCount > 0)
			servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);

		// The per-browser copies of this test case are looked up by its name in multiBrowserMap.
		List<TestCase> lstSauceTC = ExecutionSession.multiBrowserMap
				.get(testCase.testCaseName);
		for (TestCase browserTc : lstSauceTC) {
			runTestCases = new KeywordRunTestCase();
			runTestCases.setTestCase(browserTc);
			servicePoolSauceLab.execute(runTestCases);
			Thread.sleep(700);
		}
		servicePoolSauceLab.shutdown();
		// Waits up to 15000 seconds for the browser runs before their step counts are combined.
		servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);

		setSauceLabTcStatus(testCase, lstSauceTC);

		Report rptTCMultiBrowser = new Report();
		rptTCMultiBrowser.generateSauceMultiBrowser(lstSauceTC);

	}

	/**
	 * Sums the passed and failed step counts over the browser copies into the parent test case,
	 * and any failed step makes it FAIL. For example, 5 passed and 0 failed plus 4 passed and 1
	 * failed give 9 passed, 1 failed and FAIL; an empty list gives 0, 0 and PASS.
	 */
	public static void setSauceLabTcStatus(TestCase testCase,
			List<TestCase> lstSauceTc) {
		int noOfStepsPassed = 0;
		int noofStepsFailed = 0;

		for (TestCase sauceTC : lstSauceTc) {

			noOfStepsPassed += sauceTC.noOfStepsPassed;
			noofStepsFailed += sauceTC.noOfStepsFailed;
		}

		testCase.noOfStepsPassed = noOfStepsPassed;
		testCase.noOfStepsFailed = noofStepsFailed;
		if (noofStepsFailed > 0)
			testCase.overAllResult = EnumClass.OverAllResult.FAIL;
		else
			testCase.overAllResult = EnumClass.OverAllResult.PASS;
	}

	/**
	 * Blocks by rescanning the in-flight indices until some test case has both a non-null
	 * overAllResult and executionCompleted set. It returns the first such index in list order and
	 * does not pause between scans.
	 */
	public int getTestCaseExecuted(List<Integer> lstTcToBeexecuted,
			List<TestCase> lstSauceLabTc) {
		int returnTCIndex = -1;
		boolean anyExecCompleted = false;
		while (anyExecCompleted == false) {
			for (Integer testCaseIndex : lstTcToBeexecuted) {
				if (lstSauceLabTc.get(testCaseIndex).overAllResult != null
						&& lstSauceLabTc.get(testCaseIndex).executionCompleted) {
					returnTCIndex = testCaseIndex;
					anyExecCompleted = true;
					break;
				}
			}
		}

		return returnTCIndex;

	}

	/**
	 * Waits for test cases that had started but not finished at the first scan. That pass collects
	 * those with a non-null overAllResult and executionCompleted false, and later passes return
	 * once none of them is still in that state. A case whose overAllResult is still null at the
	 * first scan is not waited for, and the loop gives up after 1000000 ms (about 16.7 minutes).
	 */
	public void waitForTestCaseExecuted(List<TestCase> lstSauceLabTc) {
		boolean allTCExecute = false;
		List<TestCase> lstTCNotExecuted = new ArrayList<TestCase>();
		boolean fstExecution = true;
		Date start = new Date();
		Date end = new Date();
		start = new Date();

		while (!allTCExecute) {
			allTCExecute = false;
			boolean tcExecutionCompleted = true;

			if (!fstExecution) {
				for (TestCase testCase : lstTCNotExecuted) {
					if (testCase.overAllResult != null
							&& !testCase.executionCompleted) {
						tcExecutionCompleted = false;
						break;
					}
				}
				if (tcExecutionCompleted)
					allTCExecute = true;
			}

			else {
				for (TestCase testCase : lstSauceLabTc) {
					if (testCase.overAllResult != null
							&& !testCase.executionCompleted) {
						lstTCNotExecuted.add(testCase);
						tcExecutionCompleted = false;
					}
				}
				if (tcExecutionCompleted)
					allTCExecute = true;

				fstExecution = false;
			}

			// end is refreshed only after this check, so the elapsed time lags by one pass.
			if (allTCExecute || (end.getTime() - start.getTime()) >= 1000000)
				break;

			end = new Date();
		}
	}

}

/*
 * Prepares and launches a test run: it reads folder paths and run configuration, then builds CI
 * filters from system properties when the thd.Environment property is set. Next it runs test
 * setup, logs into ALM for non-CI runs, records the start time and hands control to one runner
 * chosen by the configured run mode. The steps share state through static fields of
 * ExecutionSession and HelperClass.baseModel, so their order matters.
 */
package com.ixrovel.setup;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.helper.ALMRest;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.logger.HomerLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RunManager {

	static boolean exceptionOccured = false;

	/**
	 * The exit call is reached only if runTestCases returns normally; an exception from it leaves
	 * main before that point.
	 */
	public static void main(String[] args) throws Exception {
		new RunManager().runTestCases(args);
		// the HtmlUnit driver's idle worker threads would keep the JVM alive for another minute
		System.exit(0);
	}

	public void runTestCases(String[] args) throws Exception {

		HelperClass.setFolderPaths();
		HelperClass.readRunConfig();

		// A non-empty thd.Environment property marks a CI run, and setJenkinsArgs then sets
		// isJenkinsExecute, which skips the ALM block below.
		if (StringUtils.isNotEmpty(System.getProperty("thd.Environment"))) {// CI
			TestSetUp.getRunManagerHeaders();
			setJenkinsArgs();
		}

		// Resets the executed count before setup and before any runner starts.
		ExecutionSession.TestCaseExecuted = 0;

		try {
			TestSetUp.initializeSetUp();
		} catch (Exception ex) {
			HomerLogger.getInstance().severe("Error occured during Test Setup. Please look into logs for more details.");
			HomerLogger.getInstance().severe(ex.getMessage());
			// A setup failure ends the JVM here with status 1, so no runner starts and no ALM login
			// happens.
			System.exit(1);
		}


		// QC connection
		if (false == ExecutionSession.isJenkinsExecute) {
			ALMLogin qcLogin = new ALMLogin();
			// Verifying the connection and preparing the folder happen only when qcUpdate returns
			// true; otherwise nothing here touches ALM.
			if (qcLogin.qcUpdate()) {
				qcLogin.verifyQCConnection();
				// create / find QCFolder if needed
				if (HelperClass.baseModel.createTestLabSet) {
					 ALMRest almRest = new ALMRest();
				 almRest.createTestLabFolder();
				} else {
					// When no test lab set is to be created, the test set ID map starts out empty.
					ExecutionSession.almTestSetIDMap = new HashMap<>(20);
				}


			}
		}

		// Taken after setup and the ALM steps, just before the runner is chosen.
		ExecutionSession.startTime = System.currentTimeMillis();


		// At most one runner runs per call, and the switch has no default, so a run mode outside
		// these three cases runs nothing.
		switch (HelperClass.baseModel.runMode) {
		case BDD: //BDD

			BDDRunner bddRunner = new BDDRunner();
			bddRunner.runTestCases();


			break;
		case NonBDD: //Non-BDD

			NonBDDRunner nonBDDRunner = new NonBDDRunner();
			nonBDDRunner.runTestCases();

			break;
		case Keyword: //Keyword

			KeywordRunner keywordRunner = new KeywordRunner();
			keywordRunner.runTestCases();

			break;
		}
	}


	/**
	 * To set custom inputs from Jenkins parameters
	 * 
	 * @throws Exception
	 */
	public void setJenkinsArgs() throws Exception {

		ExecutionSession.isJenkinsExecute = true;
		ExecutionSession.jenkinsFilterMap = new HashMap<>();

		String arg;
		String[] filterSplit;
		List<String> filterList;

		// iterating through Jenkins variables
		for (Map.Entry<String, Integer> entry : ExecutionSession.jenkinsColumnMap.entrySet()) {

			// skip test case name/feature file name
			if ((!entry.getKey().equals("Feature File Name"))
					&& System.getProperties().containsKey(entry.getKey())) {

				// Reached only for columns other than "Feature File Name" that are set as system
				// properties; splitting on commas with surrounding whitespace turns "Desktop,
				// Tablet" into Desktop and Tablet.
				arg = System.getProperty(entry.getKey());
				filterSplit = arg.split("\\s*,\\s*");

				filterList = new ArrayList<String>();


				// if "All" given
				if (arg.startsWith("All")) {
					// A value starting with "All", such as "All,P1", becomes the single filter All
					// and gets no tag prefix.
					filterList.add("All");
				} else {
					for (String filter : filterSplit) {
						// When JenkinsFilterByTags is true, each filter gets an @ prefix, so P1
						// becomes @P1.
						if (HelperClass
								.readRunConfigProperties("JenkinsFilterByTags")
								.equalsIgnoreCase("true")) {
							filter = "@" + filter;
						}

						filterList.add(filter.trim());
					}
				}

				ExecutionSession.jenkinsFilterMap.put(entry.getKey(), filterList);
			}
		}

		// Print the collected filters
		for (Map.Entry<String, List<String>> entry : ExecutionSession.jenkinsFilterMap.entrySet()) {
			// Each key is printed, followed by its filters one per line.
			System.out.println(entry.getKey());

			for (String value : entry.getValue()) {
				System.out.println(value);
			}
		}
	}

	// Sets sample Jenkins parameters as system properties
	private void setJenkinsTestParams() {

		// With thd.Environment set, a later runTestCases call takes the CI path and sees these
		// filter properties.
		System.setProperty("thd.Environment", "Prod");
		System.setProperty("thd.SauceMode", "true");
		System.setProperty("thd.NumberOfThreads", "30");
		System.setProperty("thd.capabilities.platform", "WINDOWS 8.1");
		System.setProperty("thd.capabilities.browserName", "Chrome");
		System.setProperty("thd.capabilities.version", "41");
		System.setProperty("thd.TabletMode", "false");
		System.setProperty("thd.capabilitiesTab.deviceName", "iPad2");

		System.setProperty("TestSet", "NonBDD");
		System.setProperty("Priority", "P1");
		System.setProperty("Channel", "Desktop,Tablet");
		System.setProperty("Module", "Search,Certona");
		System.setProperty("SubModule", "QA,Prod");
		System.setProperty("Package", "MCBrowse3");
		System.setProperty("Sprint", "Current");
		System.setProperty("thd.TakeScreenshotPassedStep", "false");
		System.setProperty("thd.QAPortal", "false");
		System.setProperty("RunFailedTestCases", "false");

	}

}

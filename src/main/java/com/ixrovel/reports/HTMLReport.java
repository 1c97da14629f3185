/*
 * Builds one test case's HTML execution report in memory by copying template fragments held on
 * HelperClass.baseModel, filling their ##...## placeholders, and then writing the result to disk.
 * A run starts with generateHeader or generateHeaderDevice, which create a fresh reportBuilder.
 * Step, keyword, error and iteration methods then append rows and update the pass, fail, warning
 * and done counters. generateFooter appends the totals, saves the file through saveReport and sets
 * the test case's overall result. For multi-browser run types, saveReport also keeps each
 * browser's step section on its TestCase, which generateMultiBrowserDetailedReport or
 * generateSauceLabMultiBrowser later join into one combined report written by
 * saveMultiBrowserReport.
 */
package com.ixrovel.reports;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.StepsType;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.SecurityUtils;
import com.ixrovel.model.BaseModel;
import com.ixrovel.model.TestCase;
import com.ixrovel.util.DateUtil;
import com.ixrovel.util.SBReplaceUtil;
import com.ixrovel.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.remote.RemoteWebDriver;
import org.openqa.selenium.remote.SessionId;

public class HTMLReport {

	/**
	 * Holds the whole report being built; it is null until a generate* method creates it, so a
	 * header or multi-browser generator must run before any append method.
	 */
	StringBuilder reportBuilder;
	/**
	 * Per-iteration counters: addNewIteration sets them back to 0, and the step and error methods
	 * raise them together with the overall counters.
	 */
	int noOfStepsPassed;
	int noOfStepsFailed;
	/**
	 * Run-wide counters that are never reset here; generateFooter writes them into the footer and
	 * onto the TestCase.
	 */
	int overAllStepsPassed;
	int overAllStepsFailed;
	int overAllWarningSteps;
	int overAllDoneSteps;
	public String testReportFolder;
	public String screenShotFolder;
	public TestCase testCase;
	/**
	 * Number shown on the next step row; it is raised before each row is built, so the first row
	 * after a reset to 0 shows 1.
	 */
	public int stepNo;
	/**
	 * Shared by generateHeader, which writes currentIteration + 1 and then raises it, by
	 * addNewIteration, which writes it unchanged, and by setHostName, which stops replacing once
	 * it passes 1.
	 */
	public int currentIteration;
	/**
	 * Only a value above 1 makes the header add an iteration row.
	 */
	public int totalIterationCount;
	public String browserDetails;
	public static BaseModel baseModel = new BaseModel();
	/**
	 * Read only by getVideoUrl, which casts it to RemoteWebDriver to get the remote session id.
	 */
	WebDriver driver;

	public HTMLReport() {
	}

	/**
	 * The only constructor that sets driver and browserDetails; use it whenever setVideoDiv may
	 * build a video URL.
	 */
	public HTMLReport(String reportPath, String screenShotPath, String browserDetails, TestCase currentTestCase, WebDriver driver) {
		testReportFolder = reportPath;
		screenShotFolder = screenShotPath;
		this.browserDetails = browserDetails;
		testCase = currentTestCase;
		this.driver = driver;
	}

	/**
	 * Leaves driver null, so it suits only runs where generateHeader does not reach getVideoUrl.
	 */
	public HTMLReport(String reportPath, String screenShotPath, TestCase currentTestCase) {
		testReportFolder = reportPath;
		screenShotFolder = screenShotPath;
		testCase = currentTestCase;
	}

	/**
	 * Generates html report header.
	 * 
	 * @throws Exception
	 */
	public void generateHeader() throws Exception {
		// Any earlier report content is discarded, so this call has to come before every row is
		// added.
		reportBuilder = new StringBuilder();
		// The template is copied so that the shared template text on baseModel keeps its
		// placeholders for later test cases.
		StringBuilder reportHeaderBuilder = new StringBuilder(HelperClass.baseModel.rptHeader);
		SBReplaceUtil.replaceString(reportHeaderBuilder, "##TCNameValue##", testCase.testCaseName);
		// The browser text comes from the TestCase, not from this object's browserDetails field.
		SBReplaceUtil.replaceString(reportHeaderBuilder, "##BrowserValue##", testCase.browserDetails);
		reportBuilder.append(reportHeaderBuilder);
		// The video block, when one is added, sits between the header and the step table.
		setVideoDiv();
		reportBuilder.append(HelperClass.baseModel.rptStepTable);

		// With 3 iterations and currentIteration 0, the row is labelled 1 and currentIteration
		// becomes 1, which makes addNewIteration skip iteration 1 so it is not written twice.
		if (totalIterationCount > 1) {
			reportBuilder.append(HelperClass.baseModel.rptIterationRow);
			String replaceValue = "##IterationNo##";
			// The replacement runs over the whole report, so it relies on every earlier iteration
			// row already having had its placeholder filled.
			SBReplaceUtil.replaceString(reportBuilder, replaceValue, new Integer(currentIteration + 1).toString());
			currentIteration++;
		}
		reportBuilder.append(HelperClass.baseModel.rptStepHeaderRow);
	}

	/**
	 * Same layout as generateHeader but without the browser value and the video block, and it
	 * throws no checked exception.
	 */
	public void generateHeaderDevice() {
		reportBuilder = new StringBuilder();
		StringBuilder reportHeaderBuilder = new StringBuilder(HelperClass.baseModel.rptHeader);
		SBReplaceUtil.replaceString(reportHeaderBuilder, "##TCNameValue##", testCase.testCaseName);
		reportBuilder.append(reportHeaderBuilder);
		reportBuilder.append(HelperClass.baseModel.rptStepTable);
		if (totalIterationCount > 1) {
			reportBuilder.append(HelperClass.baseModel.rptIterationRow);
			String replaceValue = "##IterationNo##";
			SBReplaceUtil.replaceString(reportBuilder, replaceValue, new Integer(currentIteration + 1).toString());
			currentIteration++;
		}
		reportBuilder.append(HelperClass.baseModel.rptStepHeaderRow);

	}

	/**
	 * Adds host name to report.
	 * 
	 * @param hostName
	 */
	public void setHostName(String hostName) {
		// The host placeholder sits in the header, so it is filled while at most one iteration has
		// been started, which includes the state right after generateHeader raises
		// currentIteration to 1.
		if (currentIteration <= 1) {
			String replaceValue = "";
			replaceValue = "##HostNameValue##";
			SBReplaceUtil.replaceString(reportBuilder, replaceValue, hostName);
		}
	}

	/**
	 * Updates html report with new step and increment pass or fail steps based on
	 * the result.
	 * 
	 * @param description
	 * @param actualResult
	 * @param stepResult
	 * @param screenShotPath
	 */
	public void addReportStepWithScreenshots(String description, String actualResult, EnumClass.StepResult stepResult, String screenShotPath) {
		String reportStepRow = "";
		String replaceValue = "";
		// PASS and FAIL raise both the per-iteration and overall counters, while WARNING and DONE
		// raise only the overall ones. The row template is the screenshot variant for every result
		// except FAIL, whatever the screenshot settings are.
		switch (stepResult) {
		case PASS:
			noOfStepsPassed++;
			overAllStepsPassed++;
			reportStepRow = HelperClass.baseModel.rptPASSRowScreenshot;
			break;
		case FAIL:
			noOfStepsFailed++;
			overAllStepsFailed++;
			reportStepRow = HelperClass.baseModel.rptFAILRow;
			break;
		case WARNING:
			reportStepRow = HelperClass.baseModel.rptWARNINGRowScreenshot;
			overAllWarningSteps++;
			break;
		case DONE:
			reportStepRow = HelperClass.baseModel.rptDoneRowScreenshot;
			overAllDoneSteps++;
			break;
		}
		// Every result, including warnings and done steps, uses up a step number.
		stepNo++;
		StringBuilder reportStepBuilder = new StringBuilder(reportStepRow);
		replaceValue = "##StepNoValue##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, new Integer(stepNo).toString());
		replaceValue = "##StepNoDesc##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, description);
		replaceValue = "##StepActualResult##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, actualResult);
		// The returned text replaces the builder, so the screenshot link is filled in from
		// screenShotPath.
		reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceStatusURL(reportStepBuilder, screenShotPath));
		reportBuilder.append(reportStepBuilder);
	}

	public void addReportStep(String description, String actualResult, EnumClass.StepResult stepResult, String screenShotPath) {
		String reportStepRow = "";
		String replaceValue = "";
		// These two run settings choose between the screenshot and plain templates below, and DONE
		// steps follow the pass setting.
		boolean passScreenshots = HelperClass.baseModel.runPassScreenshots;
		boolean failScreenshots = HelperClass.baseModel.runFailScreenshots;
		switch (stepResult) {
		case PASS:
			noOfStepsPassed++;
			overAllStepsPassed++;
			if (passScreenshots) {
				reportStepRow = HelperClass.baseModel.rptPASSRowScreenshot;
			} else {
				reportStepRow = HelperClass.baseModel.rptPASSRow;
			}
			break;
		case FAIL:
			noOfStepsFailed++;
			overAllStepsFailed++;
			if (failScreenshots) {
				reportStepRow = HelperClass.baseModel.rptFAILRow;
			} else {
				reportStepRow = HelperClass.baseModel.rptFAILRowNoScreenShot;
			}

			break;
		case WARNING:
			reportStepRow = HelperClass.baseModel.rptWARNINGRow;
			overAllWarningSteps++;
			break;
		case DONE:
			if (passScreenshots) {
				reportStepRow = HelperClass.baseModel.rptDoneRowScreenshot;
			} else {
				reportStepRow = HelperClass.baseModel.rptDoneRow;
			}
			overAllDoneSteps++;
			break;
		// Because a switch on an enum dereferences it, a null stepResult throws
		// NullPointerException before this point; any other value leaves an empty row template.
		default:
			break;
		}
		stepNo++;
		StringBuilder reportStepBuilder = new StringBuilder(reportStepRow);
		replaceValue = "##StepNoValue##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, new Integer(stepNo).toString());
		replaceValue = "##StepNoDesc##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, description);
		replaceValue = "##StepActualResult##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, actualResult);
		// Warnings never get a screenshot link. The branches below must stay in step with the
		// template choices above, so a link is filled only where a screenshot template was chosen.
		if (stepResult == EnumClass.StepResult.WARNING) {
		} else if (stepResult == EnumClass.StepResult.FAIL && failScreenshots) {
			reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceStatusURL(reportStepBuilder, screenShotPath));
		} else if (stepResult == EnumClass.StepResult.PASS && passScreenshots) {

			reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceStatusURL(reportStepBuilder, screenShotPath));
		} else if (passScreenshots && stepResult == EnumClass.StepResult.DONE) {

			reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceStatusURL(reportStepBuilder, screenShotPath));
		}
		reportBuilder.append(reportStepBuilder);
	}

	/**
	 * Uses only the plain templates, so no screenshot path is needed; the counters and numbering
	 * match addReportStep.
	 */
	public void addReportStepNoScreenShot(String description, String actualResult, EnumClass.StepResult stepResult) {
		String reportStepRow = "";
		String replaceValue = "";
		switch (stepResult) {
		case PASS:
			noOfStepsPassed++;
			overAllStepsPassed++;
			reportStepRow = HelperClass.baseModel.rptPASSRow;
			break;
		case FAIL:
			noOfStepsFailed++;
			overAllStepsFailed++;
			reportStepRow = HelperClass.baseModel.rptFAILRowNoScreenShot;
			break;
		case WARNING:
			reportStepRow = HelperClass.baseModel.rptWARNINGRow;
			overAllWarningSteps++;
			break;
		case DONE:
			reportStepRow = HelperClass.baseModel.rptDoneRow;
			overAllDoneSteps++;
			break;
		}
		stepNo++;
		StringBuilder reportStepBuilder = new StringBuilder(reportStepRow);
		replaceValue = "##StepNoValue##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, new Integer(stepNo).toString());
		replaceValue = "##StepNoDesc##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, description);
		replaceValue = "##StepActualResult##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, actualResult);
		reportBuilder.append(reportStepBuilder);
	}

	/**
	 * Add new iteration to report.
	 */
	public void addNewIteration() {

		// Iteration 1's row is written by generateHeader, so it is skipped here. With
		// currentIteration 2, the numbering and per-iteration counters restart, and a row labelled
		// 2 is appended followed by a new step header row.
		if (currentIteration != 1) {
			stepNo = 0;
			noOfStepsPassed = 0;
			noOfStepsFailed = 0;
			reportBuilder.append(HelperClass.baseModel.rptIterationRow);
			String replaceValue = "##IterationNo##";
			SBReplaceUtil
					.replaceString(
							reportBuilder,
							replaceValue,
							new Integer(currentIteration)
									.toString());
			reportBuilder.append(HelperClass.baseModel.rptStepHeaderRow);
		}
	}

	/**
	 * Adds a report row with new step details.
	 * 
	 * @param stepType
	 * @param stepDetails
	 */
	public void addNewStepDetails(StepsType stepType, String stepDetails) {
		// Adds neither a step number nor a counter change; it is a plain information row.
		StringBuilder reportStepBuilder = new StringBuilder(HelperClass.baseModel.rptStepRow);
		String replaceValue = "##StepDesc##";
		// Only '<' and '>' in the details are escaped, so markup in a step text shows as text; the
		// step type goes in unescaped, and a null stepDetails throws NullPointerException.
		String actualResult = "<b> " + stepType + " " + stepDetails.replace("<", "&lt;").replace(">", "&gt;");

		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, actualResult);
		reportBuilder.append(reportStepBuilder);
	}

	/**
	 * Like addNewStepDetails but with the keyword row template, and the keyword goes in without
	 * the angle-bracket escaping.
	 */
	public void addNewKeyword(String keyword) {
		StringBuilder reportStepBuilder = new StringBuilder(HelperClass.baseModel.rptKeywordRow);
		String replaceValue = "##Keyword##";
		String actualResult = "<b> " + keyword;

		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, actualResult);
		reportBuilder.append(reportStepBuilder);
	}

	/**
	 * Updates html report with new row and saves html report.
	 * 
	 * @param executionTime
	 * @throws IOException
	 */
	public void generateFooter(String executionTime) throws IOException {
		// Only templates whose path does not contain "ReportTemplateOld" have the step table
		// closed here.
		if (!HelperClass.baseModel.reportTemplatePath.contains("ReportTemplateOld")) {
			reportBuilder.append("</table><div style=\"height:10px; clear:both;\"></div>");
		}
		// The overall totals are copied onto the TestCase before saving, so summary reports read
		// the counts of every iteration.
		testCase.noOfStepsPassed = overAllStepsPassed;
		testCase.noOfStepsFailed = overAllStepsFailed;
		testCase.noOfWarningSteps = overAllWarningSteps;
		String replaceValue = "";
		StringBuilder reportFooterBuilder = new StringBuilder(HelperClass.baseModel.rptFooter);
		replaceValue = "##StepsPassedValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, new Integer(overAllStepsPassed).toString());
		replaceValue = "##StepsFailedValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, new Integer(overAllStepsFailed).toString());
		replaceValue = "##ExecutionDateValue##";
		// The date uses the default locale's date-time format at the moment the footer is built.
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, DateFormat.getDateTimeInstance().format(new Date()));
		replaceValue = "##ExecutionMachineValue##";
		// getLocalHost can throw UnknownHostException, which is an IOException and so is covered
		// by the throws clause.
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, InetAddress.getLocalHost().getHostName());
		replaceValue = "##TimeTakenValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, executionTime);

		reportBuilder.append(reportFooterBuilder);
		// The footer has to be appended before this call, since saveReport writes the current
		// contents of reportBuilder.
		this.saveReport();
		long executionTime_SingleThread = 0;
		for (TestCase testCase : ExecutionSession.lstTestCase) {
			long timeTaken = testCase.endTime - testCase.startTime;
			executionTime_SingleThread = executionTime_SingleThread + timeTaken;
		}
		// Any failed step in any iteration, including error and browser-closed rows, makes the
		// case FAIL; warnings alone leave it PASS.
		if (noOfStepsFailed > 0 || overAllStepsFailed > 0) {
			testCase.overAllResult = EnumClass.OverAllResult.FAIL;
		} else {
			testCase.overAllResult = EnumClass.OverAllResult.PASS;
		}
	}

	/**
	 * Saves generated report to the test report folder.
	 * 
	 * @throws IOException
	 */
	private void saveReport() throws IOException {
		String htmlReportPath = "";
		String formattedDate = DateUtil.getFormattedDateTime();
		// Spaces become underscores and slashes are removed so the name stays a single file name:
		// "Login / Logout flow" becomes "Login__Logout_flow", then it is cut to 40 characters.
		String testCaseName = testCase.testCaseName.replace(" ", "_").replace("/", "");
		if (testCaseName.length() > 40)
			testCaseName = testCaseName.substring(0, 40);
		String htmlReportName = "";
		
		// These run types name the file without a browser prefix; any other run type puts
		// testCase.browserName in front.
		if (HelperClass.baseModel.executionRunType == EnumClass.RunType.SingleThread || HelperClass.baseModel.executionRunType == EnumClass.RunType.GridParallel
				|| HelperClass.baseModel.executionRunType == EnumClass.RunType.MultiThread || HelperClass.baseModel.executionRunType == EnumClass.RunType.SauceLabs) {
			htmlReportName = testCaseName + "_" + formattedDate + ".html";
		} else {
			htmlReportName = testCase.browserName + "_" + testCaseName + "_" + formattedDate + ".html";

		}

		// Only '/' is used as the separator here and in the link below.
		htmlReportPath = testReportFolder + "/" + htmlReportName;
		testCase.htmlReportName = htmlReportName;
		String htmlReportLinkPath = htmlReportPath;

		testCase.hTMLReportPath = htmlReportLinkPath;
		String htmlHyperLink = "";
		if (HelperClass.baseModel.executionRunType == EnumClass.RunType.SingleThread || HelperClass.baseModel.executionRunType == EnumClass.RunType.GridParallel
				|| HelperClass.baseModel.executionRunType == EnumClass.RunType.MultiThread
				|| HelperClass.baseModel.executionRunType == EnumClass.RunType.SauceLabs) {
			// The link is relative: it is the last folder segment of testReportFolder plus the
			// file name, so a folder ending in "/Run_1" gives "Run_1/<name>_<date>.html"; with no
			// '/' the whole folder string is used.
			htmlHyperLink = testReportFolder.substring(testReportFolder.lastIndexOf("/") + 1, testReportFolder.length()) + "/" + testCaseName + "_" + formattedDate + ".html";
		} else {
			htmlHyperLink = testReportFolder.substring(testReportFolder.lastIndexOf("/") + 1, testReportFolder.length()) + "/" + testCase.browser + "_" + testCaseName + "_" + formattedDate
					+ ".html";
		}
		testCase.hTMLReportLink = htmlHyperLink;
		testCase.qcHTMLReportPath = htmlReportPath;

		// When no Excel report is produced, the Excel path points at this HTML file.
		if (!HelperClass.baseModel.runGenerateExcelReport) {
			testCase.excelReportPath = htmlReportLinkPath;
		}
		File file = new File(htmlReportPath);
		// Commons IO creates missing parent folders; with no charset given, the platform default
		// encoding is used.
		FileUtils.writeStringToFile(file, reportBuilder.toString());
		// For multi-browser runs, the part from the sub-header table up to and including the
		// "</div>" before the next table (endIndex + 6 keeps those six characters) is kept for the
		// combined report. Both markers must be present in the text, or substring throws.
		if (HelperClass.baseModel.executionRunType == EnumClass.RunType.SauceLabMultiBrowser
				|| HelperClass.baseModel.executionRunType == EnumClass.RunType.GridMultiBrowser
				|| HelperClass.baseModel.executionRunType == EnumClass.RunType.MultiBrowser) {
			String multiBrowserReportHTML = reportBuilder.toString();
			int startIndex = multiBrowserReportHTML.indexOf("<table id=\"tblSubHeader\"");
			multiBrowserReportHTML = multiBrowserReportHTML.substring(startIndex);
			int endIndex = multiBrowserReportHTML.indexOf("</div><table id");
			multiBrowserReportHTML = multiBrowserReportHTML.substring(0, endIndex + 6);
			testCase.testCaseReportHTML = multiBrowserReportHTML;
		}
	}

	/**
	 * Error rows count as failures in both counters and use the error template, with a fixed
	 * description and a message that gives the error log path.
	 */
	public void addErrorStep(String screenShotPath) {
		String reportStepRow = "";
		String replaceValue = "";
		noOfStepsFailed++;
		overAllStepsFailed++;
		stepNo++;
		reportStepRow = HelperClass.baseModel.rptErrorRow;
		StringBuilder reportStepBuilder = new StringBuilder(reportStepRow);
		replaceValue = "##StepNoValue##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, new Integer(stepNo).toString());
		replaceValue = "##StepNoDesc##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, "Error");
		replaceValue = "##StepActualResult##";
		// replaceErrorURL fills the message part of the row; the screenshot link is filled next,
		// on the text it returns.
		reportStepBuilder = new StringBuilder(
				SBReplaceUtil.replaceErrorURL(reportStepBuilder, "Error occured during this step.Please look into error log for more details.<br />Error Log Path : " + HelperClass.baseModel.tcErrorLogPath));
		reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceStatusURL(reportStepBuilder, screenShotPath));
		reportBuilder.append(reportStepBuilder);
	}

	/**
	 * Same as addErrorStep, but the message explains how to handle a null page object.
	 */
	public void addNullErrorStep(String screenShotPath) {
		String reportStepRow = "";
		String replaceValue = "";
		noOfStepsFailed++;
		overAllStepsFailed++;
		stepNo++;
		reportStepRow = HelperClass.baseModel.rptErrorRow;
		StringBuilder reportStepBuilder = new StringBuilder(reportStepRow);
		replaceValue = "##StepNoValue##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, new Integer(stepNo).toString());
		replaceValue = "##StepNoDesc##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, "Null Pointer Exception");
		replaceValue = "##StepActualResult##";
		reportStepBuilder = new StringBuilder(
				SBReplaceUtil.replaceErrorURL(reportStepBuilder, "Null pointer error occured during this step.Please look at objects used in this step.<br />If error is due to page object, set 'ManagePOMObjects=true' if page object is set in previous step.<br /> Else initialize all page objects in BaseStepDefn class constructor."));
		reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceStatusURL(reportStepBuilder, screenShotPath));
		reportBuilder.append(reportStepBuilder);
	}

	
	/**
	 * Same as addErrorStep with a caller-supplied description and message.
	 */
	public void addCustomErrorStep(String description, String actualResult, String screenShotPath) {
		String reportStepRow = "";
		String replaceValue = "";
		noOfStepsFailed++;
		overAllStepsFailed++;
		stepNo++;
		reportStepRow = HelperClass.baseModel.rptErrorRow;
		StringBuilder reportStepBuilder = new StringBuilder(reportStepRow);
		replaceValue = "##StepNoValue##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, new Integer(stepNo).toString());
		replaceValue = "##StepNoDesc##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, description);
		replaceValue = "##StepActualResult##";
		reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceErrorURL(reportStepBuilder, actualResult));
		reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceStatusURL(reportStepBuilder, screenShotPath));
		reportBuilder.append(reportStepBuilder);
	}

	/**
	 * Counts as a failure like the error rows, but uses its own template and adds no screenshot
	 * link.
	 */
	public void browserClosedStep() {
		String reportStepRow = "";
		String replaceValue = "";
		noOfStepsFailed++;
		overAllStepsFailed++;
		stepNo++;
		reportStepRow = HelperClass.baseModel.rptBrowserClosedRow;
		StringBuilder reportStepBuilder = new StringBuilder(reportStepRow);
		replaceValue = "##StepNoValue##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, new Integer(stepNo).toString());
		replaceValue = "##StepNoDesc##";
		SBReplaceUtil.replaceString(reportStepBuilder, replaceValue, "Test Case terminated");
		replaceValue = "##StepActualResult##";
		reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceErrorURL(reportStepBuilder, "Test case terminated as browser was closed"));
		reportBuilder.append(reportStepBuilder);
	}

	/**
	 * Starts a new report from scratch; the first list entry supplies the test case name, the
	 * choice of row template and the folder, so the list must not be empty.
	 */
	public void generateMultiBrowserDetailedReport(List<TestCase> lstMultiBrowserTc) throws UnknownHostException {
		reportBuilder = new StringBuilder();
		StringBuilder reportHeaderBuilder = new StringBuilder(HelperClass.baseModel.rptHeader);
		SBReplaceUtil.replaceString(reportHeaderBuilder, "##TCNameValue##", lstMultiBrowserTc.get(0).testCaseName);
		// Only these two run types fill the browser value; for others the placeholder stays in the
		// header.
		if (HelperClass.baseModel.executionRunType == EnumClass.RunType.MultiBrowser) {
			SBReplaceUtil.replaceString(reportHeaderBuilder, "##BrowserValue##", SBReplaceUtil.getBrowserList());
		} else if (HelperClass.baseModel.executionRunType == EnumClass.RunType.GridMultiBrowser) {
			SBReplaceUtil.replaceString(reportHeaderBuilder, "##BrowserValue##", HelperClass.getGridBrowsers());
		}
		reportBuilder.append(reportHeaderBuilder);
		String rptBrowserRow = HelperClass.baseModel.rptBrowserRow;
		// When the first entry runs iterations, every browser gets the iteration variant of the
		// browser row.
		if (lstMultiBrowserTc.get(0).runIterations) {
			rptBrowserRow = HelperClass.baseModel.rptBrowserIterationRow;
		}
		for (TestCase browserTstCase : lstMultiBrowserTc) {
			reportBuilder
					.append("<table style=\"width:1024px;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			reportBuilder.append(rptBrowserRow);
			// Replaced over the whole report, which relies on the earlier browser rows already
			// having had their placeholder filled.
			SBReplaceUtil.replaceString(reportBuilder, "##Browser##", browserTstCase.browserDetails);
			// The platform is filled only for grid run types, whose TestCase entries carry a
			// currentGrid.
			if (HelperClass.baseModel.executionRunType == EnumClass.RunType.GridMultiBrowser
					|| HelperClass.baseModel.executionRunType == EnumClass.RunType.GridParallel) {
				SBReplaceUtil.replaceString(reportBuilder, "##Platform##", browserTstCase.currentGrid.platform.toString());
			}

			reportBuilder.append("</table>");

			// The step section that saveReport kept for this browser.
			reportBuilder.append(browserTstCase.testCaseReportHTML);
		}
		reportBuilder.append("</table>");
		long execution_time = 0;
		long tempExecutionTime = 0;
		// The reported time is the longest single browser duration: 40 s, 75 s and 60 s give 75 s.
		for (TestCase browserTstCase : lstMultiBrowserTc) {
			tempExecutionTime = browserTstCase.endTime - browserTstCase.startTime;
			if (execution_time == 0) {
				execution_time = tempExecutionTime;
			} else if (execution_time < tempExecutionTime) {
				execution_time = tempExecutionTime;
			}
		}
		TestCase currentTC = null;
		// Takes the first session test case with the same name; its totals, result and report
		// paths are set by the footer and save calls.
		for (TestCase sessionTestCase : ExecutionSession.lstTestCase) {
			if (sessionTestCase.testCaseName.equals(lstMultiBrowserTc.get(0).testCaseName)) {
				currentTC = sessionTestCase;
				break;
			}
		}
		currentTC.multiBrowserExecTime = execution_time;
		currentTC.folderName = lstMultiBrowserTc.get(0).folderName;
		// The footer must be appended before saving, since saveMultiBrowserReport writes the
		// current contents of reportBuilder.
		this.generateMultiBrowserFooter(currentTC, TimeUtil.millisToShortDHMS(execution_time));
		this.saveMultiBrowserReport(currentTC);
	}

	/**
	 * Appends the multi browser footer to the report and updates the test case
	 * totals and result.
	 * 
	 * @param testCase
	 * @param timeTaken
	 * @throws UnknownHostException
	 */
	public void generateMultiBrowserFooter(TestCase testCase, String timeTaken) throws UnknownHostException {
		// Totals add up every entry in lstAllBrowsersTC with this test case's name, so each
		// browser run must have recorded its own counts first.
		List<TestCase> lstCurrentTC = new ArrayList<TestCase>();
		int stepsPassed = 0;
		int stepsFailed = 0;
		int warningSteps = 0;
		StringBuilder browsers = new StringBuilder();
		for (TestCase browserTstCase : ExecutionSession.lstAllBrowsersTC) {
			if (browserTstCase.testCaseName.equals(testCase.testCaseName)) {
				lstCurrentTC.add(browserTstCase);
				// Browser texts are joined with ", ", for example "Chrome 90, Firefox 88".
				browsers.append(browsers.length() == 0 ? "" : ", ").append(browserTstCase.browserDetails);
				stepsPassed = stepsPassed + browserTstCase.noOfStepsPassed;
				stepsFailed = stepsFailed + browserTstCase.noOfStepsFailed;
				warningSteps = warningSteps + browserTstCase.noOfWarningSteps;
			}
		}
		String replaceValue = "";
		StringBuilder reportFooterBuilder = new StringBuilder(HelperClass.baseModel.rptFooter);
		replaceValue = "##StepsPassedValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, new Integer(stepsPassed).toString());
		replaceValue = "##StepsFailedValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, new Integer(stepsFailed).toString());
		replaceValue = "##ExecutionDateValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, DateFormat.getDateTimeInstance().format(new Date()));
		replaceValue = "##ExecutionMachineValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, InetAddress.getLocalHost().getHostName());
		replaceValue = "##TimeTakenValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, timeTaken);
		reportBuilder.append(reportFooterBuilder);
		testCase.noOfStepsPassed = stepsPassed;
		testCase.noOfStepsFailed = stepsFailed;
		testCase.noOfWarningSteps = warningSteps;
		testCase.timeTaken = timeTaken;
		testCase.executionTime = timeTaken;
		testCase.browserDetails = browsers.toString();
		// PASS only when this object recorded no failed step and the summed browser failures are
		// 0.
		if (overAllStepsFailed < 1 && stepsFailed < 1) {
			testCase.overAllResult = EnumClass.OverAllResult.PASS;
		} else {
			testCase.overAllResult = EnumClass.OverAllResult.FAIL;
		}

		testCase.screenShotPath = screenShotFolder;
	}

	/**
	 * Appends the Sauce Labs multi browser footer to the report and updates the
	 * test case totals and result.
	 * 
	 * @param testCase
	 * @param timeTaken
	 * @throws UnknownHostException
	 */
	public void generateSauceMultiBrowserFooter(TestCase testCase, String timeTaken) throws UnknownHostException {
		// Like generateMultiBrowserFooter, but the browser runs come from multiBrowserMap under
		// the test case name, and executionTime and browserDetails are left unchanged.
		List<TestCase> lstCurrentTC = new ArrayList<TestCase>();
		int stepsPassed = 0;
		int stepsFailed = 0;
		int warningSteps = 0;
		// Each map entry is checked against the name again before it is counted.
		List<TestCase> lstBrowserTc = ExecutionSession.multiBrowserMap.get(testCase.testCaseName);
		for (TestCase browserTstCase : lstBrowserTc) {
			if (browserTstCase.testCaseName.equals(testCase.testCaseName)) {
				lstCurrentTC.add(browserTstCase);
				stepsPassed = stepsPassed + browserTstCase.noOfStepsPassed;
				stepsFailed = stepsFailed + browserTstCase.noOfStepsFailed;
				warningSteps = warningSteps + browserTstCase.noOfWarningSteps;
			}
		}
		String replaceValue = "";
		StringBuilder reportFooterBuilder = new StringBuilder(HelperClass.baseModel.rptFooter);
		replaceValue = "##StepsPassedValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, new Integer(stepsPassed).toString());
		replaceValue = "##StepsFailedValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, new Integer(stepsFailed).toString());
		replaceValue = "##ExecutionDateValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, DateFormat.getDateTimeInstance().format(new Date()));
		replaceValue = "##ExecutionMachineValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, InetAddress.getLocalHost().getHostName());
		replaceValue = "##TimeTakenValue##";
		SBReplaceUtil.replaceString(reportFooterBuilder, replaceValue, timeTaken);
		reportBuilder.append(reportFooterBuilder);
		testCase.noOfStepsPassed = stepsPassed;
		testCase.noOfStepsFailed = stepsFailed;
		testCase.noOfWarningSteps = warningSteps;
		testCase.timeTaken = timeTaken;
		if (overAllStepsFailed < 1 && stepsFailed < 1) {
			testCase.overAllResult = EnumClass.OverAllResult.PASS;
		} else {
			testCase.overAllResult = EnumClass.OverAllResult.FAIL;
		}

		testCase.screenShotPath = screenShotFolder;
	}

	private void saveMultiBrowserReport(TestCase testCase) {
		String formattedDate = DateUtil.getFormattedDateTime();
		// Cleaned and cut to 40 characters in the same way as in saveReport.
		String testCaseName = testCase.testCaseName.replace(" ", "_").replace("/", "");
		if (testCaseName.length() > 40)
			testCaseName = testCaseName.substring(0, 40);
		int maxTCNameLength = 90;
		int maxScreenShotNameLength = 77;
		String appendTextAfterTCName = formattedDate;
		String fileNameTc = "MB_" + testCaseName + appendTextAfterTCName;
		// The name is capped at 77 minus the date length; with a 20-character date the cap is 57,
		// so "MB_" plus a 40-character name plus the date (63 characters) is cut to 57, which also
		// removes part of the date.
		maxTCNameLength = maxScreenShotNameLength - appendTextAfterTCName.length();
		if (fileNameTc.length() > maxTCNameLength) {
			fileNameTc = fileNameTc.substring(0, maxTCNameLength);
		}
		// The folder comes from the run path and the test case's folderName, not from this
		// object's testReportFolder.
		String testReportFolder = HelperClass.baseModel.reportRunPath + "/" + testCase.folderName + "/";

		String htmlReportPath = testReportFolder + fileNameTc + ".html";

		String htmlReportLinkPath = htmlReportPath;
		String htmlReportName = fileNameTc + ".html";
		// Unlike saveReport, the link is set to the full file path rather than a relative one.
		testCase.hTMLReportLink = htmlReportLinkPath;
		testCase.hTMLReportPath = htmlReportLinkPath;
		testCase.qcHTMLReportPath = htmlReportPath;
		testCase.htmlReportName = htmlReportName;
		if (!HelperClass.baseModel.runGenerateExcelReport) {
			testCase.excelReportPath = htmlReportLinkPath;
		}
		// A write failure is only printed; the caller is not told, and the TestCase paths above
		// are already set.
		try {
			File file = new File(htmlReportPath);
			FileUtils.writeStringToFile(file, reportBuilder.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the combined Sauce Labs report in this order: header, totals and result on the
	 * session test case, a summary table, one section per browser, the page script and the closing
	 * tags.
	 */
	public void generateSauceLabMultiBrowser(List<TestCase> lstMultiBrowserTc) throws UnknownHostException {
		reportBuilder = new StringBuilder();
		StringBuilder reportHeaderBuilder = new StringBuilder(HelperClass.baseModel.rptHeader);
		SBReplaceUtil.replaceString(reportHeaderBuilder, "##TCNameValue##", lstMultiBrowserTc.get(0).testCaseName);
		// The browser value is fixed text here, unlike generateMultiBrowserDetailedReport.
		SBReplaceUtil.replaceString(reportHeaderBuilder, "##BrowserValue##", "Multi Browsers");
		reportBuilder.append(reportHeaderBuilder);

		TestCase currentTC = null;

		for (TestCase sessionTestCase : ExecutionSession.lstTestCase) {
			if (sessionTestCase.testCaseName.equals(lstMultiBrowserTc.get(0).testCaseName)) {
				currentTC = sessionTestCase;
				break;
			}
		}
		long execution_time = 0;
		long tempExecutionTime = 0;
		int stepsPassed = 0;
		int stepsFailed = 0;
		int warningSteps = 0;

		// Totals and the longest duration come from multiBrowserMap, while the sections below come
		// from the list passed in.
		List<TestCase> lstBrowserTc = ExecutionSession.multiBrowserMap.get(currentTC.testCaseName);
		for (TestCase browserTstCase : lstBrowserTc) {
			stepsPassed = stepsPassed + browserTstCase.noOfStepsPassed;
			stepsFailed = stepsFailed + browserTstCase.noOfStepsFailed;
			warningSteps = warningSteps + browserTstCase.noOfWarningSteps;

			tempExecutionTime = browserTstCase.endTime - browserTstCase.startTime;
			if (execution_time == 0) {
				execution_time = tempExecutionTime;
			} else if (execution_time < tempExecutionTime) {
				execution_time = tempExecutionTime;
			}
		}
		currentTC.folderName = lstMultiBrowserTc.get(0).folderName;

		currentTC.noOfStepsPassed = stepsPassed;
		currentTC.noOfStepsFailed = stepsFailed;
		currentTC.noOfWarningSteps = warningSteps;
		currentTC.timeTaken = TimeUtil.millisToShortDHMS(execution_time);

		// PASS needs no failed step on this object and no failed step summed across the browsers.
		if (overAllStepsFailed < 1 && stepsFailed < 1) {
			currentTC.overAllResult = EnumClass.OverAllResult.PASS;
		} else {
			currentTC.overAllResult = EnumClass.OverAllResult.FAIL;
		}
		currentTC.screenShotPath = screenShotFolder;
		reportBuilder.append(this.getSauceMBSummaryDiv(lstMultiBrowserTc, execution_time));
		String rptBrowserRow = HelperClass.baseModel.rptBrowserRow;
		if (lstMultiBrowserTc.get(0).runIterations) {
			rptBrowserRow = HelperClass.baseModel.rptBrowserIterationRow;
		}
		int cnt = 1;
		String divID = "";
		reportBuilder.append("<div id=\"divBrowserReport\">");
		for (TestCase browserTstCase : lstMultiBrowserTc) {

			// This id must match the radio value built in getSauceMBSummaryDiv (spaces removed),
			// since the page script shows the section through that value.
			divID = browserTstCase.browserName + "_" + cnt + "_" + browserTstCase.browserVersion;
			// Only the first browser's section starts visible; the others are hidden until chosen
			// in the summary.
			if (cnt != 1) {
				reportBuilder.append("<div id =\"div" + divID.replace(" ", "") + "\" style=\"display:none;\">");
			} else {
				reportBuilder.append("<div id =\"div" + divID.replace(" ", "") + "\">");
			}

			// As in setVideoDiv, the video block is added only with CaptureVideo set to "true".
			if (HelperClass.readRunConfigProperties("CaptureVideo").equalsIgnoreCase("true")) {
				reportBuilder.append(HelperClass.baseModel.rptVideoDiv);
				// The first browser uses the script URL stored by getVideoUrl; the others get the
				// embedded player built from their stored session id and token.
				if (cnt == 1) {
					StringBuilder reportStepBuilder = new StringBuilder(HelperClass.baseModel.rptShowVideoDiv);
					String videoUrl = browserTstCase.sauceVideoUrl;
					String htmlToAdd = "<script src=\"" + videoUrl + "\"></script>" + "</div>";
					// Swapping the template's "</div>" for the script plus "</div>" puts the
					// script inside that div.
					SBReplaceUtil.replaceString(reportStepBuilder, "</div>", htmlToAdd);
					reportBuilder.append(reportStepBuilder);
				} else {
					StringBuilder reportStepBuilder = new StringBuilder(HelperClass.baseModel.rptShowVideoDiv);
					String videoContent = getSauceVideoSection(
							browserTstCase.sessionId,
							browserTstCase.authToken);
					// getSauceVideoSection returns text that ends with "</div>", so the div stays
					// closed after the swap.
					SBReplaceUtil.replaceString(reportStepBuilder, "</div>", videoContent);
					reportBuilder.append(reportStepBuilder);
				}
			}

			reportBuilder.append("<table style=\"width:1024px;\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">");
			reportBuilder.append(rptBrowserRow);
			SBReplaceUtil.replaceString(reportBuilder, "##Browser##", browserTstCase.browserDetails);
			if (HelperClass.baseModel.executionRunType == EnumClass.RunType.GridMultiBrowser
					|| HelperClass.baseModel.executionRunType == EnumClass.RunType.GridParallel) {
				SBReplaceUtil.replaceString(reportBuilder, "##Platform##", browserTstCase.currentGrid.platform.toString());
			}

			reportBuilder.append("</table>");
			reportBuilder.append(browserTstCase.testCaseReportHTML);
			reportBuilder.append("</div>");
			cnt = cnt + 1;
		}
		// Closes divBrowserReport; this report ends with the script and closing tags instead of
		// the template footer.
		reportBuilder.append("</div>");
		reportBuilder.append(this.getJavaScript());
		reportBuilder.append("</body></html>");

		this.saveMultiBrowserReport(currentTC);
	}

	/**
	 * Returns a table with one row per browser and an overall row; each row's radio button carries
	 * the selector of its browser section.
	 */
	public String getSauceMBSummaryDiv(List<TestCase> lstMultiBrowserTc, long execution_time) {
		String summaryDiv = "";
		StringBuilder summaryDivBuilder = new StringBuilder("");
		summaryDivBuilder
				.append("<div id=\"divSummary\" >"
						+ "<table border=\"0\" cellpadding=\"0\" cellspacing=\"0\" style=\"width:1024px;\">"
						+ "<thead><tr class=\"subHeading\">" + "<th class=\"subHeadingVal\" style=\"width:15%; border-left:solid 1px #999999;\"> Browser</th>"
						+ "<th class=\"subHeadingVal\" style=\"width:15%;\">Version</th>"
						+ "<th class=\"subHeadingVal\" style=\"width:10%;\">Steps Passed</th>"
						+ "<th class=\"subHeadingVal\" style=\"width:10%;\">Steps Failed</th>"
						+ "<th class=\"subHeadingVal\" style=\"width:20%;\">Time Taken</th>"
						+ "<th class=\"subHeadingVal\" style=\"width:15%;\">Result</th>"
						+ "<th class=\"subHeadingVal\" style=\"width:15%;\">View Report</th>"
						+ "</tr></thead>");
		int count = 1;
		String inputID = "";
		int totalStepsPassed = 0;
		int totalStepsFailed = 0;
		for (TestCase testCase : lstMultiBrowserTc) {
			summaryDivBuilder.append("<tr>");
			summaryDivBuilder
					.append("<td class =\"headerVal\" style=\"text-align:center;\">"
							+ testCase.browserName + "</td>");
			summaryDivBuilder
					.append("<td class =\"headerVal\" style=\"text-align:center;\">"
							+ testCase.capabilityBrowsVersion
							+ "</td>");
			summaryDivBuilder
					.append("<td class =\"headerVal\" style=\"text-align:center;\">"
							+ testCase.noOfStepsPassed + "</td>");
			summaryDivBuilder
					.append("<td class =\"headerVal\" style=\"text-align:center;\">"
							+ testCase.noOfStepsFailed + "</td>");
			summaryDivBuilder
					.append("<td class =\"headerVal\" style=\"text-align:center;\">"
							+ testCase.timeTaken + "</td>");
			summaryDivBuilder
					.append("<td class =\"headerVal\" style=\"text-align:center;\">"
							+ testCase.overAllResult + "</td>");

			// The same id pattern as divID in generateSauceLabMultiBrowser, so row count and
			// section count must match.
			inputID = testCase.browserName + "_" + count + "_" + testCase.browserVersion;
			if (count != 1) {
				// The value, with spaces removed and dots escaped, is used by the page script as a
				// jQuery selector "#div..." to show the matching browser section.
				summaryDivBuilder.append("<td class =\"headerVal\"><input type=\"radio\" id=\"" + inputID + "\" name=\"selectReport\" value=\"#div" + inputID.replace(" ", "").replace(".", "\\.") + "\">" + testCase.browserName
						+ " " + testCase.browserVersion + "</input></td>");
			} else {
				// The first row is checked to match the first section, which is the only one shown
				// when the page loads.
				summaryDivBuilder.append("<td class =\"headerVal\"><input type=\"radio\" id=\"" + inputID + "\" name=\"selectReport\" value=\"#div" + inputID.replace(" ", "").replace(".", "\\.") + "\" checked>"
						+ testCase.browserName + " " + testCase.browserVersion + "</input></td>");
			}

			summaryDivBuilder.append("</tr>");
			totalStepsPassed = totalStepsPassed + testCase.noOfStepsPassed;
			totalStepsFailed = totalStepsFailed + testCase.noOfStepsFailed;
			count++;
		}
		summaryDivBuilder.append("<tr>");
		summaryDivBuilder.append("<td class =\"headerVal\" style=\"text-align:center;font-weight:bold;\">OverAll</td>");
		summaryDivBuilder
				.append("<td class =\"headerVal\" style=\"text-align:center;font-weight:bold;\">NA"
						+ "</td>");
		summaryDivBuilder.append("<td class =\"headerVal\" style=\"text-align:center;font-weight:bold;\">" + totalStepsPassed + "</td>");
		summaryDivBuilder.append("<td class =\"headerVal\" style=\"text-align:center;font-weight:bold;\">" + totalStepsFailed + "</td>");
		// Items 0 and 1 of the returned list are read as minutes and seconds.
		String minutes = new Long(TimeUtil.millisToMinutes(execution_time).get(0).longValue()).toString();
		String seconds = new Long(TimeUtil.millisToMinutes(execution_time).get(1).longValue()).toString();
		// When both parts are 0, seconds shows 1, so a very short run never displays as zero time.
		if (minutes.equalsIgnoreCase("0") && seconds.equalsIgnoreCase("0")) {
			seconds = "1";
		}
		String executionTime = minutes + " mins and " + seconds + " secs";
		summaryDivBuilder.append("<td class =\"headerVal\" style=\"text-align:center;font-weight:bold;\">" + executionTime + "</td>");
		// The overall result here depends only on the summed failed steps of the listed browsers.
		if (totalStepsFailed == 0) {
			summaryDivBuilder.append("<td class =\"headerVal\" style=\"text-align:center;font-weight:bold;\">PASS</td>");
		} else {
			summaryDivBuilder.append("<td class =\"headerVal\" style=\"text-align:center;font-weight:bold;\">FAIL</td>");
		}

		// This radio has no value; the page script handles it by its id and shows every section.
		summaryDivBuilder.append("<td class =\"headerVal\"><input type=\"radio\" id=\"viewALLReports\" name=\"selectReport\"><b> View All</b></input></td>");

		summaryDivBuilder.append("</tr>");

		summaryDivBuilder.append("</table></div>");
		summaryDiv = summaryDivBuilder.toString();
		return summaryDiv;
	}

	/**
	 * Adds the video block only for Sauce Labs run types with CaptureVideo set to "true"; it calls
	 * getVideoUrl, so driver must be set.
	 */
	public void setVideoDiv() throws Exception {
		if (HelperClass.baseModel.executionRunType == EnumClass.RunType.SauceLabs
				|| HelperClass.baseModel.executionRunType == EnumClass.RunType.SauceLabMultiBrowser) {
			if (HelperClass.readRunConfigProperties("CaptureVideo").equalsIgnoreCase("true")) {
				reportBuilder.append(HelperClass.baseModel.rptVideoDiv);
				StringBuilder reportStepBuilder = new StringBuilder(HelperClass.baseModel.rptShowVideoDiv);
				String videoUrl = getVideoUrl();
				String htmlToAdd = "<script src=\"" + videoUrl + "\"></script>" + "</div>";
				// The script tag goes in before the template's closing "</div>", keeping it inside
				// the show-video div.
				SBReplaceUtil.replaceString(reportStepBuilder, "</div>", htmlToAdd);
				reportBuilder.append(reportStepBuilder);
			}
		}

	}
	
	public String getVideoUrl() throws Exception {
		// The cast needs a RemoteWebDriver; its session id is used as the job id.
		SessionId sessionId = ((RemoteWebDriver) driver).getSessionId();
		String jobId = sessionId.toString();
		String sauceUsernameAccessKey = (HelperClass.baseModel.sauceLabsUrl.split("@")[0]).replace("http://", "");
		String authToken = SecurityUtils.HMAC_MD5_encode(sauceUsernameAccessKey, jobId);
		String videoUrl = "https://saucelabs.com/video-embed/" + jobId + ".js?auth=" + authToken;
		// These values are stored on the TestCase so that generateSauceLabMultiBrowser can later
		// build each browser's video block.
		testCase.sessionId = jobId;
		testCase.authToken = authToken;
		testCase.sauceVideoUrl = videoUrl;
		return videoUrl;
	}

	public String getSauceVideoSection(String sessionId, String authToken) {
		String videoSection = "<a id=\"player\" style=\"width: 1024px; height: 768px; display: block;\"><object width=\"100%\" height=\"100%\" id=\"player_api\" name=\"player_api\" data=\"https://cdn1.saucelabs.com/panel/js/lib/flowplayer/flowplayer-3.2.17.swf\" type=\"application/x-shockwave-flash\"><param name=\"allowfullscreen\" value=\"true\"><param name=\"allowscriptaccess\" value=\"always\"><param name=\"quality\" value=\"high\"><param name=\"bgcolor\" value=\"#000000\"><param name=\"flashvars\" value=\"config={&quot;clip&quot;:{&quot;url&quot;:&quot;https://assets.saucelabs.com/jobs/##JOBID##/video.flv?auth%3D##SESSIONID##&quot;,&quot;provider&quot;:&quot;streamer&quot;,&quot;autoPlay&quot;:false,&quot;autoBuffering&quot;:true},&quot;plugins&quot;:{&quot;streamer&quot;:{&quot;url&quot;:&quot;https://cdn1.saucelabs.com/panel/js/lib/flowplayer/flowplayer.pseudostreaming-3.2.13.swf&quot;},&quot;controls&quot;:{&quot;mute&quot;:false,&quot;volume&quot;:false,&quot;backgroundColor&quot;:&quot;rgba(0, 0, 0, 0.7)&quot;}},&quot;playerId&quot;:&quot;player&quot;,&quot;playlist&quot;:[{&quot;url&quot;:&quot;https://assets.saucelabs.com/jobs/##JOBID##/video.flv?auth%3D##SESSIONID##&quot;,&quot;provider&quot;:&quot;streamer&quot;,&quot;autoPlay&quot;:false,&quot;autoBuffering&quot;:true}]}\"></object></a><div id=\"flowerrorbox\"></div></div>";
		// The job placeholder gets sessionId and the placeholder named ##SESSIONID## gets the auth
		// token.
		videoSection = videoSection.replace("##JOBID##", sessionId).replace("##SESSIONID##", authToken);
		return videoSection;
	}

	/**
	 * Wires the page with jQuery: "+"/"-" links toggle a video div, each summary radio hides every
	 * browser section and shows the one named by its value, and View All shows them all. It
	 * assumes jQuery's $ is available on the page.
	 */
	public String getJavaScript() {
		String javaScript = "<script type=\"text/javascript\">$(document).ready(function() { $(\"#viewSauceVideo a\").click(function() { $(this).parent().parent().find(\"#sauceLabVideoDiv\").toggle(\"slow\");if ($(this).text() == \"+\") { $(this).text(\"-\");\t} else { $(this).text(\"+\");}}); $(\"#divSummary tr:nth-of-type(1) td\").addClass(\"selected\"); $(\"#divSummary input[value^='#div']\").click(function() {\t$(\"#divBrowserReport div[id^='div']\").hide();\t$(\"#divSummary td\").removeClass(\"selected\"); $(this).parent().parent().find(\"td\").addClass(\"selected\");$($(this).attr(\"value\")).find(\"div#sauceLabVideoDiv\").hide(); $($(this).attr(\"value\")).show(); }); $(\"#viewALLReports\").click(function() {\t$(\"#divBrowserReport div#sauceLabVideoDiv\").hide();$(\"#divSummary td\").removeClass(\"selected\"); $(this).parent().parent().find(\"td\").addClass(\"selected\");$(\"#viewSauceVideo a\").text(\"+\");\t$(\"#divBrowserReport div[id^='div']\").show();\t});if($(\"script[src^='https://cdn1.saucelabs.com']\").length > 0 ) { $(\"div#saucelLabLinkDiv\").show(); $(\"a#collapdeExpand\").show(); $(\"span#watchVideoTxt\").text('Sauce Lab execution video');\t$(\"div#viewSauceVideo\").show(); } else { $(\"div#viewSauceVideo\").show(); }});</script>";
		return javaScript;
	}
}

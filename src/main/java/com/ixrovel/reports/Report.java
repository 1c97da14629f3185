/*
 * Builds the report for one test case. It creates the case's folder and a ScreenShots subfolder
 * under the run path, then passes each header, step, iteration, error and footer call to an
 * HTMLReport, and to an ExcelReport when the run settings enable Excel output. A screenshot is
 * taken before a step is passed on, so the relative path left in screenShotFilePath is the one the
 * reports receive for that step. The one-argument constructor leaves both reports null until
 * setDriver and then setBrowserCapabilities are called. Until then, every forwarding method except
 * the two multi-browser ones fails. The shared TestCase is filled with folder names, browser
 * details and timings along the way.
 */
package com.ixrovel.reports;

import com.ixrovel.dao.StepsType;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.TestCase;
import com.ixrovel.util.DateUtil;
import com.ixrovel.util.TimeUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.Capabilities;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;
import org.openqa.selenium.remote.Augmenter;
import org.openqa.selenium.remote.RemoteWebDriver;

import ru.yandex.qatools.ashot.AShot;
import ru.yandex.qatools.ashot.Screenshot;
import ru.yandex.qatools.ashot.screentaker.ViewportPastingStrategy;

public class Report {

	/**
	 * Both reports stay null if reading the capabilities throws, because that exception is only
	 * printed. The ExcelReport is built only when runGenerateExcelReport is set at construction,
	 * and each later Excel call checks the flag again.
	 */
	HTMLReport htmlReport;
	ExcelReport excelReport;
	HTMLSummaryReport htmlSummaryRpt;
	TestCase testCase;
	String testReportFolder;
	String screenShotFolder;
	/**
	 * Relative link of the latest screenshot, in the form ./ScreenShots/name. It is an empty
	 * string when no screenshot was taken for the current step.
	 */
	String screenShotFilePath = "";

	/**
	 * Screenshot switches copied from the run settings. The one-argument constructor forces both
	 * to false for HtmlUnit.
	 */
	boolean passScreenshots = false;
	boolean failScreenshots = false;
	/**
	 * Construction time in milliseconds, used by generateFooter to compute the elapsed time.
	 */
	long startTime;

	public WebDriver getDriver() {
		return driver;
	}

	public void setDriver(WebDriver driver) {
		this.driver = driver;
	}

	/**
	 * Must be set before setBrowserCapabilities or any screenshot, because both cast and use it
	 * directly.
	 */
	public WebDriver driver;
	
	public Report() {
		
	}

	public Report(TestCase currentTestCase, WebDriver driver) {

		startTime = System.currentTimeMillis();
		this.testCase = currentTestCase;
		this.driver = driver;
		// The folders are created outside the try, so they exist even when reading the
		// capabilities fails below.
		this.createReportFolder();
		this.passScreenshots = HelperClass.baseModel.runPassScreenshots;
		this.failScreenshots = HelperClass.baseModel.runFailScreenshots;
		try
		{
			String browserDetails = "";
			Capabilities capabilities;

			// Any browser other than HtmlUnit is cast to RemoteWebDriver. A ClassCastException
			// from either cast is caught and printed by the handler below.
			if (this.testCase.browser != EnumClass.Browser.HtmlUnit)
				capabilities = ((RemoteWebDriver) driver).getCapabilities();
			else
				capabilities = ((HtmlUnitDriver) driver).getCapabilities();

			// For example, a browserName of Firefox and a reported version v give "Firefox v", and
			// that string is stored on the test case.
			browserDetails = this.testCase.browserName + " " + capabilities.getVersion();
			this.testCase.browserDetails = browserDetails;
			this.testCase.capabilityBrowsVersion = capabilities.getVersion();
			this.htmlReport = new HTMLReport(this.testReportFolder, this.screenShotFolder, browserDetails, currentTestCase, driver);
			if (HelperClass.baseModel.runGenerateExcelReport)
				this.excelReport = new ExcelReport(this.testReportFolder, this.screenShotFolder, browserDetails, currentTestCase);
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}

	}

	// The driver is assigned later; setBrowserCapabilities() then creates the reports.
	public Report(TestCase currentTestCase) {

		startTime = System.currentTimeMillis();
		this.testCase = currentTestCase;
		this.createReportFolder();

		// For HtmlUnit both flags become false, whatever the settings say. takeScreenShot would
		// return early for HtmlUnit in any case.
		if (testCase.browser != EnumClass.Browser.HtmlUnit)
		{
			this.passScreenshots = HelperClass.baseModel.runPassScreenshots;
			this.failScreenshots = HelperClass.baseModel.runFailScreenshots;
		}
		else
		{
			this.passScreenshots = false;
			this.failScreenshots = false;
		}
	}

	/**
	 * Does the same work as the two-argument constructor, but reads the driver field. Call it
	 * after setDriver.
	 */
	public void setBrowserCapabilities()
	{
		try
		{
			String browserDetails = "";
			Capabilities capabilities;

			if (this.testCase.browser != EnumClass.Browser.HtmlUnit)
				capabilities = ((RemoteWebDriver) driver).getCapabilities();
			else
				capabilities = ((HtmlUnitDriver) driver).getCapabilities();

			browserDetails = this.testCase.browserName + " " + capabilities.getVersion();
			this.testCase.browserDetails = browserDetails;
			this.testCase.capabilityBrowsVersion = capabilities.getVersion();
			this.htmlReport = new HTMLReport(this.testReportFolder, this.screenShotFolder, browserDetails, this.testCase, driver);
			if (HelperClass.baseModel.runGenerateExcelReport)
				this.excelReport = new ExcelReport(this.testReportFolder, this.screenShotFolder, browserDetails, this.testCase);
		}
		catch (Exception ex)
		{
			System.out.println(ex.toString());
		}
	}

	public void generateHeader() throws Exception {

		htmlReport.generateHeader();

		if (HelperClass.baseModel.runGenerateExcelReport)
			excelReport.generateHeader();
	}

	/**
	 * Slashes are removed from the case name, and a name longer than 90 characters is cut to 90
	 * and trimmed. mkdir creates only the last level, so reportRunPath must already exist. The
	 * result of mkdir is not checked.
	 */
	private void createReportFolder() {

		String folderTCname = testCase.testCaseName.replace("/", "");

		if (folderTCname.length() > 90) {
			folderTCname = folderTCname.substring(0, 90).trim();
		}

		String testCaseFolder = HelperClass.baseModel.reportRunPath + "/" + folderTCname;

		if (!new File(testCaseFolder).isDirectory()) {
			new File(testCaseFolder).mkdir();
		}
		this.testReportFolder = testCaseFolder.trim();

		String screenShotPath = testCaseFolder + "/" + "ScreenShots";
		if (!new File(screenShotPath).isDirectory()) {
			new File(screenShotPath).mkdir();
		}
		this.screenShotFolder = screenShotPath;
		// Also records the folder paths and name on the test case.
		this.testCase.qcScreenShotPath = screenShotFolder;
		this.testCase.folderName = folderTCname;
		this.testCase.reportFolder = testCaseFolder;

	}

	public void addReportStep(String description, String actualResult, EnumClass.StepResult stepResult) {
		screenShotFilePath = "";

		// Since && binds tighter than ||, there are three cases: FAIL with failScreenshots, or
		// PASS or DONE with passScreenshots. Any other result never gets a screenshot.
		if (stepResult == EnumClass.StepResult.FAIL && this.failScreenshots
				|| (this.passScreenshots && stepResult == EnumClass.StepResult.PASS)
				|| (this.passScreenshots && stepResult == EnumClass.StepResult.DONE))
			this.takeScreenShot(stepResult);

		// HtmlUnit steps go to the no-screenshot HTML variant. The Excel call below still gets the
		// empty path.
		if (testCase.browser != EnumClass.Browser.HtmlUnit) {
			htmlReport.addReportStep(description, actualResult, stepResult, screenShotFilePath);
		} else {
			htmlReport.addReportStepNoScreenShot(description, actualResult, stepResult);
		}
		if (HelperClass.baseModel.runGenerateExcelReport)
			excelReport.addReportStep(description, actualResult, stepResult, screenShotFilePath);
	}

	/**
	 * Takes a screenshot whatever the pass and fail flags say, and marks qcPassScreenshots on the
	 * test case.
	 */
	public void addReportStepWithScreenshots(String description, String actualResult, EnumClass.StepResult stepResult) {
		testCase.qcPassScreenshots = true;
		this.takeScreenShot(stepResult);
		
		if (testCase.browser != EnumClass.Browser.HtmlUnit) {
			htmlReport.addReportStepWithScreenshots(description, actualResult, stepResult, screenShotFilePath);
			if (HelperClass.baseModel.runGenerateExcelReport)
				excelReport.addReportStepWithScreenshots(description, actualResult, stepResult, screenShotFilePath);
		}
		else
		{
			htmlReport.addReportStepNoScreenShot(description, actualResult, stepResult);
			if (HelperClass.baseModel.runGenerateExcelReport)
				excelReport.addReportStep(description, actualResult, stepResult, screenShotFilePath);
			
		}
	}
	
	/**
	 * Only the HTML report receives this step; the Excel report is not updated.
	 */
	public void addReportStepNoScreenshots(String description, String actualResult, EnumClass.StepResult stepResult) {
		testCase.qcPassScreenshots = true;
		htmlReport.addReportStepNoScreenShot(description, actualResult, stepResult);
	}

	/**
	 * The file name is the case name, with spaces turned into underscores and slashes removed,
	 * followed by "_Step-No_", the formatted date and ".png". The whole name is capped at 50
	 * characters. For example, a 15-character date makes the suffix 28 characters long, so at most
	 * 22 characters of the case name are kept.
	 */
	protected void takeScreenShot(EnumClass.StepResult stepResult) {
		if (testCase.browser == EnumClass.Browser.HtmlUnit)
			return;

		String formattedDate = DateUtil.getFormattedDateTime();
		screenShotFilePath = "";
		String testCaseName = testCase.testCaseName.replace(" ", "_").replace("/", "");

		int maxScreenShotNameLength = 50;
		String stepDateForScreenShot = "_Step-No_" + formattedDate + ".png";
		int maxTCNameLength = maxScreenShotNameLength - stepDateForScreenShot.length(); // end name with .png
		
		if (testCaseName.length() > maxTCNameLength)
			testCaseName = testCaseName.substring(0, maxTCNameLength);
		
		// The relative form is what the reports link to, and the absolute form below is where the
		// file is written.
		screenShotFilePath = "./ScreenShots/" + testCaseName + stepDateForScreenShot;

		String screnShotSavePath = "";
		
		screnShotSavePath = this.screenShotFolder + "/" + testCaseName + stepDateForScreenShot;
		try {
			
			// Failures on Chrome use AShot's viewport-pasting strategy, which joins scrolled
			// viewport captures into one page-height image. Every other case uses the driver's own
			// TakesScreenshot capture.
			if (testCase.browser == EnumClass.Browser.Chrome && stepResult == EnumClass.StepResult.FAIL) {

				Screenshot screenshot = new AShot().shootingStrategy(new ViewportPastingStrategy(50))
						.takeScreenshot(driver);
				BufferedImage image = screenshot.getImage();
				ImageIO.write(image, "PNG", new File(screnShotSavePath));

			} else {
				
				File scrFile;
				
				if (HelperClass.baseModel.runOnSauceLabs)
				{	
					// On Sauce Labs the remote driver is augmented so that it can be cast to
					// TakesScreenshot.
					WebDriver augmentedDriver = new Augmenter().augment(this.driver);
					scrFile = ((TakesScreenshot) augmentedDriver).getScreenshotAs(OutputType.FILE);
				}
				else
				{
					scrFile = ((TakesScreenshot) this.driver).getScreenshotAs(OutputType.FILE);
				}

				FileUtils.copyFile(scrFile, new File(screnShotSavePath));
			}

		} catch (Exception ex) {
			// A failed capture is only printed, and screenShotFilePath still holds the link passed
			// to the reports.
			ex.printStackTrace();
		}
	}

	public void setCurrentIteration(int currentIteration) {
		// The iteration number is set before addNewIteration, so the new section is labelled with
		// it.
		htmlReport.currentIteration = currentIteration;
		htmlReport.addNewIteration();
		if (HelperClass.baseModel.runGenerateExcelReport) {
			excelReport.setCurrentIteration(currentIteration);
			excelReport.addNewIteration();
		}
	}

	public void setTotalIterationCount(int totalIterationCount) {
		htmlReport.totalIterationCount = totalIterationCount;
		if (HelperClass.baseModel.runGenerateExcelReport)
			excelReport.setTotalIterationCount(totalIterationCount);
	}

	public void generateFooter() {

		long endTime = System.currentTimeMillis();
		long timeTaken = endTime - startTime;
		testCase.startTime = startTime;
		testCase.endTime = endTime;
		// Elements 0 and 1 of millisToMinutes are shown as minutes and seconds. When both are "0",
		// seconds becomes "1", so a run under a second reads "0 mins and 1 secs".
		String minutes = (new Long(TimeUtil.millisToMinutes(timeTaken).get(0))).toString();
		String seconds = (new Long(TimeUtil.millisToMinutes(timeTaken).get(1))).toString();
		if (minutes.equalsIgnoreCase("0") && seconds.equalsIgnoreCase("0")) {
			seconds = "1";
		}
		String executionTime = minutes + " mins and " + seconds + " secs";
		testCase.timeTaken = executionTime;
		testCase.executionTime = TimeUtil.millisToShortDHMS(timeTaken);

		try {
			htmlReport.generateFooter(executionTime);
			// The overall result decided while writing the HTML footer is copied onto this
			// report's test case.
			testCase.overAllResult = htmlReport.testCase.overAllResult;
			if (HelperClass.baseModel.runGenerateExcelReport)
				excelReport.generateFooter(executionTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addErrorStep() {
		// Error steps always take a failure screenshot, ignoring failScreenshots.
		this.takeScreenShot(EnumClass.StepResult.FAIL);
		htmlReport.addErrorStep(screenShotFilePath);
		if (HelperClass.baseModel.runGenerateExcelReport)
			excelReport.addErrorStep();
	}

	public void addNullErrorStep() {
		try {
			this.takeScreenShot(EnumClass.StepResult.FAIL);
			// Only the HTML report gets this step, and any exception is printed rather than
			// thrown.
			htmlReport.addNullErrorStep(screenShotFilePath);
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
		}
	}

	public void browserClosedStep() {
		htmlReport.browserClosedStep();
		if (HelperClass.baseModel.runGenerateExcelReport)
			excelReport.browserClosedStep();
	}

	public void addCustomErrorStep(String description, String actualResult) {
		this.takeScreenShot(EnumClass.StepResult.FAIL);
		htmlReport.addCustomErrorStep(description, actualResult, screenShotFilePath);
		if (HelperClass.baseModel.runGenerateExcelReport)
			excelReport.addCustomErrorStep(description, actualResult, screenShotFilePath);
	}

	public void generateMultiBrowserDetailedReport(List<TestCase> currentTestCase) throws IOException {
		// Uses a fresh HTMLReport, so it does not depend on this instance's driver or folders.
		HTMLReport rptMultiBrowserDetailed = new HTMLReport();
		rptMultiBrowserDetailed.generateMultiBrowserDetailedReport(currentTestCase);
	}

	public void generateSauceMultiBrowser(List<TestCase> lstTestCase) throws IOException {
		HTMLReport rptSauceMultiBrowser = new HTMLReport();
		rptSauceMultiBrowser.generateSauceLabMultiBrowser(lstTestCase);
	}

	public void setHostName(String hostName)
	{
		htmlReport.setHostName(hostName);
		if(HelperClass.baseModel.runGenerateExcelReport)
			excelReport.setHostname(hostName);
	}

	public void addStepDetails(StepsType stepType, String stepDesc)
	{
		htmlReport.addNewStepDetails(stepType, stepDesc);
		if(HelperClass.baseModel.runGenerateExcelReport)
			excelReport.addNewStepDetails(stepType, stepDesc);
	}

	public void addNewKeyword(String keword)
	{
		// The keyword is recorded in the HTML report only.
		htmlReport.addNewKeyword(keword);
	}
}

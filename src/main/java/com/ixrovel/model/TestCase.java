/*
 * Holds one test case of the run. TestSetUp fills its name, category, browser, priority, flags and
 * data sheet from a RunManager row. The per-browser and per-node copies overwrite the browser
 * fields. ExcelSummaryReport reads back the result, time and report fields.
 */
package com.ixrovel.model;

import com.ixrovel.dao.Keyword;
import com.ixrovel.dao.Scenario;
import com.ixrovel.enums.EnumClass;

import java.util.List;

/**
 * One test case of the run: its RunManager row, its browser, and the results its reports fill in.
 */
public class TestCase {
	public String testCaseName;
	public String category;
	/**
	 * An empty Priority cell becomes P1; any other text must name a Priority constant once
	 * upper-cased.
	 */
	public EnumClass.Priority priority;
	public boolean runIterations;
	public boolean sauceLabFlag;
	public String almTestLabSet;
	public String almTCName;
	public String dataTableToRefer;
	/**
	 * Derived from browserName by TestSetUp.getBrowser's prefix match, e.g. "Chrome 80" gives
	 * Chrome and an unknown name gives HtmlUnit.
	 */
	public EnumClass.Browser browser;
	public String browserName;
	public String browserVersion;
	public String browserDetails;
	public String capabilityBrowsVersion;
	public String platform;
	/**
	 * Set by setGridTestCases, one copy per GridSetting node.
	 */
	public GridNode currentGrid;
	public Scenario scenario;
	public boolean scenarioExecute = true;
	public List<Keyword> lstKeyword;
	/**
	 * Stays NA for a case that never ran, and the summary report skips such cases.
	 */
	public EnumClass.OverAllResult overAllResult = EnumClass.OverAllResult.NA;
	public boolean executionCompleted;
	public long startTime;
	public long endTime;
	public String timeTaken;
	public String executionTime;
	public long multiBrowserExecTime;
	public int noOfStepsPassed;
	public int noOfStepsFailed;
	public int noOfWarningSteps;
	public String folderName;
	public String reportFolder;
	public String htmlReportName;
	public String hTMLReportPath;
	public String hTMLReportLink;
	public String qcHTMLReportPath;
	public String excelReportPath;
	public String screenShotPath;
	public String qcScreenShotPath;
	public boolean qcPassScreenshots;
	public String testCaseReportHTML;
	public String sessionId;
	public String authToken;
	public String sauceVideoUrl;
}

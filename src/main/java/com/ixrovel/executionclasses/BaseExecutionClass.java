package com.ixrovel.executionclasses;

import com.ixrovel.dao.CommonData;
import com.ixrovel.dao.Driver;
import com.ixrovel.helper.DataTable;
import com.ixrovel.model.TestCase;
import com.ixrovel.reports.Report;
import com.ixrovel.setup.TestSetUp;

import java.io.IOException;

import org.openqa.selenium.WebDriver;

/**
 * Base class of the execution classes: NonBDDRunner creates an execution class with its (TestCase)
 * constructor and calls the methods below on this, its direct superclass. A test case's method
 * works with the driver, report, data table and common data of its test case.
 */
public abstract class BaseExecutionClass {

	protected TestCase testCase;
	protected WebDriver driver;
	protected Report report;
	protected DataTable dataTable;
	protected CommonData commonData = new CommonData();

	public BaseExecutionClass(TestCase testCase) {
		this.testCase = testCase;
		this.driver = new Driver().getWebDriver(testCase);
		this.report = new Report(testCase, driver);
		this.dataTable = TestSetUp.getDataHelper(testCase);
	}

	/*****************************************************************************************
	 **Procedure Name         : generateHeader
	 **Procedure Description  : Writes the report header of the test case
	 *****************************************************************************************/
	public void generateHeader() throws Exception {
		report.generateHeader();
	}

	/*****************************************************************************************
	 **Procedure Name         : generateFooter
	 **Procedure Description  : Writes the report footer and the result of the test case
	 *****************************************************************************************/
	public void generateFooter() {
		report.generateFooter();
	}

	/*****************************************************************************************
	 **Procedure Name         : endTestCase
	 **Procedure Description  : Quits the driver of the test case and frees its grid node, if it has one
	 *****************************************************************************************/
	public void endTestCase() throws IOException {
		Driver.quitDriver(driver, testCase.sauceLabFlag);
		if (testCase.currentGrid != null)
			testCase.currentGrid.isAvailable = true;
	}

	/*****************************************************************************************
	 **Procedure Name         : addErrorStep
	 **Procedure Description  : Adds the error step of a test case method that threw
	 *****************************************************************************************/
	public void addErrorStep() {
		report.addErrorStep();
	}

	/*****************************************************************************************
	 **Procedure Name         : browserClosedStep
	 **Procedure Description  : Adds the step of a browser closed during the test case
	 *****************************************************************************************/
	public void browserClosedStep() {
		report.browserClosedStep();
	}

	/*****************************************************************************************
	 **Procedure Name         : setTotalIterationCount
	 **Procedure Description  : Sets the number of iterations in the report
	 *****************************************************************************************/
	public void setTotalIterationCount(int totalIterationCount) {
		report.setTotalIterationCount(totalIterationCount);
	}

	/*****************************************************************************************
	 **Procedure Name         : setToCurrentIteration
	 **Procedure Description  : Moves the data table and the report to the given iteration
	 *****************************************************************************************/
	public void setToCurrentIteration(int iteration) {
		dataTable.setToCurrentIteration(iteration);
		report.setCurrentIteration(iteration);
	}
}

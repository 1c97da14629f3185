/*
 * Bundles a report, a WebDriver, a DataTable and a common-data object into one value; the
 * constructor sets all four public fields, and callers can reassign them later.
 */
package com.ixrovel.dao;

import com.ixrovel.helper.DataTable;
import com.ixrovel.reports.Report;

import org.openqa.selenium.WebDriver;

public class DataClass {
	
	public Report report;
	public WebDriver driver;
	public DataTable dataTable;
	public Object commonData;
	
	public DataClass(Report report, WebDriver driver, DataTable dataTable, Object commonData) {
		super();
		this.report = report;
		this.driver = driver;
		this.dataTable = dataTable;
		this.commonData = commonData;
	}

}

package com.ixrovel.reports;

public class ExcelSummaryReport {
	public void generateSummaryReport() {
	}
}

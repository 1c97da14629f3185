/*
 * Coordinates the summary writers for a run: chart HTML, plain HTML, XML and Excel. It can also
 * open the finished files with the desktop's default application. The per-suite and final methods
 * run different sets of writers. Whether the template path in the run settings contains
 * "SummaryReportTemplateOld" decides which HTML writer is used.
 */
package com.ixrovel.reports;

import com.ixrovel.helper.HelperClass;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class SummaryReport {

	/**
	 * Created fresh in generateFinalSummaryReport, so it is null until that method runs.
	 */
	ExcelSummaryReport excelSummaryReport;
	HTMLSummaryReport htmlSummaryReport = new HTMLSummaryReport();
	HTMLChartSummaryReport htmlChartSummaryReport = new HTMLChartSummaryReport();
	XMLSummaryReport xmlSummaryReport = new XMLSummaryReport();

	public void generateSummaryReport() throws IOException {
		// All three writers share one try, so an IOException in one of them skips the writers
		// after it and is only printed.
		try {
			htmlChartSummaryReport.generateSummaryReport();
			htmlSummaryReport.generateSummaryReport();
			xmlSummaryReport.generateSummaryReport();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void generateSummaryReportMB() throws IOException {
		htmlChartSummaryReport.generateChartSummaryReportMB();
	}

	public void generateFinalSummaryReport() throws IOException {
		excelSummaryReport = new ExcelSummaryReport();
		// entries will be made for total suite
		try {
			// The no-chart summary is always rewritten; the chart summary only with the chart template.
			htmlSummaryReport.generateFinalSummaryReport();
			if(!HelperClass.baseModel.summaryReportTemplatePath.contains("SummaryReportTemplateOld"))
				htmlChartSummaryReport.generateFinalSummaryReport();

			// These run after the HTML writers, so an IOException there skips both.
			excelSummaryReport.generateSummaryReport();
			xmlSummaryReport.generateSummaryReport();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void generateSummaryReport(Long executionTime) throws IOException {
		try {
			// A path containing "SummaryReportTemplateOld" selects the plain writer; any other
			// path selects the chart writer.
			if(HelperClass.baseModel.summaryReportTemplatePath.contains("SummaryReportTemplateOld"))
				htmlSummaryReport.generateSummaryReport(executionTime);
			else
				htmlChartSummaryReport.generateSummaryReport(executionTime);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void openExcelSummaryReport() {
		try {
			// The file name must match where the Excel writer saves its output. Only IOException
			// is handled here.
			Desktop.getDesktop().open(new File(HelperClass.baseModel.reportRunPath + "/SummaryReport.xls"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void openHTMLSummaryReport() {
		try {
			Desktop.getDesktop().open(new File(HelperClass.baseModel.reportRunPath + "/SummaryReport.html"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}

/*
 * Builds an HSSF workbook with a bold, grey, centred header row, then one row for each case in
 * ExecutionSession.lstTestCase that has a result, and writes it to SummaryReport.xls in
 * reportRunPath. The last column shows the HTML report name and carries a file link to
 * folderName/htmlReportName. Call it after the cases have run, since it reads their results and
 * times.
 */
package com.ixrovel.reports;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;

import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.common.usermodel.Hyperlink;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFHyperlink;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Writes reportRunPath/SummaryReport.xls: one row per executed test case with its name, browser,
 * priority, result, time taken and a link to its HTML report.
 */
public class ExcelSummaryReport {

	/**
	 * The order of these headers fixes cell indexes 0 to 5 used by every data row.
	 */
	private static final String[] HEADERS = { "Test Case Name", "Browser", "Priority", "Result", "Time Taken", "Report" };

	public void generateSummaryReport() throws IOException {
		HSSFWorkbook workBook = new HSSFWorkbook();
		HSSFSheet workSheet = workBook.createSheet("SummaryReport");

		HSSFCellStyle style = workBook.createCellStyle();
		style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
		HSSFFont font = workBook.createFont();
		font.setFontName(HSSFFont.FONT_ARIAL);
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
		style.setFont(font);

		HSSFRow workSheetRow = workSheet.createRow(0);
		for (int i = 0; i < HEADERS.length; i++) {
			workSheetRow.createCell(i).setCellValue(new HSSFRichTextString(HEADERS[i]));
			workSheetRow.getCell(i).setCellStyle(style);
			// POI widths are in 1/256ths of a character, so 6000 is roughly 23 characters.
			workSheet.setColumnWidth(i, 6000);
		}

		// Row 0 is the header. Data rows start at 1 and advance only when a row is written, so
		// skipped cases leave no blank rows.
		int currentRowNo = 1;
		for (TestCase testCase : ExecutionSession.lstTestCase) {
			// cases that did not run have no result and no report
			if (testCase.overAllResult == EnumClass.OverAllResult.NA)
				continue;
			workSheetRow = workSheet.createRow(currentRowNo++);
			workSheetRow.createCell(0).setCellValue(testCase.testCaseName);
			workSheetRow.createCell(1).setCellValue(testCase.browserDetails);
			// String.valueOf writes "null" instead of throwing when priority was never set.
			workSheetRow.createCell(2).setCellValue(String.valueOf(testCase.priority));
			workSheetRow.createCell(3).setCellValue(testCase.overAllResult.toString());
			workSheetRow.createCell(4).setCellValue(testCase.executionTime);
			workSheetRow.createCell(5).setCellValue(testCase.htmlReportName);
			HSSFHyperlink link = workBook.getCreationHelper().createHyperlink(Hyperlink.LINK_FILE);
			// A relative file address, e.g. folder "Run1" and report "TC.html" give
			// "Run1/TC.html".
			link.setAddress(testCase.folderName + "/" + testCase.htmlReportName);
			workSheetRow.getCell(5).setHyperlink(link);
		}

		// try-with-resources closes the stream even if write fails. Such an IOException is logged,
		// not rethrown, so the caller still continues.
		try (FileOutputStream out = new FileOutputStream(HelperClass.baseModel.reportRunPath + "/SummaryReport.xls")) {
			workBook.write(out);
		} catch (IOException ex) {
			HomerLogger.getInstance().severe(ex.getMessage());
		}
	}
}

/*
 * Builds a one-sheet .xls report of a test run with Apache POI, keeps it in memory and writes it
 * to disk when the footer is added. The constructor creates the workbook and a sheet named after
 * the test case. generateHeader then writes the title, header rows, an optional iteration banner
 * and the step column headings. Step, banner and error methods each add rows at currentRowNo and
 * then advance it. generateFooter writes totals and saves the file. The expected order is
 * constructor, generateHeader, any step or banner calls, then generateFooter; setHostname works
 * only after generateHeader.
 */
package com.ixrovel.reports;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.StepsType;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.enums.EnumClass.StepResult;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;
import com.ixrovel.util.DateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.CellRangeAddress;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.util.WorkbookUtil;

/**
 * Step rows use seven columns: column 0 holds the step number, 1 to 2 are merged for the
 * description, 3 to 5 are merged for the actual result, and 6 holds the status. The header and
 * footer rows use the same seven columns with other merges.
 */
public class ExcelReport {
    /**
     * Holds the whole report in memory; nothing reaches disk until saveReport runs from
     * addFooterDetails.
     */
    HSSFWorkbook  workBook = null;
    HSSFSheet  workSheet = null;
    /**
     * Scratch references shared by every method; they point only at the last row and cell touched,
     * so no method relies on what an earlier call left in them.
     */
    HSSFRow workSheetRow = null;
    HSSFCell workSheetRowCell = null;
    /**
     * Scratch style, font and merge range, reassigned on each use; each createCellStyle or
     * createFont call adds a new entry to the workbook rather than replacing an earlier one.
     */
    HSSFCellStyle  style;
    HSSFFont font;
    CellRangeAddress range;
    /**
     * Opened and closed within saveReport; it is not kept open between saves.
     */
    FileOutputStream out;
    /**
     * Number written into column 0 of the next step row. It starts at 1, advances after each
     * numbered row and goes back to 1 in addNewIteration.
     */
    int stepNo = 1;
    /**
     * Zero-based index of the next row to write. The starting 6 applies only if a row method runs
     * before generateHeader, because createReportHeader resets it to 1.
     */
    int currentRowNo = 6;
    /**
     * Per-iteration counts, set back to zero by addNewIteration; the footer prints the overall
     * counts below instead.
     */
    int noOfStepsPassed;
    int noOfStepsFailed;
    /**
     * Totals across all iterations, never reset. Only PASS and FAIL results in addReportStep and
     * addReportStepWithScreenshots change them, and addFooterDetails prints them.
     */
    int overAllStepsPassed;
    int overAllStepsFailed;
    public String screenShotFolder;
    public TestCase testCase;
    /**
     * generateHeader labels its banner with this value plus one and then increments it;
     * addNewIteration uses the value as it stands and then increments it.
     */
    public int currentIteration;
    /**
     * A value above 1 makes generateHeader add an iteration banner; it stays 0 unless the setter
     * is called, and then no banner is written.
     */
    public int totalIterationCount;
    public String browserDetails;
    /**
     * Folder that saveReport writes the .xls file into; it is joined to the file name with "/".
     */
    public String testReportFolder;

    //#region Getter&Setters
    public String getTestReportFolder() {
        return testReportFolder;
    }

    public void setTestReportFolder(String testReportFolder) {
        this.testReportFolder = testReportFolder;
    }
    
    public String getScreenShotFolder() {
        return screenShotFolder;
    }

    public void setScreenShotFolder(String screenShotFolder) {
        this.screenShotFolder = screenShotFolder;
    }

    public TestCase getTestCase() {
        return testCase;
    }

    public void setTestCase(TestCase testCase) {
        this.testCase = testCase;
    }

    public int getCurrentIteration() {
        return currentIteration;
    }

    public void setCurrentIteration(int currentIteration) {
        this.currentIteration = currentIteration;
    }

    public int getTotalIterationCount() {
        return totalIterationCount;
    }

    public void setTotalIterationCount(int totalIterationCount) {
        this.totalIterationCount = totalIterationCount;
    }

    public String getBrowserDetails() {
        return browserDetails;
    }

    public void setBrowserDetails(String browserDetails) {
        this.browserDetails = browserDetails;
    }
    //#endregion
    
    //#region Constructor
    public ExcelReport(String reportPath, String screenShotPath, String browserDetails, TestCase currentTestCase) {
        // setTestCase must run before createReport, which reads testCase.testCaseName for the
        // sheet name. The constructor only creates the empty sheet; the header rows wait for
        // generateHeader.
        setTestReportFolder(reportPath);
        setScreenShotFolder(screenShotPath);
        setBrowserDetails(browserDetails);
        setTestCase(currentTestCase);
        createReport();
    }
    //#endregion
    
    public void createReport() {
        // The sheet name is the test case name made safe for the sheet rules (at most 31
        // characters, no / \ ? * [ ] :). If the sheet cannot be created, for example with a null
        // testCase, the exception is only logged. workSheet then stays null and every later
        // row method throws NullPointerException.
        try {
            //new workbook
            workBook = new HSSFWorkbook();
            //new sheet
            workSheet = workBook.createSheet(WorkbookUtil.createSafeSheetName(testCase.testCaseName));
        }
        catch (final Exception e) {
            HomerLogger.getInstance().severe("Error");
        }
    }
    
    //#region GenerateReportHeader
    public void generateHeader() {
        // Rows come out in a fixed order: title on index 1, label row on 2, value row on 3, an
        // optional banner on 4, then the step headings on 4 or on 5. Row 0 stays empty.
        createReportHeader();
        createSubHeader();
        addSubHeaderValues(); 
        // Example: with totalIterationCount 3 and currentIteration 0, the banner reads "Iteration
        // - 1" and currentIteration becomes 1. addNewIteration then skips that value, so the first
        // iteration does not get a second banner.
        if (totalIterationCount > 1){
            workSheetRow = workSheet.createRow(currentRowNo);
            workSheetRowCell = workSheetRow.createCell(0);
            int itr = currentIteration + 1;
            workSheetRowCell.setCellValue(new HSSFRichTextString("Iteration - " + itr));
            // Merging columns 0 to 6 makes the banner span the full report width; the text sits in
            // cell 0, the top-left cell of the merge.
            range = new CellRangeAddress(currentRowNo, currentRowNo, 0, 6);
            workSheet.addMergedRegion(range);
            style = workBook.createCellStyle();
            style.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
            style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            font = workBook.createFont();
            font.setFontName(HSSFFont.FONT_ARIAL);
            font.setColor(IndexedColors.WHITE.getIndex());
            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            style.setFont(font);
            style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            workSheetRowCell.setCellStyle(style);
            // The banner takes a row of its own, so the step headings move down one row, from
            // index 4 to index 5.
            currentRowNo++;
            currentIteration++;
        }
        // The step headings are written last so they sit directly above the first step row.
        createStepHeader();
    }
    
    private void createReportHeader() {
        // Sets the row to 1 instead of advancing it, so the title lands on index 1 whatever
        // currentRowNo held before.
        currentRowNo = 1;
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        // The title text and the other header labels come from HelperClass.baseModel, so their
        // wording is configured outside this class.
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelRptHeader));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 0, 6);
        workSheet.addMergedRegion(range);
        style = workBook.createCellStyle();
        style.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.WHITE.getIndex());
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        // After the title the next free row is index 2, where createSubHeader writes the labels.
        currentRowNo++;
    }
    
    public void createSubHeader() {
        // Label row style: thin borders, grey fill, bold centred text with wrapping. This method
        // also sets the column widths for the whole sheet.
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        style.setWrapText(true);
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        // Widths are in 1/256 of a character: 6000 is about 23 characters, 5000 about 19, and 9000
        // for the URL column about 35.
        workSheet.setColumnWidth(0, 6000);
        workSheet.setColumnWidth(1, 6000);
        workSheet.setColumnWidth(2, 5000);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelTCName));
        // Columns 0 to 2 are merged under the test case label in cell 0. Cells 1 and 2 are created
        // only to carry the same style, so the border and fill cover the whole merged block.
        range = new CellRangeAddress(currentRowNo, currentRowNo, 0, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        workSheet.setColumnWidth(3, 5000);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelEnvironment));
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheet.setColumnWidth(4, 5000);
        workSheet.setColumnWidth(5, 5000);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelBrowser));
        // Columns 4 to 5 are merged for the browser label, matching the browser value merge in
        // addSubHeaderValues.
        range = new CellRangeAddress(currentRowNo, currentRowNo, 4, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(6);
        workSheet.setColumnWidth(6, 9000);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelUrl));
        workSheetRowCell.setCellStyle(style);
        // Leaves currentRowNo at 3 for the value row.
        currentRowNo++;
    }
    
    public void addSubHeaderValues() {
        // Value row style: same borders as the label row but plain black text with no fill, and
        // the same merges, so each value sits under its label.
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        style.setFont(font);
        style.setWrapText(true);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        // The test case name is written unchanged here; the sheet name in createReport is the
        // shortened form.
        workSheetRowCell.setCellValue(new HSSFRichTextString(testCase.testCaseName));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 0, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        // This value cell, at row index 3 and column 3, is the one setHostname later overwrites.
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.runEnvironmentName));
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(4);
        // browserDetails is the string passed to the constructor or setter, shown across the
        // merged columns 4 to 5.
        workSheetRowCell.setCellValue(new HSSFRichTextString(browserDetails));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 4, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(6);
        // The URL is read from ExecutionSession.hmCommonData under the key EnvironmentUrl when
        // generateHeader runs, so a later change to that entry does not reach the report.
        workSheetRowCell.setCellValue(new HSSFRichTextString(ExecutionSession.hmCommonData.get("EnvironmentUrl")));
        workSheetRowCell.setCellStyle(style);
        currentRowNo++;
    }
    
    public void createStepHeader() {
        // Column headings for the step rows, using the same merges as every step row (1 to 2 and 3
        // to 5) so values line up under their headings. addNewIteration calls it again after each
        // banner.
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelSteps));
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelDescription));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 1, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelActualResult));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 3, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(6);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelStepStatus));
        workSheetRowCell.setCellStyle(style);
        // The next free row is the first step row.
        currentRowNo++;
    }
    //#endregion
    
    //#region Excel Report Steps
    public void addReportStep(String description, String actualResult, StepResult stepResult, String screenShotFilePath) {
        // Writes one step at currentRowNo. Example: with a single iteration the headings sit on
        // index 4, so the first step goes on index 5 with number 1 in column 0, stored as a
        // number, not text.
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(stepNo);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        // A second style for the description and result cells: left-aligned and wrapped so long
        // text stays within the merged width.
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        style.setFont(font);
        style.setWrapText(true);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellValue(new HSSFRichTextString(description));
        workSheetRowCell.setCellStyle(style);
        // The description merge covers 1 to 2 and the result merge covers 3 to 5; cells 2, 4 and 5
        // get the style only so the borders run the full width.
        range = new CellRangeAddress(currentRowNo, currentRowNo, 1, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        workSheetRowCell.setCellValue(new HSSFRichTextString(actualResult));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 3, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        HSSFCellStyle stepStyle;
        HSSFFont stepFont;
        boolean passScreenshots;
        // Only PASS and FAIL change the counters; WARNING and DONE only write brown text. A null
        // stepResult throws NullPointerException at the switch, after the first six columns are
        // written but before stepNo and currentRowNo advance.
        switch(stepResult){
            case PASS:
                noOfStepsPassed++;
                overAllStepsPassed++;
                // Linking PASS steps depends on the runPassScreenshots setting, and is then turned
                // off for HtmlUnit runs.
                passScreenshots = HelperClass.baseModel.runPassScreenshots;
                //No screenshot link for pass steps run in HtmlUnit
                if(testCase.browser == EnumClass.Browser.HtmlUnit){
                    passScreenshots = false;
                }
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setColor(IndexedColors.GREEN.getIndex());
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                // Example: a path of shots/s1.png gives HYPERLINK("shots/s1.png","PASS"), with the
                // text being the enum's string form. The path is put between double quotes as
                // given, so it must not contain a double quote for the formula to parse.
                if(passScreenshots){
                    stepFont.setUnderline(HSSFFont.U_SINGLE);
                String value = StepResult.PASS.toString();
                String linkFormula = "HYPERLINK(\"" + screenShotFilePath + "\",\"" + value + "\")"; 
                workSheetRowCell.setCellFormula(linkFormula);
                }else{
                    // Without a link the status is plain text, and the font has no underline.
                    workSheetRowCell.setCellValue(new HSSFRichTextString(StepResult.PASS.toString()));
                }
                stepStyle.setFont(stepFont);
                workSheetRowCell.setCellStyle(stepStyle);
                break;
            case FAIL:
                noOfStepsFailed++;
                overAllStepsFailed++;
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                stepFont.setColor(IndexedColors.RED.getIndex());
                workSheetRowCell = workSheetRow.createCell(6);
                stepFont.setUnderline(HSSFFont.U_SINGLE);
                String value = StepResult.FAIL.toString();
                // FAIL always links to screenShotFilePath, whatever runPassScreenshots or the
                // browser, so callers should pass a screenshot path for every failure.
                String linkFormula = "HYPERLINK(\"" + screenShotFilePath + "\",\"" + value + "\")"; 
                workSheetRowCell.setCellFormula(linkFormula);
                stepStyle.setFont(stepFont);
                workSheetRowCell.setCellStyle(stepStyle);                
                break;
            // WARNING leaves both counters alone, so it never affects the footer totals.
            case WARNING:
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                stepFont.setColor(IndexedColors.BROWN.getIndex());
                stepStyle.setFont(stepFont);
                workSheetRowCell = workSheetRow.createCell(6);
                workSheetRowCell.setCellValue(new HSSFRichTextString(StepResult.WARNING.toString()));
                workSheetRowCell.setCellStyle(stepStyle);     
                break;
            // DONE uses the same brown bold style as WARNING; only the text differs, and it is not
            // counted either.
            case DONE:
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                stepFont.setColor(IndexedColors.BROWN.getIndex());
                stepStyle.setFont(stepFont);
                workSheetRowCell = workSheetRow.createCell(6);
                workSheetRowCell.setCellValue(new HSSFRichTextString(StepResult.DONE.toString()));
                workSheetRowCell.setCellStyle(stepStyle);     
                break;
        }
        // Both counters advance after any result, including a value with no case here, which
        // leaves column 6 uncreated.
        stepNo++;
        currentRowNo++;
    }
    
    /**
     * Same row layout and counting as addReportStep; the one difference is that PASS always gets a
     * hyperlink, ignoring runPassScreenshots and the HtmlUnit check.
     */
    public void addReportStepWithScreenshots(String description, String actualResult, StepResult stepResult, String screenShotFilePath) {
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(stepNo);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        style.setFont(font);
        style.setWrapText(true);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellValue(new HSSFRichTextString(description));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 1, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        workSheetRowCell.setCellValue(new HSSFRichTextString(actualResult));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 3, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        HSSFCellStyle stepStyle;
        HSSFFont stepFont;
        switch(stepResult){
            case PASS:
                noOfStepsPassed++;
                overAllStepsPassed++;
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setColor(IndexedColors.GREEN.getIndex());
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                stepFont.setUnderline(HSSFFont.U_SINGLE);
                // value and linkFormula are declared in the PASS case but are in scope for the
                // whole switch block. The FAIL case assigns them without declaring them, so these
                // declarations must stay here or move above the switch for FAIL to compile.
                String value = StepResult.PASS.toString();
                String linkFormula = "HYPERLINK(\"" + screenShotFilePath + "\",\"" + value + "\")"; 
                workSheetRowCell.setCellFormula(linkFormula);
                stepStyle.setFont(stepFont);
                workSheetRowCell.setCellStyle(stepStyle);
                break;
            case FAIL:
                noOfStepsFailed++;
                overAllStepsFailed++;
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                stepFont.setColor(IndexedColors.RED.getIndex());
                stepFont.setUnderline(HSSFFont.U_SINGLE);
                stepStyle.setFont(stepFont);
                workSheetRowCell = workSheetRow.createCell(6);
                // FAIL assigns both variables itself, so it never reads anything left over from
                // the PASS case.
                value = StepResult.FAIL.toString();
                linkFormula = "HYPERLINK(\"" + screenShotFilePath + "\",\"" + value + "\")"; 
                workSheetRowCell.setCellFormula(linkFormula);
                workSheetRowCell.setCellStyle(stepStyle);                
                break;
            case WARNING:
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                stepFont.setColor(IndexedColors.BROWN.getIndex());
                stepStyle.setFont(stepFont);
                workSheetRowCell = workSheetRow.createCell(6);
                workSheetRowCell.setCellValue(new HSSFRichTextString(StepResult.WARNING.toString()));
                workSheetRowCell.setCellStyle(stepStyle);     
                break;
            case DONE:
                workSheetRowCell = workSheetRow.createCell(6);
                stepStyle = workBook.createCellStyle();
                stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
                stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
                stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
                stepFont = workBook.createFont();
                stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
                stepFont.setColor(IndexedColors.BROWN.getIndex());
                stepStyle.setFont(stepFont);
                workSheetRowCell = workSheetRow.createCell(6);
                workSheetRowCell.setCellValue(new HSSFRichTextString(StepResult.DONE.toString()));
                workSheetRowCell.setCellStyle(stepStyle);     
                break;
        }
        stepNo++;
        currentRowNo++;
    }
    
    /**
     * Adds a FAIL row without touching the pass or fail counters, so error steps do not count in
     * the footer totals; stepNo still advances.
     */
    public void addErrorStep() {
        workSheetRow = workSheet.createRow(currentRowNo);
        // Row height is in twips (1/20 of a point): 500 is 25 points, enough for the two lines the
        // message below produces.
        workSheetRow.setHeight((short) 500);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(stepNo);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        style.setFont(font);
        style.setWrapText(true);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellValue(new HSSFRichTextString("Error"));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 1, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        // The "\n" together with the wrap style shows the message and the error log path, taken
        // from baseModel.tcErrorLogPath, on separate lines.
        workSheetRowCell.setCellValue(new HSSFRichTextString("Error occured during this step. Please look into error log for more details.\nError Log Path : " + HelperClass.baseModel.tcErrorLogPath));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 3, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(6);
        style = workBook.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        workSheetRowCell = workSheetRow.createCell(6);
        // Plain FAIL text with no hyperlink, because no screenshot path is given to this method.
        workSheetRowCell.setCellValue(new HSSFRichTextString(StepResult.FAIL.toString()));
        workSheetRowCell.setCellStyle(style);
        stepNo++;
        currentRowNo++;
    }
    
    public void addNewStepDetails(StepsType stepType, String stepDetails) {
        // Example: "Login" becomes the banner text "Step - Login". The banner is neither numbered
        // nor counted, so stepNo stays the same.
        String stepDtls = "Step - " + stepDetails + "";
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(new HSSFRichTextString(stepDtls));
        // Spans columns 0 to 6 like the iteration banner, and is styled the same way.
        range = new CellRangeAddress(currentRowNo, currentRowNo, 0, 6);
        workSheet.addMergedRegion(range);
        style = workBook.createCellStyle();
        style.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.WHITE.getIndex());
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        currentRowNo++;
    }
    //#endregion
    
    //#region GenerateFooter
    public void generateFooter(String executionTime) {
        // Footer label row. Its merges (2 to 3 and 4 to 5) differ from the step rows but match the
        // value row written by addFooterDetails.
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelStepsPassed));
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelStepsFailed));
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelExecutionDate));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 2, 3);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelExecutionMachine));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 4, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(6);
        workSheetRowCell.setCellValue(new HSSFRichTextString(HelperClass.baseModel.excelTimeTaken));
        workSheetRowCell.setCellStyle(style);
        // Advances stepNo as well as currentRowNo, so a step row added after the footer would be
        // numbered one higher.
        stepNo++;
        currentRowNo++;
        // The value row is written and the file saved right after the labels, so generateFooter is
        // the call that puts the report on disk.
        addFooterDetails(executionTime);
    }

    public void addFooterDetails(String executionTime)
    {
        // Any exception, from resolving the host name or from writing the file, is printed to
        // standard output and swallowed; the caller gets no signal, and if the failure comes
        // before saveReport no file is written.
        try {
            style = workBook.createCellStyle();
            style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
            style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
            font = workBook.createFont();
            font.setFontName(HSSFFont.FONT_ARIAL);
            font.setColor(IndexedColors.BLACK.getIndex());
            style.setFont(font);
            workSheetRow = workSheet.createRow(currentRowNo);
            workSheetRowCell = workSheetRow.createCell(0);
            // These are the overall totals across iterations, not the per-iteration counts that
            // addNewIteration resets.
            workSheetRowCell.setCellValue(overAllStepsPassed);
            workSheetRowCell.setCellStyle(style);
            workSheetRowCell = workSheetRow.createCell(1);
            workSheetRowCell.setCellValue(overAllStepsFailed);
            workSheetRowCell.setCellStyle(style);
            workSheetRowCell = workSheetRow.createCell(2);
            // The date and time are taken when the footer is written, in the JVM's default locale
            // and format, not when the run started.
            workSheetRowCell.setCellValue(new HSSFRichTextString(DateFormat.getDateTimeInstance().format(new Date())));
            range = new CellRangeAddress(currentRowNo, currentRowNo, 2, 3);
            workSheet.addMergedRegion(range);
            workSheetRowCell.setCellStyle(style);
            workSheetRowCell = workSheetRow.createCell(3);
            workSheetRowCell.setCellStyle(style);
            // InetAddress.getLocalHost can throw UnknownHostException; that jumps to the catch,
            // and saveReport is then skipped.
            String computername = InetAddress.getLocalHost().getHostName();
            workSheetRowCell = workSheetRow.createCell(4);
            workSheetRowCell.setCellValue(new HSSFRichTextString(computername));
            range = new CellRangeAddress(currentRowNo, currentRowNo, 4, 5);
            workSheet.addMergedRegion(range);
            workSheetRowCell.setCellStyle(style);
            workSheetRowCell = workSheetRow.createCell(5);
            workSheetRowCell.setCellStyle(style);
            workSheetRowCell = workSheetRow.createCell(6);
            // executionTime is shown as the caller formatted it; this class does not parse or
            // compute it.
            workSheetRowCell.setCellValue(new HSSFRichTextString(executionTime));
            workSheetRowCell.setCellStyle(style);
            // Saved only after the last footer cell, so the file holds every row written so far.
            saveReport();
        }
        catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    /**
     * Starts a later iteration unless currentIteration equals 1: resets stepNo and the
     * per-iteration counts (the overall totals stay), writes a banner labelled with the current
     * value, increments it and repeats the step headings. Example: with 2 the banner reads
     * "Iteration - 2", the value becomes 3, and the next step is numbered 1.
     */
    public void addNewIteration(){
        //Add iteration label only if it second iteration onwards
        if(currentIteration != 1){
        stepNo = 1;
        noOfStepsPassed = 0;
        noOfStepsFailed = 0;
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        // Unlike generateHeader, the label uses currentIteration without adding one.
        workSheetRowCell.setCellValue(new HSSFRichTextString("Iteration - " + currentIteration));
        range = new CellRangeAddress(currentRowNo, currentRowNo, 0, 6);
        workSheet.addMergedRegion(range);
        style = workBook.createCellStyle();
        style.setFillBackgroundColor(IndexedColors.BLACK.getIndex());
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.WHITE.getIndex());
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        style.setFont(font);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        currentRowNo++;
        currentIteration++;
        // The headings are repeated so each iteration's steps sit under their own column titles.
        createStepHeader();
        }
    }
    
    /**
     * Spaces become underscores, slashes are dropped and the name is cut to its first 50 characters before
     * DateUtil.appendCurrentDatetoFile and the .xls extension are applied. Example: "Login and
     * logout" becomes "Login_and_logout". The folder and the name are joined with "/".
     */
    private void saveReport() throws IOException
    {
        // testCase must be set, since its name is read here again at save time.
        String testCaseName = testCase.testCaseName.replace(" ", "_").replace("/", "");
        if (testCaseName.length() > 50) {
            testCaseName = testCaseName.substring(0, 50);
        }
        String excelReportPath = getTestReportFolder() + "/" + DateUtil.appendCurrentDatetoFile(testCaseName) + ".xls";
        // FileOutputStream creates the file or truncates an existing one; if the folder does not
        // exist it throws FileNotFoundException, which reaches the catch in addFooterDetails.
        out = new FileOutputStream(new File(excelReportPath));
        try {
            workBook.write(out);
        } finally {
            out.close();
        }
    }
    
    public void setHostname(String hostName){
        // Uses the fixed row index 3 and column 3, the environment value cell from
        // addSubHeaderValues, whatever currentRowNo is. Before generateHeader runs, getRow returns
        // null and the next line throws NullPointerException.
        workSheetRow = workSheet.getRow(3);
        workSheetRowCell = workSheetRow.getCell(3);
        workSheetRowCell.setCellValue(new HSSFRichTextString(hostName));
    }
    
    public void browserClosedStep(){
        // Adds a FAIL row with fixed texts and no link. Like addErrorStep it leaves the counters
        // alone and only advances stepNo and currentRowNo.
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(stepNo);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        style.setFont(font);
        style.setWrapText(true);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellValue(new HSSFRichTextString("Test Case terminated"));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 1, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        // This text sits in the merged result columns 3 to 5, and the fixed label "Test Case
        // terminated" sits in the description columns.
        workSheetRowCell.setCellValue(new HSSFRichTextString("Test case terminated as browser was closed."));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 3, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(6);
        style = workBook.createCellStyle();
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        font.setColor(IndexedColors.RED.getIndex());
        style.setFont(font);
        workSheetRowCell = workSheetRow.createCell(6);
        workSheetRowCell.setCellValue(new HSSFRichTextString(StepResult.FAIL.toString()));
        workSheetRowCell.setCellStyle(style);
        stepNo++;
        currentRowNo++;
        
    }
    
    //Add a failed step whose status links to a screenshot
    public void addCustomErrorStep(String description, String actualResult, String screenShotFilePath) {
        // Unlike the FAIL case of addReportStep, this adds nothing to the pass or fail counters,
        // so these rows do not appear in the footer totals. The screenshot path goes into the
        // HYPERLINK formula between double quotes as given, so it must not contain a double quote.
        workSheetRow = workSheet.createRow(currentRowNo);
        workSheetRowCell = workSheetRow.createCell(0);
        workSheetRowCell.setCellValue(stepNo);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        workSheetRowCell.setCellStyle(style);
        style = workBook.createCellStyle();
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        font = workBook.createFont();
        font.setFontName(HSSFFont.FONT_ARIAL);
        font.setColor(IndexedColors.BLACK.getIndex());
        style.setAlignment(HSSFCellStyle.ALIGN_LEFT);
        style.setFont(font);
        style.setWrapText(true);
        workSheetRowCell = workSheetRow.createCell(1);
        workSheetRowCell.setCellValue(new HSSFRichTextString(description));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 1, 2);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(2);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(3);
        workSheetRowCell.setCellValue(new HSSFRichTextString(actualResult));
        workSheetRowCell.setCellStyle(style);
        range = new CellRangeAddress(currentRowNo, currentRowNo, 3, 5);
        workSheet.addMergedRegion(range);
        workSheetRowCell = workSheetRow.createCell(4);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(5);
        workSheetRowCell.setCellStyle(style);
        workSheetRowCell = workSheetRow.createCell(6);
        HSSFCellStyle stepStyle = workBook.createCellStyle();
        stepStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
        stepStyle.setBorderBottom(HSSFCellStyle.BORDER_THIN);
        stepStyle.setBorderTop(HSSFCellStyle.BORDER_THIN);
        stepStyle.setBorderRight(HSSFCellStyle.BORDER_THIN);
        stepStyle.setBorderLeft(HSSFCellStyle.BORDER_THIN);
        HSSFFont stepFont = workBook.createFont();
        stepFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
        stepFont.setColor(IndexedColors.RED.getIndex());
        stepFont.setUnderline(HSSFFont.U_SINGLE);
        stepStyle.setFont(stepFont);
        workSheetRowCell = workSheetRow.createCell(6);
        String value = StepResult.FAIL.toString();
        String linkFormula = "HYPERLINK(\"" + screenShotFilePath + "\",\"" + value + "\")"; 
        workSheetRowCell.setCellFormula(linkFormula);
        workSheetRowCell.setCellStyle(stepStyle);                
        stepNo++;
        currentRowNo++;
    }
    
//#endregion
}

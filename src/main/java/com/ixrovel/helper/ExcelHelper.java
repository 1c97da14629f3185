/*
 * Reads and rewrites Apache POI workbooks that drive a test run: the run manager sheet named by
 * HelperClass.baseModel.runModuleToExecute, per-test data sheets, keyword tables and the
 * failed-test-case workbook. Each reader opens the file, picks XSSFWorkbook for an "xlsx"
 * extension and HSSFWorkbook otherwise, and treats the first row as headers that locate columns by
 * their text. It then walks the remaining rows cell by cell, and results go into return values or
 * into shared static state: ExecutionSession.autTCMap, each TestCase's keyword list,
 * HelperClass.baseModel.almTCColumnPresent and the static headerWidth. headerWidth is filled by
 * getTCDataFromRunManager and read by addFailedTCToExcel, which calls it first for that reason.
 * Some methods end the process with System.exit(1): on a missing test case, duplicate run manager
 * entries or keywords that are not implemented.
 */
package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Keyword;
import com.ixrovel.enums.EnumClass.OverAllResult;
import com.ixrovel.enums.EnumClass.Priority;
import com.ixrovel.enums.EnumClass.RunMode;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;
import com.ixrovel.util.ExcelUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Holds no per-instance state; every method reads its configuration from HelperClass.baseModel and
 * shares data through the static fields below and through ExecutionSession.
 */
public class ExcelHelper {

    /**
     * Widths of the run manager header cells, in header iteration order, so entry n belongs to the
     * n-th header cell and not to column index n; addFailedTCToExcel reapplies them to the header
     * row it writes.
     */
    public static List<Integer> headerWidth;
    /**
     * Replaced by a new empty list each time getTCDataFromRunManager reads the header row.
     */
    public static List<CellStyle> hederStyle;
    /**
     * Keyword names that appear in a Keywords sheet but have no entry in
     * ExecutionSession.keywordMap. setKeywordTestCases must reset this list before
     * setKeywordsUsingDataTable appends to it, otherwise the first append meets a null list.
     */
    static List<String> lstKeywordsNotImplemented;

    /***
     * This Method is used to get unique categories from runManager file for
     * test which needs to be execute
     *
     * @return List of category
     */
    public List<String> getTestCaseCategories() {

        // The workbook path and the sheet name both come from HelperClass.baseModel, so the run
        // configuration must be loaded before this is called.
        String fileName = HelperClass.baseModel.runManagerPath;
        List<String> categories = new ArrayList<String>();
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(fileName);

            // The extension alone picks the POI model: "xlsx" gets XSSFWorkbook and every other
            // extension is parsed as the binary HSSF format.
            if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            // getSheet returns null for a sheet name that is not in the workbook; the rowIterator
            // call then throws NullPointerException, which the IOException-only catch below does
            // not handle, so it reaches the caller.
            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);
            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();

            // The map was created on the line above, so this branch always runs: the first row is
            // consumed as the header and each header text is mapped to its column index, a
            // repeated header text keeping the later column.
            if (headerMap.isEmpty()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();
                    headerMap.put(cell.getStringCellValue(), cell.getColumnIndex());

                }
            }
            Row row = null;
            // The set removes repeated categories, so each one is returned once, in HashSet
            // iteration order rather than sheet order.
            Set<String> categorySet = new HashSet<String>();
            while (rows.hasNext()) {
                // Both lookups return null when the header is absent; the int comparisons below
                // then unbox null and throw NullPointerException.
                Integer categoryCntr = headerMap.get("Category");
                Integer executeCntr = headerMap.get("Execute");
                row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows

                boolean executeYes = false;

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();

                    // The Execute cell decides the row: "Yes" in any case enables collection for
                    // the cells after it, and any other text stops reading the row. Cells left of
                    // the Execute column are seen while executeYes is still false, so a Category
                    // column placed before Execute is never collected. With headers Name | Execute
                    // | Category, row "T1 | yes | Smoke" adds Smoke and "T2 | No | Smoke" adds
                    // nothing.
                    if (cell.getColumnIndex() == executeCntr) {

                        if (cell.toString().equalsIgnoreCase("Yes")) {
                            executeYes = true;
                            continue;
                        } else {
                            break;
                        }
                    }

                    if (executeYes) {
                        if (cell.getColumnIndex() == categoryCntr) {
                            categorySet.add(cell.toString());
                        }
                    }
                }
            }

            Iterator setIterator = categorySet.iterator();

            while (setIterator.hasNext()) {
                categories.add(setIterator.next().toString());
            }

        } catch (IOException ioEx) {

        } finally {
            // Closing in finally releases the file whether or not reading succeeded; fis is still
            // null when the FileInputStream constructor itself failed.
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // An unreadable file is swallowed by the empty catch, so the caller gets an empty list
        // rather than an exception.
        return categories;
    }

    /**
     * Runs the same scan as getTestCaseCategories over the "Priority" column and turns each
     * distinct text into a Priority constant; the sheet comes from
     * HelperClass.baseModel.runModuleToExecute.
     */
    public List<Priority> getTestCasePriorities() {
        String fileName = HelperClass.baseModel.runManagerPath;
        List<Priority> priorityList = new ArrayList<Priority>();
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);
            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();

            if (headerMap.isEmpty()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();
                    headerMap.put(cell.getStringCellValue(), cell.getColumnIndex());

                }
            }
            Row row = null;
            Set<String> prioritySet = new HashSet<String>();
            while (rows.hasNext()) {
                // A missing Priority or Execute header leaves these null, and the int comparisons
                // below then throw NullPointerException.
                Integer tcPriorityCntr = headerMap.get("Priority");
                Integer executeCntr = headerMap.get("Execute");
                row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows

                boolean executeYes = false;

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();

                    // Same gate as for categories: only cells to the right of an Execute cell
                    // reading "Yes" (any case) are considered, and any other Execute text ends the
                    // row.
                    if (cell.getColumnIndex() == executeCntr) {

                        if (cell.toString().equalsIgnoreCase("Yes")) {
                            executeYes = true;
                            continue;
                        } else {
                            break;
                        }
                    }

                    if (executeYes) {
                        if (cell.getColumnIndex() == tcPriorityCntr) {
                            prioritySet.add(cell.toString());
                        }
                    }
                }
            }

            Iterator setIterator = prioritySet.iterator();

            while (setIterator.hasNext()) {
                String priority = setIterator.next().toString();
                // Only text exactly equal, case included, to the toString of P1, P2 or P3 is kept;
                // any other text is dropped without a message, and the order follows HashSet
                // iteration.
                if (priority.equals(Priority.P1.toString())) {
                    priorityList.add(Priority.P1);
                } else if (priority.equals(Priority.P2.toString())) {
                    priorityList.add(Priority.P2);
                } else if (priority.equals(Priority.P3.toString())) {
                    priorityList.add(Priority.P3);
                }
            }

        } catch (IOException ioEx) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return priorityList;
    }

    /**
     * Finds the row that contains the test case name from criteriaMap and returns the value of its
     * "Iteration" column as an int.
     */
    public int getIterationCount(String excelFilePath, String excelSheetName, Map<String, Object> criteriaMap) {

        String fileName = excelFilePath;
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        // Stays "0" when no matching row or no Iteration cell is found; outside BDD run mode the
        // end of the method turns that into 1.
        String count = "0";
        FileInputStream fis = null;

        try {

            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(excelFilePath).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(excelSheetName);

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            Map<Integer, String> headerMap = new LinkedHashMap<Integer, String>();

            if (headerMap.isEmpty()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();
                    // Unlike the run manager readers, this header map goes from column index to
                    // header text so each cell can look up its own header.
                    headerMap.put(cell.getColumnIndex(), cell.getStringCellValue());

                }
            }
            // criteriaMap must contain "Test Case Name"; without it replace throws
            // NullPointerException, the generic catch prints it, count stays "0" and outside BDD
            // the method returns 1.
            String tstCaseName = (String) criteriaMap.get("Test Case Name");
            // Double quotes are stripped, so a criteria value of "\"Login\"" matches a cell
            // holding Login.
            tstCaseName = tstCaseName.replace("\"", "");
            boolean rowFound = false;
            boolean testCaseFound = false;
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows
                rowFound = false;
                while (cells.hasNext()) {

                    cell = (Cell) cells.next();

                    // Any cell whose text equals the name marks the row, not only a name column;
                    // only cells after it are checked for the Iteration header, so an Iteration
                    // column left of the match is not read.
                    if (cell.toString().equals(tstCaseName)) {
                        rowFound = true;
                        testCaseFound = true;
                        continue;
                    }

                    if (rowFound) {
                        // A cell in a column with no header makes headerMap.get return null, and
                        // the equals call then throws NullPointerException, which the generic
                        // catch prints.
                        if (headerMap.get(cell.getColumnIndex()).equals("Iteration")) {
                            count = cell.toString();
                            // The break leaves only the cell loop; later rows are still scanned,
                            // and a later row with the same name overwrites count.
                            break;
                        }
                    }

                }
            }
            // A name found in no row ends the JVM with status 1 after a severe log entry, except
            // in BDD run mode, where -1 is returned instead.
            if (testCaseFound == false) {
                if (HelperClass.baseModel.runMode != RunMode.BDD) {
                    HomerLogger.getInstance().severe("Test Case '" + tstCaseName + "' is not found in " + fileName + " Please make sure that it should exist in " + fileName);

                    System.exit(1);
                } else {
                    count = "-1";
                }
            }

        } catch (IOException ioEx) {
            // An unreadable file also ends the process here, so the finally block below is not
            // reached on this path.
            ioEx.printStackTrace();
            System.exit(1);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A blank or text "0" iteration count means one run outside BDD mode; in BDD mode "0"
        // stays 0 and "-1" stays -1.
        if (count.equalsIgnoreCase("0") && HelperClass.baseModel.runMode != RunMode.BDD) {
            count = "1";
        }
        // Numeric cells print as decimals, so the text is parsed as a double and truncated, for
        // example "3.0" gives 3; text that is not a number throws NumberFormatException to the
        // caller.
        return Double.valueOf(count).intValue();
    }

    /**
     * Rewrites the run module sheet of the failed-test-case workbook with one row per failed test
     * case in a fixed nine-column layout, keeping row 0 as the header.
     */
    public static void addFailedTCToExcelOld() {

        String fileName = HelperClass.baseModel.runFailedTCPath;
        Workbook workbook;
        Sheet sheet;
        Row dataRow;
        int rowCntr = 0;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        List<TestCase> failedTestCase = new ArrayList<TestCase>();
        try {

            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }
            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);

            // Row 0 is kept and every row from 1 to the physical row count minus one is removed
            // before new rows are written.
            int phyRows = sheet.getPhysicalNumberOfRows();

            for (int i = 1; i < phyRows; i++) {
                sheet.removeRow(sheet.getRow(i));
            }

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            // Only test cases whose overAllResult is FAIL are copied, in the order of
            // ExecutionSession.lstTestCase.
            for (TestCase tstCase : ExecutionSession.lstTestCase) {
                if (tstCase.overAllResult.equals(OverAllResult.FAIL)) {
                    failedTestCase.add(tstCase);
                }
            }

            // Data rows start at 1, directly under the kept header row.
            rowCntr = 1;
            for (TestCase failedTstCase : failedTestCase) {
                dataRow = sheet.createRow(rowCntr);

                Cell failedTstCaseName = dataRow.createCell(0);
                failedTstCaseName.setCellValue(failedTstCase.testCaseName);

                Cell failedTstCaseExecuteFlag = dataRow.createCell(1);
                failedTstCaseExecuteFlag.setCellValue("Yes");

                Cell failedTstCaseBrowser = dataRow.createCell(2);
                // browser and priority are turned into text with toString, so both must be set on
                // every failed test case.
                failedTstCaseBrowser.setCellValue(failedTstCase.browser.toString());

                Cell tstCaseCategory = dataRow.createCell(3);
                tstCaseCategory.setCellValue(failedTstCase.category);

                Cell tstCasePriority = dataRow.createCell(4);
                tstCasePriority.setCellValue(failedTstCase.priority.toString());

                // Booleans are written as the same "Yes"/"No" text the run manager readers compare
                // against.
                if (failedTstCase.runIterations) {
                    Cell tstCaseRunItr = dataRow.createCell(5);
                    tstCaseRunItr.setCellValue("Yes");

                } else {
                    Cell tstCaseRunItr = dataRow.createCell(5);
                    tstCaseRunItr.setCellValue("No");
                }

                if (failedTstCase.sauceLabFlag) {
                    Cell tstCaseSauceLab = dataRow.createCell(6);
                    tstCaseSauceLab.setCellValue("Yes");
                } else {
                    Cell tstCaseSauceLab = dataRow.createCell(6);
                    tstCaseSauceLab.setCellValue("No");
                }

                Cell tstCaseALMTestSet = dataRow.createCell(7);
                tstCaseALMTestSet.setCellValue(failedTstCase.almTestLabSet);

                // Column 8 is written only when readExcelSheet has seen an "ALM TC Name" header in
                // column index 8 of a run manager or failed-test-case file.
                if (HelperClass.baseModel.almTCColumnPresent) {
                    Cell tstCaseALMTCName = dataRow.createCell(8);
                    tstCaseALMTCName.setCellValue(failedTstCase.almTCName);
                }

                rowCntr++;
            }

            // Opening the output stream truncates the file, which is safe only because the
            // workbook was already fully loaded from it into memory.
            fos = new FileOutputStream(fileName);

            if (workbook instanceof XSSFWorkbook) {
                fileName += "x";
            }

            workbook.write(fos);

        } catch (IOException ioEx) {
        } finally {
            try {
                // fos is still null when an exception came before the output stream was opened;
                // the resulting NullPointerException falls into the catch (Exception) branch,
                // which prints the message below.
                fos.flush();
                fos.close();
                fis.close();

            } catch (IOException e) {
            } catch (Exception ex) {
                System.out
                        .println("Exception occured while adding failed test case to LastRun_FailedTC.xls.\\nMake sure columns and sheet name in LastRun_FailedTC.xls is same as in RunManager.xls");
            }
        }

    }

    /**
     * Returns the run manager rows whose test case name is a key of tcMap as lists of cell
     * strings, with the header row as the first list; the Execute value is forced to "Yes".
     */
    public static List<List<String>> getTCDataFromRunManager(HashMap<String, String> tcMap) {

        String fileName = HelperClass.baseModel.runManagerPath;

        Workbook workbook;
        Sheet sheet;
        FileInputStream fis = null;
        // Stays null when the file cannot be opened, because the failure happens before the list
        // is created.
        List<List<String>> lstTCData = null;

        try {

            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            lstTCData = new ArrayList<List<String>>();

            Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();

            // Always true on a fresh map: the header row becomes the first list and its column
            // widths are recorded in headerWidth.
            if (headerMap.isEmpty()) {
                List<String> tcDATA = new ArrayList<String>();
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a

                headerWidth = new ArrayList<>();
                hederStyle = new ArrayList<CellStyle>();

                int columnNo = 0;
                while (cells.hasNext()) {
                    Cell cell = (Cell) cells.next();
                    headerMap.put(cell.getStringCellValue(), cell.getColumnIndex());
                    tcDATA.add(cell.getStringCellValue());
                    // columnNo counts header cells rather than column indexes, so a width matches
                    // its column only when the header row has no empty gaps.
                    headerWidth.add(sheet.getColumnWidth(columnNo));
                    columnNo++;
                }
                lstTCData.add(tcDATA);
            }

            // Both headers are required; a missing one throws NullPointerException while unboxing,
            // the catch prints it and the list returned holds only the header row.
            int tcColumnIndex = headerMap.get("Test Case Name");
            int tcExecuteColumnIndex = headerMap.get("Execute");

            while (rows.hasNext()) {
                List<String> tcDATA = new ArrayList<String>();
                Row row = (Row) rows.next();

                Iterator cells = row.cellIterator(); // get all cells in a

                boolean addTC = false;

                while (cells.hasNext()) {

                    Cell cell = (Cell) cells.next();
                    // The name cell decides the row: a name that is a key of tcMap keeps the row,
                    // any other name abandons the rest of it. getStringCellValue throws on a
                    // numeric name cell, which the catch below turns into an early return of the
                    // rows gathered so far.
                    if (cell.getColumnIndex() == tcColumnIndex) {
                        if (tcMap.containsKey(cell.getStringCellValue())) {
                            addTC = true;
                        } else {
                            break;
                        }
                    }

                    // Values are stored by position: cells absent from the file, which the
                    // iterator does not return, are kept as empty values.
                    while (tcDATA.size() < cell.getColumnIndex()) {
                        tcDATA.add("");
                    }
                    // The Execute column is always written as "Yes", so every copied row is marked
                    // to run when the file is read back.
                    if (cell.getColumnIndex() == tcExecuteColumnIndex) {
                        tcDATA.add("Yes");
                    } else {
                        // Other values are the trimmed text form of the cell, so numbers appear as
                        // decimals such as "1.0".
                        tcDATA.add(cell.toString().trim());
                    }

                }

                // Example: with tcMap {"Login":""} and rows "Login | No | Chrome" and "Search |
                // Yes | Firefox", the result is the header list followed by ["Login", "Yes",
                // "Chrome"].
                if (addTC) {
                    lstTCData.add(tcDATA);
                }
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
        return lstTCData;
    }

    /**
     * Copies the complete run manager rows of every failed test case into the failed-test-case
     * workbook, replacing whatever the run module sheet held before.
     */
    public static void addFailedTCToExcel() {

        // Only the keys matter; each failed name appears once however many failed entries share
        // it.
        HashMap<String, String> failedTCMAp = new HashMap<String, String>();
        for (TestCase tstCase : ExecutionSession.lstTestCase) {
            if (tstCase.overAllResult.equals(OverAllResult.FAIL)) {
                failedTCMAp.put(tstCase.testCaseName, "");
            }
        }

        // With no failures the method returns early and the existing file is left untouched.
        if (failedTCMAp.size() <= 0) {
            return;
        }
        // Besides the rows, this call fills headerWidth, which the header row written below reads.
        List<List<String>> lstFailedTCData = getTCDataFromRunManager(failedTCMAp);

        String fileName = HelperClass.baseModel.runFailedTCPath;
        Workbook workbook;
        Sheet sheet;

        Row dataRow;
        int rowCntr = 0;
        FileOutputStream fos = null;
        FileInputStream fis = null;

        try {

            File file = new File(fileName);
            // A file that does not exist yet starts as a new HSSF workbook, and fis stays null.
            if (!file.exists()) {
                workbook = new HSSFWorkbook();
            } else {

                fis = new FileInputStream(fileName);

                if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                    workbook = new XSSFWorkbook(fis);
                } else {
                    workbook = new HSSFWorkbook(fis);
                }
            }

            // The sheet is named after the current run module and is created when the workbook has
            // no sheet of that name.
            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);

            if (sheet == null) {
                sheet = workbook.createSheet(HelperClass.baseModel.runModuleToExecute);
            }

            // Names of the other sheets are collected first and then removed by name, because
            // removing sheets while looping over indexes would shift the indexes still to be
            // visited.
            List<String> lstAddnSheet = new ArrayList<String>();

            for (int i = 0; i < workbook.getNumberOfSheets(); i++) {

                if (!workbook.getSheetName(i).equalsIgnoreCase(HelperClass.baseModel.runModuleToExecute)) {
                    lstAddnSheet.add(workbook.getSheetName(i));
                }

            }

            for (String sheetName : lstAddnSheet) {

                int idx = workbook.getSheetIndex(sheetName);
                workbook.removeSheetAt(idx);
            }

            // Every existing row is removed, header included, since the header is written again
            // from the run manager.
            int phyRows = sheet.getPhysicalNumberOfRows();

            for (int i = 0; i < phyRows; i++) {
                sheet.removeRow(sheet.getRow(i));
            }

            //Code to add the header styles
            HSSFCellStyle style = (HSSFCellStyle) workbook.createCellStyle();
            // The casts on the style and font require an HSSF workbook. The style gives thin
            // borders on all four sides.
            style.setBorderBottom(HSSFCellStyle.BORDER_THIN);
            style.setBorderTop(HSSFCellStyle.BORDER_THIN);
            style.setBorderRight(HSSFCellStyle.BORDER_THIN);
            style.setBorderLeft(HSSFCellStyle.BORDER_THIN);

            // The header fill is a solid 25 percent grey with centred text.
            style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
            style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);
            style.setAlignment(HSSFCellStyle.ALIGN_CENTER);

            // Header text is bold 11-point Calibri in black, wrapped within the cell.
            HSSFFont font = (HSSFFont) workbook.createFont();
            font.setFontName("Calibri");
            font.setColor(IndexedColors.BLACK.getIndex());
            font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
            font.setFontHeightInPoints((short) 11);
            style.setFont(font);
            style.setWrapText(true);

            sheet.rowIterator();
            // The first list is the run manager header row, so rowCntr 0 receives it.
            for (List<String> tcData : lstFailedTCData) {

                dataRow = sheet.createRow(rowCntr);

                int cellCnt = 0;

                for (String columnDATA : tcData) {
                    Cell cell = dataRow.createCell(cellCnt);
                    // Only the header row gets the column widths and the style; headerWidth and
                    // the header list come from the same loop, so each header cell has a matching
                    // width.
                    if (rowCntr == 0) {
                        sheet.setColumnWidth(cellCnt, headerWidth.get(cellCnt));
                        cell.setCellStyle(style);
                    }

                    cell.setCellValue(columnDATA);
                    cellCnt++;
                }
                rowCntr++;
            }

            // The output stream is opened only after all input has been read into memory; for a
            // new file this creates it.
            fos = new FileOutputStream(fileName);

            if (workbook instanceof XSSFWorkbook) {
                fileName += "x";
            }

            workbook.write(fos);

        } catch (IOException ioEx) {
        } finally {
            try {
                // As in addFailedTCToExcelOld, a null fos at this point ends in the catch
                // (Exception) branch and its printed message.
                fos.flush();
                fos.close();
                // no input stream is opened when the file did not exist yet
                if (fis != null) {
                    fis.close();
                }

            } catch (IOException e) {
            } catch (Exception ex) {
                System.out
                        .println("Exception occured while adding failed test case to LastRun_FailedTC.xls.\\nMake sure columns and sheet name in LastRun_FailedTC.xls is same as in RunManager.xls");
            }
        }

    }

    /**
     * Reads a sheet into an ordered map whose shape depends on which key criteriaMap holds: common
     * data, an environment URL, every row of one test case, or the run manager rows selected for
     * execution.
     */
    public static Map<String, Map<String, String>> readExcelSheet(String excelFilePath, String excelSheetName,
                                                                  Map<String, Object> criteriaMap) throws Exception {

        String fileName = excelFilePath;
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        Map<String, String> rowMap;
        FileInputStream fis = null;
        // LinkedHashMap keeps entries in the order rows are read, so callers see sheet order.
        Map<String, Map<String, String>> dataMap = new LinkedHashMap<String, Map<String, String>>();

        try {
            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(excelFilePath).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(excelSheetName);

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            Map<Integer, String> headerMap = new LinkedHashMap<Integer, String>();

            if (headerMap.isEmpty()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();
                    headerMap.put(cell.getColumnIndex(), cell.getStringCellValue());
                }
            }

            // Sets the shared flag when a file whose name contains RunManager or LastRun_FailedTC
            // has "ALM TC Name" in column index 8; the flag is only ever set here, never cleared.
            if ((fileName.contains("RunManager") || fileName.contains("LastRun_FailedTC"))
                    && headerMap.containsKey(8) && headerMap.get(8).contains("ALM TC Name")) {
                HelperClass.baseModel.almTCColumnPresent = true;
            }

            boolean executeKeyPresent = false, tstItrKeyPresent = false, envURLPresent = false, commonData = false;

            // The first matching key wins: Execute, then Test Case Name or Iterations, then
            // Environment, and any other map, empty included, means common data. A map holding
            // both Execute and Environment is therefore read as a run manager.
            if (criteriaMap.containsKey("Execute")) {
                executeKeyPresent = true;
            } else if (criteriaMap.containsKey("Test Case Name") || criteriaMap.containsKey("Iterations")) {
                tstItrKeyPresent = true;
            } else if (criteriaMap.containsKey("Environment")) {
                envURLPresent = true;
            } else {
                commonData = true;
            }

            // If common data is to be retreived
            if (commonData) {
                rowMap = new LinkedHashMap<String, String>();
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Iterator cells = row.cellIterator(); // get all cells in a
                    // rows
                    while (cells.hasNext()) {
                        cell = (Cell) cells.next();
                        // Each row is read as key-value pairs: a non-empty cell is a key and the
                        // next cell returned by the iterator is its value, a trailing key getting
                        // "". Row "A | 1 | B | 2" gives {A=1, B=2}; pairing follows the iterator,
                        // so a cell absent from the file shifts the pairs, and a key repeated in a
                        // later row overwrites.
                        if (!cell.toString().isEmpty()) {
                            if (cells.hasNext()) {
                                rowMap.put(cell.toString(), ((Cell) cells.next()).toString());
                            } else {
                                rowMap.put(cell.toString(), "");
                            }
                        }
                    }
                }
                // All pairs from every row end up under the single key "CommonData".
                dataMap.put("CommonData", rowMap);
            }
            // If environment URL is to be retreived
            else if (envURLPresent) {
                rowMap = new LinkedHashMap<String, String>();
                while (rows.hasNext()) {
                    Row row = (Row) rows.next();
                    Iterator cells = row.cellIterator(); // get all cells in a
                    // rows
                    while (cells.hasNext()) {
                        cell = (Cell) cells.next();
                        // The cell after a cell equal to the Environment value is taken as the
                        // URL; equals compares against the map value, so it must be a String. The
                        // last match wins, and no match leaves the inner map empty.
                        if (cell.toString().equals(criteriaMap.get("Environment")) && cells.hasNext()) {
                            cell = (Cell) cells.next();
                            rowMap.put("EnvironmentUrl", cell.toString());
                        }
                    }
                }
                dataMap.put("CommonData", rowMap);
            }
            // If test is iteration based
            else if (tstItrKeyPresent) {
                rowMap = null;

                String tstCaseName = (String) criteriaMap.get("Test Case Name");
                // As in getIterationCount, quotes are stripped; a map holding only "Iterations"
                // leaves the name null, and the NullPointerException reaches the caller after the
                // finally block.
                tstCaseName = tstCaseName.replace("\"", "");
                Integer cntr = 0;
                boolean rowFound = false;
                while (rows.hasNext()) {
                    rowMap = new LinkedHashMap<String, String>();
                    Row row = (Row) rows.next();
                    Iterator cells = row.cellIterator(); // get all cells in a
                    // rows
                    rowFound = false;
                    String tstCaseNameKey = tstCaseName + cntr;

                    if (dataMap.containsKey(tstCaseNameKey)) {
                        break;
                    }
                    while (cells.hasNext()) {

                        cell = (Cell) cells.next();

                        // The first cell equal to the name starts the capture: that cell and every
                        // later cell in the row are stored under their header text, while cells
                        // before it are dropped.
                        if (cell.toString().equals(tstCaseName)) {
                            rowMap.put(headerMap.get(cell.getColumnIndex()), cell.toString());
                            rowFound = true;
                            continue;
                        }

                        if (rowFound) {
                            rowMap.put(headerMap.get(cell.getColumnIndex()), cell.toString());
                        }
                    }
                    if (rowFound) {
                        // Matching rows are numbered from "0" in sheet order, so three Login rows
                        // give keys "0", "1" and "2"; rows that do not match use no number.
                        dataMap.put(String.valueOf(cntr), rowMap);
                        cntr++;
                    }
                }
            }
            // If reading run manager
            else if (executeKeyPresent) {
                rowMap = null;

                // These are declared outside the row loop: tstALMTestPlanSet keeps the value from
                // an earlier row when a row has no such cell, tstALMTCName is set again from each
                // row's name cell, and tstFeature is reset for each row below.
                String tstALMTestPlanSet = "";
                String tstALMTCName = "";
                String tstFeature = "";

                while (rows.hasNext()) {
                    // Twelve slots in the exact order getRowMap reads them.
                    String arTestCases[] = new String[12];
                    Row row = (Row) rows.next();
                    Iterator cells = row.cellIterator(); // get all cells a
                    // row

                    String tstDataSheet = HelperClass.baseModel.runModuleToExecute;
                    String tstCaseName = "";
                    String tstExecute = "";
                    String tstBrowser = "";
                    String tstCategory = "";
                    String tstPriority = "";
                    String tstRunIterations = "";
                    String tstSauceLabs = "";
                    String tstALMTestLabSet = "";

                    tstFeature = "";

                    while (cells.hasNext()) {
                        cell = (Cell) cells.next();
                        // a cell in a column without a header belongs to no field
                        if (headerMap.get(cell.getColumnIndex()) == null)
                            continue;

                        if (headerMap.get(cell.getColumnIndex()).equals("Test Case Name")) {
                            tstCaseName = cell.toString().trim();

                            // If value of ALM TC Name is not defined then considered TC Name as ALM TC Name
                            tstALMTCName = cell.toString().trim();
                            continue;
                        }
                        // An empty Data Sheet cell falls through, and since no later branch tests
                        // for "Data Sheet" it is ignored.
                        if (headerMap.get(cell.getColumnIndex()).equals("Data Sheet") && !StringUtils.isEmpty(cell.toString().trim())) {
                            tstDataSheet = cell.toString().trim();
                            continue;
                        } else if (headerMap.get(cell.getColumnIndex()).equals("Execute")) {
                            tstExecute = cell.toString().trim();
                            continue;
                        }
                        // Browser and Device fill the same slot, so when both columns exist the
                        // one further right wins.
                        if (headerMap.get(cell.getColumnIndex()).equals("Browser") || headerMap.get(cell.getColumnIndex()).equals("Device")) {
                            tstBrowser = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("Category")) {
                            tstCategory = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("Feature File Name")) {
                            tstFeature = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("Priority")) {
                            tstPriority = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("RunIterations")) {
                            tstRunIterations = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("SauceLabs")) {
                            tstSauceLabs = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("ALM Test Lab Test Set")) {
                            tstALMTestLabSet = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("ALM Test Plan Test Set")) {
                            tstALMTestPlanSet = cell.toString().trim();
                            continue;
                        }
                        if (headerMap.get(cell.getColumnIndex()).equals("ALM TC Name")) {
                            // An empty ALM TC Name cell keeps the value taken from the Test Case
                            // Name cell.
                            if (!cell.toString().isEmpty()) {
                                tstALMTCName = cell.toString().trim();
                            }
                            continue;
                        }

                    }

                    arTestCases[0] = tstCaseName;
                    arTestCases[1] = tstExecute;
                    arTestCases[2] = tstBrowser;
                    arTestCases[3] = tstCategory;
                    arTestCases[4] = tstPriority;
                    arTestCases[5] = tstRunIterations;
                    arTestCases[6] = tstSauceLabs;
                    arTestCases[7] = tstALMTestLabSet;
                    arTestCases[8] = tstALMTCName;
                    arTestCases[9] = tstFeature;
                    arTestCases[10] = tstDataSheet;
                    arTestCases[11] = tstALMTestPlanSet;

                    // With modules set, a row needs its Category to equal a module (ignoring case)
                    // or a module named "all", then a matching priority when priorities are set;
                    // with only priorities set, the priority alone decides. The Execute column
                    // counts only when neither list is set. Example: lstModules ["Smoke"],
                    // lstPriority null, Category "smoke", Execute "No": the row is included.
                    if (executeKeyPresent && ExecutionSession.lstModules != null) {

                        for (String module : ExecutionSession.lstModules) {
                            if (tstCategory.equalsIgnoreCase(module)) {
                                if (ExecutionSession.lstPriority != null) {
                                    for (Priority priority : ExecutionSession.lstPriority) {
                                        if (tstPriority.equalsIgnoreCase(priority.toString())) {
                                            rowMap = getRowMap(arTestCases);
                                            // Rows are keyed by test case name, so a later row
                                            // with the same name replaces the earlier one; putting
                                            // the same row again for several matches changes
                                            // nothing.
                                            dataMap.put(tstCaseName, rowMap);
                                        } else if (priority.toString().equalsIgnoreCase("all")) {
                                            rowMap = getRowMap(arTestCases);
                                            dataMap.put(tstCaseName, rowMap);
                                        }
                                    }
                                } else {
                                    rowMap = getRowMap(arTestCases);
                                    dataMap.put(tstCaseName, rowMap);
                                }

                            } else if (module.equalsIgnoreCase("all")) {

                                if (ExecutionSession.lstPriority != null) {
                                    for (Priority priority : ExecutionSession.lstPriority) {
                                        if (tstPriority.equalsIgnoreCase(priority.toString())) {
                                            rowMap = getRowMap(arTestCases);
                                            dataMap.put(tstCaseName, rowMap);
                                        } else if (priority.toString().equalsIgnoreCase("all")) {
                                            rowMap = getRowMap(arTestCases);
                                            dataMap.put(tstCaseName, rowMap);
                                        }
                                    }
                                } else {
                                    rowMap = getRowMap(arTestCases);
                                    dataMap.put(tstCaseName, rowMap);
                                }

                            }
                        }
                    } else if (executeKeyPresent && ExecutionSession.lstPriority != null) {

                        for (Priority priority : ExecutionSession.lstPriority) {
                            if (tstPriority.equalsIgnoreCase(priority.toString())) {
                                rowMap = getRowMap(arTestCases);
                                dataMap.put(tstCaseName, rowMap);
                            } else if (priority.toString().equalsIgnoreCase("all")) {
                                rowMap = getRowMap(arTestCases);
                                dataMap.put(tstCaseName, rowMap);

                            }
                        }
                    } else if (executeKeyPresent && tstExecute.equalsIgnoreCase("Yes")) {
                        // Rows marked "Yes" are kept only when HelperClass.executeTCAUTSwitch
                        // accepts their test case name.
                        if (HelperClass.executeTCAUTSwitch(tstCaseName)) {
                            rowMap = getRowMap(arTestCases);
                            dataMap.put(tstCaseName, rowMap);
                        }
                    }
                }
            }

        } catch (IOException ioEx) {
            // Read errors are printed and the rows collected so far are returned; other exceptions
            // reach the caller after the finally block.
            System.out.println(ioEx.getMessage());

        } finally {
            try {
                // fis is null when opening the file failed, and the NullPointerException from
                // close is printed here.
                fis.close();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());
            }
        }

        return dataMap;
    }

    /**
     * Maps the twelve slots to the run manager header names, slot n to the n-th key below; the
     * array needs at least twelve entries or this throws ArrayIndexOutOfBoundsException.
     */
    public static LinkedHashMap<String, String> getRowMap(String[] arTestCases) {

        LinkedHashMap<String, String> rowMap = new LinkedHashMap<String, String>();

        rowMap.put("Test Case Name", arTestCases[0]);
        rowMap.put("Execute", arTestCases[1]);
        rowMap.put("Browser", arTestCases[2]);
        rowMap.put("Category", arTestCases[3]);
        rowMap.put("Priority", arTestCases[4]);
        rowMap.put("RunIterations", arTestCases[5]);
        rowMap.put("SauceLabs", arTestCases[6]);
        rowMap.put("ALM Test Lab Test Set", arTestCases[7]);
        rowMap.put("ALM TC Name", arTestCases[8]);
        rowMap.put("Feature File Name", arTestCases[9]);
        rowMap.put("Data Sheet", arTestCases[10]);
        rowMap.put("ALM Test Plan Test Set", arTestCases[11]);

        return rowMap;
    }

    /**
     * Reports whether the workbook has a sheet with the given name; any exception, such as a
     * missing or unreadable file, is printed and yields false.
     */
    public static boolean isSheetPresent(String excelFilePath, String excelSheetName) {

        Workbook workbook;
        Sheet sheet;
        boolean isSheetPresent = false;

        try {
            String fileName = excelFilePath;

            Map<String, Map<String, String>> dataMap = new LinkedHashMap<String, Map<String, String>>();
            FileInputStream fis = null;
            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(excelFilePath).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(excelSheetName);

            if (sheet != null) {
                isSheetPresent = true;
            } else {
                isSheetPresent = false;
            }
        } catch (Exception ex) {
            System.out.println(ex.getMessage());

        }
        return isSheetPresent;
    }

    public static HashMap<String, TestCase> getRunManagerTestCase() throws Exception {

        // Returns null, not an empty map, when the run module sheet is missing, so callers must
        // check for null.
        HashMap<String, TestCase> tcMap = null;

        if (!isSheetPresent(HelperClass.baseModel.runManagerPath, HelperClass.baseModel.runModuleToExecute)) {
            return tcMap;
        }

        String fileName = HelperClass.baseModel.runManagerPath;
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        TestCase testCase;
        String tcName;
        String almTestSet;
        int tcColumnIndex;
        int almTestSetColumnIndex;
        int almTCNameColumnIndex;
        int priorityColumnIndex;
        int dataSheetColumnIndex;
        List<TestCase> lstTestCases = new ArrayList<TestCase>();
        // Collects names that occur in more than one row so they can all be reported together.
        HashMap<String, String> mapRepeatedTC = new HashMap<String, String>(10);
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();

            if (headerMap.isEmpty()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // row

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();
                    headerMap.put(cell.getStringCellValue(), cell.getColumnIndex());
                }
            }

            Set<String> categorySet = new HashSet<String>();

            // These two headers are required: a missing one throws NullPointerException while
            // unboxing, which reaches the caller. The optional columns below use -1, which no
            // column index matches.
            tcColumnIndex = headerMap.get("Test Case Name");
            almTestSetColumnIndex = headerMap.get("ALM Test Lab Test Set");

            almTCNameColumnIndex = -1;
            if (headerMap.containsKey("ALM TC Name")) {
                almTCNameColumnIndex = headerMap.get("ALM TC Name");
            }

            priorityColumnIndex = -1;
            if (headerMap.containsKey("Priority")) {
                priorityColumnIndex = headerMap.get("Priority");
            }

            dataSheetColumnIndex = -1;
            if (headerMap.containsKey("Data Sheet")) {
                dataSheetColumnIndex = headerMap.get("Data Sheet");
            }

            tcMap = new HashMap<>();
            tcName = "";
            almTestSet = "";

            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator();
                tcName = "";
                almTestSet = "";
                testCase = new TestCase();
                // The data table defaults to the run module name until a non-empty Data Sheet cell
                // replaces it.
                testCase.dataTableToRefer = HelperClass.baseModel.runModuleToExecute;
                while (cells.hasNext()) {

                    cell = (Cell) cells.next();

                    if (cell.getColumnIndex() == tcColumnIndex) {
                        tcName = cell.toString().trim();
                        testCase.testCaseName = tcName;
                        // The ALM TC name starts as the test case name; cells are visited left to
                        // right, so a non-empty ALM TC Name cell overrides it only when that
                        // column lies to the right of the name column.
                        testCase.almTCName = tcName;
                    }

                    if (cell.getColumnIndex() == almTestSetColumnIndex) {
                        almTestSet = cell.toString().trim();
                        testCase.almTestLabSet = almTestSet;
                    }

                    if (cell.getColumnIndex() == almTCNameColumnIndex) {
                        if (!cell.toString().trim().isEmpty()) {
                            testCase.almTCName = cell.toString().trim();
                        }
                    }

                    if (cell.getColumnIndex() == dataSheetColumnIndex) {
                        if (!cell.toString().trim().isEmpty()) {
                            testCase.dataTableToRefer = cell.toString().trim();
                        }
                    }

                    if (cell.getColumnIndex() == priorityColumnIndex) {
                        // As in the run manager read, an empty cell is P1 and the name is taken in
                        // any case; other text throws IllegalArgumentException, not caught here.
                        switch (cell.toString().trim().isEmpty() ? Priority.P1 : Priority.valueOf(cell.toString().trim().toUpperCase())) {
                            case P1:
                                testCase.priority = Priority.P1;
                                break;
                            case P2:
                                testCase.priority = Priority.P2;
                                break;
                            case P3:
                                testCase.priority = Priority.P3;
                                break;
                            // Any other Priority constant that valueOf accepts is stored as P1.
                            default:
                                testCase.priority = Priority.P1;
                                break;

                        }
                    }

                }

                // Rows without a name are skipped, and named rows are kept only when
                // HelperClass.executeTCAUTSwitch accepts the name.
                if (!tcName.isEmpty()) {
                    if (HelperClass.executeTCAUTSwitch(tcName)) {

                        // A test set value that starts with dataRefIdentifier is a reference:
                        // substring(1) drops exactly one leading character and the rest is looked
                        // up through ExcelDataTable.getExcelCommonData.
                        if (almTestSet.startsWith(HelperClass.baseModel.dataRefIdentifier)) {
                            almTestSet = ExcelDataTable.getExcelCommonData(almTestSet.substring(1));
                            testCase.almTestLabSet = almTestSet;
                        }
                        // The first row with a given name is kept; later rows with the same name
                        // are only recorded as repeats.
                        if (!tcMap.containsKey(tcName)) {
                            tcMap.put(tcName, testCase);
                        } else {
                            if (!mapRepeatedTC.containsKey(tcName)) {
                                mapRepeatedTC.put(tcName, "");
                            }
                        }

                    }
                }
            }
        } catch (IOException ioEx) {

        } finally {
            try {

                // This runs in finally, even after an exception: any repeated name is printed in a
                // numbered list, in HashMap order, and the process exits with status 1 before the
                // map can be returned.
                if (mapRepeatedTC.entrySet().size() > 0) {
                    int count = 1;
                    System.out.println("Following test cases have more than one entry in RunManager :");
                    for (Map.Entry entry : mapRepeatedTC.entrySet()) {
                        System.out.println(count + ". " + entry.getKey());
                        count++;
                    }
                    System.exit(1);

                }
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return tcMap;

    }

    /**
     * Fills ExecutionSession.autTCMap with test case name to AUT Switch value and returns each
     * distinct switch value once, in the order first seen.
     */
    public static List<String> getAUTSwitch() throws Exception {

        // When no run module is configured yet, folder paths are set and the run configuration
        // read first, so the path and sheet name below are available.
        if (!StringUtils.isNotEmpty(HelperClass.baseModel.runModuleToExecute)) {
            HelperClass.setFolderPaths();
            HelperClass.readRunConfig();
        }

        String fileName = HelperClass.baseModel.runManagerPath;
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        FileInputStream fis = null;
        List<String> lstAUTSwitch = new ArrayList<String>();

        try {
            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();

            if (headerMap.isEmpty()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // row

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();
                    headerMap.put(cell.getStringCellValue(), cell.getColumnIndex());
                }
            }

            // "Test Case Name" is required; without an "AUT Switch" header the method returns an
            // empty list before ExecutionSession.autTCMap is replaced, so the previous map stays
            // in place.
            int tcIndex = headerMap.get("Test Case Name");
            if (!headerMap.containsKey("AUT Switch"))
                return lstAUTSwitch;
            int autSwitchIndex = headerMap.get("AUT Switch");
            String testCase = "";
            String autSwitch = "";
            // Replaced on each call that reaches this point, so entries from an earlier read do
            // not survive.
            ExecutionSession.autTCMap = new HashMap<String, String>();
            HashMap<String, String> autSwitchMap = new HashMap<String, String>();
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows
                testCase = "";
                autSwitch = "";
                while (cells.hasNext()) {
                    cell = (Cell) cells.next();

                    if (cell.getColumnIndex() == tcIndex) {
                        testCase = cell.toString();
                    }

                    if (cell.getColumnIndex() == autSwitchIndex) {
                        autSwitch = cell.toString();
                    }

                    // Tested after each cell, so the row stops as soon as both values are known.
                    // Rows "Login | X" and "Search | X" give autTCMap {Login=X, Search=X} and the
                    // list [X]; a numeric switch cell reads as text such as "2.0".
                    if (!testCase.isEmpty() && !autSwitch.isEmpty()) {
                        // autSwitchMap serves as a seen-set so the list keeps first-seen order
                        // without repeats.
                        if (!autSwitchMap.containsKey(autSwitch)) {
                            autSwitchMap.put(autSwitch, "");
                            lstAUTSwitch.add(autSwitch);

                        }
                        ExecutionSession.autTCMap.put(testCase, autSwitch);
                        break;
                    }

                }
            }
        } catch (IOException ioEx) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lstAUTSwitch;
    }

    public static void setKeywordTestCases() {
        // Reset before any table is scanned, because setKeywordsUsingDataTable appends to this
        // list.
        lstKeywordsNotImplemented = new ArrayList<String>();
        for (String dataTableName : ExecutionSession.lstKeywordTables) {

            setKeywordsUsingDataTable(dataTableName);
        }
        // Keywords missing from any table are listed, numbered from 1 and with repeats kept, and
        // the process exits with status 1.
        if (lstKeywordsNotImplemented.size() > 0) {
            System.out.println("Please implement below keywords : \n");
            for (int i = 0; i < lstKeywordsNotImplemented.size(); i++) {
                System.out.println((i + 1) + ". " + lstKeywordsNotImplemented.get(i));
            }

            System.exit(1);
        }
    }

    public static void setKeywordsUsingDataTable(String dataTableName) {
        // The table is read from the Excel folder under dataSheetPath, named after the data table
        // with an ".xls" suffix.
        String dataTablePath = HelperClass.baseModel.dataSheetPath + "/Excel" + "/" + dataTableName + ".xls";

        HashMap<String, Boolean> tcToAdd = new HashMap<String, Boolean>();

        // Candidates are the test cases whose mapped data table equals this table name, ignoring
        // case.
        for (Map.Entry<String, String> tcdataMap : ExecutionSession.tcDatatableMap.entrySet()) {
            if (tcdataMap.getValue().equalsIgnoreCase(dataTableName)) {
                tcToAdd.put(tcdataMap.getKey(), false);
            }
        }

        FileInputStream fis = null;
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        try {
            fis = new FileInputStream(dataTablePath);

            if (ExcelUtil.getExcelFileExtn(dataTablePath).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            // Keyword rows come from the sheet named "Keywords", and its first row is skipped as a
            // header.
            sheet = workbook.getSheet("Keywords");

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            rows.next();

            int tcAddded = 0;
            String testCaseName = "";
            String keyword = "";
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows
                TestCase testCase = null;
                // Column 0 holds the test case name; a row without that cell makes getCell return
                // null, and the NullPointerException ends the scan of this table through the catch
                // below.
                testCaseName = row.getCell(0).toString();

                if (tcToAdd.containsKey(testCaseName)) {
                    tcToAdd.put(testCaseName, true);
                    // The test case must exist in ExecutionSession.tcMap; if it does not, the next
                    // line throws and the catch below ends the scan of this table.
                    testCase = ExecutionSession.tcMap.get(testCaseName);
                    tcAddded++;
                    // Skips the name cell, which exists because getCell(0) returned it, so the
                    // loop starts at the first keyword.
                    cells.next();
                    Keyword keywordObj = null;
                    // The keyword list is replaced, so a test case named in two rows keeps only
                    // the keywords of the later row.
                    testCase.lstKeyword = new ArrayList<Keyword>();
                    while (cells.hasNext()) {
                        cell = (Cell) cells.next();

                        keyword = cell.toString();

                        // The first empty cell present in the row ends its keyword list, while
                        // cells absent from the file are skipped by the iterator. "Login | Open |
                        // Click | (empty) | Close" gives [Open, Click].
                        if (StringUtils.isEmpty(keyword)) {
                            break;
                        } else if (ExecutionSession.keywordMap.containsKey(keyword)) {
                            keywordObj = ExecutionSession.keywordMap.get(keyword);
                            testCase.lstKeyword.add(keywordObj);
                        } else {
                            // Unknown names are collected with repeats, and setKeywordTestCases
                            // reports them and exits.
                            lstKeywordsNotImplemented.add(keyword);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Reads the AUT switch of each test case from the run manager sheet
     *
     * @return list of distinct AUT switch values
     * @throws Exception
     */
    public static List<String> setKeywordMethods() throws Exception {

        // Same reading as getAUTSwitch but without loading configuration first, so runManagerPath
        // and runModuleToExecute must already be set.
        String fileName = HelperClass.baseModel.runManagerPath;
        Workbook workbook;
        Sheet sheet;
        Cell cell;
        FileInputStream fis = null;
        List<String> lstAUTSwitch = new ArrayList<String>();

        try {
            fis = new FileInputStream(fileName);

            if (ExcelUtil.getExcelFileExtn(fileName).equals("xlsx")) {
                workbook = new XSSFWorkbook(fis);
            } else {
                workbook = new HSSFWorkbook(fis);
            }

            sheet = workbook.getSheet(HelperClass.baseModel.runModuleToExecute);

            Iterator rows = sheet.rowIterator(); // get all rows in the sheet

            Map<String, Integer> headerMap = new LinkedHashMap<String, Integer>();

            if (headerMap.isEmpty()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // row

                while (cells.hasNext()) {
                    cell = (Cell) cells.next();
                    headerMap.put(cell.getStringCellValue(), cell.getColumnIndex());
                }
            }

            // Without an "AUT Switch" header an empty list is returned and
            // ExecutionSession.autTCMap is left as it was.
            int tcIndex = headerMap.get("Test Case Name");
            if (!headerMap.containsKey("AUT Switch"))
                return lstAUTSwitch;
            int autSwitchIndex = headerMap.get("AUT Switch");
            String testCase = "";
            String autSwitch = "";
            // Replaced on each call that gets this far, and filled with name to switch pairs from
            // every row that has both values.
            ExecutionSession.autTCMap = new HashMap<String, String>();
            HashMap<String, String> autSwitchMap = new HashMap<String, String>();
            while (rows.hasNext()) {
                Row row = (Row) rows.next();
                Iterator cells = row.cellIterator(); // get all cells in a
                // rows
                testCase = "";
                autSwitch = "";
                while (cells.hasNext()) {
                    cell = (Cell) cells.next();

                    if (cell.getColumnIndex() == tcIndex) {
                        testCase = cell.toString();
                    }

                    if (cell.getColumnIndex() == autSwitchIndex) {
                        autSwitch = cell.toString();
                    }

                    // Checked after each cell, so each row ends as soon as both its name and its
                    // switch are known; the seen-set keeps the returned list free of repeats, in
                    // first-seen order.
                    if (!testCase.isEmpty() && !autSwitch.isEmpty()) {
                        if (!autSwitchMap.containsKey(autSwitch)) {
                            autSwitchMap.put(autSwitch, "");
                            lstAUTSwitch.add(autSwitch);

                        }
                        ExecutionSession.autTCMap.put(testCase, autSwitch);
                        break;
                    }

                }
            }
        } catch (IOException ioEx) {
        } finally {
            try {
                if (fis != null) fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return lstAUTSwitch;
    }
}

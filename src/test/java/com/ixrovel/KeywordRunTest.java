/*
 * These tests cover Keyword mode, where a Keywords sheet lists, for each case name, the keyword
 * methods to call in order, and a DataSheet supplies per-iteration data. keywordFolder writes both
 * sheets, and each test adds case rows and settings before it runs the folder and reads the output
 * and reports. The last two tests do not run a folder. They set static fields of HelperClass and
 * ExecutionSession themselves and call SaveAnnotsKeywords and ExcelHelper directly. For that
 * reason the keyword mapping must be built before the keyword table is read.
 */
package com.ixrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Keyword;
import com.ixrovel.helper.ExcelHelper;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.SaveAnnotsKeywords;
import com.ixrovel.keywords.HomeKeywords;
import com.ixrovel.model.BaseModel;
import com.ixrovel.model.TestCase;

/** Keyword runs from RunManager.xls on HtmlUnit, each started as a user starts it; then the keyword rules. */
public class KeywordRunTest {

	/**
	 * Puts the header row in front of the given keyword rows. For example, two keyword rows give
	 * an array of three, with the header at index 0. The DataSheet gives "Opens home" user alice
	 * and "Per row" users bob and carol. "Shared page" and "Shared rows" have no user, and "Shared
	 * rows" has only iteration 2.
	 */
	static RunFolder keywordFolder(String name, String... keywordRows) throws Exception {
		RunFolder folder = new RunFolder(name).set("Mode", "Keyword");
		String[] rows = new String[keywordRows.length + 1];
		rows[0] = "Test Case Name|Keywords";
		System.arraycopy(keywordRows, 0, rows, 1, keywordRows.length);
		folder.sheet("TestData/Excel/Regression.xls", "Keywords", rows);
		folder.sheet("TestData/Excel/Regression.xls", "DataSheet", "Test Case Name|Iteration|SubIteration|User",
				"Opens home|1||alice", "Per row|1||bob", "Per row|2||carol", "Shared page|1||", "Shared rows|2||");
		return folder;
	}

	@Test
	public void runsKeywordTablesOfEachCaseWithEveryReport() throws Exception {
		RunFolder folder = keywordFolder("kwSingle", "Opens home|openHome|readUser|checkHomeTitle");
		// A second workbook, Checkout.xls, holds the failing case's keywords. Its case row ends
		// with Checkout, while the "Opens home" row has no such field.
		folder.sheet("TestData/Excel/Checkout.xls", "Keywords", "Test Case Name|Keywords",
				"Misses element|openHome|findMissing|checkHomeTitle");
		folder.sheet("TestData/Excel/Checkout.xls", "DataSheet", "Test Case Name|Iteration", "Misses element|1");
		folder.cases("Opens home|Yes|HtmlUnit|Home|P1|No", "Misses element|Yes|HtmlUnit|Home|P2|No|||||Checkout");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Opens home' result : PASS"));
		assertTrue(out, out.contains("Test case 'Misses element' result : FAIL"));
		String passed = folder.reportText("Opens home");
		assertTrue(passed, passed.contains("openHome") && passed.contains("readUser") && passed.contains("checkHomeTitle"));
		assertTrue(passed, passed.contains("Value alice") && passed.contains("Title was Home PASS"));
		String failed = folder.reportText("Misses element");
		// findMissing fails, and checkHomeTitle, which comes after it, must not appear, so the
		// keywords after a failing keyword are not run.
		assertTrue(failed, failed.contains("findMissing") && !failed.contains("checkHomeTitle"));
		String summary = folder.reportText("SummaryReport.html");
		// Two cases run and one passes: 1 / 2 = 50.00%.
		assertTrue(summary, summary.contains("Passed 1 (50.00%)") && summary.contains("Misses element HtmlUnit P2 FAIL"));
		assertEquals("Misses element", BDDRunTest.cell(new File(folder.dir, "LastRun_FailedTC.xls"), 1, 0));
	}

	@Test
	public void runsKeywordsOncePerIterationWithItsData() throws Exception {
		RunFolder folder = keywordFolder("kwIterations", "Per row|openHome|readUser");
		folder.cases("Per row|Yes|HtmlUnit|Home|P1|Yes");
		folder.run();

		String report = folder.reportText("Per row");
		assertTrue(report, report.contains("Iteration 1") && report.contains("Iteration 2"));
		assertTrue(report, report.contains("Value bob") && report.contains("Value carol"));
	}

	@Test
	public void pageObjectKeptByOneKeywordClassIsSeenByTheNext() throws Exception {
		// With ManagePOMObjects on, keepHomePage keeps the home page object and checkGreeting
		// reads it back. "Shared rows" iterates, and its only data row is iteration 2.
		RunFolder folder = keywordFolder("kwPom", "Shared page|openHome|keepHomePage|checkGreeting",
				"Shared rows|openHome|keepHomePage|checkGreeting").set("ManagePOMObjects", "true");
		folder.cases("Shared page|Yes|HtmlUnit|Home|P1|No", "Shared rows|Yes|HtmlUnit|Home|P1|Yes");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Shared page' result : PASS"));
		assertTrue(out, out.contains("Test case 'Shared rows' result : PASS"));
		String report = folder.reportText("Shared rows");
		// Only the report text after "Iteration 2" is checked, so the kept greeting must be found
		// in that iteration.
		assertTrue(report, report.substring(report.indexOf("Iteration 2")).contains("Greeting kept Greeting Hello PASS"));
	}

	@Test
	public void pageObjectKeptByOneGlueClassIsSeenByTheNext() throws Exception {
		// This is the glue counterpart of the keyword test above: one step keeps the page object
		// and a later step checks its greeting.
		RunFolder folder = new RunFolder("bddPom").set("ManagePOMObjects", "true");
		folder.file("src/main/resources/features/Pom.feature", "Feature: Page objects\n\n  @P1\n  Scenario: Shared greeting\n"
				+ "    Given pom user keeps the home page\n    Then pom the kept page greets \"Hello\"\n");
		folder.cases("Shared greeting|Yes|HtmlUnit|Pom|P1|No||||||Pom");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Shared greeting' result : PASS"));
		assertTrue(folder.reportText("Shared greeting").contains("Greeting Hello PASS"));
	}

	@Test
	public void keywordWithNoMethodIsListedAndTheRunStops() throws Exception {
		// closeHome has no method, so the run must list it as keyword 1, start no case and exit
		// with 1.
		RunFolder folder = keywordFolder("kwNoMethod", "Opens home|openHome|closeHome");
		folder.cases("Opens home|Yes|HtmlUnit|Home|P1|No");
		String out = folder.run();

		assertTrue(out, out.contains("Please implement below keywords") && out.contains("1. closeHome"));
		assertFalse(out, out.contains("Executing test case"));
		assertEquals(1, folder.exitValue);
	}

	@Test
	public void keywordTableGivesEachCaseOfTheRunItsKeywordsUpToTheFirstBlank() throws Exception {
		// The row for "Opens home" is row 2, after the header and "Not in run". Its columns are 1
		// openHome, 2 readUser and 3 keepHomePage. Blanking column 3 should leave exactly two
		// keywords.
		RunFolder folder = keywordFolder("kwTable", "Not in run|readUser", "Opens home|openHome|readUser|keepHomePage");
		File workbook = new File(folder.dir, "TestData/Excel/Regression.xls");
		HSSFWorkbook wb;
		try (FileInputStream in = new FileInputStream(workbook)) {
			wb = new HSSFWorkbook(in);
		}
		wb.getSheet("Keywords").getRow(2).getCell(3).setCellValue("");
		try (FileOutputStream out = new FileOutputStream(workbook)) {
			wb.write(out);
		}
		HelperClass.baseModel = new BaseModel();
		HelperClass.baseModel.dataSheetPath = folder.dir + "/TestData";
		TestCase testCase = new TestCase();
		// Only "Opens home" is put in the case maps, so the "Not in run" row must add nothing.
		// Both maps and the keyword mapping are set before the table is read.
		ExecutionSession.tcMap = new HashMap<String, TestCase>();
		ExecutionSession.tcMap.put("Opens home", testCase);
		ExecutionSession.tcDatatableMap = new HashMap<String, String>();
		ExecutionSession.tcDatatableMap.put("Opens home", "Regression");
		new SaveAnnotsKeywords().setKeywordMethodMapping();

		ExcelHelper.setKeywordsUsingDataTable("Regression");
		assertEquals(2, testCase.lstKeyword.size());
		assertEquals("com.ixrovel.keywords.HomeKeywords.openHome", name(testCase.lstKeyword.get(0)));
		assertEquals("com.ixrovel.keywords.HomeKeywords.readUser", name(testCase.lstKeyword.get(1)));
	}

	@Test
	public void keywordInTwoClassesIsOwnedByTheFirstAndListedAsRepeated() throws Exception {
		// The fields are set by hand so that only the two classes added here are compared.
		SaveAnnotsKeywords saveAnnotsKeywords = new SaveAnnotsKeywords();
		saveAnnotsKeywords.allKeywordsMap = new HashMap<String, String>();
		saveAnnotsKeywords.sameKeywordMap = new HashMap<String, List<String>>();
		ExecutionSession.keywordMap = new HashMap<String, Keyword>();
		// HomeKeywords is added first, so it owns openHome. LoginKeywords is then listed as
		// repeating it, and its logIn, which no other class has, adds no entry, which leaves the
		// map at size 1.
		saveAnnotsKeywords.addKeywords(new HomeKeywords(null));
		saveAnnotsKeywords.addKeywords(new LoginKeywords());

		assertEquals("com.ixrovel.keywords.HomeKeywords.openHome", name(ExecutionSession.keywordMap.get("openHome")));
		assertEquals(Arrays.asList("LoginKeywords"), saveAnnotsKeywords.sameKeywordMap.get("openHome"));
		assertEquals(1, saveAnnotsKeywords.sameKeywordMap.size());
	}

	/**
	 * openHome repeats a HomeKeywords keyword, while logIn is unique to this class.
	 */
	public static class LoginKeywords {
		public void openHome() {
		}

		public void logIn() {
		}
	}

	/**
	 * The expected strings show className as a fully qualified class name, for example
	 * com.ixrovel.keywords.HomeKeywords.openHome.
	 */
	static String name(Keyword keyword) {
		return keyword.className + "." + keyword.methodName;
	}
}

/*
 * These tests build a run folder with a Home feature and an Excel data sheet, list test cases as
 * pipe-separated rows, run them, and check console output, exit value and the reports written to
 * the run folder. homeFeature supplies the feature and data that most tests share. Each test adds
 * case rows and settings before it calls run, and reads results only after run returns. The cell
 * helper reads one cell from the first sheet of a written workbook. One test replaces the static
 * HelperClass.baseModel and calls a private method by reflection, so it relies on shared static
 * state.
 */
package com.ixrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;

import org.apache.commons.io.FileUtils;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.BaseModel;

/** BDD runs from RunManager.xls on HtmlUnit, each started as a user starts it. */
public class BDDRunTest {

	/**
	 * The feature has three scenarios: a P1 scenario whose title check passes, a P2 scenario whose
	 * title check fails, and a P1 outline with two example rows, Home and Other, so the first row
	 * passes and the second fails. Scenario names must match the DataSheet rows and case rows
	 * exactly.
	 */
	static final String FEATURE = "Feature: Home page\n\n"
			+ "  @P1\n  Scenario: Title matches\n    Given user opens the home page\n"
			+ "    When user reads \"User\" from data\n    Then the title is \"Home\"\n\n"
			+ "  @P2\n  Scenario: Title differs\n    Given user opens the home page\n"
			+ "    Then the title is \"Other\"\n    And the page has no \"missing\" element\n\n"
			+ "  @P1\n  Scenario Outline: Title per row\n    Given user opens the home page\n"
			+ "    When user reads \"User\" from data\n    Then the page title is <title>\n    Examples:\n"
			+ "      | title |\n      | Home  |\n      | Other |\n";

	/**
	 * In the DataSheet, "Title matches" has one iteration with user alice and "Title per row" has
	 * iterations 1 and 2 with bob and carol; these users are the "Value ..." lines that the
	 * reports are checked for. The SubIteration column is left empty in every row.
	 */
	static RunFolder homeFeature(String name) throws Exception {
		RunFolder folder = new RunFolder(name);
		folder.file("src/main/resources/features/Home.feature", FEATURE);
		folder.sheet("TestData/Excel/Regression.xls", "DataSheet", "Test Case Name|Iteration|SubIteration|User",
				"Title matches|1||alice", "Title per row|1||bob", "Title per row|2||carol");
		return folder;
	}

	@Test
	public void runsScenariosAndOutlinesOneAfterAnotherWithEveryReport() throws Exception {
		RunFolder folder = homeFeature("bddSingle").set("GenerateExcelReport", "true");
		// Only the second field differs for "Title skipped": it is No, so that case must not run
		// or appear in the output. The outline is the only row with Yes in the sixth field, and
		// its report is checked for two iterations.
		folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home", "Title differs|Yes|HtmlUnit|Home|P2|No||||||Home",
				"Title skipped|No|HtmlUnit|Home|P1|No||||||Home", "Title per row|Yes|HtmlUnit|Home|P1|Yes||||||Home");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(out, out.contains("Test case 'Title differs' result : FAIL"));
		assertFalse(out, out.contains("Title skipped"));
		String passed = folder.reportText("Title matches");
		assertTrue(passed, passed.contains("Value alice") && passed.contains("Steps Passed 2 Steps Failed 0"));
		String failed = folder.reportText("Title differs");
		assertTrue(failed, failed.contains("Title was Home FAIL") && failed.contains("Error Log Path"));
		String outline = folder.reportText("Title per row");
		assertTrue(outline, outline.contains("Iteration 1") && outline.contains("Iteration 2"));
		assertTrue(outline, outline.contains("Value bob") && outline.contains("Value carol"));
		assertTrue(outline, outline.contains("Title is Home Title was Home PASS") && outline.contains("Title is Other Title was Home FAIL"));
		String summary = folder.reportText("SummaryReport.html");
		// Three cases run and the skipped one is not counted, so one pass gives 1 / 3 = 33.33%;
		// the outline counts as a failure because its Other row fails.
		assertTrue(summary, summary.contains("Passed 1 (33.33%)") && summary.contains("Title differs HtmlUnit P2 FAIL"));
		assertTrue(folder.reportText("SummaryReport_NoChart.html").contains("Title matches"));
		String xml = FileUtils.readFileToString(new File(folder.runFolder(), "SummaryReport.xml"), "UTF-8");
		assertTrue(xml, xml.contains("<Name>Title differs</Name>") && xml.contains("<Status>FAIL</Status>"));
		// Rows and columns are zero-based. In SummaryReport.xls "Title differs" is at row 2, after
		// "Title matches". LastRun_FailedTC.xls holds only the failed case, so it is at row 1
		// there.
		assertEquals("Title differs", cell(new File(folder.runFolder(), "SummaryReport.xls"), 2, 0));
		assertTrue(FileUtils.readFileToString(new File(folder.runFolder(), "Log.txt"), "UTF-8").contains("NoSuchElementException"));
		assertEquals("Title differs", cell(new File(folder.dir, "LastRun_FailedTC.xls"), 1, 0));
		// GenerateExcelReport is set to true for this run, and the passing case's folder must hold
		// exactly one .xls file.
		assertEquals(1, new File(folder.runFolder(), "Title matches").listFiles((d, n) -> n.endsWith(".xls")).length);
	}

	@Test
	public void poolOfOneThreadRunsMoreCasesAndEnds() throws Exception {
		// A MultiThread pool of one thread must still run all three cases in turn and let the run
		// finish.
		RunFolder folder = homeFeature("bddOneThread").set("ExecutionType", "MultiThread").set("NoofThreads", "1");
		folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home", "Title differs|Yes|HtmlUnit|Home|P2|No||||||Home",
				"Title per row|Yes|HtmlUnit|Home|P1|Yes||||||Home");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(out, out.contains("Test case 'Title differs' result : FAIL"));
		// The outline fails as a whole because its second example row, Other, fails its title
		// check.
		assertTrue(out, out.contains("Test case 'Title per row' result : FAIL"));
		assertTrue(folder.reportText("SummaryReport.html").contains("Passed 1 (33.33%)"));
	}

	@Test
	public void stepFailureWithoutMessageIsAFailAndTheNextCaseRuns() throws Exception {
		RunFolder folder = homeFeature("bddNoMessage");
		// The Cart scenario's second step fails without a message. The case must still be a FAIL
		// with an error log path, and the Home case listed after it must still run and pass.
		folder.file("src/main/resources/features/Cart.feature",
				"Feature: Cart\n\n  @P1\n  Scenario: Cart is empty\n    Given user opens the home page\n    Then the cart is empty\n");
		folder.cases("Cart is empty|Yes|HtmlUnit|Cart|P1|No||||||Cart", "Title matches|Yes|HtmlUnit|Home|P1|No||||||Home");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Cart is empty' result : FAIL"));
		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(folder.reportText("Cart is empty").contains("Error Log Path"));
	}

	@Test
	public void readsDataAndCommonDataFromXml() throws Exception {
		// With DataSource set to xml, CommonData sets Environment to QA and ReferenceData maps QA
		// to the page URL, so the report must show that URL as opened. The two Iteration elements
		// in Regression_Home.xml give the users dave and erin in place of the Excel users bob and
		// carol.
		RunFolder folder = homeFeature("bddXml").set("DataSource", "xml");
		folder.cases("Title per row|Yes|HtmlUnit|Home|P1|Yes||||||Home");
		folder.file("TestData/XML/CommonData.xml", "<Data><CommonData><var key=\"Environment\" value=\"QA\"/></CommonData>"
				+ "<ReferenceData><EnvironmentUrl><var key=\"QA\" value=\"" + RunFolder.pageUrl() + "\"/></EnvironmentUrl>"
				+ "</ReferenceData></Data>");
		folder.file("TestData/XML/Regression_Home.xml", "<TestCases><TestCase name=\"Title per row\">"
				+ "<Iteration><User>dave</User></Iteration><Iteration><User>erin</User></Iteration></TestCase></TestCases>");
		folder.run();

		String report = folder.reportText("Title per row");
		assertTrue(report, report.contains("Opened " + RunFolder.pageUrl()));
		assertTrue(report, report.contains("Value dave") && report.contains("Value erin"));
	}

	@Test
	public void stepWithoutGlueMethodPrintsTheMethodToWriteAndStops() throws Exception {
		// This folder has no Home feature, only a Cart step that no glue method matches.
		RunFolder folder = new RunFolder("bddNoGlue");
		folder.file("src/main/resources/features/Cart.feature",
				"Feature: Cart\n\n  @P1\n  Scenario: Add to cart\n    Given user adds \"shoes\" to the cart\n");
		folder.cases("Add to cart|Yes|HtmlUnit|Cart|P1|No||||||Cart");
		String out = folder.run();

		// The quoted "shoes" in the step becomes a capture group in the printed regex and the
		// parameter arg1 in the printed method. No case may start, and the exit value must be 1.
		assertTrue(out, out.contains("@Given(\"^user adds \\\"([^\\\"]*)\\\" to the cart$\")"));
		assertTrue(out, out.contains("public void user_adds_to_the_cart(String arg1)"));
		assertFalse(out, out.contains("Executing test case"));
		assertEquals(1, folder.exitValue);
	}

	@Test
	public void sameRegexOrKeywordInTwoClassesStopsTheRunWithAFailureStatus() throws Exception {
		RunFolder folder = homeFeature("bddSameRegex");
		folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home");
		// The compiled glue class uses the same regex as the existing "user opens the home page"
		// step. The compiled keyword class repeats openHome. Both compiled classes stay in the
		// folder for the second run.
		folder.compile("com.ixrovel.glue.AgainSteps", "package com.ixrovel.glue; public class AgainSteps {"
				+ " public AgainSteps(com.ixrovel.dao.DataClass data) {}"
				+ " @com.ixrovel.dao.Given(\"^user opens the home page$\") public void openAgain() {} }");
		folder.compile("com.ixrovel.keywords.AgainKeywords", "package com.ixrovel.keywords; public class AgainKeywords {"
				+ " public AgainKeywords(com.ixrovel.dao.DataClass data) {} public void openHome() {} }");
		String out = folder.run();
		assertTrue(out, out.contains("Below methods have same regex pattern : ^user opens the home page$"));
		assertEquals(1, folder.exitValue);

		// set returns the same folder, so the second run switches to Keyword mode with both
		// compiled classes present and must stop on the repeated openHome keyword.
		out = folder.set("Mode", "Keyword").run();
		assertTrue(out, out.contains("Method - openHome in Class - "));
		assertEquals(1, folder.exitValue);
	}

	@Test
	public void missingCategoryFileSummaryAndMailTemplatesDoNotStopTheRun() throws Exception {
		RunFolder folder = homeFeature("bddNoTemplates");
		folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home");
		// Deleting the category file and the email template before the run must not stop the
		// passing case.
		for (String file : new String[] { "ExecutionClassConfig.xml", "EmailTemplate/EmailTemplate.htm" })
			new File(folder.dir, file).delete();
		String out = folder.run();
		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));

		// without the chart summary template, the one without the chart is still read
		HelperClass.baseModel = new BaseModel();
		// baseModel is replaced, so the private method reads only the three paths set here, and
		// the Missing.htm path names a file that is not written.
		HelperClass.baseModel.reportConfigPath = folder.dir + "/ReportTemplate/ReportConfig.xml";
		HelperClass.baseModel.summaryReportTemplatePath = folder.dir + "/ReportTemplate/Missing.htm";
		HelperClass.baseModel.summaryRptNoChartTemplatePath = folder.dir + "/ReportTemplate/SummaryReport_NoChart.htm";
		// The method is private and static, so it is made accessible and invoked with a null
		// target.
		Method setSummaryReportFields = HelperClass.class.getDeclaredMethod("setSummaryReportFields");
		setSummaryReportFields.setAccessible(true);
		setSummaryReportFields.invoke(null);
		assertTrue(HelperClass.baseModel.rptSummaryHTML.contains("<meta"));
	}

	@Test
	public void setupFailureEndsTheRunWithAFailureStatus() throws Exception {
		// Setting ModuleToExecute to Missing must fail during setup, print the setup error and end
		// with exit value 1.
		RunFolder folder = homeFeature("bddSetupFails").set("ModuleToExecute", "Missing");
		String out = folder.run();

		assertTrue(out, out.contains("Error occured during Test Setup"));
		assertEquals(1, folder.exitValue);
	}

	@Test
	public void sheetWithNoCaseToExecuteSaysSoAndStops() throws Exception {
		RunFolder folder = homeFeature("bddNothing");
		// The only case row has No in its second field, so nothing is selected and no case starts.
		folder.cases("Title matches|No|HtmlUnit|Home|P1|No||||||Home");
		String out = folder.run();

		assertTrue(out, out.contains("No test case has been selected for execution"));
		assertFalse(out, out.contains("Executing test case"));
	}

	/**
	 * Reads the first sheet of a workbook and returns the cell at the zero-based row and column as
	 * text. If that row or cell is absent, POI returns null and the chained call throws a
	 * NullPointerException.
	 */
	static String cell(File workbook, int row, int column) throws Exception {
		try (FileInputStream in = new FileInputStream(workbook)) {
			HSSFSheet sheet = new HSSFWorkbook(in).getSheetAt(0);
			return sheet.getRow(row).getCell(column).toString();
		}
	}
}

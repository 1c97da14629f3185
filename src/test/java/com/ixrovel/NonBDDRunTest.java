/*
 * These tests cover NonBDD mode. ExecutionClassConfig.xml maps the categories Title and Greeting
 * to the classes TitleChecks and GreetingChecks. Each case row's category picks the class, and the
 * case name picks the method. executionClasses writes that mapping and a shared DataSheet. The
 * tests then add case rows and settings for sequential, threaded, multi-browser and grid runs,
 * report templates, iterations and setup mistakes. The last test calls
 * NonBDDRunner.runOneIteration directly after it fills the static
 * ExecutionSession.lstCategoryClass, and Recorder collects the order of calls the runner makes.
 */
package com.ixrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.model.CategoryClass;
import com.ixrovel.model.TestCase;
import com.ixrovel.setup.NonBDDRunner;

/** NonBDD runs of execution classes from RunManager.xls, each started as a user starts it. */
public class NonBDDRunTest {

	/**
	 * TITLE_CASE is a P1 case in the Title category that passes; FAILING_CASE is a P2 case in the
	 * Greeting category whose element is missing, so it fails.
	 */
	static final String TITLE_CASE = "Title matches|Yes|HtmlUnit|Title|P1|No|||||Regression";
	static final String FAILING_CASE = "Missing element|Yes|HtmlUnit|Greeting|P2|No|||||Regression";

	/**
	 * Every DataSheet row has one iteration except "Greeting is shown", which has iteration 1 with
	 * alice and iteration 2 with bob.
	 */
	static RunFolder executionClasses(String name) throws Exception {
		RunFolder folder = new RunFolder(name).set("Mode", "NonBDD");
		folder.file("ExecutionClassConfig.xml", "<ExecutionClassConfig>"
				+ "<var category=\"Title\" classname=\"TitleChecks\" qcfolder=\"Title\"/>"
				+ "<var category=\"Greeting\" classname=\"GreetingChecks\" qcfolder=\"Greeting\"/></ExecutionClassConfig>");
		folder.sheet("TestData/Excel/Regression.xls", "DataSheet", "Test Case Name|Iteration|SubIteration|User",
				"Title matches|1||", "Missing element|1||", "Open the cart|1||", "Greeting is shown|1||alice",
				"Greeting is shown|2||bob");
		return folder;
	}

	@Test
	public void runsCasesOfTwoCategoriesOneAfterAnother() throws Exception {
		RunFolder folder = executionClasses("nonBddSingle");
		folder.cases(TITLE_CASE, FAILING_CASE);
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(out, out.contains("Test case 'Missing element' result : FAIL"));
		String passed = folder.reportText("Title matches");
		assertTrue(passed, passed.contains("Title was Home PASS") && passed.contains("Steps Passed 1 Steps Failed 0"));
		// The report must show the browser name, and the ##BrowserValue## placeholder must not be
		// left in it.
		assertTrue(passed, passed.contains("HtmlUnit") && !passed.contains("##BrowserValue##"));
		assertTrue(folder.reportText("Missing element").contains("Error Log Path"));
		String summary = folder.reportText("SummaryReport.html");
		assertTrue(summary, summary.contains("Passed 1 (50.00%)") && summary.contains("Missing element HtmlUnit P2 FAIL"));
		String xml = FileUtils.readFileToString(new File(folder.runFolder(), "SummaryReport.xml"), "UTF-8");
		assertTrue(xml, xml.contains("<Browser>HtmlUnit "));
		assertTrue(FileUtils.readFileToString(new File(folder.runFolder(), "Log.txt"), "UTF-8").contains("NoSuchElementException"));
		assertEquals("Missing element", BDDRunTest.cell(new File(folder.dir, "LastRun_FailedTC.xls"), 1, 0));
	}

	@Test
	public void failureWithoutMessageIsAFailAndTheNextCaseRuns() throws Exception {
		RunFolder folder = executionClasses("nonBddNoMessage");
		// "Open the cart" is placed in the Greeting category and fails without a message. The log
		// must hold an AssertionError, and TITLE_CASE after it must still run and pass.
		folder.cases("Open the cart|Yes|HtmlUnit|Greeting|P1|No|||||Regression", TITLE_CASE);
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Open the cart' result : FAIL"));
		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(folder.reportText("Open the cart").contains("Error Log Path"));
		assertTrue(folder.reportText("SummaryReport.html").contains("Passed 1 (50.00%)"));
		assertTrue(FileUtils.readFileToString(new File(folder.runFolder(), "Log.txt"), "UTF-8").contains("AssertionError"));
	}

	@Test
	public void runsCasesInParallelThreads() throws Exception {
		// Two threads run the two cases at once, and each must still get its own report and
		// result.
		RunFolder folder = executionClasses("nonBddThreads").set("ExecutionType", "MultiThread").set("NoofThreads", "2");
		folder.cases(TITLE_CASE, FAILING_CASE);
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(out, out.contains("Test case 'Missing element' result : FAIL"));
		assertTrue(folder.reportText("Title matches").contains("Title was Home PASS"));
		assertTrue(folder.reportText("Missing element").contains("Error Log Path"));
		assertTrue(folder.reportText("SummaryReport.html").contains("Passed 1 (50.00%)"));
	}

	@Test
	public void runsEachCaseOnEveryBrowserWithACombinedReport() throws Exception {
		// A symbolic link puts Drivers/chromedriver.exe at /usr/bin/chromedriver, and
		// CHROMIUM_FLAGS starts Chrome headless with no sandbox.
		RunFolder folder = executionClasses("nonBddBrowsers").set("ExecutionType", "MultiBrowser")
				.set("BrowsersToExecute", "HtmlUnit,Chrome");
		Files.createSymbolicLink(new File(folder.dir, "Drivers/chromedriver.exe").toPath(), Paths.get("/usr/bin/chromedriver"));
		folder.env.put("CHROMIUM_FLAGS", "--no-sandbox --headless");
		folder.cases(TITLE_CASE);
		String out = folder.run();

		assertTrue(out, out.contains("Executing test case : Title matches on browser - HtmlUnit"));
		assertTrue(out, out.contains("Executing test case : Title matches on browser - Chrome"));
		String[] reports = new File(folder.runFolder(), "Title matches").list((d, n) -> n.endsWith(".html"));
		// One case on two browsers must give three HTML reports: one per browser and a combined
		// report whose name starts with MB_.
		assertEquals(String.join(",", reports), 3, reports.length);
		String combined = folder.reportText("Title matches/" + Arrays.stream(reports).filter(n -> n.startsWith("MB_")).findFirst().get());
		// The combined report counts one passed step per browser, so 2 passed and 0 failed.
		assertTrue(combined, combined.contains("HtmlUnit,Chrome") && combined.contains("Steps Passed 2 Steps Failed 0"));
		assertTrue(folder.reportText("SummaryReport.html").contains("Title matches HtmlUnit,Chrome P1 PASS"));
		assertTrue(FileUtils.readFileToString(new File(folder.runFolder(), "SummaryReport.xml"), "UTF-8").contains("<Name>Title matches</Name>"));
		String noChart = folder.reportText("SummaryReport_NoChart.html");
		assertTrue(noChart, noChart.contains("Title matches HtmlUnit,Chrome P1 PASS"));
	}

	@Test
	public void reportsTakeRepeatedPlaceholdersTwoMetaTagsAndASlashInTheName() throws Exception {
		RunFolder folder = executionClasses("nonBddReportTemplates");
		// The DataSheet is rewritten with one case whose name contains a slash.
		folder.sheet("TestData/Excel/Regression.xls", "DataSheet", "Test Case Name|Iteration|SubIteration", "Missing/element|1|");
		Files.createSymbolicLink(new File(folder.dir, "Drivers/chromedriver.exe").toPath(), Paths.get("/usr/bin/chromedriver"));
		folder.env.put("CHROMIUM_FLAGS", "--no-sandbox --headless");
		// String.replace changes every "<meta http-equiv" in each template, adding a charset meta
		// tag before it. The title becomes three placeholders, so each template has two meta tags
		// and repeated placeholders.
		for (String name : new String[] { "SummaryReport", "SummaryReport_NoChart", "TestCaseReport" }) {
			File template = new File(folder.dir, "ReportTemplate/" + name + ".htm");
			folder.file("ReportTemplate/" + name + ".htm", FileUtils.readFileToString(template, "UTF-8")
					.replace("<meta http-equiv", "<meta charset=\"utf-8\"><meta http-equiv")
					.replaceAll("<title>[^<]*</title>", "<title>##ReportTitle## ##TCNameValue## ##RptHeader##</title>"));
		}
		folder.cases("Missing/element|Yes|Chrome|Greeting|P2|No|||||Regression");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Missing/element' result : FAIL"));
		// The case folder drops the slash, becoming "Missingelement", and holds exactly one
		// screenshot, which the report links by a relative ./ScreenShots/ path.
		String[] shots = new File(folder.runFolder(), "Missingelement/ScreenShots").list();
		assertEquals(1, shots.length);
		assertTrue(folder.reportText("Missingelement").contains("Missing/element Test Case Execution Report"));
		assertTrue(FileUtils.readFileToString(new File(folder.runFolder(), "Missingelement").listFiles((d, n) -> n.endsWith(".html"))[0], "UTF-8")
				.contains("href=\"./ScreenShots/" + shots[0] + "\""));
		for (String summary : new String[] { "SummaryReport.html", "SummaryReport_NoChart.html" }) {
			String page = FileUtils.readFileToString(new File(folder.runFolder(), summary), "UTF-8");
			// In both summary pages ##ReportTitle## is filled in and ##TCNameValue## stays as
			// written, and no meta tag may remain.
			assertTrue(page, page.contains("<title>Test Execution Summary Report ##TCNameValue##") && !page.contains("<meta"));
		}
	}

	@Test
	public void runsTheMethodOncePerIterationWithItsData() throws Exception {
		RunFolder folder = executionClasses("nonBddIterations");
		// Yes in the sixth field runs the method once per DataSheet iteration: alice first, then
		// bob.
		folder.cases("Greeting is shown|Yes|HtmlUnit|Greeting|P1|Yes|||||Regression");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Greeting is shown' result : PASS"));
		String report = folder.reportText("Greeting is shown");
		assertTrue(report, report.contains("Iteration 1 ") && report.contains("Iteration 2 "));
		assertTrue(report, report.contains("Greet alice Greeting was Hello PASS") && report.contains("Greet bob Greeting was Hello PASS"));
	}

	@Test
	public void unknownCategoryOrMissingMethodSaysSoAndStops() throws Exception {
		RunFolder folder = executionClasses("nonBddMistakes");
		// Basket is not a configured category. The run must print the mismatch message, report no
		// result and exit with 1.
		folder.cases("Title matches|Yes|HtmlUnit|Basket|P1|No|||||Regression");
		String out = folder.run();
		assertTrue(out, out.contains("Class Name in ExecutionClassConfig.xml and Category in RunManager.xls does not match"));
		assertFalse(out, out.contains("result :"));
		assertEquals(1, folder.exitValue);

		// The same folder is reused with a new case row. TitleChecks has no method for "Open the
		// cart", so the run prints the method to write and uses the name open_the_cart, where
		// spaces become underscores and the leading capital is lowered.
		folder.cases("Open the cart|Yes|HtmlUnit|Title|P1|No|||||Regression");
		out = folder.run();
		assertTrue(out, out.contains("Please implement below method in class : com.ixrovel.executionclasses.TitleChecks"));
		assertTrue(out, out.contains("public void open_the_cart() throws Exception"));
		assertFalse(out, out.contains("result :"));
		assertEquals(1, folder.exitValue);
	}

	@Test
	public void unknownCategoryOfAnIteratedCaseIsLoggedAndTheNextCaseRuns() throws Exception {
		RunFolder folder = executionClasses("nonBddIteratedMistake");
		// Unlike the earlier unknown-category case, this case iterates. Its unknown category is
		// logged as a NullPointerException, and the run goes on to TITLE_CASE.
		folder.cases("Greeting is shown|Yes|HtmlUnit|Basket|P1|Yes|||||Regression", TITLE_CASE);
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(FileUtils.readFileToString(new File(folder.runFolder(), "Log.txt"), "UTF-8").contains("NullPointerException"));
	}

	@Test
	public void gridCaseWithoutADriverFreesItsNodeForTheNextCase() throws Exception {
		RunFolder folder = executionClasses("gridDeadNode").set("ExecutionType", "GridParallel");
		// The only grid node points at port 1 on the loopback address, where no driver can start.
		folder.file("GridSetting.xml", "<GridSetting><Node Execute=\"true\" NodeUrl=\"http://127.0.0.1:1/wd/hub\" Browser=\"Chrome\""
				+ " Version=\"\" Platform=\"Windows\" ExecuteonGrid=\"true\"/></GridSetting>");
		folder.cases("Title matches|Yes|Chrome|Title|P1|No|||||Regression", "Greeting is shown|Yes|Chrome|Greeting|P1|No|||||Regression");
		String out = folder.run();

		// Both cases use that node, and the second case's class must still be invoked and the run
		// must still reach its final count.
		assertTrue(out, out.contains("invoking the class com.ixrovel.executionclasses.GreetingChecks"));
		assertTrue(out, out.contains("Number of test cases executed"));
	}

	@Test
	public void findsClassByCategoryAndMethodByCaseName() throws Exception {
		// The static category list holds one entry, and the case's category differs from it only
		// in case and surrounding spaces.
		ExecutionSession.lstCategoryClass = new ArrayList<CategoryClass>();
		CategoryClass category = new CategoryClass();
		category.setCategoryName("Name Rules");
		category.setClassName("NameRuleChecks");
		ExecutionSession.lstCategoryClass.add(category);
		TestCase testCase = new TestCase();
		testCase.category = " name rules ";
		testCase.testCaseName = "Add (Item) to cart";
		NonBDDRunner.runOneIteration(testCase);

		// The method name traced from "Add (Item) to cart" drops the parentheses, joins words with
		// underscores and lowers only the leading "Add", giving add_Item_to_cart. The runner calls
		// generateHeader, then the case method, then generateFooter, then endTestCase.
		assertEquals("generateHeader add_Item_to_cart generateFooter endTestCase", Recorder.calls.trim());
	}

	/** The superclass of NameRuleChecks: records what the runner calls. */
	public abstract static class Recorder {
		/**
		 * The log is static, so every instance appends to the same string. Each entry starts with
		 * a space, which is why the test trims the result. Nothing shown here resets it.
		 */
		public static String calls = "";

		public void generateHeader() {
			calls += " generateHeader";
		}

		public void generateFooter() {
			calls += " generateFooter";
		}

		public void endTestCase() {
			calls += " endTestCase";
		}
	}
}

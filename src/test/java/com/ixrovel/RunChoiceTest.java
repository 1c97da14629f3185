/*
 * Builds BDD run folders, runs them and checks which cases ran when the choice comes from tags,
 * thread count, the last run's failures, system properties passed as CI options, feature switches,
 * and mail sending. The last two tests call ScenarioLoader and ExcelHelper directly, setting
 * filter lists in ExecutionSession and the run config in HelperClass. clearFilters resets those
 * statics after each test so the filters do not leak into later tests.
 */
package com.ixrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.ExcelHelper;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.ScenarioLoader;
import com.ixrovel.model.TestCase;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/** BDD runs that choose what runs: tags, threads, last run's failures, CI parameters, feature switches. */
public class RunChoiceTest {

	static final String CART = "@Smoke\nFeature: Cart\n\n  @P1\n  Scenario: Cart title\n    Given user opens the home page\n"
			+ "    Then a second Chrome shows the home page too\n\n  @P2\n  Scenario: Cart other\n"
			+ "    Given user opens the home page\n    Then the title is \"Home\"\n";
	static final String SEARCH = "Feature: Search\n\n  @P1 @Fast\n  Scenario: Search title\n    Given user opens the home page\n"
			+ "    Then the title is \"Home\"\n\n  @P2\n  Scenario: Search slow\n    Given user opens the home page\n"
			+ "    Then the title is \"Home\"\n";

	static RunFolder tagFolder(String name, String tags, String... cases) throws Exception {
		// TagsOrCondition makes the run pick scenarios by tags, and every picked scenario must
		// still have a row.
		RunFolder folder = new RunFolder(name).set("RunSource", "TagsOrCondition").set("Tags", tags);
		folder.file("src/main/resources/features/Cart.feature", CART).file("src/main/resources/features/Search.feature", SEARCH);
		folder.cases(cases);
		return folder;
	}

	/**
	 * Captured before each test body so clearFilters can put it back.
	 */
	Properties runConfig = HelperClass.runConfigProp;

	@After
	public void clearFilters() {
		ExecutionSession.lstModules = null;
		ExecutionSession.lstPriority = null;
		ExecutionSession.autTCMap = null;
		HelperClass.runConfigProp = runConfig;
	}

	@Test
	public void tagRunPicksTaggedScenariosAndRunsThemOnChrome() throws Exception {
		Assume.assumeTrue(new File("/usr/bin/chromedriver").exists());
		// @Smoke picks both Cart scenarios and @Fast picks Search title; Search slow has neither
		// tag.
		RunFolder folder = tagFolder("choiceTags", "@Smoke,@Fast", "Cart title|Yes|HtmlUnit|Cart|P1|No||||||Cart",
				"Cart other|Yes|HtmlUnit|Cart|P2|No||||||Cart", "Search title|Yes|HtmlUnit|Search|P1|No||||||Search",
				"Search slow|Yes|HtmlUnit|Search|P2|No||||||Search");
		// The rows say HtmlUnit, but the assertions expect the tag run on Chrome, so the folder's
		// Drivers/chromedriver.exe is made a link to the system chromedriver.
		Files.createSymbolicLink(new File(folder.dir, "Drivers/chromedriver.exe").toPath(), new File("/usr/bin/chromedriver").toPath());
		// Put into the run's environment so Chrome starts headless and without its sandbox.
		folder.env.put("CHROMIUM_FLAGS", "--no-sandbox --headless");
		String out = folder.run();

		for (String name : new String[] { "Cart title", "Cart other", "Search title" }) {
			assertTrue(out, out.contains("Executing test case : " + name + " on browser - Chrome"));
			assertTrue(out, out.contains("Test case '" + name + "' result : PASS"));
		}
		assertFalse(out, out.contains("Search slow"));
		assertTrue(folder.reportText("Cart title").contains("Second Chrome title Home"));
	}

	@Test
	public void taggedScenarioMissingFromRunManagerIsNamedAndTheRunStops() throws Exception {
		// @P2 also picks Search slow, which has no row, so the run names it and stops before any
		// case.
		RunFolder folder = tagFolder("choiceTagMissing", "@P2", "Cart other|Yes|HtmlUnit|Cart|P2|No||||||Cart");
		String out = folder.run();

		assertTrue(out, out.contains("Scenario 'Search slow' is not present in RunManager sheet : Regression"));
		assertFalse(out, out.contains("Executing test case"));
	}

	@Test
	public void multiThreadRunsFourCasesOnTwoThreadsWithEveryReport() throws Exception {
		RunFolder folder = new RunFolder("choiceThreads").set("ExecutionType", "MultiThread").set("NoofThreads", "2");
		folder.file("src/main/resources/features/Many.feature", "Feature: Many\n\n" + scenario("one") + scenario("two")
				+ scenario("three") + scenario("four"));
		folder.cases("Thread one|Yes|HtmlUnit|Many|P1|No||||||Many", "Thread two|Yes|HtmlUnit|Many|P1|No||||||Many",
				"Thread three|Yes|HtmlUnit|Many|P1|No||||||Many", "Thread four|Yes|HtmlUnit|Many|P1|No||||||Many");
		String out = folder.run();

		String summary = folder.reportText("SummaryReport.html");
		for (String name : new String[] { "one", "two", "three", "four" }) {
			assertTrue(out, out.contains("Test case 'Thread " + name + "' result : PASS"));
			assertTrue(summary, summary.contains("Thread " + name + " HtmlUnit P1 PASS"));
			assertTrue(folder.reportText("Thread " + name).contains("Steps Passed 2 Steps Failed 0"));
		}
		assertTrue(summary, summary.contains("Passed 4 (100.00%)"));
		// Thread two starting before Thread one's result shows two cases ran at the same time.
		assertTrue(out, out.indexOf("Executing test case : Thread two") < out.indexOf("Test case 'Thread one' result"));
	}

	static String scenario(String name) {
		return "  @P1\n  Scenario: Thread " + name + "\n    Given user opens the home page\n"
				+ "    When the page is read for two seconds\n    Then the title is \"Home\"\n\n";
	}

	@Test
	public void runAllTCsFalseRunsOnlyTheLastRunsFailure() throws Exception {
		RunFolder folder = BDDRunTest.homeFeature("choiceRerun");
		folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home", "Title differs|Yes|HtmlUnit|Home|P2|No||||||Home");
		// The first run records Title differs as failed; with RunAllTCs false the second run takes
		// only that failure.
		folder.run();
		String out = folder.set("RunAllTCs", "false").run();

		assertTrue(out, out.contains("Test case 'Title differs' result : FAIL"));
		assertFalse(out, out.contains("Title matches"));
	}

	@Test
	public void ciRunTakesTheRowsOfItsPriorityAndWritesTheLatestReport() throws Exception {
		RunFolder folder = BDDRunTest.homeFeature("choiceCI");
		folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home", "Title differs|Yes|HtmlUnit|Home|P2|No||||||Home");
		// The folder exists before the run, and each run is expected to write its summary there,
		// so the second run's file names Title differs.
		new File(folder.dir, "Reports/LatestReport").mkdirs();
		// The options a CI job passes; the output must not show a HeadlessException even with AWT
		// set headless.
		String[] ci = { "-Djava.awt.headless=true", "-Dthd.Environment=QA", "-Dthd.NumberOfThreads=1", "-DTestSet=Regression" };
		String out = folder.run(append(ci, "-DPriority=P1"));

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertFalse(out, out.contains("Title differs") || out.contains("HeadlessException"));
		File latest = new File(folder.dir, "Reports/LatestReport/SummaryReport.html");
		assertTrue(FileUtils.readFileToString(latest, "UTF-8").contains("Title matches"));

		// All takes every priority, so both rows run.
		out = folder.run(append(ci, "-DPriority=All"));
		assertTrue(out, out.contains("Title matches' result : PASS") && out.contains("Title differs' result : FAIL"));
		assertTrue(FileUtils.readFileToString(latest, "UTF-8").contains("Title differs"));
	}

	static String[] append(String[] options, String option) {
		// A new array one longer, with the option last; the input array stays unchanged.
		String[] all = Arrays.copyOf(options, options.length + 1);
		all[options.length] = option;
		return all;
	}

	@Test
	public void caseWhoseSwitchIsOffIsSkippedAndTheSummaryListsTheSwitches() throws Exception {
		// AUTSwitch turns switch handling on; NewHeader and OldFooter are switches named in the
		// rows' last column.
		RunFolder folder = BDDRunTest.homeFeature("choiceSwitch").set("AUTSwitch", "true").set("NewHeader", "true")
				.set("OldFooter", "false");
		folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home|NewHeader",
				"Title differs|Yes|HtmlUnit|Home|P2|No||||||Home|OldFooter");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		// The case whose switch is false never starts.
		assertFalse(out, out.contains("Title differs"));
		String summary = folder.reportText("SummaryReport.html");
		assertTrue(summary, summary.contains("Features On NewHeader") && summary.contains("Features Off OldFooter"));
	}

	@Test
	public void mailGoesToEachRecipientWithTheCountsAndTheSummaryAttached() throws Exception {
		// An SMTP server on a free loopback port; its port is passed to the run as mail.smtp.port.
		GreenMail greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		greenMail.start();
		try {
			RunFolder folder = BDDRunTest.homeFeature("choiceMail").set("SendEmail", "true")
					.set("emailTo", "ann@qa.test,bob@qa.test").set("emailFrom", "runner@qa.test");
			folder.cases("Title matches|Yes|HtmlUnit|Home|P1|No||||||Home", "Title differs|Yes|HtmlUnit|Home|P2|No||||||Home");
			folder.run("-Dmail.smtp.port=" + greenMail.getSmtp().getPort());

			MimeMessage[] messages = greenMail.getReceivedMessages();
			// Two addresses in emailTo give two messages.
			assertEquals(2, messages.length);
			// One failing case makes the subject say Failed.
			assertEquals("Test Run Summary is Failed", messages[0].getSubject());
			// The first part is the HTML body with the counts; the second is the attached summary
			// report.
			MimeMultipart parts = (MimeMultipart) messages[0].getContent();
			String body = parts.getBodyPart(0).getContent().toString();
			assertTrue(body, body.contains("Passed</td><td>1</td>") && body.contains("Failed</td><td>1</td>")
					&& body.contains("Total</td><td>2</td>"));
			assertEquals("SummaryReport.html", parts.getBodyPart(1).getFileName());
			assertTrue(IOUtils.toString(parts.getBodyPart(1).getInputStream(), "UTF-8").contains("Title differs"));
		} finally {
			greenMail.stop();
		}
	}

	/** Test cases the loader picks from the two feature files with these tags. */
	static List<String> tagged(String tags, String source) throws Exception {
		RunFolder folder = new RunFolder("choiceTagRules");
		folder.file("src/main/resources/features/Cart.feature", CART).file("src/main/resources/features/Search.feature", SEARCH);
		// The loader reads features from this path and reads tags and the browser from
		// runConfigProp; both are shared statics replaced here.
		HelperClass.baseModel.featureFolderPath = folder.dir + "/src/main/resources/features";
		HelperClass.runConfigProp = new Properties();
		HelperClass.runConfigProp.setProperty("Tags", tags);
		HelperClass.runConfigProp.setProperty("capability.browserName", "Chrome");
		ScenarioLoader loader = new ScenarioLoader();
		// Every scenario has a row, so only the tags decide what is picked.
		loader.tcMap = new HashMap<String, TestCase>();
		for (String name : new String[] { "Cart title", "Cart other", "Search title", "Search slow" })
			loader.tcMap.put(name, new TestCase());
		// source picks one of the loader's Or, And, NotOr or NotAnd methods, called by reflection;
		// the result is read back from ExecutionSession.lstTestCase.
		ScenarioLoader.class.getMethod("set" + source + "TaggedScenariosToExecute").invoke(loader);
		List<String> names = new ArrayList<String>();
		for (TestCase testCase : ExecutionSession.lstTestCase)
			names.add(testCase.testCaseName);
		// Sorted so the comparison does not depend on load order.
		Collections.sort(names);
		return names;
	}

	@Test
	public void tagConditionsPickScenariosWithTheirFeatureTag() throws Exception {
		// Or gives both Cart scenarios plus Search title; And keeps Cart title, the only one with
		// @Smoke from its feature and @P1; NotOr keeps Search title, the only one with neither
		// tag; NotAnd drops only Cart other, which has both @Smoke and @P2.
		assertEquals(Arrays.asList("Cart other", "Cart title", "Search title"), tagged("@Smoke, @Fast", "Or"));
		assertEquals(Arrays.asList("Cart title"), tagged("@Smoke,@P1", "And"));
		assertEquals(Arrays.asList("Search title"), tagged("@Smoke,@P2", "NotOr"));
		assertEquals(Arrays.asList("Cart title", "Search slow", "Search title"), tagged("@Smoke,@P2", "NotAnd"));
	}

	@Test
	public void caseLoadingFiltersByCategoryPriorityAndSwitch() throws Exception {
		// a note beside the columns, in no column of the header
		RunFolder folder = new RunFolder("choiceFilterRules").cases("Cart title|Yes|HtmlUnit|Cart|P1|||||||||note",
				"Cart other|Yes|HtmlUnit|Cart|p2", "Search title|Yes|HtmlUnit|Search|P1||||||||Beta");
		String runManager = folder.dir + "/RunManager.xls";
		HashMap<String, Object> criteria = new HashMap<String, Object>();
		criteria.put("Execute", "Yes");

		ExecutionSession.lstModules = Arrays.asList("Cart");
		// The expected string keeps the rows in sheet order.
		assertEquals("[Cart title, Cart other]", ExcelHelper.readExcelSheet(runManager, "Regression", criteria).keySet().toString());
		ExecutionSession.lstModules = Arrays.asList("All");
		// All lifts the category filter, and P1 keeps the two P1 rows.
		ExecutionSession.lstPriority = Arrays.asList(EnumClass.Priority.P1);
		assertEquals("[Cart title, Search title]", ExcelHelper.readExcelSheet(runManager, "Regression", criteria).keySet().toString());

		ExecutionSession.lstModules = null;
		ExecutionSession.lstPriority = null;
		HelperClass.runConfigProp = new Properties();
		HelperClass.runConfigProp.setProperty("AUTSwitch", "true");
		ExecutionSession.autTCMap = new HashMap<String, String>();
		ExecutionSession.autTCMap.put("Search title", "Beta");
		ExecutionSession.autSwitchMap = new HashMap<String, Boolean>();
		ExecutionSession.autSwitchMap.put("Beta", false);
		// With AUTSwitch on, Search title's switch Beta is off, so only its row drops out.
		assertEquals("[Cart title, Cart other]", ExcelHelper.readExcelSheet(runManager, "Regression", criteria).keySet().toString());

		// a tag run's read takes the priority in lower case too
		HelperClass.baseModel.runManagerPath = runManager;
		HelperClass.baseModel.runModuleToExecute = "Regression";
		HelperClass.baseModel.dataRefIdentifier = "#";
		// The lower-case p2 comes back as Priority.P2.
		assertEquals(EnumClass.Priority.P2, ExcelHelper.getRunManagerTestCase().get("Cart other").priority);
	}
}

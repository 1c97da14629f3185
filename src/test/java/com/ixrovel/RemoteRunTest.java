/*
 * Starts one standalone Selenium server as a child process for the whole class, waits until its
 * status endpoint answers, and points run folders at it through RunOnSauceLabs, SauceLabsUrl and
 * ExecutionType, so remote, multi-browser, grid and device runs can be checked end to end. Each
 * end-to-end test notes the server log's length before a run and reads only the text added after
 * it, so its hub assertions see just that run. The later tests build the execution session in this
 * JVM with setUpRun and inspect the shared statics of ExecutionSession and HelperClass.
 * restoreRunConfig puts HelperClass's model and run config back after each test.
 */
package com.ixrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrovel.dao.AnnotationMap;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Step;
import com.ixrovel.executionclasses.TitleChecks;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.BaseModel;
import com.ixrovel.model.GridNode;
import com.ixrovel.model.TestCase;
import com.ixrovel.setup.NonBDDRunner;
import com.ixrovel.setup.TestSetUp;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs on remote browsers (Sauce Labs, its multi-browser run, a grid) and in device mode, each started as a user
 * starts it; the hub is the Selenium server this class starts on 127.0.0.1. Then the rules these runs rest on.
 */
public class RemoteRunTest {

	/**
	 * Set in startServer and destroyed in stopServer; it lives for the whole class.
	 */
	static Process server;
	/**
	 * Ends in /wd/hub; both onHub and every GridSetting node use this URL.
	 */
	static String hubUrl;
	/**
	 * Made absolute when the class loads, so a later change of user.dir (as setUpRun makes) does
	 * not move it; tests compare its length before and after a run.
	 */
	static File serverLog = new File("target/runs/selenium-server.log").getAbsoluteFile();

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		// Port 0 makes the OS pick a free port; the socket is closed straight away so the server
		// can bind that port.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		List<String> command = new ArrayList<String>();
		// as root Chromium does not start with its sandbox, which the remote capabilities cannot turn off
		if ("root".equals(System.getProperty("user.name")))
			command.addAll(Arrays.asList("unshare", "--user", "--map-user=1000", "--map-group=1000"));
		// The server runs on this JVM's own java binary and class path, so it uses the Selenium
		// jars the tests have; it takes chromedriver from /usr/bin and listens on the loopback
		// address only.
		command.addAll(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dwebdriver.chrome.driver=/usr/bin/chromedriver",
				"-cp", System.getProperty("java.class.path"), "org.openqa.grid.selenium.GridLauncherV3", "-role", "standalone",
				"-host", "127.0.0.1", "-port", String.valueOf(port)));
		serverLog.getParentFile().mkdirs();
		// stderr is merged into stdout and both go to the log file, which the readiness error and
		// the hub assertions both read.
		server = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(serverLog).start();
		hubUrl = "http://127.0.0.1:" + port + "/wd/hub";
		// Polls up to 120 times, 500 ms apart (about a minute), and stops early if the process has
		// exited; the first status read that succeeds means the server is ready.
		for (int i = 0; i < 120 && server.isAlive(); i++) {
			try {
				new URL(hubUrl + "/status").openStream().close();
				return;
			} catch (IOException notYet) {
				Thread.sleep(500);
			}
		}
		// Reached on timeout or when the server has died; the whole log goes into the message.
		throw new IllegalStateException("The Selenium server did not answer: " + serverLog());
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	/**
	 * Read fresh on each call; callers take its length before a run and a substring after it,
	 * which relies on the log only growing during a test.
	 */
	static String serverLog() throws IOException {
		return FileUtils.readFileToString(serverLog, StandardCharsets.UTF_8);
	}

	static RunFolder onHub(RunFolder folder, String executionType) throws IOException {
		// Sets the remote flag and points the remote URL at the local hub, so runs meant for a
		// hosted remote service go to this server.
		return folder.set("RunOnSauceLabs", "true").set("SauceLabsUrl", hubUrl).set("ExecutionType", executionType);
	}

	/** GridSetting.xml of the given number of Chrome nodes on the hub. */
	static String gridSetting(int nodes) {
		// With nodes 2 the result holds two identical Node elements, both on this hub with Chrome,
		// an empty version and Windows, which gives the grid tests two nodes on one server.
		String xml = "<GridSetting>";
		for (int i = 0; i < nodes; i++)
			xml += "<Node Execute=\"true\" NodeUrl=\"" + hubUrl + "\" Browser=\"Chrome\" Version=\"\" Platform=\"Windows\" ExecuteonGrid=\"true\"/>";
		return xml + "</GridSetting>";
	}

	static RunFolder[] eachMode(String name) throws Exception {
		// The order is BDD, non-BDD, keyword; the tests index the array that way and pair each
		// folder with names[i].
		return new RunFolder[] { BDDRunTest.homeFeature(name + "Bdd"), NonBDDRunTest.executionClasses(name + "NonBdd"),
				KeywordRunTest.keywordFolder(name + "Keyword", "Opens home|openHome|checkHomeTitle", "Per row|openHome|readUser") };
	}

	@Test
	public void casesFlaggedSauceLabsRunOnTheHubAndTheOthersLocallyInEachMode() throws Exception {
		RunFolder[] folders = eachMode("sauce");
		// Only the first row of each folder has Yes in the seventh column; the assertions expect
		// those cases to reach the hub and the others to run without it.
		folders[0].cases("Title matches|Yes|HtmlUnit|Home|P1|No|Yes|||||Home", "Title differs|Yes|HtmlUnit|Home|P2|No||||||Home");
		folders[1].cases("Title matches|Yes|HtmlUnit|Title|P1|No|Yes||||Regression", NonBDDRunTest.FAILING_CASE);
		folders[2].cases("Opens home|Yes|HtmlUnit|Home|P1|No|Yes", "Per row|Yes|HtmlUnit|Home|P1|No");
		// For each folder, the flagged case first and the unflagged case second.
		String[][] names = { { "Title matches", "Title differs" }, { "Title matches", "Missing element" }, { "Opens home", "Per row" } };
		for (int i = 0; i < folders.length; i++) {
			// Only the log text written after this point belongs to this run.
			int logStart = serverLog().length();
			// The capability.* entry is expected to show up in the hub's session request, checked
			// below.
			String out = onHub(folders[i], "SauceLabs").set("NoofThreads", "2").set("capability.browserName", "htmlunit").run();
			String hub = serverLog().substring(logStart);

			assertTrue(out, out.contains("Test case '" + names[i][0] + "' result : PASS"));
			// Only that the second case ended with some result; in the non-BDD folder it is a
			// failing case.
			assertTrue(out, out.contains("Test case '" + names[i][1] + "' result : "));
			assertTrue(hub, hub.contains("\"name\": \"" + names[i][0] + "\"") && hub.contains("\"browserName\": \"htmlunit\""));
			// The unflagged case's name must not appear in the hub log at all.
			assertFalse(hub, hub.contains(names[i][1]));
			assertTrue(folders[i].reportText(names[i][1]).contains("Steps Passed"));
			assertTrue(new File(folders[i].runFolder(), "SummaryReport.xls").exists());
		}
	}

	@Test
	public void stepWhoseMethodCannotBeCalledStillEndsTheHubSession() throws Exception {
		RunFolder folder = BDDRunTest.homeFeature("sauceNoMethod");
		// A second feature whose wait step the test expects cannot be called; the run only has to
		// start the case.
		folder.file("src/main/resources/features/Wait.feature",
				"Feature: Wait\n\n  @P1\n  Scenario: Wait a little\n    Given user opens the home page\n    When user waits \"2\" seconds\n");
		folder.cases("Wait a little|Yes|HtmlUnit|Wait|P1|No|Yes|||||Wait");
		int logStart = serverLog().length();
		String out = onHub(folder, "SauceLabs").set("capability.browserName", "htmlunit").run();
		String hub = serverLog().substring(logStart);

		assertTrue(out, out.contains("Executing test case : Wait a little"));
		// The session request carries the case name, and 'delete session' shows the session was
		// closed even though a step failed.
		assertTrue(hub, hub.contains("\"name\": \"Wait a little\"") && hub.contains("delete session"));
	}

	@Test
	public void eachCaseRunsOnEveryBrowserOfMultiBrowserSettingsInEachMode() throws Exception {
		RunFolder[] folders = eachMode("multiSauce");
		folders[0].cases("Title matches|Yes|Chrome|Home|P1|No||||||Home");
		folders[1].cases("Title matches|Yes|Chrome|Title|P1|No|||||Regression");
		folders[2].cases("Opens home|Yes|Chrome|Home|P1|No");
		String[] names = { "Title matches", "Title matches", "Opens home" };
		for (int i = 0; i < folders.length; i++) {
			// Copied from the working directory; the assertions expect it to list chrome first and
			// htmlunit second.
			FileUtils.copyFile(new File("MultiBrowserSettings.xml"), new File(folders[i].dir, "MultiBrowserSettings.xml"));
			// the video section of each browser is added with CaptureVideo=true only
			String out = onHub(folders[i], "SauceLabMultiBrowser").set("CaptureVideo", i == 1 ? "true" : "false").run();

			assertTrue(out, out.contains("Executing test case : " + names[i] + " on browser - chrome"));
			assertTrue(out, out.contains("Executing test case : " + names[i] + " on browser - htmlunit"));
			assertTrue(out, out.contains("Test case '" + names[i] + "' result : PASS"));
			File caseFolder = new File(folders[i].runFolder(), names[i]);
			// The combined report is the first file in the case folder whose name starts with MB_.
			String combined = FileUtils.readFileToString(caseFolder.listFiles((d, n) -> n.startsWith("MB_"))[0], StandardCharsets.UTF_8);
			// Each browser's section id is its name plus its 1-based place: chrome is 1, htmlunit
			// is 2.
			assertTrue(combined, combined.contains("<div id =\"divchrome_1_\">") && combined.contains("<div id =\"divhtmlunit_2_\""));
			String summary = folders[i].reportText("SummaryReport.html");
			// The summary lists the browsers joined by ' , ' and shows the case as one P1 PASS
			// row.
			assertTrue(summary, summary.contains("chrome , htmlunit") && summary.contains(names[i] + " P1 PASS"));
		}
	}

	@Test
	public void chromeEmulationRunsChromeOnTheHubAsThePlatformVersionDevice() throws Exception {
		// With ChromeEmulation on, the platformVersion capability is expected in the hub log as
		// the deviceName of the Chrome session.
		RunFolder folder = onHub(NonBDDRunTest.executionClasses("emulation"), "SauceLabs").set("ChromeEmulation", "true")
				.set("capability.browserName", "chrome").set("capability.platformName", "linux").set("capability.platformVersion", "Pixel 7");
		folder.cases("Title matches|Yes|Chrome|Title|P1|No|Yes||||Regression");
		int logStart = serverLog().length();
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		String hub = serverLog().substring(logStart);
		assertTrue(hub, hub.contains("\"deviceName\": \"Pixel 7\"") && hub.contains("Started new session"));
		// The hub log naming ChromeDriverService shows the server launched chromedriver for this
		// session.
		assertTrue(hub, hub.contains("(org.openqa.selenium.chrome.ChromeDriverService)"));
	}

	@Test
	public void gridMultiBrowserRunsEachCaseOnEveryNode() throws Exception {
		RunFolder folder = NonBDDRunTest.executionClasses("gridBrowsers").set("ExecutionType", "GridMultiBrowser");
		// Two Chrome nodes, both on this hub.
		folder.file("GridSetting.xml", gridSetting(2));
		// The rows say HtmlUnit, yet the output is expected to name Chrome, the browser of each
		// node.
		folder.cases("Title matches|Yes|HtmlUnit|Title|P1|No|||||Regression", "Greeting is shown|Yes|HtmlUnit|Greeting|P1|Yes|||||Regression");
		String out = folder.run();

		// Splitting on the line and subtracting one counts its occurrences: one per node, so 2.
		assertEquals(out, 2, out.split("Executing test case : Greeting is shown on browser - Chrome").length - 1);
		String combined = folder.reportText("Greeting is shown/" + new File(folder.runFolder(), "Greeting is shown").list((d, n) -> n.startsWith("MB_"))[0]);
		// The node browsers are joined by a comma, one per node.
		assertTrue(combined, combined.contains("Chrome,Chrome") && combined.contains("Steps Passed 4 Steps Failed 0"));
		// Each browser section is labelled with its name and 1-based index, and no field may print
		// as null.
		assertTrue(combined, combined.contains("Browser: Chrome 1") && !combined.contains("null"));
		String summary = folder.reportText("SummaryReport.html");
		// Both cases count once each and pass: 2 of 2 is 100.00%.
		assertTrue(summary, summary.contains("Title matches") && summary.contains("Passed 2 (100.00%)"));
	}

	@Test
	public void gridParallelRunsMoreCasesThanNodesAndEnds() throws Exception {
		RunFolder folder = NonBDDRunTest.executionClasses("gridParallel").set("ExecutionType", "GridParallel");
		folder.file("GridSetting.xml", gridSetting(2));
		// Three cases on two nodes: one case must wait for a node that an earlier case frees, and
		// the run still has to end.
		folder.cases("Title matches|Yes|Chrome|Title|P1|No|||||Regression", "Missing element|Yes|Chrome|Greeting|P2|No|||||Regression",
				"Greeting is shown|Yes|Chrome|Greeting|P1|No|||||Regression");
		String out = folder.run();

		assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
		assertTrue(out, out.contains("Test case 'Missing element' result : FAIL"));
		assertTrue(out, out.contains("Test case 'Greeting is shown' result : PASS"));
		// 2 passes of 3 cases gives 66.67%.
		assertTrue(folder.reportText("SummaryReport.html").contains("Passed 2 (66.67%)"));
		assertTrue(new File(folder.runFolder(), "SummaryReport.xls").exists());
	}

	@Test
	public void deviceModeRunsEveryCaseOneAfterAnotherAndInThreadsPerDevice() throws Exception {
		RunFolder folder = BDDRunTest.homeFeature("devices").set("DeviceTesting", "true");
		// The header has Device in place of Browser, so the third column names the device, Android
		// or MAC.
		folder.sheet("RunManager.xls", "Regression", String.join("|", RunFolder.RUN_MANAGER_HEADER).replace("Browser", "Device"),
				"Title matches|Yes|Android|Home|P1|No||||||Home", "Title per row|Yes|MAC|Home|P1|Yes||||||Home");
		// One thread for each device that the rows name.
		folder.file("DeviceConfig.properties", "Android=1\nMAC=1\n");
		// The same folder is run once with each execution type and checked the same way.
		for (String executionType : new String[] { "SingleThread", "MultiThread" }) {
			String out = folder.set("ExecutionType", executionType).run();

			assertTrue(out, out.contains("Test case 'Title matches' result : PASS"));
			assertTrue(out, out.contains("Test case 'Title per row' result : FAIL"));
			// device cases take the device flow, which names no browser
			assertFalse(out, out.contains("on browser"));
			assertTrue(folder.reportText("Title matches").contains("Title was Home PASS"));
			// The sixth column is Yes, so the case runs once per data row and its report reaches
			// Iteration 2.
			assertTrue(folder.reportText("Title per row").contains("Iteration 2"));
			// 1 pass of 2 cases is 50.00%.
			assertTrue(folder.reportText("SummaryReport.html").contains("Passed 1 (50.00%)"));
		}
	}

	/**
	 * JUnit builds a new instance for each test, so these hold the values from before the test
	 * body; restoreRunConfig puts them back.
	 */
	BaseModel baseModel = HelperClass.baseModel;
	Properties runConfig = HelperClass.runConfigProp;

	@After
	public void restoreRunConfig() {
		HelperClass.baseModel = baseModel;
		HelperClass.runConfigProp = runConfig;
	}

	/** Sets the run up in the folder, in this JVM, as RunManager does before it runs the cases. */
	static void setUpRun(RunFolder folder) throws Exception {
		// A fresh model, and the flag cleared because earlier tests in this JVM may have left it
		// set.
		HelperClass.baseModel = new BaseModel();
		ExecutionSession.isRunManagerInitialized = false;
		String userDir = System.getProperty("user.dir");
		// setFolderPaths, the config read and the set-up run with user.dir pointing at the run
		// folder; finally restores it even if one of them throws.
		System.setProperty("user.dir", folder.dir.getPath());
		try {
			HelperClass.setFolderPaths();
			HelperClass.readRunConfig();
			TestSetUp.initializeSetUp();
		} finally {
			System.setProperty("user.dir", userDir);
		}
	}

	@Test
	public void copiesPerBrowserHaveTheirOwnScenarioAndCopiesPerNodeTheirNode() throws Exception {
		RunFolder folder = onHub(BDDRunTest.homeFeature("browserCopies"), "SauceLabMultiBrowser");
		// Two browsers, each with its own version and platform; the copies must follow the file
		// order.
		folder.file("MultiBrowserSettings.xml", "<MultiBrowserSettings><Browser Name=\"chrome\" Version=\"70\" Platform=\"LINUX\"/>"
				+ "<Browser Name=\"firefox\" Version=\"63\" Platform=\"MAC\"/></MultiBrowserSettings>");
		folder.cases("Title per row|Yes|Chrome|Home|P1|Yes||||||Home");
		// Replaces each public static keyword map by reflection, so entries from earlier tests do
		// not carry into this set-up.
		for (String keyword : new String[] { "given", "when", "then", "and", "annotation" })
			ExecutionSession.class.getField(keyword + "Map").set(null, new HashMap<String, AnnotationMap>());
		setUpRun(folder);

		// One copy of the case per browser, kept under the case name.
		List<TestCase> copies = ExecutionSession.multiBrowserMap.get("Title per row");
		assertEquals("chrome 70 LINUX", copies.get(0).browserName + " " + copies.get(0).browserVersion + " " + copies.get(0).platform);
		assertEquals("firefox 63 MAC", copies.get(1).browserName + " " + copies.get(1).browserVersion + " " + copies.get(1).platform);
		// The third step, whose arguments are compared across the copies.
		Step original = ExecutionSession.lstTestCase.get(0).scenario.lstSteps.get(2);
		Step first = copies.get(0).scenario.lstSteps.get(2);
		Step second = copies.get(1).scenario.lstSteps.get(2);
		// Each copy owns its Step and argument list, so a change in one browser's run cannot reach
		// another's; the values still equal the original's.
		assertNotSame(first, second);
		assertNotSame(first.lstArgumentsToPass, second.lstArgumentsToPass);
		assertEquals(original.lstArgumentsToPass, second.lstArgumentsToPass);
		assertEquals("checkPageTitle", second.methodName);
		assertTrue(copies.get(1).runIterations);

		folder = NonBDDRunTest.executionClasses("nodeCopies").set("ExecutionType", "GridMultiBrowser");
		// The first node becomes FireFox, so the copies can be told apart by node.
		folder.file("GridSetting.xml", gridSetting(2).replaceFirst("Chrome", "FireFox"));
		folder.cases(NonBDDRunTest.TITLE_CASE);
		setUpRun(folder);

		assertEquals(2, ExecutionSession.lstAllBrowsersTC.size());
		for (int i = 0; i < 2; i++) {
			TestCase copy = ExecutionSession.lstAllBrowsersTC.get(i);
			// Each copy holds the very node at the same index of lstGridNode, and its browser name
			// is that node's enum name.
			assertSame(ExecutionSession.lstGridNode.get(i), copy.currentGrid);
			assertEquals(copy.currentGrid.browser.name(), copy.browserName);
		}
		assertEquals("FireFox", ExecutionSession.lstAllBrowsersTC.get(0).browserName);
	}

	@Test
	public void theEndOfACaseFreesItsGridNode() throws Exception {
		RunFolder folder = NonBDDRunTest.executionClasses("nodeFreed").set("ExecutionType", "GridParallel");
		folder.file("GridSetting.xml", gridSetting(1));
		folder.cases("Title matches|Yes|Chrome|Title|P1|No|||||Regression");
		setUpRun(folder);
		TestCase testCase = ExecutionSession.lstTestCase.get(0);
		// With one node, this hands it out and marks it taken.
		testCase.currentGrid = new NonBDDRunner().getAvailableGrid();
		assertFalse(testCase.currentGrid.isAvailable);

		// Ending the case must mark its node available again so that later cases can take it.
		new TitleChecks(testCase).endTestCase();
		assertTrue(testCase.currentGrid.isAvailable);
	}

	@Test
	public void deviceCasesAreGroupedByTheirDeviceWithTheDevicesThreads() throws Exception {
		RunFolder folder = NonBDDRunTest.executionClasses("deviceGroups").set("DeviceTesting", "true");
		folder.cases("Title matches|Yes|Android|Title|P1|No", "Missing element|Yes|IPad|Greeting|P1|No", "Open the cart|Yes|Android|Title|P1|No");
		// Properties skips the comment line and trims around '=', so Android maps to 2.
		folder.file("DeviceConfig.properties", "# threads per device\nAndroid = 2\nIPad=1\n");
		setUpRun(folder);

		// Within a device, cases keep RunManager order: Open the cart is Android's second case.
		assertEquals(2, ExecutionSession.deviceTCMap.get("Android").size());
		assertEquals("Open the cart", ExecutionSession.deviceTCMap.get("Android").get(1).testCaseName);
		assertEquals("Missing element", ExecutionSession.deviceTCMap.get("IPad").get(0).testCaseName);
		assertEquals(Integer.valueOf(2), ExecutionSession.deviceThreadMap.get("Android"));
		// One thread entry per device in the file, two in all.
		assertEquals(2, ExecutionSession.deviceThreadMap.size());
	}
}

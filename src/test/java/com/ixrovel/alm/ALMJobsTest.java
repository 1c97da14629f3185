package com.ixrovel.alm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.ALMRest;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.OfflineALMUploader;
import com.ixrovel.model.BaseModel;
import com.ixrovel.model.TestCase;
import com.ixrovel.setup.ALMLogin;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The ALM jobs against the stand-in stubs/alm/AlmStub.java, started once as a subprocess on 127.0.0.1.
 */
public class ALMJobsTest {

	static Process stub;
	static String serverUrl;
	static HashMap<String, String> testIDs = new HashMap<>();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startStub() throws Exception {
		// Binding port 0 lets the OS pick a free port; the socket is closed at once so that the
		// server process can bind that same port.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		File log = new File("target/alm-stub.log");
		stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/alm/AlmStub.java", String.valueOf(port),
				"tester", "secret", "QA", "Shop").redirectErrorStream(true).redirectOutput(log).start();
		// Polls every 100 ms, at most 300 times (about 30 seconds), until the log holds the word
		// listening, which the server prints once started; the loop ends either way.
		for (int i = 0; i < 300 && !(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("listening")); i++)
			Thread.sleep(100);
		serverUrl = "http://127.0.0.1:" + port;
		setALMConfig();
		ALMRest plan = new ALMRest();
		// Creates the plan tests Login, Search and Checkout and keeps each returned ID by name,
		// since test instances are later matched on these IDs.
		for (String test : new String[] { "Login", "Search", "Checkout" })
			testIDs.put(test, plan.createEntity("tests", "test", "name", test, "parent-id", "2", "subtype-id", "MANUAL"));
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	@Before
	public void setUp() {
		// Tests change the static settings, such as folder paths and passwords, so each one starts
		// again from the same values.
		setALMConfig();
	}

	static void setALMConfig() {
		HelperClass.baseModel = new BaseModel();
		HelperClass.baseModel.almServerName = serverUrl;
		HelperClass.baseModel.almDomainName = "QA";
		HelperClass.baseModel.almProjectName = "Shop";
		HelperClass.baseModel.almUserName = "tester";
		HelperClass.baseModel.almPassword = "secret";
		HelperClass.baseModel.almUpdateResults = true;
		HelperClass.baseModel.runNoofThreads = 2;
		HelperClass.runConfigProp = new Properties();
		HelperClass.runConfigProp.setProperty("ALMUserName", "tester");
		HelperClass.runConfigProp.setProperty("ALMPassword", "secret");
		// Cleared so that each run resolves its result folder and test-set IDs anew instead of
		// reusing those of an earlier test.
		ExecutionSession.almUpdateResultFolderID = null;
		ExecutionSession.almTestSetIDMap = new HashMap<>();
	}

	static TestCase testCase(String name, String testSet, EnumClass.OverAllResult result) {
		TestCase testCase = new TestCase();
		// The case name doubles as its ALM test name, which must be a key of testIDs for the
		// instance checks to find it.
		testCase.testCaseName = testCase.almTCName = name;
		testCase.almTestLabSet = testSet;
		testCase.overAllResult = result;
		testCase.browserName = "HtmlUnit";
		return testCase;
	}

	@Test
	public void createTestLabFolderThenPostEachResult() throws Exception {
		HelperClass.baseModel.createTestLabSet = true;
		// With createTestLabSet on, the path is walked with its leading Root dropped (as
		// ALMRulesTest shows), and a folder named after the last part of reportRunPath, here
		// TestRun_1, is made inside it.
		HelperClass.baseModel.almCreateFolderPath = "Root/Automation/Nightly";
		HelperClass.baseModel.reportRunPath = tmp.getRoot() + "/TestRun_1";
		TestCase failed = testCase("Checkout", "Regression", EnumClass.OverAllResult.FAIL);
		ExecutionSession.lstTestCase = Arrays.asList(testCase("Login", "Smoke", EnumClass.OverAllResult.PASS),
				testCase("Search", "Smoke", EnumClass.OverAllResult.WARNING), failed);
		new ALMRest().createTestLabFolder();

		ALMRest alm = new ALMRest();
		// parent-id[0] is the top level, so each find walks one level down: Automation, then
		// Nightly, then TestRun_1.
		String automation = alm.findEntity("test-set-folders", "name['Automation'];parent-id[0]");
		String nightly = alm.findEntity("test-set-folders", "name['Nightly'];parent-id[" + automation + "]");
		String runFolder = alm.findEntity("test-set-folders", "name['TestRun_1'];parent-id[" + nightly + "]");
		assertNotNull(runFolder);
		assertEquals(runFolder, ExecutionSession.almUpdateResultFolderID);
		String smoke = alm.findEntity("test-sets", "name['Smoke'];parent-id[" + runFolder + "]");
		String regression = alm.findEntity("test-sets", "name['Regression'];parent-id[" + runFolder + "]");
		assertEquals(smoke, ExecutionSession.almTestSetIDMap.get("Smoke"));
		assertEquals(regression, ExecutionSession.almTestSetIDMap.get("Regression"));
		assertNotNull(alm.findEntity("test-instances", "cycle-id[" + smoke + "];test-id[" + testIDs.get("Login") + "]"));
		assertNotNull(alm.findEntity("test-instances", "cycle-id[" + smoke + "];test-id[" + testIDs.get("Search") + "]"));
		String instance = alm.findEntity("test-instances", "cycle-id[" + regression + "];test-id[" + testIDs.get("Checkout") + "]");
		assertNotNull(instance);

		// The failed case gets a report file and a screenshot folder holding step1.png; both are
		// expected as attachments of its run.
		File report = tmp.newFile("Checkout.html");
		File screenShots = tmp.newFolder("ScreenShots");
		new File(screenShots, "step1.png").createNewFile();
		failed.qcHTMLReportPath = report.getPath();
		failed.qcScreenShotPath = screenShots.getPath();
		new ALMRest(failed).almUpdateTCStatus();

		// FAIL is posted as run status Failed, on the Checkout instance of the Regression set.
		String run = alm.findEntity("runs", "testcycl-id[" + instance + "];status['Failed']");
		assertNotNull(run);
		assertNotNull(alm.findEntity("runs/" + run + "/attachments", "name['Checkout.html']"));
		assertNotNull(alm.findEntity("runs/" + run + "/attachments", "name['step1.png']"));
		// the same folder path is walked again, not created twice
		HelperClass.baseModel.reportRunPath = tmp.getRoot() + "/TestRun_2";
		ExecutionSession.lstTestCase = Arrays.asList(failed);
		new ALMRest().createTestLabFolder();
		assertNotNull(alm.findEntity("test-set-folders", "name['TestRun_2'];parent-id[" + nightly + "]"));
	}

	@Test
	public void withoutTestLabFolderResultsGoToALMUpdateResultPath() throws Exception {
		ALMRest alm = new ALMRest();
		// A folder chain Existing/Results made by hand at the top level (parent-id 0);
		// almUpdateResultPath names it without a Root prefix.
		String existing = alm.createEntity("test-set-folders", "test-set-folder", "name", "Existing", "parent-id", "0");
		String results = alm.createEntity("test-set-folders", "test-set-folder", "name", "Results", "parent-id", existing);
		HelperClass.baseModel.almUpdateResultPath = "Existing/Results";
		new ALMRest(testCase("Login", "Sanity", EnumClass.OverAllResult.PASS)).almUpdateTCStatus();

		String sanity = alm.findEntity("test-sets", "name['Sanity'];parent-id[" + results + "]");
		String instance = alm.findEntity("test-instances", "cycle-id[" + sanity + "];test-id[" + testIDs.get("Login") + "]");
		assertNotNull(alm.findEntity("runs", "testcycl-id[" + instance + "];status['Passed']"));

		// a path that does not exist is not created
		setALMConfig();
		// setALMConfig clears the cached folder ID, so this call must look the path up again
		// instead of reusing Results.
		HelperClass.baseModel.almUpdateResultPath = "Existing/Missing";
		try {
			new ALMRest(testCase("Login", "Sanity", EnumClass.OverAllResult.PASS)).almUpdateTCStatus();
			fail("missing folder accepted");
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("not found"));
		}
		assertNull(alm.findEntity("test-set-folders", "name['Missing']"));
	}

	@Test
	public void offlineUploadPostsTheFinishedRunFromStartTCName() throws Exception {
		// Builds the workspace the offline uploader reads: a finished run under Reports/TestRun_9
		// with SummaryReport.xml, one report folder per case, and the two property files.
		File workspace = tmp.newFolder("workspace");
		File runFolder = new File(workspace, "Reports/TestRun_9");
		new File(runFolder, "Search/ScreenShots").mkdirs();
		new File(runFolder, "Login").mkdirs();
		Files.write(new File(runFolder, "Search/Search.html").toPath(), "<html/>".getBytes());
		Files.write(new File(runFolder, "Search/ScreenShots/fail.png").toPath(), new byte[] { 1 });
		String xml = "<Summary>";
		for (String[] tc : new String[][] { { "Login", "PASS" }, { "Search", "FAIL" } })
			xml += "<TestCase><Name>" + tc[0] + "</Name><Status>" + tc[1] + "</Status><Browser>HtmlUnit</Browser><ALMTCName>" + tc[0]
					+ "</ALMTCName><QCSuite>Smoke</QCSuite><ReportFolderName>" + tc[0] + "</ReportFolderName><HTMLReportName>"
					+ tc[0] + ".html</HTMLReportName></TestCase>";
		Files.write(new File(runFolder, "SummaryReport.xml").toPath(), (xml + "</Summary>").getBytes());
		// UploadResultFolder points at the run; StartTCName=Search makes the upload begin at that
		// case, so Login, listed first, is left out.
		Files.write(new File(workspace, "config.properties").toPath(),
				("UploadResultFolder=" + runFolder.getPath() + "\nStartTCName=Search\n").getBytes());
		Files.write(new File(workspace, "RunConfig.properties").toPath(), ("UpdateResultsToQC=true\nQCServerName=" + serverUrl
				+ "\nQCDomainName=QA\nQCProjectName=Shop\nQCFolderPath=Root/Offline/Uploads\nALMUserName=tester\nALMPassword=secret\n").getBytes());

		String userDir = System.getProperty("user.dir");
		// The uploader finds its property files through user.dir; the old value is put back in
		// finally even if the upload throws.
		System.setProperty("user.dir", workspace.getPath());
		try {
			new OfflineALMUploader().uploadResultsOffline();
		} finally {
			System.setProperty("user.dir", userDir);
		}

		ALMRest alm = new ALMRest();
		// QCFolderPath Root/Offline/Uploads ends up as Offline at the top level with Uploads
		// inside it, Root being dropped.
		String offline = alm.findEntity("test-set-folders", "name['Offline'];parent-id[0]");
		String uploads = alm.findEntity("test-set-folders", "name['Uploads'];parent-id[" + offline + "]");
		String smoke = alm.findEntity("test-sets", "name['Smoke'];parent-id[" + uploads + "]");
		String search = alm.findEntity("test-instances", "cycle-id[" + smoke + "];test-id[" + testIDs.get("Search") + "]");
		String run = alm.findEntity("runs", "testcycl-id[" + search + "];status['Failed']");
		assertNotNull(alm.findEntity("runs/" + run + "/attachments", "name['Search.html']"));
		assertNotNull(alm.findEntity("runs/" + run + "/attachments", "name['fail.png']"));
		// before StartTCName nothing is posted
		assertNull(alm.findEntity("test-instances", "cycle-id[" + smoke + "];test-id[" + testIDs.get("Login") + "]"));
	}

	@Test
	public void wrongPasswordSaysALMLoginFailedAndPostsNothing() throws Exception {
		// A first call with the right password must pass, so the failure below comes from the
		// password alone.
		new ALMLogin().verifyQCConnection();
		// ALMLogin is given the wrong password through runConfigProp; ALMRest further down gets it
		// through baseModel.
		HelperClass.runConfigProp.setProperty("ALMPassword", "wrong");
		try {
			new ALMLogin().verifyQCConnection();
			fail("wrong password accepted");
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().startsWith("ALM login failed for user 'tester'"));
			// The server answers a wrong password with HTTP 401, which must show in the message.
			assertTrue(ex.getMessage(), ex.getMessage().contains("401"));
		}
		HelperClass.baseModel.almPassword = "wrong";
		assertFalse(new ALMRest().isConnected);
		try {
			new ALMRest(testCase("Login", "Smoke", EnumClass.OverAllResult.PASS)).almUpdateTCStatus();
			fail("wrong password accepted");
		} catch (Exception ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("401"));
		}
	}
}

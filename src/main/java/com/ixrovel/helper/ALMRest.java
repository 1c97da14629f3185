package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.interfaceimpl.ALMRestParallelRunner;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * HP ALM REST client (XML). The URL of every call is ALMServerName (e.g. http://127.0.0.1:8085,
 * a trailing /qcbin is dropped) + /qcbin/..., entities under
 * /qcbin/rest/domains/{ALMDomainName}/projects/{ALMProjectName}/. One instance is one ALM session:
 * the constructors log in, and the run-time jobs log out when they end.
 */
public class ALMRest {

	public boolean isConnected;
	TestCase testCase;
	String qcbinUrl;
	String entityUrl;
	Map<String, String> cookies = new LinkedHashMap<>();

	/*****************************************************************************************
	 **Procedure Name         : ALMRest
	 **Procedure Description  : Logs in with the run's ALM user; a failure only leaves isConnected false
	 *****************************************************************************************/
	public ALMRest() {
		try {
			login(HelperClass.baseModel.almUserName, HelperClass.baseModel.almPassword);
		} catch (Exception ex) {
			HomerLogger.getInstance().severe("ALM login failed: " + ex.getMessage());
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : ALMRest
	 **Procedure Description  : Logs in with the run's ALM user to update the given test case; throws on failure
	 *****************************************************************************************/
	public ALMRest(TestCase testCase) throws Exception {
		this(HelperClass.baseModel.almUserName, HelperClass.baseModel.almPassword);
		this.testCase = testCase;
	}

	ALMRest(String userName, String password) throws Exception {
		login(userName, password);
	}

	/*****************************************************************************************
	 **Procedure Name         : verifyLogin
	 **Procedure Description  : Logs in with the given user, checks the session and logs out; throws on failure
	 *****************************************************************************************/
	public static void verifyLogin(String userName, String password) throws Exception {
		ALMRest almRest = new ALMRest(userName, password);
		almRest.request("GET", almRest.qcbinUrl + "/rest/is-authenticated", null, null, null);
		almRest.logout();
	}

	/*****************************************************************************************
	 **Procedure Name         : login
	 **Procedure Description  : Authenticates and opens the site session (cookies kept for the later calls)
	 *****************************************************************************************/
	void login(String userName, String password) throws Exception {
		qcbinUrl = HelperClass.baseModel.almServerName.trim().replaceAll("(/qcbin)?/*$", "") + "/qcbin";
		entityUrl = qcbinUrl + "/rest/domains/" + HelperClass.baseModel.almDomainName + "/projects/"
				+ HelperClass.baseModel.almProjectName + "/";
		String authXml = "<alm-authentication><user>" + escape(userName) + "</user><password>" + escape(password)
				+ "</password></alm-authentication>";
		request("POST", qcbinUrl + "/authentication-point/alm-authenticate", "application/xml", authXml.getBytes("UTF-8"), null);
		request("POST", qcbinUrl + "/rest/site-session", "application/xml", new byte[0], null);
		isConnected = true;
	}

	/*****************************************************************************************
	 **Procedure Name         : logout
	 **Procedure Description  : Ends the ALM session; a failure is only logged
	 *****************************************************************************************/
	public void logout() {
		try {
			if (isConnected)
				request("GET", qcbinUrl + "/authentication-point/logout", null, null, null);
		} catch (Exception ex) {
			HomerLogger.getInstance().severe("ALM logout failed: " + ex.getMessage());
		}
		isConnected = false;
	}

	/*****************************************************************************************
	 **Procedure Name         : createTestLabFolder
	 **Procedure Description  : Finds or creates ALMCreateFolderPath, creates the run's folder and one test
	 **                         set per ALM Test Lab Test Set, then adds the test cases on NoofThreads threads
	 *****************************************************************************************/
	public void createTestLabFolder() throws Exception {
		try {
			String parentID = getFolderID(HelperClass.baseModel.almCreateFolderPath, true);
			String runFolder = new File(HelperClass.baseModel.reportRunPath).getName();
			synchronized (ExecutionSession.class) {
				ExecutionSession.almUpdateResultFolderID = findOrCreate("test-set-folders", "test-set-folder",
						"name", runFolder, "parent-id", parentID);
				ExecutionSession.almTestSetIDMap = new HashMap<>(20);
			}
			for (TestCase currentTestCase : ExecutionSession.lstTestCase)
				getTestSetID(currentTestCase);
			System.out.println("ALM test lab folder '" + HelperClass.baseModel.almCreateFolderPath + "/" + runFolder
					+ "' has the test sets " + ExecutionSession.almTestSetIDMap.keySet());
		} finally {
			logout();
		}

		List<Thread> threads = new ArrayList<>();
		for (int threadNo = 0; threadNo < Math.max(1, HelperClass.baseModel.runNoofThreads); threadNo++) {
			ALMRestParallelRunner runner = new ALMRestParallelRunner();
			runner.currentThreadNo = threadNo;
			threads.add(new Thread(runner));
			threads.get(threadNo).start();
		}
		for (Thread thread : threads)
			thread.join();
	}

	/*****************************************************************************************
	 **Procedure Name         : addTestCaseToSuite
	 **Procedure Description  : Adds every NoofThreads-th test case, from threadNo on, to its test set
	 *****************************************************************************************/
	public void addTestCaseToSuite(int threadNo) throws Exception {
		try {
			for (int i = threadNo; i < ExecutionSession.lstTestCase.size(); i += Math.max(1, HelperClass.baseModel.runNoofThreads)) {
				TestCase currentTestCase = ExecutionSession.lstTestCase.get(i);
				try {
					getTestInstanceIDs(currentTestCase, getTestSetID(currentTestCase));
				} catch (Exception ex) {
					HomerLogger.getInstance().severe("ALM: test case '" + currentTestCase.almTCName + "' not added to its test set. " + ex.getMessage());
				}
			}
		} finally {
			logout();
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : almUpdateTCStatus
	 **Procedure Description  : Posts the test case's result, under the run's folder or ALMUpdateResultPath
	 *****************************************************************************************/
	public void almUpdateTCStatus() throws Exception {
		try {
			synchronized (ExecutionSession.class) {
				// CreateTestLabFolder=false: the results go to the existing folder ALMUpdateResultPath
				if (ExecutionSession.almUpdateResultFolderID == null)
					ExecutionSession.almUpdateResultFolderID = getFolderID(HelperClass.baseModel.almUpdateResultPath, false);
			}
			postResult(testCase);
		} finally {
			logout();
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : setFolderID
	 **Procedure Description  : Finds or creates the offline upload folder (QCFolderPath) for the results
	 *****************************************************************************************/
	public void setFolderID() throws Exception {
		ExecutionSession.almUpdateResultFolderID = getFolderID(HelperClass.baseModel.almCreateFolderPath, true);
	}

	/*****************************************************************************************
	 **Procedure Name         : updateALMOffline
	 **Procedure Description  : Posts one test case of a finished run into the folder set by setFolderID
	 *****************************************************************************************/
	public void updateALMOffline(String qcSuite, String testCaseName, String htmlReportPath, String htmlName,
			String screenShotFolder, String reportFolder, EnumClass.OverAllResult result, String browser)
			throws Exception {
		TestCase offlineTestCase = new TestCase();
		offlineTestCase.almTestLabSet = qcSuite;
		offlineTestCase.almTCName = testCaseName;
		offlineTestCase.qcHTMLReportPath = htmlReportPath;
		offlineTestCase.qcScreenShotPath = screenShotFolder;
		offlineTestCase.overAllResult = result;
		offlineTestCase.browserName = browser;
		postResult(offlineTestCase);
	}

	/*****************************************************************************************
	 **Procedure Name         : getALMStatus
	 **Procedure Description  : ALM run status of a test case result
	 *****************************************************************************************/
	public static String getALMStatus(EnumClass.OverAllResult result) {
		switch (result) {
		case PASS:
			return "Passed";
		case FAIL:
			return "Failed";
		case WARNING:
			return "Not Completed";
		default:
			return "No Run";
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : getTestSetName
	 **Procedure Description  : The test set of a case: its ALM Test Lab Test Set, else the module name
	 *****************************************************************************************/
	public static String getTestSetName(TestCase testCase) {
		if (testCase.almTestLabSet == null || testCase.almTestLabSet.trim().isEmpty())
			return HelperClass.baseModel.runModuleToExecute;
		return testCase.almTestLabSet.trim();
	}

	/*****************************************************************************************
	 **Procedure Name         : getFolderLevels
	 **Procedure Description  : Folder names of a test lab path split on / or \, without empty names
	 **                         and without a leading Root (the test lab's root folder, id 0)
	 *****************************************************************************************/
	public static List<String> getFolderLevels(String folderPath) {
		List<String> levels = new ArrayList<>();
		for (String level : folderPath.split("[/\\\\]"))
			if (!level.trim().isEmpty() && !(levels.isEmpty() && level.trim().equalsIgnoreCase("Root")))
				levels.add(level.trim());
		return levels;
	}

	/*****************************************************************************************
	 **Procedure Name         : getFolderID
	 **Procedure Description  : Walks the test lab path from the root folder; a missing level is
	 **                         created, or an error when create is false
	 *****************************************************************************************/
	public String getFolderID(String folderPath, boolean create) throws Exception {
		if (folderPath == null || getFolderLevels(folderPath).isEmpty())
			throw new Exception("ALM test lab folder path is not set");
		String folderID = "0";
		synchronized (ExecutionSession.class) {
			for (String level : getFolderLevels(folderPath)) {
				String parentID = folderID;
				folderID = findEntity("test-set-folders", "name['" + level + "'];parent-id[" + parentID + "]");
				if (folderID == null && !create)
					throw new Exception("ALM test lab folder '" + folderPath + "' not found at '" + level + "'");
				if (folderID == null)
					folderID = createEntity("test-set-folders", "test-set-folder", "name", level, "parent-id", parentID);
			}
		}
		return folderID;
	}

	/*****************************************************************************************
	 **Procedure Name         : getTestSetID
	 **Procedure Description  : Finds or creates the case's test set in the results folder (kept in almTestSetIDMap)
	 *****************************************************************************************/
	String getTestSetID(TestCase currentTestCase) throws Exception {
		String setName = getTestSetName(currentTestCase);
		synchronized (ExecutionSession.class) {
			if (ExecutionSession.almTestSetIDMap == null)
				ExecutionSession.almTestSetIDMap = new HashMap<>(20);
			if (!ExecutionSession.almTestSetIDMap.containsKey(setName))
				ExecutionSession.almTestSetIDMap.put(setName, findOrCreate("test-sets", "test-set", "name", setName,
						"parent-id", ExecutionSession.almUpdateResultFolderID, "subtype-id", "hp.qc.test-set.default"));
			return ExecutionSession.almTestSetIDMap.get(setName);
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : getTestInstanceIDs
	 **Procedure Description  : Test plan id of the case's ALM TC Name and its instance in the set (created if missing)
	 *****************************************************************************************/
	String[] getTestInstanceIDs(TestCase currentTestCase, String testSetID) throws Exception {
		String testID = findEntity("tests", "name['" + currentTestCase.almTCName + "']");
		if (testID == null)
			throw new Exception("Test '" + currentTestCase.almTCName + "' is not in the ALM test plan");
		synchronized (ExecutionSession.class) {
			return new String[] { testID, findOrCreate("test-instances", "test-instance", "cycle-id", testSetID,
					"test-id", testID, "subtype-id", "hp.qc.test-instance.MANUAL") };
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : postResult
	 **Procedure Description  : Posts a run with the case's status and attaches its HTML report and screenshots
	 *****************************************************************************************/
	void postResult(TestCase currentTestCase) throws Exception {
		String testSetID = getTestSetID(currentTestCase);
		String[] ids = getTestInstanceIDs(currentTestCase, testSetID);
		String status = getALMStatus(currentTestCase.overAllResult);
		String runID = createEntity("runs", "run", "name", "Run_" + currentTestCase.browserName + "_"
				+ new SimpleDateFormat("MM-dd_HH-mm-ss").format(new Date()), "test-id", ids[0], "testcycl-id", ids[1],
				"cycle-id", testSetID, "status", status, "subtype-id", "hp.qc.run.MANUAL", "owner", HelperClass.baseModel.almUserName);

		List<File> files = new ArrayList<>();
		if (currentTestCase.qcHTMLReportPath != null && new File(currentTestCase.qcHTMLReportPath).isFile())
			files.add(new File(currentTestCase.qcHTMLReportPath));
		File[] screenShots = currentTestCase.qcScreenShotPath == null ? null : new File(currentTestCase.qcScreenShotPath).listFiles();
		if (screenShots != null)
			for (File screenShot : screenShots)
				if (screenShot.isFile())
					files.add(screenShot);
		for (File file : files)
			request("POST", entityUrl + "runs/" + runID + "/attachments", "application/octet-stream",
					Files.readAllBytes(file.toPath()), file.getName());

		System.out.println("ALM: test case '" + currentTestCase.almTCName + "' posted as " + status + " in test set '"
				+ getTestSetName(currentTestCase) + "' with " + files.size() + " attachment(s)");
	}

	/*****************************************************************************************
	 **Procedure Name         : findEntity
	 **Procedure Description  : Id of the first entity of a collection matching an ALM query such as
	 **                         name['x'];parent-id[1], or null when none
	 *****************************************************************************************/
	public String findEntity(String collection, String query) throws Exception {
		String xml = request("GET", entityUrl + collection + "?query="
				+ URLEncoder.encode("{" + query + "}", "UTF-8").replace("+", "%20"), null, null, null);
		NodeList entities = parse(xml).getElementsByTagName("Entity");
		return entities.getLength() == 0 ? null : getFieldValue((Element) entities.item(0), "id");
	}

	/*****************************************************************************************
	 **Procedure Name         : createEntity
	 **Procedure Description  : Creates an entity from field name/value pairs and returns its id
	 *****************************************************************************************/
	public String createEntity(String collection, String type, String... fieldValues) throws Exception {
		StringBuilder xml = new StringBuilder("<Entity Type=\"" + type + "\"><Fields>");
		for (int i = 0; i < fieldValues.length; i += 2)
			xml.append("<Field Name=\"").append(fieldValues[i]).append("\"><Value>").append(escape(fieldValues[i + 1]))
					.append("</Value></Field>");
		xml.append("</Fields></Entity>");
		String response = request("POST", entityUrl + collection, "application/xml", xml.toString().getBytes("UTF-8"), null);
		return getFieldValue(parse(response).getDocumentElement(), "id");
	}

	String findOrCreate(String collection, String type, String... fieldValues) throws Exception {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < fieldValues.length; i += 2)
			if (!fieldValues[i].equals("subtype-id"))
				query.append(query.length() == 0 ? "" : ";").append(fieldValues[i]).append(fieldValues[i].endsWith("id")
						? "[" + fieldValues[i + 1] + "]" : "['" + fieldValues[i + 1] + "']");
		String id = findEntity(collection, query.toString());
		return id != null ? id : createEntity(collection, type, fieldValues);
	}

	/*****************************************************************************************
	 **Procedure Name         : request
	 **Procedure Description  : One HTTP call with the session cookies; throws when ALM answers an error
	 *****************************************************************************************/
	String request(String method, String url, String contentType, byte[] body, String slug) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Accept", "application/xml");
		if (!cookies.isEmpty()) {
			StringBuilder cookieHeader = new StringBuilder();
			for (Map.Entry<String, String> cookie : cookies.entrySet())
				cookieHeader.append(cookieHeader.length() == 0 ? "" : "; ").append(cookie.getKey()).append("=").append(cookie.getValue());
			connection.setRequestProperty("Cookie", cookieHeader.toString());
		}
		if (slug != null)
			connection.setRequestProperty("Slug", slug);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
		}
		int code = connection.getResponseCode();
		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
				for (String setCookie : header.getValue())
					cookies.put(setCookie.split(";")[0].split("=", 2)[0].trim(), setCookie.split(";")[0].split("=", 2)[1].trim());

		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		String response = in == null ? "" : IOUtils.toString(in, "UTF-8");
		if (in != null)
			in.close();
		if (code >= 400)
			throw new Exception("ALM " + method + " " + url + " answered " + code + " " + response);
		return response;
	}

	static Document parse(String xml) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in ALM's answers
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	static String getFieldValue(Element entity, String fieldName) {
		NodeList fields = entity.getElementsByTagName("Field");
		for (int i = 0; i < fields.getLength(); i++)
			if (((Element) fields.item(i)).getAttribute("Name").equals(fieldName))
				return fields.item(i).getTextContent().trim();
		return null;
	}

	static String escape(String text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

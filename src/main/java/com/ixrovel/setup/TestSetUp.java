package com.ixrovel.setup;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.SauceCapability;
import com.ixrovel.dao.Step;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.DataTable;
import com.ixrovel.helper.ExcelDataTable;
import com.ixrovel.helper.ExcelHelper;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.SaveAnnotsKeywords;
import com.ixrovel.helper.ScenarioLoader;
import com.ixrovel.helper.XMLDataHelper;
import com.ixrovel.interfaceimpl.BDDRunTestCases;
import com.ixrovel.interfaceimpl.KeywordRunTestCase;
import com.ixrovel.interfaceimpl.NonBDDRunTestCases;
import com.ixrovel.interfaces.IRunTestCases;
import com.ixrovel.model.GridNode;
import com.ixrovel.model.TestCase;

import java.io.FileInputStream;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Prepares a run: initialises the run manager, loads the test cases of the module to execute and
 * what their run mode needs.
 */
public class TestSetUp {

	/*****************************************************************************************
	 **Procedure Name         : initializeSetUp
	 **Procedure Description  : Loads the test cases to execute and what their run mode needs
	 *****************************************************************************************/
	public static void initializeSetUp() throws Exception {

		// the switches' on/off, read by the case loading and the summary's Feature On/Off rows
		if (HelperClass.readRunConfigProperties("AUTSwitch").equalsIgnoreCase("true"))
			setAUTSwitches();
		HelperClass.initializeRunManager();
		ExecutionSession.isRunManagerInitialized = true;
		if (ExecutionSession.jenkinsFilterMap != null)
			setJenkinsFilters();

		// the last run's failed cases, or every case marked Execute=Yes
		String runManagerPath = HelperClass.baseModel.runAllTcs ? HelperClass.baseModel.runManagerPath
				: HelperClass.baseModel.runFailedTCPath;
		Map<String, Object> criteriaMap = new HashMap<String, Object>();
		criteriaMap.put("Execute", "Yes");
		Map<String, Map<String, String>> runManagerRows = ExcelHelper.readExcelSheet(runManagerPath,
				HelperClass.baseModel.runModuleToExecute, criteriaMap);

		ExecutionSession.lstTestCase = new ArrayList<TestCase>();
		HashMap<String, String> featureMap = new HashMap<String, String>();
		for (Map<String, String> row : runManagerRows.values()) {
			ExecutionSession.lstTestCase.add(getTestCase(row));
			featureMap.put(row.get("Feature File Name"), row.get("Feature File Name"));
		}

		switch (HelperClass.baseModel.runMode) {
		case BDD:
			setScenarios(featureMap);
			setPOObjects("com.ixrovel.glue.BaseStepDefn");
			break;
		case Keyword:
			setKeywords();
			setPOObjects("com.ixrovel.keywords.BaseKeywords");
			break;
		case NonBDD:
			setBrowserTestCases(runManagerRows);
			break;
		default:
			break;
		}

		// the copies of the cases a remote run type runs, and the cases of each device
		if (HelperClass.baseModel.executionRunType == EnumClass.RunType.SauceLabMultiBrowser)
			setMultiBrowserTestCases();
		else if (HelperClass.baseModel.executionRunType == EnumClass.RunType.GridMultiBrowser)
			setGridTestCases(runManagerRows);
		if (HelperClass.baseModel.deviceAutomation)
			setDeviceTestCases();
	}

	/*****************************************************************************************
	 **Procedure Name         : setScenarios
	 **Procedure Description  : Loads the scenarios of the test cases and maps their steps to glue methods
	 *****************************************************************************************/
	private static void setScenarios(HashMap<String, String> featureMap) throws Exception {
		ScenarioLoader scenarioLoader = new ScenarioLoader();
		scenarioLoader.featureMap = featureMap;
		// a tag run replaces the cases and features by the tagged scenarios found in the RunManager sheet
		if (HelperClass.baseModel.runSource != EnumClass.RunSource.RunManager)
			scenarioLoader.tcMap = ExcelHelper.getRunManagerTestCase();
		switch (HelperClass.baseModel.runSource) {
		case TagsOrCondition:
			scenarioLoader.setOrTaggedScenariosToExecute();
			break;
		case TagsAndCondition:
			scenarioLoader.setAndTaggedScenariosToExecute();
			break;
		case TagsNotOrCondition:
			scenarioLoader.setNotOrTaggedScenariosToExecute();
			break;
		case TagsNotAndCondition:
			scenarioLoader.setNotAndTaggedScenariosToExecute();
			break;
		default:
			break;
		}
		scenarioLoader.setScenariosToExecute();

		SaveAnnotsKeywords saveAnnotsKeywords = new SaveAnnotsKeywords();
		saveAnnotsKeywords.setAnnotationMethodMapping();
		saveAnnotsKeywords.setStepsMethodMap();
	}

	/*****************************************************************************************
	 **Procedure Name         : setAUTSwitches
	 **Procedure Description  : Sets each AUT switch of the RunManager sheet on or off, as RunConfig.properties
	 **                         holds it under the switch's name
	 *****************************************************************************************/
	private static void setAUTSwitches() {
		HashMap<String, Boolean> autSwitchMap = new HashMap<String, Boolean>();
		for (String autSwitch : HelperClass.getAUTSwitch()) {
			autSwitchMap.put(autSwitch, Boolean.valueOf(HelperClass.readRunConfigProperties(autSwitch)));
		}
		HelperClass.setAUTMAp(autSwitchMap);
	}

	/*****************************************************************************************
	 **Procedure Name         : setJenkinsFilters
	 **Procedure Description  : Sets the Category and Priority filters of a CI run, which the RunManager sheet
	 **                         is read with
	 *****************************************************************************************/
	private static void setJenkinsFilters() {
		ExecutionSession.lstModules = ExecutionSession.jenkinsFilterMap.get("Category");
		if (ExecutionSession.jenkinsFilterMap.containsKey("Priority")) {
			ExecutionSession.lstPriority = new ArrayList<EnumClass.Priority>();
			for (String priority : ExecutionSession.jenkinsFilterMap.get("Priority")) {
				ExecutionSession.lstPriority.add(EnumClass.Priority.valueOf(priority.toUpperCase()));
			}
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : setKeywords
	 **Procedure Description  : Maps the keywords to their methods and loads each test case's keywords
	 **                         from the Keywords sheet of its data table
	 *****************************************************************************************/
	private static void setKeywords() throws Exception {
		ExecutionSession.tcMap = new HashMap<String, TestCase>();
		ExecutionSession.tcDatatableMap = new HashMap<String, String>();
		ExecutionSession.lstKeywordTables = new ArrayList<String>();
		for (TestCase testCase : ExecutionSession.lstTestCase) {
			ExecutionSession.tcMap.put(testCase.testCaseName, testCase);
			ExecutionSession.tcDatatableMap.put(testCase.testCaseName, testCase.dataTableToRefer);
			if (!ExecutionSession.lstKeywordTables.contains(testCase.dataTableToRefer))
				ExecutionSession.lstKeywordTables.add(testCase.dataTableToRefer);
		}
		new SaveAnnotsKeywords().setKeywordMethodMapping();
		ExcelHelper.setKeywordTestCases();
	}

	/*****************************************************************************************
	 **Procedure Name         : setPOObjects
	 **Procedure Description  : With ManagePOMObjects, lists the page objects: the fields of the base class
	 **                         whose fields the runners copy from one glue or keyword class to the next
	 *****************************************************************************************/
	private static void setPOObjects(String baseClassName) throws Exception {
		if (HelperClass.baseModel.managePOMObjects) {
			ExecutionSession.lstPOObjects = new ArrayList<String>();
			for (Field field : Class.forName(baseClassName).getDeclaredFields()) {
				ExecutionSession.lstPOObjects.add(field.getName());
			}
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : setBrowserTestCases
	 **Procedure Description  : For a MultiBrowser run, makes a copy of each test case per browser to execute
	 *****************************************************************************************/
	private static void setBrowserTestCases(Map<String, Map<String, String>> runManagerRows) {
		if (HelperClass.baseModel.executionRunType == EnumClass.RunType.MultiBrowser) {
			HelperClass.setRunBrowsers();
			ExecutionSession.lstAllBrowsersTC = new ArrayList<TestCase>();
			for (Map<String, String> row : runManagerRows.values()) {
				for (EnumClass.Browser browser : HelperClass.baseModel.lstRunBrowsers) {
					TestCase browserTestCase = getTestCase(row);
					browserTestCase.browser = browser;
					browserTestCase.browserName = browser.name();
					ExecutionSession.lstAllBrowsersTC.add(browserTestCase);
				}
			}
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : setMultiBrowserTestCases
	 **Procedure Description  : For a SauceLabMultiBrowser run, makes a copy of each test case per browser of
	 **                         MultiBrowserSettings.xml, each with its own scenario, which its iterations change
	 *****************************************************************************************/
	private static void setMultiBrowserTestCases() throws Exception {
		ExecutionSession.multiBrowserMap = new HashMap<String, List<TestCase>>();
		for (TestCase testCase : ExecutionSession.lstTestCase) {
			List<TestCase> lstBrowserTC = new ArrayList<TestCase>();
			for (SauceCapability sauceCap : ExecutionSession.lstSauceCapability) {
				TestCase browserTestCase = getCopy(testCase);
				browserTestCase.browserName = sauceCap.browser;
				browserTestCase.browserVersion = sauceCap.version;
				browserTestCase.platform = sauceCap.platform;
				if (testCase.scenario != null) {
					browserTestCase.scenario = getCopy(testCase.scenario);
					browserTestCase.scenario.lstSteps = new ArrayList<Step>();
					for (Step step : testCase.scenario.lstSteps) {
						Step browserStep = getCopy(step);
						if (step.lstArgumentsToPass != null)
							browserStep.lstArgumentsToPass = new ArrayList<List<String>>(step.lstArgumentsToPass);
						browserTestCase.scenario.lstSteps.add(browserStep);
					}
				}
				lstBrowserTC.add(browserTestCase);
			}
			ExecutionSession.multiBrowserMap.put(testCase.testCaseName, lstBrowserTC);
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : getCopy
	 **Procedure Description  : Returns a new object of the same class holding the public fields of the given one
	 *****************************************************************************************/
	@SuppressWarnings("unchecked")
	private static <T> T getCopy(T object) throws Exception {
		T copy = (T) object.getClass().newInstance();
		for (Field field : object.getClass().getFields()) {
			field.set(copy, field.get(object));
		}
		return copy;
	}

	/*****************************************************************************************
	 **Procedure Name         : setGridTestCases
	 **Procedure Description  : For a GridMultiBrowser run, makes a copy of each test case per node of
	 **                         GridSetting.xml to execute, on the node's browser
	 *****************************************************************************************/
	private static void setGridTestCases(Map<String, Map<String, String>> runManagerRows) {
		ExecutionSession.lstAllBrowsersTC = new ArrayList<TestCase>();
		for (Map<String, String> row : runManagerRows.values()) {
			for (GridNode gridNode : ExecutionSession.lstGridNode) {
				TestCase gridTestCase = getTestCase(row);
				gridTestCase.browser = gridNode.browser;
				gridTestCase.browserName = gridNode.browser.name();
				gridTestCase.currentGrid = gridNode;
				ExecutionSession.lstAllBrowsersTC.add(gridTestCase);
			}
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : setDeviceTestCases
	 **Procedure Description  : For device testing, groups the test cases by their Device column and reads the
	 **                         threads of each device from DeviceConfig.properties
	 *****************************************************************************************/
	private static void setDeviceTestCases() throws Exception {
		ExecutionSession.deviceTCMap = new HashMap<String, List<TestCase>>();
		for (TestCase testCase : ExecutionSession.lstTestCase) {
			if (!ExecutionSession.deviceTCMap.containsKey(testCase.browserName))
				ExecutionSession.deviceTCMap.put(testCase.browserName, new ArrayList<TestCase>());
			ExecutionSession.deviceTCMap.get(testCase.browserName).add(testCase);
		}
		Properties deviceConfig = new Properties();
		FileReader deviceConfigReader = new FileReader(HelperClass.baseModel.deviceSettingPath);
		deviceConfig.load(deviceConfigReader);
		deviceConfigReader.close();
		ExecutionSession.deviceThreadMap = new HashMap<String, Integer>();
		for (String device : deviceConfig.stringPropertyNames()) {
			ExecutionSession.deviceThreadMap.put(device, Integer.valueOf(deviceConfig.getProperty(device).trim()));
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : getTestCase
	 **Procedure Description  : Creates the test case of one RunManager row
	 *****************************************************************************************/
	private static TestCase getTestCase(Map<String, String> row) {
		TestCase testCase = new TestCase();
		testCase.testCaseName = row.get("Test Case Name");
		testCase.category = row.get("Category");
		testCase.browserName = row.get("Browser");
		testCase.browser = getBrowser(testCase.browserName);
		testCase.priority = row.get("Priority").isEmpty() ? EnumClass.Priority.P1
				: EnumClass.Priority.valueOf(row.get("Priority").toUpperCase());
		testCase.runIterations = row.get("RunIterations").equalsIgnoreCase("Yes");
		testCase.sauceLabFlag = row.get("SauceLabs").equalsIgnoreCase("Yes");
		testCase.almTestLabSet = row.get("ALM Test Lab Test Set");
		testCase.almTCName = row.get("ALM TC Name");
		testCase.dataTableToRefer = row.get("Data Sheet");
		return testCase;
	}

	/**
	 * Browser of a Browser column value, by its first letters: Chrome, FireFox, IE, Safari or
	 * HtmlUnit (the default).
	 */
	public static EnumClass.Browser getBrowser(String browserName) {
		String browser = browserName.toLowerCase();
		if (browser.startsWith("chr")) {
			return EnumClass.Browser.Chrome;
		} else if (browser.startsWith("fi")) {
			return EnumClass.Browser.FireFox;
		} else if (browser.startsWith("ie") || browser.startsWith("internet")) {
			return EnumClass.Browser.IE;
		} else if (browser.startsWith("sa")) {
			return EnumClass.Browser.Safari;
		}
		return EnumClass.Browser.HtmlUnit;
	}

	/*****************************************************************************************
	 **Procedure Name         : getRunTestCase
	 **Procedure Description  : Returns the test case runner of the run mode
	 *****************************************************************************************/
	public static IRunTestCases getRunTestCase() {
		switch (HelperClass.baseModel.runMode) {
		case NonBDD:
			return new NonBDDRunTestCases();
		case Keyword:
			return new KeywordRunTestCase();
		default:
			return new BDDRunTestCases();
		}
	}

	/*****************************************************************************************
	 **Procedure Name         : getDataHelper
	 **Procedure Description  : Returns the data table of the test case for the data source
	 *****************************************************************************************/
	public static DataTable getDataHelper(TestCase testCase) {
		if (HelperClass.baseModel.runDataSource.equalsIgnoreCase("excel")) {
			return new ExcelDataTable(testCase);
		}
		return new XMLDataHelper(testCase);
	}

	/*****************************************************************************************
	 **Procedure Name         : getRunManagerHeaders
	 **Procedure Description  : Maps each header of the module's RunManager sheet to its column
	 *****************************************************************************************/
	public static void getRunManagerHeaders() throws Exception {
		ExecutionSession.jenkinsColumnMap = new LinkedHashMap<String, Integer>();
		FileInputStream fis = new FileInputStream(HelperClass.baseModel.runManagerPath);
		Workbook workbook = new HSSFWorkbook(fis);
		Iterator<Cell> cells = workbook.getSheet(HelperClass.baseModel.runModuleToExecute).getRow(0).cellIterator();
		while (cells.hasNext()) {
			Cell cell = cells.next();
			ExecutionSession.jenkinsColumnMap.put(cell.getStringCellValue(), cell.getColumnIndex());
		}
		fis.close();
	}
}

/*
 * Holds process-wide run state as public static fields that every class and thread shares without
 * synchronisation: test case lists, filters, Jenkins and QC/ALM settings, report labels, grid
 * nodes, and lookup maps for step definitions and keywords. Only htmlSummaryRpt, the label
 * strings, isJenkinsExecute and the six annotation and regex maps get values here. Every other
 * reference stays null until it is assigned elsewhere, so readers must not use one before setup
 * has filled it.
 */
package com.ixrovel.dao;

import com.ixrovel.enums.EnumClass;
import com.ixrovel.model.CategoryClass;
import com.ixrovel.model.GridNode;
import com.ixrovel.model.TestCase;
import com.ixrovel.reports.HTMLSummaryReport;

import java.util.HashMap;
import java.util.List;

public class ExecutionSession {
	public static List<TestCase> lstTestCase;
public static List<TestCase> lstAllBrowsersTC;
public static List<String> lstTestCategories;
public static List<EnumClass.Priority> lstTestPriority;
public static List<CategoryClass> lstCategoryClass;
public static HashMap<String, String> hmCommonData;
public static HashMap<String, String> qcFolderData; // store data for test cases to run in QC
/**
 * Created once when the class loads and shared by the whole run.
 */
public static HTMLSummaryReport htmlSummaryRpt = new HTMLSummaryReport();
public static  int TestCaseExecuted=0;
public static List<GridNode> lstGridNode;
public static List<TestCase> lstTestCaseExecuted;
public static long startTime;
public static List<String> lstModules;
public static List<EnumClass.Priority> lstPriority;
public static String noOfThreads;
public static String isUpdateQcResults;
public static String qcPath;
public static String moduleToExecute;
public static String isRunFailedTestCases;
/**
 * A boxed Boolean that starts as false rather than null; Driver.setTestCaseBrowser reads it.
 */
public static Boolean isJenkinsExecute = false;
public static String jenkinsBrowser;
public static List<String> jenkinsPriority;
public static List<String> jenkinsCategory;
public static List<String> jenkinsSprint;
public static List<String> jenkinsStory;
public static String [] jenkinsArgs;
public static String summaryLabel1 = "";
public static String summaryValue1 = "";
public static String summaryLabel2 = "";
public static String summaryValue2 = "";
public static String rptLabel1 = "";
public static String rptValue1 = "";
public static String rptLabel2 = "";
public static String rptValue2 = "";
/**
 * Set to true by Driver.getDriver after it initialises the run manager on demand.
 */
public static boolean isRunManagerInitialized;
/**
 * Set to true by Driver.getDriver only for the duration of its HelperClass.initializeRunManager
 * call.
 */
public static boolean initializationNotForExec;
/**
 * The given, when, then and and maps each hold AnnotationMap entries for one step keyword, keyed
 * by class and method name; they start empty, so lookups return null until they are filled.
 */
public static HashMap<String, AnnotationMap> givenMap = new HashMap<>();
//<className.MethodName, AnnotationMap>
public static HashMap<String, AnnotationMap> whenMap = new HashMap<>();
//<className.MethodName, AnnotationMap()>
public static HashMap<String, AnnotationMap> thenMap = new HashMap<>();
//<className.MethodName, AnnotationMap()>
public static HashMap<String, AnnotationMap> andMap = new HashMap<>();
//<className.MethodName, AnnotationMap()>
public static HashMap<String, AnnotationMap> annotationMap = new HashMap<>();

//<className.MethodName, Annotation>
public static HashMap<String, String> methodRegexMap = new HashMap<>();

public static List<String> lstPOObjects;

public static int stepDefnClassCnt;
public static String almUpdateResultFolderID;
public static HashMap<String, String> almTestSetIDMap;
public static HashMap<String, Boolean> autSwitchMap;
public static HashMap<String, String> autTCMap;
public static HashMap<String, Boolean> tcAUTExecuteMap;
public static List<String> lstKeywordTables;
public static HashMap<String, String> tcDatatableMap;//<TCName, DataTableName>
public static HashMap<String, TestCase> tcMap;
public static HashMap<String, List<TestCase>> multiBrowserMap;
/**
 * Each Keyword entry holds the class, method, argument count and argument text to invoke.
 */
public static HashMap<String, Keyword> keywordMap;
public static List<SauceCapability> lstSauceCapability;
public static HashMap<String, List<TestCase>> deviceTCMap;
public static HashMap<String, Integer> deviceThreadMap;
public static HashMap<String, String> testLabSetMap;
public static HashMap<String, String> testPlanSetMap;
public static HashMap<String, Integer> jenkinsColumnMap;
public static HashMap<String, List<String>> jenkinsFilterMap;



}

/*
 * Runs the selected BDD test cases and then reports on them. runTestCases checks
 * HelperClass.baseModel to pick the device path or the Selenium path, and executionRunType to pick
 * sequential, Sauce Labs, multi-browser or pooled local runs. Once those return, it writes failed
 * cases to Excel, builds a summary, and may open that summary and send email. runScenario and
 * runScenarioMultipleIteration run one case: each step's class is loaded by name, one
 * step-definition instance is built per class around a shared DataClass, and the step method is
 * invoked with String arguments until a step fails. The pooled schedulers share state through
 * static ExecutionSession lists and poll each TestCase's overAllResult and executionCompleted
 * fields to free slots and to wait for completion.
 */
package com.ixrovel.setup;

import com.ixrovel.dao.DataClass;
import com.ixrovel.dao.Driver;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Step;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.DataTable;
import com.ixrovel.helper.EmailHelper;
import com.ixrovel.helper.ExcelHelper;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.SauceLabLocalExecHelper;
import com.ixrovel.interfaceimpl.BDDRunTestCases;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;
import com.ixrovel.reports.Report;
import com.ixrovel.reports.SummaryReport;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.openqa.selenium.WebDriver;

/**
 * @summary Contains the backbone implementation of test execution. 
 * Initializes the test execution engine and invokes step definitions through introspection methods.
 */

public class BDDRunner {

    /**
     * Driver method for test case execution
     *
     * @throws Exception when an execution failure is experienced
     */
    @SuppressWarnings("rawtypes")
    public void runTestCases() throws Exception {

        //check if the project is for mobile application or web application automation
        if (!HelperClass.baseModel.deviceAutomation) {
            // Web automation; the switch in executeSeleniumTestCases maps each run type to its
            // executor.
            executeSeleniumTestCases();
        } else {
            // Device automation knows only sequential and multi-thread runs; every other run type
            // falls back to sequential.
            executeDeviceTestCases();
        }

        /*
         * Generate Summary Report
         */
        ExcelHelper.addFailedTCToExcel();

        // The pooled executors have already called generateSummaryReport themselves; this adds the
        // final summary once every executor has returned.
        SummaryReport report = new SummaryReport();
        // Multi-browser runs group the browser copies of each case, so they use a separate summary
        // layout.
        if (HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser)
            report.generateFinalSummaryReport();
        else
            report.generateSummaryReportMB();

        //open the generated summary reports
        if (!ExecutionSession.isJenkinsExecute)
            report.openHTMLSummaryReport();

        //send Email
        if (HelperClass.baseModel.sendEmail) {
            // Email is sent only after the summary files are generated above.
            HomerLogger.getInstance().info("Sending Email to the Stakeholders");
            EmailHelper.sendEmail();
        }
    }

    /**
     * Invokes Test cases for Selenium test execution
     *
     * @throws Exception when an execution failure is experienced
     */
    @SuppressWarnings("rawtypes")
    private void executeSeleniumTestCases() throws IOException, Exception {

        // Any run type without a case here, including values added to the enum later, is handled
        // like SingleThread.
        switch (HelperClass.baseModel.executionRunType) {
            case SingleThread:
                executeTestCases();
                break;

            // Splits cases by their sauceLabFlag; flagged cases run in a pool and the others run
            // on a separate local thread.
            case SauceLabs:
                executeOnSauceLab();
                break;

            // Each submitted runnable is put into multi-browser mode; see
            // executeMultiBrowserSauceLab.
            case SauceLabMultiBrowser:
                executeMultiBrowserSauceLab();
                break;

            // Local thread pool whose size is capped by runNoofThreads and by the number of cases.
            case MultiThread:
                executeMultiThread();
                break;

            default:
                executeTestCases();
                break;
        }
    }

    /**
     * Invokes Test cases for Appium Mobile test execution
     *
     * @throws Exception when an execution failure is experienced
     */
    private void executeDeviceTestCases() throws IOException, Exception {
        // Prints the chosen run type to standard output before dispatching.
        System.out.println(HelperClass.baseModel.executionRunType);
        // MultiThread starts one worker per entry of deviceThreadMap; SingleThread and any other
        // value run the cases one by one.
        switch (HelperClass.baseModel.executionRunType) {
            case SingleThread:
                executeTestCasesDevice();
                break;

            case MultiThread:
                executeOnDeviceParallel();
                break;

            default:
                executeTestCasesDevice();
                break;
        }
    }

    /**
     * Executes the selected test cases one after another
     *
     * @throws IOException
     */

    public void executeTestCases() throws IOException {

        BDDRunTestCases runTestCases;
        // One runner comes from TestSetUp and is reused for every case; only its test case is
        // swapped before each run.
        runTestCases = (BDDRunTestCases) TestSetUp.getRunTestCase();

        try {
            // With nothing selected, the JVM exits with status 0 right after logging, so no
            // summary, Excel output or email is produced.
            if (ExecutionSession.lstTestCase.isEmpty()) {
                HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
                System.exit(0);
            }
            // Cases run in list order on the calling thread, and each runTestCase call returns
            // before the next case starts.
            for (TestCase testCase : ExecutionSession.lstTestCase) {
                runTestCases.setTestCase(testCase);
                runTestCases.runTestCase();
            }
        } catch (Exception ex) {
            // Any exception is only logged by its message and is not rethrown, so it also skips
            // every case after the one that failed.
            HomerLogger.getInstance().severe(ex.getMessage());
        }
    }


    /*
     * Runs a single iteration of the test case and marks its execution as completed
     */
    public static void runOneIteration(TestCase testCase) throws Exception {

        // Exceptions from the scenario are printed and swallowed, so callers always see a normal
        // return.
        try {
            runScenario(testCase);
        } catch (Exception ex) {
            System.out.println(ex.getMessage());
        } finally {
            // The flag is set in finally, so a failed run also counts as finished; the pooled
            // schedulers wait on this flag before they free a slot.
            testCase.executionCompleted = true;
        }
    }

    /**
     * Unlike runOneIteration, exceptions propagate from here and executionCompleted is not set.
     * Short argument lists are padded inside runScenarioMultipleIteration.
     */
    public static void runMultipleIterations(TestCase testCase, int iterationCount) throws Exception {
        runScenarioMultipleIteration(testCase, iterationCount);
    }


    /**
     * Logic for single iteration execution of the current Test case
     */
    @SuppressWarnings("rawtypes")
    public static void runScenario(TestCase currentTestCase) throws Exception {

        //Initializations
        boolean exceptionOccured = false;
        // The case's DataTable is shared with every step class through the DataClass built below.
        DataTable dataTable = TestSetUp.getDataHelper(currentTestCase);
        Report report = new Report(currentTestCase);
        Driver driverClass = new Driver();
        WebDriver driver = null;

        // If the driver cannot be created, the error is only printed and driver stays null; the
        // steps still run and receive that null driver through Report and DataClass.
        try {
            driver = driverClass.getWebDriver(currentTestCase);
        } catch (Exception ex) {
            System.out.println("Driver instance exception : " + ex.getMessage());
        }
        report.driver = driver;
        report.setBrowserCapabilities();

        // CommonData is loaded by name and built with its no-argument constructor. This gives one
        // instance per scenario run, which all step classes share through DataClass.
        String className = "com.ixrovel.dao.CommonData";
        Class<?> commonDataClass = Class.forName(className);
        Object commonData = commonDataClass.newInstance();

        //create DataClass instance and register commonData object
        DataClass ih = new DataClass(report, driver, dataTable, commonData);

        // The header must be written before any step details are added to the report.
        report.generateHeader();
        Class<?> stepDefnClass = null;
        Object stepDefnInstance = null;
        Method stepDefnMethod = null;

        // Reused for each newly seen step class; the built instances are cached in mapObject,
        // keyed by class name.
        Constructor constructor = null;

        //hashmap having list of step definition class instances
        HashMap<String, Object> mapObject = new HashMap<String, Object>(ExecutionSession.stepDefnClassCnt);
        // Stays null unless managePOMObjects is set. Its keys are page-object field names, and
        // each value starts as null until the Field used for the first copy of that object is
        // stored.
        HashMap<String, Field> poMap = null;

        // managePOObjects is only called when this setting is true, so poMap and classFieldMap are
        // only filled in that case.
        if (HelperClass.baseModel.managePOMObjects) {
            poMap = new HashMap<String, Field>(ExecutionSession.lstPOObjects.size());
            for (String fieldname : ExecutionSession.lstPOObjects) {
                poMap.put(fieldname, null);
            }
        }

        // Starting with the first step's class means no page objects are copied before the first
        // step. An empty step list makes get(0) throw IndexOutOfBoundsException before the try, so
        // the driver is not quit.
        String prevClass = currentTestCase.scenario.lstSteps.get(0).className;
        // For each step class, maps every page-object name to whether that object has already been
        // copied into that class's instance.
        HashMap<String, HashMap<String, Boolean>> classFieldMap = new HashMap<String, HashMap<String, Boolean>>();

        try {
        for (Step step : currentTestCase.scenario.lstSteps) {
            // An unresolved step ends the step loop normally, so the footer is still generated and
            // the remaining steps are not reported.
            if (step.className == null) {
                System.out.println("step method is not matching : " + step.stepDesc);
                break;
            }
            // Step details are recorded before the step runs, so a failing step still appears in
            // the report.
            report.addStepDetails(step.stepType, step.stepOriginalDesc);
            //If Datatable is needed for the current step then add subiteration
            dataTable.methodName = step.methodName;
            // Only scenarios with a data sheet keep per-method sub-iteration counters.
            if (currentTestCase.scenario.hasDataSheet) {
                setDataTableSubIteration(dataTable, step.methodName);
            }

            //check if the step defn instance exist of the class
            if (mapObject.containsKey(step.className) == false) {
                // The first step of a class loads it and calls its public constructor that takes a
                // DataClass; if that constructor is missing, NoSuchMethodException leaves the
                // method after the finally block quits the driver.
                stepDefnClass = Class.forName(step.className);
                constructor = stepDefnClass.getConstructor(DataClass.class);
                stepDefnInstance = constructor.newInstance(ih);
                // Caching by class name means later steps of the same class reuse one instance, so
                // fields set by one step are visible to later steps.
                mapObject.put(step.className, stepDefnInstance);

                // Each new step class starts with every page-object name marked as not yet copied.
                if (HelperClass.baseModel.managePOMObjects) {
                    @SuppressWarnings("unchecked") HashMap<String, Boolean> classMap = new HashMap<String, Boolean>();
                    for (String poObj : ExecutionSession.lstPOObjects) {
                        classMap.put(poObj, false);
                    }
                    classFieldMap.put(step.className, classMap);
                }
            } else {
                stepDefnInstance = mapObject.get(step.className);
            }

            if (HelperClass.baseModel.managePOMObjects) {
                // Copying happens only when the class differs, ignoring case, from the previous
                // step's class, and it happens before the invoke so the step method sees the
                // copied objects.
                if (!prevClass.equalsIgnoreCase(step.className)) {
                    managePOObjects(step, classFieldMap, mapObject, stepDefnInstance, poMap, prevClass);
                }
            }
            //check if the step has any parameters and execute accordingly
            if (step.lstArgumentsToPass != null) {
                // Single-iteration mode always uses the first argument row, whatever other rows
                // exist.
                List<String> lstArg = step.lstArgumentsToPass.get(0);
                // Every parameter is typed as String, so the method is looked up by name and by
                // the number of String arguments. For example, two arguments look up name(String,
                // String).
                String[] dataArray = lstArg.toArray(new String[lstArg.size()]);
                @SuppressWarnings("rawtypes")
                Class[] params = new Class[dataArray.length];
                for (int i = 0; i < dataArray.length; i++) {
                    params[i] = String.class;
                }
                // getDeclaredMethod only finds methods declared on the step class itself, not
                // inherited ones; a missing match throws NoSuchMethodException out of runScenario.
                stepDefnMethod = stepDefnInstance.getClass().getDeclaredMethod(step.methodName, params);

                //finding number of parameters of the method defined after annotation
                Class<?>[] p = stepDefnMethod.getParameterTypes();

                if (dataArray.length == p.length) {
                    try {
                        // The cast to Object[] spreads the strings as separate arguments instead
                        // of passing the array as a single argument.
                        stepDefnMethod.invoke(stepDefnInstance, (Object[]) dataArray);
                    } catch (InvocationTargetException iTE) {
                        // The exception the step threw is unwrapped and its stack trace is logged
                        // against this test case. Setting the flag stops the scenario after this
                        // step.
                        HomerLogger.logTestCaseError(currentTestCase, ExceptionUtils.getStackTrace(iTE.getTargetException()));
                        exceptionOccured = true;
                        System.out.println(iTE.getTargetException().toString());
                        // Failures are sorted by the exception's text. A NullPointerException adds
                        // a null-error step, and text containing NoSuchWindowException adds a
                        // browser-closed step. Anything else adds an error step unless the trimmed
                        // message is exactly "Custom Error"; String.valueOf turns a null message
                        // into "null", so such a message still adds an error step.
                        if (iTE.getTargetException().toString().contains("NullPointerException")
                                && !iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                            report.addNullErrorStep();
                        } else if (iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                            report.browserClosedStep();
                        } else {
                            if (!String.valueOf(iTE.getTargetException().getMessage()).trim().equals("Custom Error")) {
                                report.addErrorStep();
                            }
                        }
                    }
                } else {
                    System.out.println("Parameters not matching for given step");
                }

            } else {
                // Steps with no arguments use getMethod, which finds public methods including
                // inherited ones, unlike the declared-only lookup used for steps with arguments.
                stepDefnMethod = stepDefnInstance.getClass().getMethod(step.methodName);
                try {
                    // Only InvocationTargetException is caught; reflection errors such as
                    // IllegalAccessException leave runScenario once the driver has been quit.
                    stepDefnMethod.invoke(stepDefnInstance);
                } catch (InvocationTargetException iTE) {
                    HomerLogger.logTestCaseError(currentTestCase, ExceptionUtils.getStackTrace(iTE.getTargetException()));
                    exceptionOccured = true;
                    if (iTE.getTargetException().toString().contains("NullPointerException")
                            && !iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                        report.addNullErrorStep();
                    } else if (iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                        report.browserClosedStep();
                    } else {
                        if (!String.valueOf(iTE.getTargetException().getMessage()).trim().equals("Custom Error")) {
                            report.addErrorStep();
                        }
                    }
                }
            }

            // The first failing step ends the scenario, so later steps are neither run nor added
            // to the report.
            if (exceptionOccured == true) {
                break;
            }
            // Recorded after a successful step, so the next step's class change is measured
            // against this one.
            prevClass = step.className;
            step = null;
        }
        // The scenario is cleared only when the loop finishes without an exception, so later reads
        // of currentTestCase.scenario see null.
        currentTestCase.scenario = null;
        // The footer follows the last processed step; if an exception escapes the loop it is not
        // written.
        report.generateFooter();
        } finally {
        // The driver is always quit, passing the sauce flag, even after a failed step or a step
        // whose class or method cannot be found.
        Driver.quitDriver(driver, currentTestCase.sauceLabFlag);
        }
    }


    /**
     * Sets subdatatable number if any
     */
    private static void setDataTableSubIteration(DataTable dataTable, String methodName) {
        // Applies only when the current data row has a non-empty SubIteration value. Each method
        // then counts its own calls, starting at 1.
        if (dataTable.currentItdataMap.containsKey("SubIteration") && (!(dataTable.currentItdataMap.get("SubIteration").isEmpty()))) {
            if (dataTable.stepSubIterationMap.containsKey(methodName) == false) {
                dataTable.stepSubIterationMap.put(methodName, 1);
                dataTable.subIteration = 1;
            } else {
                // The stored count is incremented and saved back. For example, the third call of
                // one method within the same DataTable gets sub-iteration 3.
                dataTable.subIteration = dataTable.stepSubIterationMap.get(methodName);
                dataTable.subIteration++;
                dataTable.stepSubIterationMap.put(methodName, dataTable.subIteration);
            }
        }
    }

    /**
     * Manages the instance variables of Page Objects
     */
    public static void managePOObjects(Step step, HashMap<String, HashMap<String, Boolean>> classFieldMap, HashMap<String, Object> mapObject, Object stepDefnInstance, HashMap<String, Field> poMap, String prevClass) throws Exception {

        // Current-class instances read their page objects from the previous step class's instance,
        // which is found in mapObject under prevClass.
        Object prevBaseInstance = null;
        HashMap<String, Boolean> currentClassPOStatus = classFieldMap.get(step.className);

        // Only names still marked false are handled, and only when the previous class already has
        // an instance.
        for (Map.Entry<String, Boolean> classEntry : currentClassPOStatus.entrySet()) {
            if (Boolean.valueOf(classEntry.getValue().toString()) == false && mapObject.containsKey(prevClass)) {

                prevBaseInstance = mapObject.get(prevClass);

                //check if the object is already fetched
                Field mapField = poMap.get(classEntry.getKey());

                // A cached Field reads the object from the previous instance, and the value is set
                // on the same-named field of the current class's direct superclass. This branch
                // leaves the flag false, so the copy repeats each time the class is entered again.
                if (mapField != null) {

                    // Only the direct superclass is searched, and an absent field throws
                    // NoSuchFieldException, which propagates to the scenario runner.
                    Field fnew = stepDefnInstance.getClass().getSuperclass().getDeclaredField(classEntry.getKey().toString());
                    fnew.setAccessible(true);
                    fnew.set(stepDefnInstance, mapField.get(prevBaseInstance));
                } else {
                    //get the current PO object
                    Field fnew = stepDefnInstance.getClass().getSuperclass().getDeclaredField(classEntry.getKey().toString());
                    fnew.setAccessible(true);

                    // Reading with the current class's superclass Field requires the previous
                    // instance to be an instance of that same superclass; otherwise Field.get
                    // throws IllegalArgumentException. A null here skips the copy, and the name
                    // stays false so it is tried again later.
                    Object obj = fnew.get(prevBaseInstance);
                    if (obj != null) {
                        // The value is read again through the previous class's own superclass
                        // field before being set on the current instance.
                        Field fOld = prevBaseInstance.getClass().getSuperclass().getDeclaredField(classEntry.getKey().toString());
                        fOld.setAccessible(true);

                        obj = fOld.get(prevBaseInstance);
                        if (obj != null) {
                            fnew = stepDefnInstance.getClass().getSuperclass().getDeclaredField(classEntry.getKey().toString());
                            fnew.setAccessible(true);

                            fOld.setAccessible(true);
                            fnew.set(stepDefnInstance, obj);

                            //put the PO object in map
                            for (Map.Entry<String, Field> entry : poMap.entrySet()) {
                                if (entry.getKey().toString().equalsIgnoreCase(classEntry.getKey().toString())) {
                                    entry.setValue(fnew);
                                    break;
                                }
                            }
                            // Marking the name true stops this class from copying it again on
                            // later class changes.
                            classEntry.setValue(true);
                        }
                    }
                }
            }

        }
    }

    /**
     * Logic for multiple iterations execution of the current Test case
     */
    @SuppressWarnings("rawtypes")
    public static void runScenarioMultipleIteration(TestCase currentTestCase, int iterationCount) throws Exception {

        //Initializations
        boolean exceptionOccured = false;
        // Argument rows are padded to iterationCount before anything else. This also clears
        // stepDataTableValParams on every step.
        setScenarioAddnIterationArgs(currentTestCase, iterationCount);
        DataTable dataTable = TestSetUp.getDataHelper(currentTestCase);
        Report report = new Report(currentTestCase);
        Driver driverClass = new Driver();
        // Unlike runScenario, a driver creation failure propagates from here, before any try
        // block, so no quit is attempted.
        WebDriver driver = driverClass.getWebDriver(currentTestCase);
        report.driver = driver;
        report.setBrowserCapabilities();

        String className = "com.ixrovel.dao.CommonData";
        Class<?> commonDataClass = Class.forName(className);
        Object commonData = commonDataClass.newInstance();

        //create DataClass instance and register commonData object
        DataClass ih = new DataClass(report, driver, dataTable, commonData);

        // The report must know the iteration total before the header is generated.
        report.setTotalIterationCount(iterationCount);
        report.generateHeader();
        Class<?> stepDefnClass = null;
        Object stepDefnInstance = null;
        Method stepDefnMethod = null;

        Constructor constructor = null;

        //hashmap having list of step definition class instances
        HashMap<String, Object> mapObject = new HashMap<String, Object>(ExecutionSession.stepDefnClassCnt);
        HashMap<String, Field> poMap = null;

        if (HelperClass.baseModel.managePOMObjects) {
            poMap = new HashMap<String, Field>(ExecutionSession.lstPOObjects.size());
            for (String fieldname : ExecutionSession.lstPOObjects) {
                poMap.put(fieldname, null);
            }
        }

        // Taken once, so the first step of iteration 2 is compared with the last processed step of
        // iteration 1.
        String prevClass = currentTestCase.scenario.lstSteps.get(0).className;
        HashMap<String, HashMap<String, Boolean>> classFieldMap = new HashMap<String, HashMap<String, Boolean>>();

        try {
        // Iterations are numbered from 1. The flag is reset for each one, so a failure only ends
        // the rest of its own iteration, while step instances and page-object flags carry over
        // between iterations.
        for (int i = 1; i <= iterationCount; i++) {
            exceptionOccured = false;
            // Moves the data table and report to row i before any step of that iteration runs.
            dataTable.setToCurrentIteration(i);
            report.setCurrentIteration(i);
            for (Step step : currentTestCase.scenario.lstSteps) {
                // This break only leaves the step loop, so the next iteration still starts.
                if (step.className == null) {
                    System.out.println("step method is not matching : " + step.stepDesc);
                    break;
                }

                dataTable.methodName = step.methodName;
                if (currentTestCase.scenario.hasDataSheet) {
                    setDataTableSubIteration(dataTable, step.methodName);
                }

                report.addStepDetails(step.stepType, step.stepOriginalDesc);

                //check if the step defn instance exist of the class
                if (mapObject.containsKey(step.className) == false) {
                    stepDefnClass = Class.forName(step.className);
                    constructor = stepDefnClass.getConstructor(DataClass.class);
                    stepDefnInstance = constructor.newInstance(ih);
                    mapObject.put(step.className, stepDefnInstance);
                    if (HelperClass.baseModel.managePOMObjects) {
                        @SuppressWarnings("unchecked") HashMap<String, Boolean> classMap = new HashMap<String, Boolean>();
                        for (String poObj : ExecutionSession.lstPOObjects) {
                            classMap.put(poObj, false);
                        }
                        classFieldMap.put(step.className, classMap);
                    }
                } else {

                    stepDefnInstance = mapObject.get(step.className);
                }

                if (HelperClass.baseModel.managePOMObjects) {
                    if (!prevClass.equalsIgnoreCase(step.className)) {
                        managePOObjects(step, classFieldMap, mapObject, stepDefnInstance, poMap, prevClass);
                    }
                }
                //check if the step has any parameters and execute accordingly
                if (step.lstArgumentsToPass != null) {
                    // Row i-1 belongs to iteration i; for example, iteration 3 uses get(2). The
                    // padding from setScenarioAddnIterationArgs ensures at least iterationCount
                    // rows.
                    List<String> lstArg = step.lstArgumentsToPass.get(i - 1);
                    String[] dataArray = lstArg.toArray(new String[lstArg.size()]);
                    @SuppressWarnings("rawtypes")
                    Class[] params = new Class[dataArray.length];
                    for (int loop = 0; loop < dataArray.length; loop++) {
                        params[loop] = String.class;
                    }

                    // As in runScenario, only methods declared on the step class itself are found.
                    stepDefnMethod = stepDefnInstance.getClass().getDeclaredMethod(step.methodName, params);
                    // finding number of parameters of the method defined after
                    // annotation
                    Class<?>[] p = stepDefnMethod.getParameterTypes();
                    if (dataArray.length == p.length) {
                        try {
                            stepDefnMethod.invoke(stepDefnInstance, (Object[]) dataArray);
                        } catch (InvocationTargetException iTE) {
                            HomerLogger.logTestCaseError(currentTestCase, ExceptionUtils.getStackTrace(iTE.getTargetException()));
                            exceptionOccured = true;
                            if (iTE.getTargetException().toString().contains("NullPointerException")
                                    && !iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                                report.addNullErrorStep();
                            } else if (iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                                report.browserClosedStep();
                            } else {
                                if (!String.valueOf(iTE.getTargetException().getMessage()).trim().equals("Custom Error")) {
                                    report.addErrorStep();
                                }
                            }
                        }
                    } else {
                        System.out.println("Parameters not matching for given step");
                    }
                } else {
                    stepDefnMethod = stepDefnInstance.getClass().getMethod(step.methodName);
                    try {
                        stepDefnMethod.invoke(stepDefnInstance);
                    } catch (InvocationTargetException iTE) {
                        HomerLogger.logTestCaseError(currentTestCase, ExceptionUtils.getStackTrace(iTE.getTargetException()));
                        exceptionOccured = true;
                        if (iTE.getTargetException().toString().contains("NullPointerException")
                                && !iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                            report.addNullErrorStep();
                        } else if (iTE.getTargetException().toString().contains("NoSuchWindowException")) {
                            report.browserClosedStep();
                        } else {
                            if (!String.valueOf(iTE.getTargetException().getMessage()).trim().equals("Custom Error")) {
                                report.addErrorStep();
                            }
                        }
                    }
                }

                // prevClass is updated even for a failing step, before the failure check breaks
                // out of the loop.
                prevClass = step.className;
                step = null;
                if (exceptionOccured == true) {
                    break;
                }
            }
        }
        // Cleared only after every iteration finishes without an exception escaping.
        currentTestCase.scenario = null;
        report.generateFooter();
        } finally {
        Driver.quitDriver(driver, currentTestCase.sauceLabFlag);
        }
    }


    /**
     * Sets additional test case arguments if iterations parameters are less in the test case for which multiple iterations
     * have been set
     */
    private static void setScenarioAddnIterationArgs(TestCase currentTestCase, int iterationCount) {
        // Rows are added for each step whose argument rows are fewer than iterationCount. The row
        // width comes from the first row. A value starting with "~" keeps its text with every "~"
        // removed; any other value becomes an empty string.
        for (Step stepToExecute : currentTestCase.scenario.lstSteps) {
            if (stepToExecute.lstArgumentsToPass != null) {
                int lstArgsCount = stepToExecute.lstArgumentsToPass.size();
                int stepArgCount = stepToExecute.lstArgumentsToPass.get(0).size();
                // Example: iterationCount 3, one row of two arguments and params ["~Bob","x"] add
                // two rows, each ["Bob",""]. stepDataTableValParams must hold at least
                // stepArgCount entries.
                if (lstArgsCount < iterationCount) {
                    List<String> lstArgData = stepToExecute.stepDataTableValParams;
                    List<String> lstArgToAdd;
                    String data = "";
                    for (int i = 0; i < (iterationCount - lstArgsCount); i++) {
                        lstArgToAdd = new ArrayList<String>();
                        for (int j = 0; j < stepArgCount; j++) {
                            data = lstArgData.get(j);
                            if (data.startsWith("~")) {
                                lstArgToAdd.add(data.replace("~", ""));
                            } else {
                                lstArgToAdd.add("");
                            }
                        }
                        stepToExecute.lstArgumentsToPass.add(lstArgToAdd);
                    }
                }
            }
            // Cleared for every step, including steps without arguments, so this padding can only
            // draw on those values once.
            stepToExecute.stepDataTableValParams = null;
        }
    }

    /**
     * Sauce Labs Executions
     */
    public void executeOnSauceLab() throws Exception {
        @SuppressWarnings("rawtypes") BDDRunTestCases runTestCases;
        // Exits the process when nothing is selected, so none of the scheduling below runs.
        if (ExecutionSession.lstTestCase.isEmpty()) {
            HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
            System.exit(0);
        }


        // When no case is flagged for Sauce Labs, the local list stays the session list itself,
        // not a copy.
        List<TestCase> lstSauceLabTC = getSauceLabTC();
        List<TestCase> lstLocalExecTC = ExecutionSession.lstTestCase;
        //Check if there are test cases marked for SAUCE LAB execution
        if (lstSauceLabTC.size() > 0) {
            lstLocalExecTC = getLocalExecTC();
        }

        SauceLabLocalExecHelper sauceLabLocalExecHelper = null;
        // The empty check above means one of the two lists has cases, so the local helper is
        // always created and runs on its own thread alongside the Sauce Labs pool.
        if (lstSauceLabTC.size() > 0 || (lstSauceLabTC.size() == 0 && lstLocalExecTC.size() > 0)) {
            sauceLabLocalExecHelper = new SauceLabLocalExecHelper();
            sauceLabLocalExecHelper.lstLoclExecTC = lstLocalExecTC;
            Thread sauceLabLocalThread = new Thread(sauceLabLocalExecHelper);
            sauceLabLocalThread.start();
        }

        int count = lstSauceLabTC.size();
        int runTestCaseCount = 0;
        // The pool size is the smaller of the flagged count and runNoofThreads, or 0 when nothing
        // is flagged. For example, 5 cases with 3 threads give 3, and 2 cases with 3 threads give
        // 2.
        if ((lstSauceLabTC.size() != 0) && (lstSauceLabTC.size() < HelperClass.baseModel.runNoofThreads)) {
            runTestCaseCount = lstSauceLabTC.size();
        } else if (lstSauceLabTC.size() == 0) {
            runTestCaseCount = 0;
        } else {
            runTestCaseCount = HelperClass.baseModel.runNoofThreads;
        }

        ExecutorService servicePoolSauceLab = null;
        if (runTestCaseCount > 0) {
            servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
        }

        int threadCnt = 0;
        List<Integer> lstTestCasesInExecution = new ArrayList<Integer>();
        int runningThreadCont = 0;
        int testCaseIndex = -1;
        // This is the pause after a slot frees: 700 ms below 50 slots, otherwise 1500 ms.
        int threadWait = runTestCaseCount < 50 ? 700 : 1500;

        if (count != 0) {
            // First fills up to runTestCaseCount cases, then on each pass waits for one tracked
            // case to finish and submits the next. For example, with 5 cases and 3 slots, cases 0
            // to 2 start, then 3 and 4 each start after an earlier case finishes.
            while (threadCnt < count) {
                if (servicePoolSauceLab.isShutdown())
                    servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
                // Once a case is tracked, this blocks until one finishes and frees one
                // slot. Later submissions go to a new single-thread executor, while tasks already
                // in the previous pool keep running there.
                if (lstTestCasesInExecution.size() >= 1) {
                    // Blocks in a polling loop until a tracked case has a result and is marked
                    // completed.
                    testCaseIndex = getTestCaseExecuted(lstTestCasesInExecution, lstSauceLabTC);
                    // Integer.valueOf makes this remove the index by value, not by position in the
                    // list.
                    lstTestCasesInExecution.remove(Integer.valueOf(testCaseIndex));
                    servicePoolSauceLab.shutdown();
                    servicePoolSauceLab = Executors.newSingleThreadExecutor();
                    Thread.sleep(threadWait);
                    // Frees one slot so the inner loop can submit exactly one more case.
                    runningThreadCont--;
                }

                while ((runningThreadCont < runTestCaseCount) && threadCnt < count) {
                    runningThreadCont++;
                    lstTestCasesInExecution.add(threadCnt);
                    TestCase testCase = lstSauceLabTC.get(threadCnt);

                    // Each case gets its own runnable, so a case still starting is not replaced by
                    // the next one. Each submission is followed by an 800 ms pause.
                    runTestCases = new BDDRunTestCases();
                    runTestCases.setTestCase(testCase);
                    servicePoolSauceLab.execute(runTestCases);
                    threadCnt++;
                    Thread.sleep(800);
                }
            }
            // Waits up to 15000 seconds, but only for the pool currently held in this variable.
            servicePoolSauceLab.shutdown();
            servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
        }

        // Polls every 50 ms until the local helper reports that its cases are finished.
        while (sauceLabLocalExecHelper.isLocalExecutionCompleted == false) {
            Thread.sleep(50);
        }

        // Then waits, with a time limit, for any Sauce Labs cases that have a result but are not
        // yet completed.
        waitForTestCaseExecuted(lstSauceLabTC);

        // A summary failure is only logged, so runTestCases still goes on to its own reporting.
        try {
            SummaryReport report = new SummaryReport();
            report.generateSummaryReport();
        } catch (Exception ex) {
            HomerLogger.getInstance().severe(ex.getMessage());
        }


    }

    /**
     * Multithreaded local executions
     */
    public void executeMultiThread() throws Exception {
        BDDRunTestCases runTestCases;
        if (ExecutionSession.lstTestCase.isEmpty()) {
            HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
            System.exit(0);
        }

        // The pool size is the smaller of runNoofThreads and the number of selected cases. For
        // example, 10 threads with 4 cases give 4.
        int count = ExecutionSession.lstTestCase.size();
        int runTestCaseCount = 0;
        if (HelperClass.baseModel.runNoofThreads > ExecutionSession.lstTestCase.size()) {
            runTestCaseCount = ExecutionSession.lstTestCase.size();
        } else {
            runTestCaseCount = HelperClass.baseModel.runNoofThreads;
        }

        ExecutorService servicePoolSauceLab = null;
        if (runTestCaseCount > 0) {
            servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
        }

        int threadCnt = 0;
        List<Integer> lstTestCasesInExecution = new ArrayList<Integer>();
        int runningThreadCont = 0;
        int testCaseIndex = -1;
        // Fixed 1000 ms pause each time a slot frees up.
        int threadWait = 1000;
        // Same list instance as the session, so completion flags set on these cases are visible to
        // the polling below.
        List<TestCase> lstExecTC = ExecutionSession.lstTestCase;
        if (count != 0) {
            while (threadCnt < count) {
                if (servicePoolSauceLab.isShutdown()) {
                    servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
                }
                // Same slot scheme as executeOnSauceLab: wait for one tracked case, drop it, swap
                // the executor and submit one more.
                if (lstTestCasesInExecution.size() >= 1) {
                    testCaseIndex = getTestCaseExecuted(lstTestCasesInExecution, lstExecTC);
                    lstTestCasesInExecution.remove(Integer.valueOf(testCaseIndex));
                    servicePoolSauceLab.shutdown();
                    servicePoolSauceLab = Executors.newSingleThreadExecutor();
                    Thread.sleep(threadWait);
                    runningThreadCont--;
                }
                while ((runningThreadCont < runTestCaseCount) && threadCnt < count) {
                    runningThreadCont++;
                    lstTestCasesInExecution.add(threadCnt);
                    TestCase testCase = lstExecTC.get(threadCnt);
                    runTestCases = new BDDRunTestCases();
                    runTestCases.setTestCase(testCase);
                    servicePoolSauceLab.execute(runTestCases);
                    threadCnt++;
                    Thread.sleep(800);
                }

            }
            servicePoolSauceLab.shutdown();
            servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
        }

        // Waits, with a time limit, for cases that have a result but are not yet marked completed.
        waitForTestCaseExecuted(lstExecTC);

        try {
            SummaryReport report = new SummaryReport();
            report.generateSummaryReport();
        } catch (Exception ex) {
            HomerLogger.getInstance().severe(ex.getMessage());
        }
    }


    /**
     * Runs the test cases in multi-browser mode on Sauce Labs
     */
    public void executeMultiBrowserSauceLab() throws Exception {
        BDDRunTestCases runTestCases;
        // There is no empty-selection check here; with no cases, count is 0 and the scheduler is
        // skipped.
        List<TestCase> lstSauceLabTC = ExecutionSession.lstTestCase;

        int count = lstSauceLabTC.size();
        int runTestCaseCount = 0;
        // With no cases this falls through to runNoofThreads, so the pool is still sized from the
        // setting.
        if ((ExecutionSession.lstTestCase.size() != 0) && (ExecutionSession.lstTestCase.size() < HelperClass.baseModel.runNoofThreads)) {
            runTestCaseCount = ExecutionSession.lstTestCase.size();
        } else {
            runTestCaseCount = HelperClass.baseModel.runNoofThreads;
        }

        ExecutorService servicePoolSauceLab = null;
        if (runTestCaseCount > 0) {
            servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
        }

        int threadCnt = 0;
        List<Integer> lstTestCasesInExecution = new ArrayList<Integer>();
        int runningThreadCont = 0;
        int testCaseIndex = -1;

        if (count != 0) {
            while (threadCnt < count) {
                if (servicePoolSauceLab.isShutdown()) {
                    servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
                }
                // Unlike the other schedulers, there is no pause after a slot frees.
                if (lstTestCasesInExecution.size() >= 1) {
                    testCaseIndex = getTestCaseExecuted(lstTestCasesInExecution, lstSauceLabTC);
                    lstTestCasesInExecution.remove(Integer.valueOf(testCaseIndex));
                    servicePoolSauceLab.shutdown();
                    servicePoolSauceLab = Executors.newSingleThreadExecutor();
                    runningThreadCont--;
                }

                while ((runningThreadCont < runTestCaseCount) && threadCnt < count) {
                    runningThreadCont++;
                    lstTestCasesInExecution.add(threadCnt);
                    TestCase testCase = lstSauceLabTC.get(threadCnt);

                    // Each case's runnable is put into multi-browser mode before it is submitted.
                    runTestCases = new BDDRunTestCases();
                    runTestCases.executeMultiBrowser = true;
                    runTestCases.setTestCase(testCase);
                    servicePoolSauceLab.execute(runTestCases);
                    threadCnt++;
                    Thread.sleep(800);
                }
            }
            servicePoolSauceLab.shutdown();
            servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
        }

        // All cases are checked here, not only the Sauce Labs ones, since this mode takes the
        // whole session list.
        waitForTestCaseExecuted(lstSauceLabTC);

        try {
            SummaryReport report = new SummaryReport();
            report.generateSummaryReport();
        } catch (Exception ex) {
            HomerLogger.getInstance().severe(ex.getMessage());
        }
    }


    /**
     * Executes Multi Browser sauce executions
     */
    public static void runSauceMultiBrowser(TestCase testCase) throws Exception {
        BDDRunTestCases runTestCases;
        if (ExecutionSession.lstTestCase.isEmpty()) {
            HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
            System.exit(0);
        }


        // One pool thread per Sauce capability entry.
        int runTestCaseCount = ExecutionSession.lstSauceCapability.size();
        ExecutorService servicePoolSauceLab = null;
        if (runTestCaseCount > 0) {
            servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
        }

        // The browser copies of this case are looked up by its name. All are submitted 700 ms
        // apart, and copies beyond the pool size wait in the executor's queue.
        List<TestCase> lstSauceTC = ExecutionSession.multiBrowserMap.get(testCase.testCaseName);
        for (TestCase browserTc : lstSauceTC) {

            runTestCases = new BDDRunTestCases();
            runTestCases.setTestCase(browserTc);
            servicePoolSauceLab.execute(runTestCases);

            Thread.sleep(700);
        }
        // Waits for every copy before adding their step counts into the parent case.
        servicePoolSauceLab.shutdown();
        servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
        setSauceLabTcStatus(testCase, lstSauceTC);

        // The multi-browser report is built from the browser copies, after their counts are added
        // into the parent case.
        Report rptTCMultiBrowser = new Report();
        rptTCMultiBrowser.generateSauceMultiBrowser(lstSauceTC);
    }


    /**
     * Sets test case status and forms overall status for a multi-browser TC based on which executions
     * fail
     */
    public static void setSauceLabTcStatus(TestCase testCase, List<TestCase> lstSauceTc) {
        // Adds up the counts of all copies; one failed step anywhere makes the parent case FAIL.
        // For example, copies with 4/0 and 3/1 give 7 passed, 1 failed and FAIL; an empty list
        // gives 0/0 and PASS.
        int noOfStepsPassed = 0;
        int noofStepsFailed = 0;

        for (TestCase sauceTC : lstSauceTc) {
            noOfStepsPassed += sauceTC.noOfStepsPassed;
            noofStepsFailed += sauceTC.noOfStepsFailed;
        }

        testCase.noOfStepsPassed = noOfStepsPassed;
        testCase.noOfStepsFailed = noofStepsFailed;

        if (noofStepsFailed > 0) {
            testCase.overAllResult = EnumClass.OverAllResult.FAIL;
        } else {
            testCase.overAllResult = EnumClass.OverAllResult.PASS;
        }

    }


    /**
     * Waits until any of the given test cases has completed and returns its index
     *
     * @param lstTcToBeexecuted indexes of the test cases in execution
     * @param lstSauceLabTc     List of test cases
     */
    public int getTestCaseExecuted(List<Integer> lstTcToBeexecuted, List<TestCase> lstSauceLabTc) {
        // Spins without sleeping and returns the first tracked index, in list order, whose case
        // has a result and is completed. It never returns while none qualifies, so callers only
        // call it with a non-empty list.
        int returnTCIndex = -1;
        boolean anyExecCompleted = false;
        while (!anyExecCompleted) {
            for (Integer testCaseIndex : lstTcToBeexecuted) {
                // A case without an overAllResult is not treated as finished, even if its
                // completion flag is set.
                if (lstSauceLabTc.get(testCaseIndex).overAllResult != null) {
                    if (lstSauceLabTc.get(testCaseIndex).executionCompleted == true) {
                        returnTCIndex = testCaseIndex;
                        anyExecCompleted = true;
                        break;
                    }
                }
            }
        }

        return returnTCIndex;
    }

    /**
     * Waits until all started test cases have completed or the timeout is reached
     *
     * @param lstSauceLabTc List of test cases
     */
    public void waitForTestCaseExecuted(List<TestCase> lstSauceLabTc) {
        // The first pass collects the cases that have a result but are not completed, and later
        // passes re-check only those. Cases whose overAllResult is null count as done.
        boolean allTCExecute = false;
        List<TestCase> lstTCNotExecuted = new ArrayList<TestCase>();
        boolean fstExecution = true;

        Date start = new Date();
        Date end = new Date();
        start = new Date();
        // Loops without sleeping until every collected case completes or about 1,000,000 ms
        // (roughly 16.7 minutes) have passed.
        while (!allTCExecute) {
            allTCExecute = false;
            boolean tcExecutionCompleted = true;
            if (fstExecution == false) {
                for (TestCase testCase : lstTCNotExecuted) {
                    if (testCase.overAllResult != null) {
                        if (testCase.executionCompleted == false) {
                            tcExecutionCompleted = false;
                            break;
                        }
                    }
                }
                if (tcExecutionCompleted == true) {
                    allTCExecute = true;
                }
            } else {
                //in fst execution, check status of all the test cases
                for (TestCase testCase : lstSauceLabTc) {
                    if (testCase.overAllResult != null) {
                        if (testCase.executionCompleted == false) {
                            lstTCNotExecuted.add(testCase);
                            tcExecutionCompleted = false;
                        }
                    }
                }

                if (tcExecutionCompleted == true) {
                    allTCExecute = true;
                }

                fstExecution = false;
            }
            if (allTCExecute == true) {
                break;
            }
            //give up after 1000000 ms
            else if ((end.getTime() - start.getTime()) >= (1000000)) {
                break;
            }
            end = new Date();
        }
    }

    /**
     * Returns test cases marked to be executed on sauce labs
     */
    private List<TestCase> getSauceLabTC() {
        // Keeps session order, so pool submission order follows the selection order.
        List<TestCase> lstSauceLabTc = new ArrayList<TestCase>();

        for (TestCase testCase : ExecutionSession.lstTestCase) {
            if (testCase.sauceLabFlag) {
                lstSauceLabTc.add(testCase);
            }
        }
        return lstSauceLabTc;
    }

    /**
     * Returns test cases marked to be executed on local machine
     */
    private List<TestCase> getLocalExecTC() {
        // Keeps session order; these cases go to the local helper thread.
        List<TestCase> lstLocalExecTc = new ArrayList<TestCase>();

        for (TestCase testCase : ExecutionSession.lstTestCase) {
            if (!testCase.sauceLabFlag) {
                lstLocalExecTc.add(testCase);
            }
        }
        return lstLocalExecTc;
    }


    /**
     * Executes mobile web/app test cases
     */
    public void executeTestCasesDevice() throws IOException {

        // One runner is reused for every case, which runs in order on the calling thread.
        BDDRunTestCases runTestCases = new BDDRunTestCases();
        try {
            if (ExecutionSession.lstTestCase.isEmpty()) {
                HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
                // Exits with status 0 when nothing is selected, so no device run or summary
                // follows.
                System.exit(0);
            }
            for (TestCase testCase : ExecutionSession.lstTestCase) {
                runTestCases.setTestCase(testCase);
                runTestCases.runDeviceTestCase();
            }
        } catch (Exception ex) {
            // Any exception is only logged and ends the loop, so the remaining cases are skipped.
            HomerLogger.getInstance().severe(ex.getMessage());

        }
    }


    /**
     * Multiple device executions
     */
    public void executeOnDeviceParallel() throws Exception {
        BDDRunTestCases runTestCases;
        // One pool thread per device entry, each running its own runnable for that device.
        int runTestCaseCount = ExecutionSession.deviceThreadMap.size();
        // An empty deviceThreadMap gives size 0, and newFixedThreadPool then throws
        // IllegalArgumentException.
        ExecutorService servicePool = Executors.newFixedThreadPool(runTestCaseCount);
        if (servicePool.isShutdown()) {
            servicePool = Executors.newFixedThreadPool(runTestCaseCount);
        }
        for (Map.Entry<String, Integer> entry : ExecutionSession.deviceThreadMap.entrySet()) {
            // Flag and device are set on a new runnable just before each submission.
            runTestCases = new BDDRunTestCases();
            runTestCases.executeDeviceParallel = true;
            runTestCases.device = entry.getKey().toString();
            servicePool.execute(runTestCases);
            // Submissions are spaced 700 ms apart.
            Thread.sleep(700);
        }
        servicePool.shutdown();
        // Waits up to 8000 seconds for all device workers to finish.
        servicePool.awaitTermination(8000, TimeUnit.SECONDS);

        // Prints a fixed marker line to standard output once the wait ends.
        System.out.println("hello");
    }



    /**
     * Runs one device type's cases in a slot-limited pool. deviceType must be a key of both
     * deviceTCMap and deviceThreadMap; a missing thread count fails when the null Integer is
     * unboxed.
     */
    public void runDeviceParallel(String deviceType) throws Exception {

        BDDRunTestCases runTestCases;

        List<TestCase> lstTC = ExecutionSession.deviceTCMap.get(deviceType);

        //get the number of parallel threads to be executed
        int runTestCaseCount = ExecutionSession.deviceThreadMap.get(deviceType);
        ExecutorService servicePoolSauceLab = null;

        // The slot count is the device's configured thread count, not capped by the number of
        // cases.
        servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);

        int threadCnt = 0;
        List<Integer> lstTestCasesInExecution = new ArrayList<Integer>();
        int runningThreadCont = 0;
        int testCaseIndex = -1;
        int count = lstTC.size();

        if (count != 0) {
            while (threadCnt < count) {
                if (servicePoolSauceLab.isShutdown()) {
                    servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
                }
                // Same slot scheme as the other schedulers, with no pause after a slot frees.
                if (lstTestCasesInExecution.size() >= 1) {
                    testCaseIndex = getTestCaseExecuted(lstTestCasesInExecution, lstTC);
                    lstTestCasesInExecution.remove(Integer.valueOf(testCaseIndex));
                    servicePoolSauceLab.shutdown();
                    servicePoolSauceLab = Executors.newSingleThreadExecutor();
                    runningThreadCont--;
                }

                while ((runningThreadCont < runTestCaseCount) && threadCnt < count) {
                    runningThreadCont++;
                    lstTestCasesInExecution.add(threadCnt);
                    TestCase testCase = lstTC.get(threadCnt);

                    runTestCases = new BDDRunTestCases();
                    runTestCases.setTestCase(testCase);
                    servicePoolSauceLab.execute(runTestCases);
                    threadCnt++;
                    Thread.sleep(800);
                }
            }
            // Waits up to 15000 seconds for the pool held at the end; there is no final completion
            // check.
            servicePoolSauceLab.shutdown();
            servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs a single iteration through runOneIteration, so the case is always marked completed and
     * exceptions are printed rather than thrown.
     */
    public static void runDevice(TestCase tc) throws Exception {
        runOneIteration(tc);
    }


}

/*
 * Runs the selected test cases in the execution mode named by
 * HelperClass.baseModel.executionRunType: sequentially, in batched thread pools, on grid nodes,
 * across several browsers, or split between Sauce Labs and local runs. When the mode finishes,
 * runTestCases writes reports. All modes read shared static state in ExecutionSession, such as the
 * case lists, grid nodes and the per-name multi-browser map. Workers and schedulers coordinate
 * through mutable fields on TestCase and GridNode (currentGrid, isAvailable, overAllResult,
 * executionCompleted), and several waits poll those fields. The static runOneIteration and
 * runMultipleIterations run one case by reflection: they map its category to a class, call a
 * method derived from the case name, and drive report hooks on that class's superclass.
 */
package com.ixrovel.setup;

import com.google.common.base.CaseFormat;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.EmailHelper;
import com.ixrovel.helper.ExcelHelper;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.SauceLabLocalExecHelper;
import com.ixrovel.interfaceimpl.NonBDDRunTestCases;
import com.ixrovel.interfaces.IRunTestCases;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.CategoryClass;
import com.ixrovel.model.GridNode;
import com.ixrovel.model.TestCase;
import com.ixrovel.reports.Report;
import com.ixrovel.reports.SummaryReport;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Runs the non-BDD test cases according to the configured execution run type.
 */
public class NonBDDRunner {
/**
 * Static, so one flag is shared by every runner instance and every worker thread. runOneIteration
 * and runMultipleIterations set it to true on any failure, and only executeTestCases resets it to
 * false.
 */
static boolean exceptionOccured  = false;
	
	/**
	 * Run test cases.
	 *
	 * @throws Exception the exception
	 */
	public void runTestCases() throws Exception { 
		
		// The chosen mode runs first. Once it returns, failed cases are written, the final (or
		// multi-browser) summary is built, the report opens outside Jenkins, and email goes out if
		// configured.
		switch (HelperClass.baseModel.executionRunType) {
        case SingleThread:
			//*****************************************Single Thread Run*********************************************************//
			executeTestCases();
			break;
        case SauceLabs:
          //*****************************************SauceLabs Run*********************************************************//
        	executeOnSauceLab();
        	break;
        case MultiThread :
    	    //*****************************************Multi Thread Run*********************************************************//
    	    executeMultipleTestCases();
    		break;
        case MultiBrowser:
        	//*****************************************Multi Browser Run*********************************************************//
        	executeMultipleBrowsers();
        	break;
        case GridMultiBrowser:
        	//*****************************************Grid Multi Browser Run*********************************************************//
        	executeonGridMultiBrowser();
        	break;
        case GridParallel:
        	//*****************************************Run On Grid in Parallel*********************************************************//
        	executeonGridParallely();
        	break;
        case SauceLabMultiBrowser:
        	//*****************************************Run on SauceLab In Multiple Browsers simultaneously*********************************************************//
        	executeMultiBrowserSauceLab(); 
        	break;
        // Any run type without its own case falls back to the sequential single-thread run.
        default:
        	executeTestCases();
			
		}
		
		ExcelHelper.addFailedTCToExcel();
		SummaryReport report = new SummaryReport();
		if (HelperClass.baseModel.executionRunType != EnumClass.RunType.SauceLabMultiBrowser)
			report.generateFinalSummaryReport();
		else
			report.generateSummaryReportMB();
		if(!ExecutionSession.isJenkinsExecute) {
		    report.openHTMLSummaryReport();
		}
		if(HelperClass.baseModel.sendEmail) {
			HomerLogger.getInstance().info("Sending Email to the Stakeholders");
			EmailHelper.sendEmail();
		}
	}
	
	/**
	 * Execute test cases.
	 *
	 * @throws IOException 
	 */
	public void executeTestCases() throws IOException {
		// Cleared before the sequential run, so the flag reflects only failures from this run.
		exceptionOccured = false;
		// The object from TestSetUp must be a NonBDDRunTestCases, otherwise the cast throws
		// ClassCastException before any case runs.
		NonBDDRunTestCases runTestCases = (NonBDDRunTestCases) TestSetUp.getRunTestCase();
		try {
			if(ExecutionSession.lstTestCase.isEmpty()) {
	    		HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
	    		// Ends the whole process with status 0 before any report is written, so an empty
	    		// selection counts as a normal exit.
	    		System.exit(0);
	    	}  
			
			// One runner instance is reused and given each case in turn, so the cases run strictly
			// one after another in list order.
			for(TestCase testCase : ExecutionSession.lstTestCase) {
				runTestCases.setTestCase(testCase);
				runTestCases.runTestCase();
			}			
		}
		catch(Exception ex) {
			// The try wraps the whole loop, so an exception escaping runTestCase only gets logged,
			// and the cases after it in the list are not run.
			HomerLogger.getInstance().severe(ex.getMessage());
		}
		
	}
	
	/**
	 * Execute multiple test cases.
	 *
	 * @throws Exception the exception
	 */
	public void executeMultipleTestCases() throws Exception {
		IRunTestCases	runTestCases;
		if(ExecutionSession.lstTestCase.isEmpty()) {
			HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
			System.exit(0);
		}
	    int count = ExecutionSession.lstTestCase.size();
	    int runTestCaseCount = 0;
	    // Pool size is the smaller of the case count and runNoofThreads. For example, 3 cases with
	    // 5 threads gives 3, and 10 cases with 4 threads gives 4.
	    if(ExecutionSession.lstTestCase.size() < HelperClass.baseModel.runNoofThreads ) {
	    	runTestCaseCount = ExecutionSession.lstTestCase.size();
	    }
	    else {
	    	runTestCaseCount = HelperClass.baseModel.runNoofThreads;
	    }  
             
        // newFixedThreadPool rejects a size of zero or less, so runNoofThreads must be at least 1
        // here.
        ExecutorService servicePool = Executors.newFixedThreadPool(runTestCaseCount);
        	int threadCnt = 0;
        	// Cases go out in batches of runTestCaseCount, and each batch must finish before the
        	// next starts. With 5 cases and 2 threads the batches are 2, 2 and 1. A shut-down pool
        	// is replaced at the top of each pass.
        	while(threadCnt < count) {
        		if(servicePool.isShutdown()){
        			servicePool = Executors.newFixedThreadPool(runTestCaseCount);
        		}
        		
        		for (int i=0; i < runTestCaseCount && threadCnt < count; i++) {
        			TestCase testCase = ExecutionSession.lstTestCase.get(threadCnt);
        			runTestCases = TestSetUp.getRunTestCase();
        			runTestCases.setTestCase(testCase);        			
        			// Each case gets a fresh runner from TestSetUp, which must also be Runnable
        			// for the pool to accept it.
        			servicePool.execute((Runnable) runTestCases);        			    
        			threadCnt++;
        			Thread.sleep(1000);
				}
        		servicePool.shutdown();
            	// Blocks the next batch until every task in this one ends, or until 8000 seconds
            	// pass.
            	servicePool.awaitTermination(8000, TimeUnit.SECONDS);
			}
        try {
        	SummaryReport report = new SummaryReport();
			report.generateSummaryReport();
		}
		catch(Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());			
		}		
	}
	
	
	/**
	 * Execute the Sauce Lab test cases and the local test cases in parallel.
	 *
	 * @throws Exception the exception
	 */
	public void executeOnSauceLab() throws Exception {
		NonBDDRunTestCases runTestCases;
		if(ExecutionSession.lstTestCase.isEmpty()) {
			HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
			System.exit(0);
		}
		// Splits the cases on sauceLabFlag. When no case is flagged, the local list stays the full
		// session list and no new list is built.
		List<TestCase> lstSauceLabTC = getSauceLabTC();
		List<TestCase> lstLocalExecTC = ExecutionSession.lstTestCase;
        if(lstSauceLabTC.size() > 0) {
        	lstLocalExecTC = getLocalExecTC();
        }
        SauceLabLocalExecHelper  sauceLabLocalExecHelper = null;
        Thread sauceLabLocalThread = null; 
        if(lstSauceLabTC.size() > 0 || (lstSauceLabTC.size() == 0 && lstLocalExecTC.size() > 0)) {
        	sauceLabLocalExecHelper = new SauceLabLocalExecHelper();
        	sauceLabLocalExecHelper.lstLoclExecTC = lstLocalExecTC;
        	// The local cases run on their own thread, alongside the Sauce Labs batches submitted
        	// below.
        	sauceLabLocalThread = new Thread(sauceLabLocalExecHelper);
        	sauceLabLocalThread.start();
        }
        
        int count = lstSauceLabTC.size();
	    int runTestCaseCount = 0;
	    
	    // Same sizing rule as the multi-thread run, except that an empty Sauce Labs list gives 0,
	    // and then no pool is created and the batch loop is skipped.
	    if(lstSauceLabTC.size() != 0 && lstSauceLabTC.size() < HelperClass.baseModel.runNoofThreads ) {
	    	    runTestCaseCount = lstSauceLabTC.size();
	    }
	    else if(lstSauceLabTC.size() == 0) {
	    		runTestCaseCount = 0;
	    }
	    else {
	    		runTestCaseCount = HelperClass.baseModel.runNoofThreads;
	    }  
	    ExecutorService servicePoolSauceLab = null;
	    if(runTestCaseCount > 0) {
            servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
	    }
	    int threadCnt = 0;
	    if(count != 0) {
	    	    while(threadCnt < count) {
	    	    	    // Each batch shuts its pool down, so the next pass needs a new pool of the
	    	    	    // same size.
	    	    	    if(servicePoolSauceLab.isShutdown()){
	    	    	    	    servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);	    			
	    	    	    }	
    			
	    	    	    for (int i=0; i < runTestCaseCount && threadCnt < count; i++) {
	    	    	    	    TestCase testCase = lstSauceLabTC.get(threadCnt);
	    	    	    	    // A new runner per case, because each one holds its own test case
	    	    	    	    // and runs on its own pool thread.
	    	    	    	    runTestCases = new NonBDDRunTestCases();
	    	    	    	    runTestCases.setTestCase(testCase);        			
	    	    	    	    servicePoolSauceLab.execute(runTestCases);        			    
	    	    	    	    threadCnt++;
	    	    	    	    Thread.sleep(1000);
	    	    	    }
	    	    	    servicePoolSauceLab.shutdown();
	            			servicePoolSauceLab.awaitTermination(8000, TimeUnit.SECONDS);
	    	    }
	    }
                
        
        // The helper is always created above: an empty list exits earlier, and otherwise Sauce
        // Labs or local cases exist. The summary below must wait for the local cases, so this
        // polls the helper's flag every 50 ms.
        while(!sauceLabLocalExecHelper.isLocalExecutionCompleted)  {
        	Thread.sleep(50);
	    }

	    try {
	        	SummaryReport report = new SummaryReport();
	        	report.generateSummaryReport();
	    }
	    catch(Exception ex) {
	    		HomerLogger.getInstance().severe(ex.getMessage());	
	    }		
		
	}
	
	
	
	/**
	 * Collects the test cases flagged for Sauce Lab execution.
	 *
	 * @return the lst sauce lab tc
	 */
	private List<TestCase> getSauceLabTC() {
		List<TestCase> lstSauceLabTc = new ArrayList<TestCase>();
		for (TestCase testCase : ExecutionSession.lstTestCase) { 
			if(testCase.sauceLabFlag) {
				lstSauceLabTc.add(testCase);
			}
		}
		return lstSauceLabTc;
	}
	
	
	/**
	 * Collects the test cases to be executed locally.
	 *
	 * @return the loc exec tc
	 */
	private List<TestCase> getLocalExecTC() {
		List<TestCase> lstLocalExecTc = new ArrayList<TestCase>();
		for (TestCase testCase : ExecutionSession.lstTestCase) { 
			if(!testCase.sauceLabFlag) {
				lstLocalExecTc.add(testCase);
			}
		}
		return lstLocalExecTc;
	}
	
	/**
	 * Execute on grid parallely.
	 *
	 * @throws Exception the exception
	 */
	public void executeonGridParallely() throws Exception {
		
		NonBDDRunTestCases runTestCases;
	    
		int count = ExecutionSession.lstTestCase.size();
	    int runTestCaseCount = 0;
	    // Pool size is the smaller of the case count and the grid node count. For example, 6 cases
	    // on 4 nodes gives 4.
	    if(ExecutionSession.lstTestCase.size() < ExecutionSession.lstGridNode.size() ) {
	    	runTestCaseCount = ExecutionSession.lstTestCase.size();
	    }
	    else {
	    	runTestCaseCount = ExecutionSession.lstGridNode.size();
	    }  
             
        // Needs at least one case and one grid node, since a pool of size zero is rejected.
        ExecutorService servicePool = Executors.newFixedThreadPool(runTestCaseCount);
        	int gridExecCnt = 0;
        	while(gridExecCnt < count) {
        		
        		if(servicePool.isShutdown()){
        			servicePool = Executors.newFixedThreadPool(runTestCaseCount);
        		}
        		
        		for (int i=0; i < runTestCaseCount && gridExecCnt < count; i++) {
        			TestCase testCase = ExecutionSession.lstTestCase.get(gridExecCnt);
        			// Blocks until some node is free and marks it taken, so cases are only handed
        			// out as fast as nodes free up.
        			testCase.currentGrid = getAvailableGrid();
        			runTestCases = new NonBDDRunTestCases();
        			runTestCases.setTestCase(testCase);        			
        			servicePool.submit(runTestCases);        			    
        			gridExecCnt++;
        			Thread.sleep(200);
				}		
        	}
        	// Unlike the other batched modes, the pool stays open for all submissions and is shut
        	// down once at the end, with up to 8000 seconds to finish.
        	servicePool.shutdown();
        	servicePool.awaitTermination(8000, TimeUnit.SECONDS);
        try {
        	SummaryReport report = new SummaryReport();
			report.generateSummaryReport();
			// Failed cases go to Excel here as well as after runTestCases returns.
			ExcelHelper.addFailedTCToExcel();
		}
		catch(Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());			
		}
	}

	
	
	/**
	 * Gets the available grid.
	 *
	 * @return the available grid
	 */
	public GridNode getAvailableGrid() {
		GridNode gridNode = null;
		boolean isGridNodeAvailable = false;
		// Spins with no pause until a node becomes available. It never returns if lstGridNode is
		// empty or no node is ever freed. Freeing happens elsewhere, for example in the failure
		// paths of runOneIteration.
		while(!isGridNodeAvailable) {
			for (GridNode node : ExecutionSession.lstGridNode) {		
				if(node.isAvailable) {
					gridNode = node;
					// Claims the first free node in list order, so no other caller of this method
					// can take it until isAvailable is set back to true.
					gridNode.isAvailable = false;
					isGridNodeAvailable = true;
					break;					
				}
			}		
						
		}
		return gridNode;
		
	}
	
	
	/**
	 * Executes each test case in all browsers in parallel, one test case after another.
	 *
	 * @throws Exception the exception
	 */
	public void executeMultipleBrowsers() throws Exception { 
		long execution_time = 0;
		long timeTaken = 0;
		List<TestCase> lstTCMultiBrowser = new ArrayList<TestCase>();
		List<TestCase> lstRunTC = new ArrayList<TestCase>();  
		// Each base case runs in all its browser variants at once, and the next base case starts
		// only after they all end.
		for (TestCase tstCase : ExecutionSession.lstTestCase) {  
			lstRunTC.clear();
			execution_time = 0;
			// One thread per configured browser, so every variant of the current case can run at
			// the same time.
			ExecutorService servicePool = Executors.newFixedThreadPool(HelperClass.baseModel.lstRunBrowsers.size());
			for (TestCase browserTstCase : ExecutionSession.lstAllBrowsersTC) {
				timeTaken = 0;
				// A variant belongs to the base case when their test case names are equal.
				if(tstCase.testCaseName.equals(browserTstCase.testCaseName.toString())){
					lstRunTC.add(browserTstCase);
					long startTime = System.currentTimeMillis();
					TestCase currentTestCase = browserTstCase;
					// startTime is stamped on the shared variant object before submission, and the
					// duration sum below reads it later.
					currentTestCase.startTime = startTime;
					NonBDDRunTestCases runTestCases = (NonBDDRunTestCases) TestSetUp.getRunTestCase();
					runTestCases.setTestCase(currentTestCase);
					servicePool.submit(runTestCases);
				}				
			}
			servicePool.shutdown();
			servicePool.awaitTermination(8000,TimeUnit.SECONDS);
			Report rptTCMultiBrowser = new Report();
			// lstRunTC is cleared at the top of each pass and reused, so it holds only the current
			// case's variants when it reaches the report.
			rptTCMultiBrowser.generateMultiBrowserDetailedReport(lstRunTC);
		}
		for (TestCase tstCase : ExecutionSession.lstTestCase) {
			for (TestCase browserTstCase : ExecutionSession.lstAllBrowsersTC) {
				if(tstCase.testCaseName.equals(browserTstCase.testCaseName.toString())){
					// Adds up each variant's run time rather than wall-clock time. Variants of
					// 1000→4000 ms and 1200→5200 ms add 3000 + 4000 = 7000 ms.
					execution_time += browserTstCase.endTime - browserTstCase.startTime;
				}				
			}
		}
		try {
			SummaryReport report = new SummaryReport();
			report.generateSummaryReport(execution_time);
			// Opens the summary directly in this mode, whatever the Jenkins setting.
			report.openHTMLSummaryReport();
		}
		catch(Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());			
		}
	}
	
	
	/**
	 * Executes each test case on the grid for all browsers.
	 *
	 * @throws Exception the exception
	 */
	public void executeonGridMultiBrowser() throws Exception { 
		long execution_time = 0;
		long timeTaken = 0;
		List<TestCase> lstTCMultiBrowser = new ArrayList<TestCase>();
		List<TestCase> lstRunTC = new ArrayList<TestCase>();
		// Replaced with a new empty list, so it records only the cases finished in this grid run.
		ExecutionSession.lstTestCaseExecuted = new ArrayList<TestCase>(); 
		for (TestCase tstCase : ExecutionSession.lstTestCase) { 
			lstRunTC.clear();
			execution_time = 0;
			// Pool size equals the node count, so each variant can take its own node.
			ExecutorService servicePool = Executors.newFixedThreadPool(ExecutionSession.lstGridNode.size());
			for (TestCase browserTstCase : ExecutionSession.lstAllBrowsersTC) {
				timeTaken = 0;
				if(tstCase.testCaseName.equals(browserTstCase.testCaseName.toString())){
					lstRunTC.add(browserTstCase);
					long startTime = System.currentTimeMillis();
					TestCase currentTestCase = browserTstCase;
					currentTestCase.startTime = startTime;
					NonBDDRunTestCases runTestCases = (NonBDDRunTestCases) TestSetUp.getRunTestCase();
					runTestCases.setTestCase(currentTestCase);
					servicePool.submit(runTestCases);
				}				
			}
			servicePool.shutdown();
			// Waits up to 2000 seconds per base case, a shorter limit than the 8000 seconds in the
			// local multi-browser run.
			servicePool.awaitTermination(2000,TimeUnit.SECONDS);
			Report rptTCMultiBrowser = new Report();
			// The base case is recorded as executed before its detailed report is written.
			ExecutionSession.lstTestCaseExecuted.add(tstCase);
			rptTCMultiBrowser.generateMultiBrowserDetailedReport(lstRunTC);			
		}
		for (TestCase tstCase : ExecutionSession.lstTestCase) {
			for (TestCase browserTstCase : ExecutionSession.lstAllBrowsersTC) {
				if(tstCase.testCaseName.equals(browserTstCase.testCaseName.toString())){
					execution_time += browserTstCase.endTime - browserTstCase.startTime;
				}				
			}
		}
		try {
			SummaryReport report = new SummaryReport();
			report.generateSummaryReport(execution_time);
			report.openHTMLSummaryReport();
		}
		catch(Exception ex) {
			HomerLogger.getInstance().severe(ex.getMessage());			
		}	
	}
	
	
	/**
	 * Executes TestCases on SauceLab for multiple Browsers simultaneously.
	 *
	 * @throws Exception the exception
	 */
	public void executeMultiBrowserSauceLab() throws Exception {
		NonBDDRunTestCases runTestCases;
		List<TestCase> lstSauceLabTC = ExecutionSession.lstTestCase;
        int count = lstSauceLabTC.size();
	    int runTestCaseCount = 0;
	    
	    // Pool size is the smaller of the case count and runNoofThreads. An empty list falls to
	    // the else branch, but count is 0 then, so no task is submitted.
	    if(ExecutionSession.lstTestCase.size() != 0 && ExecutionSession.lstTestCase.size() < HelperClass.baseModel.runNoofThreads ) {
	    	runTestCaseCount = ExecutionSession.lstTestCase.size();
	    }
	    else {
	    	runTestCaseCount = HelperClass.baseModel.runNoofThreads;
	    }  
	    ExecutorService servicePoolSauceLab = null;
	    if(runTestCaseCount > 0) {
            servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
	    }
	    int threadCnt = 0;
	    // Holds the list indices of the cases submitted and not yet seen as finished.
	    List<Integer> lstTestCasesInExecution = new ArrayList<Integer>();
	    int runningThreadCont = 0;
	    int testCaseIndex = -1;
	    if(count != 0) {
	    	while(threadCnt < count) {
	    		if(servicePoolSauceLab.isShutdown()){
	    	         servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);	    			
	    		}
	    		// Once a case is running, a slot frees up only after some running case
	    		// finishes. Its index is removed, a fresh single-thread executor takes the next
	    		// case, and the running count drops by one. With 3 threads and 5 cases, cases 0 to
	    		// 2 start at once, and cases 3 and 4 each wait for a finish.
	    		if(lstTestCasesInExecution.size() >= 1) {
	    			testCaseIndex = getTestCaseExecuted(lstTestCasesInExecution,lstSauceLabTC);
	    			// The cast picks remove(Object), which removes by value. remove(int) would
	    			// remove by position: with [3, 4] and case 4 finished, remove(4) would be out
	    			// of range.
	    			lstTestCasesInExecution.remove((Integer)testCaseIndex);
	    			servicePoolSauceLab.shutdown();
	    			// The old pool is shut down, but its running tasks keep going. The replacement
	    			// has one thread, which is enough because exactly one slot was freed.
	    			servicePoolSauceLab = Executors.newSingleThreadExecutor();	
	    			runningThreadCont--;
	    		}
	    		while(runningThreadCont < runTestCaseCount && threadCnt < count) {
	    			runningThreadCont++;
	    			lstTestCasesInExecution.add(threadCnt);  
	        			TestCase testCase = lstSauceLabTC.get(threadCnt);
	        			runTestCases = new NonBDDRunTestCases();
	        			// Tells the runner to take its multi-browser path for this case.
	        			runTestCases.executeMultiBrowser = true;
	        			runTestCases.setTestCase(testCase);        			
	        			servicePoolSauceLab.execute(runTestCases);        			    
	        			threadCnt++;
	        			Thread.sleep(800);  
	        		}
	    	}
	    	servicePoolSauceLab.shutdown();
	    	// The last pool gets up to 15000 seconds. Earlier pools were only shut down, not
	    	// awaited, so the flag polling below covers them.
	    	servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
	    }
	    // Waits on the per-case flags, since cases submitted to pools that were replaced are not
	    // covered by this awaitTermination.
	    waitForTestCaseExecuted(lstSauceLabTC);
	    try {
	    	SummaryReport report = new SummaryReport();
	    	report.generateSummaryReport();
	    }
	    catch(Exception ex) {
	    	HomerLogger.getInstance().severe(ex.getMessage());	
	    }		
		
	}
	
	/**
	 * Verify if any of test case execution completed in the list of given test cases
	 * Return the execution completed test case
	 */
	public int getTestCaseExecuted(List<Integer> lstTcToBeexecuted,List<TestCase> lstSauceLabTc) {  
		int returnTCIndex = -1;
		boolean anyExecCompleted = false;  
		// Busy-waits with no pause until a case finishes, so the -1 default is never returned. It
		// never returns if no listed case ever completes.
		while(!anyExecCompleted) {
			for (Integer testCaseIndex : lstTcToBeexecuted) {
				// A case counts as finished only when it has an overall result and its
				// executionCompleted flag is set. It returns the first such index in list order.
				if(lstSauceLabTc.get(testCaseIndex).overAllResult != null && lstSauceLabTc.get(testCaseIndex).executionCompleted) {
					returnTCIndex = testCaseIndex;
					anyExecCompleted = true;
					break;
				}
			}				
		}		
		return returnTCIndex;
	}
	
	
	/**
	 * Waits till all test cases in a session were execuetd 
	 */
	public void waitForTestCaseExecuted(List<TestCase> lstSauceLabTc) {
		boolean allTCExecute = false;
		List<TestCase> lstTCNotExecuted = new ArrayList<TestCase>();
		boolean fstExecution = true;
		Date start = new Date();
		Date end = new Date();
		start = new Date();
		while(!allTCExecute) {
			allTCExecute = false;
			boolean tcExecutionCompleted = true;
			// The first pass scans every case and keeps the ones with a result but no completion
			// flag. Later passes check only those kept cases.
			if(!fstExecution) {
				for (TestCase testCase : lstTCNotExecuted) {
					// A case whose overAllResult is still null is never treated as pending, so it
					// does not hold up the wait.
					if(testCase.overAllResult != null && !testCase.executionCompleted){
						tcExecutionCompleted = false;
						break;  
					}
				}
				if(tcExecutionCompleted) {
					allTCExecute = true;
				}
			}
			else {
				for (TestCase testCase : lstSauceLabTc) {
					if(testCase.overAllResult != null && !testCase.executionCompleted) {
						lstTCNotExecuted.add(testCase);
						tcExecutionCompleted = false;
					}
				}
				if(tcExecutionCompleted) {
					allTCExecute = true;
				}
				fstExecution = false;
			}
			// Gives up after 1,000,000 ms, about 16.7 minutes, from the start of the wait, whether
			// or not the cases are done.
			if(allTCExecute || (end.getTime() - start.getTime()) >= 1000000) {
				break;
			}	
			end = new Date();
		}	
	}
	
	
	
	/**
	 * Run sauce in multiple platforms simultaneously.
	 *
	 * @param testCase the test case
	 * @throws Exception the exception
	 */
	public static void runSauceMultiBrowser(TestCase testCase) throws Exception {
		NonBDDRunTestCases runTestCases;
		if(ExecutionSession.lstTestCase.isEmpty()) {
    		HomerLogger.getInstance().severe("Please select 'Yes' in RunManager.xls file, No test case has been selected for execution.");
    		System.exit(0);
    	}
		
		// One thread per configured Sauce Labs capability. At least one capability is needed,
		// since the pool is only created when the count is above zero.
		int runTestCaseCount = ExecutionSession.lstSauceCapability.size();
		ExecutorService servicePoolSauceLab = null;
	    if(runTestCaseCount > 0) {
          servicePoolSauceLab = Executors.newFixedThreadPool(runTestCaseCount);
	    }
	    
	    // Gets the platform variants stored for this case name. The map must hold an entry for the
	    // name.
	    List<TestCase> lstSauceTC = ExecutionSession.multiBrowserMap.get(testCase.testCaseName);
	    for (TestCase browserTc : lstSauceTC) {
	    	runTestCases = new NonBDDRunTestCases();
	    	runTestCases.setTestCase(browserTc);
	        servicePoolSauceLab.execute(runTestCases);
	        Thread.sleep(700);			
		}	    	    
	    servicePoolSauceLab.shutdown();
        servicePoolSauceLab.awaitTermination(15000, TimeUnit.SECONDS);
        // Rolls the variants' step counts up into the base case, so it carries one combined result
        // before the report is written.
        setSauceLabTcStatus(testCase,lstSauceTC);
        Report rptTCMultiBrowser = new Report();
		rptTCMultiBrowser.generateSauceMultiBrowser(lstSauceTC);		
	}
	
	
	/**
	 * Run one iteration of the test case.
	 *
	 * @param testCase            object of the test case.
	 * @throws Exception the exception
	 */
	public static void runOneIteration(TestCase testCase) throws Exception {

		String className = null;
		Class<?> clazz = null;
		Class<?> superClazz = null;
		Object classInstance = null;
		StringBuilder errorLogBuilder = new StringBuilder();
		try {
			// Category names match after lower-casing and trimming on both sides, and the first
			// match wins. The class must be in the com.ixrovel.executionclasses package.
			for(CategoryClass category : ExecutionSession.lstCategoryClass) {
				if(category.getCategoryName().toLowerCase().trim().equals(testCase.category.toLowerCase().trim())) {
					className = "com.ixrovel.executionclasses." +category.getClassName();
					break;
				}
			}
			// This configuration error ends the process with status 1, so the caller sees the run
			// failed.
			if(className == null) {
				HomerLogger.getInstance().severe("Class Name in ExecutionClassConfig.xml and Category in RunManager.xls does not match. Please make sure classname and category name should be same.");
				System.exit(1);
			}
			
			clazz = Class.forName(className);
			Constructor<?> constructor = null;
			// The execution class needs a public constructor that takes a TestCase.
			constructor = clazz.getConstructor(TestCase.class);
			classInstance = constructor.newInstance(testCase);
			// The report hooks below are looked up with getDeclaredMethod on this direct
			// superclass, so they must be declared on it and not on a class further up.
			superClazz = Class.forName(classInstance.getClass().getSuperclass().getName());

			Method testCaseNameMethod = null;			
			// Builds the method name from the case name. For example, "Add item (new)" becomes
			// "Add_item__new_", then "__" collapses to get "Add_item_new_", then the trailing
			// underscore is dropped to get "Add_item_new", and the last step gives "add_item_new".
			String testCaseMethodName = testCase.testCaseName.replace(" ", "_").replace(".", "_").replace(",", "_").replace("  ","_").replace("/", "_");
			testCaseMethodName = testCaseMethodName.replace("+", "_").replace("-", "_").replace("(", "_").replace(")", "_");
			String methodName = testCaseMethodName.replaceAll("\\P{Alnum}", "_").replace(" ","_").replace("__", "_");
			// An empty case name makes substring throw here, and the general catch below logs it.
			if(methodName.substring(methodName.length() - 1).equalsIgnoreCase("_")) {
				methodName = methodName.substring(0,(methodName.length() - 1));
			}
			// Guava's camel conversion lower-cases the first word. A name with no capitals after
			// its first letter becomes all lower case.
			methodName = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, methodName);
			try {
				// getMethod finds only public methods with no parameters, including inherited
				// ones.
				testCaseNameMethod = classInstance.getClass().getMethod(methodName);
			}
			catch(NoSuchMethodException ex) {
				// A missing test method closes the case, prints a stub to implement, and ends the
				// process with status 1.
				Method endTestCaseMethod = superClazz.getDeclaredMethod("endTestCase");
				endTestCaseMethod.invoke(classInstance);
				showMethodSignature(methodName, className,testCase.testCaseName);
				System.exit(1);
			}

			// The header is written before the test method runs, so the report has a header even
			// when the method fails.
			Method generateMthdMethod = superClazz.getDeclaredMethod("generateHeader");
			generateMthdMethod.invoke(classInstance);        	        	  	

			try {
				// An exception thrown inside the test method arrives wrapped in
				// InvocationTargetException, and the catch below unwraps it.
				testCaseNameMethod.invoke(classInstance);        	        		
			}
			catch(InvocationTargetException iTE) {
				HomerLogger.getInstance().severe("Exception occured while invoking " + testCaseNameMethod);
				exceptionOccured = true;
				System.out.println("Target Invocation Exception : " + iTE.getTargetException().getMessage());
				// A target exception with the message "Custom Error" gets no extra error step.
				if(!"Custom Error".equals(String.valueOf(iTE.getTargetException().getMessage()).trim())) {
					if(String.valueOf(iTE.getTargetException().getMessage()).contains("Error communicating with the remote browser")){
						Method addErrorStepMethod = superClazz.getDeclaredMethod("browserClosedStep");
						addErrorStepMethod.invoke(classInstance);
					}
					else {
						Method addErrorStepMethod = superClazz.getDeclaredMethod("addErrorStep") ;
						addErrorStepMethod.invoke(classInstance);
					}
				}

				// The log gets the target exception followed by its stack trace, one frame per
				// line.
				errorLogBuilder.append(iTE.getCause());
				errorLogBuilder.append("\n");  				
				StackTraceElement[] elements = iTE.getCause().getStackTrace();

				for (StackTraceElement element : elements) {
					errorLogBuilder.append(element.toString());
					errorLogBuilder.append("\n");
				}
				HomerLogger.logTestCaseError(testCase, errorLogBuilder.toString());				
			}
			finally {
				// Runs after both success and a test-method failure, so the footer is written and
				// the case is closed either way.
				Method generateFooterMthd = superClazz.getDeclaredMethod("generateFooter");
				generateFooterMthd.invoke(classInstance);
				Method endTestCaseMthd = superClazz.getDeclaredMethod("endTestCase"); 
				endTestCaseMthd.invoke(classInstance);
			}
		}
		catch(ClassNotFoundException ex) {
			// A category mapped to a class that cannot be loaded ends the process with status 1.
			HomerLogger.getInstance().severe("Class " + className + " was not found. Please make sure " + className + " class should exist before execution");
			System.exit(1);
		}
		catch(Exception ex){
			HomerLogger.getInstance().severe("Exception thrown while invoking the class " + className);
			// The case is over, so its grid node is freed before the report calls below, which throw
			// when the case got no driver.
			if(testCase.currentGrid != null)
				testCase.currentGrid.isAvailable = true;
			exceptionOccured = true;
			// Without an instance (its constructor threw) there is no report to write to.
			if(classInstance != null) {
				Method addErrorStepMethod = superClazz.getDeclaredMethod("addErrorStep");
				addErrorStepMethod.invoke(classInstance);

				Method generateFooterMethod = superClazz.getDeclaredMethod("generateFooter");
				generateFooterMethod.invoke(classInstance);   

				Method endTestCaseMethod = superClazz.getDeclaredMethod("endTestCase"); 
				endTestCaseMethod.invoke(classInstance);   
			}

			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			errorLogBuilder.append(cause);
			errorLogBuilder.append("\n");  				
			StackTraceElement[] elements = cause.getStackTrace();

			for (StackTraceElement element : elements) {
				errorLogBuilder.append(element.toString());
				errorLogBuilder.append("\n");
			}
			HomerLogger.logTestCaseError(testCase, errorLogBuilder.toString());
		}
		finally {
			errorLogBuilder.delete(0, errorLogBuilder.length());
			errorLogBuilder = null;
		}        
	}
	
	
	/**
	 * Runs test case for multiple times.
	 *
	 * @param testCase the test case
	 * @param iterationCount the iteration count
	 * @throws Exception the exception
	 */
	public static void runMultipleIterations(TestCase testCase, int iterationCount) throws Exception {
		String className = null;
		Class<?> clazz = null;
		Class<?> superClazz = null;
		Object classInstance = null;
		StringBuilder errorLogBuilder = new StringBuilder();

		try {  
			for(CategoryClass category : ExecutionSession.lstCategoryClass) {
				if(category.getCategoryName().toLowerCase().trim().equals(testCase.category.toLowerCase().trim())) {
					className = "com.ixrovel.executionclasses." +category.getClassName();
					break;
				}
			}

			// If no category matched, className stays null, forName throws, and the general catch
			// below handles it with no instance.
			clazz = Class.forName(className);   
			Constructor<?> constructor = clazz.getConstructor(TestCase.class);
			classInstance = constructor.newInstance(testCase);
			superClazz = Class.forName(classInstance.getClass().getSuperclass().getName());

			Method totalIterationCntMthd = superClazz.getDeclaredMethod("setTotalIterationCount",int.class);
			Object[] paramArray = {iterationCount};
			// The total iteration count is set before the header is written, so the header can use
			// it.
			totalIterationCntMthd.invoke(classInstance, paramArray);

			Method generateMthdMethod = superClazz.getDeclaredMethod("generateHeader");
			generateMthdMethod.invoke(classInstance);        	  

			String testCaseMethodName = testCase.testCaseName.replace(" ", "_").replace(".", "_").replace(",", "_").replace("  ","_").replace("/", "_");
			testCaseMethodName = testCaseMethodName.replace("+", "_").replace("-", "_").replace("(", "_").replace(")", "_");
			String methodName = testCaseMethodName.replaceAll("\\P{Alnum}", "_").replace(" ","_").replace("__", "_");
			if(methodName.substring(methodName.length() - 1).equalsIgnoreCase("_")) {
				methodName = methodName.substring(0,(methodName.length() - 1));
			} 
			methodName = CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_CAMEL, methodName);
			
			Method testCaseNameMethod = null;
			try {
				testCaseNameMethod = classInstance.getClass().getMethod(methodName);
			}
			catch(NoSuchMethodException ex) {
				Method endTestCaseMethod = superClazz.getDeclaredMethod("endTestCase");
				endTestCaseMethod.invoke(classInstance);
				showMethodSignature(methodName, className,testCase.testCaseName);
				System.exit(1);
			}
			
        	// Iterations are numbered from 1, and each is announced to the instance before its
        	// run.
        	for (int i=1; i<=iterationCount; i++) {
        		HomerLogger.getInstance().info("Current Iteration is " + i);
        		Method currentIterationMthd = superClazz.getDeclaredMethod("setToCurrentIteration",int.class);
        		Object[] currentItrParamArray = {i};
        		currentIterationMthd.invoke(classInstance,currentItrParamArray);
        		Thread.sleep(500);
        		try {
        			testCaseNameMethod.invoke(classInstance);
				
				} catch (InvocationTargetException iTE) {
					HomerLogger.getInstance().severe("Exception occured while invoking " + testCaseNameMethod);
					// A "Custom Error" failure gets no error step, but it still sets the flag and
					// is logged below. Other failures add an error step.
					if("Custom Error".equals(String.valueOf(iTE.getTargetException().getMessage()).trim())) {
						System.out.println("Exception caught as link is not present");
					}
					else {
						if(String.valueOf(iTE.getTargetException().getMessage()).contains("Error communicating with the remote browser")) {
							Method addErrorStepMethod = superClazz.getDeclaredMethod("browserClosedStep") ;
							addErrorStepMethod.invoke(classInstance);
							// A lost remote browser stops the remaining iterations, and the footer
							// and endTestCase below still run.
							break;
						}
						else{
							Method addErrorStepMethod = superClazz.getDeclaredMethod("addErrorStep") ;
							addErrorStepMethod.invoke(classInstance);
						}
					}					
					exceptionOccured = true;
					errorLogBuilder.append(iTE.getCause());
					errorLogBuilder.append("\n");
					StackTraceElement[] elements = iTE.getCause().getStackTrace();

					for (StackTraceElement element : elements) {
						errorLogBuilder.append(element.toString());
						errorLogBuilder.append("\n");
					}
					HomerLogger.logTestCaseError(testCase, errorLogBuilder.toString());
				}        		
			}

			// Unlike runOneIteration, the footer and endTestCase here are not in a finally block.
			// If they throw, the catch below adds an error step and calls endTestCase.
			Method generateFooterMthd = superClazz.getDeclaredMethod("generateFooter");
			generateFooterMthd.invoke(classInstance);

			Method endTestCaseMthd = superClazz.getDeclaredMethod("endTestCase"); 
			endTestCaseMthd.invoke(classInstance);
			
		}
		catch(Exception ex){
			HomerLogger.getInstance().severe("Exception thrown while invoking the class " + className);
			// The case is over, so its grid node is freed before the report calls below, which throw
			// when the case got no driver.
			if(testCase.currentGrid != null)
				testCase.currentGrid.isAvailable = true;
			// Without an instance (no class for the category, or its constructor threw) there is
			// no report to write to.
			if(classInstance != null) {
				Method addErrorStepMethod = superClazz.getDeclaredMethod("addErrorStep") ;
				addErrorStepMethod.invoke(classInstance);
			}

			exceptionOccured = true;  
			Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
			errorLogBuilder.append(cause);
			errorLogBuilder.append("\n");
			StackTraceElement[] elements = cause.getStackTrace();

			for (StackTraceElement element : elements) {  
				errorLogBuilder.append(element.toString());
				errorLogBuilder.append("\n");
			}
			HomerLogger.logTestCaseError(testCase, errorLogBuilder.toString());

			if(classInstance != null) {
				Method endTestCaseMthd = superClazz.getDeclaredMethod("endTestCase"); 
				endTestCaseMthd.invoke(classInstance);
			}
		}  
	}
	
	/**
	 * Sets the sauce lab TC status.
	 *
	 * @param testCase the test case
	 * @param lstSauceTc the lst sauce tc
	 */
	public static void setSauceLabTcStatus(TestCase testCase,List<TestCase> lstSauceTc) {
		// Sums steps over all variants. For example, variants with (5 passed, 0 failed) and (4, 1)
		// give 9 passed and 1 failed, so the result is FAIL. An empty list gives 0 and 0, so the
		// result is PASS.
		int noOfStepsPassed = 0;
		int noofStepsFailed = 0;
		for (TestCase sauceTC : lstSauceTc) {
			noOfStepsPassed += sauceTC.noOfStepsPassed;
			noofStepsFailed += sauceTC.noOfStepsFailed;
		}
		testCase.noOfStepsPassed = noOfStepsPassed;
		testCase.noOfStepsFailed = noofStepsFailed;
		if(noofStepsFailed > 0) {
			testCase.overAllResult = EnumClass.OverAllResult.FAIL;
		}
		else {
			testCase.overAllResult = EnumClass.OverAllResult.PASS;
		}
	}
	
	/**
	 * Prints the method signature in console when the implementing method for a test case name does not exist.
	 *
	 * @param methodName the method name
	 * @param className the class name
	 * @param testCaseName the test case name
	 */
	public static void showMethodSignature(String methodName,String className,String testCaseName){
		// Prints a ready-to-paste stub. For the name "loginTest" it prints "public void
		// loginTest() throws Exception {" followed by an empty body.
		System.out.println("\nPlease implement below method in class : " + className);
		System.out.println("\n/**\n" + 
				"* Method for test case - " +testCaseName+ "\n* @throws Exception\n" + 
				"*/");
		String methodSignature = "public void ";
		String argsPart = "()";
		String endPart = " throws Exception { \n \n}";
		methodSignature += methodName+argsPart+endPart;
		System.out.println(methodSignature);
	}
}

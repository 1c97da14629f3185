/*
 * Runs a list of test cases one after another on a thread, through the runner from TestSetUp, and
 * flags when the run ends.
 */
package com.ixrovel.helper;

import com.ixrovel.interfaces.IRunTestCases;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.TestCase;
import com.ixrovel.setup.TestSetUp;

import java.util.List;

public class SauceLabLocalExecHelper implements Runnable {

	public List<TestCase> lstLoclExecTC=null;
	public boolean isLocalExecutionCompleted=false;	
	public void executeTCLocally(){
		
		IRunTestCases runTestCases= TestSetUp.getRunTestCase();		
		try{
			
			for(TestCase testCase: this.lstLoclExecTC)
			{
				runTestCases.setTestCase(testCase);
				runTestCases.runTestCase();
			}
		}
		catch(Exception ex)
		{
			HomerLogger.getInstance().severe(ex.getMessage());		
		}
		finally{
			// Set in finally, so the flag turns true even when a test case throws and the rest are
			// skipped.
			isLocalExecutionCompleted=true;
		}
		
	}

	@Override
	public void run() {
		executeTCLocally();
	}

}

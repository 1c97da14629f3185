/*
 * Runnable that, on its own thread, builds a fresh ALMRest and calls addTestCaseToSuite with
 * currentThreadNo, printing any exception instead of rethrowing it.
 */
package com.ixrovel.interfaceimpl;

import com.ixrovel.helper.ALMRest;
import com.ixrovel.model.TestCase;

public class ALMRestParallelRunner implements Runnable{

	public TestCase testCase;
	public int currentThreadNo;
	
	public void createTestLabSuite() throws Exception {
		ALMRest almRest = new ALMRest();
		almRest.addTestCaseToSuite(currentThreadNo);
	}
	
	@Override
	public void run() {
		
		try {
			createTestLabSuite();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}

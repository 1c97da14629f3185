package com.ixrovel.helper;

import com.ixrovel.enums.EnumClass;
import com.ixrovel.model.TestCase;

/**
 * HP ALM REST client. (Skeleton: completed with the ALM work.)
 */
public class ALMRest {

	public boolean isConnected;

	public ALMRest() {
	}

	public ALMRest(TestCase testCase) throws Exception {
	}

	public void createTestLabFolder() throws Exception {
	}

	public void addTestCaseToSuite(int threadNo) throws Exception {
	}

	public void almUpdateTCStatus() throws Exception {
	}

	public void setFolderID() throws Exception {
	}

	public void updateALMOffline(String qcSuite, String testCaseName, String htmlReportPath, String htmlName,
			String screenShotFolder, String reportFolder, EnumClass.OverAllResult result, String browser)
			throws Exception {
	}
}

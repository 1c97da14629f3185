/*
 * Unit checks of the static ALMRest helpers the ALM jobs build on: splitting folder paths, mapping
 * results to run statuses and picking the test set of a case.
 */
package com.ixrovel.alm;

import static org.junit.Assert.assertEquals;

import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.ALMRest;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.TestCase;

import java.util.Arrays;

import org.junit.Test;

/**
 * The rules the ALM jobs rest on: folder path walking, status mapping, which set a case lands in.
 */
public class ALMRulesTest {

	@Test
	public void folderPathLevelsSkipEmptyNamesAndTheLeadingRoot() {
		// Both slash kinds split the path, empty parts drop out and a leading Root is skipped.
		assertEquals(Arrays.asList("Automation", "Nightly"), ALMRest.getFolderLevels("Root/Automation\\Nightly//"));
		// Names are trimmed, and Root is kept when it is not the first level.
		assertEquals(Arrays.asList("Automation", "Root"), ALMRest.getFolderLevels("/ Automation /Root"));
	}

	@Test
	public void resultsMapToALMRunStatus() {
		assertEquals("Passed", ALMRest.getALMStatus(EnumClass.OverAllResult.PASS));
		assertEquals("Failed", ALMRest.getALMStatus(EnumClass.OverAllResult.FAIL));
		assertEquals("Not Completed", ALMRest.getALMStatus(EnumClass.OverAllResult.WARNING));
		assertEquals("No Run", ALMRest.getALMStatus(EnumClass.OverAllResult.NA));
	}

	@Test
	public void aCaseLandsInItsALMTestLabSetElseTheModuleSet() {
		HelperClass.baseModel.runModuleToExecute = "Regression";
		TestCase testCase = new TestCase();
		testCase.almTestLabSet = " Smoke ";
		assertEquals("Smoke", ALMRest.getTestSetName(testCase));
		// A blank set name falls back to runModuleToExecute; above, the padded name was trimmed.
		testCase.almTestLabSet = "";
		assertEquals("Regression", ALMRest.getTestSetName(testCase));
	}
}

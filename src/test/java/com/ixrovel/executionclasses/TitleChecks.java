package com.ixrovel.executionclasses;

import com.ixrovel.enums.EnumClass.StepResult;
import com.ixrovel.model.TestCase;

/** A user's execution class for the tests' Title category. */
public class TitleChecks extends BaseExecutionClass {

	public TitleChecks(TestCase testCase) {
		super(testCase);
	}

	/** Test case "Title matches". */
	public void title_matches() {
		driver.get(dataTable.getCommonData("EnvironmentUrl"));
		String title = driver.getTitle();
		report.addReportStep("Title is Home", "Title was " + title, title.equals("Home") ? StepResult.PASS : StepResult.FAIL);
	}
}

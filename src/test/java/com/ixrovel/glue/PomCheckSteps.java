package com.ixrovel.glue;

import com.ixrovel.dao.DataClass;
import com.ixrovel.dao.Then;
import com.ixrovel.enums.EnumClass.StepResult;

/** A user's glue class that reads the home page object another class kept. */
public class PomCheckSteps extends BaseStepDefn {

	public PomCheckSteps(DataClass data) {
		super(data);
	}

	@Then("^pom the kept page greets \"([^\"]*)\"$")
	public void checkKeptPageGreeting(String text) {
		data.report.addReportStep("Greeting is " + text, "Greeting " + homePage.greeting(),
				homePage.greeting().equals(text) ? StepResult.PASS : StepResult.FAIL);
	}
}

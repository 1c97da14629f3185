package com.ixrovel.executionclasses;

import com.ixrovel.enums.EnumClass.StepResult;
import com.ixrovel.model.TestCase;

import org.openqa.selenium.By;

/** A user's execution class for the tests' Greeting category. */
public class GreetingChecks extends BaseExecutionClass {

	public GreetingChecks(TestCase testCase) {
		super(testCase);
	}

	/** Test case "Greeting is shown": greets the User of the data sheet. */
	public void greeting_is_shown() {
		driver.get(dataTable.getCommonData("EnvironmentUrl"));
		report.addReportStep("Greet " + dataTable.getData("User"), "Greeting was " + driver.findElement(By.id("greeting")).getText(),
				StepResult.PASS);
	}

	/** Test case "Missing element". */
	public void missing_element() {
		driver.get(dataTable.getCommonData("EnvironmentUrl"));
		driver.findElement(By.id("missing"));
	}

	/** Test case "Open the cart": fails with no message. */
	public void open_the_cart() {
		throw new AssertionError();
	}
}

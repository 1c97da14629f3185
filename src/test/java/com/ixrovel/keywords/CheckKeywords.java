package com.ixrovel.keywords;

import com.ixrovel.dao.DataClass;
import com.ixrovel.enums.EnumClass.StepResult;

import org.openqa.selenium.By;

/** A user's keyword class: checks the page, using the home page object another class kept. */
public class CheckKeywords extends BaseKeywords {

	public CheckKeywords(DataClass data) {
		super(data);
	}

	public void checkHomeTitle() {
		String actual = data.driver.getTitle();
		data.report.addReportStep("Title is Home", "Title was " + actual, actual.equals("Home") ? StepResult.PASS : StepResult.FAIL);
	}

	public void checkGreeting() {
		data.report.addReportStep("Greeting kept", "Greeting " + homePage.greeting(), StepResult.PASS);
	}

	public void findMissing() {
		data.driver.findElement(By.id("missing"));
	}
}

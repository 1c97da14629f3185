/*
 * Glue steps that open a separate Chrome through Driver beside data.driver, and that hold the run
 * for two seconds.
 */
package com.ixrovel.glue;

import com.ixrovel.dao.DataClass;
import com.ixrovel.dao.Driver;
import com.ixrovel.dao.Then;
import com.ixrovel.dao.When;
import com.ixrovel.enums.EnumClass.Browser;
import com.ixrovel.enums.EnumClass.StepResult;

import org.openqa.selenium.WebDriver;

/** A user's glue class: a second browser through Driver.getDriver, and a slow step. */
public class RunChoiceSteps {
	DataClass data;

	public RunChoiceSteps(DataClass data) {
		this.data = data;
	}

	@Then("^a second Chrome shows the home page too$")
	public void openInSecondChrome() throws Exception {
		WebDriver chrome = new Driver().getDriver(Browser.Chrome);
		chrome.get(data.dataTable.getCommonData("EnvironmentUrl"));
		data.report.addReportStep("Second Chrome", "Second Chrome title " + chrome.getTitle(), StepResult.PASS);
		// Only the extra browser is quit here; data.driver stays open for later steps.
		chrome.quit();
	}

	@When("^the page is read for two seconds$")
	public void readSlowly() throws InterruptedException {
		Thread.sleep(2000);
	}
}

/*
 * Step definitions matched to feature-file lines by the regular expressions in their annotations;
 * each step works through the shared DataClass, driving its browser and adding report steps.
 */
package com.ixrovel.glue;

import com.ixrovel.dao.And;
import com.ixrovel.dao.DataClass;
import com.ixrovel.dao.Given;
import com.ixrovel.dao.Then;
import com.ixrovel.dao.When;
import com.ixrovel.enums.EnumClass.StepResult;

import org.openqa.selenium.By;

/** A user's glue class for the tests' feature files. */
public class HomePageSteps {
	DataClass data;

	public HomePageSteps(DataClass data) {
		this.data = data;
	}

	@Given("^user opens the home page$")
	public void openHomePage() {
		data.driver.get(data.dataTable.getCommonData("EnvironmentUrl"));
		data.report.addReportStep("Open home page", "Opened " + data.driver.getCurrentUrl(), StepResult.PASS);
	}

	/**
	 * The quoted text is captured, so the line user reads "User" from data looks up User.
	 */
	@When("^user reads \"([^\"]*)\" from data$")
	public void readData(String key) {
		data.report.addReportStep("Read " + key, "Value " + data.dataTable.getData(key), StepResult.DONE);
	}

	@Then("^the title is \"([^\"]*)\"$")
	public void checkTitle(String title) {
		String actual = data.driver.getTitle();
		data.report.addReportStep("Title is " + title, "Title was " + actual,
				actual.equals(title) ? StepResult.PASS : StepResult.FAIL);
	}

	/**
	 * Unlike the pattern of checkTitle, the title is captured unquoted to the end of the line: the
	 * page title is Home gives Home.
	 */
	@Then("^the page title is (.*)$")
	public void checkPageTitle(String title) {
		checkTitle(title);
	}

	@When("^user waits \"([^\"]*)\" seconds$")
	public void waitSeconds(int seconds) {
	}

	@Then("^the cart is empty$")
	public void checkCartEmpty() {
		throw new AssertionError();
	}

	/**
	 * findElement throws when the page has no element of that id, so the step fails instead of
	 * passing.
	 */
	@And("^the page has no \"([^\"]*)\" element$")
	public void findMissingElement(String id) {
		data.driver.findElement(By.id(id));
	}
}

package com.ixrovel.keywords;

import com.ixrovel.dao.DataClass;
import com.ixrovel.enums.EnumClass.StepResult;
import com.ixrovel.pages.HomePage;

/** A user's keyword class: opens the home page, reads data, keeps the home page object. */
public class HomeKeywords extends BaseKeywords {

	public HomeKeywords(DataClass data) {
		super(data);
	}

	public void openHome() {
		data.driver.get(data.dataTable.getCommonData("EnvironmentUrl"));
		data.report.addReportStep("Open home page", "Opened " + data.driver.getCurrentUrl(), StepResult.PASS);
	}

	public void readUser() {
		data.report.addReportStep("Read User", "Value " + data.dataTable.getData("User"), StepResult.DONE);
	}

	public void keepHomePage() {
		homePage = new HomePage(data.driver);
	}
}

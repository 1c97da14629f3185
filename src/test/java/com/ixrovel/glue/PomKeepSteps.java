package com.ixrovel.glue;

import com.ixrovel.dao.DataClass;
import com.ixrovel.dao.Given;
import com.ixrovel.pages.HomePage;

/** A user's glue class that keeps the home page object. */
public class PomKeepSteps extends BaseStepDefn {

	public PomKeepSteps(DataClass data) {
		super(data);
	}

	@Given("^pom user keeps the home page$")
	public void keepHomePage() {
		data.driver.get(data.dataTable.getCommonData("EnvironmentUrl"));
		homePage = new HomePage(data.driver);
	}
}

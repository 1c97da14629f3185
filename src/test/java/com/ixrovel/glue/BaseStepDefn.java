package com.ixrovel.glue;

import com.ixrovel.dao.DataClass;
import com.ixrovel.pages.HomePage;

/** A user's base class of the page-object glue classes: its fields are the page objects they share. */
public class BaseStepDefn {
	protected DataClass data;
	protected HomePage homePage;

	public BaseStepDefn(DataClass data) {
		this.data = data;
	}
}

package com.ixrovel.keywords;

import com.ixrovel.dao.DataClass;
import com.ixrovel.pages.HomePage;

/** A user's base class of the keyword classes: its fields are the page objects they share. */
public class BaseKeywords {
	protected DataClass data;
	protected HomePage homePage;

	public BaseKeywords(DataClass data) {
		this.data = data;
	}
}

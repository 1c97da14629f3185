package com.ixrovel.pages;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;

/** A user's page object of the home page. */
public class HomePage {
	private WebDriver driver;

	public HomePage(WebDriver driver) {
		this.driver = driver;
	}

	public String greeting() {
		return driver.findElement(By.id("greeting")).getText();
	}
}

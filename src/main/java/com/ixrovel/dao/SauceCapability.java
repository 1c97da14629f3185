/*
 * Holds one browser, version and platform combination as public strings, all null by default.
 */
package com.ixrovel.dao;

public class SauceCapability {
	public String browser;
	public String version;
	public String platform;
}

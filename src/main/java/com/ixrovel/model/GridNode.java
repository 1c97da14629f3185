package com.ixrovel.model;

import com.ixrovel.enums.EnumClass;

/**
 * One node of GridSetting.xml; isAvailable is cleared while a GridParallel case runs on it.
 */
public class GridNode {
	public String nodeUrl;
	public boolean execute;
	public EnumClass.Browser browser;
	public String version;
	public EnumClass.Platform platform;
	public boolean executeOnGrid;
	public boolean isAvailable = true;
}

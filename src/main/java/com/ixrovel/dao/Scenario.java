/*
 * Holds one scenario's name, tags, feature, priority and step list, with flags for method
 * presence, added arguments and a data sheet, plus an iteration count that starts at 1.
 */
package com.ixrovel.dao;

import com.ixrovel.enums.EnumClass;

import java.util.List;

/**
 * This class holds the Scenario data
 *
 */
public class Scenario {
	public ScenarioType scenarioType;
	public String scenarioName = "";
	public String tags = "";
	public String featureTag = "";
	public List<Step> lstSteps;
	public EnumClass.Priority priority;
	public boolean allMethodsPresent = true;
	public boolean stepArgumentsAdded = false;
	public String featureFile = "";
	public int iteartionCnt = 1;
	public boolean hasDataSheet = true;
	
	

}

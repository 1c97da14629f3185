package com.ixrovel.dao;

import java.util.List;

/**
 * This class provides data structure for a test step
 *
 */
public class Step {
	public StepsType stepType;
	public String stepDesc;
	public String stepOriginalDesc;
	public String className;
	public String methodName;
	public String regex;
	public List<String> stepDataTableValParams;
	/**
	 * Argument lists start null, not empty, until they are assigned.
	 */
	public List <List<String>> lstArgumentsToPass = null;
	
	

}

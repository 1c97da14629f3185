package com.ixrovel.dao;

/**
 * This class provides DAO structure to hold Keyword data
 *
 */
public class Keyword {
	/**
	 * Holds a keyword's target method and argument; fields start empty or zero.
	 */
	public String className = "";
	public String methodName = "";
	public int noOfArgs = 0;
	public String argToPass = "";
}

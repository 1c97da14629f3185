/*
 * Records one annotated method: its annotation text, class name, method name and argument count.
 */
package com.ixrovel.dao;

public class AnnotationMap {
	public String annotation = "";
	public String className = "";
	public String methodName = "";
	public  int noOfArgs = 0;
}

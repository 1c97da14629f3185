package com.ixrovel.enums;

/**
 * Common Enums used in HOMER library
 * 
 * 
 *
 */
public class EnumClass {
	
	/**
	 * List of test case execution status possible values
	 * 
	 *
	 */
	public enum Status {
		NotStarted, InProgress, Completed
	}
	
	/**
	 * List of Overall result status value
	 * 
	 *
	 */
	public enum OverAllResult {
		/**
		 * Each result carries a numeric string code, "0" to "3", and getValue returns that code,
		 * not the constant name.
		 */
		NA("0"), PASS("1"), FAIL("2"), WARNING("3");

		private String value;

		private OverAllResult(String val) {
			this.value = val;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * List of test step Result status value
	 * 
	 *
	 */
	public enum StepResult {
		/**
		 * This is the per-step result. The overall result of a test case is OverAllResult, which
		 * adds NA.
		 */
		PASS,FAIL,WARNING,DONE
	}
	
	/**
	 * List of Browser types supported. 
	 * 
	 *
	 */
	public enum Browser {
		FireFox,
		Chrome,
		IE, 
		Safari,
		HtmlUnit
	}
	
	/**
	 * List of Runtype supported. 
	 * 
	 *
	 */
	public enum RunType {
		SingleThread,
		SauceLabs,
		SauceLabMultiBrowser,
		MultiThread,
		MultiBrowser,
		GridMultiBrowser,
		GridParallel
	}
	
	/**
	 * List of Operating System supported. 
	 * 
	 *
	 */
	public enum Platform {
		Windows,MAC, Android
		
	}
	
	/**
	 * List of priority assigned for testcase
	 * 
	 *
	 */
	public enum Priority {
		P1, P2, P3, ALL
	}
	
	/**
	 * List of source for test cases to be executed.
	 * 
	 *
	 */
	public enum RunSource {
		RunManager, TagsOrCondition, Feature, TagsAndCondition, TagsNotOrCondition, TagsNotAndCondition
	}
	
	public enum RunMode {
		BDD, Keyword, NonBDD
	}
	
	public enum Device {
		MAC, Android, IPad
	}
}

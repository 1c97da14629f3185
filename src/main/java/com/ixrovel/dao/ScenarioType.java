package com.ixrovel.dao;

/**
 * This enum provides different scenario types
 */
public enum ScenarioType {
	/**
	 * There are only two kinds: single iteration or multiple iterations.
	 */
	SingleIteration, MultipleIteration
}

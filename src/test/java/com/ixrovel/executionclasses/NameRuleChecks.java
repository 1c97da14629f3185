package com.ixrovel.executionclasses;

import com.ixrovel.NonBDDRunTest;
import com.ixrovel.model.TestCase;

/** An execution class whose superclass only records what the runner calls on it. */
public class NameRuleChecks extends NonBDDRunTest.Recorder {

	public NameRuleChecks(TestCase testCase) {
	}

	/** Test case "Add (Item) to cart". */
	public void add_Item_to_cart() {
		calls += " add_Item_to_cart";
	}
}

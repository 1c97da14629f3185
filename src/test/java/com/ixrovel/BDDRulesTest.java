/*
 * Tests the rules a BDD run relies on: which annotation map a step resolves to, what
 * ScenarioLoader reads from a Gherkin file, where iteration counts come from, and which data row a
 * read returns. Every test sets static ExecutionSession maps or HelperClass.baseModel fields
 * itself, because these are shared across tests. RunFolder is given file paths and pipe-separated
 * rows to lay out Excel or XML data under its dir.
 */
package com.ixrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.ixrovel.dao.AnnotationMap;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Scenario;
import com.ixrovel.dao.Step;
import com.ixrovel.dao.StepsType;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.AnnotionMethodUtility;
import com.ixrovel.helper.ExcelDataTable;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.helper.MethodsNotImplHelper;
import com.ixrovel.helper.ScenarioLoader;
import com.ixrovel.helper.XMLDataHelper;
import com.ixrovel.model.TestCase;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

/** The rules BDD runs rest on: step matching, the Gherkin the loader reads, iterations, data reads. */
public class BDDRulesTest {

	/**
	 * Builds a When step whose description and original description are equal. Each argument row
	 * is split on commas into one iteration's values, e.g. "a,1" gives [a, 1]. With no rows,
	 * lstArgumentsToPass is not touched.
	 */
	static Step step(String desc, String... argumentRows) {
		Step step = new Step();
		step.stepType = StepsType.When;
		step.stepDesc = desc;
		step.stepOriginalDesc = desc;
		if (argumentRows.length > 0) {
			step.lstArgumentsToPass = new java.util.ArrayList<>();
			for (String row : argumentRows)
				step.lstArgumentsToPass.add(Arrays.asList(row.split(",")));
		}
		return step;
	}

	@Test
	public void stepsMatchTheirRegexDirectlyOrByDescriptionAndArgumentCount() {
		AnnotationMap oneArg = new AnnotationMap();
		oneArg.noOfArgs = 1;
		AnnotationMap twoArgs = new AnnotationMap();
		twoArgs.noOfArgs = 2;
		ExecutionSession.whenMap = new HashMap<>();
		// whenMap holds only the one-argument pattern. The outline below is expected to resolve to
		// twoArgs, which only annotationMap holds.
		ExecutionSession.whenMap.put("^user searches for \"([^\"]*)\"$", oneArg);
		ExecutionSession.annotationMap = new HashMap<>(ExecutionSession.whenMap);
		ExecutionSession.annotationMap.put("^user logs in as (.*) with (.*)$", twoArgs);

		Step direct = step("user searches for \"shoes\"", "shoes");
		// The regex is set from the step before the lookup, so this case expects a direct pattern
		// match.
		direct.regex = MethodsNotImplHelper.getRegexPattern(direct);
		assertSame(oneArg, AnnotionMethodUtility.getAnnotMethodMap(direct));

		// three iteration rows of two arguments each: matched on the two arguments
		Step outline = step("user logs in as user with pass", "a,1", "b,2", "c,3");
		// The original description keeps the placeholders.
		outline.stepOriginalDesc = "user logs in as <user> with <pass>";
		assertSame(twoArgs, AnnotionMethodUtility.getAnnotMethodMap(outline));
		// A step with the same words but no placeholders and no argument rows is expected to find
		// nothing.
		assertNull(AnnotionMethodUtility.getAnnotMethodMap(step("user logs in as x with y")));

		// a But step has no map of its own: matched by its description
		Step but = step("user searches for \"hats\"", "hats");
		// But steps are expected to resolve through the description.
		but.stepType = StepsType.But;
		assertSame(oneArg, AnnotionMethodUtility.getAnnotMethodMap(but));
	}

	@Test
	public void loaderReadsTagsBackgroundOutlinesAndQuotedArguments() throws Exception {
		File feature = File.createTempFile("Shop", ".feature");
		// Feature tag @Shop, a Background step, and three scenarios. The middle scenario has no
		// entry in testCasesMap, and the outline has two example rows.
		java.nio.file.Files.write(feature.toPath(), Arrays.asList("@Shop", "Feature: Shop", "  Background:",
				"    Given user opens the shop", "  @P2", "  Scenario: Search", "    When user searches for \"shoes\"",
				"  @P1", "  Scenario: Not in the run manager", "    When user leaves", "  @P3", "  Scenario Outline: Buy",
				"    When user buys <item> for \"cash\"", "    Examples:", "      | item |", "      | hat |", "      | bag |"));
		TestCase search = new TestCase();
		TestCase buy = new TestCase();
		ScenarioLoader loader = new ScenarioLoader();
		// Only Search and Buy are mapped, so only they should receive a scenario.
		loader.testCasesMap = new HashMap<>();
		loader.testCasesMap.put("Search", search);
		loader.testCasesMap.put("Buy", buy);
		loader.loadTCWithScenario(feature);

		Scenario scenario = search.scenario;
		assertEquals(EnumClass.Priority.P2, search.priority);
		assertEquals("@Shop", scenario.featureTag);
		// The Background step is prepended, so Search has two steps, the first being the
		// Background step.
		assertEquals(2, scenario.lstSteps.size());
		assertEquals("user opens the shop", scenario.lstSteps.get(0).stepDesc);
		assertEquals(Arrays.asList(Arrays.asList("shoes")), scenario.lstSteps.get(1).lstArgumentsToPass);
		assertFalse(search.runIterations);

		assertEquals(2, buy.scenario.iteartionCnt);
		assertEquals(EnumClass.Priority.P3, buy.priority);
		// Each example row gives one iteration: the placeholder value first, then the quoted
		// literal.
		assertEquals(Arrays.asList(Arrays.asList("hat", "cash"), Arrays.asList("bag", "cash")),
				buy.scenario.lstSteps.get(0).lstArgumentsToPass);
		// The placeholder becomes (.*) and the quoted literal becomes \"([^\"]*)\".
		assertEquals("^user buys (.*) for \"([^\"]*)\"$", buy.scenario.lstSteps.get(0).regex);
	}

	@Test
	public void iterationCountsComeFromTheDataSheetOrTheOutline() throws Exception {
		RunFolder folder = new RunFolder("bddIterationRules");
		// Buy has iteration 1 with two sub-iterations and iteration 2 with one, so the expected
		// count of 2 counts iterations, not rows.
		folder.sheet("TestData/Excel/Regression.xls", "DataSheet", "Test Case Name|Iteration|SubIteration|User",
				"Buy|1|1|ann", "Buy|1|2|bea", "Buy|2||cid");
		HelperClass.baseModel.runMode = EnumClass.RunMode.BDD;
		HelperClass.baseModel.runDataSource = "excel";
		HelperClass.baseModel.excelDataPath = folder.dir + "/TestData/Excel";
		HelperClass.baseModel.excelDataSheet = "DataSheet";
		TestCase buy = new TestCase();
		buy.testCaseName = "Buy";
		buy.dataTableToRefer = "Regression";
		assertEquals(2, HelperClass.getIterationCount(buy));

		// A case absent from the sheet is expected to fall back to the outline's count of 3 and to
		// report no data sheet.
		TestCase outline = new TestCase();
		outline.testCaseName = "Not in the sheet";
		outline.dataTableToRefer = "Regression";
		outline.scenario = new Scenario();
		outline.scenario.iteartionCnt = 3;
		assertEquals(3, HelperClass.getIterationCount(outline));
		assertFalse(outline.scenario.hasDataSheet);

		// Three Iteration elements under Buy give 3. The file name joins the data table and the
		// category, Regression_Shop.
		folder.file("TestData/XML/Regression_Shop.xml", "<TestCases><TestCase name=\"Buy\"><Iteration/><Iteration/>"
				+ "<Iteration/></TestCase></TestCases>");
		HelperClass.baseModel.runDataSource = "xml";
		HelperClass.baseModel.xmlDataPath = folder.dir + "/TestData/XML";
		HelperClass.baseModel.runModuleToExecute = "Regression";
		buy.category = "Shop";
		assertEquals(3, HelperClass.getIterationCount(buy));
	}

	@Test
	public void dataIsReadFromTheIterationAndSubIterationRow() throws Exception {
		RunFolder folder = new RunFolder("bddDataRules");
		folder.sheet("TestData/Excel/Regression.xls", "DataSheet", "Test Case Name|Iteration|SubIteration|User",
				"Other|1||zed", "Buy|1|1|ann", "Buy|1|2|bea", "Buy|2||cid");
		HelperClass.baseModel.excelDataPath = folder.dir + "/TestData/Excel";
		HelperClass.baseModel.excelDataSheet = "DataSheet";
		TestCase buy = new TestCase();
		buy.testCaseName = "Buy";
		buy.dataTableToRefer = "Regression";
		ExcelDataTable dataTable = new ExcelDataTable(buy);

		// A fresh table reads iteration 1, sub-iteration 1.
		assertEquals("ann", dataTable.getData("User"));
		dataTable.subIteration = 2;
		assertEquals("bea", dataTable.getData("User"));
		// An explicit iteration argument reads the Buy|2 row.
		assertEquals("cid", dataTable.getData(2, "User"));
		dataTable.setToCurrentIteration(2);
		// subIteration is still 2 here, yet cid is expected from the row whose SubIteration cell
		// is empty.
		assertEquals("cid", dataTable.getData("User"));

		// from xml, a case whose data file is missing has no data
		HelperClass.baseModel.xmlDataPath = folder.dir + "/TestData/XML";
		// No Regression_Shop file is written under this folder's XML path.
		buy.category = "Shop";
		assertNull(new XMLDataHelper(buy).getData("User"));
	}
}

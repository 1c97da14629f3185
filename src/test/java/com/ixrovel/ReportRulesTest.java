/*
 * Calls the string replacer and the HTML and XML summary builders directly on test cases built by
 * hand. The tests set ExecutionSession.lstTestCase and fields of the shared HelperClass.baseModel,
 * and restore those fields in finally blocks.
 */
package com.ixrovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.TestCase;
import com.ixrovel.reports.HTMLChartSummaryReport;
import com.ixrovel.reports.HTMLSummaryReport;
import com.ixrovel.reports.XMLSummaryReport;
import com.ixrovel.util.SBReplaceUtil;

/** Rules of the report builders, called directly. */
public class ReportRulesTest {

	/**
	 * The timeout fails a replace that never returns instead of letting it hang; ##a## being
	 * replaced as well shows the match ignores case.
	 */
	@Test(timeout = 10000)
	public void textWithTwoMatchesHasBothReplaced() {
		assertEquals("x and x", SBReplaceUtil.replaceString("##A## and ##a##", "##A##", "x"));
	}

	@Test
	public void caseNeitherPassedNorFailedStartsItsOwnRow() {
		TestCase testCase = new TestCase();
		testCase.testCaseName = "Warned";
		testCase.browser = EnumClass.Browser.HtmlUnit;
		testCase.hTMLReportLink = "Warned/Warned.html";
		// WARNING is neither PASS nor FAIL, yet each builder must still open a row for it.
		testCase.overAllResult = EnumClass.OverAllResult.WARNING;
		ExecutionSession.lstTestCase = Arrays.asList(testCase);
		EnumClass.RunType runType = HelperClass.baseModel.executionRunType;
		// baseModel is shared by every test in this JVM, so the old run type is restored in
		// finally.
		HelperClass.baseModel.executionRunType = EnumClass.RunType.SingleThread;
		try {
			// 21 is the exact length of "<tr valign='top'><td>".
			assertEquals("<tr valign='top'><td>", new HTMLSummaryReport().addTCResults().substring(0, 21));
			assertEquals("<tr valign='top'><td>", new HTMLChartSummaryReport().addTCResults().substring(0, 21));
			assertEquals("<tr valign='top'><td>", new HTMLChartSummaryReport().addTCResultsMB().substring(0, 21));
		} finally {
			HelperClass.baseModel.executionRunType = runType;
		}
	}

	@Test
	public void caseWithoutPriorityOrTimeIsInTheXmlSummary() throws Exception {
		TestCase testCase = new TestCase();
		testCase.testCaseName = "Unranked";
		// No priority or time is set; the XML must still carry the name and an empty Priority
		// element.
		testCase.overAllResult = EnumClass.OverAllResult.FAIL;
		ExecutionSession.lstTestCase = Arrays.asList(testCase);
		File folder = new File("target/runs/xmlSummary");
		// Deleted first, so a file left by an earlier run cannot pass the check.
		FileUtils.deleteDirectory(folder);
		folder.mkdirs();
		String runPath = HelperClass.baseModel.reportRunPath;
		HelperClass.baseModel.reportRunPath = folder.getPath();
		try {
			new XMLSummaryReport().generateSummaryReport();
		} finally {
			HelperClass.baseModel.reportRunPath = runPath;
		}
		String xml = FileUtils.readFileToString(new File(folder, "SummaryReport.xml"), "UTF-8");
		assertTrue(xml, xml.contains("<Name>Unranked</Name>") && xml.contains("<Priority/>"));
	}
}

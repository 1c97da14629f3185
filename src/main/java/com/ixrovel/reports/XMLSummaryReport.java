/*
 * Writes SummaryReport.xml to the run folder from the session's test case list. Each case becomes
 * one TestCase element under a TestCases root, and cases whose overall result is NA are skipped.
 * The whole DOM is built in memory before the file is opened. It is then written out with an
 * indenting Transformer, and any exception is printed.
 */
package com.ixrovel.reports;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.TestCase;

import java.io.FileOutputStream;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLSummaryReport {
	
	public void generateSummaryReport() {
	
		DocumentBuilderFactory icFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder icBuilder;
		try {
			icBuilder = icFactory.newDocumentBuilder();
			Document doc = icBuilder.newDocument();
			Element mainRootElement = doc.createElement("TestCases");
			doc.appendChild(mainRootElement);
			
			// Elements follow the order of ExecutionSession.lstTestCase.
			for (TestCase currentTestCase : ExecutionSession.lstTestCase) {
				if(currentTestCase.overAllResult != EnumClass.OverAllResult.NA)
					mainRootElement.appendChild(getTestCaseNode(doc, currentTestCase));
			}
			// Write the content into xml file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Puts each element on its own line.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(doc);
			
			// The file is replaced on every call. Because it is opened only after the document is
			// built, a failure while building leaves the previous file untouched.
			String testReportPath = HelperClass.baseModel.reportRunPath  + "/" +"SummaryReport" +".xml";
			// Try-with-resources closes the stream even when transform throws.
			try (FileOutputStream out = new FileOutputStream(testReportPath)) {
				StreamResult result = new StreamResult(out);
				transformer.transform(source, result);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Child elements are always added in this fixed order. A null value is written as an empty
	 * element.
	 */
	private Node getTestCaseNode(Document doc, TestCase currrentTestCase) {
		Element testCase = doc.createElement("TestCase");

		testCase.appendChild(getTestCaseElements(doc, testCase, "Name", currrentTestCase.testCaseName));
		// Objects.toString turns a null result into an empty Status instead of the text "null".
		// The same applies to Priority below.
		testCase.appendChild(getTestCaseElements(doc, testCase, "Status", Objects.toString(currrentTestCase.overAllResult, "")));
		testCase.appendChild(getTestCaseElements(doc, testCase, "Browser", currrentTestCase.browserDetails));
		testCase.appendChild(getTestCaseElements(doc, testCase, "Priority", Objects.toString(currrentTestCase.priority, "")));
		testCase.appendChild(getTestCaseElements(doc, testCase, "TimeTaken", currrentTestCase.executionTime));
		testCase.appendChild(getTestCaseElements(doc, testCase, "StepsPassed", String.valueOf(currrentTestCase.noOfStepsPassed)));
		testCase.appendChild(getTestCaseElements(doc, testCase, "StepsFailed", String.valueOf(currrentTestCase.noOfStepsFailed)));
		testCase.appendChild(getTestCaseElements(doc, testCase, "ALMTCName", currrentTestCase.almTCName));
		testCase.appendChild(getTestCaseElements(doc, testCase, "QCSuite", currrentTestCase.almTestLabSet));
		testCase.appendChild(getTestCaseElements(doc, testCase, "ReportFolderName", currrentTestCase.folderName));
		testCase.appendChild(getTestCaseElements(doc, testCase, "HTMLReportName", currrentTestCase.htmlReportName));
		return testCase;
	}
		
	/**
	 * Creates a child element holding value as text, empty for a null value. The caller appends
	 * it; the element argument is not used.
	 */
	private Node getTestCaseElements(Document doc, Element element, String name, String value) {
		Element node = doc.createElement(name);
		node.appendChild(doc.createTextNode(Objects.toString(value, "")));
		return node;
	}

}

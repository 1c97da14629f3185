package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.model.TestCase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads iteration data from <xmlDataPath>/<runModule>_<category>.xml, where each TestCase element,
 * matched by its name attribute, holds Iteration children.
 */
public class XMLDataHelper extends DataTable {

	static org.jdom2.Document xmlDocument = new org.jdom2.Document();

	List<Element> node;
	List<String> lstKeyword;

	// Stores the current row
	List<Element> dataList = new LinkedList<Element>();

	/**
	 * Static state shared by all instances: getIterationCount fills elementMap, and
	 * setToCurrentIteration reads it.
	 */
	static List<Element> eleList = new LinkedList<>();

	static Map<Integer, Element> elementMap = new HashMap<>();

	public XMLDataHelper() {

	}

	public XMLDataHelper(TestCase testCase) {
		// Load iteration details for the current test case
		currentTestCase = testCase;
		currentItdataMap = new HashMap<>();

		lstKeyword = new ArrayList<>();

		// Example: xmlDataPath "data", module "M" and category "Smoke" give "data/M_Smoke.xml".
		String xmlDataFile= HelperClass.baseModel.xmlDataPath+ "/" + HelperClass.baseModel.runModuleToExecute + "_"+testCase.category+".xml";

		// When the file is missing, the constructor returns with node left unset.
		if(!(new File(xmlDataFile).exists()))
			return;
		
		try {

			org.jdom2.input.SAXBuilder builder = new org.jdom2.input.SAXBuilder();
			// Do not resolve external entities in the data file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlDocument = builder.build(new File(xmlDataFile));

			org.jdom2.Element rootNode = xmlDocument.getRootElement();
			List<org.jdom2.Element> testCasesList = rootNode.getChildren("TestCase");

			for (org.jdom2.Element testCaseNode : testCasesList) {

				// A TestCase element without a name attribute throws NullPointerException here;
				// when several elements match, the last one wins.
				if (testCaseNode.getAttributeValue("name").equals(currentTestCase.testCaseName)) {
					// Now get the current test case data
					node = testCaseNode.getChildren("Iteration");
				}
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getData(String keyword) {

		String data = null;
		Element currentNode = null;

		// If iteration is not null
		if (dataList.size() > 0) {
			if (dataList.get(0).getChild(keyword) != null) {
				currentNode = dataList.get(0).getChild(keyword);
				data = currentNode.getValue().trim();
			}
		} else {
			// With no current iteration set, values come from the first Iteration of the test
			// case; with no data file or no entry for the test case there is none.
			if (node != null && node.size() > 0 && node.get(0).getChild(keyword)!=null) {
				currentNode = node.get(0).getChild(keyword);
				data = currentNode.getValue().trim();
			}
		}
		return data;
	}

	public static int getIterationCount(TestCase currentTestCase) {
		int iterationCount= 0;

		String xmlDataFile= HelperClass.baseModel.xmlDataPath+ "/" + HelperClass.baseModel.runModuleToExecute + "_"+currentTestCase.category+".xml";
		
		// -1 tells a missing file apart from a test case that has no iterations (0).
		if(!(new File(xmlDataFile).exists()))
			return -1;
		
		try {

			org.jdom2.input.SAXBuilder builder = new org.jdom2.input.SAXBuilder();
			// Do not resolve external entities in the data file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlDocument = builder.build(new File(xmlDataFile));

			org.jdom2.Element rootNode = xmlDocument.getRootElement();
			List<org.jdom2.Element> testCasesList = rootNode.getChildren("TestCase");

			for (org.jdom2.Element testCaseNode : testCasesList) {

				if (testCaseNode.getAttributeValue("name").equals(currentTestCase.testCaseName)) {

					// Now get the current test case data
					eleList = testCaseNode.getChildren("Iteration");
					iterationCount= eleList.size();
				}
			}

			// Map each iteration index to its element
			for (int i = 0; i < eleList.size(); i++) {					

				elementMap.put(i, eleList.get(i));								
			}			

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
		return iterationCount;
		
		
	}

	/**
	 * Set to current Iteration
	 */
	@Override
	public void setToCurrentIteration(int currentIteration){

		// Delete from the top of the list
		if (dataList.size() > 0)
			dataList.remove(0);

		// Iterations are 1-based: iteration 1 reads elementMap key 0. dataList never holds more
		// than one element.
		dataList.add(elementMap.get(currentIteration - 1));
		currentItdataMap = new HashMap<>();
		for (Element data : dataList.get(0).getChildren())
			currentItdataMap.put(data.getName(), data.getValue().trim());
	}
	
	/**
	 * Loads the CommonData.xml vars into hmCommonData, then adds EnvironmentUrl from the
	 * ReferenceData var whose key equals the Environment value.
	 */
	public static void setXMLCommonData() {
		Document xmlCommonData = new Document();
		String xmlCommonDataFile = HelperClass.baseModel.xmlDataPath + "/CommonData.xml";
		try {			
			SAXBuilder builder = new SAXBuilder();
			// Do not resolve external entities in the data file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlCommonData = builder.build(new File(xmlCommonDataFile));

			if (xmlCommonData != null) {
				org.jdom2.Element rootNode = xmlCommonData.getRootElement();
				
				List<org.jdom2.Element> commonDataFields = rootNode.getChild("CommonData").getChildren("var");

				ExecutionSession.hmCommonData = new HashMap<>();

				for (org.jdom2.Element commonData : commonDataFields)
					ExecutionSession.hmCommonData.put(commonData.getAttributeValue("key"),
							commonData.getAttributeValue("value"));

				// Populate the environment url
				List<org.jdom2.Element> environmentNodeList= rootNode.getChild("ReferenceData").getChild("EnvironmentUrl").getChildren("var");
				
				for(org.jdom2.Element envNode: environmentNodeList){
					
					// If no key matches, EnvironmentUrl is left unset.
					if(envNode.getAttributeValue("key").equals(ExecutionSession.hmCommonData.get("Environment")))
					{
						ExecutionSession.hmCommonData.put("EnvironmentUrl", envNode.getAttributeValue("value"));
					}					
				}
								
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getData(int rowNumber, String keyword) {
		// No need for this function
		return null;
	}

}

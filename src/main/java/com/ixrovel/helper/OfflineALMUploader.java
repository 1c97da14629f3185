/*
 * Re-sends the results of an earlier run to ALM from a SummaryReport.xml in the configured upload
 * folder. uploadResultsOffline first sets folder paths, the run configuration and the QC details
 * through setQCDetails, and exits with status 1 if any of that throws. It then opens an ALMRest
 * connection, exits if it is not connected, sets the folder ID and resets the shared test set ID
 * map in ExecutionSession. Each TestCase entry, from the optional start test case on, becomes
 * report paths, a pass or fail result and a browser name for updateALMOffline.
 */
package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.setup.ALMLogin;

import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OfflineALMUploader {
	Document doc= null;
	static String qcServerName;
	static String qcDomainName;
	static String qcProjectName;
	static String qcUserName;
	static String qcPassword;
	String runConfigpath="";
	
	/**
	 * Command-line entry point; the arguments are ignored and all input comes from the
	 * configuration files.
	 */
	public static void main(String[] args) throws Exception {
		new OfflineALMUploader().uploadResultsOffline();
	}
	
	public void uploadResultsOffline() throws Exception{
		
		// Set the input folder for reading the main xml
		try{
			HelperClass.setFolderPaths(); 
			
			// Setting up the run configuration properties
			HelperClass.setRunConfigPropertyObject();
			
			// Set the Qc details
			setQCDetails();
		}
		
		//Exception in Execution
		catch(Exception ex)
		{
			// A setup failure ends the process with exit status 1 after logging the message, so
			// the upload below never runs with partly loaded QC settings.
			HomerLogger.getInstance().severe("Error occured during Test Setup. Please look into logs for more details.");
			HomerLogger.getInstance().severe(ex.getMessage());
			
			System.exit(1);
			
		}
		
		runConfigpath= HelperClass.baseModel.runConfigPath;
				
		String uploadResultFolder= HelperClass.readConfigProperties("UploadResultFolder");
		// An empty or blank StartTCName uploads every test case. Otherwise entries are skipped
		// until one whose ALMTCName equals it ignoring case, and that entry and all later ones are
		// uploaded; if none matches, nothing is uploaded.
		String startTestCaseName= HelperClass.readConfigProperties("StartTCName");		
		String testCaseName="";
		String status="";
		String htmlReportPath= "";
		String screenShotFolder="";
		String qcSuite="";
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities in the report
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    DocumentBuilder db = dbf.newDocumentBuilder();
	    // Only direct children of the root element of <UploadResultFolder>/SummaryReport.xml are
	    // scanned below.
	    Document dom = db.parse(uploadResultFolder+"/SummaryReport.xml");
	    Element docEle = dom.getDocumentElement();
	    
	    NodeList nl = docEle.getChildNodes();
	    boolean startUpdate=false;
		
		//If no start test case is provided
		if(startTestCaseName.trim().isEmpty())
			startUpdate=true;
		
	    ALMRest almRest= new ALMRest();
	    
	    if(almRest.isConnected== false)
	    {
	    	System.out.println("Connection could not be establised with ALM.");
	    	System.exit(1);
	    }
		
		almRest.setFolderID();
		
		// A fresh map with initial capacity 20 replaces any earlier one in ExecutionSession before
		// the first upload of this run.
		ExecutionSession.almTestSetIDMap= new HashMap<>(20);
		
	    if (nl != null && nl.getLength() > 0) {
	        for (int i = 0 ; i < nl.getLength();i++) {	    
	            //get the test case element
	            if(nl.item(i).getNodeType()!= Node.ELEMENT_NODE){
	            	continue;
	            }
	        	Element el = (Element)nl.item(i);
	            // Any element whose name contains TestCase is taken; each tag is read from its
	            // first matching descendant, and a missing tag leaves item(0) null so
	            // getTextContent throws.
	            if(el.getNodeName().contains("TestCase"))
	            {
	            	testCaseName=(el.getElementsByTagName("ALMTCName").item(0).getTextContent());
	            	
	            	//If Start testcase is provided
	            	if(startUpdate== false)
	            	{
	            		if(testCaseName.equalsIgnoreCase(startTestCaseName))
	            			startUpdate= true;
	            	}
	            	
		            if(startUpdate)
		            {
		            	 status= (el.getElementsByTagName("Status").item(0).getTextContent());
			             // Example: folder out, ReportFolderName TC1_run and HTMLReportName
			             // TC1.html give out/TC1_run/TC1.html, and screenshots are read from
			             // out/TC1_run/ScreenShots.
			             htmlReportPath= uploadResultFolder+ "/"+ (el.getElementsByTagName("ReportFolderName").item(0).getTextContent())+ "/"+(el.getElementsByTagName("HTMLReportName").item(0).getTextContent());
			             screenShotFolder= uploadResultFolder+ "/"+ (el.getElementsByTagName("ReportFolderName").item(0).getTextContent())+ "/ScreenShots";
			             qcSuite= el.getElementsByTagName("QCSuite").item(0).getTextContent();
		             
			             System.out.println("Test case - '" + testCaseName + "' result is - " + status);
			             
			             String reportFolder= uploadResultFolder+ "/"+ (el.getElementsByTagName("ReportFolderName").item(0).getTextContent());
			             String htmlName= el.getElementsByTagName("HTMLReportName").item(0).getTextContent();
			             
			             // Only a Status equal to PASS in any case counts as passed; anything
			             // else, such as SKIPPED or an empty value, is sent as FAIL.
			             EnumClass.OverAllResult tcResult= status.equalsIgnoreCase("PASS") ? EnumClass.OverAllResult.PASS : EnumClass.OverAllResult.FAIL;
			             String browser=el.getElementsByTagName("Browser").item(0).getTextContent();
			             // Names are normalised by case-sensitive prefix, so Chrome 90 becomes
			             // Chrome and Internet Explorer becomes IE; a value matching no prefix is
			             // passed on unchanged.
			             if(browser.startsWith("Chr"))
			            	 browser="Chrome";
			             else if(browser.startsWith("I"))
			            	 browser="IE";
			             else if(browser.startsWith("Fi"))
			            	 browser="Firefox";
			             else if(browser.startsWith("Sa"))
			            	 browser="Safari";
			             
			             almRest.updateALMOffline(qcSuite, testCaseName, htmlReportPath, htmlName, screenShotFolder, reportFolder,tcResult,browser);
		            }
		            
	            }	            	 
	        }
	    }	    
	}
	
	/**
	 * Copies the QC settings from the run configuration into HelperClass.baseModel, then has
	 * ALMLogin verify the connection and stores the user name and password it returns.
	 * UpdateResultsToQC goes through Boolean.valueOf, so any value other than true, ignoring case,
	 * gives false.
	 */
	public static void setQCDetails() throws Exception 
	{
		HomerLogger.getInstance().info("Setting the QC Details");
		
		// Get the update results configuration
		HelperClass.baseModel.almUpdateResults = Boolean.valueOf(HelperClass.readRunConfigProperties("UpdateResultsToQC"));
			
		// Get the QC Domain Name configuration
			HelperClass.baseModel.almDomainName = HelperClass.readRunConfigProperties("QCDomainName");

			// Get the QC Project Name configuration
			HelperClass.baseModel.almProjectName = HelperClass.readRunConfigProperties("QCProjectName");

			// Get the QC Sever name configuration
			HelperClass.baseModel.almServerName = HelperClass.readRunConfigProperties("QCServerName");
			
			// Get the QC Folder Path configuration
			HelperClass.baseModel.almCreateFolderPath = HelperClass.readRunConfigProperties("QCFolderPath");
				
			
		// Verification of ALM creds
		ALMLogin qcLogin = new ALMLogin();

		qcLogin.verifyQCConnection();
		
		String userName= qcLogin.getUserName();
		String password= qcLogin.getPassword();		

		// Print the QC server name
		System.out.println(HelperClass.baseModel.almServerName);

		
		HelperClass.baseModel.almUserName = userName;
		HelperClass.baseModel.almPassword = password;
	}

	

}

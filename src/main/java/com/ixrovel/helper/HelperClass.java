/*
 * Loads run settings from RunConfig.properties, config.properties, JVM system properties and
 * several XML files into the shared static baseModel and ExecutionSession. It also slices an HTML
 * report template into header, footer and row fragments kept on baseModel. setFolderPaths has to
 * run first because the other methods build on the paths it stores, though readRunConfigProperties
 * calls it itself on first use. readRunConfig then sets the run options. initializeRunManager
 * loads ALM details, category classes, common data, grid nodes and the data sheet, then cuts
 * report fragments and reads the summary and email templates. Many file errors are printed or
 * swallowed rather than thrown, leaving earlier values in place.
 */
package com.ixrovel.helper;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.SauceCapability;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.logger.HomerLogger;
import com.ixrovel.model.BaseModel;
import com.ixrovel.model.CategoryClass;
import com.ixrovel.model.GridNode;
import com.ixrovel.model.TestCase;
import com.ixrovel.setup.ALMLogin;
import com.ixrovel.util.DateUtil;
import com.ixrovel.util.SBReplaceUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.w3c.dom.NodeList;

/**
 * Helper class for copying data 
 */
public class HelperClass 
{
	/**
	 * Shared model that every method here reads and writes. Paths, run settings and cut template
	 * fragments all land on this one static instance, so a later call overwrites whatever an
	 * earlier call stored in the same field.
	 */
	public static BaseModel baseModel = new BaseModel();
	/**
	 * Cache of RunConfig.properties. It stays null until setRunConfigPropertyObject runs, and
	 * readRunConfigProperties treats null as the signal to resolve folder paths and load the file
	 * on first use.
	 */
	public static Properties runConfigProp; //to read the run config file
	
	/*****************************************************************************************
	 **Procedure Name         : initializeRunManager
	 **Procedure Description  : Method to set the data used for execution
	 *****************************************************************************************/	
	public static void initializeRunManager() throws Exception 
	{	
		// The data-loading block is skipped once the session flag is set. This method never sets
		// the flag itself, so code holding ExecutionSession decides whether the block runs again
		// on a later call.
		if(!ExecutionSession.isRunManagerInitialized)
		{
			//qc data definition
			setALMDetails();
			
			//reading configurable qc folders, classname based on category configured in Xml
			addCategoryClassList();
			
			//reading the common parameter data sheet used across all tests
			DataTable.setCommonData();
			
			//set grid nodes when the execution type is grid related
			if (baseModel.executionRunType == EnumClass.RunType.GridMultiBrowser || baseModel.executionRunType == EnumClass.RunType.GridParallel) {
				// Grid nodes are parsed only for the two grid run types. executionRunType must
				// therefore already hold the value read from ExecutionType; for any other type
				// lstGridNode is left untouched.
				setGridNodes();
			}
			
			//set excel data sheet name based on run config execution environment
			setExcelDataSheet();
			
		}	
		
		//report related fields are only set when the initialization is meant for execution
		if(!ExecutionSession.initializationNotForExec)
		{
			//set report attributes
			initializeReportFields();
			
			// setting summary report fields
			setSummaryReportFields();
			
			//read and set the email template
			setEmailTemplate();	

		}
		
		// Runs on every call, even when the loading block is skipped. readRunConfigProperties
		// returns an empty string for a missing key, so a missing ChromeEmulation or
		// ManagePOMObjects gives false rather than an error.
		baseModel.dataRefIdentifier = HelperClass.readRunConfigProperties("DataReferenceIdentifier");
		baseModel.chromeEmulation = Boolean.valueOf(readRunConfigProperties("ChromeEmulation"));
		String prop = HelperClass.readRunConfigProperties("capability.platform");
		
		if(baseModel.chromeEmulation){
			// With emulation on and capability.platform empty, the platform is composed from name
			// and version. For example, platformName Android and platformVersion 9 give "Android
			// 9".
			if(prop.isEmpty()) {
				prop = HelperClass.readRunConfigProperties("capability.platformName") + " " + HelperClass.readRunConfigProperties("capability.platformVersion");
			}
			// The emulated device is taken from capability.platformVersion, the same key used for
			// the composed platform string, not from a key of its own.
			baseModel.chromeEmulationDevice = HelperClass.readRunConfigProperties("capability.platformVersion");

		}
		
		// Without emulation the raw capability.platform value is stored unchanged, including an
		// empty string when the key is absent.
		baseModel.platForm = prop;
		
		baseModel.managePOMObjects = HelperClass.readRunConfigProperties("ManagePOMObjects").equalsIgnoreCase("true");
	}

	
	/*****************************************************************************************
	 **Procedure Name         : initializeReportFields
	 **Procedure Description  : Set HTML DIV and Table id
	 *****************************************************************************************/
	public static void initializeReportFields() 
	{
		// Must run first: every setter after it slices baseModel.rptHTML, which this call fills
		// from the template file at reportTemplatePath.
		setReportHTML();
		setReportHeader();
		setReportFooter();	
		setStepTable();
		setStepHeader();
		setIterationRow();
		setReportPASSRow();
		setReportPASSRowScreenshot();
		setReportFAILRow(); 
		setRptFAILRowNoScreenShot();
		setReportWARNINGRow();
		setReportWARNINGRowScreenshot();
		setReportDoneRow();
		setReportDoneRowScreenshot();
		setReportErrorRow();
		setBrowserClosedRow();
		setShowVideoDiv();
		setVideoDiv();
		//based on the test run mode ,set the related template
		if (baseModel.runMode == EnumClass.RunMode.BDD)
			setStepDescRow();
		else if (baseModel.runMode == EnumClass.RunMode.Keyword)
			setKeywordName();

		// SauceLabMultiBrowser and MultiBrowser cut the same two rows. The grid type uses
		// trGridBrowserRow instead but stores it in the same rptBrowserRow field, so later code
		// reads one field whichever id supplied it.
		if (baseModel.executionRunType == EnumClass.RunType.SauceLabMultiBrowser) {
			setReportBrowserRow();
			setReportBrowserIterationRow();
		}

		//get browser name in the execution report
		if (baseModel.executionRunType == EnumClass.RunType.MultiBrowser) {
			setReportBrowserRow();
			setReportBrowserIterationRow();
		}

		if (baseModel.executionRunType == EnumClass.RunType.GridMultiBrowser) {
			setReportGridBrowserRow();
			setReportBrowserIterationRow();
		}
		 
		// Runs after the fragments are cut because it also rewrites config.properties and
		// ReportFolder.groovy with the new run folder path.
		createReportFolder();
	}
	
	
	/*****************************************************************************************
	 **Procedure Name         : setReportHTML
	 **Procedure Description  : Set report template html
	 *****************************************************************************************/
	public static void setReportHTML() 
	{ 
		// readLine strips line terminators, so the whole template is held as one line with no
		// newlines. Text broken across two lines in the file is joined with no separating space.
		FileReader reportTemplateReader = null;
		BufferedReader reportTemplateBuffer = null;
		StringBuilder reportStringBuilder = null;
		 
		try 
		{ 
			reportTemplateReader = new FileReader(baseModel.reportTemplatePath);  
			reportTemplateBuffer = new BufferedReader(reportTemplateReader);  
			String templateLine = null;  
			reportStringBuilder = new StringBuilder();  
			while((templateLine = reportTemplateBuffer.readLine()) != null) 
			{   
				reportStringBuilder.append(templateLine); 
			}  
			baseModel.rptHTML = reportStringBuilder.toString(); 
		} 
		catch (IOException ioEx) {
			// On a read failure the exception is printed and rptHTML keeps its previous value,
			// which every fragment setter then slices.
			ioEx.printStackTrace();
		} 
		finally 
		{ 
			try 
			{   
				// Closing the BufferedReader also closes the FileReader it wraps, so the second
				// close is harmless.
				if (reportTemplateBuffer != null)
					reportTemplateBuffer.close();
				if (reportTemplateReader != null)
					reportTemplateReader.close();
			} 
			catch (IOException e) 
			{   
				e.printStackTrace();  
			} 
		} 
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportHeader
	 **Procedure Description  : To get the header and step table tag using template html
	 ******************************************************************************************/
	public static void setReportHeader() 
	{
		// The header is everything before the video div. The loop keeps the last match, so matches
		// at 900 and 1500 give rptHTML.substring(0, 1500). With no match startregion stays 0 and
		// the header starts out empty.
		String line = baseModel.rptHTML;
		String replaceLabel = null;
		Matcher patternMatcher = null;
		//take the string from 0 up to the video div, excluding video div
		Pattern pattern = Pattern.compile("<div id=\"viewSauceVideo\"");
		patternMatcher = pattern.matcher(line);
		int startregion = 0; 
		while(patternMatcher.find())
		{
			//matching string may occur in series, keep the last occurence
			startregion = patternMatcher.start();
		}
		line = line.substring(0, startregion);
		StringBuilder rptHeaderBuilder = new StringBuilder(line);
		try 
		{
			// ReportConfig.xml is parsed again here and in each of the other config readers. If
			// TestCaseReport or ReportHeader is missing, JDOM getChild returns null and the
			// chained call throws NullPointerException, which neither catch block handles.
			SAXBuilder builder = new SAXBuilder();
			File reportConfigFile = new File(baseModel.reportConfigPath);
			Document xmlDocument = builder.build(reportConfigFile);
			if (null != xmlDocument) 
			{
				Element rootNode = xmlDocument.getRootElement();
				List<Element> headerNodes = rootNode.getChild("TestCaseReport").getChild("ReportHeader").getChildren("var");
				for (Element node : headerNodes) 
				{
					// Each var element names a placeholder: name="TCName" becomes the label
					// ##TCName##, which is passed with the element to replaceStringinNode. The
					// value attribute is also copied to the matching excel* field.
					replaceLabel = "##"+node.getAttributeValue("name")+"##";	
					rptHeaderBuilder = SBReplaceUtil.replaceStringinNode(rptHeaderBuilder, replaceLabel, node);
					// A var without a name attribute makes getAttributeValue return null, and
					// equals then throws, so every var in this section must carry a name.
					if (node.getAttributeValue("name").equals("RptHeader")){
						baseModel.excelRptHeader = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("TCName")){
						baseModel.excelTCName = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("Environment")){
						baseModel.excelEnvironment = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("HostName")){
						baseModel.excelHostName = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("BuildVersion")){
						baseModel.excelBuildVersion = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("Browser")){
						baseModel.excelBrowser = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("Url")){
						baseModel.excelUrl = node.getAttributeValue("value");
					}
				}
				String replaceValue = null;
				replaceValue = "##EnvironmentValue##";
				// Run-level values are filled after the config labels. ##EnvironmentValue## comes
				// from runEnvironmentName, which a run-config read must already have set.
				SBReplaceUtil.replaceString(rptHeaderBuilder, replaceValue, baseModel.runEnvironmentName);
				
				
				// The template path picks the header variant. Only a path containing
				// ReportTemplate_CustomRow gets the two label/value pairs from ExecutionSession;
				// any other template gets the build version instead.
				if(!baseModel.reportTemplatePath.contains("ReportTemplate_CustomRow"))
				{
					replaceValue = "##BuildVersionValue##";	
					SBReplaceUtil.replaceString(rptHeaderBuilder, replaceValue, baseModel.runBuildVersion);
				}
				else
				{
					replaceValue = "##RptLabel1##";	
					SBReplaceUtil.replaceString(rptHeaderBuilder, replaceValue, ExecutionSession.rptLabel1);
					replaceValue = "##RptValue1##";	
					SBReplaceUtil.replaceString(rptHeaderBuilder, replaceValue, ExecutionSession.rptValue1);
					replaceValue = "##RptLabel2##";	
					SBReplaceUtil.replaceString(rptHeaderBuilder, replaceValue, ExecutionSession.rptLabel2);
					replaceValue = "##RptValue2##";	
					SBReplaceUtil.replaceString(rptHeaderBuilder, replaceValue, ExecutionSession.rptValue2);
				}
				
				replaceValue = "##UrlValue##";	
				System.out.println("Env url : "+ExecutionSession.hmCommonData.get("EnvironmentUrl")+"\n");
				// The URL comes from the common data map filled by DataTable.setCommonData in
				// initializeRunManager, so that load has to happen before this header is built.
				SBReplaceUtil.replaceString(rptHeaderBuilder, replaceValue, ExecutionSession.hmCommonData.get("EnvironmentUrl"));
				
				// ReportStep entries are only copied into excel* fields here. Their placeholders
				// are filled inside the step header row by setStepHeader, not in the page header.
				List<Element> reportStepListNodes = rootNode.getChild("TestCaseReport").getChild("ReportStep").getChildren("var");
				for (Element node : reportStepListNodes) 
				{
					replaceLabel = "##"+node.getAttributeValue("name")+"##";	
					if (node.getAttributeValue("name").equals("Steps")){
						baseModel.excelSteps = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("Description")){
						baseModel.excelDescription = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("ActualResult")){
						baseModel.excelActualResult = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("StepStatus")){
						baseModel.excelStepStatus = node.getAttributeValue("value");
					}
				}
			}
		}
		catch (JDOMException jdomEx){
	    	jdomEx.printStackTrace();
		}
		catch (IOException ioEx){
			ioEx.printStackTrace();
		}
		// Stored even after a parse failure. In that case some ## placeholders may remain
		// unreplaced in the header.
		baseModel.rptHeader = rptHeaderBuilder.toString();
	}
	
	
	/*****************************************************************************************
	 **Procedure Name         : setReportFooter
	 **Procedure Description  : To get the footer using template html
	 ******************************************************************************************/
	public static void setReportFooter() 
	{
		String line = baseModel.rptHTML;
		String replaceLabel = null;
		Pattern pattern = Pattern.compile("<table id=\"tblRptFooter\"");
		Matcher patternMatcher = null;
		patternMatcher = pattern.matcher(line);
		// The footer runs from the footer table tag to the end of the template. With no match the
		// whole template is kept as the footer.
		while(patternMatcher.find()){
			line = line.substring(patternMatcher.start(),line.length());
		}
		StringBuilder rptFooterBuilder = new StringBuilder(line);
		try {
			SAXBuilder builder = new SAXBuilder();
			File reportConfigFile = new File(baseModel.reportConfigPath);
			Document xmlDocument = builder.build(reportConfigFile);
				
			if (null != xmlDocument) 
			{
				Element rootNode = xmlDocument.getRootElement();
				List<Element> reportFooterNodes = rootNode.getChild("TestCaseReport").getChild("ReportFooter").getChildren("var");
				for (Element node : reportFooterNodes) 
				{
					replaceLabel = "##"+node.getAttributeValue("name")+"##";	
					// Footer labels such as ##StepsPassed## are filled from the config element.
					// The value attributes are also kept on baseModel in the excel* fields.
					rptFooterBuilder = SBReplaceUtil.replaceStringinNode(rptFooterBuilder, replaceLabel, node);
					if (node.getAttributeValue("name").equals("StepsPassed")){
						baseModel.excelStepsPassed = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("StepsFailed")){
						baseModel.excelStepsFailed = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("ExecutionDate")){
						baseModel.excelExecutionDate = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("ExecutionMachine")){
						baseModel.excelExecutionMachine = node.getAttributeValue("value");
					} else if (node.getAttributeValue("name").equals("TimeTaken")){
						baseModel.excelTimeTaken = node.getAttributeValue("value");
					}
				}
			}
		}
		catch (JDOMException jdomEx){
		}
		catch (IOException ioEx) {
		}	
		// Both catch blocks are empty, so a failed parse silently stores the footer with whatever
		// placeholders were not yet replaced.
		baseModel.rptFooter = rptFooterBuilder.toString();
	}
		
	/*****************************************************************************************
	 **Procedure Name         : setStepTable
	 **Procedure Description  : html div/table tag for steps
	 ******************************************************************************************/
	public static void setStepTable() 
	{ 
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;  
		Pattern pattern = Pattern.compile("<table id=\"tblSubHeader\"");  
		patternMatcher = pattern.matcher(line);  
		while(patternMatcher.find()){   
			// Keeps only the table opening: from the table tag up to, but not including, its first
			// <tr. With the tag at 400 and the next <tr at 460, substring(400, 460) keeps 60
			// characters. If no <tr follows, indexOf gives -1 and substring throws.
			line = line.substring(patternMatcher.start(),line.indexOf("<tr",patternMatcher.start()));   
		}  
		baseModel.rptStepTable = line;  
	}
	
	
	/*****************************************************************************************
	 **Procedure Name         : setStepHeader
	 **Procedure Description  : Step sub header tag
	 ******************************************************************************************/
	public static void setStepHeader() 
	{
		String line = baseModel.rptHTML;
		String replaceLabel = null;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trSubHeader\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// +5 is the length of </tr>, so the closing tag is kept. A row at 500 with </tr>
				// at 620 gives substring(500, 625). With no match the whole template would be
				// stored as the row.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptStepHeaderRow = line;
		StringBuilder rptStepHeaderBuilder = new StringBuilder(baseModel.rptStepHeaderRow);
		try 
		{
			SAXBuilder builder = new SAXBuilder();
			File reportConfigFile = new File(baseModel.reportConfigPath);
			Document xmlDocument = builder.build(reportConfigFile);
				
			if (null != xmlDocument) 
			{
				Element rootNode = xmlDocument.getRootElement();
				List<Element> reportStepNodes = rootNode.getChild("TestCaseReport").getChild("ReportStep").getChildren("var");
				for (Element node : reportStepNodes) {
					replaceLabel = "##"+node.getAttributeValue("name")+"##";	
					// Step vars fill their ## placeholders inside this header row only; the step
					// rows cut below keep theirs.
					rptStepHeaderBuilder = SBReplaceUtil.replaceStringinNode(rptStepHeaderBuilder, replaceLabel, node);
				}
			}
		}
		catch (JDOMException jdomEx){
		}
		catch (IOException ioEx) {
		}
		baseModel.rptStepHeaderRow = rptStepHeaderBuilder.toString();
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setIterationRow
	 **Procedure Description  : Iteration number
	 ******************************************************************************************/
	public static void setIterationRow()
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trIterationRow\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Uses the same row slicing as the step header. The row is stored with its
				// placeholders untouched, as are the row fragments that follow.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptIterationRow = line;
	}

	/*****************************************************************************************
	 **Procedure Name         : setShowVideoDiv
	 **Procedure Description  : Show video link div
	 ******************************************************************************************/
	public static void setShowVideoDiv()
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<div id=\"viewSauceVideo\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// +6 is the length of </div>. The fragment ends at the first closing div after the
				// tag, so a div nested inside viewSauceVideo would end it at the inner close.
				line = line.substring(patternMatcher.start(),line.indexOf("</div>",patternMatcher.start())+6);
		}
		// The viewSauceVideo markup is stored in rptVideoDiv.
		baseModel.rptVideoDiv = line;
	}

	/*****************************************************************************************
	 **Procedure Name         : setVideoDiv
	 **Procedure Description  : video options div
	 ******************************************************************************************/
	public static void setVideoDiv()
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<div id=\"sauceLabVideoDiv\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				line = line.substring(patternMatcher.start(),line.indexOf("</div>",patternMatcher.start())+6);
		}
		// The sauceLabVideoDiv markup is stored in rptShowVideoDiv.
		baseModel.rptShowVideoDiv = line;
	}

	
	/*****************************************************************************************
	 **Procedure Name         : setReportPASSRow
	 **Procedure Description  : Step pass tag
	 ******************************************************************************************/
	public static void setReportPASSRow() 
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trPASSRow\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// The search text includes the closing quote after the id, so this pattern does
				// not match trPASSRowScreenshot, whose id continues past trPASSRow.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptPASSRow = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportPASSRowScreenshot
	 **Procedure Description  : screen shot for passed step
	 ******************************************************************************************/
	public static void setReportPASSRowScreenshot() {
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trPASSRowScreenshot\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Screenshot variant of the pass row, found by its own id and stored separately.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptPASSRowScreenshot = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportFAILRow
	 **Procedure Description  : step failure and screen shot tag
	 ******************************************************************************************/
	public static void setReportFAILRow()
	{
		String line = baseModel.rptHTML;
		Pattern patternString = Pattern.compile("<tr id=\"trFAILRow\"");
		Matcher patternMatcher = null;
		
		patternMatcher = patternString.matcher(line);
		while(patternMatcher.find()){
				// The fail row found here is separate from the no-screenshot fail row, which has
				// its own id and field.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptFAILRow = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setRptFAILRowNoScreenShot
	 **Procedure Description   : verify step failure without screen shot
	 ******************************************************************************************/	
	public static void setRptFAILRowNoScreenShot()
	{
		String line = baseModel.rptHTML;
		Pattern patternString = Pattern.compile("<tr id=\"trFAILRowNoScreenShot\"");
		Matcher patternMatcher = null;
		
		patternMatcher = patternString.matcher(line);
		while(patternMatcher.find()){
				// Holds the fail row used when no screenshot is attached.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptFAILRowNoScreenShot = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportWARNINGRow
	 **Procedure Description  : step warning
	 ******************************************************************************************/
	public static void setReportWARNINGRow()
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trWARNINGRow\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
			// Warning row without screenshot. The quoted id keeps it distinct from
			// trWARNINGRowScreenshot.
			line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptWARNINGRow = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportWARNINGRowScreenshot
	 **Procedure Description  : step warning and its screen shot
	 ******************************************************************************************/
	public static void setReportWARNINGRowScreenshot() 
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trWARNINGRowScreenshot\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Warning row with screenshot, stored apart from the plain warning row.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptWARNINGRowScreenshot = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportDoneRow
	 **Procedure Description  : Done tag
	 ******************************************************************************************/
	public static void setReportDoneRow() 
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trDoneRow\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Done row. The quote in the pattern keeps trDoneRowScreenshot from matching.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptDoneRow = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportDoneRowScreenshot
	 **Procedure Description  : Done tag and its screen shot
	 ******************************************************************************************/
	public static void setReportDoneRowScreenshot() 
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trDoneRowScreenshot\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Done row with screenshot.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptDoneRowScreenshot = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setReportErrorRow
	 **Procedure Description  : get error tag
	 ******************************************************************************************/
	public static void setReportErrorRow()
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trErrorRow\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Error row, cut with the same start-tag through </tr> slicing as the other rows.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptErrorRow = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setBrowserClosedRow
	 **Procedure Description   : broswer closed row
	 ******************************************************************************************/
	public static void setBrowserClosedRow()
	{
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trBrowserClosedRow\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Row for a closed browser, kept for whatever report code needs that status line.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptBrowserClosedRow = line;
	}
	
	//set description step	
	public static void setStepDescRow(){
		
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trStepRow\""); 
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
			// Called only in BDD run mode. Keyword runs get trKeywordRow instead, so each
			// initialization refreshes at most one of rptStepRow and rptKeywordRow.
			line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptStepRow = line;
	}
	
	//set keyword name row
	public static void setKeywordName(){
		
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trKeywordRow\"");
		
		patternMatcher = pattern.matcher(line);
		while(patternMatcher.find()){
				// Keyword row, cut only in Keyword run mode.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptKeywordRow = line;
	}
	
	//set browser name row
	public static void setReportBrowserRow(){
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trBrowserRow\"");	
		
		patternMatcher = pattern.matcher(line);
		// Uses if rather than while, so only the first occurrence of the id is kept.
		if(patternMatcher.find()){
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptBrowserRow = line;
	}
	
	//get browser name in the execution report
	public static void setReportGridBrowserRow(){
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trGridBrowserRow\"");	
		
		patternMatcher = pattern.matcher(line);
		if(patternMatcher.find()){
				// Writes to rptBrowserRow, the same field as setReportBrowserRow. For
				// GridMultiBrowser runs this grid row is what the field holds.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptBrowserRow = line;
	}
	
	//browser name for each iteration
	public static void setReportBrowserIterationRow(){
		String line = baseModel.rptHTML;
		Matcher patternMatcher = null;
		Pattern pattern = Pattern.compile("<tr id=\"trBrowserRowIteration\"");
		
		patternMatcher = pattern.matcher(line);
		if(patternMatcher.find()){
				// Shared by all three multi-browser run types; only the first occurrence is kept.
				line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
		}
		baseModel.rptBrowserIterationRow = line;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setFolderPaths
	 **Procedure Description  : Set framework folder paths
	 *****************************************************************************************/
	public static void setFolderPaths() throws Exception
	{
		// Backslashes become forward slashes so every path built below uses one separator. For
		// example, C:\work\suite becomes C:/work/suite and the data path becomes
		// C:/work/suite/TestData.
		baseModel.basePath = System.getProperty("user.dir").replace("\\", "/");
		baseModel.dataSheetPath = baseModel.basePath + "/TestData";
		baseModel.driversPath = baseModel.basePath + "/Drivers";
		baseModel.reportPath = baseModel.basePath + "/Reports";
		baseModel.errorLogPath = baseModel.basePath + "/ErrorLogs";
		baseModel.reportTemplateFolderPath = baseModel.basePath + "/ReportTemplate";
		baseModel.emailTemplateFolderPath = baseModel.basePath + "/EmailTemplate/EmailTemplate.htm";
		baseModel.runManagerPath= baseModel.basePath + "/RunManager.xls";
		baseModel.runFailedTCPath = baseModel.basePath + "/LastRun_FailedTC.xls";
		
		String basePath = "";
		try
		{
		//location of the compiled classes, used to pick the folder layout
		URL url = Class.forName("com.ixrovel.dao.CommonData").getProtectionDomain().getCodeSource().getLocation();
		// Any failure, such as a missing class or a location that is not a file URI, is swallowed.
		// basePath then stays empty, which selects the source-folder layout.
		basePath = Paths.get(url.toURI()).toFile().toString();

		}
		catch(Exception ex)
		{
			
		}
		
		// Both separator styles are checked because the location string is platform-native. Code
		// loaded from a target/classes build folder points features at src/main/resources and glue
		// and keywords at target/classes. Any other location uses the src/com/ixrovel folders.
		if(basePath.contains("target\\classes") || basePath.contains("/target/classes"))
		{
			baseModel.featureFolderPath = baseModel.basePath + "/src/main/resources/features";
			baseModel.glueFolderPath = baseModel.basePath + "/target/classes/com/ixrovel/glue";
			baseModel.keywordFolderPath = baseModel.basePath + "/target/classes/com/ixrovel/keywords";
		}
		else
		{
			baseModel.featureFolderPath = baseModel.basePath + "/src/com/ixrovel/features";
			baseModel.glueFolderPath = baseModel.basePath + "/src/com/ixrovel/glue";
			baseModel.keywordFolderPath = baseModel.basePath + "/src/com/ixrovel/keywords";
		}
		
		// Every config path is rooted at the working directory, so the process must be started
		// from the suite folder for these files to be found.
		baseModel.runConfigPath = baseModel.basePath + "/RunConfig.properties";
		baseModel.configPropPath = baseModel.basePath + "/config.properties";
		
		baseModel.xmlDataPath = baseModel.dataSheetPath + "/XML";
		baseModel.excelDataPath = baseModel.dataSheetPath + "/Excel";
		// reportConfigPath must be set before any report setter runs, because each of them parses
		// ReportConfig.xml from this path.
		baseModel.reportConfigPath = baseModel.reportTemplateFolderPath + "/ReportConfig.xml";
		baseModel.categoryClassXmlPath = baseModel.basePath + "/ExecutionClassConfig.xml";
		baseModel.gridSettingsXmlPath = baseModel.basePath + "/GridSetting.xml";
		baseModel.multiBrowserSettingPath = baseModel.basePath + "/MultiBrowserSettings.xml";
		baseModel.deviceSettingPath = baseModel.basePath + "/DeviceConfig.properties";
	}

	/*****************************************************************************************
	**Procedure Name         : createReportFolder
	**Procedure Description  : To create report folder for the run under TestRun_<current date>
	******************************************************************************************/
	private static void createReportFolder() 
	{
		// The folder name comes from DateUtil with the "/TestRun_" prefix. Its leading slash lets
		// it be appended straight onto reportPath.
		String testRunFolderName = DateUtil.appendCurrentDatetoFile("/TestRun_");

		File testRunFolder = new File(baseModel.reportPath+testRunFolderName); 
		// mkdir creates only the last level, so the Reports folder must already exist. A run
		// folder that already exists is reused.
		if(!testRunFolder.exists()){
			new File(testRunFolder.getAbsolutePath()).mkdir(); 
		}

		// reportRunPath and the log path are fixed before updateConfigProperties runs, because
		// that method writes reportRunPath into config.properties.
		baseModel.reportRunPath = testRunFolder.getPath().replace("\\","/");
		baseModel.tcErrorLogPath = baseModel.reportRunPath+"/Log.txt";
		updateConfigProperties();
		CreateGroovyScript(testRunFolderName);
	}

	private static void updateConfigProperties()
	{
		try
		{
			FileInputStream inputStream = new FileInputStream(baseModel.configPropPath);
			Properties properties = new Properties();

			// A full run records this run folder as both the upload folder and the last-run folder
			// and clears StartTCName. A partial run reads back the folder recorded by the last
			// full run into lastRunReportPath.
			if(baseModel.runAllTcs)
			{
				
				properties.load(inputStream);
				properties.setProperty("UploadResultFolder", baseModel.reportRunPath);
				properties.setProperty("StartTCName", "");
				properties.setProperty("LastRunReportFolder", baseModel.reportRunPath);
				inputStream.close();
				FileOutputStream outputStream = new FileOutputStream(baseModel.configPropPath);
				// store rewrites the whole file from the loaded properties. Comments and key order
				// in config.properties are not kept, and a header line with the write date is
				// added.
				properties.store(outputStream, "");
				outputStream.close();
			}
			else 
			{
				baseModel.lastRunReportPath = readConfigProperties("LastRunReportFolder");
			}
		}
		catch(IOException io)
		{
			io.printStackTrace();
		}
	}

	/*****************************************************************************************
	**Procedure Name         : readConfigProperties
	**Procedure Description  : Method to read the data from configuration File
	*****************************************************************************************/
	public static String readConfigProperties(String strPropName) throws IOException
	{
		// config.properties is read from disk on every call, with no cache, so it sees values
		// written by updateConfigProperties. A missing key returns null, and an unreadable file
		// throws IOException to the caller.
		Properties prop = new Properties();
		java.io.FileReader read = new FileReader(baseModel.configPropPath);
		prop.load(read);
		read.close();
		return prop.getProperty(strPropName);
	}

	public static String readRunConfigProperties(String strPropName)
	{
		String prop = "";
		try
		{
			// Lazy first load: resolves the folder paths, then loads RunConfig.properties, so this
			// method works even before any explicit setup call.
			if(HelperClass.runConfigProp == null)
			{
				setFolderPaths();
				setRunConfigPropertyObject();
			}
			// An absent key makes getProperty return null and trim throw. That error and any load
			// failure are caught, so callers get an empty string, never null. Values are trimmed,
			// e.g. "  true " becomes "true".
			prop = HelperClass.runConfigProp.getProperty(strPropName).trim();
		}
		catch(Exception ex)
		{
			//do nothing
		}
		return prop;
	}
	
	public static void setRunConfigPropertyObject() throws Exception
	{
		// Replaces the cached object on every call, so readRunConfig reloads the file from disk.
		// runConfigPath must already be set by setFolderPaths.
		HelperClass.runConfigProp = new Properties();
		java.io.FileReader readerRunConfig = new FileReader(baseModel.runConfigPath);
		runConfigProp.load(readerRunConfig);
	}


	private static void CreateGroovyScript(String testRunFolderName)
	{
		// Builds a Jenkins script that adds a FOLDERNAME_QA_JOB parameter to the current build.
		// Slashes are removed from the folder name, so "/TestRun_X" becomes "TestRun_X".
		StringBuilder groovyScript = new StringBuilder();
		
		groovyScript.append("import jenkins.model.*;\n")
		.append("import hudson.model.*;\n")
		.append("def folderName = \"").append(testRunFolderName.replace("/", "")).append("\";\n")
		
		.append("def pa = new ParametersAction([\n")
		.append("new StringParameterValue(\"FOLDERNAME_QA_JOB\", folderName)\n")
		.append("])\n")
		.append("Thread.currentThread().executable.addAction(pa);");
		
		// Written to the working directory and overwritten on each run. writeStringToFile without
		// a charset uses the platform default encoding.
		File groovyScriptFile = new File(baseModel.basePath+"/ReportFolder.groovy");
		try {
			FileUtils.writeStringToFile(groovyScriptFile, groovyScript.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private static void setSummaryReportFields() throws Exception 
	{
		//read the summary report header, title from xml config
		try
		{
			// Only the RptHeader var is used, matched case-insensitively. If several vars match,
			// the last one's value wins.
			SAXBuilder builder = new SAXBuilder();
			File reportConfigFile = new File(baseModel.reportConfigPath);
			Document xmlDocument = builder.build(reportConfigFile);
				
			if (null != xmlDocument) 
			{
				Element rootNode = xmlDocument.getRootElement();
				List<Element> reportHeaderNodes = rootNode.getChild("SummaryReport").getChild("ReportHeader").getChildren("var");
				for (Element node : reportHeaderNodes) 
				{
					if(node.getAttributeValue("name").equalsIgnoreCase("RptHeader"))
					{
						baseModel.summaryRptTitle = node.getAttributeValue("value");
					}
				}
			}
		}
		catch (JDOMException jdomEx)
		{
	    	// getMessage is called and its result discarded, so a parse failure leaves
	    	// summaryRptTitle unchanged and prints nothing.
	    	jdomEx.getMessage();
		}
		catch (IOException ioEx) 
		{
			ioEx.getMessage();
		}

		/** chart summary report **/
		//set the html template, that includes the chart
		FileReader summaryReportTemplateReader = null;
		BufferedReader summaryReportTemplateBuffer = null;
		StringBuilder summaryReportStringBuilder = null;
		 
		try 
		{ 
			// The chart template is read into one line the same way setReportHTML reads the report
			// template.
			summaryReportTemplateReader = new FileReader(baseModel.summaryReportTemplatePath);  
			summaryReportTemplateBuffer = new BufferedReader(summaryReportTemplateReader);  
			String templateLine = null;  
			summaryReportStringBuilder = new StringBuilder();  
			while((templateLine = summaryReportTemplateBuffer.readLine()) != null) { 
				summaryReportStringBuilder.append(templateLine); 
			}  
			String chartHTML = "";
			
			//based on the local autSwitch run configuration,replace FeatureOn,feature off in the HTML
			if(HelperClass.readRunConfigProperties("AUTSwitch").equalsIgnoreCase("true") && ExecutionSession.autSwitchMap != null)
			{
				// Each switch goes to the on list or the off list by its Boolean. {A=true,
				// B=false, C=true} gives featureOn "A, C" and featureOff "B", in the map's
				// iteration order. An empty list leaves "None".
				String featureOn = "None";
				String featureOff = "None";
				
				List<String> lstOnSwitch = new ArrayList<String>();
				List<String> lstOffSwitch = new ArrayList<String>();
				
				//append the feature file name
				if(ExecutionSession.autSwitchMap != null && ExecutionSession.autSwitchMap.size() > 0)
				{
					for(Map.Entry<String, Boolean> entry : ExecutionSession.autSwitchMap.entrySet()) {
					    Boolean value = entry.getValue();
					    // Map values must be non-null. Unboxing a null throws, the catch below
					    // prints it, and rptChartSummaryHTML keeps its previous value.
					    if(value)
					    	lstOnSwitch.add(entry.getKey());
					    else
					    	lstOffSwitch.add(entry.getKey());
					}
					
					//if list is empty, then keep none, which is initialized above
					if(lstOnSwitch.size() > 0)
						featureOn = StringUtils.join(lstOnSwitch, ", ");
					if(lstOffSwitch.size() > 0)
						featureOff = StringUtils.join(lstOffSwitch, ", ");
				}

				// String.replace swaps every occurrence, so each placeholder may appear more than
				// once in the template.
				chartHTML = summaryReportStringBuilder.toString().replace("##FeatureOn##", featureOn);
				chartHTML = chartHTML.toString().replace("##FeatureOff##", featureOff);
			}
			else	
			{
				//delete the table section in the .htm HTML , related feature on,feature off if autSwitch not set
				String line = summaryReportStringBuilder.toString();
				Matcher patternMatcher = null;  
				Pattern pattern = Pattern.compile("<tr id=\"trFeatureOn\"");
				
				patternMatcher = pattern.matcher(line);
				while(patternMatcher.find()){
						line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
				}
				// Without switches, each feature row is located like the report rows and then
				// removed by replace. The template must contain both row ids: with no match, line
				// stays the whole template and the replace removes all of it.
				chartHTML = summaryReportStringBuilder.toString().replace(line,"");
				
				//replace featurre off table row
				line = chartHTML;
				pattern = Pattern.compile("<tr id=\"trFeatureOff\"");
		 		patternMatcher = pattern.matcher(line);
				while(patternMatcher.find()){
						line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
				}
				
				chartHTML = chartHTML.toString().replace(line,"");
				
			}
			
			//for multi browser get the browser and version in the summary, chart report
			if(baseModel.executionRunType == EnumClass.RunType.SauceLabMultiBrowser)
			{
				// The browser list comes from setMBSauceCapabilities. Entries chrome/80 and
				// firefox/70 yield "chrome 80, firefox 70" for ##Browsers##. Only the chart
				// summary gets this replacement.
				List<String> lstBrowser = new ArrayList<String>();
				String browserDtls = "";
				for(SauceCapability sauceCap:ExecutionSession.lstSauceCapability)
				{
					browserDtls = sauceCap.browser+ " "+sauceCap.version;
					lstBrowser.add(browserDtls);
				}
				chartHTML = chartHTML.toString().replace("##Browsers##", StringUtils.join(lstBrowser.toArray(), ", "));
			}

			// Any exception in this block, including a missing template file, is printed and
			// leaves rptChartSummaryHTML at its previous value.
			baseModel.rptChartSummaryHTML = chartHTML;
		} 
		catch (Exception ex) 
		{
			System.out.println(ex.getMessage());
		} 
		finally 
		{ 
			try 
			{   
				if (summaryReportTemplateBuffer != null)
					summaryReportTemplateBuffer.close();
				if (summaryReportTemplateReader != null)
					summaryReportTemplateReader.close();
			} 
			catch (IOException e) 
			{   
				System.out.println(e.getMessage());
				e.printStackTrace();
			} 
		} 

		/** non-chart summary report **/
		//set the html template, that do not include the chart
		FileReader nochartSummaryReportTemplateReader = null;
		BufferedReader nochartSummaryReportTemplateBuffer = null;
		StringBuilder nochartSummaryReportStringBuilder = null;
		 
		try 
		{ 
			// Same steps as the chart block, but read from summaryRptNoChartTemplatePath, stored
			// in rptSummaryHTML, and without the browser-list replacement.
			nochartSummaryReportTemplateReader = new FileReader(baseModel.summaryRptNoChartTemplatePath);  
			nochartSummaryReportTemplateBuffer = new BufferedReader(nochartSummaryReportTemplateReader);  
			String templateLine = null;  
			nochartSummaryReportStringBuilder = new StringBuilder();  
			while((templateLine = nochartSummaryReportTemplateBuffer.readLine()) != null) {
				nochartSummaryReportStringBuilder.append(templateLine); 
			}  
			String chartHTML = "";
			
			//based on the local autSwitch run configuration,replace FeatureOn,feature off in the HTML
			if(HelperClass.readRunConfigProperties("AUTSwitch").equalsIgnoreCase("true") && ExecutionSession.autSwitchMap != null)
			{
				String featureOn = "None";
				String featureOff = "None";
				
				List<String> lstOnSwitch = new ArrayList<String>();
				List<String> lstOffSwitch = new ArrayList<String>();
				
				//append the feature file name
				if(ExecutionSession.autSwitchMap != null && ExecutionSession.autSwitchMap.size() > 0)
				{
					for(Map.Entry<String, Boolean> entry : ExecutionSession.autSwitchMap.entrySet()) {
					    Boolean value = entry.getValue();
					    if(value)
					    	lstOnSwitch.add(entry.getKey());
					    else
					    	lstOffSwitch.add(entry.getKey());
					}
					
					//if list is empty, then keep none, which is initialized above
					if(lstOnSwitch.size() > 0)
						featureOn = StringUtils.join(lstOnSwitch, ", ");
					if(lstOffSwitch.size() > 0)
						featureOff = StringUtils.join(lstOffSwitch, ", ");
				}

				chartHTML = nochartSummaryReportStringBuilder.toString().replace("##FeatureOn##", featureOn);
				chartHTML = chartHTML.toString().replace("##FeatureOff##", featureOff);
			}
			else	
			{
				//delete the table section in the .htm HTML , related feature on,feature off if autSwitch not set
				String line = nochartSummaryReportStringBuilder.toString();
				Matcher patternMatcher = null;  
				Pattern pattern = Pattern.compile("<tr id=\"trFeatureOn\"");
				
				patternMatcher = pattern.matcher(line);
				while(patternMatcher.find()){
						line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
				}
				chartHTML = nochartSummaryReportStringBuilder.toString().replace(line,"");
				
				//replace featurre off table row
				line = chartHTML;
				pattern = Pattern.compile("<tr id=\"trFeatureOff\"");
		 		patternMatcher = pattern.matcher(line);
				while(patternMatcher.find()){
						line = line.substring(patternMatcher.start(),line.indexOf("</tr>",patternMatcher.start())+5);
				}
				
				chartHTML = chartHTML.toString().replace(line,"");
			}
			baseModel.rptSummaryHTML = chartHTML;
		} 
		catch (Exception ex) 
		{
			System.out.println(ex.getMessage());
		} 
		finally 
		{ 
			try 
			{   
				if (nochartSummaryReportTemplateBuffer != null)
					nochartSummaryReportTemplateBuffer.close();
				if (nochartSummaryReportTemplateReader != null)
					nochartSummaryReportTemplateReader.close();
			} 
			catch (IOException e) 
			{   
				System.out.println(e.getMessage());
				e.printStackTrace();
			} 
		}
	}
	
	
	//to read the local run configuration file
	public static void readRunConfigOld() throws Exception
	{
	
		// Single-pass reader that reloads the run config. When isJenkinsExecute is set it skips
		// the file values for environment and environment name and takes the module from the
		// session.
		setRunConfigPropertyObject();
		
		//Set the execution environment
		if(!ExecutionSession.isJenkinsExecute)
		{
			baseModel.runEnvironment = readRunConfigProperties("Environment");
		}
		
		if(!ExecutionSession.isJenkinsExecute)
		{
			baseModel.runEnvironmentName = readRunConfigProperties("EnvironmentName");
		}
		
		//Set the build version
		baseModel.runBuildVersion = readRunConfigProperties("BuildVersion");
	
		
		//Set the default Browser to run
		String defaultBrowser = readRunConfigProperties("DefaultBrowser");
		// Only the first letter is checked, and the check is case-sensitive. "Chrome" and "C" both
		// give Chrome, while "chrome" or an empty value matches nothing and keeps the previous
		// defaultBrowser.
		if(defaultBrowser.startsWith("F")){
			baseModel.defaultBrowser = EnumClass.Browser.FireFox;
		}
		else if (defaultBrowser.startsWith("C")){
			baseModel.defaultBrowser = EnumClass.Browser.Chrome;
		}
		else if (defaultBrowser.startsWith("I")){
			baseModel.defaultBrowser = EnumClass.Browser.IE;
		}
		
		else if (defaultBrowser.startsWith("S")){
			baseModel.defaultBrowser = EnumClass.Browser.Safari;
		}
			
		//Sets the default module to execute
		if(!ExecutionSession.isJenkinsExecute)
		{
			baseModel.runModuleToExecute = readRunConfigProperties("ModuleToExecute");
		}
		else
		{
			baseModel.runModuleToExecute = ExecutionSession.moduleToExecute;
		}

		//Screenshots
		baseModel.runPassScreenshots = Boolean.valueOf(readRunConfigProperties("PassScreenshots"));
		baseModel.runFailScreenshots = Boolean.valueOf(readRunConfigProperties("FailScreenshots"));

		//Run all TCs Flag
		if(!ExecutionSession.isJenkinsExecute)
		{
			baseModel.runAllTcs = Boolean.valueOf(readRunConfigProperties("RunAllTCs"));
		}
		else if(!(ExecutionSession.isRunFailedTestCases).equalsIgnoreCase("true"))
		{
			// Under Jenkins, runAllTcs is forced true unless isRunFailedTestCases equals "true" in
			// any case. When it does, the field keeps its earlier value.
			baseModel.runAllTcs = true ; //true if retriggering for all the testcases
		}
		
		//Reading HTML Template(Y/N)
		baseModel.runHTMLTemplate = readRunConfigProperties("HTMLTemplate");

		//Generate excel output report
		baseModel.runGenerateExcelReport = Boolean.valueOf(readRunConfigProperties("GenerateExcelReport"));

		//Execution Run Type
		String runType = readRunConfigProperties("ExecutionType");
		// valueOf needs an exact constant name and throws IllegalArgumentException for anything
		// else, including an empty value. The default branch is reached only by a constant without
		// its own case, such as SauceLabs, which falls back to SingleThread.
		switch(EnumClass.RunType.valueOf(runType))
		{
		case SingleThread:
			baseModel.executionRunType = EnumClass.RunType.SingleThread;
			break;
		case MultiThread:
			baseModel.executionRunType = EnumClass.RunType.MultiThread;
			break;
		case MultiBrowser:
			baseModel.executionRunType = EnumClass.RunType.MultiBrowser;
			break;
		case GridMultiBrowser:
			baseModel.executionRunType = EnumClass.RunType.GridMultiBrowser;	//grid local multi-browser
			break;
		case GridParallel:
			baseModel.executionRunType = EnumClass.RunType.GridParallel;	//grid multi-threaded
			break;
			default:
			baseModel.executionRunType = EnumClass.RunType.SingleThread;
			break;
		}
		
		//No of threads
		String numberofThreads="";
		if(!ExecutionSession.isJenkinsExecute)
		{
			numberofThreads = readRunConfigProperties("NoofThreads");
			if(null !=(numberofThreads)) {
				// Integer.valueOf parses the trimmed text. An empty or non-numeric NoofThreads
				// throws NumberFormatException out of this method.
				baseModel.runNoofThreads = Integer.valueOf(readRunConfigProperties("NoofThreads"));
			}
		}
		else 
		{
			numberofThreads= ExecutionSession.noOfThreads;
			if(null !=(numberofThreads)) 
			{
				baseModel.runNoofThreads = Integer.valueOf(readRunConfigProperties("NoofThreads"));
			}
		}

		// set list of browsers to execute
		setRunBrowsers();

		//Get Data Source form Properties file instead of sheet
		baseModel.runDataSource = readRunConfigProperties("DataSource");
		
		//Set Report Template
		String reportTemplate = readRunConfigProperties("HTMLTemplate");
		// Template names are bare file names. HTMLTemplate=ReportTemplate resolves to
		// reportTemplateFolderPath + "/ReportTemplate.htm".
		baseModel.reportTemplatePath = baseModel.reportTemplateFolderPath + "/" + reportTemplate + ".htm";
		
		//Set Summary Report Template
		String summaryReportTemplate = readRunConfigProperties("SummaryReportTemplate");
		baseModel.summaryReportTemplatePath = baseModel.reportTemplateFolderPath + "/" + summaryReportTemplate + ".htm";
		
		//Summary non-chart report template
		String summaryRptNoChartTemplate = HelperClass.readRunConfigProperties("SummaryReportNoChartTemplate");
		baseModel.summaryRptNoChartTemplatePath = baseModel.reportTemplateFolderPath + "/" + summaryRptNoChartTemplate + ".htm";

		String sendEmail = HelperClass.readRunConfigProperties("SendEmail");
		if(null !=(sendEmail)) 
		{
			baseModel.sendEmail = Boolean.valueOf(sendEmail);
		}
		
		//Email to address - runConfig
		String sendEmailTo = HelperClass.readRunConfigProperties("emailTo");
		if(null !=(sendEmailTo)) 
		{
			baseModel.emailTo = sendEmailTo;
		}
		//convert email string into list of string array
		if(null !=(sendEmailTo)) 
		{
			// Splits on commas only, so spaces after a comma stay in the entries: "p, q" gives "p"
			// and " q".
			String[] emailTo = sendEmailTo.split(",");
			baseModel.lstEmailto = emailTo;
		}
		//Email From Address - runConfig
		String sendEmailFrom = HelperClass.readRunConfigProperties("emailFrom");
		if(null !=(sendEmailFrom)) {
			baseModel.emailFrom = sendEmailFrom;
		}

		//Email Subject - runConfig
		String emailSubject = HelperClass.readRunConfigProperties("emailSubject");
		if(null !=(emailSubject)) {
			baseModel.emailSubject = emailSubject;
		}
		//Regards From - runConfig
		String regardsFrom = HelperClass.readRunConfigProperties("RegardsFrom");
		if(null !=(regardsFrom)) {
			baseModel.emailRegardsFrom = regardsFrom;
		}
		
		//Host Server - runConfig
		String emailHost = HelperClass.readRunConfigProperties("Host");
		if(null !=(emailHost)) {
			baseModel.emailHost = emailHost;
		}
		
		//Sauce labs url
		String sauceLabsUrl = readRunConfigProperties("SauceLabsUrl");
		if(null !=(sauceLabsUrl)) {
			baseModel.sauceLabsUrl = sauceLabsUrl;
		}
		
		
		//Run on Sauce Labs
		if (!ExecutionSession.isJenkinsExecute) 
		{
			baseModel.runOnSauceLabs = Boolean.valueOf(readRunConfigProperties("RunOnSauceLabs"));

			// Sauce mode overrides the run type set by the switch. It also overwrites the summary
			// template path, so this block must stay after the SummaryReportTemplate read.
			if (baseModel.runOnSauceLabs == true) 
			{
				baseModel.executionRunType = EnumClass.RunType.SauceLabs;

				if (readRunConfigProperties("ExecutionType").equalsIgnoreCase("SauceLabMultiBrowser")) 
				{
					setMBSauceCapabilities();
					baseModel.executionRunType = EnumClass.RunType.SauceLabMultiBrowser;
					// change the report template based on sauce lab multi browser execution
					baseModel.summaryReportTemplatePath = baseModel.reportTemplateFolderPath + "/"
							+ "SummaryReportTemplateMCB" + ".htm";
				} 
				else
					setSauceLabcapabilities();
			}
		}
		
		//set runsource like run manager or tags
		String runSource = HelperClass.readRunConfigProperties("RunSource");
		// valueOf throws for an unknown or empty RunSource. The default branch covers only
		// constants that have no case of their own.
		switch(EnumClass.RunSource.valueOf(runSource))
		{
		case RunManager:
			baseModel.runSource = EnumClass.RunSource.RunManager;
			break;
		case TagsOrCondition:
			baseModel.runSource = EnumClass.RunSource.TagsOrCondition;
			break;
		case TagsAndCondition:
			baseModel.runSource = EnumClass.RunSource.TagsAndCondition;
			break;
		case TagsNotOrCondition:
			baseModel.runSource = EnumClass.RunSource.TagsNotOrCondition;
			break;
		case TagsNotAndCondition:
			baseModel.runSource = EnumClass.RunSource.TagsNotAndCondition;
			break;
			default:
			baseModel.runSource = EnumClass.RunSource.RunManager;
			break;
		}
		
		//Set run mode
		baseModel.runMode = EnumClass.RunMode.valueOf(HelperClass.readRunConfigProperties("Mode"));
		
		//set mobile testing setting
		baseModel.deviceAutomation = Boolean.valueOf(HelperClass.readRunConfigProperties("DeviceTesting"));
		
		//set the testlab folder creation value
		baseModel.createTestLabSet = Boolean.valueOf(HelperClass.readRunConfigProperties("CreateTestLabFolder"));
		
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setRunBrowsers
	 **Procedure Description  : Sets the browsers of a MultiBrowser run from BrowsersToExecute
	 *****************************************************************************************/
	public static void setRunBrowsers()
	{
		String browsersToExecute = readRunConfigProperties("BrowsersToExecute");
		// Only MultiBrowser runs build the list, so executionRunType must be set first. The value
		// is split on commas, trimmed and matched by first letter: "Chrome, Firefox, Edge" gives
		// [Chrome, FireFox] and Edge is dropped. Other run types leave lstRunBrowsers unchanged.
		if (baseModel.executionRunType == EnumClass.RunType.MultiBrowser) {
			String[] browsers = browsersToExecute.split(",");
			List<EnumClass.Browser> browserList = new ArrayList<EnumClass.Browser>();
			for (String browser : browsers) {
				if (browser.trim().startsWith("F")) {
					browserList.add(EnumClass.Browser.FireFox);
				} else if (browser.trim().startsWith("C")) {
					browserList.add(EnumClass.Browser.Chrome);
				} else if (browser.trim().startsWith("I")) {
					browserList.add(EnumClass.Browser.IE);
				} else if (browser.trim().startsWith("S")) {
					browserList.add(EnumClass.Browser.Safari);
				} else if (browser.trim().startsWith("H")) {
					browserList.add(EnumClass.Browser.HtmlUnit);
				}
			}
			baseModel.lstRunBrowsers = browserList;
		}
	}

	public static void readRunConfig() throws Exception
	{
		readNonJenkinsProperties();
		
		// thd.Environment decides where the rest comes from. When it is unset or empty,
		// readJenkinsProperty reads the remaining settings from the run config file; otherwise
		// setJenkinsProperty takes them from JVM system properties. Either way, the values
		// readNonJenkinsProperties set, such as executionRunType, can still be overridden.
		if (!StringUtils.isNotEmpty(System.getProperty("thd.Environment")))
		{
			readJenkinsProperty();
		}
		else
		{
			setJenkinsProperty();
		}
	}
	
	//to read the local run configuration file
	public static void readNonJenkinsProperties() throws Exception
	{
		// Reloads the run config from disk, replacing any cached copy, so later reads see the
		// current file.
		setRunConfigPropertyObject();

		//Screenshots
		baseModel.runFailScreenshots = Boolean.valueOf(readRunConfigProperties("FailScreenshots"));
		
		//Reading HTML Template(Y/N)
		baseModel.runHTMLTemplate = readRunConfigProperties("HTMLTemplate");

		//Generate excel output report
		baseModel.runGenerateExcelReport = Boolean.valueOf(readRunConfigProperties("GenerateExcelReport"));

		//Set the build version
		baseModel.runBuildVersion = readRunConfigProperties("BuildVersion");

		//Execution Run Type
		String runType = readRunConfigProperties("ExecutionType");
		// Uses the same exact-name rule: an unknown ExecutionType throws, and Sauce constants fall
		// to SingleThread until a Sauce setting overrides them.
		switch(EnumClass.RunType.valueOf(runType))
		{
		case SingleThread:
			baseModel.executionRunType = EnumClass.RunType.SingleThread;
			break;
		case MultiThread:
			baseModel.executionRunType = EnumClass.RunType.MultiThread;
			break;
		case MultiBrowser:
			baseModel.executionRunType = EnumClass.RunType.MultiBrowser;
			break;
		case GridMultiBrowser:
			baseModel.executionRunType = EnumClass.RunType.GridMultiBrowser;	//grid local multi-browser
			break;
		case GridParallel:
			baseModel.executionRunType = EnumClass.RunType.GridParallel;	//grid multi-threaded
			break;
			default:
			baseModel.executionRunType = EnumClass.RunType.SingleThread;
			break;
		}

		//Get Data Source form Properties file instead of sheet
		baseModel.runDataSource = readRunConfigProperties("DataSource");
		
		//Set Report Template
		String reportTemplate = readRunConfigProperties("HTMLTemplate");
		baseModel.reportTemplatePath = baseModel.reportTemplateFolderPath + "/" + reportTemplate + ".htm";
		
		//Set Summary Report Template
		String summaryReportTemplate = readRunConfigProperties("SummaryReportTemplate");
		baseModel.summaryReportTemplatePath = baseModel.reportTemplateFolderPath + "/" + summaryReportTemplate + ".htm";
		
		//Summary non-chart report template
		String summaryRptNoChartTemplate = HelperClass.readRunConfigProperties("SummaryReportNoChartTemplate");
		baseModel.summaryRptNoChartTemplatePath = baseModel.reportTemplateFolderPath + "/" + summaryRptNoChartTemplate + ".htm";

		String sendEmail = HelperClass.readRunConfigProperties("SendEmail");
		if(null !=(sendEmail)) 
		{
			baseModel.sendEmail = Boolean.valueOf(sendEmail);
		}
		
		//Email to address - runConfig
		String sendEmailTo = HelperClass.readRunConfigProperties("emailTo");
		if(null !=(sendEmailTo)) 
		{
			baseModel.emailTo = sendEmailTo;
		}
		//convert email string into list of string array
		if(null !=(sendEmailTo)) 
		{
			String[] emailTo = sendEmailTo.split(",");
			baseModel.lstEmailto = emailTo;
		}
		//Email From Address - runConfig
		String sendEmailFrom = HelperClass.readRunConfigProperties("emailFrom");
		if(null !=(sendEmailFrom)) {
			baseModel.emailFrom = sendEmailFrom;
		}

		//Email Subject - runConfig
		String emailSubject = HelperClass.readRunConfigProperties("emailSubject");
		if(null !=(emailSubject)) {
			baseModel.emailSubject = emailSubject;
		}
		//Regards From - runConfig
		String regardsFrom = HelperClass.readRunConfigProperties("RegardsFrom");
		if(null !=(regardsFrom)) {
			baseModel.emailRegardsFrom = regardsFrom;
		}
		
		//Host Server - runConfig
		String emailHost = HelperClass.readRunConfigProperties("Host");
		if(null !=(emailHost)) {
			baseModel.emailHost = emailHost;
		}
		
		//Sauce labs url, only when configured
		String sauceLabsUrl = readRunConfigProperties("SauceLabsUrl");
		// Only a non-empty URL replaces sauceLabsUrl, so an earlier value survives when the key is
		// missing.
		if(StringUtils.isNotEmpty(sauceLabsUrl)) 
		{
			baseModel.sauceLabsUrl = sauceLabsUrl;
		}
		
		//set runsource like run manager or tags
		String runSource = HelperClass.readRunConfigProperties("RunSource");
		// An unknown or empty RunSource makes valueOf throw out of this method.
		switch(EnumClass.RunSource.valueOf(runSource))
		{
		case RunManager:
			baseModel.runSource = EnumClass.RunSource.RunManager;
			break;
		case TagsOrCondition:
			baseModel.runSource = EnumClass.RunSource.TagsOrCondition;
			break;
		case TagsAndCondition:
			baseModel.runSource = EnumClass.RunSource.TagsAndCondition;
			break;
		case TagsNotOrCondition:
			baseModel.runSource = EnumClass.RunSource.TagsNotOrCondition;
			break;
		case TagsNotAndCondition:
			baseModel.runSource = EnumClass.RunSource.TagsNotAndCondition;
			break;
			default:
			baseModel.runSource = EnumClass.RunSource.RunManager;
			break;
		}
		
		//Set run mode
		baseModel.runMode = EnumClass.RunMode.valueOf(HelperClass.readRunConfigProperties("Mode"));
		
		//set mobile testing setting
		baseModel.deviceAutomation = Boolean.valueOf(HelperClass.readRunConfigProperties("DeviceTesting"));
	}
	
	/**
	 * Reads from the file, used when thd.Environment is not supplied. It relies on
	 * readNonJenkinsProperties having already set executionRunType and summaryReportTemplatePath,
	 * because the Sauce block may override both.
	 */
	public static void readJenkinsProperty() throws Exception
	{
		//Set the execution environment
		baseModel.runEnvironment = readRunConfigProperties("Environment");
		
		//read the environment name is friendly format
		baseModel.runEnvironmentName = readRunConfigProperties("EnvironmentName");
		
		//Sets the default module to execute
		baseModel.runModuleToExecute = readRunConfigProperties("ModuleToExecute");

		//Screenshots for pass
		baseModel.runPassScreenshots = Boolean.valueOf(readRunConfigProperties("PassScreenshots"));

		//Take all base tcs only
		baseModel.runAllTcs = Boolean.valueOf(readRunConfigProperties("RunAllTCs"));
		
		//No of threads
		String numberofThreads="";
		
		numberofThreads = readRunConfigProperties("NoofThreads");
		if(null !=(numberofThreads)) 
		{
			// An empty or non-numeric NoofThreads throws NumberFormatException here.
			baseModel.runNoofThreads = Integer.valueOf(readRunConfigProperties("NoofThreads"));
		}
		
		//Sauce Labs to read the run configuration
		baseModel.runOnSauceLabs = Boolean.valueOf(readRunConfigProperties("RunOnSauceLabs"));

		if (baseModel.runOnSauceLabs == true) 
		{
			// SauceLabs replaces the run type read earlier. SauceLabMultiBrowser also loads the
			// browser list and switches the summary template to SummaryReportTemplateMCB.htm.
			baseModel.executionRunType = EnumClass.RunType.SauceLabs;

			if (readRunConfigProperties("ExecutionType").equalsIgnoreCase("SauceLabMultiBrowser")) 
			{
				setMBSauceCapabilities();
				baseModel.executionRunType = EnumClass.RunType.SauceLabMultiBrowser;
				// change the report template based on sauce lab multi browser execution
				baseModel.summaryReportTemplatePath = baseModel.reportTemplateFolderPath + "/"
						+ "SummaryReportTemplateMCB" + ".htm";
			} 
			else
				setSauceLabcapabilities();

		}
		//checkbox value to create testset in ALM
		baseModel.createTestLabSet = Boolean.valueOf(HelperClass.readRunConfigProperties("CreateTestLabFolder"));
		
		
	}
	
	public static void setJenkinsProperty() 
	{
		// Marks the session as Jenkins-driven before reading system properties. readRunConfigOld
		// branches on this same flag.
		ExecutionSession.isJenkinsExecute = true;
		
		//set the enviroment
		baseModel.runEnvironment = System.getProperty("thd.Environment");

		//set sauce lab mode from jenkins property
		baseModel.runOnSauceLabs = Boolean.valueOf(System.getProperty("thd.SauceMode"));
		
		//No of threads
		baseModel.runNoofThreads = Integer.valueOf(System.getProperty("thd.NumberOfThreads"));
		
		// The module comes from TestSet, the only property read here without the thd. prefix.
		baseModel.runModuleToExecute = System.getProperty("TestSet");
		
		//checkbox value for lab tablet mode
		baseModel.tabletMode = Boolean.valueOf(System.getProperty("thd.TabletMode"));

		
		//to extract sauce lab capacity in case if it is running on sauce labs
		if (baseModel.runOnSauceLabs && !baseModel.tabletMode) {
			// Capability keys lose their 17-character "thd.capabilities." prefix, so
			// thd.capabilities.browserName=chrome becomes browserName=chrome and also sets
			// jenkinsBrowser.
			baseModel.executionRunType = EnumClass.RunType.SauceLabs;

			baseModel.sauceLabCapabilities = new HashMap<String, String>(5);
			
			//read capability settings from jenkins property
			for (final String key : System.getProperties().stringPropertyNames()) {

				if (key.startsWith("thd.capabilities.")) {
					final String newKey = key.substring(17);
					baseModel.sauceLabCapabilities.put(newKey, System.getProperties().getProperty(key));
					//get jenkins browser details
					if(key.contains("browserName"))
					{
						ExecutionSession.jenkinsBrowser = System.getProperties().getProperty(key);
					}
				}
			}
		} 
		else if (baseModel.runOnSauceLabs && baseModel.tabletMode) {
			// setting for mobile native app execution on sauce labs
			baseModel.executionRunType = EnumClass.RunType.SauceLabs;
			// Tablet mode copies the same prefixed keys into the existing sauceLabCapabilities
			// map. It does not create a new map and does not set jenkinsBrowser.
			for (final String key : System.getProperties().stringPropertyNames()) {
				if (key.startsWith("thd.capabilities.")) {
					final String newKey = key.substring(17);
					baseModel.sauceLabCapabilities.put(newKey, System.getProperties().getProperty(key));
				}
			}
		}
		//set environment name
		baseModel.runEnvironmentName = System.getProperty("thd.Environment");
		
		//screenshots for passed step
		baseModel.runPassScreenshots = Boolean.valueOf(System.getProperty("thd.TakeScreenshotPassedStep"));
		
		//run all based on the boolean for rerun failed tc
		baseModel.runAllTcs = !Boolean.valueOf(System.getProperty("thd.RunFailedTestCases"));
		
		//boolen value for qa website
		baseModel.qaPortal = Boolean.valueOf(System.getProperty("thd.QAPortal"));
				
		//checkbox value to create testset in ALM
		baseModel.createTestLabSet = Boolean.valueOf(System.getProperty("thd.CreateTestLabFolder"));
		
	}
	
	
	//set the result to be uploaded on an ALM folder
	public static void setALMDetails() throws Exception
	{
		
		//Reading qcUpdate value (Y/N)
		baseModel.almUpdateResults = Boolean.valueOf(readRunConfigProperties("UpdateResultsToALM"));
		
		// Credentials are fetched when results go to ALM or email is enabled. sendEmail and
		// createTestLabSet are read from baseModel as already set, so the run config must be read
		// first for them to count.
		if(baseModel.almUpdateResults || baseModel.sendEmail)
		{
			//to access local and server authentication password
			ALMLogin qcLogin = new ALMLogin();
			
			String userName = qcLogin.getUserName();
			String password = qcLogin.getPassword();
			
			//get qc properties
			baseModel.almServerName = readRunConfigProperties("ALMServerName");
			baseModel.almDomainName = readRunConfigProperties("ALMDomainName");
			baseModel.almProjectName =	readRunConfigProperties("ALMProjectName");

			//qc account login credentials
			baseModel.almUserName = userName;
			baseModel.almPassword = password;
			
			//qc Start Folder Path > To create the folder, SubFolder and Set
			baseModel.almCreateFolderPath =	readRunConfigProperties("ALMCreateFolderPath");
			
			// When a new test lab set is requested, no update path is read. Otherwise
			// ALMUpdateResultPath comes from config.properties, not the run config, and is null if
			// the key is absent.
			if(!baseModel.createTestLabSet)
			{
				// qc Path to update the result, taken from config property
				baseModel.almUpdateResultPath = readConfigProperties("ALMUpdateResultPath");
			}
		}
	}


	//to extract sauce capacity in case if it is running on sauce labs
	public static void setSauceLabcapabilities()
	{
		// The "capability." prefix is 11 characters, so capability.platformName=Windows becomes
		// platformName=Windows. runConfigProp must already be loaded, since it is read directly
		// rather than through readRunConfigProperties. Values are not trimmed.
		baseModel.sauceLabCapabilities = new HashMap<String, String>(15);

		for (final String key: HelperClass.runConfigProp.stringPropertyNames())
		{
			if (key.startsWith("capability."))
			{ 
				final String newKey = key.substring(11);
				baseModel.sauceLabCapabilities.put(newKey, HelperClass.runConfigProp.getProperty(key));
				//get jenkins browser details
				if(key.contains("browserName"))
				{
					ExecutionSession.jenkinsBrowser = HelperClass.runConfigProp.getProperty(key);
				}
			}
		}

	}


	/*****************************************************************************************
	 **Procedure Name         : getIterationCount
	 **Procedure Description  : Method to get the number of iterations
	 *****************************************************************************************/	
	
	public static int getIterationCount(TestCase currentTestCase) {
		int iterationCount = 0;
		// runDataSource must already be set by a run-config read. Any value other than excel, in
		// any case, uses the XML data helper.
		if (baseModel.runDataSource.equalsIgnoreCase("excel"))
			iterationCount = ExcelDataTable.getIterationCount(currentTestCase);
		else
			iterationCount = XMLDataHelper.getIterationCount(currentTestCase);
		// A count of -1 in BDD mode falls back to the scenario's own count and marks the scenario
		// as having no data sheet.
		if ((iterationCount == -1) && (baseModel.runMode == EnumClass.RunMode.BDD)) {
			iterationCount = currentTestCase.scenario.iteartionCnt;
			currentTestCase.scenario.hasDataSheet = false;
		}
		return iterationCount;
	}
	
	
	/*****************************************************************************************
	 **Procedure Name         : setEmailTemplate
	 **Procedure Description  : To get the email template
	 *****************************************************************************************/	
	public static void setEmailTemplate() 
	{
		FileReader emailTemplateReader = null;
		BufferedReader emailTemplateBuffer = null;
		StringBuilder emailStringBuilder = null;
		 
		try 
		{ 
			// Reads the email template file whose path setFolderPaths builds. Like the report
			// template, it is joined into one line.
			emailTemplateReader = new FileReader(baseModel.emailTemplateFolderPath);
			emailTemplateBuffer = new BufferedReader(emailTemplateReader);
			String templateLine = null;
			emailStringBuilder = new StringBuilder();  
			while((templateLine = emailTemplateBuffer.readLine()) != null) { 
				emailStringBuilder.append(templateLine); 
			}  
			baseModel.emailHTML = emailStringBuilder.toString(); 
		} 
		catch (IOException ioEx){
			ioEx.printStackTrace();
		} 
		finally 
		{ 
			try 
			{   
				if (emailTemplateBuffer != null)
					emailTemplateBuffer.close();
				if (emailTemplateReader != null)
					emailTemplateReader.close();
			} 
			catch (IOException e) 
			{   
				e.printStackTrace();  
			} 
		} 
	}
	
	/*****************************************************************************************
	 **Procedure Name         : addCategoryClassList
	 **Procedure Description  : To get the category, class name and qc folder for the run
	 *****************************************************************************************/
	public static void addCategoryClassList() {
		try 
		{
			SAXBuilder builder = new SAXBuilder();
			File runConfigFile = new File(baseModel.categoryClassXmlPath);
			Document xmlDocument = builder.build(runConfigFile);
			
			if (null != xmlDocument) 
			{
				Element rootNode = xmlDocument.getRootElement();
				// Both collections are recreated before the loop, so each call replaces their
				// previous contents. If parsing fails before this point, the old collections
				// remain.
				ExecutionSession.lstCategoryClass = new ArrayList<CategoryClass>();
				ExecutionSession.qcFolderData = new HashMap<String,String>();	
				List<Element> categoryFields = rootNode.getChildren("var");
				for (Element node : categoryFields) 
				{
					CategoryClass categoryClass = new CategoryClass();
					categoryClass.setCategoryName(node.getAttributeValue("category"));
					categoryClass.setClassName(node.getAttributeValue("classname"));
					categoryClass.setQCFolderName(node.getAttributeValue("qcfolder"));
					// The map is keyed by category, so a repeated category keeps only the last
					// qcfolder while the list keeps every entry.
					ExecutionSession.qcFolderData.put(node.getAttributeValue("category"), node.getAttributeValue("qcfolder"));
					ExecutionSession.lstCategoryClass.add(categoryClass);
				}
			}
		}
		catch (JDOMException jdomEx)
		{
			String printMsg = "Could not read the "+baseModel.categoryClassXmlPath+"file in the method"+" "
				+ "addCategoryClassList" + " . Please check the logs";
			// Parse and read failures are logged as severe and not rethrown, so
			// initializeRunManager goes on with whatever collections exist.
			HomerLogger.getInstance().severe(printMsg);
			HomerLogger.getInstance().severe(jdomEx.getMessage());
		}
		catch (IOException ioEx)
		{
			String printMsg = "Error adding the category class for "+baseModel.categoryClassXmlPath+"file in the method"+" "+"addCategoryClassList"
					+ " . Please check the logs";
			HomerLogger.getInstance().severe(printMsg);
			HomerLogger.getInstance().severe(ioEx.getMessage());
		}
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setGridNodes
	 **Procedure Description  : method to load the grid node details
	 *****************************************************************************************/	
	public static void setGridNodes() throws Exception {
		
		// The list is reset first. A failure during parsing leaves it empty or partly filled, and
		// the exception propagates to initializeRunManager.
		ExecutionSession.lstGridNode = new ArrayList<GridNode>();
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//do not resolve external entities from the settings file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		org.w3c.dom.Document document = db.parse(new File(baseModel.gridSettingsXmlPath));

		NodeList nodeList = document.getElementsByTagName("Node");
		
		boolean executeOnGrid = false;
		int size = nodeList.getLength();
		for (int x=0; x<size; x++) {
			GridNode gridNode = new GridNode();
			executeOnGrid = Boolean.valueOf(nodeList.item(x).getAttributes().
					getNamedItem("Execute").getNodeValue());
			// Only nodes whose Execute attribute parses as true, case-insensitively, are added;
			// any other value, "yes" included, skips the node. A missing attribute makes
			// getNamedItem return null, and the chained call throws.
			if(executeOnGrid)
			{
				gridNode.nodeUrl = nodeList.item(x).getAttributes().getNamedItem("NodeUrl").getNodeValue();
				
				String browser = nodeList.item(x).getAttributes().getNamedItem("Browser").getNodeValue();
				// Browser and platform are matched by first letter, as in setRunBrowsers. An
				// unmatched letter leaves the field at whatever GridNode starts with.
				if (browser.trim().startsWith("F")) {
					gridNode.browser = EnumClass.Browser.FireFox;
				} else if (browser.trim().startsWith("C")) {
					gridNode.browser = EnumClass.Browser.Chrome;
				} else if (browser.trim().startsWith("I")) {
					gridNode.browser = EnumClass.Browser.IE;
				} else if (browser.trim().startsWith("S")) {
					gridNode.browser = EnumClass.Browser.Safari;
				} 
				
				gridNode.version = nodeList.item(x).getAttributes().getNamedItem("Version").getNodeValue();
				
				String platform = nodeList.item(x).getAttributes().getNamedItem("Platform").getNodeValue();
				if (platform.trim().startsWith("W")) {
					gridNode.platform = EnumClass.Platform.Windows;
				} else if (platform.trim().startsWith("M")) {
					gridNode.platform = EnumClass.Platform.MAC;
				} else if (platform.trim().startsWith("A")) {
					gridNode.platform = EnumClass.Platform.Android;
				}
				
				// execute is true for every stored node, because the same attribute was checked
				// before the node was built. executeOnGrid comes from the separate ExecuteonGrid
				// attribute.
				gridNode.execute = Boolean.valueOf(nodeList.item(x).getAttributes().
						getNamedItem("Execute").getNodeValue());

				gridNode.executeOnGrid = Boolean.valueOf(nodeList.item(x).getAttributes().
						getNamedItem("ExecuteonGrid").getNodeValue());
				
				ExecutionSession.lstGridNode.add(gridNode);
			}
			
		}
		
		for (GridNode currentGridNode : ExecutionSession.lstGridNode) 
		{
			// Prints each selected node to standard output so the chosen grid setup is visible in
			// the run log.
			System.out.println("------------------------------------------------------------------------");
			System.out.println("Hub url is : "+ currentGridNode.nodeUrl);
			System.out.println("Browser is : "+ currentGridNode.browser);
			System.out.println("Version is : "+ currentGridNode.version);
			System.out.println("Platform is : "+ currentGridNode.platform);
			System.out.println("Execute is : "+ currentGridNode.execute);
			System.out.println("Execute on Grid is : "+ currentGridNode.executeOnGrid);
			
		}
		
	}
	
	/*****************************************************************************************
	**Procedure Name        : setMBSauceCapabilities
	**Procedure Description : to bring to the test runs for sauce labs multi browser execution
	*****************************************************************************************/
	
	public static void setMBSauceCapabilities() throws Exception {

		// Each Browser element yields one capability, in document order. Name, Version and
		// Platform must all be present or the call throws. The list feeds the ##Browsers## text in
		// the chart summary.
		ExecutionSession.lstSauceCapability = new ArrayList<SauceCapability>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//do not resolve external entities from the settings file
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		org.w3c.dom.Document document = db.parse(new File(baseModel.multiBrowserSettingPath));

		NodeList nodeList = document.getElementsByTagName("Browser");
		int size = nodeList.getLength();

		for (int x = 0; x < size; x++) {

			SauceCapability sauceCap = new SauceCapability();

			sauceCap.browser = nodeList.item(x).getAttributes().getNamedItem("Name").getNodeValue();

			sauceCap.version = nodeList.item(x).getAttributes().getNamedItem("Version").getNodeValue();

			sauceCap.platform = nodeList.item(x).getAttributes().getNamedItem("Platform").getNodeValue();

			ExecutionSession.lstSauceCapability.add(sauceCap);
		}
		
	}
  
	public static String getGridBrowsers() {
		// Joins each browser's toString value with a bare comma and no space. lstGridNode must
		// already be filled by setGridNodes.
		List<String> lstBrowsers = new ArrayList<String>();

		for(GridNode currentGridNode: ExecutionSession.lstGridNode)
		{
			lstBrowsers.add(currentGridNode.browser.toString());
		}

		return StringUtils.join(lstBrowsers, ',');
	}
	
	/**********************************************************************************************
	**Procedure Name        : setExcelDataSheet
	**Procedure Description : set default excel sheet name at run level based on enviroment
	**********************************************************************************************/
	public static void setExcelDataSheet() throws Exception
	{
		// Only the literal false, in any case, forces DataSheet; an empty or missing value goes to
		// the environment check. For example, module Regression and environment QA look for a QA
		// sheet in excelDataPath/Regression.xls and fall back to DataSheet when it is absent.
		String useEnvDataSheet = readRunConfigProperties("UseEnvironmentData");
		if(useEnvDataSheet.equalsIgnoreCase("false"))
		{
			baseModel.excelDataSheet = "DataSheet";
		}
		else
		{
			//To make on run level configurable
			String excelDataFile = baseModel.excelDataPath+"/"+baseModel.runModuleToExecute+".xls";
						
			if(ExcelHelper.isSheetPresent(excelDataFile, baseModel.runEnvironment))
			{
				baseModel.excelDataSheet = baseModel.runEnvironment;
			}
			else
			{
				baseModel.excelDataSheet = "DataSheet";
			}
		}
		
	}	
	
	/**********************************************************************************************
	**Procedure Name        : executeTCAUTSwitch
	**Procedure Description : based on AUT switch and test case name, get the AUT switch value
	**********************************************************************************************/
	public static boolean executeTCAUTSwitch(String testCaseName) throws Exception
	{
		// Defaults to running the test. The result comes from autSwitchMap only when AUTSwitch is
		// true and the test maps to a non-empty switch name. That switch name must be a key in
		// autSwitchMap, because a null lookup result fails when unboxed.
		boolean executeTC = true;
	
		//if AUT switch runconfig is true,then check the AUT Switch for this tests
		if(HelperClass.readRunConfigProperties("AUTSwitch").equalsIgnoreCase("true") && ExecutionSession.autTCMap != null)
		{
			if(ExecutionSession.autTCMap.containsKey(testCaseName))
			{
				String autSwitch = ExecutionSession.autTCMap.get(testCaseName);
				if(StringUtils.isNotEmpty(autSwitch))
				{
					executeTC = ExecutionSession.autSwitchMap.get(autSwitch);
				}
			}
		}
		return executeTC;	
	}
	
	/************************************************************************************************
	**Procedure Name        : getAUTSwitch
	**Procedure Description : get run time configurable AUT switch defintion
	*************************************************************************************************/
	public static List<String> getAUTSwitch()
	{
		List<String> lstAUTSwitch = null;
		try
		{
			// Any failure is printed and null is returned, so callers must handle a null list.
			lstAUTSwitch = ExcelHelper.getAUTSwitch();
		}
		catch(Exception ex)
		{
			System.out.println(ex.getMessage());
		}
		return lstAUTSwitch;
	}
	
	/*****************************************************************************************
	 **Procedure Name         : setAUTMAp
	 **Procedure Description  : to set the AUT switch map in the execution session
	 *****************************************************************************************/
	public static void setAUTMAp(HashMap<String, Boolean> autSwitchMap)
	{
		// Stores the given map itself, not a copy. setSummaryReportFields and executeTCAUTSwitch
		// read it later, so it should be set before either runs.
		ExecutionSession.autSwitchMap = autSwitchMap;
	}

}

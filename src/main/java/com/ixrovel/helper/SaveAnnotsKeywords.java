/*
 * Builds, by reflection, the tables that tie scenario steps and keywords to Java methods.
 * setAnnotationMethodMapping creates each glue class and has addMethods register every Given,
 * When, Then or And method under its regex in the ExecutionSession maps, ending the run if two
 * methods share a regex. setStepsMethodMap then stamps each step with its class and method, drops
 * test cases that cannot run and exits if any step has no definition. Finally it clears and nulls
 * the annotation maps, so it must come after the mapping and only once. setKeywordMethodMapping
 * and addKeywords do the same for keyword classes, keyed by method name.
 */
package com.ixrovel.helper;

import com.ixrovel.dao.And;
import com.ixrovel.dao.AnnotationMap;
import com.ixrovel.dao.DataClass;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Given;
import com.ixrovel.dao.Keyword;
import com.ixrovel.dao.Scenario;
import com.ixrovel.dao.Step;
import com.ixrovel.dao.Then;
import com.ixrovel.dao.When;
import com.ixrovel.model.TestCase;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.openqa.selenium.remote.RemoteWebDriver;

public class SaveAnnotsKeywords {
		
	/**
	 * Working maps for one setAnnotationMethodMapping call: regexMap holds the first method name
	 * seen for each regex, and sameRegexMap holds every method name sharing a regex. Both are
	 * nulled after the check, so addMethods works only during that call.
	 */
	public HashMap<String, List<String>> sameRegexMap;
	public HashMap<String, String> regexMap;
	/**
	 * Keyword working maps: allKeywordsMap marks method names already registered, and
	 * sameKeywordMap lists the simple names of later classes that declare a name again.
	 */
	public HashMap<String, String> allKeywordsMap;
	public HashMap<String, List<String>> sameKeywordMap;
		
	/**
	 * Creates every class in com.ixrovel.glue except BaseStepDefn through a public (DataClass)
	 * constructor, then registers its annotated methods. A class without that constructor is only
	 * reported and skipped.
	 */
	public void setAnnotationMethodMapping() throws Exception {
		List<Class<?>> classes = ClassFinder.find("com.ixrovel.glue");
		Class<?> stepDefnClass = null;
		Object stepDefnInstance = null;
		Constructor<?> constructor = null;
		regexMap = new HashMap<>();
		sameRegexMap = new HashMap<>();
			
		RemoteWebDriver driver = null;
		// Instances are built only so their methods can be read, so a DataClass with null
		// arguments is enough.
		DataClass data = new DataClass(null, driver, null, null);
										
		for (Class<?> glueClass : classes) {
			
			//Avoid base step defn
			if (glueClass.getName().equalsIgnoreCase("com.ixrovel.glue.BaseStepDefn"))
				continue;
			
			try {
				stepDefnClass = Class.forName(glueClass.getName());
				constructor = stepDefnClass.getConstructor(DataClass.class);
				stepDefnInstance = constructor.newInstance(data);
				
				// Add the methods into Step method map
				addMethods(stepDefnInstance);
			} catch (Exception ex) {
				// An exception from loading, construction or addMethods lands here and is printed
				// as a constructor error; the class is skipped and the loop goes on.
				System.out.println("Error in constructor for class : " + glueClass.getName());
			}
		}		
		
		//Check for same regex and display error
		if(sameRegexMap.entrySet().size() > 0){
			for(Map.Entry<String, List<String>> entry: sameRegexMap.entrySet()){
				System.out.println("Below methods have same regex pattern : " + entry.getKey());
				int i=1;
				for(String methodName: entry.getValue()){
					System.out.println(i+". " + methodName);
					i++;
				}
				
				System.out.println("");
			}
			
			System.out.println("Please correct these issues");
			System.exit(1);
		}
		
		sameRegexMap = null;
		regexMap = null;		
	}

	/**
	 * Registers each public method of obj that has a step annotation, inherited ones included, so
	 * an annotated method that two glue classes share through a superclass is seen twice and
	 * reported as a repeat. A method with several annotations is registered only under the first
	 * of Given, When, Then and And.
	 */
	public void addMethods(Object obj) {
		AnnotationMap annotationMap = null;
		String regexVal="";
		String methodName="";
		for (Method m : obj.getClass().getMethods()) {
			// loop over all annotations
						
			Given givenAnnot = m.getAnnotation(Given.class);
			When whenAnnot = m.getAnnotation(When.class);
			Then thenAnnot = m.getAnnotation(Then.class);
			And andAnnot = m.getAnnotation(And.class);					
			int noOfArgs = m.getParameterTypes().length;
			
			if (givenAnnot != null) {
				
				regexVal=givenAnnot.value();
				methodName=m.getName();
				
				// Repeats are checked on the raw annotation value, while the session maps below
				// are keyed by the trimmed value.
				if(! regexMap.containsKey(regexVal))
					regexMap.put(regexVal, m.getName());					
				else
				{
					// On the first repeat the list starts with the method already in regexMap plus
					// the new one; later repeats are appended, so a regex used three times lists
					// three names.
					if( ! sameRegexMap.containsKey(regexVal))
					{
						List<String> lstSameRegexMethods= new ArrayList<String>();
						lstSameRegexMethods.add(regexMap.get(regexVal));
						lstSameRegexMethods.add(methodName);
						sameRegexMap.put(regexVal, lstSameRegexMethods);
					}
					else{
						List<String> lstSameRegexMethods= sameRegexMap.get(regexVal);
						lstSameRegexMethods.add(methodName);
					}
				}
				
				annotationMap = new AnnotationMap();
				annotationMap.className = obj.getClass().getName();
				annotationMap.methodName = m.getName();
				annotationMap.noOfArgs = noOfArgs;
				// Each step method goes into the map for its kind and into the combined
				// annotationMap, both keyed by the trimmed regex and holding the class name,
				// method name and argument count.
				ExecutionSession.givenMap.put(givenAnnot.value().trim(), annotationMap);
				ExecutionSession.annotationMap.put(givenAnnot.value().trim(), annotationMap);
				
			} else if (whenAnnot != null) {
				
				regexVal=whenAnnot.value();
				methodName=m.getName();
				
				if(! regexMap.containsKey(regexVal))
					regexMap.put(regexVal, m.getName());					
				else
				{
					if( ! sameRegexMap.containsKey(regexVal))
					{
						List<String> lstSameRegexMethods= new ArrayList<String>();
						lstSameRegexMethods.add(regexMap.get(regexVal));
						lstSameRegexMethods.add(methodName);
						sameRegexMap.put(regexVal, lstSameRegexMethods);
					}
					else{
						List<String> lstSameRegexMethods= sameRegexMap.get(regexVal);
						lstSameRegexMethods.add(methodName);
					}
				}
				
				annotationMap = new AnnotationMap();
				annotationMap.className = obj.getClass().getName();
				annotationMap.methodName = m.getName();
				annotationMap.noOfArgs = noOfArgs;
				ExecutionSession.whenMap.put(whenAnnot.value().trim(), annotationMap);
				ExecutionSession.annotationMap.put(whenAnnot.value().trim(), annotationMap);
			} 
			
			else if (thenAnnot != null) {
				
				regexVal=thenAnnot.value();
				methodName=m.getName();
				
				if(! regexMap.containsKey(regexVal))
					regexMap.put(regexVal, m.getName());					
				else
				{
					if( ! sameRegexMap.containsKey(regexVal))
					{
						List<String> lstSameRegexMethods= new ArrayList<String>();
						lstSameRegexMethods.add(regexMap.get(regexVal));
						lstSameRegexMethods.add(methodName);
						sameRegexMap.put(regexVal, lstSameRegexMethods);
					}
					else{
						List<String> lstSameRegexMethods= sameRegexMap.get(regexVal);
						lstSameRegexMethods.add(methodName);
					}
				}
				
				annotationMap = new AnnotationMap();
				annotationMap.className = obj.getClass().getName();
				annotationMap.methodName = m.getName();
				annotationMap.noOfArgs = noOfArgs;
				ExecutionSession.thenMap.put(thenAnnot.value().trim(), annotationMap);
				ExecutionSession.annotationMap.put(thenAnnot.value().trim(), annotationMap);
			} 
			
			else if (andAnnot != null) {
				
				regexVal=andAnnot.value();
				methodName=m.getName();
				
				if(! regexMap.containsKey(regexVal))
					regexMap.put(regexVal, m.getName());					
				else
				{
					if( ! sameRegexMap.containsKey(regexVal))
					{
						List<String> lstSameRegexMethods= new ArrayList<String>();
						lstSameRegexMethods.add(regexMap.get(regexVal));
						lstSameRegexMethods.add(methodName);
						sameRegexMap.put(regexVal, lstSameRegexMethods);
					}
					else{
						List<String> lstSameRegexMethods= sameRegexMap.get(regexVal);
						lstSameRegexMethods.add(methodName);
					}
				}
				
				annotationMap = new AnnotationMap();
				annotationMap.className = obj.getClass().getName();
				annotationMap.methodName = m.getName();
				annotationMap.noOfArgs = noOfArgs;
				ExecutionSession.andMap.put(andAnnot.value().trim(), annotationMap);
				ExecutionSession.annotationMap.put(andAnnot.value().trim(), annotationMap);
			}			
			
			ExecutionSession.methodRegexMap.put(methodName, regexVal);
		}
	}
			
	/**
	 * Resolves each step of each test case through AnnotionMethodUtility and copies the class and
	 * method names onto the step. A test case is removed from ExecutionSession.lstTestCase if it
	 * has no scenario, has a step that resolves to null, or already has scenarioExecute false.
	 */
	public void setStepsMethodMap() {

		// Update the scenario with the method name in steps
		// validate the steps against the method names
		List<Integer> lstToRemoveTc = new ArrayList<Integer>();
		int i = 0;
		
		//Get all the methods not implemented
		List<Step> lstNoStepDefn= new ArrayList<Step>();
		List<TestCase> lstTcTobeRemoved=new ArrayList<TestCase>();

		for (TestCase testCase : ExecutionSession.lstTestCase) {

			Scenario scenarioToExecute = testCase.scenario;
			i++;

			if (scenarioToExecute == null) {
				lstToRemoveTc.add(i - 1);
				lstTcTobeRemoved.add(testCase);
				testCase.scenarioExecute = false;
			} else {
				AnnotationMap annotationMap = null;

				for (Step step : scenarioToExecute.lstSteps) {

					annotationMap = AnnotionMethodUtility.getAnnotMethodMap(step);

					// In case any keyword is not present in annotation map..
					//scenario not to be executed ...
					// Error is printed
					if (annotationMap == null) {
						// One unresolved step blocks the whole scenario, but the remaining steps
						// are still checked, so every missing definition is collected for the
						// report.
						scenarioToExecute.allMethodsPresent = false;
						testCase.scenarioExecute = false;
						lstNoStepDefn.add(step);
					} else {						
						step.className = annotationMap.className;
						step.methodName = annotationMap.methodName;
					}
				}

				if (testCase.scenarioExecute == false) {
					lstToRemoveTc.add(i - 1);
					lstTcTobeRemoved.add(testCase);
				}
			}
		} // end for of testcase

		// Removal waits until after the loop, because removing from lstTestCase while a for-each
		// walks it would throw ConcurrentModificationException.
		for (TestCase tcToBeRemoved : lstTcTobeRemoved) {
			ExecutionSession.lstTestCase.remove(tcToBeRemoved);
		}

		// A missing step definition ends the process with status 1 after the list is shown, so the
		// maps are released only when every remaining step resolved.
		if (!lstNoStepDefn.isEmpty()) {
			// Display methods not implemented
			MethodsNotImplHelper.showMethodsNotImplemented(lstNoStepDefn);
			System.exit(1);
		}
		
		releaseAnnotationMap();
	} 
	
	/**
	 * Clears and nulls the Given, When, Then, And and combined annotation maps, so later reads of
	 * them through ExecutionSession get null; methodRegexMap and keywordMap are kept.
	 */
	public void releaseAnnotationMap(){
		
		ExecutionSession.givenMap.clear();
		ExecutionSession.givenMap=null;
		
		ExecutionSession.whenMap.clear();
		ExecutionSession.whenMap=null;
		
		ExecutionSession.thenMap.clear();
		ExecutionSession.thenMap=null;
		
		ExecutionSession.andMap.clear();
		ExecutionSession.andMap=null;
		
		ExecutionSession.annotationMap.clear();
		ExecutionSession.annotationMap=null;
	}
	
	/**
	 * Keywords are keyed by bare method name across all classes in com.ixrovel.keywords, so a name
	 * used in two classes is fatal.
	 */
	public void setKeywordMethodMapping() throws Exception{

		// Recreated on each call, which drops any earlier keyword registrations.
		ExecutionSession.keywordMap = new HashMap<>();
		List<Class<?>> classes = ClassFinder.find("com.ixrovel.keywords");
		Class<?> keywordClass = null;
		Object keywordInstance = null;
		Constructor<?> constructor = null;

		RemoteWebDriver driver = null;
		DataClass data = new DataClass(null, driver, null, null);

		allKeywordsMap=new HashMap<>();
		sameKeywordMap= new HashMap<>();
		for (Class<?> packageClass : classes) {
			
			//Avoid base keywords
			if (packageClass.getName().equalsIgnoreCase("com.ixrovel.keywords.BaseKeywords"))
				continue;
			
			try {
				keywordClass = Class.forName(packageClass.getName());
				constructor = keywordClass.getConstructor(DataClass.class);
				keywordInstance = constructor.newInstance(data);

				// Add the methods into keyword map
				addKeywords(keywordInstance);
			} catch (Exception ex) {
				System.out.println("Error in constructor for class : " + packageClass.getName());
			}
		}
		
		// Example: click declared first in ButtonKeywords and again in LinkKeywords leaves click
		// mapped to [LinkKeywords]. ButtonKeywords, the class kept in keywordMap, is appended
		// without its package prefix, which prints 1. Method - click in Class - LinkKeywords,
		// ButtonKeywords, and the run exits with status 1.
		if(sameKeywordMap.size() > 0){			
			System.out.println("Below keywords are repeated. Please remove these duplicate methods :\n");
			int i=1;
			for(Map.Entry<String, List<String>> entry: sameKeywordMap.entrySet()){		
				List<String> lstClasses= entry.getValue();
				lstClasses.add(ExecutionSession.keywordMap.get(entry.getKey()).className.replace("com.ixrovel.keywords.", "").trim());
				System.out.println(i + ". Method - "+ entry.getKey()+ " in Class - "+ StringUtils.join(lstClasses,", "));
				i++;
			}
			
			System.exit(1);
		}
	}

	/**
	 * Registers the methods declared directly in obj's class, of any visibility and without
	 * inherited ones, so a base class's methods are not repeated for each subclass. The first
	 * class to declare a name keeps it in keywordMap; later ones are only recorded in
	 * sameKeywordMap.
	 */
	public void addKeywords(Object obj) {
		Keyword keywordMap = null;
		String methodName="";		
		// The simple name is used in the repeat report, while keywordMap stores the fully
		// qualified name.
		String className=obj.getClass().getSimpleName();
		
		// Loop over all methods of the class and add them into keyword map
		for (Method m : obj.getClass().getDeclaredMethods()) {
			methodName=m.getName();
			
			int noOfArgs = m.getParameterTypes().length;
			// Overloads count as repeats too: two click methods in one class put that class in
			// sameKeywordMap and stop the run.
			if(! allKeywordsMap.containsKey(methodName))
			{				
				allKeywordsMap.put(methodName, m.getName());					

				keywordMap = new Keyword();
				keywordMap.className = obj.getClass().getName();
				keywordMap.methodName = m.getName();
				keywordMap.noOfArgs = noOfArgs;
				ExecutionSession.keywordMap.put(methodName, keywordMap);					
			}		
			else
			{
				if( ! sameKeywordMap.containsKey(methodName))
				{
					List<String> lstSameKeywords= new ArrayList<String>();
					lstSameKeywords.add(className);
					sameKeywordMap.put(methodName, lstSameKeywords);
				}
				else{
					List<String> lstSameKeywords= sameKeywordMap.get(methodName);
					lstSameKeywords.add(className);
				}
			}
			
		}

	}	
	
}

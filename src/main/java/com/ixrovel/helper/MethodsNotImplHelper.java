package com.ixrovel.helper;

import com.ixrovel.dao.Step;

import java.util.List;

/**
 * Builds the annotation regex of a step and prints the glue methods still to be written.
 */
public class MethodsNotImplHelper {

	/**
	 * Regex for the step's description: each quoted value becomes "([^"]*)" and each
	 * &lt;placeholder&gt; becomes (.*), e.g. user searches for "shoes" gives
	 * ^user searches for "([^"]*)"$.
	 */
	public static String getRegexPattern(Step step) {
		String desc = step.stepOriginalDesc == null ? step.stepDesc : step.stepOriginalDesc;
		return "^" + desc.replaceAll("\"[^\"]*\"", "\"([^\"]*)\"").replaceAll("<[^>]*>", "(.*)") + "$";
	}

	/**
	 * Prints, for each step with no glue method, the annotated method to write.
	 */
	public static void showMethodsNotImplemented(List<Step> lstNoStepDefn) {
		System.out.println("\nPlease implement below methods in a class of package com.ixrovel.glue");
		for (Step step : lstNoStepDefn) {
			String regex = getRegexPattern(step);
			int noOfArgs = (step.lstArgumentsToPass == null || step.lstArgumentsToPass.isEmpty()) ? 0
					: step.lstArgumentsToPass.get(0).size();
			StringBuilder args = new StringBuilder();
			for (int i = 1; i <= noOfArgs; i++) {
				args.append(i > 1 ? ", " : "").append("String arg").append(i);
			}
			String methodName = step.stepDesc.replaceAll("\"[^\"]*\"", "").replaceAll("[^A-Za-z0-9]+", "_")
					.replaceAll("^_|_$", "");
			System.out.println("\n@" + step.stepType + "(\"" + regex.replace("\\", "\\\\").replace("\"", "\\\"") + "\")");
			System.out.println("public void " + methodName + "(" + args + ") throws Exception { \n \n}");
		}
	}
}

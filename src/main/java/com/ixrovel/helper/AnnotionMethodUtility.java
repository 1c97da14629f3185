package com.ixrovel.helper;

import com.ixrovel.dao.AnnotationMap;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Step;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class is internally used by HOMER library
 * 
 *
 */
public class AnnotionMethodUtility {
	/**
	 * It is internally used by homer library
	 * @param step Step
	 * @return AnnotationMap
	 */
	public static AnnotationMap getAnnotMethodMap(Step step) {
		
		String key = "";
		AnnotationMap annotationMap = null;
		
		// A null argument list counts as zero arguments, so steps without arguments can still
		// match the description fallback below. Each row holds one iteration's arguments.
		int noOfArgs = (step.lstArgumentsToPass == null || step.lstArgumentsToPass.isEmpty()) ? 0
				: step.lstArgumentsToPass.get(0).size();
		
		HashMap<String, AnnotationMap> annotMethodMap = null;
		switch (step.stepType) {
		case Given:
			annotMethodMap = ExecutionSession.givenMap;
			break;

		case When:
			annotMethodMap = ExecutionSession.whenMap;
			break;

		case Then:
			annotMethodMap = ExecutionSession.thenMap;
			break;

		case And:
			annotMethodMap = ExecutionSession.andMap;
			break;

		default:
			break;
		}
		
		// First check for direct hit by matching step type + regex; a But step has no map of its own
		if (annotMethodMap != null && annotMethodMap.containsKey(step.regex)) {
			annotationMap = annotMethodMap.get(step.regex);
		} 
		// If direct hit not found, then check for the regex key across all step types
		else if (ExecutionSession.annotationMap.containsKey(step.regex)) {
			annotationMap = ExecutionSession.annotationMap.get(step.regex);
		} 
		// Otherwise match the step description against each registered regex with the same argument count
		else {
			for (Map.Entry<String, AnnotationMap> entry : ExecutionSession.annotationMap.entrySet()) {
				key = entry.getKey();
				// The whole description must match the regex, and the argument count must also
				// agree. The first entry that passes both wins. If none does, null is returned.
				if (step.stepDesc.matches(key)) {
					if (entry.getValue().noOfArgs == noOfArgs) {
						annotationMap = entry.getValue();
						break;
					}
				}
			}
		}
		// The regex is cleared after every lookup. Calling this again on the same step skips both
		// direct hits and goes straight to description matching.
		step.regex = null;
		return annotationMap;
	}
}

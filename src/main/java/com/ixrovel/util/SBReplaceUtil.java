package com.ixrovel.util;

import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;

public class SBReplaceUtil {
	/**
	 * Replaces every case-insensitive match. The node's "value" attribute is not quoted,
	 * so $ and \ in it act as replacement syntax. The builder is changed in place and left as is
	 * when nothing matches.
	 */
	public static StringBuilder replaceStringinNode(StringBuilder inputStringBuilder, String compilePattern,
			Element node) {

		Pattern pattern = Pattern.compile(compilePattern,
				Pattern.CANON_EQ | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		Matcher patternMatcher = pattern.matcher(inputStringBuilder);
		String replaced = null;

		if (patternMatcher.find()) {
			replaced = patternMatcher.replaceAll(node.getAttributeValue("value"));
		}

		if (replaced != null) {
			inputStringBuilder.delete(0, inputStringBuilder.length());
			inputStringBuilder.append(replaced);
		}
		return inputStringBuilder;
	}

	/**
	 * For replacing string
	 * 
	 * @param inputStringBuilder
	 * @param compilePattern
	 * @param value
	 * @return the builder holding the replaced text
	 */
	public static StringBuilder replaceString(StringBuilder inputStringBuilder, String compilePattern, String value) {
		// Case-sensitive, unlike the other variants, and value is quoted so it is inserted
		// literally. Any exception leaves the builder unchanged.
		Pattern pattern = Pattern.compile(compilePattern);
		Matcher patternMatcher = pattern.matcher(inputStringBuilder);
		String replaced = null;

		try {
			if (patternMatcher.find()) {
				replaced = patternMatcher.replaceAll(Matcher.quoteReplacement(value));
			}

		} catch (Exception ex) {

		}
		if (replaced != null) {
			inputStringBuilder.delete(0, inputStringBuilder.length());
			inputStringBuilder.append(replaced);
		}
		return inputStringBuilder;
	}

	/**
	 * Returns null, not the input, when the pattern does not match.
	 */
	public static String replaceString(String inputString, String compilePattern, String value) {
		Pattern pattern = Pattern.compile(compilePattern,
				Pattern.CANON_EQ | Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		Matcher patternMatcher = pattern.matcher(inputString);
		String replaced = null;

		if (patternMatcher.find()) {
			replaced = patternMatcher.replaceAll(Matcher.quoteReplacement(value));
		}

		inputString = replaced;
		return inputString;
	}

	/**
	 * Cuts the row down to the anchor through "PASS</a>". A row with no passAnchor is returned
	 * unchanged.
	 */
	public static String replacePassStep(String reportStepRow) {
		String line = reportStepRow;
		Pattern pattern = Pattern.compile("<a class=\"passAnchor\"");
		Matcher patternMatcher = pattern.matcher(line);

		while (patternMatcher.find()) {
			// 8 is the search pattern length
			line = line.substring(patternMatcher.start(), line.indexOf("PASS</a>", patternMatcher.start()) + 8);
		}
		return line;
	}

	/**
	 * To replace the status URL in the given report row.
	 * 
	 * @param reportStepRow
	 * @param screenShotPath
	 * @return the row with the replaced URL
	 */
	public static String replaceStatusURL(StringBuilder reportStepRow, String screenShotPath) {

		String line = reportStepRow.toString();
		Pattern pattern = Pattern.compile("##Screen");
		Matcher patternMatcher = pattern.matcher(line);
		String newLine = null;

		while (patternMatcher.find()) {
			newLine = line.substring(patternMatcher.start(), line.indexOf("\">", patternMatcher.start() + 4));
		}

		// Replace old URL with new URL
		line = reportStepRow.toString().replace(newLine, screenShotPath);
		return line;
	}

	/**
	 * Same as replaceStatusURL, but the span runs from "##StepActual" to the next "</p>".
	 */
	public static String replaceErrorURL(StringBuilder reportStepRow, String screenShotPath) {

		String line = reportStepRow.toString();
		Pattern pattern = Pattern.compile("##StepActual");
		Matcher patternMatcher = pattern.matcher(line);
		String newLine = null;

		while (patternMatcher.find()) {
			newLine = line.substring(patternMatcher.start(), line.indexOf("</p>", patternMatcher.start() + 8));
		}

		// Replace old URL with new URL
		line = reportStepRow.toString().replace(newLine, screenShotPath);
		return line;
	}

	// replaceReportPath
	public static String replaceReportPath(StringBuilder reportStepRow, String reportPath) {

		String line = reportStepRow.toString();
		Pattern pattern = Pattern.compile("##ReportPath");
		Matcher patternMatcher = pattern.matcher(line);
		String newLine = null;

		while (patternMatcher.find()) {
			newLine = line.substring(patternMatcher.start(), line.indexOf("\">", patternMatcher.start() + 4));
		}

		// Replace old URL with new URL
		line = reportStepRow.toString().replace(newLine, reportPath);
		return line;
	}

	/**
	 * Joins the run browsers with commas, e.g. [CHROME, FIREFOX] gives "CHROME,FIREFOX". The list
	 * must be non-empty, since the substring below needs a comma.
	 */
	public static String getBrowserList() {

		List<EnumClass.Browser> browserList = HelperClass.baseModel.lstRunBrowsers;
		StringBuilder multipleBrowsers = new StringBuilder();

		for (int i = 0; i < browserList.size(); i++) {

			multipleBrowsers = multipleBrowsers.append(browserList.get(i) + ",");
		}

		String multipleBrowsersList = multipleBrowsers.substring(0, multipleBrowsers.lastIndexOf(","));
		return multipleBrowsersList;
	}

}

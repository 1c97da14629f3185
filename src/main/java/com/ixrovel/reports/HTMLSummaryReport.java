/*
 * Builds the HTML summary report for a test run from a template string and writes it to disk.
 * generateNoChartSummaryReport first tallies totals, passes and failures from ExecutionSession,
 * then fills each ##Name## placeholder in a copy of the template via replaceString, adds one table
 * row per test case from addTCResults, and finally calls saveSummaryReport. The public entry
 * points only set instance flags before delegating to it. The flags are never reset, so a value
 * set by one call carries over to later calls on the same instance.
 */
package com.ixrovel.reports;

import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.helper.HelperClass;
import com.ixrovel.model.TestCase;
import com.ixrovel.util.SBReplaceUtil;
import com.ixrovel.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class HTMLSummaryReport {

    /**
     * Rebuilt on every generation and read by saveSummaryReport, so it must be filled before
     * saving.
     */
    StringBuilder reportStringBuilder = null; //Report content
    Long executionTime;
    boolean isSingleThreadExec = true;
    boolean finalSummaryRpt = false;

    public void generateSummaryReport() throws IOException {
        generateNoChartSummaryReport();
    }

    public void generateFinalSummaryReport() throws IOException {
        // Once set, every later report from this instance also has its meta tags stripped.
        finalSummaryRpt = true;
        generateNoChartSummaryReport();
    }

    /**
     * Records the total run time and marks the run as not single-threaded before building the same
     * report.
     */
    public void generateSummaryReport(Long overAllTime) throws IOException {
        isSingleThreadExec = false;
        executionTime = overAllTime;
        generateNoChartSummaryReport();
    }

    public void generateNoChartSummaryReport() {
        int totalTC = 0;
        int passedTC = 0;
        int failedTC = 0;
        String overallTimeTaken = "";
        try {
            // Default total; the two multi-browser run types replace it with the size of a session
            // list.
            totalTC = ExecutionSession.TestCaseExecuted;

            switch (HelperClass.baseModel.executionRunType) {
                case MultiBrowser:
                    totalTC = ExecutionSession.lstTestCase.size();
                    break;
                case GridMultiBrowser:
                    totalTC = ExecutionSession.lstTestCaseExecuted.size();
                    break;
                default:
                    break;
            }

            List<TestCase> TestCasePassList = new ArrayList<TestCase>();
            long timeTaken = System.currentTimeMillis() - ExecutionSession.startTime;
            overallTimeTaken = TimeUtil.millisToShortDHMS(timeTaken);
            // A run under one second would format as zero, so it is reported as one second
            // instead.
            if (overallTimeTaken.equalsIgnoreCase("00:00:00")) {
                overallTimeTaken = "00:00:01";
            }

            // Null entries are skipped, so they count toward neither passes nor failures.
            for (TestCase testCase : ExecutionSession.lstTestCase) {
                if (testCase != null) {

                    // A missing result is treated as a failure and written back to the test case.
                    // This must happen before addTCResults, whose switch on overAllResult would
                    // fail on null.
                    if (testCase.overAllResult == null || testCase.overAllResult.equals(EnumClass.OverAllResult.FAIL)) {
                        testCase.overAllResult = EnumClass.OverAllResult.FAIL;
                        failedTC++;
                    }
                    // Results other than PASS or FAIL are counted in neither tally.
                    if (testCase.overAllResult.equals(EnumClass.OverAllResult.PASS)) {
                        TestCasePassList.add(testCase);
                    }
                }
            }
            passedTC = TestCasePassList.size();

        } catch (Exception ex) {
            // On any failure the counts keep whatever values they had reached, and the report is
            // still built from them.
            System.out.println("Exception occured : " + ex.getMessage());
        }
        try {
            //Support for static report path for summary
            reportStringBuilder = new StringBuilder(HelperClass.baseModel.rptSummaryHTML);
            // The loop scans the unmodified template for each "<meta" and takes the text up to the
            // next ">" inclusive. It then removes every literal occurrence of that tag from the
            // builder, so a tag such as <meta charset="utf-8"/> disappears whether or not it has a
            // closing slash.
            if (finalSummaryRpt) {
                // Strip each meta tag, with or without a closing slash, from the final summary report
                Matcher patternMatcher = null;
                String line = HelperClass.baseModel.rptSummaryHTML;
                Pattern pattern = Pattern.compile("<meta");
                patternMatcher = pattern.matcher(line);
                while (patternMatcher.find()) {
                    replaceString(reportStringBuilder, Pattern.quote(line.substring(patternMatcher.start(), line.indexOf(">", patternMatcher.start()) + 1)), "");
                }
            }
            String replaceValue = "##ReportTitle##";
            replaceString(reportStringBuilder, replaceValue, HelperClass.baseModel.summaryRptTitle);
            replaceValue = "##DateTime##";
            replaceString(reportStringBuilder, replaceValue, DateFormat.getDateTimeInstance().format(new Date()));
            replaceValue = "##URL##";
            replaceString(reportStringBuilder, replaceValue, ExecutionSession.hmCommonData.get("EnvironmentUrl"));
            replaceValue = "##MachineName##";
            replaceString(reportStringBuilder, replaceValue, InetAddress.getLocalHost().getHostName());
            replaceValue = "##TimeTaken##";
            replaceString(reportStringBuilder, replaceValue, overallTimeTaken);
            replaceValue = "##TotalTestCases##";
            replaceString(reportStringBuilder, replaceValue, String.valueOf(totalTC));
            replaceValue = "##NoofTCPassed##";
            replaceString(reportStringBuilder, replaceValue, String.valueOf(passedTC));
            replaceValue = "##NoofTCFailed##";
            replaceString(reportStringBuilder, replaceValue, String.valueOf(failedTC));

            // The custom label and value placeholders are filled only when the template path names
            // the custom-row template.
            if (HelperClass.baseModel.summaryReportTemplatePath.contains("SummaryReportTemplate_CustomRow")) {
                replaceValue = "##Label1##";
                replaceString(reportStringBuilder, replaceValue, ExecutionSession.summaryLabel1);
                replaceValue = "##Value1##";
                replaceString(reportStringBuilder, replaceValue, ExecutionSession.summaryValue1);
                replaceValue = "##Label2##";
                replaceString(reportStringBuilder, replaceValue, ExecutionSession.summaryLabel2);
                replaceValue = "##Value2##";
                replaceString(reportStringBuilder, replaceValue, ExecutionSession.summaryValue2);
            }

            // A zero total gives 0 instead of dividing by zero. For example, 7 passed out of 9
            // gives 77.777…, which is written as "77.78%".
            double percentage = totalTC == 0 ? 0 : passedTC * 100.0 / totalTC;
            replaceValue = "##SuccessRate##";
            replaceString(reportStringBuilder, replaceValue, String.format("%.2f", percentage) + "%");
            StringBuilder tcRowBuilder = new StringBuilder();
            tcRowBuilder.append(addTCResults());
            replaceValue = "##TCResultRows##";
            replaceString(reportStringBuilder, replaceValue, tcRowBuilder.toString());
            saveSummaryReport();

        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }

    /**
     * Treats compilePattern as a regular expression and replaces every match with value taken
     * literally, so "$" or "\" in value are not read as group references. The builder is cleared
     * and refilled in place, and the same instance is returned; when nothing matches, its content
     * is unchanged.
     */
    public StringBuilder replaceString(StringBuilder inputStringBuilder, String compilePattern, String value) {
        Pattern pattern = Pattern.compile(compilePattern);
        Matcher patternMatcher = pattern.matcher(inputStringBuilder);
        String str = inputStringBuilder.toString();
        if (patternMatcher.find()) {
            str = patternMatcher.replaceAll(Matcher.quoteReplacement(value));
        }
        inputStringBuilder.delete(0, inputStringBuilder.length());
        inputStringBuilder.append(str);
        return inputStringBuilder;
    }

    /**
     * Only the exact, case-sensitive status "FAIL" gets the fail row class; every other status
     * gets a plain row.
     */
    public String getTCResultRow(String testCaseName, String timeTaken, String status, String reportPath) {
        StringBuilder tcRowBuilder = new StringBuilder("");
        if ("FAIL".equals(status)) {
            tcRowBuilder.append("<tr valign='top' class='fail'>");
        } else {
            tcRowBuilder.append("<tr valign='top'>");
        }
        tcRowBuilder.append("<td>")
                .append(testCaseName).append("</td>")
                .append("<td>").append(timeTaken).append("</td>")
                .append("<td>").append(status).append("</td>")
                .append("<td><a href='" + reportPath + "' target='about_blank'>Click Here</a></td>");
        return tcRowBuilder.toString();
    }

    public void saveSummaryReport() throws IOException {

        // Get the html file path
        String testReportPath = new StringBuilder().append(HelperClass.baseModel.reportRunPath).append("/").append("SummaryReport_NoChart").append(".html").toString();
        // Any earlier report at this path is deleted first, and the new content is written under
        // the same fixed file name.
        File reportPath = new File(testReportPath);
        if (reportPath.exists()) {
            reportPath.delete();
        }

        File file = new File(testReportPath);

        // Add text/html in the file path
        FileUtils.writeStringToFile(file, reportStringBuilder.toString());
        // Under the Jenkins flag, a second copy goes to a fixed LatestReport folder, which is
        // created if needed, so its path stays the same across runs.
        if (ExecutionSession.isJenkinsExecute) {
            String latestReportPath = new StringBuilder().append(HelperClass.baseModel.reportPath).append("/LatestReport").append("/").append("SummaryReport").append(".html").toString();
            file = new File(latestReportPath);
            if (!file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();
            }
            FileUtils.writeStringToFile(file, reportStringBuilder.toString());
        }
    }

    /**
     * Builds the table rows from ExecutionSession.lstTestCase. A test case with no report link is
     * left out of the table, although it is still counted in the tallies.
     */
    public String addTCResults() {
        StringBuilder tcRowBuilder = new StringBuilder("");
        for (com.ixrovel.model.TestCase testCase : ExecutionSession.lstTestCase) {
            String reportHTMLPath = testCase.hTMLReportLink;
            if (reportHTMLPath == null) {
                continue;
            }

            switch (testCase.overAllResult) {
                case PASS:
                    tcRowBuilder.append("<tr valign='top'>");
                    break;
                case FAIL:
                    tcRowBuilder.append("<tr valign='top' class='fail'>");
                    break;
                default:
                    tcRowBuilder.append("<tr valign='top'>");
                    break;
            }
            String browser = testCase.browser.name();
            // For the two multi-browser run types, every row shows the same combined browser list
            // instead of the test case's own browser.
            switch (HelperClass.baseModel.executionRunType) {
                case MultiBrowser:
                    browser = SBReplaceUtil.getBrowserList();
                    break;
                case GridMultiBrowser:
                    browser = HelperClass.getGridBrowsers();
                    break;
                default:
                    break;
            }

            StringBuilder reportStepBuilder = new StringBuilder("<td><a target='_blank' href=\"" + "##ReportPath##" + "\">" + testCase.testCaseName + "</a></td>");

            if (reportHTMLPath.isEmpty()) {
                reportHTMLPath = "";
            }

            // Puts the test case's report link in place of the ##ReportPath## marker in the name
            // cell's anchor.
            reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceReportPath(reportStepBuilder, reportHTMLPath));

            tcRowBuilder.append(reportStepBuilder.toString()).append("<td>")
                    .append(browser).append("</td>")
                    .append("<td>").append(testCase.priority).append("</td>")
                    .append("<td>").append(testCase.overAllResult).append("</td>");
        }
        return tcRowBuilder.toString();
    }

}

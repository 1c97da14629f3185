/*
 * Builds the HTML summary report for a test run by filling `##...##` placeholders in the template
 * string `HelperClass.baseModel.rptChartSummaryHTML`. It fills them with pass/fail counts, elapsed
 * time, environment details, a pie chart and one table row per test case, then writes the result
 * to `SummaryReport.html`. The counts are read from, and partly written back to, the static state
 * in `ExecutionSession`. The public entry points set instance flags and then call a generate
 * method. That method rebuilds `reportStringBuilder`, which `saveSummaryReport` reads, so saving
 * only makes sense after the placeholders are filled. The `MB` variants take the total from the
 * executed counter alone and omit the browser column.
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

public class HTMLChartSummaryReport {

    /**
     * Report text being built: recreated from the template on every generate call and written out
     * by `saveSummaryReport`.
     */
    StringBuilder reportStringBuilder = null;
    /**
     * Overall time passed in through `generateSummaryReport(Long)`.
     */
    Long executionTime;
    boolean isSingleThreadExec = true;
    /**
     * When true, `<meta>` tags are stripped from the template before filling. Once
     * `generateFinalSummaryReport` sets it, it stays true for later calls on the same instance.
     */
    boolean finalSummaryRpt = false;

    /**
     * Uses whatever flag values earlier calls on this instance left behind.
     */
    public void generateSummaryReport() throws IOException {
        generateChartSummaryReport();
    }

    public void generateFinalSummaryReport() throws IOException {
        finalSummaryRpt = true;
        generateChartSummaryReport();
    }

    /**
     * Marks the run as not single-threaded and keeps the overall time before generating.
     */
    public void generateSummaryReport(Long overAllTime) throws IOException {
        isSingleThreadExec = false;
        executionTime = overAllTime;
        generateChartSummaryReport();
    }

    /**
     * Counts the results, fills every placeholder, saves the file and prints a console summary.
     * Counting errors are printed and the report is still built from the counts reached so far;
     * only `IOException` is caught in the second phase.
     */
    public void generateChartSummaryReport() {
        int totalTC = 0;
        int passedTC = 0;
        int failedTC = 0;
        String overallTimeTaken = "";
        try {
            // The executed counter is the default total. A `MultiBrowser` run uses the size of the
            // whole test case list instead, and a `GridMultiBrowser` run uses the size of the
            // executed list.
            totalTC = ExecutionSession.TestCaseExecuted;
            switch (HelperClass.baseModel.executionRunType) {
                case MultiBrowser:
                    totalTC = ExecutionSession.lstTestCase.size();
                    break;
                // This case runs on into `default`, which only breaks, so the assigned total is
                // kept.
                case GridMultiBrowser:
                    totalTC = ExecutionSession.lstTestCaseExecuted.size();
                default:
                    break;
            }
            List<TestCase> TestCasePassList = new ArrayList<TestCase>();
            // Elapsed wall-clock time since the session start, in milliseconds.
            long timeTaken = (System.currentTimeMillis() - ExecutionSession.startTime);
            overallTimeTaken = TimeUtil.millisToShortDHMS(timeTaken);
            // A run shorter than the display resolution would print as zero, so it is raised to
            // one second.
            if (overallTimeTaken.equalsIgnoreCase("00:00:00")) {
                overallTimeTaken = "00:00:01";
            }
            // Null entries are skipped. A test case with no result is counted as failed and has
            // `FAIL` written back into it, so the `PASS` check below never sees null and the later
            // row builders can switch on the result.
            for (TestCase testCase : ExecutionSession.lstTestCase) {
                if (testCase != null) {
                    if (testCase.overAllResult == null || testCase.overAllResult.equals(EnumClass.OverAllResult.FAIL)) {
                        testCase.overAllResult = EnumClass.OverAllResult.FAIL;
                        failedTC = failedTC + 1;
                    }
                    if (testCase.overAllResult.equals(EnumClass.OverAllResult.PASS)) {
                        TestCasePassList.add(testCase);
                    }
                }
            }
            // Cases with any result other than `PASS` or `FAIL` (or null) are counted in neither
            // total.
            passedTC = TestCasePassList.size();
        } catch (Exception ex) {
            System.out.println("Exception occured : " + ex.getMessage());
        }
        try {
            // Starts from a fresh copy of the template, so repeated calls do not see earlier
            // replacements.
            reportStringBuilder = new StringBuilder(HelperClass.baseModel.rptChartSummaryHTML);
            if (finalSummaryRpt) {
                // Remove each <meta ...> or <meta .../> tag from the final report
                java.util.regex.Matcher patternMatcher = null;
                String line = HelperClass.baseModel.rptChartSummaryHTML;
                // Matching runs over the unmodified template string, so match positions stay valid
                // while the builder shrinks. For example, a tag `<meta charset="utf-8">` is cut
                // from its start up to the first `>` after it, quoted as a literal regex, and
                // removed.
                Pattern pattern = Pattern.compile("<meta");
                patternMatcher = pattern.matcher(line);
                while (patternMatcher.find()) {
                    replaceString(reportStringBuilder, Pattern.quote(line.substring(patternMatcher.start(), line.indexOf(">", patternMatcher.start()) + 1)), "");
                }
            }
            // Placeholders are compiled as regexes; these contain no regex metacharacters, so they
            // match literally. Every occurrence is replaced.
            String replaceValue = "##ReportTitle##";
            replaceString(reportStringBuilder, replaceValue, HelperClass.baseModel.summaryRptTitle);
            replaceValue = "##DateTime##";
            replaceString(reportStringBuilder, replaceValue, DateFormat.getDateTimeInstance().format(new Date()));
            replaceValue = "##URL##";
            // The environment URL comes from the shared common-data map under the key
            // `EnvironmentUrl`.
            replaceString(reportStringBuilder, replaceValue, ExecutionSession.hmCommonData.get("EnvironmentUrl"));
            replaceValue = "##MachineName##";
            // A failed host-name lookup raises `UnknownHostException`, an `IOException`, which is
            // caught below and skips saving.
            replaceString(reportStringBuilder, replaceValue, InetAddress.getLocalHost().getHostName());
            replaceValue = "##TimeTaken##";
            replaceString(reportStringBuilder, replaceValue, overallTimeTaken);
            replaceValue = "##TotalTestCases##";
            replaceString(reportStringBuilder, replaceValue, String.valueOf(totalTC));
            replaceValue = "##NoofTCPassed##";
            replaceString(reportStringBuilder, replaceValue, String.valueOf(passedTC));
            replaceValue = "##NoofTCFailed##";
            replaceString(reportStringBuilder, replaceValue, String.valueOf(failedTC));
            // The label/value rows are filled only when the configured template path names the
            // custom-row template.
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
            // Double division: 7 passed of 8 gives 87.5. With a total of 0 the result is NaN or
            // Infinity rather than an exception.
            double percentage = passedTC * 100.0 / totalTC;
            replaceValue = "##SuccessRate##";
            replaceString(reportStringBuilder, replaceValue, String.format("%.2f", percentage) + "%");
            replaceValue = "##FAILPercentage##";
            // The fail share is the complement of the pass share, not `failedTC` over the total.
            // With 10 total, 6 passed and 2 failed, this shows 40.00%.
            replaceString(reportStringBuilder, replaceValue, String.format("%.2f", (100 - percentage)) + "%");
            replaceValue = "##PASSPercentage##";
            replaceString(reportStringBuilder, replaceValue, String.format("%.2f", percentage) + "%");
            replaceValue = "##PieChartDiv##";
            replaceString(reportStringBuilder, replaceValue, getChartDiv(percentage));
            StringBuilder tcRowBuilder = new StringBuilder();
            tcRowBuilder.append(addTCResults());
            replaceValue = "##TCResultRows##";
            replaceString(reportStringBuilder, replaceValue, tcRowBuilder.toString());

            // Saving happens only after every placeholder has been filled, because
            // `saveSummaryReport` writes `reportStringBuilder` as it stands.
            saveSummaryReport();
            System.out.println("================================================================================");
            // "Executed" here is passed plus failed. "Not started" is the list size minus the
            // total chosen above.
            System.out.println("Number of test cases executed : " + (passedTC + failedTC));
            System.out.println("Test cases passed : " + passedTC);
            System.out.println("Test cases failed : " + failedTC);
            System.out.println("Test case execution not started : " + (ExecutionSession.lstTestCase.size() - totalTC));
            System.out.println("================================================================================");
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }

    /**
     * Same flow as `generateChartSummaryReport`, but the total is always the executed counter
     * whatever the run type. Rows come from `addTCResultsMB`, which has no browser column.
     */
    public void generateChartSummaryReportMB() {
        int totalTC = 0;
        int passedTC = 0;
        int failedTC = 0;
        String overallTimeTaken = "";
        try {
            totalTC = ExecutionSession.TestCaseExecuted;
            List<TestCase> TestCasePassList = new ArrayList<TestCase>();
            long timeTaken = (System.currentTimeMillis() - ExecutionSession.startTime);
            overallTimeTaken = TimeUtil.millisToShortDHMS(timeTaken);
            if (overallTimeTaken.equalsIgnoreCase("00:00:00")) {
                overallTimeTaken = "00:00:01";
            }
            // As in the main method, results that are null are overwritten with `FAIL` in the
            // shared list.
            for (TestCase testCase : ExecutionSession.lstTestCase) {
                if (testCase != null) {
                    if (testCase.overAllResult == null || testCase.overAllResult.equals(EnumClass.OverAllResult.FAIL)) {
                        testCase.overAllResult = EnumClass.OverAllResult.FAIL;
                        failedTC = failedTC + 1;
                    }
                    if (testCase.overAllResult.equals(EnumClass.OverAllResult.PASS)) {
                        TestCasePassList.add(testCase);
                    }
                }
            }
            passedTC = TestCasePassList.size();
        } catch (Exception ex) {
            System.out.println("Exception occured : " + ex.getMessage());
        }
        try {
            reportStringBuilder = new StringBuilder(HelperClass.baseModel.rptChartSummaryHTML);
            // Strips `<meta>` tags the same way as the main method, reading positions from the
            // untouched template.
            if (finalSummaryRpt) {
                // Remove each <meta ...> or <meta .../> tag from the final report
                java.util.regex.Matcher patternMatcher = null;
                String line = HelperClass.baseModel.rptChartSummaryHTML;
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
            // With a total of 0 this double division gives NaN or Infinity rather than throwing.
            double percentage = passedTC * 100.0 / totalTC;
            replaceValue = "##SuccessRate##";
            replaceString(reportStringBuilder, replaceValue, String.format("%.2f", percentage) + "%");
            replaceValue = "##FAILPercentage##";
            replaceString(reportStringBuilder, replaceValue, String.format("%.2f", (100 - percentage)) + "%");
            replaceValue = "##PASSPercentage##";
            replaceString(reportStringBuilder, replaceValue, String.format("%.2f", percentage) + "%");
            replaceValue = "##PieChartDiv##";
            replaceString(reportStringBuilder, replaceValue, getChartDiv(percentage));
            StringBuilder tcRowBuilder = new StringBuilder();
            tcRowBuilder.append(addTCResultsMB());
            replaceValue = "##TCResultRows##";
            replaceString(reportStringBuilder, replaceValue, tcRowBuilder.toString());

            saveSummaryReport();
            System.out.println("================================================================================");
            // Prints the executed counter itself, which may include cases still running.
            System.out.println("Number of test cases executed/execution in progress : " + totalTC);
            System.out.println("Test cases passed : " + passedTC);
            System.out.println("Test cases failed : " + failedTC);
            System.out.println("Test case execution not started : " + (ExecutionSession.lstTestCase.size() - totalTC));
            System.out.println("================================================================================");
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        }
    }

    /**
     * Maps the pass percentage to the first entry of a two-value array for `PieChart.generate`.
     * Shares above 50 are mirrored to their complement and the colors are swapped, so the computed
     * value always describes the smaller share.
     */
    public String getChartDiv(double percentage) {
        String colors[] = {
                "#60782a",
                "#ad2d2d",
                "#ad2d2d",
                "#ad2d2d"
        };
        double radius = 8;

        // Example: 87.5 becomes 12.5, and the color in index 0 is exchanged with the one in index
        // 1.
        if (percentage > 50) {
            percentage = 100 - percentage;

            colors[0] = "#ad2d2d";
            colors[1] = "#60782a";
            colors[2] = "#60782a";
            colors[2] = "#60782a";
        }
        // The second value stays fixed at 180; only the first is derived.
        double[] values = {0, 180};

        // The mapping is piecewise linear: 0–25 maps to 0–60 at 2.4 per point, and 25–50 maps to
        // 60–180 at 4.8 per point. 12.5 gives 30 and 40 gives 132. A NaN input fails both tests
        // and leaves the value at 0.
        if (percentage <= 25) {
            values[0] = (2.4 * percentage);
        } else if (percentage <= 50) {
            values[0] = ((percentage - 25) * 4.8) + 60;
        }
        String pieChartDiv = PieChart.generate(values, colors, radius);
        return pieChartDiv;
    }

    /**
     * Replaces every regex match of `compilePattern` with `value` inserted literally, so `$` and
     * `\` in the value survive. The passed builder is rewritten in place and also returned. With
     * no match, the builder is rebuilt with the same text.
     */
    public StringBuilder replaceString(StringBuilder inputStringBuilder, String compilePattern, String value) {
        Pattern pattern = Pattern.compile(compilePattern);
        Matcher patternMatcher = pattern.matcher(inputStringBuilder);
        // The text is snapshotted before the builder is cleared, because the matcher reads the
        // builder directly.
        String str = inputStringBuilder.toString();
        if (patternMatcher.find()) {
            str = patternMatcher.replaceAll(Matcher.quoteReplacement(value));
        }
        inputStringBuilder.delete(0, inputStringBuilder.length());
        inputStringBuilder.append(str);
        return inputStringBuilder;
    }

    /**
     * Builds one table row: it gets the `fail` class only when the status is exactly `"FAIL"`
     * (case-sensitive), and values are appended as given.
     */
    public String getTCResultRow(String testCaseName, String timeTaken,
                                 String status, String reportPath) {
        StringBuilder tcRowBuilder = new StringBuilder("");
        if ("FAIL".equals(status)) {
            tcRowBuilder.append("<tr valign='top' class='fail'>");
        } else {
            tcRowBuilder.append("<tr valign='top'>");
        }
        tcRowBuilder.append("<td>").append(testCaseName).append("</td>")
                .append("<td>").append(timeTaken).append("</td>")
                .append("<td>").append(status).append("</td>")
                .append("<td><a href='" + reportPath + "' target='about_blank'>Click Here</a></td>");
        return tcRowBuilder.toString();
    }

    public void saveSummaryReport() throws IOException {
        File file;
        // The report always goes to `SummaryReport.html` directly under the run folder; an
        // existing file is deleted first.
        String testReportPath = HelperClass.baseModel.reportRunPath + "/" + "SummaryReport" + ".html";
        File reportPath = new File(testReportPath);
        if(reportPath.exists())
            reportPath.delete();
        file = new File(testReportPath);
        // The overload with no charset uses the platform default encoding.
        FileUtils.writeStringToFile(file, reportStringBuilder.toString());
        // For Jenkins runs, a second copy goes to a fixed `LatestReport` folder and overwrites the
        // previous run's copy; the folder is created if missing.
        if (ExecutionSession.isJenkinsExecute) {
            String latestReportPath = HelperClass.baseModel.reportPath + "/LatestReport" + "/" + "SummaryReport" + ".html";
            file = new File(latestReportPath);
            if (!file.getParentFile().isDirectory()) {
                file.getParentFile().mkdirs();
            }
            FileUtils.writeStringToFile(file, reportStringBuilder.toString());
        }
    }

    /**
     * Builds a row for each test case that has a report link; cases whose link is null are
     * skipped. Columns are the linked name, browser, priority and result. Switching on the result
     * relies on nulls having already been set to `FAIL` during counting.
     */
    public String addTCResults() {
        StringBuilder tcRowBuilder = new StringBuilder("");
        int testCaseNo = 1;
        for (TestCase testCase : ExecutionSession.lstTestCase) {
            String reportHTMLPath = testCase.hTMLReportLink;
            if (reportHTMLPath == null)
                continue;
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
            // Multi-browser runs show the same combined browser list on every row instead of the
            // case's own browser.
            switch (HelperClass.baseModel.executionRunType) {
                case MultiBrowser:
                    browser = SBReplaceUtil.getBrowserList();
                    break;
                case GridMultiBrowser:
                    browser = HelperClass.getGridBrowsers();
                default:
                    break;
            }
            // The case name becomes the link text. `SBReplaceUtil.replaceReportPath` swaps the
            // `##ReportPath##` marker for the case's report link.
            StringBuilder reportStepBuilder = new StringBuilder("<td><a target='_blank' href=\"##ReportPath##\">" + testCase.testCaseName + "</a></td>");
            String replaceValue = "##ReportPath##";
            if (reportHTMLPath.isEmpty())
                reportHTMLPath = "";
            reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceReportPath(reportStepBuilder, reportHTMLPath));
            tcRowBuilder.append(reportStepBuilder.toString())
                    .append("<td>").append(browser).append("</td>")
                    .append("<td>").append(testCase.priority).append("</td>")
                    .append("<td>").append(testCase.overAllResult).append("</td>");
            testCaseNo++;
        }
        return tcRowBuilder.toString();
    }


    /**
     * Same row building as `addTCResults` but without the browser column, giving three cells per
     * row: linked name, priority and result.
     */
    public String addTCResultsMB() {
        StringBuilder tcRowBuilder = new StringBuilder("");
        for (TestCase testCase : ExecutionSession.lstTestCase) {
            String reportHTMLPath = testCase.hTMLReportLink;
            if (reportHTMLPath == null)
                continue;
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
            StringBuilder reportStepBuilder = new StringBuilder("<td><a target='_blank' href=\"##ReportPath##\">" + testCase.testCaseName + "</a></td>");
            if (reportHTMLPath.isEmpty())
                reportHTMLPath = "";
            reportStepBuilder = new StringBuilder(SBReplaceUtil.replaceReportPath(reportStepBuilder, reportHTMLPath));
            tcRowBuilder.append(reportStepBuilder.toString())
                    .append("<td>").append(testCase.priority).append("</td>")
                    .append("<td>").append(testCase.overAllResult).append("</td>");
        }
        return tcRowBuilder.toString();
    }
}

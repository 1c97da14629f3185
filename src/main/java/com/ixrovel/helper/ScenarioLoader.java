/*
 * Picks scenarios from the .feature files in the configured folder by the run-config tag list,
 * then parses the chosen ones into Scenario and Step objects attached to test cases. A tagged pass
 * (OR, AND, NOT-OR or NOT-AND) fills lstScenariosToExecute with scenario names and featureMap with
 * the files holding them. setTestCasesTagCondition then rebuilds ExecutionSession.lstTestCase from
 * tcMap. setScenariosToExecute must follow: it indexes those test cases by name, parses only the
 * files in featureMap, and stores each scenario, its steps and their per-iteration arguments on
 * the matching TestCase.
 */
package com.ixrovel.helper;

import com.google.common.io.Files;
import com.ixrovel.dao.ExecutionSession;
import com.ixrovel.dao.Scenario;
import com.ixrovel.dao.ScenarioType;
import com.ixrovel.dao.Step;
import com.ixrovel.dao.StepsType;
import com.ixrovel.enums.EnumClass;
import com.ixrovel.model.TestCase;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public class ScenarioLoader {

    /**
     * Test cases keyed by testCaseName, rebuilt by loadTestCasesMap from
     * ExecutionSession.lstTestCase; loadTCWithScenario uses it to skip scenarios that have no test
     * case, and setScenariosToTCList uses it to attach parsed scenarios.
     */
    public HashMap<String, TestCase> testCasesMap;

    /**
     * Tags from the "Tags" run-config property; every isTagPresent... method compares a scenario's
     * tag line against this list.
     */
    List<String> lsttags;

    /**
     * Scenario names chosen by the last tagged pass, in file-listing order; a name chosen in two
     * files appears twice.
     */
    public List<String> lstScenariosToExecute;
    /**
     * Maps a feature file's base name to its full file name, only for files with at least one
     * chosen scenario; readFilesLoadScenario parses only these files and then sets the map to
     * null.
     */
    public HashMap<String, String> featureMap;
    /**
     * Not assigned here; setTestCasesTagCondition reads it, so the caller must fill it before any
     * tagged pass, keyed by scenario name.
     */
    public HashMap<String, TestCase> tcMap;

    /**
     * Read once, when the loader is created, so a later change to the base model's folder path is
     * not picked up by this instance.
     */
    String featureDirectory = HelperClass.baseModel.featureFolderPath;


    /**
     * Call only after a tagged pass: it needs featureMap filled, and it indexes
     * ExecutionSession.lstTestCase, which setTestCasesTagCondition has just rebuilt from the
     * chosen scenarios.
     */
    public void setScenariosToExecute() throws Exception {
        loadTestCasesMap();
        readFilesLoadScenario(featureDirectory);
    }

    /**
     * With duplicate test case names, the later entry in the list replaces the earlier one in the
     * map.
     */
    public void loadTestCasesMap() {
        testCasesMap = new HashMap<>();
        for (TestCase currentTestCase : ExecutionSession.lstTestCase) {
            testCasesMap.put(currentTestCase.testCaseName, currentTestCase);
        }
    }

    public void setOrTaggedScenariosToExecute() throws Exception {

        String tags = HelperClass.readRunConfigProperties("Tags");
        String[] tagsArray = tags.split(",");
        lsttags = new ArrayList<String>();
        for (String tag : tagsArray) {
            lsttags.add(tag.trim());
        }
        setOrTaggedScenarios();
        setTestCasesTagCondition();

    }

    /**
     * AND mode: a scenario is chosen only if it carries every listed tag, counting the
     * feature-level tags. The regex split strips spaces around each comma, and the ArrayList is
     * replaced by the fixed-size list from Arrays.asList.
     */
    public void setAndTaggedScenariosToExecute() throws Exception {

        String tags = HelperClass.readRunConfigProperties("Tags");
        lsttags = new ArrayList<String>();
        lsttags = Arrays.asList(tags.split("\\s*,\\s*"));
        setAndTaggedScenarios();
        setTestCasesTagCondition();

    }

    /**
     * NOT-OR mode: a scenario is chosen only if it carries none of the listed tags.
     */
    public void setNotOrTaggedScenariosToExecute() throws Exception {

        String tags = HelperClass.readRunConfigProperties("Tags");
        lsttags = new ArrayList<String>();
        lsttags = Arrays.asList(tags.split("\\s*,\\s*"));
        setNotOrTaggedScenarios();
        setTestCasesTagCondition();
    }

    /**
     * NOT-AND mode: a scenario is chosen unless it carries all of the listed tags.
     */
    public void setNotAndTaggedScenariosToExecute() throws Exception {

        String tags = HelperClass.readRunConfigProperties("Tags");
        lsttags = new ArrayList<String>();
        lsttags = Arrays.asList(tags.split("\\s*,\\s*"));
        setNotAndTaggedScenarios();
        setTestCasesTagCondition();

    }

    /**
     * Scans only the top level of featureDirectory, which must be an existing directory, since
     * listFiles returns null otherwise. Each file's matching scenario names are appended to
     * lstScenariosToExecute as a side effect of the per-file check.
     */
    public void setOrTaggedScenarios() throws Exception {

        File[] files = new File(featureDirectory).listFiles();
        File file;
        lstScenariosToExecute = new ArrayList<String>();
        featureMap = new HashMap<String, String>(files.length);
        String fileName = "";

        for (int i = 0; i < files.length; i++) {

            file = files[i];

            if (file.isFile()) {
                fileName = file.getName();
                // Extension comparison ignores case, so "Login.FEATURE" is scanned too.
                if (Files.getFileExtension(fileName).equalsIgnoreCase("feature")) {
                    boolean isScenarioToExecuteByFile = false;
                    isScenarioToExecuteByFile = setTaggedScenariosOrCondition(file);
                    if (isScenarioToExecuteByFile) {
                        // Key is the name without extension, for example "Login.feature" is stored
                        // under "Login"; readFilesLoadScenario looks files up by the same key.
                        featureMap.put(FilenameUtils.getBaseName(fileName), fileName);
                    }
                }
            }

        }

    }

    /**
     * Same directory walk as the OR pass, but each file is tested with the AND rule.
     */
    public void setAndTaggedScenarios() throws Exception {

        File[] files = new File(featureDirectory).listFiles();
        File file;
        lstScenariosToExecute = new ArrayList<String>();
        featureMap = new HashMap<String, String>(files.length);
        String fileName = "";

        for (int i = 0; i < files.length; i++) {

            file = files[i];

            if (file.isFile()) {
                fileName = file.getName();
                if (Files.getFileExtension(fileName).equalsIgnoreCase("feature")) {
                    boolean isScenarioToExecuteByFile = false;
                    isScenarioToExecuteByFile = setTaggedScenariosAndCondition(file);
                    if (isScenarioToExecuteByFile) {
                        featureMap.put(FilenameUtils.getBaseName(fileName), fileName);
                    }
                }
            }

        }

    }

    /**
     * Same directory walk, with the NOT-OR rule per file.
     */
    public void setNotOrTaggedScenarios() throws Exception {

        File[] files = new File(featureDirectory).listFiles();
        File file;
        lstScenariosToExecute = new ArrayList<String>();
        featureMap = new HashMap<String, String>(files.length);
        String fileName = "";

        for (int i = 0; i < files.length; i++) {

            file = files[i];

            if (file.isFile()) {
                fileName = file.getName();

                if (Files.getFileExtension(fileName).equalsIgnoreCase("feature")) {
                    boolean isScenarioToExecuteByFile = false;
                    isScenarioToExecuteByFile = setTaggedScenariosNotOrCondition(file);
                    if (isScenarioToExecuteByFile) {
                        featureMap.put(FilenameUtils.getBaseName(fileName), fileName);
                    }
                }
            }

        }

    }

    /**
     * Same directory walk, with the NOT-AND rule per file.
     */
    public void setNotAndTaggedScenarios() throws Exception {

        File[] files = new File(featureDirectory).listFiles();
        File file;
        lstScenariosToExecute = new ArrayList<String>();
        featureMap = new HashMap<String, String>(files.length);
        String fileName = "";

        for (int i = 0; i < files.length; i++) {

            file = files[i];

            if (file.isFile()) {
                fileName = file.getName();

                if (Files.getFileExtension(fileName).equalsIgnoreCase("feature")) {
                    boolean isScenarioToExecuteByFile = false;
                    isScenarioToExecuteByFile = setTaggedScenariosNotAndCondition(file);
                    if (isScenarioToExecuteByFile) {
                        featureMap.put(FilenameUtils.getBaseName(fileName), fileName);
                    }
                }
            }

        }

    }

    /**
     * Second read of the feature folder: a file is parsed only if a tagged pass put its base name
     * in featureMap, so featureMap must not be null here.
     */
    public void readFilesLoadScenario(String currentDirectory) throws Exception {
        File[] files = new File(currentDirectory).listFiles();
        File file;

        // The list of chosen names is emptied here; the chosen set now lives in
        // ExecutionSession.lstTestCase and testCasesMap.
        lstScenariosToExecute = new ArrayList<String>();
        for (int i = 0; i < files.length; i++) {

            file = files[i];

            if (file.isFile()) {
                if (Files.getFileExtension(file.getName()).equalsIgnoreCase("feature")) {
                    if (featureMap.containsKey(FilenameUtils.getBaseName(file.getName()))) {
                        loadTCWithScenario(file);
                    }
                }
            }

        }

        // Cleared so that another parse needs a fresh tagged pass.
        featureMap = null;

    }

    /**
     * Returns true if at least one scenario in the file was added. A tag line that matches decides
     * what the next line means, so a tag line must never be the last line of the file. Scenario
     * tags are not combined with the feature's tags in this mode.
     */
    public boolean setTaggedScenariosOrCondition(File file) throws Exception {

        Scanner scanner = new Scanner(file);
        String line = "";
        String scenarioName = "";
        boolean tagPresent = false;

        while (scanner.hasNext()) {

            line = scanner.nextLine().trim();

            // Every trimmed line starting with "@" counts as a tag line, wherever it appears in
            // the file.
            if (line.startsWith("@")) {
                String scenarioTags = line;
                if (isTagPresentOrCondition(scenarioTags)) {

                    line = scanner.nextLine().trim();
                    if (line.startsWith("Scenario")) {
                        // Name is the text after the first colon, for example "Scenario Outline:
                        // Search items" gives "Search items"; with no colon indexOf gives -1, so
                        // the whole line is kept.
                        scenarioName = line.substring(line.indexOf(":") + 1).trim();
                        // The name is added only when HelperClass.executeTCAUTSwitch accepts it.
                        if (HelperClass.executeTCAUTSwitch(scenarioName)) {
                            lstScenariosToExecute.add(scenarioName);
                            tagPresent = true;
                        }
                    } else if (line.startsWith("Feature")) {
                        // A matching tag on the Feature line chooses every scenario in the file.
                        // The line right after the Feature header is read and dropped before the
                        // remaining lines are scanned.
                        line = scanner.nextLine().trim();
                        while (scanner.hasNext()) {
                            line = scanner.nextLine().trim();
                            if (line.startsWith("Scenario")) {
                                scenarioName = line.substring(line.indexOf(":") + 1).trim();
                                if (HelperClass.executeTCAUTSwitch(scenarioName)) {
                                    lstScenariosToExecute.add(scenarioName);
                                    tagPresent = true;
                                }
                            }
                        }
                        // The rest of the file has already been read, so the outer loop stops
                        // here.
                        break;

                    }

                }
            }
        }

        scanner.close();
        return tagPresent;
    }

    /**
     * Returns true if at least one scenario in the file passes the AND rule. The first line is
     * read without a hasNext check, so the file must not be empty.
     */
    public boolean setTaggedScenariosAndCondition(File file) throws Exception {
        Scanner scanner = new Scanner(file);
        String line = "";
        String scenarioTags;
        String featureTag;
        String scenarioName;
        boolean tagPresent = false;

        line = scanner.nextLine().trim();
        featureTag = "";
        // Feature tags count only when they are on the very first line and the Feature header is
        // directly below; otherwise featureTag stays "".
        if (line.startsWith("@")) {
            scenarioTags = line;
            line = scanner.nextLine().trim();

            if (line.startsWith("Feature")) {
                featureTag = scenarioTags.trim();
            }
        }

        while (scanner.hasNext()) {

            line = scanner.nextLine().trim();

            if (line.startsWith("@")) {
                scenarioTags = line;

                // Adds the feature tags to each scenario's tags, for example "@login" + " " +
                // "@regression" gives "@login @regression". With no feature tag the trailing space
                // gives no extra token, because split drops trailing empty strings.
                scenarioTags = scenarioTags + " " + featureTag;
                // A matching tag line must be followed by another line, which is read here without
                // a hasNext check.
                if (isTagPresentAndCondition(scenarioTags)) {

                    line = scanner.nextLine().trim();
                    if (line.startsWith("Scenario")) {
                        scenarioName = line.substring(line.indexOf(":") + 1).trim();
                        if (HelperClass.executeTCAUTSwitch(scenarioName)) {
                            lstScenariosToExecute.add(scenarioName);
                            tagPresent = true;
                        }
                    }

                }

            }
        }
        scanner.close();
        return tagPresent;
    }

    /**
     * Same reading pattern as the AND check, including feature tags joined to each scenario's
     * tags, but the scenario is chosen when the NOT-OR test finds none of the listed tags.
     */
    public boolean setTaggedScenariosNotOrCondition(File file) throws Exception {
        Scanner scanner = new Scanner(file);
        String line = "";
        String scenarioTags;
        String featureTag;
        String scenarioName;
        boolean tagPresent = false;

        line = scanner.nextLine().trim();
        featureTag = "";
        if (line.startsWith("@")) {
            scenarioTags = line;
            line = scanner.nextLine().trim();

            if (line.startsWith("Feature")) {
                featureTag = scenarioTags.trim();
            }
        }

        while (scanner.hasNext()) {

            line = scanner.nextLine().trim();

            if (line.startsWith("@")) {
                scenarioTags = line;

                scenarioTags = scenarioTags + " " + featureTag;
                // Negated: the helper returns true when a listed tag is present, and that scenario
                // is the one to leave out.
                if (!isTagPresentNotOrCondition(scenarioTags)) {

                    line = scanner.nextLine().trim();
                    if (line.startsWith("Scenario")) {
                        scenarioName = line.substring(line.indexOf(":") + 1).trim();
                        if (HelperClass.executeTCAUTSwitch(scenarioName)) {
                            lstScenariosToExecute.add(scenarioName);
                            tagPresent = true;
                        }
                    }

                }

            }
        }
        scanner.close();
        return tagPresent;
    }

    /**
     * Same reading pattern, chosen when the NOT-AND helper reports that not all listed tags are
     * present.
     */
    public boolean setTaggedScenariosNotAndCondition(File file) throws Exception {
        Scanner scanner = new Scanner(file);
        String line = "";
        String scenarioTags;
        String featureTag;
        String scenarioName;
        boolean tagPresent = false;

        line = scanner.nextLine().trim();
        featureTag = "";
        if (line.startsWith("@")) {
            scenarioTags = line;
            line = scanner.nextLine().trim();

            if (line.startsWith("Feature")) {
                featureTag = scenarioTags.trim();
            }
        }

        while (scanner.hasNext()) {

            line = scanner.nextLine().trim();

            if (line.startsWith("@")) {
                scenarioTags = line;

                scenarioTags = scenarioTags + " " + featureTag;
                // Not negated here, because the helper already returns true for scenarios to run.
                if (isTagPresentNotAndCondition(scenarioTags)) {

                    line = scanner.nextLine().trim();
                    if (line.startsWith("Scenario")) {
                        scenarioName = line.substring(line.indexOf(":") + 1).trim();
                        if (HelperClass.executeTCAUTSwitch(scenarioName)) {
                            lstScenariosToExecute.add(scenarioName);
                            tagPresent = true;
                        }
                    }

                }

            }
        }
        scanner.close();
        return tagPresent;
    }

    /**
     * Returns true on the first listed tag that matches a space-separated token of the tag line;
     * an empty tag list gives false.
     */
    public boolean isTagPresentOrCondition(String tagsLine) {
        boolean tagPresent = false;
        List<String> lstScenrioTags = new ArrayList<String>();

        // With no space, split returns the whole line as one element, so both branches give the
        // same token list.
        if (tagsLine.split(" ").length > 1) {
            lstScenrioTags = Arrays.asList(tagsLine.split(" "));
        } else {
            lstScenrioTags.add(tagsLine);
        }

        // for all user given tag(s) check with the scenario's tag(s)
        for (String tag : lsttags) {
            // contains is a case-sensitive pre-check, so "@smoke" never matches "@Smoke" even
            // though the token comparison below ignores case.
            if (tagsLine.contains(tag)) {
                // if matched compare tags again as exact match(cos CPSCH and CPSCH2)
                for (String scenarioTags : lstScenrioTags) {
                    if (scenarioTags.equalsIgnoreCase(tag)) {
                        tagPresent = true;
                        break;
                    }
                }
                if (tagPresent) {
                    return tagPresent;
                }

            }
        }
        return tagPresent;
    }

    public boolean isTagPresentAndCondition(String tagsLine) {
        boolean tagPresent = false;
        List<String> lstScenrioTags = new ArrayList<String>();

        if (tagsLine.split(" ").length > 1) {
            lstScenrioTags = Arrays.asList(tagsLine.split(" "));
        } else {
            lstScenrioTags.add(tagsLine);
        }

        // 1. for all user given tag(s) check with the scenario's tag(s)
        boolean allTagsPresent = true;
        List<String> lstScenarioTag = Arrays.asList(tagsLine.split(" "));
        for (String andTag : lsttags) {
            if (tagsLine.contains(andTag)) {
                boolean isLoopedAndTagPresent = false;
                //for each scenario tags - check with the loop running tag
                for (String sceanrioTag : lstScenarioTag) {
                    if (sceanrioTag.equalsIgnoreCase(andTag)) {
                        isLoopedAndTagPresent = true;
                        break;
                    }
                }
                // A listed tag that appears only as part of a longer tag, such as "@a" inside
                // "@ab", fails the AND test here.
                if (!isLoopedAndTagPresent) {
                    allTagsPresent = false;
                    break;
                }
            } else {
                allTagsPresent = false;
                break;
            }
        }
        if (allTagsPresent) {
            tagPresent = true;
        }
        return tagPresent;
    }

    /**
     * Returns true if any listed tag matches a token exactly; it does not stop early, but the
     * result is the same. With an empty tag list it returns false, so the caller chooses every
     * tagged scenario.
     */
    public boolean isTagPresentNotOrCondition(String tagsLine) {
        List<String> lstScenrioTags = new ArrayList<String>();

        if (tagsLine.split(" ").length > 1) {
            lstScenrioTags = Arrays.asList(tagsLine.split(" "));
        } else {
            lstScenrioTags.add(tagsLine);
        }

        // 1. for all user given tag(s) check with the scenario's tag(s)
        boolean notTagPresent = false;
        List<String> lstScenarioTag = Arrays.asList(tagsLine.split(" "));
        for (String notTag : lsttags) {
            if (tagsLine.contains(notTag)) { // 3. if not Tag matches current loop running the tc
                for (String sceanrioTag : lstScenarioTag) {
                    if (sceanrioTag.equalsIgnoreCase(notTag)) {
                        notTagPresent = true;
                        break;
                    }
                }

            }
        }
        return notTagPresent;
    }

    public boolean isTagPresentNotAndCondition(String tagsLine) {
        boolean tagEligibleForExec = false;
        List<String> lstScenrioTags = new ArrayList<String>();

        if (tagsLine.split(" ").length > 1) {
            lstScenrioTags = Arrays.asList(tagsLine.split(" "));
        } else {
            lstScenrioTags.add(tagsLine);
        }

        // 1. for all user's tag(s) check with the scenario's tag(s)
        boolean allTagsPresent = true;
        List<String> lstScenarioTag = Arrays.asList(tagsLine.split(" "));
        for (String notTag : lsttags) {
            if (tagsLine.contains(notTag)) {
                // 3. if not And Tag matches current loop running scenario TC

                boolean isLoopedNotAndTagPresent = false;
                for (String sceanrioTag : lstScenarioTag) {
                    if (sceanrioTag.equalsIgnoreCase(notTag)) {
                        isLoopedNotAndTagPresent = true;
                        break;
                    }
                }
                if (!isLoopedNotAndTagPresent) {
                    allTagsPresent = false;
                    break;
                }
            } else {
                allTagsPresent = false;
                break;
            }
        }
        if (!allTagsPresent) {
            tagEligibleForExec = true;
        }
        return tagEligibleForExec;
    }

    /**
     * Parses one feature file line by line with flags. Lines before the Feature header count only
     * as feature tags, Background steps go to a separate list, and a tag or Scenario line closes
     * the current scenario and opens the next. Step, Examples and doc-string lines are added to
     * the open scenario. Scenarios whose names are not in testCasesMap are skipped, and the
     * collected ones are attached to test cases at the end.
     */
    public void loadTCWithScenario(File file) throws Exception {

        Scanner scanner = new Scanner(file);
        Scenario scenario = null;
        Step step = null;
        String featuretag = "";
        String line = "";
        boolean beginAdding = false;
        boolean isBackGroundPresent = false;
        List<Step> lstBackGroundSteps = null;

        List<Scenario> lstTemScenario = new ArrayList<>();
        String tags = "";

        while (scanner.hasNext()) {

            // Lines are trimmed, so indentation is never significant; lines matching no branch
            // below (comments, descriptions, "But" or "*" steps, table rows outside Examples) are
            // ignored.
            line = scanner.nextLine().trim();

            if (line.isEmpty()) {
                continue;
            }

            if (line.startsWith("Feature")) {
                beginAdding = true;
                continue;
            }

            // If several tag lines come before the Feature header, the last one becomes the
            // feature tag.
            if (line.startsWith("@") && !beginAdding) {
                featuretag = line;
            }

            if (!beginAdding) {
                continue;
            }

            // Background steps are gathered until the first scenario header, which turns the flag
            // off.
            if (line.startsWith("Background")) {
                isBackGroundPresent = true;
                lstBackGroundSteps = new ArrayList<Step>();
                continue;
            }

            // Checked before the tag branch, so every step line after Background goes to the
            // background list until a tag or Scenario line appears.
            if (isBackGroundPresent
                    && (line.startsWith("Given") || line.startsWith("And") || line.startsWith("When") || line
                    .startsWith("Then"))) {
                lstBackGroundSteps.add(getNewStepDetails(line, ScenarioType.SingleIteration));
                continue;

            }

            if (line.startsWith("@")) {
                // The open scenario is finished before the new header is handled. If it had no
                // Examples table, its arguments come only from its quoted values.
                if (scenario != null && !scenario.scenarioName.isEmpty()) {

                    if (!scenario.stepArgumentsAdded) {
                        setArgumentsToPassNoDataTable(scenario);
                    }
                    lstTemScenario.add(scenario);
                    scenario = null;
                }

                tags = line.trim();
                // The line after a tag line is read without a hasNext check and taken as the
                // scenario header.
                String nxtLine = scanner.nextLine().trim();
                if (nxtLine.startsWith("Scenario")) {
                    String scenarioName = nxtLine.substring(nxtLine.indexOf(":") + 1).trim();

                    // A scenario with no test case is not built; the loop below reads ahead to the
                    // next tag line whose Scenario header names a known test case, consuming the
                    // skipped scenario's steps on the way.
                    if (!testCasesMap.containsKey(scenarioName)) {
                        boolean nxtScenarioToExecute = false;
                        // skip ahead to the next scenario that is to be executed
                        while (!nxtScenarioToExecute) {

                            // If the file ends before such a scenario is found, scenario stays
                            // null and the hasNext check below leaves the main loop.
                            if (!scanner.hasNext()) {
                                nxtScenarioToExecute = true;
                                break;
                            }

                            nxtLine = scanner.nextLine().trim();
                            // Only a tag line directly followed by a Scenario header is
                            // considered; a header under a tag line that is not a Scenario ends
                            // this inner loop, and reading goes on.
                            while (nxtLine.startsWith("@")) {
                                tags = nxtLine;
                                nxtLine = scanner.nextLine().trim();
                                if (nxtLine.startsWith("Scenario")) {
                                    scenarioName = nxtLine.substring(nxtLine.indexOf(":") + 1).trim();
                                    if (testCasesMap.containsKey(scenarioName)) {
                                        nxtScenarioToExecute = true;
                                        scenario = new Scenario();
                                        scenario.lstSteps = new ArrayList<Step>();
                                        scenario.scenarioName = scenarioName;
                                        scenario.featureFile = FilenameUtils.getBaseName(file.getName());
                                        // "Outline" anywhere in the header makes the scenario run
                                        // once per Examples row; otherwise it runs once.
                                        if (!nxtLine.contains("Outline")) {
                                            scenario.scenarioType = ScenarioType.SingleIteration;
                                        } else if (nxtLine.contains("Outline")) {
                                            scenario.scenarioType = ScenarioType.MultipleIteration;
                                        }
                                        scenario.featureTag = featuretag;
                                        scenario.tags = tags;
                                        setScenarioPriority(scenario, tags);
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }

                        }

                    } else {

                        // Named scenarios were stored and cleared above, so a scenario still held
                        // here has an empty name.
                        if (scenario != null && !scenario.scenarioName.isEmpty()) {
                            lstTemScenario.add(scenario);
                        }

                        // An unnamed scenario left over is reused and its fields are overwritten
                        // below.
                        if (scenario == null) {
                            scenario = new Scenario();
                            scenario.lstSteps = new ArrayList<Step>();
                        } else if (scenario.tags.isEmpty() && !scenario.scenarioName.isEmpty()) {
                            lstTemScenario.add(scenario);
                            scenario = new Scenario();
                            scenario.lstSteps = new ArrayList<Step>();
                        }

                        scenarioName = nxtLine.substring(nxtLine.indexOf(":") + 1).trim();

                        scenario.scenarioName = scenarioName;
                        scenario.featureFile = FilenameUtils.getBaseName(file.getName());
                        if (!nxtLine.contains("Outline")) {
                            scenario.scenarioType = ScenarioType.SingleIteration;

                        } else if (nxtLine.contains("Outline")) {
                            scenario.scenarioType = ScenarioType.MultipleIteration;
                        }
                        scenario.featureTag = featuretag;
                        scenario.tags = tags;
                        setScenarioPriority(scenario, tags);
                    }

                }

                // Only the first scenario opened after a Background receives the background steps,
                // because the flag is turned off at once. They go before its own steps, and for an
                // Outline the angle brackets are taken out of the shared Step descriptions.
                if (scanner.hasNext()) {
                    if (isBackGroundPresent) {
                        isBackGroundPresent = false;
                        for (Step backGroundStep : lstBackGroundSteps) {
                            if (scenario.scenarioType == ScenarioType.MultipleIteration) {

                                backGroundStep.stepDesc = backGroundStep.stepDesc.replace("<", "").replace(">", "");
                            }
                        }

                        scenario.lstSteps.addAll(lstBackGroundSteps);
                    }
                } else {
                    // The header was the last line of the file; the scenario is still stored after
                    // the loop.
                    break;
                }

                continue;

            }

            // A Scenario header with no tag line above it. Its name is not checked against
            // testCasesMap here; setScenariosToTCList drops unknown names.
            if (line.startsWith("Scenario")) {
                if (scenario != null && !scenario.scenarioName.isEmpty()) {
                    lstTemScenario.add(scenario);
                }

                if (scenario == null) {
                    scenario = new Scenario();
                    scenario.lstSteps = new ArrayList<Step>();
                } else if (scenario.tags.isEmpty() && !scenario.scenarioName.isEmpty()) {
                    lstTemScenario.add(scenario);
                    scenario = new Scenario();
                    scenario.lstSteps = new ArrayList<Step>();
                }

                scenario.scenarioName = line.substring(line.indexOf(":") + 1).trim();
                scenario.featureFile = FilenameUtils.getBaseName(file.getName());
                if (!line.contains("Outline")) {
                    scenario.scenarioType = ScenarioType.SingleIteration;

                } else if (line.contains("Outline")) {
                    scenario.scenarioType = ScenarioType.MultipleIteration;
                }

                scenario.featureTag = featuretag;
                // tags still holds the last tag line read in this file, if any, so the priority is
                // taken from that line; scenario.tags is not set on this path.
                setScenarioPriority(scenario, tags);

                if (isBackGroundPresent) {
                    isBackGroundPresent = false;
                    for (Step backGroundStep : lstBackGroundSteps) {
                        if (scenario.scenarioType == ScenarioType.MultipleIteration) {

                            backGroundStep.stepDesc = backGroundStep.stepDesc.replace("<", "").replace(">", "");
                        }
                    }

                    scenario.lstSteps.addAll(lstBackGroundSteps);
                }

                continue;
            }

            // A step needs an open scenario; outside Background, a step line before any Scenario
            // header finds scenario null.
            if (line.startsWith("Given") || line.startsWith("And") || line.startsWith("When") || line.startsWith("Then")) {
                step = getNewStepDetails(line, scenario.scenarioType);
                scenario.lstSteps.add(step);

                continue;

            }

            // The Examples table is read at once from the same scanner, so the steps listed above
            // it are the ones that get per-row arguments.
            if (line.startsWith("Examples")) {
                setArgumentsToPass(scanner, scenario);
                continue;
            }

            // A doc string belongs to the last step read: the scenario's last step, or the last
            // Background step if no scenario is open yet.
            if (line.startsWith("\"\"\"")) {

                if(scenario != null){
                    setDocString(scanner, scenario);
                }else {
                    setDocString(scanner,lstBackGroundSteps);
                }

                continue;
            }

        }
        scanner.close();

        // The last scenario in the file has no following header to close it, so it is finished
        // here the same way.
        if (scenario != null && !scenario.scenarioName.isEmpty()) {
            if (!scenario.stepArgumentsAdded) {
                setArgumentsToPassNoDataTable(scenario);
            }

            lstTemScenario.add(scenario);
        }

        // Scenarios are attached only after the whole file is read, so every step and argument
        // list is complete by then.
        setScenariosToTCList(lstTemScenario);

    }

    /**
     * Attaches each parsed scenario to the test case with the same name. If a name occurs twice,
     * the later scenario replaces the earlier one.
     */
    private void setScenariosToTCList(List<Scenario> lstTemScenario) {

        for (Scenario currentScenario : lstTemScenario) {
            if (testCasesMap.containsKey(currentScenario.scenarioName)) {

                TestCase testCase = testCasesMap.get(currentScenario.scenarioName);
                for (Step step : currentScenario.lstSteps) {
                    // Each step's regex is computed here, once its description is final.
                    step.regex = MethodsNotImplHelper.getRegexPattern(step);
                }
                testCase.scenario = currentScenario;
                // Outline scenarios are marked to run once per Examples row.
                if (currentScenario.scenarioType == ScenarioType.MultipleIteration) {
                    testCase.runIterations = true;
                } else {
                    testCase.runIterations = false;
                }
                // The test case's own priority is kept unless the scenario's tags gave one.
                if(currentScenario.priority !=null){
                	testCase.priority = currentScenario.priority;
                }

                // The category becomes the feature file's base name, for example "Login".
                testCase.category = currentScenario.featureFile;

            }
        }
    }

    private void setScenarioPriority(Scenario scenario, String tags) {
        String priority = getPriorityTag(tags);
        if (priority.equalsIgnoreCase("@P1")) {
            scenario.priority = EnumClass.Priority.P1;
        } else if (priority.equalsIgnoreCase("@P2")) {
            scenario.priority = EnumClass.Priority.P2;
        } else if (priority.equalsIgnoreCase("@P3")) {
            scenario.priority = EnumClass.Priority.P3;
        }

    }

    /**
     * Builds a Step from a line starting with Given, When, Then or And; callers pass only such
     * lines, since otherwise step stays null. The keyword plus one following character is cut off,
     * so each offset is the keyword length plus one.
     */
    private Step getNewStepDetails(String line, ScenarioType scenarioType) {
        Step step = null;

        if (line.startsWith("Given")) {
            step = new Step();
            step.stepType = StepsType.Given;
            // stepOriginalDesc keeps the angle brackets; only stepDesc loses them for Outline
            // steps.
            step.stepOriginalDesc = line.substring(line.indexOf("Given") + 6).trim();
            //for multi iteration replace <> 
            if (scenarioType == ScenarioType.MultipleIteration) {

                step.stepDesc = line.substring(line.indexOf("Given") + 6).trim().replace("<", "").replace(">", "");
            } else {
                step.stepDesc = line.substring(line.indexOf("Given") + 6).trim();
            }

        } else if (line.startsWith("When")) {
            step = new Step();
            step.stepType = StepsType.When;
            step.stepOriginalDesc = line.substring(line.indexOf("When") + 5).trim();
            //for multi iteration replace <> 
            if (scenarioType == ScenarioType.MultipleIteration) {
                step.stepDesc = line.substring(line.indexOf("When") + 5).trim().replace("<", "").replace(">", "");
            } else {
                step.stepDesc = line.substring(line.indexOf("When") + 5).trim();
            }

        } else if (line.startsWith("Then")) {
            step = new Step();
            step.stepType = StepsType.Then;
            step.stepOriginalDesc = line.substring(line.indexOf("Then") + 5).trim();
            //for multi iteration replace <> 
            if (scenarioType == ScenarioType.MultipleIteration) {
                step.stepDesc = line.substring(line.indexOf("Then") + 5).trim().replace("<", "").replace(">", "");
            } else {
                step.stepDesc = line.substring(line.indexOf("Then") + 5).trim();
            }

        } else if (line.startsWith("And")) {
            step = new Step();
            step.stepType = StepsType.And;
            step.stepOriginalDesc = line.substring(line.indexOf("And") + 4).trim();
            //for multi iteration replace <> 
            if (scenarioType == ScenarioType.MultipleIteration) {
                step.stepDesc = line.substring(line.indexOf("And") + 4).trim().replace("<", "").replace(">", "");
            } else {
                step.stepDesc = line.substring(line.indexOf("And") + 4).trim();
            }

        }

        // Arguments are taken from the full line, keyword included. A quoted value or an
        // angle-bracket placeholder makes the step carry arguments; other steps keep
        // stepDataTableValParams null and are skipped when arguments are built.
        if (line.contains("\"") || line.contains("<")) {
            step.stepDataTableValParams = getstepDataTableValParams(line);
        }

        return step;
    }

    //get data table value parameter's list - in the order of quoted parameters, and <> enclosed vars
    private List<String> getstepDataTableValParams(String stepDesc) {
        String[] tds = null;
        List<String> lstParameters = new ArrayList<String>();

        // get double-quote enclosed set of values
        if (stepDesc.contains("\"")) {
            // StringUtils.substringsBetween pairs the quotes in order, so the first and second
            // quote enclose the first value.
            tds = StringUtils.substringsBetween(stepDesc, "\"", "\"");
            for (String td : tds) {
                lstParameters.add(td);
            }

        }

        // get <> enclosed set of values
        List<String> lstData = new ArrayList<String>();
        if (stepDesc.contains("<")) {
            tds = StringUtils.substringsBetween(stepDesc, "<", ">");
            for (String td : tds) {
                lstData.add(td);
            }
        }

        List<String> lstArguments = new ArrayList<String>();

        char paramChar = '\"';
        char dataChar = '<';
        int parameterCnt = 0;
        int dataCnt = 0;

        int nxtIndex = 0;
        int stepSize = stepDesc.length();
        // Walks the text once so that quoted values and placeholders come out in the order they
        // appear, each taking the next value from its own list.
        for (int i = 0; i < stepSize; i++) {

            if (stepDesc.charAt(i) == paramChar) {
                lstArguments.add("~" + lstParameters.get(parameterCnt));

                nxtIndex = i + lstParameters.get(parameterCnt).length() + 1;
                if (nxtIndex < stepSize) {
                    i = nxtIndex;
                }

                parameterCnt++;
            } else if (stepDesc.charAt(i) == dataChar) {
                lstArguments.add("<" + lstData.get(dataCnt));

                nxtIndex = i + lstData.get(dataCnt).length() + 1;
                if (nxtIndex < stepSize) {
                    i = nxtIndex;
                }
                dataCnt++;
            }

        }

        return lstArguments;
    }

    private void setArgumentsToPass(Scanner scanner, Scenario scenario) {
        String line = "";

        Map<String, Integer> headerColumnMap = new HashMap<String, Integer>();
        String dataHeaders = "";
        // Scanner.hasNext with a pattern checks the next whitespace-separated token, so a row
        // counts as table data when its first non-blank text starts with "|".
        if (scanner.hasNext("\\|.*")) {
            line = scanner.nextLine().trim();
            dataHeaders = line.trim();
            // The first row is the header. StringUtils.split drops the leading and trailing empty
            // parts, so "| user | pass |" maps user to 0 and pass to 1.
            String[] headers = StringUtils.split(dataHeaders, "|");
            for (int i = 0; i < headers.length; i++) {
                headerColumnMap.put(headers[i].trim(), i);
            }

        }

        String[] lineData = null;
        List<List<String>> lstDataRow = new ArrayList<List<String>>();
        List<String> temp = null;
        List<List<String>> lstAllIterationArgs = null;

        // Reading stops at the first line not starting with "|", which then stays in the scanner
        // for the main loop.
        while ((scanner.hasNext("\\|.*"))) {
            line = scanner.nextLine().trim();
            lineData = StringUtils.split(line, "|");
            temp = new ArrayList<String>();
            for (String data : lineData) {
                temp.add(data.trim());
            }
            lstDataRow.add(temp);
        }
        System.out.println(lstDataRow.size());
        // One iteration per data row; a table with only a header gives 0.
        scenario.iteartionCnt = (lstDataRow.size() == 0) ? 0 : lstDataRow.size();
        lstAllIterationArgs = new ArrayList<List<String>>();
        List<String> stepArgs = null;

        int columnIndex = 0;
        // For each step with arguments, builds one argument list per data row, so
        // lstArgumentsToPass.get(r) holds the values for row r.
        for (Step step : scenario.lstSteps) {
            if (step.stepDataTableValParams == null) {
                continue;
            }
            lstAllIterationArgs = new ArrayList<List<String>>();

            for (List<String> dataRow : lstDataRow) {
                stepArgs = new ArrayList<String>();
                for (String stepArgsNoData : step.stepDataTableValParams) {
                    // Quoted literals are the same in every row.
                    if (stepArgsNoData.startsWith("~")) {
                        stepArgs.add(stepArgsNoData.replace("~", ""));
                        continue;
                    }
                    // Example: placeholder "<user" looks up column "user"; with row ["bob", "pw"]
                    // and user at 0 the argument is "bob".
                    if (headerColumnMap.containsKey(stepArgsNoData.replace("<", "").trim())) {
                        columnIndex = headerColumnMap.get(stepArgsNoData.replace("<", "").trim());
                        stepArgs.add(dataRow.get(columnIndex));
                    } else {
                        // A placeholder with no matching column prints a notice and passes an
                        // empty string, so the argument count stays fixed.
                        System.out.println("Data Table column '" + stepArgsNoData.replace("<", "") + " is missing");
                        stepArgs.add("");
                    }

                }

                lstAllIterationArgs.add(stepArgs);
            }
            step.lstArgumentsToPass = lstAllIterationArgs;

        }

        // Marks the scenario so that closing it later does not overwrite these arguments with the
        // no-table version.
        scenario.stepArgumentsAdded = true;

    }

    /**
     * Without an Examples table each step gets a single iteration holding only its quoted values,
     * in order; placeholders are dropped. Example: ["~abc", "<field"] gives [["abc"]].
     */
    private void setArgumentsToPassNoDataTable(Scenario scenario) {

        List<List<String>> lstAllIterationArgs = null;
        List<String> stepArgs = null;

        for (Step step : scenario.lstSteps) {
         if (step.stepDataTableValParams == null) {
            continue;
         }
         lstAllIterationArgs = new ArrayList<List<String>>();
         stepArgs = new ArrayList<String>();
         for (String stepArgsNoData : step.stepDataTableValParams) {
            if (stepArgsNoData.startsWith("~")) {
               stepArgs.add(stepArgsNoData.replace("~", ""));
            }
         }

         lstAllIterationArgs.add(stepArgs);
         step.lstArgumentsToPass = lstAllIterationArgs;

        }
    }

    /**
     * Replaces ExecutionSession.lstTestCase with one new TestCase for each chosen scenario name
     * found in tcMap, copying the run-manager fields from the tcMap entry and adding browser and
     * platform settings. A name chosen twice gives two entries.
     */
    public void setTestCasesTagCondition() throws IOException {
        String browser = HelperClass.readRunConfigProperties("capability.browserName");
        boolean sauceLabExec = false;

        // The old list is dropped here, so the loop below decides the whole run list.
        ExecutionSession.lstTestCase = new ArrayList<TestCase>();

        EnumClass.Browser tagExecBrowser = EnumClass.Browser.Chrome;
        String tagExecPlatform = HelperClass.baseModel.platForm;

        // A Jenkins run uses the browser from the session instead of the run config.
        if (ExecutionSession.isJenkinsExecute) {
            browser = ExecutionSession.jenkinsBrowser;
        }
        // Browser is chosen by case-sensitive prefix ("Chr", "Fir", "internet", "Saf"); any other
        // value keeps Chrome, while browserName still stores the raw string.
        if (browser.startsWith("Chr")) {
            tagExecBrowser = EnumClass.Browser.Chrome;
        } else if (browser.startsWith("Fir")) {
            tagExecBrowser = EnumClass.Browser.FireFox;
        } else if (browser.startsWith("internet")) {
            tagExecBrowser = EnumClass.Browser.IE;
        } else if (browser.startsWith("Saf")) {
            tagExecBrowser = EnumClass.Browser.Safari;
        }

        if (HelperClass.baseModel.runOnSauceLabs) {
            sauceLabExec = true;
        }
        boolean allScenarioPresent = true;
        // Every name is checked before stopping, so all missing scenarios are printed together.
        for (String taggedTC : lstScenariosToExecute) {
            if(tcMap.containsKey(taggedTC)) {
                TestCase testCase = new TestCase();
                testCase.testCaseName = taggedTC;
                testCase.overAllResult = EnumClass.OverAllResult.NA;

                testCase.category = "";
                testCase.browser = tagExecBrowser;
                testCase.browserName = browser;

                testCase.platform = tagExecPlatform;
                testCase.sauceLabFlag = sauceLabExec;

                TestCase mapTC = tcMap.get(taggedTC);
                testCase.almTestLabSet = mapTC.almTestLabSet;
                testCase.almTCName = mapTC.almTCName;
                testCase.priority = mapTC.priority;
                testCase.dataTableToRefer = mapTC.dataTableToRefer;
                ExecutionSession.lstTestCase.add(testCase);
            }else {
                allScenarioPresent = false;
                System.out.println("Scenario '" + taggedTC + "' is not present in RunManager sheet : "+HelperClass.baseModel.runModuleToExecute);
            }
        }
        if(!allScenarioPresent){
            System.out.println("Please add above scenario(s) in RunManager sheet : "+HelperClass.baseModel.runModuleToExecute);
            // The JVM exits with status 0 when any chosen scenario has no run-manager entry.
            System.exit(0);
        }
    }

    public String getPriorityTag(String tags) {
        String priorityTagToReturn = "";
        List<String> lstScenrioTags = new ArrayList<String>();

        if (tags.split(" ").length > 1) {
            lstScenrioTags = Arrays.asList(tags.split(" "));
        } else {
            lstScenrioTags.add(tags);
        }

        for (String priorityTag : new String[]{"@P1", "@P2", "@P3"}) {
            // contains is case-sensitive, so "@p2" is not found even though the token comparison
            // ignores case.
            if (tags.contains(priorityTag)) {
                for (String scenarioTags : lstScenrioTags) {
                    if (scenarioTags.equalsIgnoreCase(priorityTag)) {
                        priorityTagToReturn = priorityTag;
                    }
                }
            }
        }
        return priorityTagToReturn;
    }

    /**
     * Joins the lines up to the closing """ with newlines, trimming each line, so indentation
     * inside the doc string is lost. The first line after the opening """ is taken without
     * checking for the closing delimiter.
     */
    private void setDocString(Scanner scanner, Scenario scenario) {
        String docString = "";
        String line = scanner.nextLine().trim();
        StringBuilder builder =  new StringBuilder();
        builder.append(line);
        while (scanner.hasNext()) {
            line = scanner.nextLine().trim();
            if(line.startsWith("\"\"\"")){
                break;
            }
            builder.append(("\n"));
            builder.append(line);
        }
        docString = builder.toString();
        // There must be at least one step; the doc string belongs to the last step added.
        Step docStringStep = scenario.lstSteps.get(scenario.lstSteps.size() - 1);
        if (docStringStep.stepDataTableValParams == null) {
            docStringStep.stepDataTableValParams = new ArrayList<>();
        }
        // Stored as a "~" literal at the end, so when the scenario's arguments are built it is
        // passed as that step's last fixed argument.
        docStringStep.stepDataTableValParams.add("~" + docString);

    }

    /**
     * Same reading as the scenario version, but for a doc string under a Background step.
     */
    private void setDocString(Scanner scanner, List<Step> lstBackgroundStep) {
        String docString = "";
        String line = scanner.nextLine().trim();
        StringBuilder builder =  new StringBuilder();
        builder.append(line);
        while (scanner.hasNext()) {
            line = scanner.nextLine().trim();
            if(line.startsWith("\"\"\"")){
                break;
            }
            builder.append(("\n"));
            builder.append(line);
        }
        docString = builder.toString();
        // The text goes on the last Background step, which is later copied into the first scenario
        // after the Background.
        Step docStringStep = lstBackgroundStep.get(lstBackgroundStep.size() - 1);
        if (docStringStep.stepDataTableValParams == null) {
            docStringStep.stepDataTableValParams = new ArrayList<>();
        }
        docStringStep.stepDataTableValParams.add("~" + docString);

    }

}

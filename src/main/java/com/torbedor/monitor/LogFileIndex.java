/*
 * Indexes the files under one root directory by walking it recursively and sorting each file into
 * maps according to the rules that match its parent directory. addRule sends ignore rules to a set
 * of directory paths and every other rule to the rule set. rescan then clears the results and
 * walks again from the root, so rules added after a scan apply only from the next rescan. Each
 * result map is keyed by the scanned directory's path with a trailing slash. The getters hand out
 * the live maps, which the next rescan clears.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LogFileIndex
{
    /**
     * Number of files found directly in each directory that matched an extra-info rule; for
     * example, three files in "logs/" give "logs/" → 3.
     */
    private Map<String, Integer> matchCounts;
    private Set<String> ignoredDirs;
    private MonitorRuleSet ruleSet;
    private String rootDir;
    private Map<String, List<File>> mainFiles;
    private Map<String, List<File>> smallFiles;
    private Map<String, List<File>> suffixFiles;
    private Map<String, List<File>> extraFiles;

    /**
     * Throws unless path is an existing directory; nothing is scanned until rescan is called.
     */
    public LogFileIndex(String path)
    {
        if (!FILE.isDirExist(path))
        {
            throw new RuntimeException("dir not found");
        }

        rootDir = path;
        matchCounts = new ArrayMap<String, Integer>();
        ignoredDirs = new HashSet<String>();
        ruleSet = new MonitorRuleSet();
        mainFiles = new ArrayMap<String, List<File>>();
        suffixFiles = new ArrayMap<String, List<File>>();
        smallFiles = new ArrayMap<String, List<File>>();
        extraFiles = new ArrayMap<String, List<File>>();
    }

    /**
     * Appends file to the list for the given key and creates that list on first use, so each list
     * keeps files in the order they were listed.
     */
    private void addFile(Map<String, List<File>> collection, String rule, File file)
    {
        if (collection == null)
        {
            return;
        }

        if (!collection.containsKey(rule))
        {
            collection.put(rule, new ArrayList<File>());
        }

        collection.get(rule).add(file);
    }

    private void scanDirectory(String fullPath)
    {
        // The slash is added before the ignore check and the rule lookups, so ignore paths and
        // rule paths must end with "/" to match.
        final String dirPath = !fullPath.endsWith("/") ? fullPath + "/" : fullPath;

        if (TextUtils.isEmpty(dirPath))
        {
            return;
        }

        File dir = new File(dirPath);
        if (!dir.isDirectory())
        {
            return;
        }

        if (ignoredDirs.contains(dirPath))
        {
            return;
        }

        // Rules are looked up once per directory. Files in a subdirectory are judged only by that
        // subdirectory's own rules, because the recursion passes its own path.
        final MonitorRuleSet.Rule extraInfoRule = ruleSet.findExtraInfoRule(dirPath);
        final MonitorRuleSet.Rule mainFileRule = ruleSet.findMainFileRule(dirPath);
        final MonitorRuleSet.Rule smallFileRule = ruleSet.findSmallFileRule(dirPath);
        final MonitorRuleSet.Rule suffixFileRule = ruleSet.findSuffixFileRule(dirPath);
        final boolean isMatchMainRule = mainFileRule != null;
        final boolean isMatchSmallRule = smallFileRule != null;
        final boolean isMatchSuffixRule = suffixFileRule != null;
        final boolean isMatchExtraRule = extraInfoRule != null;

        // the filter is used only to walk the tree; it never keeps a file
        dir.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                // Subdirectories are scanned from inside the listing callback, so the walk is
                // depth-first: a nested directory is finished before its later siblings are
                // examined.
                if (pathname.isDirectory())
                {
                    scanDirectory(pathname.getAbsolutePath());
                    return false;
                }

                if (isMatchMainRule)
                {
                    addFile(mainFiles, dirPath, pathname);
                }

                // The size test is strict: with maxSize 1024, a 1023-byte file is kept and a
                // 1024-byte file is not.
                if (isMatchSmallRule && pathname.length() < smallFileRule.maxSize)
                {
                    addFile(smallFiles, dirPath, pathname);
                }

                // The suffix is matched against the end of the absolute path, so it can hold an
                // extension such as ".log" or a whole file name.
                if (isMatchSuffixRule && pathname.getAbsolutePath().endsWith(suffixFileRule.suffix))
                {
                    addFile(suffixFiles, dirPath, pathname);
                }

                if (isMatchExtraRule)
                {
                    Integer counts = matchCounts.get(dirPath);
                    matchCounts.put(dirPath, counts != null ? counts + 1 : 1);
                }
                return false;
            }
        });

    }

    /**
     * The lookup key is a scanned directory path ending in "/". The result is null when that
     * directory had no main-rule files.
     */
    public List<File> getMainFiles(String ruleExp)
    {
        return mainFiles.get(ruleExp);
    }

    public Map<String, List<File>> getMainFileMap()
    {
        return mainFiles;
    }

    public Map<String, Integer> getMatchCounts()
    {
        return matchCounts;
    }

    public Map<String, List<File>> getSuffixFileMap()
    {
        return suffixFiles;
    }

    public List<File> getSmallFiles(String ruleExp)
    {
        return smallFiles.get(ruleExp);
    }

    public List<File> getSuffixFiles(String rule)
    {
        return suffixFiles.get(rule);
    }

    public Map<String, List<File>> getExtraFileMap()
    {
        return extraFiles;
    }

    public List<File> getExtraFiles(String assistKey)
    {
        return extraFiles.get(assistKey);
    }

    /**
     * Clears every result map but keeps ignoredDirs and the rules, then rebuilds the maps from the
     * root.
     */
    public void rescan()
    {
        matchCounts.clear();
        mainFiles.clear();
        smallFiles.clear();
        suffixFiles.clear();
        extraFiles.clear();
        scanDirectory(rootDir);
    }
    
    /**
     * Ignore rules store only rule.path, which is compared exactly against each directory path
     * including its trailing slash.
     */
    public void addRule(MonitorRuleSet.Rule rule)
    {
        if (rule.type == MonitorRuleSet.RuleType.FileIgnore) {
            ignoredDirs.add(rule.path);
        } else {
            ruleSet.addRule(rule);
        }
    }

    public Map<String, List<File>> getSmallFileMap() {
        return smallFiles;
    }



}

/*
 * Checks for signs of root access in two ways: by looking for a file named su in fixed system
 * directories, and by running which su and treating any printed line as a hit. executeCommand runs
 * a command array and collects its standard output line by line.
 */
package com.ai.ipu.mobile.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * root检测工具类
 *
 */
public class RootCheckUtil {

    public static final String TAG = "RootCheckUtil";

    public static boolean checkRootPathSU() {

        String[] paths = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };

        try {

            for (int i = 0; i < paths.length; i++) {

                // Each directory already ends in a slash, so this gives, for example,
                // /system/xbin/su; the first path that exists returns true.
                File file = new File(paths[i] + "su");

                if (file.exists()) {

                    return true;

                }

            }

        } catch (Exception e) {

            IpuMobileLog.e(TAG, e.getMessage(), e);

        }

        return false;
    }

    public static boolean checkRootWhichSU() {

        // The result is true only when the command can be started and prints at least one line,
        // because executeCommand returns null only when exec throws.
        ArrayList<String> result = executeCommand(new String[] { "/system/xbin/which", "su" });
        return (result != null && !result.isEmpty());

    }

    public static ArrayList<String> executeCommand(String[] shellCmd) {

        String line = null;

        ArrayList<String> fullResponse = new ArrayList<String>();

        Process localProcess = null;

        try {

            localProcess = Runtime.getRuntime().exec(shellCmd);

        } catch (Exception e) {

            // Null means the process could not be started, which callers tell apart from an empty
            // list.
            return null;

        }

        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(localProcess.getOutputStream()));

        BufferedReader in = new BufferedReader(new InputStreamReader(localProcess.getInputStream()));

        // Only standard output is read, until end of stream; a read error keeps the lines
        // collected so far.
        try {

            while ((line = in.readLine()) != null) {

                fullResponse.add(line);

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return fullResponse;

    }

}

package com.syvitro.shell;

import com.syvitro.utils.DBLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Root shell. Commands are fed on the stdin of one su process, which then exits. The su command
 * comes from the system property com.syvitro.shell.su ("su" by default); runs and tests point it
 * at stubs/bin/su. Blocking: call off the main thread.
 */
public class Shell {
    public static final String PROPERTY_SU = "com.syvitro.shell.su";
    private static final String TAG = "Shell";

    public static String getSuCommand() {
        String su = System.getProperty(PROPERTY_SU);
        return su == null || su.trim().isEmpty() ? "su" : su.trim();
    }

    // Output lines (stdout and stderr) of the commands, or null when the shell could not run them (or the last failed)
    public static List<String> run(String shell, String[] commands) {
        Process process;
        try {
            process = new ProcessBuilder(shell.split("\\s+"))
                    .redirectErrorStream(true)
                    .start();
        } catch (IOException e) {
            DBLog.e(TAG, "cannot start " + shell + ": " + e.getMessage());
            return null;
        }
        List<String> output = new ArrayList<>();
        try {
            Writer stdin = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
            for (String command : commands) {
                stdin.write(command);
                stdin.write("\n");
            }
            stdin.write("exit\n");
            stdin.close();
            BufferedReader stdout = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = stdout.readLine()) != null) {
                output.add(line);
            }
            stdout.close();
            int exit = process.waitFor();
            if (exit != 0) {
                DBLog.e(TAG, shell + " exited with " + exit);
                return null;
            }
            return output;
        } catch (IOException e) {
            DBLog.e(TAG, shell + ": " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            process.destroy();
        }
        return null;
    }

    public static class SU {

        public static List<String> run(String command) {
            return run(new String[]{command});
        }

        public static List<String> run(String[] commands) {
            return Shell.run(getSuCommand(), commands);
        }

        // True when su gives a root shell
        public static boolean available() {
            List<String> output = run("id");
            if (output != null) {
                for (String line : output) {
                    if (line.contains("uid=0")) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}

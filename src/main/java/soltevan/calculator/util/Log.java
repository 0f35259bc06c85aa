/*
 * Sends the application's console output to a log file and prints diagnostic listings into it.
 * init picks a per-platform path (the app data directory on Windows, Library/Logs in the user's
 * home on macOS, the temp directory elsewhere), then points both System.out and System.err at one
 * stream on that file. From then on every println, including those of printProperties and
 * printJavaProperties, lands in the file. getLogString reads the same file back, so init must have
 * set it first.
 */
package soltevan.calculator.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Map;

public class Log {

    /**
     * Set only by init outside debug mode; getLogString reads it.
     */
    private static File file;

    public static void init() {
        init(false);
    }

    public static void init(boolean append) {
        System.out.println("Initiating Log...");

        // in debug mode keep the console output
        if (Util.DEBUG) {
            System.out.println("disabled!");
            return;
        }


        try {

            String logPath;
            if (License.isWinOS()) {
                logPath = Util.getAppDataDir() + "Events.log";
            } else if (License.isMacOS()) {
                logPath = System.getProperty("user.home") + "/Library/Logs/" + License.productName + ".log";
            } else {
                logPath = System.getProperty("java.io.tmpdir") + "/" + License.productName + ".log";
            }

            file = new File(logPath);

            System.out.println("Redirecting System.out to " + file.getAbsolutePath());
            // With append false the previous log is truncated; with true new output goes after it.
            PrintStream out = new PrintStream(new FileOutputStream(file, append));
            System.setOut(out);
            System.setErr(out);
            // Printed twice: the first line goes to the console before the switch, this one into
            // the new file.
            System.out.println("Redirecting System.out to " + file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();

            // Under Web Start a permission error means the usual location cannot be written, so
            // the license switches to sandbox mode; other failures leave output on the console.
            if ((License.isWebstart()) && e.getMessage().toLowerCase().indexOf("operation not permitted") != -1) {
                // we don't have permissions to write into the regular location
                License.setSandBox(true);
            }
        }


    }

    private static void pLog(String property) {
        System.out.println(property + " = " + System.getProperty(property));
    }

    public static void printProperties(Map<?, ?> map) {
        Object keyArray[] = map.keySet().toArray();
        // Sorting gives an alphabetical listing but needs mutually comparable keys, as String keys
        // are.
        Arrays.sort(keyArray);
        for (Object key : keyArray) {
            System.out.println(key + " = " + map.get(key));
        }
        System.out.println("-------------------------------------------------");
    }

    public static void printJavaProperties() {
        try {
            System.out.println("---Java Properties--------------------------------");
            pLog("os.name");
            pLog("os.version");
            pLog("os.arch");
            pLog("java.version");
            pLog("java.vendor");
            pLog("java.vm.name");
            pLog("java.home");
            pLog("java.io.tmpdir");
            pLog("user.dir");
            pLog("user.home");
            pLog("user.language");
            pLog("java.class.path");
            pLog("java.ext.dirs");
            pLog("java.library.path");
            System.out.println("--------------------------------------------------");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getLogString() throws Exception {
        String out = "";

        BufferedReader br = new BufferedReader(new FileReader(file));
        String line;

        while ((line = br.readLine()) != null) {

            // A 620-char line keeps its first 500 chars followed by the ...EOL marker.
            if (line.length() > 500) {
                // clip too long lines
                line = line.substring(0, 500) + "...EOL";
            }

            out += line + "\r\n";
        }
        br.close();

        return out;
    }

}

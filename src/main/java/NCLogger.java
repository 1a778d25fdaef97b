import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Appends the log lines of the NC window to ncui.log.
 */
public class NCLogger {

    private static int logLevel = 0;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Writes a dated line when level is at or above the level set.
     */
    public static synchronized void log(int level, String category, String message) {
        // Lower levels are dropped; at the default of 0, every line is written.
        if (level < logLevel) {
            return;
        }
        File dir = new File(NC.userHome + "/.juniper_networks/network_connect");
        // The folder is made on every call, so logging works before anything else creates it. A
        // failure here surfaces at the FileWriter.
        dir.mkdirs();
        try {
            // The file is opened in append mode and closed after each line. The lock keeps lines
            // from several threads whole.
            FileWriter writer = new FileWriter(new File(dir, "ncui.log"), true);
            writer.write(new Date() + " " + category + ": " + message + System.getProperty("line.separator"));
            writer.close();
        } catch (IOException e) {
            // Errors go only to standard error, so logging never fails the caller.
            e.printStackTrace();
        }
    }
}

/*
 * Stand-in for the maker's signing library (tr.com.cs.*), which cannot be had: only the members
 * the program calls. Writes to standard error and to the current log panel, when one is set.
 */
package tr.com.cs.signer.util;

import tr.com.cs.signer.swing.C_LogPanel;

public class C_Logger {

    private static C_LogPanel logPanel;

    /** Whether messages also open a dialog; this stand-in opens none. */
    public static void setShowDialog(boolean show) {
    }

    public static C_LogPanel getLogPanel() {
        return logPanel;
    }

    public static void setLogPanel(C_LogPanel panel) {
        logPanel = panel;
    }

    public static void info(String message) {
        log("INFO", message);
    }

    public static void debug(String message) {
        log("DEBUG", message);
    }

    private static void log(String level, String message) {
        System.err.println(level + " " + message);
        if (logPanel != null) {
            logPanel.log(message);
        }
    }
}

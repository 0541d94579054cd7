/*
 * Builds an error report from a code and a message and appends it to the given queue. post marks
 * every report critical.
 */
package dk.torlatro.skeleton;

import dk.torlatro.engine.scene.ObjectList;

public final class ErrorReport {

    public int code;

    public String message;

    public boolean critical;

    public static void post(ObjectList queue, int errorCode, String message, boolean logError) {
        ErrorReport report = new ErrorReport();
        report.code = errorCode;
        report.message = message;
        report.critical = true;
        queue.add(report);
    }
}

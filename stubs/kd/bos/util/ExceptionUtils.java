/*
 * Stand-in for the kd.bos platform's exception helper.
 */
package kd.bos.util;

public class ExceptionUtils {
    /** The stack trace of the exception, as text. */
    public static String getExceptionStackTraceMessage(Throwable e) {
        return org.apache.commons.lang3.exception.ExceptionUtils.getStackTrace(e);
    }
}

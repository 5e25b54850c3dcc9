/*
 * Small working replacement for another application's distributed-transaction helper: it throws a
 * step's business failure, marked as such for the transaction framework.
 */
package kd.bd.mpdm.common.dtx;

import kd.bos.exception.KDBizException;

public class KDTXUtils {
    /** A KDBizException marked as the step's business failure. */
    public static class FlaggedBizException extends KDBizException {
        FlaggedBizException(String message, Throwable cause) {
            super(message);
            initCause(cause);
        }
    }

    public static void throwExceptionWithFlag(String message) {
        throw new FlaggedBizException(message, null);
    }

    public static void throwExceptionWithFlag(KDBizException e) {
        throw e instanceof FlaggedBizException ? e : new FlaggedBizException(e.getMessage(), e);
    }
}

/*
 * Stand-in for the kd.bos platform's log factory: one log per class, over java.util.logging.
 */
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> cls) {
        return new Log(cls.getName());
    }
}

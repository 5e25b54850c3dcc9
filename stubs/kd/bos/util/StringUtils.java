/*
 * Stand-in for the kd.bos platform's string helper, the same as commons-lang3's.
 */
package kd.bos.util;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}

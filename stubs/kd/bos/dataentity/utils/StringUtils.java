/*
 * Stand-in for the kd.bos platform's entity string helper, the same as commons-lang3's.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}

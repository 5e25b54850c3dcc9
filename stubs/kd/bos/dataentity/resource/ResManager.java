/*
 * Stand-in for the kd.bos platform's resource manager: no translations are here, so the text
 * handed in is the text given back.
 */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String resourceId, String project) {
        return text;
    }
}

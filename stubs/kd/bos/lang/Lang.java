/*
 * Stand-in for the kd.bos platform's languages: the request's language, which is the one here.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN;

    public static Lang get() {
        return zh_CN;
    }
}

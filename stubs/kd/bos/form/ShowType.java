/*
 * Stand-in for the kd.bos platform's ways of showing a form.
 */
package kd.bos.form;

public enum ShowType {
    Modal
}

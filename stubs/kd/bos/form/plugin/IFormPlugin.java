/*
 * Stand-in for the kd.bos platform's form plug-in.
 */
package kd.bos.form.plugin;

public interface IFormPlugin {
    /** The plug-in's class name. */
    default String getPluginName() {
        return getClass().getName();
    }
}

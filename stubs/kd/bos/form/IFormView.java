/*
 * Stand-in for the kd.bos platform's form view.
 */
package kd.bos.form;

public interface IFormView {
    Object getService(Class<?> serviceType);

    FormShowParameter getFormShowParameter();

    String getPageId();

    void showForm(FormShowParameter parameter);
}

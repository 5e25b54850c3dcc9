/*
 * A plain view for the host, in place of the kd.bos platform's form views: its page id, its show
 * parameter, its plug-ins, and the forms that showForm opened.
 */
package kd.bos.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;

public class PlainFormView implements IFormView {
    private final String pageId;
    private final FormShowParameter formShowParameter;
    private final FormViewPluginProxy pluginProxy;
    private final List<FormShowParameter> shownForms = new ArrayList<>();

    public PlainFormView(String pageId, FormShowParameter formShowParameter, List<IFormPlugin> plugIns) {
        this.pageId = pageId;
        this.formShowParameter = formShowParameter;
        this.pluginProxy = new FormViewPluginProxy(plugIns);
    }

    @Override
    public Object getService(Class<?> serviceType) {
        return serviceType.isInstance(pluginProxy) ? pluginProxy : null;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return formShowParameter;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        shownForms.add(parameter);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }
}

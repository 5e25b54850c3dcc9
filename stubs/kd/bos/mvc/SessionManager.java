/*
 * Stand-in for the kd.bos platform's session manager: the current session's open views by page
 * id.
 */
package kd.bos.mvc;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();

    private final Map<String, IFormView> views = new ConcurrentHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getView(String pageId) {
        return views.get(pageId);
    }

    /** Opens the view in the session, for the host. */
    public void addView(IFormView view) {
        views.put(view.getPageId(), view);
    }
}

/*
 * Tests runTaskSchedule in its two modes. Without a page id, the call returns a task id and leaves
 * a log with one entry row that links to a detail record carrying the same id. With a page id, it
 * returns null and opens the progress form modally on that page's view, with the close callback
 * aimed at the view's WorkTaskListPlugin. A page without such a plug-in makes the call throw.
 */
package kd.mmc.pmts.mservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

class TaskScheduleServiceImplTest {

    /**
     * An empty plug-in that is matched by its class name in the close callback.
     */
    static class WorkTaskListPlugin implements IFormPlugin {
    }

    /**
     * Sets user 900 and saves scheme 70 again on every call, so each test can run alone; the org
     * id differs per call, so each log can be found by org.
     */
    static Object run(long orgId, String pageId) {
        RequestContext.get().setCurrUserId(900L);
        DynamicObject scheme = BusinessDataServiceHelper.newDynamicObject("pmts_taskscheme");
        scheme.set("id", 70L);
        scheme.set("caltype", "2");
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        return DispatchServiceHelper.invokeBizService("mmc", "pmts", "TaskScheduleService", "runTaskSchedule",
            orgId, 70L, 80L, Set.of(81L), 1L, pageId);
    }

    /**
     * The view must be added to the current session before the service can open a form on its page
     * id.
     */
    static PlainFormView openView(String pageId, IFormPlugin... plugIns) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setServiceAppId("pmts");
        PlainFormView view = new PlainFormView(pageId, parameter, List.of(plugIns));
        SessionManager.getCurrent().addView(view);
        return view;
    }

    @Test
    void withoutPageIdTheJobIsDispatchedAfterTheLogIsSaved() {
        Object taskId = run(1L, null);

        DynamicObject[] logs = BusinessDataServiceHelper.load("pmts_taskschedule_log", "id",
            new QFilter[] {new QFilter("org", "=", 1L)});
        // Exactly one log for org 1, which holds because each run uses its own org.
        assertEquals(1, logs.length);
        DynamicObject log = logs[0];
        assertNotNull(log.getString("number"));
        assertEquals(70L, log.getLong("scheme"));
        assertEquals("A", log.getString("status"));
        DynamicObjectCollection entries = log.getDynamicObjectCollection("entryentity");
        assertEquals(1, entries.size());
        assertEquals(taskId, entries.get(0).getString("taskid"));
        assertEquals(80L, entries.get(0).getLong("project"));
        DynamicObject detail = BusinessDataServiceHelper.loadSingle(entries.get(0).get("detail"), "pmts_taskschedule_detail");
        // The detail number is the log number plus "_01", so a log numbered N has a detail
        // numbered N_01.
        assertEquals(log.getString("number") + "_01", detail.getString("number"));
        assertEquals(taskId, detail.getString("taskid"));
        assertEquals(log.getPkValue(), detail.get("calclog"));
    }

    @Test
    void withPageIdTheProgressFormOpensOnThatPage() throws Exception {
        // An anonymous plug-in comes first, so the callback target has to be found by its type,
        // not by its position.
        PlainFormView view = openView("page-1", new IFormPlugin() { }, new WorkTaskListPlugin());

        assertNull(run(2L, "page-1"));

        assertEquals(1, view.getShownForms().size());
        FormShowParameter shown = view.getShownForms().get(0);
        assertEquals("pmts_taskprogress", shown.getFormId());
        assertEquals(ShowType.Modal, shown.getOpenStyle().getShowType());
        assertEquals("TASKSCHEDULE", shown.getCaption());
        assertEquals("pmts", shown.getCustomParams().get("ServiceAppId"));
        DynamicObject log = BusinessDataServiceHelper.load("pmts_taskschedule_log", "id",
            new QFilter[] {new QFilter("org", "=", 2L)})[0];
        assertEquals(log.getPkValue(), shown.getCustomParams().get("tasklogid"));
        // calbyhour must read true inside the pmts_clientjobinfo JSON, at /jobInfo/params/params.
        assertTrue(new ObjectMapper().readTree((String) shown.getCustomParams().get("pmts_clientjobinfo"))
            .at("/jobInfo/params/params/calbyhour").asBoolean());
        assertEquals(WorkTaskListPlugin.class.getName(), shown.getCloseCallBack().getClassName());
        assertEquals("taskcloseback", shown.getCloseCallBack().getActionId());

        openView("page-2", new IFormPlugin() { });
        // page-2 has no WorkTaskListPlugin, so the run throws instead of opening the form.
        assertThrows(NoSuchElementException.class, () -> run(3L, "page-2"));
    }
}

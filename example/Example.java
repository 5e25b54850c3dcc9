/*
 * The example: it plays the platform's part. It puts a little data in place, runs each job once
 * from its start, as the platform starts it, and prints what came back.
 */
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.form.FormShowParameter;
import kd.bos.form.PlainFormView;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pmts.mservice.PmtsEnterpriseUserUpgradeServiceImpl;
import kd.mmc.pmts.mservice.PmtsTaskHandoverUpgradeServiceImpl;
import kd.mmc.pmts.mservice.RiskRigisterUpgradeServiceImpl;
import kd.mmc.pmts.mservice.dtx.DeliverySubmitAuditServiceImpl;
import kd.mmc.pmts.mservice.dtx.MrlAuditInvokeScmServiceImpl;
import kd.mmc.pmts.upgrade.PermissionItemUpgradeService;

public class Example {
    /**
     * Each route names the database a statement runs against; the sql and query helpers take one
     * per call, so every seed row goes to the database its route names.
     */
    private static final DBRoute PMC = DBRoute.of("pmc");
    private static final DBRoute SCM = DBRoute.of("scm");
    private static final DBRoute SYS = DBRoute.of("sys");

    public static void main(String[] args) throws Exception {
        // Enterprise person 5 and system user 900 share code A01, and question 10 is handled by
        // person 5; SqlUpgradeServiceTest expects the upgrade to turn such a row into fhandler 0
        // and fhandlersys 900.
        sql(SCM, "INSERT INTO t_pmbd_ep_hm_res_po VALUES (?, ?)", 5L, "A01");
        sql(SYS, "INSERT INTO t_SEC_User VALUES (?, ?)", 900L, "A01");
        sql(PMC, "INSERT INTO t_pmrp_myquestion (fid, fhandler) VALUES (?, ?)", 10L, 5L);
        print("1 EU upgrade", new PmtsEnterpriseUserUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "pmc", "pmts.sql"));
        query(PMC, "SELECT fid, fhandler, fhandlersys FROM t_pmrp_myquestion");

        // Handover 1 goes from person 7 to person 8, and those persons map to users 700 and 800,
        // so the printed row should read 1 700 800 as in the handover test.
        sql(PMC, "INSERT INTO t_pmts_task_handover (fid, fsenderid, freciverid) VALUES (?, ?, ?)", 1L, 7L, 8L);
        sql(SCM, "INSERT INTO t_mpdm_manuperson VALUES (?, ?), (?, ?)", 7L, 700L, 8L, 800L);
        print("2 TH upgrade", new PmtsTaskHandoverUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "pmc", "pmts.sql"));
        query(PMC, "SELECT fid, fsendersys, freciversys FROM t_pmts_task_handover");

        // Register 1 has header data but no entry rows, so the upgrade must create the single
        // entry row that is read back with get(0).
        DynamicObject register = record("pmrp_riskregister", 1L);
        register.set("riskdesc", "supplier may be late");
        register.set("riskpersonliablesys", record("bos_user", 900L));
        SaveServiceHelper.save(new DynamicObject[] {register});
        print("3 RR upgrade", new RiskRigisterUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "1", "pmc", "pmts.sql"));
        DynamicObject entry = BusinessDataServiceHelper.loadSingle(1L, "pmrp_riskregister").getDynamicObjectCollection("entryentity").get(0);
        System.out.printf("    entry row: riskdesc_e=%s riskpersonliablesys_e=%s%n", entry.get("riskdesc_e"),
                entry.getDynamicObject("riskpersonliablesys_e").getPkValue());

        // The grant is seeded on the sys route, and this upgrade runs through its after hook with
        // sys as the route argument, unlike the three before hooks that take pmc.
        sql(SYS, "INSERT INTO t_perm_rolegrant VALUES (?, ?, ?, ?)", "R1", "25VIAUN2CH8U", "pmts_demand_list", "47150e89000000ac");
        print("4 PI upgrade", new PermissionItemUpgradeService().afterExecuteSqlWithResult("1.0", "1", "sys", "pmts.sql"));
        DB.queryDataSet("example", SYS, "SELECT froleid, fentityid, fpermitemid FROM t_perm_rolegrant")
                .forEach(row -> System.out.printf("    grant: %s %s %s%n", row.getString("froleid"), row.getString("fentityid"), row.getString("fpermitemid")));

        // Bill 50 needs its entry row 501 saved first, because the quantity calls look rows up by
        // bill and entry id.
        DynamicObject delivery = record("pmts_prjdelivery", 50L);
        delivery.getDynamicObjectCollection("entryentity").addNew().set("id", 501L);
        SaveServiceHelper.save(new DynamicObject[] {delivery});
        // The first call sets actualqty to 3, and the second adds the outbound qty of 1 on top, so
        // the printed value should be 4.
        print("5 PD batchUpdateActualQty", DispatchServiceHelper.invokeBizService("mmc", "pmts", "PrjDeliveryService",
                "batchUpdateActualQty", List.of(Map.of("billid", 50L, "entryid", 501L, "actualqty", new BigDecimal("3")))));
        print("6 PD updateActualQtyByOutbill", DispatchServiceHelper.invokeBizService("mmc", "pmts", "PrjDeliveryService",
                "updateActualQtyByOutbill", Map.of("billid", 50L, "entries", List.of(Map.of("entryid", 501L, "qty", BigDecimal.ONE)))));
        System.out.println("    actualqty: " + BusinessDataServiceHelper.loadSingle(50L, "pmts_prjdelivery")
                .getDynamicObjectCollection("entryentity").get(0).get("actualqty"));

        // The current user and scheme 70 with caltype "2" are set up before either schedule call,
        // as the service test does.
        RequestContext.get().setCurrUserId(900L);
        DynamicObject scheme = record("pmts_taskscheme", 70L);
        scheme.set("caltype", "2");
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        // With a null page id the call returns a task id; with a page id it returns null and opens
        // a form on that page instead.
        print("7 TS runTaskSchedule", DispatchServiceHelper.invokeBizService("mmc", "pmts", "TaskScheduleService",
                "runTaskSchedule", 1L, 70L, 80L, Set.of(81L), 1L, null));
        FormShowParameter listParameter = new FormShowParameter();
        listParameter.setServiceAppId("pmts");
        PlainFormView view = new PlainFormView("page-1", listParameter, List.of(new WorkTaskListPlugin()));
        // The view must be registered in the session and carry a WorkTaskListPlugin before call 8,
        // since the service test shows that a page without one makes the call throw
        // NoSuchElementException.
        SessionManager.getCurrent().addView(view);
        print("8 TS runTaskSchedule on page-1", DispatchServiceHelper.invokeBizService("mmc", "pmts", "TaskScheduleService",
                "runTaskSchedule", 1L, 70L, 80L, Set.of(81L), 1L, "page-1"));
        // get(0) relies on call 8 having opened exactly one form on the view.
        FormShowParameter shown = view.getShownForms().get(0);
        System.out.printf("    opened %s (%s) %s%n", shown.getFormId(), shown.getCaption(), shown.getCustomParams());

        // A bill at status A is saved, submitted and audited by the delivery job, so the printed
        // billstatus should be C.
        DynamicObject bill = record("pmts_prjdelivery", 7L);
        bill.set("billstatus", "A");
        SaveServiceHelper.save(new DynamicObject[] {bill});
        CommonParam param = new CommonParam();
        param.put("targetEntity", "pmts_prjdelivery");
        param.put("pkIds", List.of(7L));
        print("9 DSA execute", new DeliverySubmitAuditServiceImpl().execute(param, null));
        System.out.println("    billstatus: " + QueryServiceHelper.queryOne("pmts_prjdelivery", "billstatus",
                new QFilter[] {new QFilter("id", "=", 7L)}).getString("billstatus"));

        // The entry row 201 must exist, or the MRL job fails because it cannot find the row it
        // names.
        DynamicObject plan = record("sm_invoiceplan", 20L);
        plan.getDynamicObjectCollection("entryentity").addNew().set("id", 201L);
        SaveServiceHelper.save(new DynamicObject[] {plan});
        param = new CommonParam();
        param.put("sourceEntity", "pmts_mrl");
        param.put("invokeParamsList", List.of(Map.of("projectid", 100L, "wbsid", 101L, "sourcetype", "sm_invoiceplan",
                "sourcebillid", 20L, "sourcebillentryid", 201L)));
        print("10 MRL execute", new MrlAuditInvokeScmServiceImpl().execute(param, null));
        entry = BusinessDataServiceHelper.loadSingle(20L, "sm_invoiceplan").getDynamicObjectCollection("entryentity").get(0);
        System.out.printf("    entry row: project=%s wbs=%s%n", entry.get("project"), entry.get("wbs"));
    }

    /** The list page's plug-in that hears when the progress form closes. */
    static class WorkTaskListPlugin implements IFormPlugin {
    }

    /**
     * Builds an unsaved object of the entity with only its id set; callers fill other fields and
     * either save it or use it as a reference value.
     */
    private static DynamicObject record(String entity, long id) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        obj.set("id", id);
        return obj;
    }

    /**
     * The params are bound in order to the ? marks in the statement.
     */
    private static void sql(DBRoute route, String sql, Object... params) {
        DB.execute(route, new SqlBuilder().append(sql, params));
    }

    /**
     * Reads columns 0 to 2 as longs, so each query passed here must select exactly three numeric
     * columns.
     */
    private static void query(DBRoute route, String sql) {
        DB.queryDataSet("example", route, sql).forEach(row -> System.out.printf("    row: %s %s %s%n",
                row.getLong(0), row.getLong(1), row.getLong(2)));
    }

    /**
     * An UpgradeResult is reduced to its success flag and error text; any other result is printed
     * as its string form, and a null result prints as "null".
     */
    private static void print(String job, Object result) {
        System.out.printf("%s: %s%n", job, result instanceof UpgradeResult
                ? String.format("success=%s errorInfo=%s", ((UpgradeResult) result).isSuccess(), ((UpgradeResult) result).getErrorInfo())
                : result);
    }
}

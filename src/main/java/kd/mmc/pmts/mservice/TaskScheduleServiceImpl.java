/*
 * Starts one task-progress calculation for a single project and records it before the work runs.
 * runTaskSchedule builds a pmts_taskschedule_log header with one entry row for the project and a
 * pmts_taskschedule_detail record. It fills a PmtsTaskScheduleParamter from the pmts_taskscheme
 * record and wraps it in a realtime JobInfo that names the executor class. Both records are saved
 * first. With no page id the job goes straight to the scheduler; with a page id, dispatch opens a
 * modal progress form on that page instead. The log id and the schedule task id are the shared
 * keys that link the log, its entry row, the detail record, the job and the progress form.
 */
package kd.mmc.pmts.mservice;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.server.JobDispatcherProxy;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.pmts.mservice.api.ITaskScheduleService;
import kd.pmc.pmts.business.task.taskschedule.model.PmtsTaskScheduleParamter;

/**
 * @Classname TaskScheduleServiceImpl
 * @Description 任务进度运行入口
 */
public class TaskScheduleServiceImpl implements ITaskScheduleService {
    private static Log logger = LogFactory.getLog(TaskScheduleServiceImpl.class);

    /**
     * 单个项目执行任务进度逻辑
     * @param orgId
     *        组织
     * @param scmId
     *        方案
     * @param projectid
     *        项目
     * @param wbsId
     *        wbs计算参数
     * @param plantype
     *        计划版本
     * @param pageid
     *        界面id，异步执行不传递
     * @return 未传界面id时为任务调度结果，否则为 null
     */
    @Override
    public Object runTaskSchedule(long orgId, long scmId, long projectid, Set<Long> wbsId, long plantype, String pageid) {

        //创建回参单
        List<DynamicObject> detailobjs = new ArrayList<>(8);
        // The entry row type is read from entity metadata because
        // newDynamicObject(DynamicObjectType) needs the collection item type, not an entity name.
        DynamicObject tslObj = BusinessDataServiceHelper.newDynamicObject("pmts_taskschedule_log");
        MainEntityType mEntity = MetadataServiceHelper.getDataEntityType("pmts_taskschedule_log");
        EntryProp entryProp = (EntryProp)mEntity.getProperties().get("entryentity");
        DynamicObjectType entrytype = entryProp.getDynamicCollectionItemPropertyType();

        // The log id is set by hand before any save, so it can be referenced by the detail's
        // calclog, the parameter's callogid and the form's tasklogid while nothing is persisted
        // yet.
        Long id = genLongId("pmts_taskschedule_log");
        tslObj.set("id", id);
        // The number comes from the code rule for this org and also serves as the prefix of the
        // detail number built below.
        String number = CodeRuleServiceHelper.getNumber("pmts_taskschedule_log", tslObj, String.valueOf(orgId));
        tslObj.set("number", number);
        tslObj.set("scheme", scmId);
        tslObj.set("org", orgId);
        tslObj.set("datatime", new Date());
        tslObj.set("excutor", RequestContext.get().getCurrUserId());
        tslObj.set("calstatus", "1");
        tslObj.set("starttime", new Date());
        tslObj.set("status", "A");
        tslObj.set("enable", "1");
        DynamicObjectCollection tslEntrys = tslObj.getDynamicObjectCollection("entryentity");

        // Exactly one entry row is created per call, and it carries the single projectid that this
        // method handles.
        DynamicObject tslEntry = newDynamicObject(entrytype);
        tslEntry.set("project", projectid);

        //参数对象，会传递到后端
        PmtsTaskScheduleParamter pmtsParam = new PmtsTaskScheduleParamter();
        // 任务进度计算器的 参数集
        DynamicObject taskScheme = BusinessDataServiceHelper.loadSingle(scmId,
            "pmts_taskscheme");
        // 执行详情
        DynamicObject detailObj = newDynamicObject("pmts_taskschedule_detail");
        //详情GID
        long detailid = genLongId("pmts_taskschedule_detail");
        // The detail id is assigned up front so that its primary key already exists when the entry
        // row links to it.
        detailObj.set("id", detailid);
        detailObj.set("project", projectid);
        detailObj.set("org", orgId);

        // 任务进度参数对象
        pmtsParam.setDatatime(new Date().getTime());
        pmtsParam.setPlanparam(taskScheme.getLong("id"));
        // calbyhour is set to true only when caltype is present and equals "2"; in every other
        // case the parameter object's default is kept.
        if ((Objects.nonNull(taskScheme.get("caltype")))
            && (StringUtils.equals(taskScheme.getString("caltype"), "2"))) {
            pmtsParam.setCalbyhour(true);
        }
        pmtsParam.setProjectid(projectid);
        pmtsParam.setOrgid(orgId);
        pmtsParam.setDelaytype(taskScheme.getString("calendargroup"));
        pmtsParam.setLogictype(taskScheme.getString("logicgroup"));
        pmtsParam.setIsusehopetime(taskScheme.getBoolean("isexpectdate"));
        pmtsParam.setCrossgroup(taskScheme.getString("crossgroup"));
        pmtsParam.setStartTime(System.currentTimeMillis());
        // callogid lets the job's parameters point back to the log header saved below.
        pmtsParam.setCallogid(id);

        pmtsParam.setPlanTypeid(plantype);
        pmtsParam.setWbsid(wbsId);

        // 组装任务调度，调用任务进度分析
        JobInfo jobInfo = new JobInfo();
        jobInfo.setRunByLang(Lang.get());
        jobInfo.setAppId("pmts");
        jobInfo.setJobType(JobType.REALTIME);
        jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
        jobInfo.setName("PmtsTask Schedule");
        // The job id is a random UUID, kept separate from the task id taken from the T_SCH_TASK
        // sequence.
        String objid = UUID.randomUUID().toString();
        jobInfo.setId(objid);

        jobInfo.setRunByLang(Lang.get());
        // The same task id is stored on the job, the detail and the log entry row, which is how
        // those rows are matched to the scheduled task.
        String taskId = String.valueOf(genDBLongId("T_SCH_TASK"));
        jobInfo.setTaskId(taskId);
        // 进度逻辑类
        jobInfo.setTaskClassname("kd.pmc.pmts.business.task.taskschedule.schedule.steps.PmtsTaskScheduleExcutor");

        Map<String, Object> params = new HashMap<>();
        // The executor receives the whole parameter object under the single key "params".
        params.put("params", pmtsParam);// 执行任务进度的参数
        jobInfo.setParams(params);

        // 数据库值处理部分
        StringBuilder numBd = new StringBuilder();
        DecimalFormat df = new DecimalFormat("00");// 两位序号
        // With number "N" this yields "N_01". Only one detail exists per call, so the sequence is
        // always 01.
        numBd.append(number).append("_").append(df.format(1));

        detailObj.set("number", numBd.toString());// 编号=上层编号+组序号
        detailObj.set("calclog", id);
        detailObj.set("taskid", taskId);
        detailObj.set("status", "A");
        detailObj.set("enable", "1");
        // 添加到执行日志和执行详情
        detailobjs.add(detailObj);
        tslEntry.set("detail", detailObj.getPkValue());
        tslEntry.set("taskid", taskId);

        tslEntrys.add(tslEntry);

        // 保存计算日志
        SaveServiceHelper.save(new DynamicObject[] {tslObj});
        // Log and detail are saved before the job is dispatched or the progress form is shown, log
        // header first.
        SaveServiceHelper.save(detailobjs.toArray(new DynamicObject[detailobjs.size()]));

        // 如果不传递界面id，则直接派发任务
        if (StringUtils.isBlank(pageid)) {
            JobDispatcherProxy jobDispatcherProxy = new JobDispatcherProxy();
            return jobDispatcherProxy.dispatch(jobInfo);
        }

        // 回调WorkTaskList界面插件，显示进度条
        JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
        IFormView view = SessionManager.getCurrent().getView(pageid);
        jobFormInfo.setParentPageId(pageid);
        FormViewPluginProxy service = (FormViewPluginProxy)view.getService(FormViewPluginProxy.class);
        // The first plug-in on the view whose name contains "WorkTaskList" receives the close
        // callback. Optional.get throws NoSuchElementException when none matches.
        IFormPlugin workTaskList = (IFormPlugin)service.getPlugIns().stream()
            .filter(p -> p.getPluginName().contains("WorkTaskList"))
            .findFirst()
            .get();
        // When the progress form closes, the "taskcloseback" action is routed to that plug-in.
        CloseCallBack closeCallBack = new CloseCallBack(workTaskList, "taskcloseback");
        jobFormInfo.setCaption("TASKSCHEDULE");
        jobFormInfo.setCloseCallBack(closeCallBack);
        jobFormInfo.setCanBackground(true);
        jobFormInfo.setCanStop(true);
        jobFormInfo.setClickClassName("kd.pmc.pmts.formplugin.base.TaskScheduleClickPlugin");

        // Because the caption was set just above, dispatch uses "TASKSCHEDULE" rather than the job
        // name.
        dispatch(jobFormInfo, view, id);
        return null;
    }

    /**
     * 创建动态实体DynamicObject
     * @param type
     *        类型
     * @return DynamicObject
     */
    private DynamicObject newDynamicObject(DynamicObjectType type) {
        ORM orm = ORM.create();
        return orm.newDynamicObject(type);
    }

    /**
     * 创建动态实体DynamicObject
     * @param types
     *        实体
     * @return DynamicObject
     */
    private DynamicObject newDynamicObject(String types) {
        ORM orm = ORM.create();
        return orm.newDynamicObject(types);
    }

    /**
     * 通过 ORM 生成 long 主键
     * @param type
     *        实体
     * @return long
     */
    private long genLongId(String type) {
        // The ORM variant generates ids keyed by entity name; genDBLongId below is keyed by table
        // name.
        ORM orm = ORM.create();
        return orm.genLongId(type);
    }

    /**
     * 通过 DB 生成 long 主键
     * @param type
     *        表名
     * @return long
     */
    private long genDBLongId(String type) {
        return DB.genLongId(type);
    }

    /**
     * 显示进度条
     * @param jobFormInfo
     * @param view 原始界面
     */
    public static void dispatch(JobFormInfo jobFormInfo, IFormView view, Long id) {
        // The parent page id set by the caller is overwritten here with the view's own page id.
        jobFormInfo.setRootPageId(view.getFormShowParameter().getRootPageId());
        jobFormInfo.setParentPageId(view.getPageId());
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("pmts_taskprogress");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The explicit caption wins; the job name is used only when the caption is blank, and
        // otherwise no caption is set.
        if (StringUtils.isNotBlank(jobFormInfo.getCaption())) {
            showParameter.setCaption(jobFormInfo.getCaption());
        } else if (StringUtils.isNotBlank(jobFormInfo.getJobInfo().getName())) {
            showParameter.setCaption(jobFormInfo.getJobInfo().getName());
        }

        // The originating view's service app id is passed on to the pmts_taskprogress form.
        showParameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
        //任务id
        showParameter.getCustomParams().put("tasklogid", id);
        //序列化jobinfo
        String jobInfoStr = SerializationUtils.toJsonString(jobFormInfo);
        // The complete JobFormInfo is sent as a JSON string custom parameter under
        // "pmts_clientjobinfo".
        showParameter.getCustomParams().put("pmts_clientjobinfo", jobInfoStr);
        // The progress form is given the same close callback that JobFormInfo holds, so closing it
        // reaches the WorkTaskList plug-in.
        showParameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        view.showForm(showParameter);
    }
}

/*
 * Carries the settings for one task schedule calculation in plain fields that are filled by
 * setters, with no checks. Fields left unset keep Java defaults: 0 for the long fields, false for
 * the booleans, and null for the strings, the boxed log id and the WBS set.
 */
package kd.pmc.pmts.business.task.taskschedule.model;

import java.util.Set;

/**
 * 任务进度计算参数，随任务调度传递到后端
 */
public class PmtsTaskScheduleParamter {
    private long datatime;
    private long planparam;
    private boolean calbyhour;
    private long projectid;
    private long orgid;
    private String delaytype;
    private String logictype;
    private boolean isusehopetime;
    private String crossgroup;
    private long startTime;
    /**
     * Boxed, unlike the other long ids, so it stays null rather than 0 until it is set.
     */
    private Long callogid;
    private long planTypeid;
    private Set<Long> wbsid;

    public void setDatatime(long datatime) {
        this.datatime = datatime;
    }

    public void setPlanparam(long planparam) {
        this.planparam = planparam;
    }

    public void setCalbyhour(boolean calbyhour) {
        this.calbyhour = calbyhour;
    }

    public void setProjectid(long projectid) {
        this.projectid = projectid;
    }

    public void setOrgid(long orgid) {
        this.orgid = orgid;
    }

    public void setDelaytype(String delaytype) {
        this.delaytype = delaytype;
    }

    public void setLogictype(String logictype) {
        this.logictype = logictype;
    }

    public void setIsusehopetime(boolean isusehopetime) {
        this.isusehopetime = isusehopetime;
    }

    public void setCrossgroup(String crossgroup) {
        this.crossgroup = crossgroup;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setCallogid(Long callogid) {
        this.callogid = callogid;
    }

    public void setPlanTypeid(long planTypeid) {
        this.planTypeid = planTypeid;
    }

    /**
     * The set is stored as passed, so later changes to the caller's set show through this field.
     */
    public void setWbsid(Set<Long> wbsid) {
        this.wbsid = wbsid;
    }
}

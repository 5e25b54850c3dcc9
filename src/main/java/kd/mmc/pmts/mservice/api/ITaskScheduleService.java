package kd.mmc.pmts.mservice.api;

import java.util.Set;

/**
 * 任务进度微服务
 */
public interface ITaskScheduleService {

    /**
     * 单个项目执行任务进度逻辑
     * @return 未传界面id时为任务调度结果，否则为 null
     */
    Object runTaskSchedule(long orgId, long scmId, long projectid, Set<Long> wbsId, long plantype, String pageid);
}

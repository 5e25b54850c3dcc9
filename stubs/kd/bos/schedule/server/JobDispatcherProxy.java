/*
 * Stand-in for the kd.bos platform's scheduler: it takes the job and returns its task id. The
 * executor class that the job names lies outside this code, so nothing runs it here.
 */
package kd.bos.schedule.server;

import kd.bos.schedule.api.JobInfo;

public class JobDispatcherProxy {
    public String dispatch(JobInfo jobInfo) {
        return jobInfo.getTaskId();
    }
}

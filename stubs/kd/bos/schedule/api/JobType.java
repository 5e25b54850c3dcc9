/*
 * Stand-in for the kd.bos platform's scheduler job types.
 */
package kd.bos.schedule.api;

public enum JobType {
    REALTIME
}

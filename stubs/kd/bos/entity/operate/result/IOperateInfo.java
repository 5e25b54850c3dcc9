/*
 * Stand-in for the kd.bos platform's operation message: why an operation failed on a record.
 */
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    String getMessage();
}

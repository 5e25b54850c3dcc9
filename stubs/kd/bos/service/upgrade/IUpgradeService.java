/*
 * Stand-in for the kd.bos platform's upgrade step: the upgrade tool calls each step before and
 * after it runs the SQL of a version. A step overrides the call it needs; the other does nothing.
 */
package kd.bos.service.upgrade;

public interface IUpgradeService {
    default UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }

    default UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        return new UpgradeResult();
    }
}

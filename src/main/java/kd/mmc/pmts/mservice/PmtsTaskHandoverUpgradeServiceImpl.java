/*
 * Fills the system-user sender and receiver columns of t_pmts_task_handover from the
 * manufacturing-person ids it already stores. Handover rows with a nonzero fsenderid or freciverid
 * are read from pmc. Every sender and receiver id is then looked up in scm's t_mpdm_manuperson to
 * get its fuser, and the results are written back with one batched update. Nothing runs unless
 * both tables exist, and the result always reports success.
 */
package kd.mmc.pmts.mservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * pmts_task_handover 根据企业人员回填发送人、接收人的系统用户字段
 */
public class PmtsTaskHandoverUpgradeServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        DBRoute pmc = DBRoute.of("pmc");
        DBRoute scm = DBRoute.of("scm");



        // manuPersonList里面按顺序存放 sender 和 reciver.
        List<Object> manuPersonList = new ArrayList<>();
        // originalData存放manuPersonList 中id 以及对应的id 所在的单据FID
        List<Map<String, Object>> originalData = new ArrayList<>();
        // manuPersonUserMap 存放 scm 企业人员id和sys bos系统user id的 的对应关系
        Map<Long, Long> manuPersonUserMap = new HashMap<>();

        // exitsTable is the DB helper's own method name, and if either table is missing all the
        // work is skipped.
        boolean pmtsTableExists = DB.exitsTable(pmc, "t_pmts_task_handover");
        boolean scmTableExists = DB.exitsTable(scm, "t_mpdm_manuperson");
        if (pmtsTableExists && scmTableExists) {
            // 查询交接单中的 sender 和 reciver.
            try (DataSet dataSet = DB.queryDataSet("pmts_task_handover",
                    pmc,
                    "SELECT A.FId id, A.fsenderid sender, A.freciverid reciver FROM t_pmts_task_handover A  WHERE A.fsenderid != 0 OR A.freciverid != 0")) {
                // Both ids are queued even when one is 0 or repeats across rows, and each row's
                // original ids are kept with its fid for the write-back step.
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    Long sender = row.getLong("sender");
                    Long reciver = row.getLong("reciver");
                    Long id = row.getLong("id");
                    manuPersonList.add(sender);
                    manuPersonList.add(reciver);
                    Map<String, Object> entry = new HashMap<>();
                    entry.put("sender", sender);
                    entry.put("reciver", reciver);
                    entry.put("id", id);
                    originalData.add(entry);
                }
            }
            // 根据上面两者的所有值找到sys 数据库里面的user id.
            if (!manuPersonList.isEmpty()) {
                SqlBuilder sqlBuilder = new SqlBuilder();
                sqlBuilder.append("SELECT B.fuser sys, B.FId INNER_id FROM t_mpdm_manuperson B WHERE");
                sqlBuilder.appendIn("B.FId", manuPersonList);

                try (DataSet dataSet = DB.queryDataSet("mpdm_manuperson", scm, sqlBuilder)) {
                    while (dataSet.hasNext()) {
                        Row row = dataSet.next();
                        // Maps each manufacturing-person FId to its fuser value.
                        manuPersonUserMap.put(row.getLong("INNER_id"), row.getLong("sys"));
                    }
                }
                // A zero id is no sender or receiver, so it maps to user 0 unless FId 0 was found.
                manuPersonUserMap.putIfAbsent(0L, 0L);

                // for循环遍历 originalData，通过 manuPersonUserMap 找到SYS对应的ID，拼出需要修改的多个字段，更新到 数据库中。需要 单据ID* 2(sys sender and sys reciver)进行更新
                List<Object[]> param = new ArrayList<>();
                for (Map<String, Object> originalDatum : originalData) {
                    Long sender = (Long) originalDatum.get("sender");
                    Long reciver = (Long) originalDatum.get("reciver");
                    Long id = (Long) originalDatum.get("id");
                    // A row is updated only if both its sender and receiver were found; a zero one
                    // always is.
                    if (manuPersonUserMap.containsKey(sender) && manuPersonUserMap.containsKey(reciver)) {
                        // The parameter order matches the placeholders: sender user, receiver
                        // user, then handover fid.
                        param.add(new Object[]{manuPersonUserMap.get(sender), manuPersonUserMap.get(reciver), id});
                    }
                }
                // 执行更新sql
                if (!param.isEmpty()) {
                    // fsenderid and freciverid stay as they are, so running again rewrites the
                    // same values.
                    DB.executeBatch(pmc, "update t_pmts_task_handover set fsendersys = ?, freciversys = ? where fid = ?", param);
                }
            }
        }

        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }


}

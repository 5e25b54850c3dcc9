/*
 * Copies enterprise-person references in three pmc project tables onto system-user fields by
 * matching person numbers. getResIdToUserIdMap reads t_pmbd_ep_hm_res_po in the scm route, matches
 * each fnumber against t_SEC_User.fnumber in the sys route, and returns a map from enterprise
 * person fid to user fid. updateBusinessData then, for each table, groups rows by their nonzero
 * person field, writes the matched user id into the target column and sets the person field to 0.
 * The work runs inside a Runnable handed to ThreadPools.executeOnce, and the map is built once and
 * shared by all three table updates.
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
import kd.bos.threads.ThreadPools;

/**
 * Description: PMTS存在企业人员字段升级服务
 */
public class PmtsEnterpriseUserUpgradeServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The Runnable is keyed by the class's simple name, and the upgrade result below is built
        // without reading anything the Runnable produces.
        ThreadPools.executeOnce(PmtsEnterpriseUserUpgradeServiceImpl.class.getSimpleName(), new Runnable() {
            @Override
            public void run() {
                Map<Long, Long> resIdToUserIdMap = getResIdToUserIdMap();
                // With no matched persons there is nothing to write, so none of the tables is
                // queried.
                if (resIdToUserIdMap.size() > 0) {
                    DBRoute pmc = DBRoute.of("pmc");
                    // 问题管理表单 处理人(fhandler, fhandlersys)
                    updateBusinessData(pmc, resIdToUserIdMap, "fid", "fhandler", "fhandlersys", "t_pmrp_myquestion");
                    // 问题管理表单-关联项目 处理人(fhandler, fhandlersys)
                    updateBusinessData(pmc, resIdToUserIdMap, "fid", "fhandler", "fhandlersys", "t_pmrp_myquestion_pr");
                    // 项目风险表单-风险登记 风险责任人(friskpersonliable, friskpersonliablesys)
                    updateBusinessData(pmc, resIdToUserIdMap, "fid", "friskpersonliable", "friskpersonliablesys", "t_pmrp_riskregister");
                }
            }
        });
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }

    /**
     * 基于企业人员字段，匹配BOS系统人员ID并更新到业务数据中
     *
     * @param dbRoute        数据库连接
     * @param resIdToUserIdMap 企业人员ID to BOS系统人员ID映射Map
     * @param fid            业务数据主键ID
     * @param fres           企业人员字段名
     * @param fnewfield      BOS系统人员字段名
     * @param table          业务数据表名
     */
    private void updateBusinessData(DBRoute dbRoute, Map<Long, Long> resIdToUserIdMap,
                                    String fid, String fres, String fnewfield, String table) {
        // 需要更新的业务数据
        Map<Long, List<Object>> updateMap = new HashMap<>(16);
        // 查询需要更新的业务数据
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Rows whose person field is 0 are skipped, and because the update below sets that field
        // to 0, rows already converted drop out of later runs.
        sqlBuilder.append("select  " + fid + ", " + fres + " from " + table + " where " + fres + " != ?", 0L);
        try (DataSet ds = DB.queryDataSet(PmtsEnterpriseUserUpgradeServiceImpl.class.getName(), dbRoute, sqlBuilder);) {
            for (Row row : ds) {
                // Column 1 is the person field and column 0 the key, so the map goes from person
                // id to the keys of every row referencing it; for example, rows (fid 10, person 5)
                // and (fid 11, person 5) give 5 -> [10, 11].
                List<Object> fidList = updateMap.computeIfAbsent(row.getLong(1), k -> new ArrayList<>(16));
                fidList.add(row.getLong(0));
            }
        }
        // 更新业务数据中的人员字段
        if (updateMap.size() != 0) {
            for (Map.Entry<Long, List<Object>> updateEntry : updateMap.entrySet()) {
                Long resId = updateEntry.getKey();
                // Person ids with no matching user are left untouched and keep their nonzero
                // value.
                if (resIdToUserIdMap.containsKey(resId)) {
                    SqlBuilder updateSqlBuilder = new SqlBuilder();
                    // One statement runs per distinct person: continuing the example with 5 mapped
                    // to user 900, this runs set fnewfield = 900, fres = 0 where fid in (10, 11).
                    updateSqlBuilder.append("update " + table + " set " + fnewfield + " = ? , " + fres + " = ? where ", resIdToUserIdMap.get(resId), 0L);
                    updateSqlBuilder.appendIn(fid, updateEntry.getValue());
                    DB.execute(dbRoute, updateSqlBuilder);
                }
            }
        }
    }

    /**
     * 获取企业人员ID to BOS系统人员ID映射Map
     * 1、查询企业人员数据并获取人员编码
     * 2、根据人员编码查询BOS系统人员数据并获取人员ID
     *
     * @return 企业人员ID to BOS系统人员ID映射Map
     */
    private static Map<Long, Long> getResIdToUserIdMap() {
        // Holds only persons whose number exists among both enterprise persons and system users.
        Map<Long, Long> resToUserMap =new HashMap<>(1);

        DBRoute scmDbRoute = DBRoute.of("scm");
        // 查询企业人员数据
        SqlBuilder enterSqlBuilder = new SqlBuilder();
        enterSqlBuilder.append("select fid, fnumber from t_pmbd_ep_hm_res_po where fid != ?", 0L);
        // 创建人员编码to企业人员ID映射Map
        Map<String, Long> numberToResMap = new HashMap<>(16);
        try (DataSet ds = DB.queryDataSet(PmtsEnterpriseUserUpgradeServiceImpl.class.getName() + "queryenter", scmDbRoute, enterSqlBuilder);) {
            for (Row row : ds) {
                // When several enterprise persons share a number, only the first row returned by
                // the query is kept.
                if (!numberToResMap.containsKey(row.getString("fnumber"))) {
                    numberToResMap.put(row.getString("fnumber"), row.getLong("fid"));
                }
            }
        }
        // The sys query runs only when at least one number was read.
        if (numberToResMap.size() > 0) {
            // 根据人员编码查询BOS系统人员数据并获取人员ID
            DBRoute sysDbRoute = DBRoute.of("sys");
            // 查询BOS系统人员数据
            SqlBuilder userSqlBuilder = new SqlBuilder();
            userSqlBuilder.append("select fid, fnumber from t_SEC_User where ");
            userSqlBuilder.appendIn("fnumber ", numberToResMap.keySet().toArray(new String[0]));
            // 创建人员编码to BOS系统人员ID映射Map
            Map<String, Long> userNumberToIdMap = new HashMap<>(16);
            try (DataSet ds = DB.queryDataSet(PmtsEnterpriseUserUpgradeServiceImpl.class.getName() + "queryuser", sysDbRoute, userSqlBuilder);) {
                for (Row row : ds) {
                    // The same first-row-wins rule applies to system users that share a number.
                    if (!userNumberToIdMap.containsKey(row.getString("fnumber"))) {
                        userNumberToIdMap.put(row.getString("fnumber"), row.getLong("fid"));
                    }
                }
            }
            // Joins the two maps on the number: enterprise fid 5 with number A01 and user fid 900
            // with number A01 give 5 -> 900, and numbers with no user are dropped.
            for (Map.Entry<String, Long> numberToResEntry : numberToResMap.entrySet()) {
                if (userNumberToIdMap.containsKey(numberToResEntry.getKey())) {
                    resToUserMap.put(numberToResEntry.getValue(), userNumberToIdMap.get(numberToResEntry.getKey()));
                }
            }
        }
        return resToUserMap;
    }
}

/*
 * Gives risk registers an entry row when the header holds risk-response data but the entry list is
 * empty. Every pmrp_riskregister record with a nonzero id is loaded with its header and entry
 * fields, and riskDealIsNull decides whether the header has any response data. If it does, a new
 * entryentity row receives copies of the strategy, related risk, responsible and cooperating
 * departments, liable person and description. All loaded records are then saved in one call,
 * inside a Runnable passed to ThreadPools.executeOnce.
 */
package kd.mmc.pmts.mservice;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.CollectionUtils;

/**
 * Description:  主表填写了风险应对数据而分录为空时，将主表的风险数据带到分录
 */
public class RiskRigisterUpgradeServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The Runnable is keyed by the class's simple name, and the success result below does not
        // depend on it.
        ThreadPools.executeOnce(RiskRigisterUpgradeServiceImpl.class.getSimpleName(), new Runnable() {
            @Override
            public void run() {
                String queryField = "id, riskstrategy, riskrelated, responsibledep," +
                        " cooperationdep, riskpersonliablesys, riskdesc," +
                        " riskstrategy_e, riskrelated_e, responsibledep_e," +
                        " cooperationdep_e, riskpersonliablesys_e, riskdesc_e";
                DynamicObject[] riskDyns = BusinessDataServiceHelper.load("pmrp_riskregister", queryField, new QFilter[]{new QFilter("id", "!=", 0L)});

                for (DynamicObject riskDyn : riskDyns) {
                    if (!riskDealIsNull(riskDyn)) {
                        DynamicObjectCollection coll = riskDyn.getDynamicObjectCollection("entryentity");
                        // Records that already have any entry row are left alone, which also keeps
                        // a second run from adding duplicate rows.
                        if (coll.size() == 0) {
                            DynamicObject entryDyn = coll.addNew();
                            entryDyn.set("riskstrategy_e", riskDyn.get("riskstrategy"));
                            entryDyn.set("riskrelated_e", riskDyn.get("riskrelated"));
                            entryDyn.set("responsibledep_e", riskDyn.get("responsibledep"));
                            // cooperationdep is a multi-value field, so each selected department
                            // is copied as a new row carrying its fbasedataid instead of assigning
                            // the collection.
                            DynamicObjectCollection deptColl = riskDyn.getDynamicObjectCollection("cooperationdep");
                            if (CollectionUtils.isNotEmpty(deptColl)) {
                                DynamicObjectCollection eDeptColl = entryDyn.getDynamicObjectCollection("cooperationdep_e");
                                for (DynamicObject deptDyn : deptColl) {
                                    DynamicObject eDeptDyn = eDeptColl.addNew();
                                    eDeptDyn.set("fbasedataid", deptDyn.get("fbasedataid"));
                                }
                            }
                            entryDyn.set("riskpersonliablesys_e", riskDyn.get("riskpersonliablesys"));
                            entryDyn.set("riskdesc_e", riskDyn.get("riskdesc"));
                        }
                    }
                }

                // Saves the whole array, including records that were not changed.
                SaveServiceHelper.save(riskDyns);
            }
        });
        UpgradeResult upgradeResult = new UpgradeResult();
        upgradeResult.setSuccess(true);
        return upgradeResult;
    }

    /**
     * Returns true only when all six header response fields are empty: no strategy, department or
     * liable-person object, blank related-risk and description text, and no cooperating
     * department.
     */
    private static boolean riskDealIsNull(DynamicObject riskDyn) {
        DynamicObject riskstrategy = riskDyn.getDynamicObject("riskstrategy");
        String riskrelated = riskDyn.getString("riskrelated");
        DynamicObject responsibledep = riskDyn.getDynamicObject("responsibledep");
        DynamicObjectCollection deptColl = riskDyn.getDynamicObjectCollection("cooperationdep");
        DynamicObject riskpersonliablesys = riskDyn.getDynamicObject("riskpersonliablesys");
        String riskdesc = riskDyn.getString("riskdesc");
        if (riskstrategy == null
                && StringUtils.isBlank(riskrelated)
                && responsibledep == null
                && CollectionUtils.isEmpty(deptColl)
                && riskpersonliablesys == null
                && StringUtils.isBlank(riskdesc)) {
            return true;
        }
        return false;
    }
}

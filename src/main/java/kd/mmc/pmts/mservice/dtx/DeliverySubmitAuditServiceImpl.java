/*
 * Runs as one step of an eventual-consistency distributed transaction and moves delivery bills
 * through save, submit and audit according to their current billstatus. execute reads
 * targetEntity, pkIds and two flags from CommonParam, then opens a transaction that does not join
 * the outer one. It queries the status of the first bill: "A" is saved and submitted, "B" is
 * audited, "C" is left alone, and a missing bill is an error. If the save is only partial, every
 * bill is deleted before a flagged exception is raised. The protected hooks for the transaction,
 * operations, status query and deletion can be overridden separately.
 */
package kd.mmc.pmts.mservice.dtx;

import java.util.List;

import kd.bd.mpdm.common.dtx.KDTXUtils;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 交付单一致性服务：按单据当前状态依次执行保存/提交/审核。
 * - skipSubmitAudit=true：只保存，不提交/审核
 * - skipSave=true：跳过保存，直接用传入 pkIds 执行提交/审核
 */
public class DeliverySubmitAuditServiceImpl extends EventualConsistencyService {

    private static final Log logger = LogFactory.getLog(DeliverySubmitAuditServiceImpl.class);

    /**
     * This marker variable is set on the save, submit and audit options, but never on the delete
     * option in doDeleteBills.
     */
    private static final String OPTION_FROM_PRJ_DELIVERY = "from_prj_delivery";

    @Override
    public DtxResponse execute(Object param, Object lastReturn) throws Exception {
        // A null param, a missing or empty pkIds list, or an empty targetEntity ends the step as a
        // no-op returning null.
        if (param == null) {
            return null;
        }
        CommonParam commonParam = (CommonParam)param;
        String targetEntity = (String)commonParam.get("targetEntity");
        @SuppressWarnings("unchecked")
        List<Object> pkIdList = (List<Object>)commonParam.get("pkIds");

        if (pkIdList == null || pkIdList.isEmpty() || StringUtils.isEmpty(targetEntity)) {
            return null;
        }

        Object[] pkIds = pkIdList.toArray();

        logger.info(String.format("[PrjDelivery-DTX] execute start: entity=%s, pkIds=%s", targetEntity, pkIdList));

        // Boolean.TRUE.equals counts a missing or non-Boolean value as false, so a String "true"
        // does not enable either flag.
        boolean isSkipSubmitAudit = Boolean.TRUE.equals(commonParam.get("skipSubmitAudit"));
        boolean isSkipSave = Boolean.TRUE.equals(commonParam.get("skipSave"));

        // 在不参与外层事务的上下文中执行操作，异常时仍关闭事务句柄
        try (TXHandle tx = newNotSupportedTx()) {
            OperateOption option = OperateOption.create();
            // Every operation in this step runs with ishasright set to "true".
            option.setVariableValue("ishasright", "true");
            option.setVariableValue(OPTION_FROM_PRJ_DELIVERY, "true");

            // 以首个单据的状态决定从哪一步继续执行
            String status = queryBillStatus(targetEntity, pkIds[0]);
            logger.info(String.format("[PrjDelivery-DTX] current billstatus=%s, entity=%s, skipSubmitAudit=%s, skipSave=%s",
                status, targetEntity, isSkipSubmitAudit, isSkipSave));

            if ("A".equals(status)) {
                if (!isSkipSave) {
                    OperationResult saveResult = doExecuteOperate("save", targetEntity, pkIds, option);
                    // A partial save counts as failure. For example, with 3 ids and 2 saved,
                    // all 3 are deleted and then the flagged exception is raised; if the
                    // delete itself fails, its RuntimeException is thrown instead.
                    if (!saveResult.isSuccess() || saveResult.getSuccessPkIds().size() != pkIds.length) {
                        String msg = buildDetailMessage(saveResult);
                        logger.error(String.format("[PrjDelivery-DTX] save failed(success=%d/%d), deleting all: entity=%s, msg=%s", saveResult.getSuccessPkIds().size(), pkIds.length, targetEntity, msg));
                        doDeleteBills(targetEntity, pkIds);
                        KDTXUtils.throwExceptionWithFlag(msg);
                    }
                    logger.info(String.format("[PrjDelivery-DTX] save success: entity=%s", targetEntity));
                }
                // In skip mode status stays "A", so the "B" and "C" branches below do nothing.
                if (isSkipSubmitAudit) {
                    logger.info(String.format("[PrjDelivery-DTX] skipSubmitAudit mode complete: entity=%s, count=%d", targetEntity, pkIds.length));
                } else {
                    OperationResult submitResult = doExecuteOperate("submit", targetEntity, pkIds, option);
                    if (!submitResult.isSuccess()) {
                        String msg = buildDetailMessage(submitResult);
                        logger.error(String.format("[PrjDelivery-DTX] submit failed: entity=%s, msg=%s", targetEntity, msg));
                        KDTXUtils.throwExceptionWithFlag(msg);
                    }
                    logger.info(String.format("[PrjDelivery-DTX] submit success: entity=%s", targetEntity));
                    // status is advanced locally without querying again, so the audit branch
                    // below runs in this same call.
                    status = "B";
                }
            }

            if ("B".equals(status)) {
                // A bill found already submitted is not audited in skip mode.
                if (isSkipSubmitAudit) {
                    logger.info(String.format("[PrjDelivery-DTX] skipSubmitAudit mode: bill already submitted externally, skip: entity=%s", targetEntity));
                } else {
                    OperationResult auditResult = doExecuteOperate("audit", targetEntity, pkIds, option);
                    if (!auditResult.isSuccess()) {
                        String msg = buildDetailMessage(auditResult);
                        logger.error(String.format("[PrjDelivery-DTX] audit failed: entity=%s, msg=%s", targetEntity, msg));
                        KDTXUtils.throwExceptionWithFlag(msg);
                    }
                    logger.info(String.format("[PrjDelivery-DTX] audit success: entity=%s", targetEntity));
                }
            }

            if ("C".equals(status)) {
                logger.info(String.format("[PrjDelivery-DTX] already audited, skip: entity=%s", targetEntity));
            }

            // A status other than A, B, C or null falls through every branch and is still
            // logged as done.
            if (status == null) {
                String msg = String.format("[PrjDelivery-DTX] FAILED: bill not found (may have been deleted by previous failure), entity=%s, pkIds=%s. Manual re-trigger required.",
                    targetEntity, pkIdList);
                logger.error(msg);
                // A missing bill raises a plain RuntimeException, not a flagged one, because
                // the save failure path may already have deleted it.
                throw new RuntimeException(msg);
            }
            logger.info(String.format("[PrjDelivery-DTX] execute done: entity=%s, count=%d", targetEntity, pkIds.length));
        } catch (KDBizException e) {
            KDTXUtils.throwExceptionWithFlag(e);
        }
        return null;
    }

    /**
     * 新建一个不参与上层事务的 TX。
     */
    protected TXHandle newNotSupportedTx() {
        // TX.notSupported keeps this step's operations out of any surrounding transaction.
        return TX.notSupported();
    }

    /**
     * 执行保存/提交/审核等操作。
     */
    protected OperationResult doExecuteOperate(String operateKey, String entityName,
        Object[] pkIds, OperateOption option) {
        return OperationServiceHelper.executeOperate(operateKey, entityName, pkIds, option);
    }

    /**
     * 查询指定单据当前 billstatus（带主键过滤）。
     *
     * @param targetEntity 单据实体
     * @param pkId 单据主键
     * @return billstatus（字符串，如 "A"/"B"/"C"），单据不存在时返回 null
     */
    protected String queryBillStatus(String targetEntity, Object pkId) {
        // The query filters on id and reads only billstatus.
        DynamicObject bill = QueryServiceHelper.queryOne(targetEntity, "billstatus",
            new QFilter[] {new QFilter("id", "=", pkId)});
        return bill != null ? bill.getString("billstatus") : null;
    }

    /**
     * 保存失败时删除单据，删除失败时抛 RuntimeException。
     *
     * @param targetEntity 单据实体
     * @param pkIds 主键数组
     */
    protected void doDeleteBills(String targetEntity, Object[] pkIds) {
        // Deletion runs with ishasright but without the from_prj_delivery marker.
        OperateOption deleteOption = OperateOption.create();
        deleteOption.setVariableValue("ishasright", "true");
        OperationResult deleteResult = OperationServiceHelper.executeOperate("delete",
            targetEntity, pkIds, deleteOption);
        if (!deleteResult.isSuccess()) {
            String deleteMsg = buildDetailMessage(deleteResult);
            logger.error(String.format("[PrjDelivery-DTX] delete orphan failed: entity=%s, msg=%s",
                targetEntity, deleteMsg));
            throw new RuntimeException("[PrjDelivery-DTX] delete orphan failed: " + deleteMsg);
        }
        logger.info(String.format("[PrjDelivery-DTX] delete orphan success: entity=%s, count=%d",
            targetEntity, pkIds.length));
    }

    /**
     * 从操作结果中提取所有错误消息，无明细时返回结果消息。
     */
    private static String buildDetailMessage(OperationResult result) {
        // A null result gives an empty message.
        if (result == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Non-empty error messages are joined with "; ", so errors "a" and "b" give "a; b". With
        // none, the result's own message is used, or "" when that is null.
        List<IOperateInfo> errors = result.getAllErrorOrValidateInfo();
        for (IOperateInfo info : errors) {
            String infoMsg = info.getMessage();
            if (infoMsg != null && !infoMsg.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append("; ");
                }
                sb.append(infoMsg);
            }
        }
        return sb.length() > 0 ? sb.toString() : (result.getMessage() != null ? result.getMessage() : "");
    }
}

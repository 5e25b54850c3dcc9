/*
 * Runs as one step of an eventual-consistency distributed transaction that passes project and WBS
 * data to a supply-chain write-back service. execute reads invokeParamsList from CommonParam,
 * converts each map into the field names that service expects, and makes one remote call for the
 * whole list. The call runs outside any surrounding transaction. The step fails with a flagged
 * exception unless the returned map holds success equal to Boolean.TRUE.
 */
package kd.mmc.pmts.mservice.dtx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bd.mpdm.common.dtx.KDTXUtils;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.invoke.DtxResponse;
import kd.bos.kdtx.sdk.api.EventualConsistencyService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * 调用供应链开票计划项目号/WBS回写服务的一致性服务
 * <p>
 * 将参数列表转换后传给供应链的
 * {@code InvoicePlanProjectWriteBackService.batchUpdateProjectAndWbs()} 方法。
 * </p>
 */
public class MrlAuditInvokeScmServiceImpl extends EventualConsistencyService {

    private static final Log logger = LogFactory.getLog(MrlAuditInvokeScmServiceImpl.class);

    /** 供应链服务所在云标识 */
    private static final String SERVICE_CLOUD = "mpscmm";
    /** 供应链服务所在应用标识 */
    private static final String SERVICE_APP = "msbd";
    /** 供应链回写服务 Service 名称 */
    private static final String SERVICE_NAME = "InvoicePlanProjectWriteBackService";
    /** 供应链回写服务方法名，返回结果 Map 中包含 success 和 errorMsg */
    private static final String METHOD_NAME = "batchUpdateProjectAndWbs";

    /**
     * 一致性服务主执行入口
     *
     * @param param 分布式事务框架传入的公共参数对象
     * @param lastReturn 前一个步骤的返回值
     * @return 无返回
     * @throws Exception 执行异常
     */
    @Override
    public DtxResponse execute(Object param, Object lastReturn) throws Exception {
        // 参数空值防护，防止 NPE
        if (param == null) {
            // Returns without making the remote call.
            return null;
        }

        // 从公共参数中提取来源实体和回写参数列表
        CommonParam commonParam = (CommonParam) param;
        // sourceEntity is used only in log messages.
        String sourceEntity = (String) commonParam.get("sourceEntity");
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> invokeParamsList =
            (List<Map<String, Object>>) commonParam.get("invokeParamsList");

        // 空列表防护，无数据无需调用
        if (invokeParamsList == null || invokeParamsList.isEmpty()) {
            return null;
        }

        logger.info(String.format("[MrlAudit-DTX] execute start: sourceEntity=%s, paramCount=%d",
            sourceEntity, invokeParamsList.size()));

        // 在不参与外层事务的上下文中调用，异常时仍关闭事务句柄
        // The transaction is opened directly here, with no overridable hook.
        try (TXHandle tx = TX.notSupported()) {
            // 参数列表转换，映射为供应链所需字段名
            List<Map<String, Object>> items = convertParams(invokeParamsList);

            // The converted list is passed as the single argument, and the reply is cast to a
            // Map, so a reply of another type throws ClassCastException.
            @SuppressWarnings("unchecked")
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                SERVICE_CLOUD, SERVICE_APP, SERVICE_NAME, METHOD_NAME, new Object[]{items});

            // 校验供应链服务返回结果，失败时抛出带标记的异常
            boolean success = result != null && Boolean.TRUE.equals(result.get("success"));
            if (!success) {
                // errorMsg is cast to String. When it is blank, a localized default loaded by
                // resource key is used.
                String errorMsg = result != null ? (String) result.get("errorMsg") : null;
                if (StringUtils.isBlank(errorMsg)) {
                    errorMsg = ResManager.loadKDString(
                        "供应链开票计划项目号/WBS回写失败，请稍后重试。",
                        "MrlAuditInvokeScmServiceImpl_0", "mmc-pmts-mservice");
                }
                KDTXUtils.throwExceptionWithFlag(errorMsg);
            }

            logger.info(String.format("[MrlAudit-DTX] execute success: sourceEntity=%s, count=%d",
                sourceEntity, invokeParamsList.size()));
        } catch (KDBizException e) {
            // A KDBizException from the block is passed to KDTXUtils.throwExceptionWithFlag; other
            // throwables propagate unchanged.
            KDTXUtils.throwExceptionWithFlag(e);
        }
        return null;
    }

    /**
     * 将传入的参数转换为供应链回写服务所需的参数格式
     * <p>
     * 字段映射关系：
     * <ul>
     *   <li>{@code projectid}       → {@code projectId}</li>
     *   <li>{@code wbsid}           → {@code wbsId}</li>
     *   <li>{@code sourcetype}      → {@code bizBillEntity}</li>
     *   <li>{@code sourcebillid}    → {@code srcBillId}</li>
     *   <li>{@code sourcebillentryid} → {@code srcEntryId}</li>
     * </ul>
     * </p>
     *
     * @param invokeParamsList 传入的原始参数列表
     * @return 转换后供供应链服务调用的参数列表
     */
    private List<Map<String, Object>> convertParams(List<Map<String, Object>> invokeParamsList) {
        // Input order is kept and input keys outside the mapping are dropped. A missing key
        // becomes a null value, so {projectid:1, wbsid:2} gives projectId 1, wbsId 2 and null for
        // the other three fields.
        List<Map<String, Object>> items = new ArrayList<>(invokeParamsList.size());
        for (Map<String, Object> paramMap : invokeParamsList) {
            Map<String, Object> item = new HashMap<>(8);
            item.put("projectId", paramMap.get("projectid"));
            item.put("wbsId", paramMap.get("wbsid"));
            item.put("bizBillEntity", paramMap.get("sourcetype"));
            item.put("srcBillId", paramMap.get("sourcebillid"));
            item.put("srcEntryId", paramMap.get("sourcebillentryid"));
            items.add(item);
        }
        return items;
    }
}

package kd.mmc.pmts.mservice.api;

import java.util.List;
import java.util.Map;

/**
 * 交付单实际数量微服务
 */
public interface IPrjDeliveryService {

    /**
     * 批量更新交付单分录的实际数量
     * @param updateItems 每项含 billid、entryid、actualqty
     * @return success，失败时含 errorMsg
     */
    Map<String, Object> batchUpdateActualQty(List<Map<String, Object>> updateItems);

    /**
     * 按出库单累加交付单分录的实际数量
     * @param params 含 billid 与 entries（每项含 entryid、qty）
     * @return success，失败时含 errorMsg
     */
    Map<String, Object> updateActualQtyByOutbill(Map<String, Object> params);
}

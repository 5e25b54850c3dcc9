/*
 * Passes delivery actual-quantity updates, either a batch of item maps or a single outbound-bill
 * parameter map, straight to PrjDeliveryHelper and returns its result map unchanged.
 */
package kd.mmc.pmts.mservice;

import java.util.List;
import java.util.Map;

import kd.mmc.pmts.mservice.api.IPrjDeliveryService;
import kd.pmc.pmts.business.helper.PrjDeliveryHelper;

public class PrjDeliveryServiceImpl implements IPrjDeliveryService {

    @Override
    public Map<String, Object> batchUpdateActualQty(List<Map<String, Object>> updateItems){
        return PrjDeliveryHelper.batchUpdateActualQty(updateItems);
    }

    @Override
    public Map<String, Object> updateActualQtyByOutbill(Map<String, Object> params) {
        return PrjDeliveryHelper.updateActualQtyByOutbill(params);
    }
}

/*
 * Provides overtime bill operations to other services: default queries build an
 * OtBillUnifyQueryService from the caller's parameters, and discards pass the ids to the
 * BillDiscardService instance with the overtime apply bill entity name.
 */
package kd.wtc.wtom.mservice;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.bill.BillDiscardService;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;
import kd.wtc.wtom.business.unifybill.OtBillUnifyQueryService;
import kd.wtc.wtom.mservice.api.IOtBillService;

/**
 * 加班单据服务
 */
public class OtBillService implements IOtBillService {

    @Override
    public List<DynamicObject> defaultQuery(OtBillQueryParam param){
        return new OtBillUnifyQueryService(param).getBillOfDefault();
    }

    @Override
    public void discardBill(List<Long> otBillIds) {
        BillDiscardService.getInstance().discardBill(otBillIds, "wtom_overtimeapplybill");
    }
}

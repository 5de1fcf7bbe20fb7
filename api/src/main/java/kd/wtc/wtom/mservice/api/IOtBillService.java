package kd.wtc.wtom.mservice.api;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;

/**
 * 加班单 Service 接口
 */
public interface IOtBillService {


    /**
     * 默认查询
     */
    List<DynamicObject> defaultQuery(OtBillQueryParam param);


    /**
     * 废弃加班单
     *
     * @param otBillIds 加班单IDS
     */
    void discardBill(List<Long> otBillIds);
}

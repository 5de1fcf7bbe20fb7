/*
 * Loads overtime application bills (the wtom_overtimeapplybill entity) through the shared unified
 * bill query base, using the OT query type. The constructor creates the data helper, runs the
 * filter hook and then the default query. getBillOfDefault returns the inherited result as a list.
 */
package kd.wtc.wtom.business.unifybill;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.web.applybill.service.BillUnifyQueryService;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;

/**
 * 加班申请单（统一版）查询重载service
 */
public class OtBillUnifyQueryService extends BillUnifyQueryService {

    private HRBaseServiceHelper service;

    public OtBillUnifyQueryService(OtBillQueryParam param) {
        super(BillQueryEnum.OT, param);
        // Must be set before defaultQuery, which passes this helper to the base query. The super
        // constructor has already run, so the helper was not available there.
        this.service = new HRBaseServiceHelper("wtom_overtimeapplybill");
        this.initBuildQFilter(param);
        this.defaultQuery(param);
    }

    /**
     * Does nothing. It is final, so subclasses cannot change what the constructor runs before the
     * default query.
     */
    protected final void initBuildQFilter(OtBillQueryParam param) {
        //如果有需要 这边自己扩展
    }

    protected final void defaultQuery(OtBillQueryParam param) {
        super.defaultQuery(param,service);
    }

    @Override
    public List<DynamicObject> getBillOfDefault() {
        // Copies the inherited result array into a new list, so changes to the returned list do
        // not reach the array.
        return Arrays.stream(this.result).collect(Collectors.toList());
    }
}

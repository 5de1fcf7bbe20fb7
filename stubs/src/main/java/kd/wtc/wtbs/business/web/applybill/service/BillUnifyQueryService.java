// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.applybill.service.BillUnifyQueryService.
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.OtBillQueryParam;

/**
 * The unified query of attendance bills: the bills of the given attendance files and statuses
 * whose period (header "startdate" to "enddate") meets the asked date range; a subclass runs it.
 */
public class BillUnifyQueryService {
    protected final BillQueryEnum queryEnum;
    protected final OtBillQueryParam param;
    /** The bills found by the last query. */
    protected DynamicObject[] result = new DynamicObject[0];

    public BillUnifyQueryService(BillQueryEnum queryEnum, OtBillQueryParam param) {
        this.queryEnum = queryEnum;
        this.param = param;
    }

    /** Queries the bills through the service with the parameter's conditions (an empty one does not filter), in id order. */
    protected void defaultQuery(OtBillQueryParam param, HRBaseServiceHelper service) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getAttFileBoIds() != null && !param.getAttFileBoIds().isEmpty()) {
            filters.add(new QFilter("attfile.id", "in", param.getAttFileBoIds()));
        }
        if (param.getBillStatus() != null && !param.getBillStatus().isEmpty()) {
            filters.add(new QFilter("billstatus", "in", param.getBillStatus()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter("enddate", ">=", param.getStartDate()));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter("startdate", "<=", param.getEndDate()));
        }
        result = service.query("", filters.toArray(new QFilter[0]), "id");
        Arrays.sort(result, (a, b) -> Long.compare(a.getLong("id"), b.getLong("id")));
    }

    /** The bills found. */
    public List<DynamicObject> getBillOfDefault() {
        return new ArrayList<>(Arrays.asList(result));
    }
}

/*
 * Exposes overtime SDK operations to other services by passing each query list to a new
 * OTApplySdkHelper and returning its response list unchanged.
 */
package kd.wtc.wtom.mservice;

import java.util.List;

import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp;
import kd.wtc.wtom.business.sdk.OTApplySdkHelper;
import kd.wtc.wtom.mservice.api.IOTSdkService;

public class OTSdkServiceImpl implements IOTSdkService {

    /**
     * 填充加班日的上下班时间及标准工时信息
     *
     * @param otStandardDutyDateQueryList 数据集合
     * @return 数据集合
     */
    @Override
    public List<OtStandardDutyDateResp> fillOTDutyDateInfo(List<OtStandardDutyDateQuery> otStandardDutyDateQueryList) {
        // A new helper is built on every call, so no state carries over between requests.
        return new OTApplySdkHelper().fillOTDutyDateInfo(otStandardDutyDateQueryList);
    }

    /**
     * 查询加班规则。
     * @param otRuleQueryList
     * @return
     */
    @Override
    public List<OtRuleResp> fillOTRuleInfo(List<OtRuleQuery> otRuleQueryList) {
        // Rule lookup goes through a fresh helper in the same way.
        return new OTApplySdkHelper().fillOTRuleInfo(otRuleQueryList);
    }
}

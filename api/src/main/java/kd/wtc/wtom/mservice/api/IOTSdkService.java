package kd.wtc.wtom.mservice.api;

import java.util.List;

import kd.sdk.wtc.wtom.business.common.OtRuleQuery;
import kd.sdk.wtc.wtom.business.common.OtRuleResp;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateQuery;
import kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp;

/**
 * 加班service接口
 */
public interface IOTSdkService {

    /**
     * 补充相关值
     * @param  otStandardDutyDateQueryList 入参
     */
    List<OtStandardDutyDateResp> fillOTDutyDateInfo(List<OtStandardDutyDateQuery> otStandardDutyDateQueryList);


    /**
     * 加班规则判断规则
     */
    List<OtRuleResp> fillOTRuleInfo(List<OtRuleQuery> otRuleQueryList);


}

package kd.wtc.wtom.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.wtc.wtbs.business.model.EffectiveEntityVo;
import kd.wtc.wtbs.business.model.PersonHasBillVo;
import kd.wtc.wtbs.wtom.common.rpc.OtDutyDateStartEndTime;

/**
 * desc: 加班公共校验相关Service
 *
 */
public interface IOverTimeApplyBillService {

    /**
     * desc: 获取申请生效的加班单
     *
     * @param attFileId 考勤档案ID
     * @param startDate 开始时间 yyyy-MM-dd
     * @param endDate   结束时间
     */
    List<EffectiveEntityVo> getOverTimeApplyBill(Long attFileId, Date startDate, Date endDate);


    /**
     * desc:返回传参时间期间内加班单的最大加班时间及最小加班时间
     *
     * @return map(key personId,dutyDate value 计算封装结果)
     */
    Map<Long, Map<Date, OtDutyDateStartEndTime>> queryDutyDateMaxAndMinTime(Set<Long> personIds, Date startRangeTime, Date endRangeTime);


    /**
     * 时间范围内是否有加班单
     *
     * @return true:有，false:无
     */
    Map<Long, Boolean> hasOtBill(List<Long> attfileboIds, Date date);

    /**
     * description: 范围内是否有生效加班单
     *
     * @param date:
     *        所在日期
     * @return: key:personId value:Boolean true:有，false:无
     */
    Map<Long, Boolean> hasValidOtBill(List<Long> attfileboIds, Date date);

    /**
     * 批量获取人员时间范围内是否有加班信息
     */
    Map<Long, Boolean> personHasOtBill(List<PersonHasBillVo> personHasBillVoList);


}

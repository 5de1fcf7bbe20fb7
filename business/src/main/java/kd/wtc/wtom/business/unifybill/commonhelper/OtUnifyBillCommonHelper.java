/*
 * Holds static helpers for overtime bills in the unified bill flow. Two helpers lazily attach the
 * overtime-specific expand objects to duty-date and entry results and cast them back. checkFlx
 * decides whether overtime times fit within a partially flexible shift. For that check it uses the
 * absolute shift segments from ApplyUtil and the rule's base settings. The helpers keep no state
 * apart from the logger.
 */
package kd.wtc.wtom.business.unifybill.commonhelper;

import com.alibaba.fastjson.JSON;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.common.enums.ShiftType;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtom.common.model.otapply.OTBillServiceEntryResult;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResultDutyInfo;

/**
 * 统一单据 - 加班单 - 公用帮助类
 *
 */
public class OtUnifyBillCommonHelper {

    private static final Log LOG = LogFactory.getLog(OtUnifyBillCommonHelper.class);

    public static OTBillServiceResultDutyInfo getOTDutyDateCheckInfo(UnifyBillDutyInfoResult resultDutyInfo){
        // Creates the overtime expand info on first access and stores it back on the result. Later
        // reads and writes then share one object. If the slot already holds a different type, the
        // cast throws ClassCastException.
        if(resultDutyInfo.getExpandInfo() == null){
            resultDutyInfo.setExpandInfo(new OTBillServiceResultDutyInfo());
        }

        return (OTBillServiceResultDutyInfo) resultDutyInfo.getExpandInfo();
    }

    /**
     * 获取班次绝对班段信息
     * @param dutyShift
     * @param shift
     * @return 班次绝对班段信息，三元组(时间类型，开始时间，结束时间)
     */
    public static List<Tuples.Tuple3<String, Date,Date>> getShiftDetailAbsoluteTime(DutyShift dutyShift, Shift shift) {
        return ApplyUtil.getShiftDetailAbsoluteTime(dutyShift,shift);
    }

    public static OTBillServiceEntryResult getOTBillEntryInfo(UnifyBillEntryResult entryResult){
        // Same lazy create-and-store rule as for duty-date results, applied to bill entries.
        if(entryResult.getExpandInfo() == null){
            entryResult.setExpandInfo(new OTBillServiceEntryResult());
        }
        return (OTBillServiceEntryResult) entryResult.getExpandInfo();
    }

    /**
     * 半弹性班次下，校验加班开始和结束时间均不晚于班次最后一个班段的结束时间
     *
     * @param otStartDate 加班开始时间
     * @param otEndDate   加班结束时间
     * @param matchBaseSet 匹配规则基础设置
     * @param matchShift 匹配班次
     * @return  true：校验通过或无需校验  false：加班时间晚于班次最后班段的结束时间
     */
    public static boolean checkFlx(Date otStartDate, Date otEndDate, DynamicObject matchBaseSet, DutyShift dutyShift, Shift matchShift) {
        //未匹配到基础设置或允许弹性加班时不需要校验
        if(matchBaseSet == null || matchBaseSet.getBoolean("isflxot")){
            return true;
        }

        // Without a matched duty shift or shift there is nothing to compare against, so the check
        // passes.
        if(dutyShift == null || matchShift == null){
            return true;
        }

        LOG.info("OtUnifyBillCommonHelper.checkFlx ,shiftId = {},shiftName = {},shiftType={}",matchShift.getId(),matchShift.getName(),matchShift.getShiftType());

        // Only partially flexible shifts are checked. Every other shift type reaches the final
        // return and passes.
        if(HRStringUtils.equals(ShiftType.PARFLEXSHIFT.getCode(),matchShift.getShiftType())){
            List<Tuples.Tuple3<String, Date, Date>> shiftDetailAbsoluteTime = getShiftDetailAbsoluteTime(dutyShift, matchShift);
            LOG.info("OtUnifyBillCommonHelper.checkFlx shiftDetailAbsoluteTime={}",JSON.toJSONString(shiftDetailAbsoluteTime));
            // The shift matched but yields no segments, so there is no end time to compare
            // against. This is an error, not a pass.
            if(shiftDetailAbsoluteTime.isEmpty()){
                throw new KDBizException(ResManager.loadKDString("未匹配到班次信息", "UnifyEntryFlxOtService_0",
                        "wtc-wtom-business", new Object[0]));
            }
            // Takes the third tuple element, the end time, from the last segment as the shift end.
            Date shiftEndAbsoluteTime = shiftDetailAbsoluteTime.get(shiftDetailAbsoluteTime.size() - 1).item3;
            LOG.info("OtUnifyBillCommonHelper.checkFlx shiftEndAbsoluteTime={}",shiftEndAbsoluteTime);
            // Equality passes. With a shift end of 18:00, overtime from 17:00 to 18:00 returns
            // true. Overtime from 17:00 to 19:00 returns false, because 19:00 is later than the
            // shift end.
            return shiftEndAbsoluteTime.getTime() >= otStartDate.getTime() && shiftEndAbsoluteTime.getTime() >= otEndDate.getTime();
        }
        return true;
    }
}

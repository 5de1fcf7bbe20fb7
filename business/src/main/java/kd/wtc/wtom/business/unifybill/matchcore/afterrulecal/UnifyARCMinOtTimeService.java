/*
 * Works out, for each duty date of an overtime bill, the minimum overtime duration and its unit,
 * taken from the matched rule base settings. matchProcess walks every bill result and entry and
 * stores the base-setting values in each duty info's overtime expand object. Both getResult
 * overloads read those stored values back and return them keyed by duty date. One overload selects
 * duty infos by attendance file and date range, the other by bill ID and entry index. The step is
 * named matchMinOTTime in the overtime call chain.
 */
package kd.wtc.wtom.business.unifybill.matchcore.afterrulecal;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.callchain.UnifyCallChainService;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.matchcore.afterrulecal.AbstractUnifyARCService;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillDutyInfoResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillEntryResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillResult;
import kd.wtc.wtom.business.unifybill.callchain.OtUnifyCallChainService;
import kd.wtc.wtom.business.unifybill.commonhelper.OtUnifyBillCommonHelper;
import kd.wtc.wtom.business.unifybill.operatecore.OTApplyBillOperator;
import kd.wtc.wtom.common.model.otapply.OTBillServiceResultDutyInfo;

/**
 * 匹配后服务 - 匹配最小的加班时长
 */
public class UnifyARCMinOtTimeService  extends AbstractUnifyARCService<Map<Date, Tuple<String,Integer>>> {

    @Override
    public OTApplyBillOperator getOperator() {
        return (OTApplyBillOperator)super.getOperator();
    }

    public UnifyARCMinOtTimeService(WtcAbstractUnityBillOperator operator) {
        super(operator);
    }

    @Override
    protected void matchProcess() {
        // Visits every duty info of every entry of every bill in the shared context, not just one
        // bill.
        for (UnifyBillResult billServiceResult : this.getBillInfoContext().getBillResult()) {
            for(UnifyBillEntryResult billServiceEntryResult : billServiceResult.getEntryResultList()){
                this.setMinTimeToEntryInfo(billServiceEntryResult);
            }
        }
    }

    @Override
    protected UnifyCallChainService choseCallChainService() {
        return new OtUnifyCallChainService(getOperator());
    }

    @Override
    protected UnifyCallChainEnum defineUnifyCallChainEnum() {
        // The overtime chain lists init, the attendance-file, shift, rule and base-setting steps
        // for this key. The base settings read here come from those steps.
        return UnifyCallChainEnum.matchMinOTTime;
    }

    @Override
    protected Map<Date, Tuple<String,Integer>> getResult(long attFileBoId, Date dutyDateQueryStartTime, Date dutyDateQueryEndTime, Long needMatchTypeId) {
        // Filters the context's bill results by attendance file, duty-date range and type ID. The
        // map is sized to the number of matched duty infos.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchOneBillDutyDateInfo(attFileBoId,dutyDateQueryStartTime,dutyDateQueryEndTime,needMatchTypeId,getBillInfoContext().getBillResult());
        Map<Date, Tuple<String,Integer>> result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for(UnifyBillDutyInfoResult dutyInfo : matchResult){
            Date dutyDate = dutyInfo.getDutyDate();
            // Reading goes through the lazy helper, so a duty info without expand info gets a
            // fresh one instead of failing.
            OTBillServiceResultDutyInfo otBillServiceResultDutyInfo = OtUnifyBillCommonHelper.getOTDutyDateCheckInfo(dutyInfo);
            String unit = otBillServiceResultDutyInfo.getMinOTUnit();
            // A missing unit becomes an empty string, so callers get a non-null unit in every
            // tuple.
            unit = unit == null ? "" : unit;
            Tuple<String,Integer> info = new Tuple<>(unit,otBillServiceResultDutyInfo.getMinOTTime());
            // If two matched duty infos share a duty date, the later one replaces the earlier in
            // the map.
            result.put(dutyDate,info);
        }
        return result;
    }

    @Override
    protected Map<Date, Tuple<String,Integer>> getResult(long billId, int entryIndex) {
        // Selects duty infos by bill ID and entry index. Apart from that, it builds the same
        // date-to-(unit, time) map as the overload above.
        List<UnifyBillDutyInfoResult> matchResult = UnifyBillCommonHelper.matchDutyInfoByBillIdAndIndex(billId,entryIndex,getBillInfoContext().getBillResult());
        Map<Date, Tuple<String,Integer>> result = Maps.newHashMapWithExpectedSize(matchResult.size());
        for(UnifyBillDutyInfoResult dutyInfo : matchResult){
            Date dutyDate = dutyInfo.getDutyDate();
            OTBillServiceResultDutyInfo otBillServiceResultDutyInfo = OtUnifyBillCommonHelper.getOTDutyDateCheckInfo(dutyInfo);
            String unit = otBillServiceResultDutyInfo.getMinOTUnit();
            unit = unit == null ? "" : unit;
            Tuple<String,Integer> info = new Tuple<>(unit,otBillServiceResultDutyInfo.getMinOTTime());
            result.put(dutyDate,info);
        }
        return result;
    }

    private void setMinTimeToEntryInfo(UnifyBillEntryResult billServiceEntryResult){
        for(UnifyBillDutyInfoResult dutyInfo : billServiceEntryResult.getDutyInfos()){
            // Duty infos without matched base settings are skipped, so their expand info is
            // neither created nor changed here.
            DynamicObject baseDy = dutyInfo.getMatchBaseSet();
            if(baseDy != null){
                //匹配到了基础设置 存放最小加班时长及其单位
                OTBillServiceResultDutyInfo otDutyDateCheckInfo = OtUnifyBillCommonHelper.getOTDutyDateCheckInfo(dutyInfo);

                //"calunit" 为枚举值
                String unit = baseDy.getString("calunit");
                Object minOTTime =  baseDy.get("minottime");
                // The unit is always overwritten, even with null. The minimum time is cast to
                // Integer and set only when present, so a null minottime leaves any earlier value
                // in place.
                otDutyDateCheckInfo.setMinOTUnit(unit);
                if(minOTTime != null){
                    otDutyDateCheckInfo.setMinOTTime((Integer) minOTTime);
                }
            }
        }
    }
}

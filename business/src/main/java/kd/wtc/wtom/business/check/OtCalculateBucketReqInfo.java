/*
 * Bundles the inputs for an overtime time-bucket calculation: initialized bill data, duty-date
 * shift records, validation time responses grouped under Long keys, and an optional single bill
 * object. Each field is set and read through a plain setter and getter with no checks of its own,
 * so the caller and every reader share the same list and map instances that were passed in.
 */
package kd.wtc.wtom.business.check;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.OTApplyBillInitData;
import kd.wtc.wtom.common.model.otapply.AttFileDutyDateShift;

/**
 * @Class :  OtCalculateBucketReqInfo
 * @Description :   入参数据
 */
public class OtCalculateBucketReqInfo {
    private OTApplyBillInitData otApplyBillInitData;

    private List<AttFileDutyDateShift> attFileDutyDateShifts;

    private Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap;

    /**
     * Optional and may stay null, since nothing in this holder requires it to be set.
     */
    private DynamicObject onlyCheckOperatingDy;

    public OTApplyBillInitData getOtApplyBillInitData() {
        return otApplyBillInitData;
    }

    public void setOtApplyBillInitData(OTApplyBillInitData otApplyBillInitData) {
        this.otApplyBillInitData = otApplyBillInitData;
    }

    public List<AttFileDutyDateShift> getAttFileDutyDateShifts() {
        return attFileDutyDateShifts;
    }

    public void setAttFileDutyDateShifts(List<AttFileDutyDateShift> attFileDutyDateShifts) {
        this.attFileDutyDateShifts = attFileDutyDateShifts;
    }

    public Map<Long, List<VaValidateTimeRspModel>> getVaValidateTimeRspDtoMap() {
        return vaValidateTimeRspDtoMap;
    }

    public void setVaValidateTimeRspDtoMap(Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap) {
        this.vaValidateTimeRspDtoMap = vaValidateTimeRspDtoMap;
    }

    public DynamicObject getOnlyCheckOperatingDy() {
        return onlyCheckOperatingDy;
    }

    public void setOnlyCheckOperatingDy(DynamicObject onlyCheckOperatingDy) {
        this.onlyCheckOperatingDy = onlyCheckOperatingDy;
    }
}

/*
 * Holds initialized overtime bill data, validation time responses grouped under Long keys and an
 * optional single bill object for one calculation request. Setters store the references as given
 * and getters return them unchanged, with no validation.
 */
package kd.wtc.wtom.business.check;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.wtabm.common.entity.VaValidateTimeRspModel;
import kd.wtc.wtom.business.OTApplyBillInitData;

public class OtCalculateTwentyFourReqInfo {

    private OTApplyBillInitData otApplyBillInitData;
    /**
     * Stored as passed, so later changes the caller makes to the map show through the getter.
     */
    private Map<Long, List<VaValidateTimeRspModel>> vaValidateTimeRspDtoMap;

    private DynamicObject onlyCheckOperatingDy;

    public OTApplyBillInitData getOtApplyBillInitData() {
        return otApplyBillInitData;
    }

    public void setOtApplyBillInitData(OTApplyBillInitData otApplyBillInitData) {
        this.otApplyBillInitData = otApplyBillInitData;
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

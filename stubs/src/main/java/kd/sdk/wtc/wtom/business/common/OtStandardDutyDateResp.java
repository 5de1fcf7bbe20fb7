// Stand-in for the attendance SDK class kd.sdk.wtc.wtom.business.common.OtStandardDutyDateResp.
package kd.sdk.wtc.wtom.business.common;

import java.util.Date;

import kd.sdk.wtc.wtbs.common.enums.DutyDateErrorEnum;

/** The answer to one standard duty date query: the duty date, or why there is none. */
public class OtStandardDutyDateResp {
    private OtStandardDutyDateQuery standardDutyDateQuery;
    private Date dutyDate;
    private DutyDateErrorEnum errorEnum;

    public OtStandardDutyDateQuery getStandardDutyDateQuery() {
        return standardDutyDateQuery;
    }

    public void setStandardDutyDateQuery(OtStandardDutyDateQuery standardDutyDateQuery) {
        this.standardDutyDateQuery = standardDutyDateQuery;
    }

    public Date getDutyDate() {
        return dutyDate;
    }

    public void setDutyDate(Date dutyDate) {
        this.dutyDate = dutyDate;
    }

    public DutyDateErrorEnum getErrorEnum() {
        return errorEnum;
    }

    public void setErrorEnum(DutyDateErrorEnum errorEnum) {
        this.errorEnum = errorEnum;
    }
}

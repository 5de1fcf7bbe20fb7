// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.evaluation.DutyShift.
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

/** One roster day of an attendance file: the date, its date type and the shift (version) worked. */
public class DutyShift {
    private Long id;
    private Date rosterDate;
    private Long attFileBaseBoId;
    private Long shiftVid;
    private DateTypeModel dateTypeModel;

    public DutyShift() {
    }

    public DutyShift(Long id, Long attFileBaseBoId, Date rosterDate, Long shiftVid, DateTypeModel dateTypeModel) {
        this.id = id;
        this.attFileBaseBoId = attFileBaseBoId;
        this.rosterDate = rosterDate;
        this.shiftVid = shiftVid;
        this.dateTypeModel = dateTypeModel;
    }

    /** The roster row id. */
    public Long getId() {
        return id;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public Long getShiftVid() {
        return shiftVid;
    }

    public DateTypeModel getDateTypeModel() {
        return dateTypeModel;
    }

    public DateAttribute getDateAttribute() {
        return dateTypeModel == null ? null : dateTypeModel.getDateAttribute();
    }
}

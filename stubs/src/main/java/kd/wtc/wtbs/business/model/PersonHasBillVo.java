// Stand-in for the attendance base services class kd.wtc.wtbs.business.model.PersonHasBillVo.
package kd.wtc.wtbs.business.model;

import java.util.Date;

/** A question "has this person a bill in this date range", named by the caller's id. */
public class PersonHasBillVo {
    private long id;
    private long attPersonId;
    private Date startDate;
    private Date endDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}

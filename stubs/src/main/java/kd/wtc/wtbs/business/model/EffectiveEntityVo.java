// Stand-in for the attendance base services class kd.wtc.wtbs.business.model.EffectiveEntityVo.
package kd.wtc.wtbs.business.model;

import java.util.Date;

/** One effective bill row: bill id and number, sub type, start and end, and the form that shows it. */
public class EffectiveEntityVo {
    private long id;
    private String billno;
    private String childType;
    private Date startDate;
    private Date endDate;
    private String formId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getChildType() {
        return childType;
    }

    public void setChildType(String childType) {
        this.childType = childType;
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

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }
}

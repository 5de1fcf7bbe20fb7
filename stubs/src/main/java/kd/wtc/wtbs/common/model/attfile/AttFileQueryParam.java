// Stand-in for the attendance base services class kd.wtc.wtbs.common.model.attfile.AttFileQueryParam.
package kd.wtc.wtbs.common.model.attfile;

import java.util.Set;

/** What an attendance file version query asks for: the files (business ids), only current versions or all, the file status (null for any), whether to check the user's rights, and the fields to read. */
public class AttFileQueryParam {
    private Set<Long> setBoIds;
    private Boolean beCurrent;
    private String attStatus;
    private Boolean authCheck;
    private String properties;

    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    public String getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(String attStatus) {
        this.attStatus = attStatus;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}

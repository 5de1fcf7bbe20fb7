// Stand-in for the Kingdee Cosmic platform class kd.bos.permission.api.HasPermOrgResult.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.List;

/** The orgs on which a user holds a permission: all of them, or the listed ones. */
public class HasPermOrgResult {
    private final boolean allOrgPerm;
    private final List<Long> hasPermOrgs;

    public HasPermOrgResult(boolean allOrgPerm, List<Long> hasPermOrgs) {
        this.allOrgPerm = allOrgPerm;
        this.hasPermOrgs = allOrgPerm ? null : new ArrayList<>(hasPermOrgs);
    }

    public boolean hasAllOrgPerm() {
        return allOrgPerm;
    }

    /** The orgs, or null when the user has all of them. */
    public List<Long> getHasPermOrgs() {
        return hasPermOrgs;
    }
}

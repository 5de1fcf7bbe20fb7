// Stand-in for the attendance base services class kd.wtc.wtbs.business.util.WTCPermUtils.
package kd.wtc.wtbs.business.util;

import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/** The current user's permissions. */
public final class WTCPermUtils {
    /** The permission item of viewing (querying) an entity's data. */
    public static final String VIEW_PERM_ITEM = "view";

    private WTCPermUtils() {
    }

    /** The orgs on which the current user may view the entity's data in the app. */
    public static HasPermOrgResult getAllPermOrgs(String appId, String entityNumber) {
        return PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(), appId, entityNumber, VIEW_PERM_ITEM);
    }
}

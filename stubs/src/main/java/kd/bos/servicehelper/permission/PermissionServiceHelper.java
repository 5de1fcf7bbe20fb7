// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.permission.PermissionServiceHelper.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;

/**
 * Users' permissions, read from the store entity "perm_userperm": user, org (0 = every org),
 * app (app id), entitynum and permitem (empty = every permission item of the entity).
 */
public class PermissionServiceHelper {
    public static final String ENTITY = "perm_userperm";

    private PermissionServiceHelper() {
    }

    private static List<DynamicObject> grants(long userId, String appId, String entityNum, String permItemId) {
        QFilter item = new QFilter("permitem", "=", permItemId).or(new QFilter("permitem", "is null"));
        return MemStore.query(ENTITY, new QFilter("user", "=", userId), new QFilter("app", "=", appId),
                new QFilter("entitynum", "=", entityNum), item);
    }

    /** 1 when the user holds the permission item of the entity on the org, else 0. */
    public static int checkPermission(long userId, long orgId, String appId, String entityNum, String permItemId) {
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId)) {
            long org = grant.getLong("org");
            if (org == 0L || org == orgId) {
                return 1;
            }
        }
        return 0;
    }

    /** The orgs on which the user holds the permission item of the entity. */
    public static HasPermOrgResult getAllPermOrgs(long userId, String appId, String entityNum, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        for (DynamicObject grant : grants(userId, appId, entityNum, permItemId)) {
            long org = grant.getLong("org");
            if (org == 0L) {
                return new HasPermOrgResult(true, orgs);
            }
            if (!orgs.contains(org)) {
                orgs.add(org);
            }
        }
        return new HasPermOrgResult(false, orgs);
    }
}

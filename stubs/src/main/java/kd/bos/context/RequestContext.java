// Stand-in for the Kingdee Cosmic platform class kd.bos.context.RequestContext.
package kd.bos.context;

/** Who runs the current request: the user (id, name) and the org; the host sets it with {@link #set}. */
public class RequestContext {
    private static volatile RequestContext current = new RequestContext(0L, "", 0L);

    private final long currUserId;
    private final String userName;
    private final long orgId;

    public RequestContext(long currUserId, String userName, long orgId) {
        this.currUserId = currUserId;
        this.userName = userName;
        this.orgId = orgId;
    }

    /** Makes this user and org the current ones; called by the host runner. */
    public static void set(long userId, String userName, long orgId) {
        current = new RequestContext(userId, userName, orgId);
    }

    public static RequestContext get() {
        return current;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }
}

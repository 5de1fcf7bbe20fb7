// Stand-in for the attendance base services enum kd.wtc.wtbs.business.model.worktimebucket.BillBucketEnum.
package kd.wtc.wtbs.business.model.worktimebucket;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/** The bill a time bucket comes from. */
public enum BillBucketEnum {
    OT(new MultiLangEnumBridge("加班单", "BillBucketEnum_0", "wtc-wtbs-business")),
    VA(new MultiLangEnumBridge("休假单", "BillBucketEnum_1", "wtc-wtbs-business"));

    private final MultiLangEnumBridge description;

    BillBucketEnum(MultiLangEnumBridge description) {
        this.description = description;
    }

    public String getDescription() {
        return description.loadKDString();
    }
}

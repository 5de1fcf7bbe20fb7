// Stand-in for the attendance base services class kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.resource.ResManager;

/** Texts shared by the attendance bills. */
public final class BillUnifyKDStringHelper {
    private BillUnifyKDStringHelper() {
    }

    /** A bill that is not the latest version cannot be changed (again). */
    public static String changeRepeat(String billName) {
        return ResManager.loadKDString("该{0}已有变更记录，请对最新的{0}发起变更。", "BillUnifyKDStringHelper_0",
                "wtc-wtbs-business", billName);
    }

    /** The bill is the one already open. */
    public static String repeat(String billNo) {
        return ResManager.loadKDString("单据{0}已打开。", "BillUnifyKDStringHelper_1", "wtc-wtbs-business", billNo);
    }
}

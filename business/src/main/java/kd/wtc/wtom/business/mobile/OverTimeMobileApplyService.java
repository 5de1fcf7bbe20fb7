/*
 * Singleton with no other members; the private constructor and nested holder class make
 * getInstance the only way to get it.
 */
package kd.wtc.wtom.business.mobile;

public class OverTimeMobileApplyService {

    private OverTimeMobileApplyService() {
    }

    private static class OverTimeMobileApplyServiceHelper {
        private static final OverTimeMobileApplyService OVER_TIME = new OverTimeMobileApplyService();
    }

    public static OverTimeMobileApplyService getInstance() {
        return OverTimeMobileApplyServiceHelper.OVER_TIME;
    }

}

// Stand-in for the Kingdee Cosmic platform class kd.bos.form.operate.MutexHelper.
package kd.bos.form.operate;

import kd.bos.mutex.DataMutex;

/** Gives back locks that a form took on a bill. */
public class MutexHelper {
    private MutexHelper() {
    }

    public static boolean release(String entityKey, String operationKey, String objectId) {
        return DataMutex.create().release(objectId, entityKey, operationKey);
    }
}

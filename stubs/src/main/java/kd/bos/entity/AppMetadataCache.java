// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.AppMetadataCache.
package kd.bos.entity;

public class AppMetadataCache {
    private AppMetadataCache() {
    }

    /** The application with this number (its id, in this stand-in, is the number itself). */
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber, appNumber);
    }
}

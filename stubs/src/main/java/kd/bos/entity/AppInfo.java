// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.AppInfo.
package kd.bos.entity;

/** An application; here its id is its number. */
public class AppInfo {
    private final String id;
    private final String number;

    public AppInfo(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}

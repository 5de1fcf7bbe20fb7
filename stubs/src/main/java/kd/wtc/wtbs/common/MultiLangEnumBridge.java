// Stand-in for the attendance base services class kd.wtc.wtbs.common.MultiLangEnumBridge.
package kd.wtc.wtbs.common;

/** A multi-language text of an enum constant: its default text, resource id and project. */
public class MultiLangEnumBridge {
    private final String description;
    private final String resourceID;
    private final String systemType;

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /** The text in the current language; only the default text is held here. */
    public String loadKDString() {
        // The resource id and project are never read here; the platform class uses them to look up
        // the text.
        return description;
    }

    public String getDescription() {
        return description;
    }
}

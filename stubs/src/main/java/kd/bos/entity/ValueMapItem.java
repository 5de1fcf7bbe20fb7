// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.ValueMapItem.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** One choice of a combo field: the stored value and the shown name. */
public class ValueMapItem {
    private final String value;
    private final LocaleString name;

    public ValueMapItem(String value, LocaleString name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }
}

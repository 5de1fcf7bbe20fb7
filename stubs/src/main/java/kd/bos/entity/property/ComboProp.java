// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.ComboProp.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ValueMapItem;

/** A text field whose value is one of a list of choices. */
public class ComboProp extends DynamicProperty {
    private final List<ValueMapItem> comboItems = new ArrayList<>();

    public ComboProp(String name, int ordinal, List<ValueMapItem> comboItems) {
        super(name, "text", null, ordinal);
        this.comboItems.addAll(comboItems);
    }

    public List<ValueMapItem> getComboItems() {
        return comboItems;
    }
}

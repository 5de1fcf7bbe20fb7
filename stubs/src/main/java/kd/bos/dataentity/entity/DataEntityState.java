// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.DataEntityState.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Which fields of a data object the user or the code changed since it was loaded or created. */
public class DataEntityState {
    private final DynamicObjectType type;
    private final Set<Integer> bizChanged = new TreeSet<>();
    private boolean fromDatabase;

    public DataEntityState(DynamicObjectType type) {
        this.type = type;
    }

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        List<IDataEntityProperty> changed = new ArrayList<>();
        for (Integer ordinal : bizChanged) {
            changed.add(type.getProperties().get(ordinal.intValue()));
        }
        return changed;
    }

    public void setBizChanged(int ordinal, boolean changed) {
        if (changed) {
            bizChanged.add(ordinal);
        } else {
            bizChanged.remove(ordinal);
        }
    }

    public boolean getFromDatabase() {
        return fromDatabase;
    }

    public void setFromDatabase(boolean fromDatabase) {
        this.fromDatabase = fromDatabase;
    }
}

// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.EntryType: the type of an entry's rows.
package kd.bos.entity;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class EntryType extends DynamicObjectType {
    public EntryType(String name) {
        super(name);
        addProperty("seq", "int", null);
    }
}

// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.property.MulBasedataProp.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

/** A field holding several base data references; its rows keep the reference under "fbasedataid". */
public class MulBasedataProp extends DynamicProperty {
    public MulBasedataProp(String name, String refEntity, int ordinal) {
        super(name, "mulref", refEntity, ordinal);
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getEntryType();
    }
}

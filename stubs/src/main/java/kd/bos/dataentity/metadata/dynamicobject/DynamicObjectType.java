// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.MulBasedataProp;

/**
 * The type of an entity or an entry: its name and its fields. A field that is set but not
 * declared is added as a plain one, so that undeclared data still round-trips.
 */
public class DynamicObjectType implements IDataEntityType {
    private final String name;
    private final DataEntityPropertyCollection properties = new DataEntityPropertyCollection();

    public DynamicObjectType(String name) {
        this.name = name;
        addProperty("id", "long", null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DataEntityPropertyCollection getProperties() {
        return properties;
    }

    public Object createInstance() {
        return new kd.bos.dataentity.entity.DynamicObject(this);
    }

    public DynamicProperty getProperty(String propertyName) {
        return (DynamicProperty) properties.get(propertyName);
    }

    public DynamicProperty addProperty(String propertyName, String kind, String refEntity) {
        DynamicProperty property = getProperty(propertyName);
        if (property == null) {
            property = "mulref".equals(kind) ? new MulBasedataProp(propertyName, refEntity, properties.size())
                    : new DynamicProperty(propertyName, kind, refEntity, properties.size());
            properties.add(property);
        }
        return property;
    }
}

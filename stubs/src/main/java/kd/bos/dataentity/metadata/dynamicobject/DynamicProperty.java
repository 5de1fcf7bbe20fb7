// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.metadata.dynamicobject.DynamicProperty.
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * One field of an entity, as declared in the metadata resource: its kind is a plain type
 * (text, long, int, decimal, date, datetime, boolean), a referenced entity (ref), several
 * referenced entities (mulref) or an entry.
 */
public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String kind;
    private final String refEntity;
    private final int ordinal;
    private DynamicObjectType entryType;

    public DynamicProperty(String name, String kind, String refEntity, int ordinal) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.ordinal = ordinal;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    @Override
    public int getOrdinal() {
        return ordinal;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getEntryType() {
        return entryType;
    }

    public void setEntryType(DynamicObjectType entryType) {
        this.entryType = entryType;
    }

    public boolean isRef() {
        return "ref".equals(kind);
    }

    public boolean isMulRef() {
        return "mulref".equals(kind);
    }

    public boolean isEntry() {
        return "entry".equals(kind);
    }
}

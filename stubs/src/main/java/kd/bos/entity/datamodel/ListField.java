// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.datamodel.ListField.
package kd.bos.entity.datamodel;

/** A column of a list: its key, the field it reads and that field's entity. */
public class ListField {
    private final String key;
    private String fieldName;
    private String entityName;

    public ListField(String key) {
        this.key = key;
        this.fieldName = key;
    }

    public String getKey() {
        return key;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}

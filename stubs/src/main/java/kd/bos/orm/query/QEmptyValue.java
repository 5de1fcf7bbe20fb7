// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.query.QEmptyValue: the value of an "is null" filter.
package kd.bos.orm.query;

public class QEmptyValue {
    public static final QEmptyValue value = new QEmptyValue();
}

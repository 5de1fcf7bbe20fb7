// Stand-in for the Kingdee Cosmic platform class kd.bos.servicehelper.basedata.BaseDataServiceHelper.
package kd.bos.servicehelper.basedata;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {
    private BaseDataServiceHelper() {
    }

    /** The base data an org may use: what the org created ("createorg") or what no org owns. */
    public static QFilter getBaseDataFilter(String entityName, long orgId) {
        return new QFilter("createorg.id", "=", orgId).or(new QFilter("createorg.id", "is null"));
    }
}

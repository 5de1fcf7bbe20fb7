// Stand-in for the attendance base services class kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/** Queries attendance file records (wtp_attfile) by boid, current-or-version and attendance status. */
public class AttFileQueryServiceImpl {
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    /** The records matching the parameter (the permission check is not modelled: files are not filtered by user). */
    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        if (param.getSetBoIds() != null) {
            filters.add(new QFilter("boid", "in", param.getSetBoIds()));
        }
        if (param.getBeCurrent() != null) {
            filters.add(new QFilter("iscurrentversion", "=", param.getBeCurrent()));
        }
        if (param.getAttStatus() != null) {
            filters.add(new QFilter("attstatus", "=", param.getAttStatus()));
        }
        return MemStore.query("wtp_attfile", filters.toArray(new QFilter[0]));
    }
}

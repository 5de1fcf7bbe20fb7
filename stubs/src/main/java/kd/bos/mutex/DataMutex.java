// Stand-in for the Kingdee Cosmic platform class kd.bos.mutex.DataMutex.
package kd.bos.mutex;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.MemStore;
import kd.bos.orm.query.QFilter;

/**
 * Data locks, kept as rows of the store entity "bos_datalock" (objectid, entitykey,
 * operationkey, user). A lock is refused while a row for the same object and operation exists,
 * whoever holds it (another user, or another opening by the same user).
 */
public class DataMutex {
    public static final String ENTITY = "bos_datalock";

    public static DataMutex create() {
        return new DataMutex();
    }

    private static List<DynamicObject> rows(String objectId, String entityKey, String operationKey, QFilter more) {
        return MemStore.query(ENTITY, new QFilter("objectid", "=", objectId), new QFilter("entitykey", "=", entityKey),
                new QFilter("operationkey", "=", operationKey), more);
    }

    /** Takes the lock for the current user; false when it is already held. */
    public boolean require(String objectId, String entityKey, String operationKey) {
        synchronized (MemStore.class) {
            if (!rows(objectId, entityKey, operationKey, null).isEmpty()) {
                return false;
            }
            DynamicObject row = MemStore.newObject(ENTITY);
            row.set("objectid", objectId);
            row.set("entitykey", entityKey);
            row.set("operationkey", operationKey);
            row.set("user", RequestContext.get().getCurrUserId());
            MemStore.save(ENTITY, row);
            return true;
        }
    }

    /** The id of the user holding the lock, or null when it is free. */
    public Long getLockUser(String objectId, String entityKey, String operationKey) {
        List<DynamicObject> held = rows(objectId, entityKey, operationKey, null);
        return held.isEmpty() ? null : held.get(0).getLong("user");
    }

    /** Gives back the current user's lock; false when the user held none. */
    public boolean release(String objectId, String entityKey, String operationKey) {
        boolean released = false;
        QFilter mine = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        for (DynamicObject row : rows(objectId, entityKey, operationKey, mine)) {
            released |= MemStore.delete(ENTITY, row.getPkValue());
        }
        return released;
    }
}

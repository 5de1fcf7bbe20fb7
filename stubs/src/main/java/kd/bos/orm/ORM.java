// Stand-in for the Kingdee Cosmic platform class kd.bos.orm.ORM.
package kd.bos.orm;

import kd.bos.db.MemStore;

/** New ids for an entity's data, from the store's counter. */
public class ORM {
    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entityName) {
        return MemStore.newId();
    }

    public long[] genLongIds(String entityName, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = MemStore.newId();
        }
        return ids;
    }
}

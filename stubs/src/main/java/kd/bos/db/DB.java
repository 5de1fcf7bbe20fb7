// Stand-in for the Kingdee Cosmic platform class kd.bos.db.DB.
package kd.bos.db;

public class DB {
    private DB() {
    }

    /** A new id, unique over all entities (the store's counter). */
    public static long genGlobalLongId() {
        return MemStore.newId();
    }
}

// Stand-in for the Kingdee Cosmic platform class kd.bos.db.tx.TX.
package kd.bos.db.tx;

/** Transactions over the in-memory store: a handle that restores the store when rolled back. */
public class TX {
    private static final ThreadLocal<TXHandle> CURRENT = new ThreadLocal<>();

    private TX() {
    }

    /** Joins the open transaction, or begins one. */
    public static TXHandle required() {
        TXHandle outer = CURRENT.get();
        return begin(outer, outer);
    }

    private static TXHandle begin(TXHandle outer, TXHandle joined) {
        TXHandle handle = new TXHandle(outer, joined);
        CURRENT.set(handle);
        return handle;
    }

    static void end(TXHandle handle, TXHandle outer) {
        if (CURRENT.get() == handle) {
            CURRENT.set(outer);
        }
    }
}

package kd.wtc.wtom.mservice;

import java.util.Date;

import org.junit.Before;

import kd.bos.context.RequestContext;
import kd.bos.db.MemStore;

/** Loads the sample data as the administrator, as the services' callers find it. */
public abstract class OtServiceTestBase {

    static Date date(String text) {
        return MemStore.parseDate(text);
    }

    @Before
    public void loadSampleData() {
        // Runs before each test, so each starts from the file's data; the path is relative to the
        // working directory.
        MemStore.load("../example/data.json");
        RequestContext.set(1L, "admin", 100L);
    }
}

// Stand-in for the Kingdee Cosmic platform class kd.bos.entity.plugin.ImportLogger.
package kd.bos.entity.plugin;

import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.FormView;

/** The import's log, by row of the import file; what it logs is shown on the import form. */
public class ImportLogger {
    private final FormView view;
    private int row;

    public ImportLogger(FormView view) {
        this.view = view;
    }

    public ImportLogger log(Integer row, String message) {
        this.row = row;
        FormRuntime.show(view, "import row " + row + ": " + message);
        return this;
    }

    /** Marks the row last logged as failed. */
    public ImportLogger fail() {
        FormRuntime.show(view, "import row " + row + " failed");
        return this;
    }
}

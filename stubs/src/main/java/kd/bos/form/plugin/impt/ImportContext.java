// Stand-in for the Kingdee Cosmic platform class kd.bos.form.plugin.impt.ImportContext.
package kd.bos.form.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/** What an import runs in: the import form's view, the target entity and the options. */
public class ImportContext {
    private final IFormView view;
    private final String entityId;
    private final Map<String, Object> options = new LinkedHashMap<>();

    public ImportContext(IFormView view, String entityId) {
        this.view = view;
        this.entityId = entityId;
    }

    public void addOption(String key, Object value) {
        options.put(key, value);
    }

    public Object getOption(String key) {
        return options.get(key);
    }

    String getEntityId() {
        return entityId;
    }

    IFormView getView() {
        return view;
    }
}

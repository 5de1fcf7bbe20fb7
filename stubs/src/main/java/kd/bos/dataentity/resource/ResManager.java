// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.resource.ResManager.
package kd.bos.dataentity.resource;

import java.text.MessageFormat;

/** Texts of the product: the given text itself, with the arguments put into it. */
public class ResManager {
    private ResManager() {
    }

    /** The text, with "%s" or "{0}" places filled from the arguments when there are any. */
    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return text.matches("(?s).*%[sd].*") ? String.format(text, args) : MessageFormat.format(text, args);
    }
}

// Stand-in for the Kingdee Cosmic platform class kd.bos.dataentity.entity.LocaleString (one language).
package kd.bos.dataentity.entity;

public class LocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    public String getLocaleValue() {
        return value;
    }

    /** The text in English, Simplified or Traditional Chinese: here the one text held. */
    public String getLocaleValue_en() {
        return value;
    }

    public String getLocaleValue_zh_CN() {
        return value;
    }

    public String getLocaleValue_zh_TW() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}

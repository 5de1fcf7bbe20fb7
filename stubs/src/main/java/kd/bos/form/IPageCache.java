// Stand-in for the Kingdee Cosmic platform interface kd.bos.form.IPageCache.
package kd.bos.form;

/** Text values a form keeps between requests. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}

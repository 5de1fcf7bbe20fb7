// Stand-in for the Kingdee Cosmic platform class kd.bos.logging.Log.
package kd.bos.logging;

/** A logger; "{}" in a message takes the next argument. */
public interface Log {
    boolean isDebugEnabled();

    boolean isInfoEnabled();

    void debug(String message, Object... args);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void warn(String message, Throwable error);

    void error(String message, Object... args);

    void error(String message, Throwable error);
}

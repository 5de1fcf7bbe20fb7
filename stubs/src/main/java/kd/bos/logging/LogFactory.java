// Stand-in for the Kingdee Cosmic platform class kd.bos.logging.LogFactory.
package kd.bos.logging;

/** Plain loggers: warn and error go to stderr, info and debug are dropped. */
public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new StderrLog(name);
    }

    private static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        @Override
        public boolean isDebugEnabled() {
            // Always false in this stub, so debug output is never produced. The platform's logger
            // answers by its configured level.
            return false;
        }

        @Override
        public boolean isInfoEnabled() {
            return false;
        }

        @Override
        public void debug(String message, Object... args) {
            // dropped
        }

        @Override
        public void info(String message, Object... args) {
            // dropped
        }

        @Override
        public void warn(String message, Object... args) {
            print("WARN", message, args);
        }

        @Override
        public void warn(String message, Throwable error) {
            print("WARN", message, error);
        }

        @Override
        public void error(String message, Object... args) {
            print("ERROR", message, args);
        }

        @Override
        public void error(String message, Throwable error) {
            print("ERROR", message, error);
        }

        private void print(String level, String message, Object... args) {
            StringBuilder text = new StringBuilder(level).append(' ').append(name).append(": ");
            int from = 0;
            int used = 0;
            String msg = String.valueOf(message);
            for (int at; (at = msg.indexOf("{}", from)) >= 0 && args != null && used < args.length; from = at + 2) {
                text.append(msg, from, at).append(args[used++]);
            }
            text.append(msg.substring(from));
            for (int i = used; args != null && i < args.length; i++) {
                text.append(' ').append(args[i]);
            }
            System.err.println(text);
        }
    }
}

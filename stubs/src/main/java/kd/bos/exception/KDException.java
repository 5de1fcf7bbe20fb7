// Stand-in for the Kingdee Cosmic platform class kd.bos.exception.KDException.
package kd.bos.exception;

import java.text.MessageFormat;

/** A platform error with its error code; the message is the code's text with the arguments put in. */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(String message) {
        super(message);
        this.errorCode = new ErrorCode("", message);
    }

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String text = errorCode == null ? null : errorCode.getMessage();
        return text == null || args == null || args.length == 0 ? text : MessageFormat.format(text, args);
    }
}

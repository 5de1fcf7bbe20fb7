// Stand-in for the Kingdee Cosmic platform class kd.bos.form.MessageBoxResult.
package kd.bos.form;

/** The button the user pressed to close a message box; its value keys custom button names. */
public enum MessageBoxResult {
    OK(1), Cancel(2), Yes(6), No(7);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

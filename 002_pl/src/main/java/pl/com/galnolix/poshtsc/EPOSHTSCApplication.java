/*
 * Checked exception for the POS-HTSC layer that stores its own message and can shorten another
 * exception's text to the part after its last colon.
 */
package pl.com.galnolix.poshtsc;

public class EPOSHTSCApplication extends Exception {

    private static final long serialVersionUID = 1L;
    private final String message;

    public EPOSHTSCApplication(String message) {
        this.message = message;
    }

    public EPOSHTSCApplication(Exception e) {
        this.message = EPOSHTSCApplication.parseException(e);
    }

    @Override
    public String getMessage() {
        return message;
    }

    /**
     * "java.io.IOException: Connection reset" gives "Connection reset"; "x:" gives an empty
     * string, because Math.min clamps the start index to the length.
     */
    public static String parseException(Exception e) {
        String message = e.toString();
        if (message.contains(":")) {
            message = message.substring(Math.min(message.lastIndexOf(":") + 2, message.length()), message.length());
        }
        return message;
    }
}

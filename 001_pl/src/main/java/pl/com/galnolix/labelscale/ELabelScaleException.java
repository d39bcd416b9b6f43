/*
 * Checked exception for label-scale failures, carrying a message and optionally the exception that
 * caused it.
 */
package pl.com.galnolix.labelscale;

public class ELabelScaleException extends Exception {

    private static final long serialVersionUID = 1L;

    public ELabelScaleException(String text, Exception e) {
	super(text, e);
    }

    public ELabelScaleException(String text) {
	super(text);
    }

}

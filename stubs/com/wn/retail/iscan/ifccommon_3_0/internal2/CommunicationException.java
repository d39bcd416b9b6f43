// Stand-in for com.wn.retail.iscan.ifccommon_3_0.internal2.CommunicationException (iScan
// self-checkout interface, vendor SDK not served by Maven Central): the link to the self-checkout
// system failed.
package com.wn.retail.iscan.ifccommon_3_0.internal2;

public class CommunicationException extends Exception {

    private static final long serialVersionUID = 1L;

    public CommunicationException(String message) {
        super(message);
    }

    public CommunicationException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Checked exception with no message or cause, declared by FTPClient.changeDirectory.
 */
package pl.com.galnolix.tango.test;

public class FTPException extends Exception {

    public FTPException() {
    }

}

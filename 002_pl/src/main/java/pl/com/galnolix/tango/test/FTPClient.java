/*
 * Offers an FTP client's set of methods, none of which does any work. The void methods have empty
 * bodies, isConnected returns false, fileSize returns 0 and listNames returns null.
 */
package pl.com.galnolix.tango.test;

import java.io.File;
import java.io.InputStream;

public class FTPClient {

    /**
     * Public and mutable, and never assigned in this class, so it keeps the int default 0.
     */
    public static int SECURITY_FTP;
    
    public FTPClient() {
    }

    public void setPassive(boolean isPassive) {
    }

    public void connect(String cfgFTPAddress, int cfgFTPPort) {
    }

    public void login(String cfgFTPLogin, String cfgFTPPassword) {
    }

    public boolean isConnected() {
        return false;
    }

    public void setSecurity(int i) {
    }

    public void disconnect(boolean b) {
    }

    /**
     * Declares the checked FTPException, although the empty body never throws it.
     */
    public void changeDirectory(String cfgFTPDirectory) throws FTPException {
    }

    public void createDirectory(String cfgFTPDirectory) {
    }

    public int fileSize(String fileTXT) {
        return 0;
    }

    public String[] listNames() {
        // Callers that loop over the result must handle null.
        return null;
    }

    public void download(String fileTXT, File localFile) {
    }

    public void upload(File localFile) {
    }

    public void rename(String lastTempFileTXT, String fileTXT) {
    }

    public void append(String fileTXT, InputStream is, int tempSize, String string) {
    }
}

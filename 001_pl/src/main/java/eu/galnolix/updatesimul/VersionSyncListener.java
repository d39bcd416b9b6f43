/*
 * Shows version-check notifications in the frame's upper text area. Each callback stores its data
 * and redraws once fMain is set. Versions arrive as int arrays and are printed joined by dots,
 * while in the error status the text shows the stored exception chain instead.
 */
package eu.galnolix.updatesimul;

import eu.galnolix.verupdate.IVersionSyncListener;
import eu.galnolix.verupdate.VersionSync;
import eu.galnolix.verupdate.VersionSync.VersionSyncStatus;

public class VersionSyncListener implements IVersionSyncListener {
    public FProgressFrame fMain = null;
    VersionSyncStatus lastStatus = VersionSyncStatus.STATUS_INI;
    String lastStatusStr = VersionSync.getStatusStr(lastStatus);
    int[] lastVersionOfUrl = null;
    int[] lastVersionOfFile = null;
	Exception lastErrorException = null;

	/**
	 * Joins the parts with dots; for example, {1, 4, 12} gives "1.4.12", and null gives an empty
	 * string.
	 */
	private String versionOfToStr(int[] version) {
		String versionStr = "";
		if (version != null){
			for(int i=0;i<version.length-1;i++)
			versionStr += version[i]+".";
			versionStr += version[version.length-1];
		}
		return versionStr;
	}
	
	private void visualize() {
		String versionOfUrl = versionOfToStr(lastVersionOfUrl);
		String versionOfFile = versionOfToStr(lastVersionOfFile);
		// In the error status with no stored exception, the text area keeps its previous content.
		if (lastStatus == VersionSyncStatus.STATUS_ERROR) {
	        if (lastErrorException != null) {
	            // collect the messages of the whole cause chain
	            Throwable t = lastErrorException;
	            String messages = "";
	            while(t!= null) {
	                messages = messages+t.toString();
	                t = t.getCause();
	            }
	            fMain.jTextAreaVersionSync.setText(VersionSync.getStatusStr(lastStatus)+" : "+messages);
	        }
		} else {
			// Both versions follow the status text, separated by spaces, and a null version leaves
			// an empty slot between them.
			fMain.jTextAreaVersionSync.setText(VersionSync.getStatusStr(lastStatus)+" "+versionOfUrl+" "+versionOfFile);
		}
	}

	@Override
	public void notifySyncStatus(VersionSyncStatus lastStatus,
			String lastStatusStr, int[] lastVersionOfUrl,
			int[] lastVersionOfFile) {
		// lastErrorException is not touched here, so an earlier exception is still shown if a
		// later status is the error status.
		this.lastStatus = lastStatus;
		this.lastStatusStr = lastStatusStr;
		this.lastVersionOfUrl = lastVersionOfUrl;
		this.lastVersionOfFile = lastVersionOfFile;
        if (fMain != null) {
        	visualize();
        }
	}

	@Override
	public void notifyErrorException(Exception e) {
		this.lastErrorException = e;
        if (fMain != null) {
        	visualize();            
        }
	}

}

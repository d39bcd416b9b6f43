/*
 * Mirrors download notifications onto an FProgressFrame. Each callback stores its argument in a
 * field and, once fMain is set, redraws from all stored values together. As a result, progress,
 * status and error text each show their latest value even though they arrive through separate
 * callbacks. The status number selects the button labels and whether the error area is cleared or
 * filled.
 */
package eu.galnolix.updatesimul;

import eu.galnolix.verupdate.HTTPDownloadFile;
import eu.galnolix.verupdate.IDownloadFileListener;

public class HTTPDownloadFileListener implements IDownloadFileListener {
    public FProgressFrame fMain = null;
    /**
     * These fields start at zero, so a status redraw before any progress shows "0 / 0" and an
     * empty bar.
     */
    int lastDownloaded = 0;
    int lastTotal = 0;
    int lastStatus = 0;
    String lastStatusStr = HTTPDownloadFile.getStatusStr(lastStatus);
    /**
     * The exception is kept until the next notifyErrorException replaces it. It is shown only
     * while lastStatus is 5, and each of statuses 0 to 4 clears the error area.
     */
    Exception lastErrorException = null;

	private void visualize() {
            // With a zero total this is NaN and the cast gives 0; a full download shows 100,
            // e.g. 500 of 500 bytes shows 100 percent, while 250 of 500 shows 50.
            int value = (int)(100.0*(double)lastDownloaded/lastTotal);
            fMain.jProgressBar.setValue(value);
            fMain.jProgressBar.setString("Status: "+lastStatus+" ("+lastStatusStr+") "+" progress: "+lastDownloaded+" / "+lastTotal);
            // The labels match those set by the frame's button handlers for the same status, so
            // the buttons agree whichever side updated last; values outside 0 to 5 leave them
            // unchanged.
            switch(lastStatus) {
                case 0:
                    fMain.jButtonStartStop.setText("Start");
                    fMain.jButtonPauseResume.setText("-----");
                    fMain.jTextAreaDownloadError.setText("");
                    break;
                    
                case 1:
                    fMain.jButtonStartStop.setText("Stop");
                    fMain.jButtonPauseResume.setText("Pauza");
                    fMain.jTextAreaDownloadError.setText("");
                    break;
                    
                case 2:
                    fMain.jButtonStartStop.setText("Stop");
                    fMain.jButtonPauseResume.setText("Wzn\ufffdw");
                    fMain.jTextAreaDownloadError.setText("");
                    break;
                    
                case 3:
                    fMain.jButtonStartStop.setText("Start");
                    fMain.jButtonPauseResume.setText("-----");
                    fMain.jTextAreaDownloadError.setText("");
                    break;
                    
                case 4:
                    fMain.jButtonStartStop.setText("Start");
                    fMain.jButtonPauseResume.setText("-----");
                    fMain.jTextAreaDownloadError.setText("");
                    break;
                    
                case 5:
                    fMain.jButtonStartStop.setText("Start");
                    fMain.jButtonPauseResume.setText("-----");
                    // In status 5 with no stored exception, the error area keeps whatever text it
                    // had before.
                    if (lastErrorException != null) {
                        // collect the messages of the whole cause chain
                        Throwable t = lastErrorException;
                        String messages = "";
                        // Each throwable's toString is appended outermost first with no separator;
                        // for example, a wrapper around an IOException yields both texts back to
                        // back.
                        while(t!= null) {
                            messages = messages+t.toString();
                            t = t.getCause();
                        }
                        fMain.jTextAreaDownloadError.setText(messages);
                    }
                    break;
            }
	}
	
	@Override
    public void notifyDownloadProgress(int downloadedBytes, int contentLength) {
            this.lastDownloaded = downloadedBytes;
            this.lastTotal = contentLength;
            // The fMain check lets the listener record values before it is attached to a frame.
            if (fMain != null) visualize();            
    }

	@Override
    public void notifyDownloadStatus(int status,String statusStr) {
            this.lastStatus = status;
            this.lastStatusStr = statusStr;
            if (fMain != null) visualize();            
    }
        
    @Override
    public void notifyErrorException(Exception e) {
            this.lastErrorException = e;
            if (fMain != null) visualize();            
    }

}

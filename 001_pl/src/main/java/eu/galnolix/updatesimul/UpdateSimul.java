/*
 * Starts the application by checking for exactly two arguments, a URL and a local file path, and
 * then builds and shows FProgressFrame with them on the AWT event dispatch thread.
 */
package eu.galnolix.updatesimul;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UpdateSimul {

    /**
     * 
     * @param args the command line arguments
     * 0 - url
     * 1 - toFile
     * @throws java.lang.Exception
     */
    public static void main(String[] args) throws Exception {
    	// Any other argument count throws before any window is created.
    	if (args.length != 2) throw new Exception ("Wymagane 2 argumenty");
    	final String urlStr = args[0];
    	final String targetDirStr = args[1];
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    new FProgressFrame(urlStr,targetDirStr).setVisible(true);
                } catch (Exception ex) {
                	// A failing frame constructor is only logged at SEVERE and no window appears;
                	// main has already returned by then.
                	Logger.getLogger(UpdateSimul.class.getName()).log(Level.SEVERE, null, ex);        
                }
            }
        });
    }

}

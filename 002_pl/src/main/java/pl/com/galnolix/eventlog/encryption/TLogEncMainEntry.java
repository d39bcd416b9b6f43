/*
 * Launches the log decryption tool: run tries to switch Swing to the Windows look and feel,
 * printing the stack trace and keeping the default when that class cannot be loaded, then places a
 * TLogEncMainWindow panel in a 500x500 frame with an icon loaded from the classpath, where closing
 * the frame ends the JVM.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Program do deszyfrowania logów
 *
 */
public class TLogEncMainEntry {

    public static void main(String[] args) {
        new TLogEncMainEntry().run(args);
    }

    void run(String[] args) {
        try {
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        TLogEncMainWindow logEncMainWindow = new TLogEncMainWindow();
        JFrame logEncMainWindowFrame = new JFrame();
        logEncMainWindowFrame.setIconImage(new ImageIcon(getClass().getResource("/pl/com/galnolix/eventlog/encryption/iconEnc.png")).getImage());
        logEncMainWindowFrame.add(logEncMainWindow);
        logEncMainWindowFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        logEncMainWindowFrame.setTitle("PC-POS - deszyfrowanie logów");
        logEncMainWindowFrame.setSize(new Dimension(500, 500));
        // Passing null centres the frame on the screen.
        logEncMainWindowFrame.setLocationRelativeTo(null);
        logEncMainWindowFrame.setVisible(true);

    }
}

/*
 * Builds the undecorated customer-display window and, depending on the configured mode, places one
 * receipt panel or a receipt panel plus a centred summary window in it, registering each as a
 * receipt listener with the server. A background thread then rotates images from the current file
 * list behind the panels. The setBackground methods swap that list, reset pictureID and raise
 * backgroundChange, which ends the thread's wait early so the new list shows at once. show() must
 * run before repaintUI(), because the frame and the label are created there and the thread is
 * started last.
 */
package pl.com.galnolix.receiptviewer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import pl.com.galnolix.stela.tools.TTools;

/**
 * Warstwa wizualna
 */
public class TReceiptViewerUI {

    /**
     * Stays null until show() runs, so repaintUI() and the background thread depend on show()
     * having been called.
     */
    private JFrame mainFrame = null;
    private JLabel backgroundLabel = null;
    private IReceiptListener receiptFrame = null;
    private TReceiptViewerUISummary summaryFrame = null;
    /**
     * Index of the next image in backgroundFiles. The synchronized setBackground methods replace
     * both fields together, while the background thread reads and advances them without taking the
     * lock.
     */
    private int pictureID;
    private File[] backgroundFiles = new File[0];
    /**
     * Set to true by the setBackground methods and cleared by the thread after each image is
     * shown; while it is true, the thread's timed wait stops.
     */
    private volatile boolean backgroundChange = false;

    /**
     * Starts with the idle list. The thread started in show() checks this list only once, so if it
     * is empty then, no slideshow loop is entered.
     */
    TReceiptViewerUI() {
        this.backgroundFiles = TReceiptViewer.getBackgroundFileListIdle();
        this.pictureID = 0;
    }

    public void show() {
        mainFrame = new JFrame();  //tworzenie okna
        mainFrame.setUndecorated(true); //wyłączenie kontroll okna windows
        mainFrame.addWindowListener(new TMainWindowAdapter());
        mainFrame.setLocationRelativeTo(null);
        mainFrame.setVisible(true);
        mainFrame.setTitle("Ekran klienta v. " + TReceiptViewer.appVersion());
        mainFrame.setSize(new Dimension((int) TReceiptViewer.getWindowPosition().getWidth(), (int) TReceiptViewer.getWindowPosition().getHeight()));
        mainFrame.setLocation((int) TReceiptViewer.getWindowPosition().getX(), (int) TReceiptViewer.getWindowPosition().getY());
        mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

        backgroundLabel = new JLabel();
        // The content pane is the label itself, so its icon is painted behind the receipt panel;
        // the BorderLayout is set afterwards so the label can hold that child panel.
        mainFrame.setContentPane(backgroundLabel);
        mainFrame.setLayout(new BorderLayout());

        mainFrame.setVisible(true);

        mainFrame.setBackground(new Color(255, 255, 255));

        // skalowanie szerokości paragonu
        float scale = TReceiptViewer.getScaleReceipt() / 10f;
        if (scale >= 1.0f) {
            scale = 0.99999f;
        }

        // Position mode uses a single panel sized to the whole frame; any other mode uses the
        // scaled list panel plus a separate summary window, and both receive receipt
        // notifications.
        if (TReceiptViewer.getMode() == TReceiptViewer.MODE.POSITION) {
            this.receiptFrame = new TReceiptViewerUIModePosition(mainFrame.getWidth(), mainFrame.getHeight());
            mainFrame.add((JPanel) this.receiptFrame, BorderLayout.AFTER_LINE_ENDS);
            TReceiptViewer.getServer().registerReceiptListener(this.receiptFrame);
        } else {
            this.receiptFrame = new TReceiptViewerUIModeReceipt((int) (mainFrame.getWidth() * scale), mainFrame.getHeight());
            mainFrame.add((JPanel) this.receiptFrame, BorderLayout.AFTER_LINE_ENDS);
            TReceiptViewer.getServer().registerReceiptListener(this.receiptFrame);

            // Half the window size, offset by a quarter so it is centred: a 1920x1080 window at
            // 0,0 gives a 960x540 summary at 480,270.
            this.summaryFrame = new TReceiptViewerUISummary((int) (TReceiptViewer.getWindowPosition().getWidth() / 2.0), (int) (TReceiptViewer.getWindowPosition().getHeight() / 2.0));
            this.summaryFrame.setLocation((int) (TReceiptViewer.getWindowPosition().getX() + TReceiptViewer.getWindowPosition().getWidth() / 4.0), (int) (TReceiptViewer.getWindowPosition().getY() + TReceiptViewer.getWindowPosition().getHeight() / 4.0));

            TReceiptViewer.getServer().registerReceiptListener(this.summaryFrame);
        }

        repaintUI();

        // Started last, after the frame and the label exist, because the thread draws into them.
        new Thread(new TBackgroundTread()).start();
    }

    public void repaintUI() {
        mainFrame.validate();
        mainFrame.repaint();
    }

    /**
     * An empty idle list leaves the current images in place.
     */
    public synchronized void setBackgroundIdle() {
        if (TReceiptViewer.getBackgroundFileListIdle().length != 0) {
            this.backgroundFiles = TReceiptViewer.getBackgroundFileListIdle();
            this.pictureID = 0;
            this.setBackgroundChange(true);
        }

    }

    /**
     * Falls back to the idle images when no receipt images are configured.
     */
    public synchronized void setBackgroundReceipt() {
        if (TReceiptViewer.getBackgroundFileListReceipt().length != 0) {
            this.backgroundFiles = TReceiptViewer.getBackgroundFileListReceipt();
            this.pictureID = 0;
            this.setBackgroundChange(true);
        } else {
            this.setBackgroundIdle();
        }
    }

    /**
     * Tło dobierane po nazwie pliku (bez rozszerzenia) równej kodowi kreskowemu.
     */
    public synchronized void setBackgroundReceipt(String barcode, boolean show) {
        // A file matches when its name, with the last extension removed, equals the barcode, so
        // "123.jpg" and "123" both match 123, and "a.b.png" becomes "a.b". The first match wins.
        // With no match, the general receipt images are used. With no barcode images at all, the
        // fallback happens only when show is true.
        if (TReceiptViewer.getBackgroundFileListBarcode().length != 0) {
            File barcodeFile = null;

            for (File file : TReceiptViewer.getBackgroundFileListBarcode()) {
                if (file.getName().replaceFirst("[.][^.]+$", "").equals(barcode)) {
                    barcodeFile = file;
                    break;
                }
            }

            if (barcodeFile != null) {
                this.backgroundFiles = new File[]{barcodeFile};
                this.pictureID = 0;
                this.setBackgroundChange(true);
            } else {
                this.setBackgroundReceipt();
            }
        } else {
            if (show) {
                this.setBackgroundReceipt();
            }
        }
    }

    private synchronized void setBackgroundChange(boolean backgroundChange) {
        this.backgroundChange = backgroundChange;
    }

    private synchronized boolean getBackgroundChange() {
        return backgroundChange;
    }

    private class TMainWindowAdapter extends WindowAdapter {

        @Override
        public void windowClosing(WindowEvent e) {
            TReceiptViewer.shutdown();
        }
    }

    private class TBackgroundTread implements Runnable {

        public TBackgroundTread() {
        }

        @Override
        public void run() {
            try {
                // The list is checked once; an empty list only whitens the label, and the thread
                // ends.
                if (backgroundFiles.length != 0) {
                    pictureID = 0;

                    while (true) {
                        try {
                            // Loops without pausing until a receipt panel exists.
                            if (TReceiptViewerUI.this.receiptFrame == null) {
                                continue;
                            }
                            
                            System.out.println("Ładowanie obrazu "+backgroundFiles[pictureID].getName());
                            BufferedImage image = ImageIO.read(backgroundFiles[pictureID]);
                            // Each image is scaled to the frame's current size before it is set as
                            // the label icon.
                            Image scaledImage = TReceiptViewerTools.getScaledImage(image, mainFrame.getWidth(), mainFrame.getHeight());
                            backgroundLabel.setIcon(new ImageIcon(scaledImage));
                            repaintUI();
                            // Wraps around: with three files the index goes 0, 1, 2, 0.
                            if (pictureID < backgroundFiles.length - 1) {
                                pictureID++;
                            } else {
                                pictureID = 0;
                            }

                            // Polls every 10 ms until getBackgroundTimeout() seconds have passed,
                            // for example 5 giving 5000 ms, or until a setBackground call raises
                            // the flag after it was cleared here.
                            long time = (new Date()).getTime();
                            setBackgroundChange(false);
                            // czekanie do upływu czasu lub do zmiany listy tła
                            while ((((new Date()).getTime() - time) < (TReceiptViewer.getBackgroundTimeout() * 1000)) && (!getBackgroundChange())) {
                                TTools.sleep(10);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    backgroundLabel.setBackground(new Color(255, 255, 255));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

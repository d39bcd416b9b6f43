/*
 * Builds a Swing window with absolutely positioned controls that drive a file download and a
 * version check for the same URL and local file. The constructor creates an HTTPDownloadFile and a
 * VersionSync, registers a listener on each and points each listener back at this frame, so
 * progress and results flow into the public components. The Start/Stop and pause buttons pick
 * their action from the download's current numeric status. The check button starts the version
 * comparison, whose outcome reaches the upper text area through VersionSyncListener.
 */
package eu.galnolix.updatesimul;

import eu.galnolix.verupdate.HTTPDownloadFile;
import eu.galnolix.verupdate.VersionSync;

import javax.swing.JOptionPane;

public class FProgressFrame extends javax.swing.JFrame {
    private static final long serialVersionUID = 1L;
    HTTPDownloadFile httpDownloadFile = null;
    HTTPDownloadFileListener httpDownloadFileListener = null;
    VersionSync versionSync = null;
    VersionSyncListener versionSyncListener = null;
    
    /** Creates new form FProgressFrame */
    public FProgressFrame(String fromURL,String toLocalFile) throws Exception {
        initComponents();
        jProgressBar.setValue(0);
        jProgressBar.setStringPainted(true);
        jProgressBar.setString("");
        // This overrides the size chosen by pack(): with the bar at 440 by 20 pixels, the window
        // becomes 540 by 320 pixels at screen position 50,50.
        this.setBounds(50,50,jProgressBar.getWidth()+100,jProgressBar.getHeight()+300);
        jButtonStartStop.setText("Start");
        jButtonPauseResume.setText("-----");
        versionSync = new VersionSync(fromURL,toLocalFile);
        versionSyncListener = new VersionSyncListener();
        versionSync.addListener(versionSyncListener);
        // fMain is assigned only after addListener, and the listeners skip drawing while fMain is
        // null, so a notification arriving in between is stored but not shown until the next one.
        versionSyncListener.fMain = this;
        httpDownloadFile = new HTTPDownloadFile(fromURL,toLocalFile);
        httpDownloadFileListener = new HTTPDownloadFileListener();
        httpDownloadFile.addListener(httpDownloadFileListener);
        httpDownloadFileListener.fMain = this;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jProgressBar = new javax.swing.JProgressBar();
        jButtonStartStop = new javax.swing.JButton();
        jButtonPauseResume = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextAreaDownloadError = new javax.swing.JTextArea();
        jButtonCheckVer = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTextAreaVersionSync = new javax.swing.JTextArea();

        // JFrame hands the closing event to registered listeners before applying EXIT_ON_CLOSE, so
        // the modal message from formWindowClosing appears first and the process ends once it is
        // dismissed.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });
        // With a null layout, every component is placed only by its setBounds call below, so
        // moving one means editing those coordinates, and pack() has no layout to size from.
        getContentPane().setLayout(null);

        jProgressBar.setString("");
        jProgressBar.setStringPainted(true);
        getContentPane().add(jProgressBar);
        jProgressBar.setBounds(40, 120, 440, 20);

        // The placeholder texts set here are replaced in the constructor right after
        // initComponents returns.
        jButtonStartStop.setText("jButton1");
        jButtonStartStop.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonStartStopActionPerformed(evt);
            }
        });
        getContentPane().add(jButtonStartStop);
        jButtonStartStop.setBounds(40, 150, 120, 23);

        jButtonPauseResume.setText("jButton2");
        jButtonPauseResume.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonPauseResumeActionPerformed(evt);
            }
        });
        getContentPane().add(jButtonPauseResume);
        jButtonPauseResume.setBounds(40, 180, 120, 23);

        jScrollPane1.setFont(new java.awt.Font("Tahoma", 0, 10));

        jTextAreaDownloadError.setColumns(20);
        jTextAreaDownloadError.setLineWrap(true);
        jTextAreaDownloadError.setRows(5);
        jTextAreaDownloadError.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jTextAreaDownloadError);

        getContentPane().add(jScrollPane1);
        jScrollPane1.setBounds(190, 150, 290, 90);

        jButtonCheckVer.setText("Spr. wersje");
        jButtonCheckVer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCheckVerActionPerformed(evt);
            }
        });
        getContentPane().add(jButtonCheckVer);
        jButtonCheckVer.setBounds(40, 10, 120, 23);

        jTextAreaVersionSync.setColumns(20);
        jTextAreaVersionSync.setLineWrap(true);
        jTextAreaVersionSync.setRows(5);
        jTextAreaVersionSync.setWrapStyleWord(true);
        jScrollPane2.setViewportView(jTextAreaVersionSync);

        getContentPane().add(jScrollPane2);
        jScrollPane2.setBounds(190, 10, 290, 70);

        pack();
    }

    /**
     * This only shows a message; it neither cancels nor pauses the download, and the exit still
     * follows.
     */
    private void formWindowClosing(java.awt.event.WindowEvent evt) {
        JOptionPane.showMessageDialog(null,"Finito ?");
    }

    /**
     * The download status is read on each click: in statuses 1 and 2 the click cancels, in 0, 3, 4
     * and 5 it starts, and any other value changes nothing. The labels are set here at once and
     * set again by HTTPDownloadFileListener when the next status notification arrives.
     */
    private void jButtonStartStopActionPerformed(java.awt.event.ActionEvent evt) {
        switch(httpDownloadFile.getStatus()) {
            case 0:
                httpDownloadFile.start();
                jButtonStartStop.setText("Stop");
                jButtonPauseResume.setText("Pauza");
                break;
                
            case 1:
                httpDownloadFile.cancel();
                jButtonStartStop.setText("Start");
                jButtonPauseResume.setText("-----");
                break;
                
            case 2:
                httpDownloadFile.cancel();
                jButtonStartStop.setText("Start");
                jButtonPauseResume.setText("-----");
                break;
                
            case 3:
                httpDownloadFile.start();
                jButtonStartStop.setText("Stop");
                jButtonPauseResume.setText("Pauza");
                break;
                
            case 4:
                httpDownloadFile.start();
                jButtonStartStop.setText("Stop");
                jButtonPauseResume.setText("Pauza");
                break;
                
            case 5:
                httpDownloadFile.start();
                jButtonStartStop.setText("Stop");
                jButtonPauseResume.setText("Pauza");
                break;
        }
    }

    /**
     * Only statuses 1 and 2 act: 1 pauses and 2 resumes, each relabelling the button, while every
     * other status ignores the click.
     */
    private void jButtonPauseResumeActionPerformed(java.awt.event.ActionEvent evt) {
        switch(httpDownloadFile.getStatus()) {
            case 0:
                break;
                
            case 1:
                httpDownloadFile.pause();
                jButtonPauseResume.setText("Wzn\ufffdw");
                break;
                
            case 2:
                httpDownloadFile.resume();
                jButtonPauseResume.setText("Pauza");
                break;
                
            case 3:
                break;
                
            case 4:
                break;
                
            case 5:
                break;
        }

    }

    /**
     * This returns after requesting the comparison; the result is written into
     * jTextAreaVersionSync by VersionSyncListener when VersionSync notifies it.
     */
    private void jButtonCheckVerActionPerformed(java.awt.event.ActionEvent evt) {
        versionSync.compareAsync();
    }

    // Variables declaration
    public javax.swing.JButton jButtonCheckVer;
    /**
     * These components are public so that the two listener classes can update them directly.
     */
    public javax.swing.JButton jButtonPauseResume;
    public javax.swing.JButton jButtonStartStop;
    public javax.swing.JProgressBar jProgressBar;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    public javax.swing.JTextArea jTextAreaDownloadError;
    public javax.swing.JTextArea jTextAreaVersionSync;
    // End of variables declaration
    
}

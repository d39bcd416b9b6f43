/*
 * Swing panel that decrypts log files line by line and either shows the text or writes copies to
 * disk. The file menu item decrypts one chosen .log file into the text area. The folder item walks
 * a chosen directory recursively and writes each .log file's decrypted lines to a same-named file
 * in a LogDec subfolder, listing each written file in the text area. Both actions first ask for a
 * password through TLogEncPassPanel and build a fresh TLogEnc from it in a field that parseDir and
 * decryptFile read, so those two run only after that setup. The bottom label shows the last path
 * processed.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;

import pl.com.galnolix.eventlog.TLogEnc;

/**
 * Panel główny programu do deszyfrowania logów
 *
 */
public class TLogEncMainWindow extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final String PREFERRED_LOOK_AND_FEEL = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
    /**
     * Decryptor rebuilt from the entered password at the start of each menu action; every
     * decrypted line goes through it.
     */
    private TLogEnc logEnc;
    private JTextArea jTextArea;
    private JLabel labelStatus;
    /**
     * Password from the latest prompt; null when the prompt was cancelled, which aborts the
     * action.
     */
    private String passwod;

    public TLogEncMainWindow() {
        setLayout(new BorderLayout(0, 0));
        jTextArea = new JTextArea();
        jTextArea.setFont(new Font("Verdana", Font.PLAIN, 10));
        JScrollPane scrollPane = new JScrollPane(jTextArea);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

        JPanel panelMenu = new JPanel();
        // The cast relies on JPanel's default FlowLayout; zero gaps and left alignment keep the
        // menu bar flush with the top-left corner.
        FlowLayout flowLayout = (FlowLayout) panelMenu.getLayout();
        flowLayout.setAlignOnBaseline(true);
        flowLayout.setVgap(0);
        flowLayout.setHgap(0);
        flowLayout.setAlignment(FlowLayout.LEFT);
        add(panelMenu, BorderLayout.NORTH);
        add(scrollPane, BorderLayout.CENTER);

        //Ustawienie menu
        JMenuBar mainMenuBar = new JMenuBar();
        mainMenuBar.setBorder(null);
        panelMenu.add(mainMenuBar);

        //Menu Plik
        JMenu mnPlik = new JMenu("Plik");
        mainMenuBar.add(mnPlik);
        //Wybór pliku do zdeszyfrowania
        JMenuItem mntmPlikiku = new JMenuItem("Plik...");
        mntmPlikiku.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The panel's own text area is passed in, so the decrypted file is shown in the
                // visible view.
                jMenuPlikPerformed(e, jTextArea);
            }
        });
        mnPlik.add(mntmPlikiku);
        mntmPlikiku.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));
        //Wybór katalogu do zdeszyfrowania
        JMenuItem mntmFolder = new JMenuItem("Folder...");
        mntmFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                jMenuFolderPerformed(e);
            }
        });
        mnPlik.add(mntmFolder);
        mntmFolder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        //Zakończenie programu
        mnPlik.add(new JSeparator());
        JMenuItem mntmZako = new JMenuItem("Zakończ");
        mntmZako.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Ends the JVM at once, the same as closing the frame.
                System.exit(0);
            }
        });
        mnPlik.add(mntmZako);
        mntmZako.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));

        //Status
        JToolBar toolBarStatus = new JToolBar();
        add(toolBarStatus, BorderLayout.SOUTH);
        // A single space rather than empty text gives the label a text height before the first
        // path is shown.
        labelStatus = new JLabel(" ");
        toolBarStatus.add(labelStatus);
    }

    /**
     * Deszyfrowanie folderu
     *
     * @param event
     */
    private void jMenuFolderPerformed(ActionEvent event) {
        // Failures from the chooser, the prompt, the decryptor setup or the walk end in the
        // generic dialog below; read and decrypt errors for single files are caught and reported
        // inside decryptFile instead.
        try {

            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            int state = chooser.showOpenDialog(this);
            if (state == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // A typed path that does not exist as a directory is rejected here.
                if (!file.isDirectory()) {
                    showMsg("Nie wybrano katalogu.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
                } else {
                    // Cleared before prompting so the area lists only the files decrypted in this
                    // run.
                    jTextArea.setText("");
                    TLogEncPassPanel jPassword = new TLogEncPassPanel();
                    passwod = jPassword.enterPass("Wprowadź hasło");
                    // Null means Cancel was pressed; an empty password still goes ahead.
                    if (passwod == null) {
                        return;
                    }
                    logEnc = new TLogEnc();
                    logEnc.initDecryption(passwod);
                    // The output folder sits inside the chosen one, e.g. choosing /var/logs gives
                    // /var/logs/LogDec; parseDir skips any directory named LogDec, so earlier
                    // output is not decrypted again.
                    File fileToSave = new File(file.getAbsoluteFile() + File.separator + "LogDec");
                    if (!fileToSave.exists()) {
                        fileToSave.mkdir();
                    }
                    // All decrypted files land flat in the one LogDec folder, so same-named .log
                    // files in different subfolders map to one output, and the later one replaces
                    // the earlier.
                    parseDir(file, fileToSave);
                    jTextArea.append("\nPliki zapisano w: " + fileToSave.getAbsoluteFile() + "\n");
                    labelStatus.setText(file.getAbsolutePath());
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Błąd podczas otwierania folderu", "", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Deszyfrowanie pliku
     *
     * @param event
     * @param jTextAreaToSave
     */
    private void jMenuPlikPerformed(ActionEvent event, JTextArea jTextAreaToSave) {
        // The outer catch turns other failures, such as an IOException while reading or an
        // exception from the decryptor, into a generic dialog; lines already appended stay in the
        // text area.
        try {
            JFileChooser chooser = new JFileChooser();
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            int state = chooser.showOpenDialog(this);
            if (state == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                // FILES_AND_DIRECTORIES lets a folder be picked, so it is rejected here, and only
                // names ending in lowercase .log go on; e.g. app.LOG is refused as a wrong format.
                if (file.isDirectory()) {
                    showMsg("Nie wybrano pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
                } else if (!file.toString().endsWith(".log")) {
                    showMsg("Zły format pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
                } else {
                    jTextAreaToSave.setText("");
                    TLogEncPassPanel jPassword = new TLogEncPassPanel();
                    passwod = jPassword.enterPass("Wprowadź hasło");
                    if (passwod == null) {
                        return;
                    }
                    logEnc = new TLogEnc();
                    logEnc.initDecryption(passwod);
                    try {
                        FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                        // Read as UTF-8; each line is decrypted on its own and appended with a
                        // newline, so the text area keeps the file's line structure.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                        try {
                            String line;
                            while ((line = reader.readLine()) != null) {
                                jTextAreaToSave.append(logEnc.decryptMsg(line) + "\n");
                            }
                        } finally {
                            // Runs even when a line fails, closing the reader and updating the
                            // status before the exception reaches the outer catch.
                            reader.close();
                            labelStatus.setText(file.getAbsolutePath());
                        }
                    } catch (FileNotFoundException ex) {
                        showMsg("Błąd przy odczytywaniu pliku." + ex, "Uwaga!", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Błąd podczas otwierania pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Komunikat
     *
     * @param message
     * @param titleBar
     * @param typeMessage
     */
    private void showMsg(String message, String titleBar, int typeMessage) {
        // Dialogs are parented to this panel so they appear over it.
        JOptionPane.showMessageDialog(this, message, titleBar, typeMessage);
    }

    /**
     * Parsowanie katalogu rekurencyjne
     *
     * @param baseDir
     * @param parseDir katalog do zapisu wyników
     */
    private void parseDir(File baseDir, File parseDir) {
        // Depth-first walk: a directory not named LogDec recurses into each entry, a name ending
        // in .log is decrypted into parseDir, and anything else, including the LogDec folder
        // itself, is ignored; e.g. base/a.log and base/sub/b.log both go to base/LogDec.
        if (baseDir.isDirectory() && !baseDir.getName().equals("LogDec")) {
            String[] children = baseDir.list();
            for (int i = 0; i < children.length; i++) {
                parseDir(new File(baseDir, children[i]), parseDir);
            }
        } else if (baseDir.toString().endsWith(".log")) {
            decryptFile(baseDir, parseDir);
        }
    }

    /**
     * Deszyfrowanie pliku
     *
     * @param file
     * @param fileToSave
     */
    private void decryptFile(File file, File fileToSave) {
        // Two catch levels: an input or output file that cannot be opened shows a read-error
        // message, while any other failure shows a message naming the file; either way parseDir
        // goes on with the next file.
        try {
            try {
                File fileToDec = new File(fileToSave.getAbsolutePath() + File.separator + file.getName());
                // An existing output is deleted first because the writer below opens in append
                // mode; without this, a second run would add the new lines after the old ones.
                if (!(!fileToDec.exists())) {
                    fileToDec.delete();
                }
                FileInputStream fis = new FileInputStream(file.getAbsolutePath());
                FileWriter fileWriter = new FileWriter(fileToDec, true);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                // The output uses FileWriter's platform default charset, while the input is read
                // as UTF-8.
                BufferedWriter writer = new BufferedWriter(fileWriter);
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(logEnc.decryptMsg(line));
                        // newLine writes the platform line separator, so output line endings can
                        // differ from the input's.
                        writer.newLine();
                    }
                } finally {
                    reader.close();
                    writer.close();
                }
                // The file is reported in the text area only when every line was decrypted and
                // written.
                jTextArea.append("Rozszyfrowano plik: " + file.getAbsoluteFile() + "\n");
            } catch (FileNotFoundException ex) {
                showMsg("Błąd przy odczytywaniu pliku." + ex, "Uwaga!", JOptionPane.ERROR_MESSAGE);
            }
        } catch (Exception ex) {
            showMsg("Błąd przy deszyfrowaniu pliku: " + file.getAbsoluteFile() + " " + ex, "Uwaga!", JOptionPane.ERROR_MESSAGE);
        }
    }

}

/*
 * Swing window that loads a text log and a key file and shows the log lines in one pane. When a
 * key is loaded, it also shows a copy of the log with the framed part of each line decrypted in a
 * second pane, and only the decrypted parts in a third pane that is hidden by default. The menu
 * handlers read files into the shared dataLog list and dataKey array, set the reload flag and call
 * reloadData. reloadData hands a snapshot of the lines to a single-thread executor, which rebuilds
 * all three text areas and advances the progress bar. Each text area has a row header listing line
 * numbers, and the two main panes scroll together.
 */
package pl.com.galnolix.cardpayment.frob.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.Highlighter;

import pl.com.galnolix.cardpayment.frob.TFROBTools;
import pl.com.galnolix.stela.tools.TTools;

/**
 * Main frame. The constructor builds layout, menus, text areas and footer in that order; the
 * footer must come after initialize because it fills pBottom, which initialize replaces with a new
 * panel.
 */
public class TFROBEncMainWindow extends JFrame
{
    private static final long serialVersionUID = 1L;
    /**
     * Shared by all instances, created on the first About click and then reused, so repeated
     * clicks show the same window.
     */
    private static TFROBEncAboutWindow aboutWindow;
    
    /**
     * Reference to the frame, used as the parent of message dialogs in showMsg.
     */
    TFROBEncMainWindow mainWindow = this;
    
    /**
     * tEncrypted holds the raw log lines, tDecrypted the same lines with decrypted payloads and
     * tData only the decrypted payloads; each *Line area is the gray line-number header shown
     * beside its partner.
     */
    private JTextArea tEncrypted = new JTextArea();
    private JTextArea tDecrypted = new JTextArea();
    private JTextArea tEncryptedLine = new JTextArea();
    private JTextArea tDecryptedLine = new JTextArea();    
    private JTextArea tData = new JTextArea();
    private JTextArea tDataLine = new JTextArea();
    
    private JLabel lPathLog;
    private JLabel lPathKey;
    
    private JProgressBar pLoadingBar;
    
    
    final JScrollPane sEncrypted = new JScrollPane();    
    final JScrollPane sDecrypted = new JScrollPane();
    final JScrollPane sData = new JScrollPane();
    
    JPanel pCenter = new JPanel();
    JPanel pRight = new JPanel();
    JPanel pBottom = new JPanel();
    
    /**
     * Lines of the last loaded log file, in file order; cleared and refilled by the log menu
     * handler and copied by reloadData.
     */
    List<String> dataLog = new ArrayList<String>();
    
    /**
     * Key bytes read from the key file; null until a key file with at least one line has been
     * read, and while null no decryption pass runs.
     */
    byte[] dataKey;
    
    /**
     * Set after a file has been read completely and cleared by the reload task; reloadData does
     * nothing while it is false.
     */
    boolean reload = false;
    
    /**
     * One worker thread, so reload tasks run one at a time in the order they are submitted.
     */
    private final ExecutorService reloadExecutor = Executors.newSingleThreadExecutor();
    
    public TFROBEncMainWindow()
    {
        initialize();
        initializeMenu();
        initializeTextArea();
        initializeFooter();
    }
    
    private void initialize()
    {
        // The frame starts at 80% of the screen width and height, e.g. 1536x864 on a 1920x1080
        // screen, but never below the 700x600 minimum.
        Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
        Image icon = new ImageIcon(getClass().getResource("/pl/com/galnolix/cardpayment/frob/tools/iconEnc.png")).getImage();

        setIconImage(icon);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("PC-POS7/mPos - deszyfrowanie logów protokołu ECR-EFT");
        setMinimumSize(new Dimension(700, 600));
        setSize(new Dimension((int)(desktopSize.width * 0.8), (int)(desktopSize.height * 0.8)));
        setLocationRelativeTo(null);
        setVisible(true);
        setLayout(new BorderLayout());
        
        // Replaces the panels created at field initialization; initializeFooter later fills this
        // pBottom.
        pCenter = new JPanel();
        pBottom = new JPanel();
        
        // Two rows, so the raw log sits above the decrypted log.
        pCenter.setLayout(new GridLayout(2, 0));
        pCenter.add(sEncrypted);
        pCenter.add(sDecrypted);
        
        pRight.setLayout(new BorderLayout());
        pRight.setPreferredSize(new Dimension(600, 100));
        pRight.add(sData, BorderLayout.CENTER);
        
        add(pCenter, BorderLayout.CENTER);
        add(pRight, BorderLayout.LINE_END);
        add(pBottom, BorderLayout.PAGE_END);
        
        // The payload pane stays hidden until the checkbox in the options menu is selected.
        pRight.setVisible(false);
    }
    
    private void initializeMenu()
    {
        // Shortcuts: Ctrl+P opens a log file, Ctrl+K a key file, Ctrl+L toggles the payload pane,
        // Ctrl+F searches, Alt+A shows the About window and Alt+Q exits.
        JMenuBar menuBar = new JMenuBar();
        
        JMenu menuFile = new JMenu("Plik");
        menuBar.add(menuFile);
        
        JMenuItem itemFileLog = new JMenuItem("Plik logu (.log)");
        itemFileLog.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                jMenuFileLogPerformed(arg0);
            }
        });
        menuFile.add(itemFileLog);
        itemFileLog.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));

        JMenuItem itemFileKey = new JMenuItem("Plik klucza (.dat)");
        itemFileKey.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                jMenuFileKeyPerformed(arg0);
            }
        });
        menuFile.add(itemFileKey);
        itemFileKey.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_DOWN_MASK));
        
        
        JMenu menuOptions = new JMenu("Opcje");
        menuBar.add(menuOptions);
        
        final JCheckBoxMenuItem itemShowData = new JCheckBoxMenuItem("Pokaż rozszyfrowane dane");
        itemShowData.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK));
        itemShowData.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                // The checkbox state after the click decides whether the payload pane is shown.
                if (itemShowData.isSelected())
                {
                    itemShowData.setSelected(true);
                    pRight.setVisible(true);
                }
                else
                {
                    itemShowData.setSelected(false);
                    pRight.setVisible(false);
                }
                    
            }
        });
        menuOptions.add(itemShowData);
        
        JMenuItem itemFind = new JMenuItem("Szukaj...");
        itemFind.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));
        itemFind.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                jMenuFindPerformed(arg0);                
            }
        });
        menuOptions.add(itemFind);
        
        
        JMenu menuHelp = new JMenu("Pomoc");
        menuBar.add(menuHelp);
        
        JMenuItem itemAbout = new JMenuItem("O programie");
        itemAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.ALT_MASK));
        itemAbout.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                if (aboutWindow == null)
                    aboutWindow = new TFROBEncAboutWindow();
                
                aboutWindow.setVisible(true);
            }
        });
        menuHelp.add(itemAbout);
        
        menuHelp.add(new JSeparator());
        
        JMenuItem itemExit = new JMenuItem("Zakończ");
        itemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.ALT_MASK));
        itemExit.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent arg0) 
            {
                // Ends the JVM directly, the same effect as closing the frame with EXIT_ON_CLOSE.
                System.exit(0);
            }
        });
        menuHelp.add(itemExit);
        
        
        setJMenuBar(menuBar);
    }
    
    
    /**
     * Sets up read-only views in a fixed-width font, attaches the line-number headers and couples
     * the scrolling of the two main panes.
     */
    private void initializeTextArea()
    {
        tEncrypted.setFont(new Font("Consolas", Font.PLAIN, 12));
        tEncrypted.setEditable(false);
        tEncrypted.setWrapStyleWord(false);
        
        tDecrypted.setFont(new Font("Consolas", Font.PLAIN, 12));
        tDecrypted.setEditable(false);
        tDecrypted.setWrapStyleWord(false);
        
        tData.setFont(new Font("Consolas", Font.PLAIN, 12));
        tData.setEditable(false);
        
        tEncryptedLine.setFont(new Font("Consolas", Font.PLAIN, 12));
        tEncryptedLine.setBackground(Color.LIGHT_GRAY);
        tEncryptedLine.setForeground(Color.DARK_GRAY);
        tEncryptedLine.setEditable(false);
        
        tDecryptedLine.setFont(new Font("Consolas", Font.PLAIN, 12));
        tDecryptedLine.setBackground(Color.LIGHT_GRAY);
        tDecryptedLine.setForeground(Color.DARK_GRAY);
        tDecryptedLine.setEditable(false);
        
        tDataLine.setFont(new Font("Consolas", Font.PLAIN, 12));
        tDataLine.setBackground(Color.LIGHT_GRAY);
        tDataLine.setForeground(Color.DARK_GRAY);
        tDataLine.setEditable(false);
        
        // Any insert, removal or attribute change in the raw pane rebuilds its whole line-number
        // header.
        tEncrypted.getDocument().addDocumentListener(new DocumentListener() {

            public String getText() {
                // Uses the document length, not the caret, to find the last line: getElementIndex
                // of the end offset is the index of the last paragraph element, so the header gets
                // that index plus one numbers. For text "a\nb\nc" the index is 2, the loop runs
                // for 2 and 3, and the header reads 1, 2, 3.
                int caretPosition = tEncrypted.getDocument().getLength();
                Element root = tEncrypted.getDocument().getDefaultRootElement();
                String text = "1" + System.getProperty("line.separator");

                for (int i = 2; i < root.getElementIndex(caretPosition) + 2; i++) {
                    text += i + System.getProperty("line.separator");
                }       
                return text;	
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                tEncryptedLine.setText(getText());
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                tEncryptedLine.setText(getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                tEncryptedLine.setText(getText());
            }
        });        
        
        // Same line-numbering scheme as above, applied to the decrypted pane.
        tDecrypted.getDocument().addDocumentListener(new DocumentListener() {

            public String getText() {
                int caretPosition = tDecrypted.getDocument().getLength();
                Element root = tDecrypted.getDocument().getDefaultRootElement();
                String text = "1" + System.getProperty("line.separator");

                for (int i = 2; i < root.getElementIndex(caretPosition) + 2; i++) {
                    text += i + System.getProperty("line.separator");
                }
                return text;	
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                tDecryptedLine.setText(getText());
            }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    tDecryptedLine.setText(getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    tDecryptedLine.setText(getText());
                }
        });         
        
        // Same line-numbering scheme again, applied to the payload pane.
        tData.getDocument().addDocumentListener(new DocumentListener() {

            public String getText() {
                int caretPosition = tData.getDocument().getLength();
                Element root = tData.getDocument().getDefaultRootElement();
                String text = "1" + System.getProperty("line.separator");

                for (int i = 2; i < root.getElementIndex(caretPosition) + 2; i++) {
                    text += i + System.getProperty("line.separator");
                }
                return text;	
            }

            @Override
            public void changedUpdate(DocumentEvent de) {
                tDataLine.setText(getText());
            }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    tDataLine.setText(getText());
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    tDataLine.setText(getText());
                }
        });          

        sEncrypted.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        sEncrypted.getViewport().add(tEncrypted);
        // The number column is the row header, so it scrolls vertically with the text but stays in
        // place when scrolling horizontally.
        sEncrypted.setRowHeaderView(tEncryptedLine);
        
        sDecrypted.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        sDecrypted.getViewport().add(tDecrypted);
        sDecrypted.setRowHeaderView(tDecryptedLine);
        
        sData.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        sData.getViewport().add(tData);
        sData.setRowHeaderView(tDataLine);      
        
        // Each main pane copies its scroll position to the other. The range model only fires when
        // a value actually changes, so the echo from the other pane stops after one round instead
        // of looping. Each log line yields one row in both panes, so equal scroll values keep
        // matching rows side by side.
        sEncrypted.getVerticalScrollBar().getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
               sDecrypted.getVerticalScrollBar().setValue(sEncrypted.getVerticalScrollBar().getValue());  
            }
        });   
        
        sEncrypted.getHorizontalScrollBar().getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
               sDecrypted.getHorizontalScrollBar().setValue(sEncrypted.getHorizontalScrollBar().getValue());  
            }
        });         
        
        
        sDecrypted.getVerticalScrollBar().getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
               sEncrypted.getVerticalScrollBar().setValue(sDecrypted.getVerticalScrollBar().getValue());  
            }
        });          
        
        sDecrypted.getHorizontalScrollBar().getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent arg0) {
               sEncrypted.getHorizontalScrollBar().setValue(sDecrypted.getHorizontalScrollBar().getValue());  
            }
        });           
    }
    
    /**
     * Builds the bottom strip as two equal columns: file paths on the left and the progress bar on
     * the right.
     */
    private void initializeFooter()
    {
        // Placeholder text until a file is loaded.
        lPathLog = new JLabel("[...]");
        lPathKey = new JLabel("[...]");
        
        // Range 0 to 110: the passes over the log fill the bar up to 100, and the last step in the
        // reload task sets it to loading + 10.
        pLoadingBar = new JProgressBar(0, 110);
        
        JPanel pPaths = new JPanel();
        // Local panel, separate from the pCenter field that holds the two main panes.
        JPanel pCenter = new JPanel();
        
        pBottom.setLayout(new GridLayout(0, 2));
        pBottom.add(pPaths);
        pBottom.add(pCenter);
        
        pPaths.setLayout(new FlowLayout(FlowLayout.LEFT));
        pPaths.add(new JLabel("Log:"));
        pPaths.add(lPathLog);
        pPaths.add(new JLabel("Klucz:"));
        pPaths.add(lPathKey);        

        pCenter.setLayout(new BorderLayout());
        pCenter.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        pCenter.add(pLoadingBar, BorderLayout.CENTER);
    }
    
    /**
     * Lets the user pick a log file, reads all its lines as UTF-8 into dataLog and triggers a
     * reload; any unexpected exception ends in a generic error dialog.
     */
    private void jMenuFileLogPerformed(ActionEvent arg)
    {
        try 
        {
            JFileChooser fc = new JFileChooser();
            // Directories can be selected too, so a directory choice is caught below and reported
            // with a message.
            fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );

            fc.addChoosableFileFilter(new FileFilter() {
                @Override
                public String getDescription() {
                    return "Log komunikacji (*.log)";
                }

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory())
                        return true;
                    // The filter matches the extension case-insensitively.
                    return (f.getName().toLowerCase().endsWith(".log"));
                }
            });	

            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) 
            {
                File ff = fc.getSelectedFile();

                // The filter only narrows the dialog's listing. This check is case-sensitive, so
                // only names ending in lower-case .log are read.
                if (ff.isDirectory())
                    showMsg("Nie wybrano pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
                else if (!ff.toString().endsWith(".log"))
                    showMsg("Zły format pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
                else
                {
                    // Old lines are dropped before reading, so lines from two files are never
                    // mixed.
                    dataLog.clear();
                    try 
                    {
                        FileInputStream fis = new FileInputStream(ff.getAbsolutePath());
                        BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                        try
                        {
                            String line;
                            while((line = in.readLine()) != null)
                                dataLog.add(line);

                            // Reached only when every line was read; on a read error the flag
                            // keeps its old value.
                            reload = true;
                        }
                        finally
                        {
                            // The finally block closes the reader, updates the path label and
                            // calls reloadData even when reading failed; an IOException then
                            // reaches the outer catch and shows the generic message.
                            in.close();

                            lPathLog.setText(ff.getAbsolutePath());
                            // If reload is still false or no lines were read, reloadData returns
                            // without touching the views.
                            reloadData();
                        }
                    }
                    catch(FileNotFoundException ex) 
                    {
                        showMsg("Błąd przy odczytywaniu pliku logu." + ex, "Uwaga!", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            showMsg("Błąd podczas otwierania pliku logu.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Reads only the first line of the chosen key file and turns it into dataKey through
     * TFROBTools.decData and TTools.hexString2Bytes. It then calls reloadData, so a log that is
     * already loaded gets decrypted.
     */
    private void jMenuFileKeyPerformed(ActionEvent arg)
    {
        try 
        {
            JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode( JFileChooser.FILES_AND_DIRECTORIES );

            fc.addChoosableFileFilter(new FileFilter() {
                @Override
                public String getDescription() {
                    return "Klucz komunikacji (*.dat)";
                }

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory())
                        return true;
                    return (f.getName().toLowerCase().endsWith(".dat"));
                }
            });	

            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) 
            {
                File ff = fc.getSelectedFile();

                if (ff.isDirectory())
                    showMsg("Nie wybrano pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
                else if (!ff.toString().endsWith(".dat"))
                    showMsg("Zły format pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
                else
                {
                    try 
                    {
                        FileInputStream fis = new FileInputStream(ff.getAbsolutePath());
                        BufferedReader in = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
                        try
                        {
                            // Further lines are ignored. An empty file leaves dataKey unchanged
                            // but still sets reload.
                            String keyData = in.readLine();

                            if (keyData != null)
                                dataKey = TTools.hexString2Bytes(TFROBTools.decData(keyData));

                            reload = true;
                        }
                        finally
                        {
                            in.close();

                            lPathKey.setText(ff.getAbsolutePath());
                            reloadData();
                        }
                    }
                    catch(FileNotFoundException ex) 
                    {
                        showMsg("Błąd przy odczytywaniu pliku klucza." + ex, "Uwaga!", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            showMsg("Błąd podczas otwierania pliku klucza.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
        }
    }    
    
    /**
     * Asks for a search string, highlights every match in the raw log pane and selects the last
     * match.
     */
    private void jMenuFindPerformed(ActionEvent arg)
    {
        String findTxt= JOptionPane.showInputDialog(null, "Wyszukaj tekst:", "Szukaj", JOptionPane.QUESTION_MESSAGE);
        Highlighter.HighlightPainter  painter = new DefaultHighlighter.DefaultHighlightPainter (Color.ORANGE);        

        // Cancel returns null and an empty string would match at every position, so both cases end
        // here.
        if (findTxt == null || findTxt.length() == 0)
            return;
        
        // The search is case-sensitive and covers only the raw log pane.
        int index = tEncrypted.getText().indexOf(findTxt);
        int len   = findTxt.length();
        int pos   = index;
       
        // Highlight every occurrence of the pattern
        while (index != -1) 
        {
            try 
            {
                tEncrypted.getHighlighter().addHighlight(index, index + len, painter);
                // pos keeps the start of the latest match, so after the loop it holds the last
                // match in the text.
                pos  = index;
                // Searching again from index + 1 also finds overlapping matches, e.g. "aa" in
                // "aaa" at 0 and 1.
                index= tEncrypted.getText().indexOf(findTxt, index + 1);               
            }
            catch (BadLocationException e){}
        }
        
        try
        {
            // Scrolls to the last match. Setting the caret at its end and then moving it back to
            // its start selects the matched text.
            Rectangle vRect = tEncrypted.modelToView(pos);
            tEncrypted.scrollRectToVisible(vRect);           
            tEncrypted.setCaretPosition(pos+len);
            tEncrypted.moveCaretPosition(pos);
        } catch (BadLocationException e){}
    }
    
    /**
     * Rebuilds the three views from a snapshot of dataLog on the worker thread. Returns at once
     * when there are no lines or no file has been read since the last run.
     */
    private void reloadData()
    {
        if (dataLog.size() == 0 || reload == false)
            return;
        
        // The task works on its own copy of the log lines.
        final List<String> dataLog = new ArrayList<String>(this.dataLog);
            
        // wykonanie wątku, aby okno nie zacieło się przy dużej porcji danych!
        final Runnable reloadTask = new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared at the start of the run, so a later reloadData call without a newly read
                // file does nothing.
                reload = false;
                int i = 0;
                int div = 0;
                float loading = 0;
            
                // With a key there are two passes over the lines, so the divisor doubles. For 50
                // lines and a key, div is 100: the first pass takes the bar to 50 and the second
                // to 100. Without a key, div is 50 and the single pass reaches 100. Either way the
                // final step sets 110, the bar maximum.
                if (dataLog.size() > 0 && dataKey != null)
                    div = dataLog.size() * 2;
                else
                    div = dataLog.size();
                
                pLoadingBar.setStringPainted(true); 
                pLoadingBar.setValue(0);
                
                // All three views are emptied before rebuilding, so the new text replaces the old
                // instead of being added after it.
                tEncrypted.setText("");
                tDecrypted.setText("");
                tData.setText("");

                // Text is gathered in buffers and appended once per area, so each document changes
                // once instead of once per line and its line-number header is rebuilt once.
                StringBuffer sEncrypted = new StringBuffer();
                StringBuffer sDecrypted = new StringBuffer();
                StringBuffer sData = new StringBuffer();

                for (String data : dataLog)
                {
                    i++;
                    loading = ((float)i / div) * 100;
                    pLoadingBar.setValue((int)loading);   
                    sEncrypted.append(data + "\n");
                }
                
                if (dataLog.size() > 0 && dataKey != null)
                {
                    String start;
                    String txtToDecrypt;
                    String end;
                    String res;
                    
                    for (String data : dataLog)
                    {
                        // i is not reset, so this pass continues the progress from where the first
                        // pass stopped.
                        i++;                             
                        loading = ((float)i / div) * 100;   
                        pLoadingBar.setValue((int)loading);      
                        
                        try
                        {
                            // Only lines containing both markers are decrypted. All other lines
                            // are copied unchanged, so rows stay aligned with the raw pane.
                            if (data.contains("[STX][ESC]") && data.contains("[ETX]"))
                            {
                                // start keeps everything up to and including the ten-character
                                // [STX][ESC] marker, txtToDecrypt is the text between that marker
                                // and the first [ETX], and end runs from [ETX] to the end of the
                                // line. For "abc[STX][ESC]XYZ[ETX]q", start is "abc[STX][ESC]",
                                // txtToDecrypt is "XYZ" and end is "[ETX]q".
                                start = data.substring(0, data.indexOf("[STX][ESC]") + 10);
                                txtToDecrypt = data.substring(data.indexOf("[STX][ESC]") + 10, data.indexOf("[ETX]"));
                                end = data.substring(data.indexOf("[ETX]"), data.length());
                                // res holds the first 23 characters of start when start is longer
                                // than 23, otherwise it is empty; it prefixes the payload line in
                                // the data pane.
                                res = start.length() > 23 ? start.substring(0, 23) : "";

                                // [LF] markers inside the payload are removed before decryption.
                                txtToDecrypt = txtToDecrypt.replace("[LF]", "");

                                // Decrypts with the loaded key; the result replaces the payload
                                // between the markers in the decrypted pane.
                                String crypted = TFROBTools.decryptAES(txtToDecrypt, dataKey);  

                                sDecrypted.append(start + crypted + end + "\n");
                                // The data pane gets lines only for decrypted entries, so its rows
                                // do not line up with the raw pane's rows.
                                sData.append(res + " " + crypted + "\n");
                            }
                            else
                                sDecrypted.append(data + "\n");     
                        }
                        catch(Exception ex)
                        {
                            // When substring or decryption throws, for example when [ETX] comes
                            // before [STX][ESC], the line is copied as is, so one bad line does
                            // not stop the run.
                            sDecrypted.append(data + "\n"); 
                        }
                    }
                }
                
                // The areas are filled only after both passes have finished, so partially built
                // text never appears in them.
                tEncrypted.append(sEncrypted.toString());
                pLoadingBar.setValue((int)loading + 3);   
                tDecrypted.append(sDecrypted.toString());
                pLoadingBar.setValue((int)loading + 6); 
                tData.append(sData.toString());
                pLoadingBar.setValue((int)loading + 10);                   
            }
        }; 
        
        // Returns without waiting. The single worker runs tasks in submission order, so a reload
        // queued behind another runs after that one finishes.
        reloadExecutor.execute(reloadTask);
    }
    
    /**
     * Modal dialog centered over the main window, used for all error messages here.
     */
    private void showMsg(String msg, String title, int type)
    {
        JOptionPane.showMessageDialog(mainWindow, msg, title, type);
    }
}

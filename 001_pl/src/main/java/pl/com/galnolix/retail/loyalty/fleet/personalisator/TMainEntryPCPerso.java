/*
 * Starts the card personalisation application. It takes a working directory as the first argument
 * and creates that directory and its log subdirectory if absent. It opens a rotating event
 * journal, reads the "PCPerso" and "MatrixPrinter" sections of pcperso.conf, then builds a frame
 * around the main panel. The worker is created, given the panel as both controller target and
 * status listener, and started before the window is shown. An optional service menu prints the
 * template layout through the same worker.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.UIManager;

import pl.com.galnolix.appconfig.AppConfigFactory;
import pl.com.galnolix.appconfig.IConfigParamController;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.EEventLogException;
import pl.com.galnolix.eventlog.EventJournalFactory;
import pl.com.galnolix.eventlog.IEventJournal;

public class TMainEntryPCPerso {
    
    public static void main(String[] args) {
        TMainEntryPCPerso mainEntry = new TMainEntryPCPerso();
        mainEntry.run(args);
    }
    
    void run(final String[] args) {
        // Without a working directory the program prints a usage message and exits without opening
        // any window.
        if (args.length == 0) {
            System.out.println("Program należy uruchomić z parametrem - nazwą katalogu roboczego");
            return;
        }
        final File workingDir = new File(args[0]);
        if ( ! workingDir.exists())
            workingDir.mkdirs();
        
        final File logDir = new File(workingDir, "log");
        if ( ! logDir.exists())
            logDir.mkdirs();
        
        final IEventJournal journal;
        try {
            // If the journal cannot be created, the program prints the stack trace and stops
            // before any configuration or UI is built.
            journal = EventJournalFactory.createEventJournal("pcperso",
                    new File(logDir, "pcperso").getAbsolutePath(), 5 * 1024 * 1024, 16, Level.INFO );
        } catch (EEventLogException ex) {
            ex.printStackTrace();
            return;
        }
        
        final IConfigParamController cfg = AppConfigFactory.createConfigParamController(
                new File(workingDir, "pcperso.conf").getAbsolutePath());
        final ISIngleSectionConfigParams icfg = AppConfigFactory.createSingleSectionParams(cfg, "PCPerso");
        final ISIngleSectionConfigParams icfg_MatrixPrinter = AppConfigFactory.createSingleSectionParams(cfg, "MatrixPrinter");
        
        try {
            // A failure only prints the stack trace; the default look and feel is used instead.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        TFpMainWindow mainWin = new TFpMainWindow();
        javax.swing.JFrame mainFrame = new javax.swing.JFrame();
        mainFrame.setIconImage(new ImageIcon(getClass().
                getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/iconCards.png")).getImage());
        mainFrame.add(mainWin);
        mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        mainFrame.setTitle("PC-Flota - personalizacja kart");
        mainFrame.setSize(mainWin.getSize());
        mainFrame.setLocationRelativeTo(null); 
        
        // Order matters: setListener immediately pushes the no-reader status to the panel, and
        // start then begins polling, which reports later changes to it.
        final TFpWorker worker = new TFpWorker(icfg, icfg_MatrixPrinter, journal, workingDir);
        mainWin.registerWorker(worker);
        worker.setListener(mainWin);
        worker.start();
        
        // The service menu appears only when "ShowTestMenu" is true; it defaults to false.
        if (icfg.readParamAsBooleanWithDefault("ShowTestMenu", false)) {
            MenuBar menuBar = new MenuBar();
            Menu testMenu = new Menu("Testy serwisowe");
            menuBar.add(testMenu);

            MenuItem testEmitItem = new MenuItem("Drukuj szablon wydruku");
            testEmitItem.addActionListener(new TMenuPrintTemplateListener(worker, mainWin));
            testMenu.add(testEmitItem);

            mainFrame.setMenuBar(menuBar);
        }
        
        mainFrame.setVisible(true);
    }
    
    /**
     * Prints the template on menu selection and shows any worker error in the main panel instead
     * of letting it escape the event thread.
     */
    private class TMenuPrintTemplateListener implements ActionListener {
        
        private final TFpWorker worker;
        private final TFpMainWindow mainPanel;

        private TMenuPrintTemplateListener(TFpWorker worker, TFpMainWindow mainPanel) {
            super();
            this.worker = worker;
            this.mainPanel = mainPanel;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                this.worker.printTemplate();
            } catch (EFpWorkerException ex) {
                mainPanel.showError(mainPanel, ex.getMessage(), ex);
            }
        }
        
    }
    
}

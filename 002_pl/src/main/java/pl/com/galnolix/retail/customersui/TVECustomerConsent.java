/*
 * Shows the customer's consents in a modal dialog and lets the user change and confirm them. In
 * preview mode each consent from getConsentListPreview gets a box with its name, text, a status
 * label and a disabled checkbox. "Zmiana decyzji" loads the edit list into consentToWrite,
 * rebuilds the boxes and enables the toggles. OK writes each checkbox back as statusZgoda or
 * statusOdmowa and passes the array to setTmpConsentToWrite. fieldsMap links each consent to its
 * widgets between building and reading them. It is keyed by consent id and status, so widgets must
 * be built before initFields, refreshButton or accept look them up.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.notfiscalsprinter.TAdapterFiscalCustomerConsent;
import pl.com.galnolix.notfiscalsprinter.TPrintDataConsent;
import pl.com.galnolix.retail.customers.IConsent;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.TCustomerConsent;
import pl.com.galnolix.retail.customers.TCustomerPrinterProvider;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVECustomerConsent implements IVisualEditor {

    private final IUiToolkit locUiToolkit;

    /**
     * All four buttons are created once in createButtons; refreshButton decides which of them sit
     * in btnPanel.
     */
    private TIconedKeyButton btnCancel = null;
    private TIconedKeyButton btnOk = null;
    private TIconedKeyButton btnPrint = null;
    private TIconedKeyButton btnChange = null;

    private IVisualEditorContainer locCont;
    private TKbdContext locContext;

    /**
     * When false, only Cancel is shown and every toggle stays disabled.
     */
    private boolean locIsEditable = true;
    /**
     * Set to true by the change button and never reset, so the dialog has one way from preview to
     * edition.
     */
    private boolean isInEdition = false;

    private JPanel btnPanel = new JPanel(new FlowLayout());
    /**
     * Keys come from crateKey as id, a semicolon and status. Two consents with equal id and status
     * would share one entry, and the later one wins.
     */
    private HashMap<String, TFields> fieldsMap = new HashMap<String, TFields>();

    private IVECustomerListConfig locConfig = null;

    private ICustomerEditor locCustEditor;

    private JPanel centerPanel = new JPanel(new SpringLayout());

    /**
     * Null until the change button loads the edit list. accept iterates it, and accept is
     * reachable only through OK, which is shown only in edition.
     */
    private IConsent[] consentToWrite = null;

    /**
     * When null, the print button is not shown.
     */
    private TCustomerPrinterProvider locCustomerPrinterProvider = null;

    public TVECustomerConsent(IVECustomerListConfig aConfig, IUiToolkit aUiToolkit,
            ICustomerEditor aCustomer, boolean isEditable, TCustomerPrinterProvider aCustomerPrinterProvoder) {
        locConfig = aConfig;
        locUiToolkit = aUiToolkit;
        locCustEditor = aCustomer;
        locIsEditable = isEditable;
        locCustomerPrinterProvider = aCustomerPrinterProvoder;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * pl.com.galnolix.appbasegui.IVisualEditor#create(pl.com.galnolix.appbasegui
     * .IVisualEditorContainer)
     */
    public void create(IVisualEditorContainer container) throws EVisualEditingException {
        try {
            locCont = container;
            locCont.setTitle("Wykaz zgód klienta");

            // The buttons register their virtual keys in this context, so it has to exist before
            // createButtons runs.
            locContext = new TKbdContext();

            JPanel panelNorth = new JPanel(new FlowLayout(FlowLayout.LEFT));
            panelNorth.add(new JLabel("Wykaz zgód klienta"));

            // createCenterPanel fills fieldsMap, which initFields needs, and refreshButton needs
            // the buttons from createButtons.
            createCenterPanel();

            initFields();

            createButtons();
            refreshButton();

            locCont.getContentPane().setLayout(new BorderLayout());

            locCont.getContentPane().add("North", panelNorth);
            locCont.getContentPane().add("Center", centerPanel);
            locCont.getContentPane().add("South", btnPanel);

        } catch (Exception e) {
            // Any failure during building turns into an editing exception that carries only the
            // message.
            throw new EVisualEditingException(e.getMessage());
        }
    }

    private void createCenterPanel() throws UdrException {
        // Both are cleared so a rebuild after a mode change keeps no widgets or keys from the
        // previous list.
        fieldsMap.clear();
        centerPanel.removeAll();
        for (IConsent consent : prepareConsent()) {
            centerPanel.add(craetePanZgoda(consent));
        }
        // One row per consent box in a single column, offset 10 px, with no padding between rows.
        TSpringUtilities.makeCompactGrid(centerPanel, centerPanel.getComponentCount(), 1, 10, 10, 0, 0);
    }

    private IConsent[] prepareConsent() {
        if (isInEdition == false) {
            return locCustEditor.getRODOEditor().getConsentListPreview();
        } else {
            return consentToWrite;
        }
    }

    /**
     * Uses the same keys as craetePanZgoda, so it has to run after the panel is rebuilt. In
     * preview, the label shows the status, and for statusZgoda or statusOdmowa also the time.
     * statusZgoda also ticks the checkbox, and any other status leaves the label empty. In
     * edition, only the checkbox follows the status and the labels stay blank.
     */
    private void initFields() throws UdrException {
        for (IConsent aConsent : prepareConsent()) {
            TFields f = fieldsMap.get(crateKey(aConsent));
            if (isInEdition == false) {
                // Opis aktualnego stanu zgody
                // Nie było
                if (aConsent.getStatus() == TCustomerConsent.statusNieByło) {
                    f.lbl.setText("Nie było");
                    // Akceptacja
                } else if (aConsent.getStatus() == TCustomerConsent.statusZgoda) {
                    f.lbl.setText("Akceptacja " + aConsent.getTimeAsString());
                    f.cb.setSelected(true);
                    // Odmowa
                } else if (aConsent.getStatus() == TCustomerConsent.statusOdmowa) {
                    f.lbl.setText("Odmowa " + aConsent.getTimeAsString());
                }
            } else if (aConsent.getStatus() == TCustomerConsent.statusZgoda) {
                f.cb.setSelected(true);
            }
        }
    }

    /**
     * Builds one consent box: the name at the top, the text in the middle, and a row with a toggle
     * button, a checkbox and a status label at the bottom. It wraps the box in a 1x1 spring grid
     * and records its widgets in fieldsMap.
     */
    private JPanel craetePanZgoda(IConsent aConsent) throws UdrException {
        JLabel tLabelZgoda = new JLabel(aConsent.getConsentName());
        tLabelZgoda.setBorder(BorderFactory.createEmptyBorder(3, 3, 0, 0));
        JTextArea tTextAreaDane = new JTextArea(aConsent.getConsentText());
        tTextAreaDane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        tTextAreaDane.setBackground(tLabelZgoda.getBackground());
        // Keeps the consent text black if the area is ever disabled.
        tTextAreaDane.setDisabledTextColor(Color.BLACK);
        JPanel tPanelZgoda = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        tPanelZgoda.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        JCheckBox cbZgoda = new JCheckBox();
        TIconedKeyButton btn = locUiToolkit.createIconedKeyButton(null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btn.setText(aConsent.isRequired() ? "Zgoda [wymagana]" : "Zgoda");
        // Pressing the button flips the checkbox next to it.
        btn.addActionListener(new TCheckBoxActionListener(cbZgoda));
        tPanelZgoda.add(btn);
        tPanelZgoda.add(cbZgoda);
        JLabel tLabelZgoda2 = new JLabel();
        tLabelZgoda2.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
        tPanelZgoda.add(tLabelZgoda2);
        JPanel panZgodaDoRam = new JPanel(new BorderLayout());
        panZgodaDoRam.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 0, 5, 5),
                BorderFactory.createLineBorder(Color.BLUE)));
        panZgodaDoRam.add(tLabelZgoda, BorderLayout.NORTH);
        panZgodaDoRam.add(tTextAreaDane, BorderLayout.CENTER);
        panZgodaDoRam.add(tPanelZgoda, BorderLayout.SOUTH);
        JPanel panZgodaForGrid = new JPanel(new SpringLayout());
        panZgodaForGrid.add(panZgodaDoRam);
        TSpringUtilities.makeCompactGrid(panZgodaForGrid, panZgodaForGrid.getComponentCount(), 1, 0, 0, 0, 0);

        fieldsMap.put(crateKey(aConsent),
                new TFields(btn, cbZgoda, tTextAreaDane, tLabelZgoda2));

        return panZgodaForGrid;
    }

    private String crateKey(IConsent aConsent) throws UdrException {
        // The consent id becomes an integer through the id factory. For example, id 7 gives "7;"
        // followed by the status value.
        String key = String.valueOf(TUdrIdFactory.createIdFactory().getIntFromId(aConsent.getConsentId()));
        return key + ";" + aConsent.getStatus();
    }

    /**
     * Not editable shows only Cancel. Editable in preview shows Change, then Print if a printer
     * provider exists, then Cancel. Editable in edition shows OK and Cancel. Cancel always comes
     * last.
     */
    private void refreshButton() {
        btnPanel.remove(btnOk);
        btnPanel.remove(btnPrint);
        btnPanel.remove(btnCancel);
        btnPanel.remove(btnChange);

        if (locIsEditable) {
            if (isInEdition) {
                btnPanel.add(btnOk);
            } else {
                btnPanel.add(btnChange);
                if (locCustomerPrinterProvider != null) {
                    btnPanel.add(btnPrint);
                }
            }
        }
        btnPanel.add(btnCancel);

        // Toggles are enabled only in edition of an editable dialog. The text areas are always
        // read-only.
        for (TFields f : fieldsMap.values()) {
            f.btn.setEnabled(locIsEditable && isInEdition);
            f.cb.setEnabled(locIsEditable && isInEdition);
            f.tf.setEditable(false);
            f.tf.setEditable(false);
        }
        // locCont must already be set, which is why create assigns it first.
        locCont.repaint();
    }

    private void createButtons() {
        // Zmiany
        btnChange = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnChange.setText("Zmiana decyzji");
        btnChange.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                try {
                    // The list is loaded before the flag flips, so prepareConsent returns it
                    // during the rebuild. refreshButton comes last so that it enables the newly
                    // built widgets.
                    consentToWrite = locCustEditor.getRODOEditor().getConsentListEdit();

                    isInEdition = true;
                    createCenterPanel();
                    initFields();
                    refreshButton();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Push Ok
        btnOk = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnOk.setText("OK");
        // OK and Print use the same key definitions. refreshButton never shows them together,
        // because OK is shown only in edition and Print only in preview.
        btnOk.setVirtualKey(locConfig.getKeyOk().getKeyDefinitions(), locContext, locConfig.getKeyOk().getKeyText());
        btnOk.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                accept();
            }
        });
        // Push Wydruk
        btnPrint = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnPrint.setText("Wydruk");
        btnPrint.setVirtualKey(locConfig.getKeyOk().getKeyDefinitions(), locContext, locConfig.getKeyOk().getKeyText());
        btnPrint.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                print();
            }
        });
        // Push Anuluj
        btnCancel = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnCancel.setText("Anuluj");
        btnCancel.setVirtualKey(locConfig.getKeyCancel().getKeyDefinitions(), locContext, locConfig.getKeyCancel().getKeyText());
        btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                cancel(false);
            }
        });
    }

    /**
     * Each key is computed from the status at build time, before setStatus changes it, so the
     * lookup still finds the widget. If anything fails, a message is shown and the dialog closes
     * anyway.
     */
    protected void accept() {
        try { // Ustawianie do zapisu
            for (IConsent c : consentToWrite) {
                c.setStatus(fieldsMap.get(crateKey(c)).cb.isSelected() ? TCustomerConsent.statusZgoda : TCustomerConsent.statusOdmowa);
            }
            locCustEditor.getRODOEditor().setTmpConsentToWrite(consentToWrite);
        } catch (Exception e) {
            locUiToolkit.showErrorMessage("Błąd przy zatwierzaniu zgód klienta", "Błąd przy zatwierzaniu zgód klienta");
        }
        cancel(false);
    }

    /**
     * Builds the print data from the customer editor and the provider's shop info. On failure it
     * shows a message and leaves the dialog open.
     */
    protected void print() {
        try {
            TAdapterFiscalCustomerConsent fiscalAdapter = new TAdapterFiscalCustomerConsent(locCustEditor);
            TPrintDataConsent consentData = new TPrintDataConsent(fiscalAdapter, locCustomerPrinterProvider.getShopInfo());
            locCustomerPrinterProvider.printConsents(consentData);
        } catch (Exception e) {
            locUiToolkit.showErrorMessage("Błąd przy wydruku zgód klienta", "Błąd przy wydruku zgód klienta");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getFocusedComponent()
     */
    public Component getFocusedComponent() throws EVisualEditingException {
        // Cancel gets the initial focus, so a stray confirm does not change anything.
        return btnCancel;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Null leaves the size to the container.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#setKeyboardContext()
     */
    public void setKeyboardContext() {
        // Before create there is no context to set.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#clearKeyboardContext()
     */
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintModal()
     */
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintResizable()
     */
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintStickyComponent()
     */
    public Component getHintStickyComponent() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintUndecorated()
     */
    public boolean getHintUndecorated() {
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
     */
    public Point getHintLocation() {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet(boolean)
     */
    public void onVisibilitySet(boolean visibility) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see pl.com.galnolix.appbasegui.IVisualEditor#cancel(boolean)
     */
    public void cancel(boolean accepted) {
        // The flag has no effect; every close goes through closeDialog.
        closeDialog();
    }

    private void closeDialog() {
        // The guard makes a repeated close, such as accept followed by another cancel, do nothing.
        if (locCont != null) {
            locCont.close();
            locCont = null;
        }
    }

    /**
     * Holds the widgets of one consent box: the toggle button, the checkbox, the text area and the
     * status label.
     */
    private class TFields {
        private TIconedKeyButton btn = null;
        private JCheckBox cb = null;
        private JTextArea tf = null;
        private JLabel lbl = null;

        public TFields(TIconedKeyButton aBtn, JCheckBox aCb, JTextArea aTf, JLabel aLbl) {
            btn = aBtn;
            cb = aCb;
            tf = aTf;
            lbl = aLbl;
        }
    }

    private class TCheckBoxActionListener implements ActionListener {
        private JCheckBox cb = null;

        public TCheckBoxActionListener(JCheckBox aCb) {
            cb = aCb;
        }

        @Override
        public void actionPerformed(ActionEvent arg0) {
            // Flipping through setSelected changes the checkbox state without firing its own
            // action listeners.
            if (cb.isSelected()) {
                cb.setSelected(false);
            } else {
                cb.setSelected(true);
            }
        }
    }

}

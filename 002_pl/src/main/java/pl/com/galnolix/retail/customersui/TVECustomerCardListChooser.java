/*
 * Shows the cards of one customer in a single-selection table and records the identifier of the
 * card the user picks. create builds the dialog with a title, a hint label, the table and an
 * OK/Cancel row. The Enter key, a double click and the OK button all call accept with the selected
 * row. accept checks the row with the card validator and reads the card id from the same card list
 * definition that fills the table. It then closes the dialog through cancel. The caller reads the
 * result from getSelectedId afterwards, and null means no card was taken.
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IKeyboardContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ECustomerCardException;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Okienko wyboru jednej karty spośród wielu kart przypisanych do klienta.
 */
public class TVECustomerCardListChooser implements IVisualEditor {

    // standardowe klawisze zatwierdzenia i anulowania
    private IVirtualKey locStdCancel = null;
    private IVirtualKey locStdOk = null;
    private IUiToolkit locUiToolkit = null;
    /**
     * Built in createCardPanel. Every accept path reads its selected row, so it must exist before
     * any of them can fire.
     */
    private JTable locCardsTbl = null;
    private IVECustomerListConfig locConfig = null;
    /**
     * Set by create and cleared by cancel; null means the dialog is not open.
     */
    private IVisualEditorContainer locCont = null;
    private ICustomerEditor locCustEditor = null;
    /**
     * Private keyboard context that the OK and Cancel virtual keys are registered in.
     */
    private IKeyboardContext locContext = null;
    /**
     * Stays null until accept reads a card id, so a dialog closed with Cancel returns null.
     */
    private UdrIdentifier locSelectedId = null;
    private ICustomerCard.ICustomerCardValidator locCustCardValidator = null;

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // The size is fixed; the table's own viewport asks for 500x75 of it.
        return new Dimension(650, 250);
    }

    /**
     * aConfig is read at once for the OK and Cancel keys, so it must not be null.
     */
    public TVECustomerCardListChooser(IUiToolkit aToolkit, IVECustomerListConfig aConfig, ICustomerEditor aCustEditor, ICustomerCard.ICustomerCardValidator aCustCardValidator) {
        locContext = new TKbdContext();
        locConfig = aConfig;
        locCustEditor = aCustEditor;
        locUiToolkit = aToolkit;
        locStdCancel = aConfig.getKeyCancel();
        locStdOk = aConfig.getKeyOk();

        locCustCardValidator = aCustCardValidator;
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return null;
    }

    @Override
    public void setKeyboardContext() {
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean visible) {
    }

    @Override
    public void cancel(boolean disposed) throws EVisualEditingException {
        // The guard lets cancel run before create, or after accept has already closed the
        // container.
        if (locCont != null) {
            locCont.close();
        }
        locCont = null;

        // Runs on every close, including the close made by a successful accept.
        clearKeyboardContext();
    }

    @Override
    public void create(IVisualEditorContainer container) throws EVisualEditingException {
        locCont = container;

        // The title is the message prefix, then the customer name, then a closing bracket.
        locCont.setTitle(Messages.getInstance().getString("TVECustomerCardListChooser.Wybierz_odpowiednia_karte_dla_klienta") + locCustEditor.getName() + "]");
        locCont.getContentPane().setLayout(new BorderLayout());
        locCont.getContentPane().add(BorderLayout.NORTH, creataNorthPanel());
        locCont.getContentPane().add(BorderLayout.CENTER, createCardPanel());
        locCont.getContentPane().add(BorderLayout.SOUTH, createBtnPanel());
    }

    private JPanel creataNorthPanel() {
        JPanel locPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 13, 0));

        locPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        locPanel.add(new JLabel(Messages.getInstance().getString("TVECustomerCardListChooser.Klient_posiada_wiele_kart_wybierz_odpowiednia_karte"))); //$NON-NLS-1$

        return locPanel;
    }

    private JPanel createCardPanel() {
        // Tworzenie tabeli
        locCardsTbl = new JTable(TCustomersFactory.createCardListTableModel(locCustEditor.getCardListDef()));

        locCardsTbl.addMouseListener(new TLocTabMouseListener());
        // Single selection makes getSelectedRow name exactly one card; with nothing selected it
        // gives -1, and that value reaches the validator.
        locCardsTbl.setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
        locCardsTbl.setPreferredScrollableViewportSize(new Dimension(500, 75));

        // Ustawianie formatowania
        locCardsTbl.setFont(locConfig.getTableFont());
        locCardsTbl.getTableHeader().setFont(locConfig.getTableFont());
        locCardsTbl.getTableHeader().setReorderingAllowed(false);

        // The column setup expects at least five columns in the model; getColumn throws for a
        // missing index.
        locCardsTbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(2));
        locCardsTbl.getColumnModel().getColumn(0).setPreferredWidth(150);
        locCardsTbl.getColumnModel().getColumn(1).setPreferredWidth(80);
        locCardsTbl.getColumnModel().getColumn(2).setPreferredWidth(80);
        locCardsTbl.getColumnModel().getColumn(3).setPreferredWidth(80);
        locCardsTbl.getColumnModel().getColumn(4).setPreferredWidth(50);

        // domyslnie zaznaczony pierwszy wiersz
        locCardsTbl.getSelectionModel().setSelectionInterval(0, 0);
        // This replaces the table's default Enter binding, which moves to the next row, with
        // accepting the current row.
        locCardsTbl.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ENTER"), "ENTER");
        locCardsTbl.getActionMap().put("ENTER", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accept(locCardsTbl.getSelectedRow());
            }
        });

        JScrollPane locPane = new JScrollPane(locCardsTbl);
        locPane.getViewport().setBackground(Color.WHITE);

        JPanel locPanel = new JPanel(new SpringLayout());
        locPanel.add(locPane);
        // Lays out the scroll pane as a 1x1 grid with 10 px offsets and padding.
        TSpringUtilities.makeCompactGrid(locPanel, 1, 1, 10, 10, 10, 10);
        return locPanel;
    }

    public JPanel createBtnPanel() {
        JPanel locPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        TIconedKeyButton locBtnYes = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // The OK key definitions are bound to this button inside locContext.
        locBtnYes.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        locBtnYes.setText(Messages.getInstance().getString("TVECustomer.Zapisz")); //$NON-NLS-1$
        locBtnYes.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                accept(locCardsTbl.getSelectedRow());
            }
        });
        TIconedKeyButton locBtnCancel = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        locBtnCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        locBtnCancel.setText(Messages.getInstance().getString("TVECustomer.Anuluj")); //$NON-NLS-1$
        locBtnCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                try {
                    // Closing here leaves locSelectedId unchanged, so getSelectedId still returns
                    // null.
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }
            }
        });
        locPanel.add(locBtnYes);
        locPanel.add(locBtnCancel);
        return locPanel;
    }

    /**
     * If the validator returns false, the dialog stays open with no message. A card exception
     * shows its title and message, and any other failure is only printed; in both cases the dialog
     * stays open. Once the row passes, the card id is read. A failure in that read is printed, but
     * the dialog still closes and locSelectedId keeps its earlier value.
     */
    private void accept(int row) {
        try {
            if (!locCustCardValidator.isValidOrThrow(locCustEditor.getCardListDef(), row)) {
                return;
            }
        } catch (ECustomerCardException ex) {
            locUiToolkit.showErrorMessage(ex.getTitle(), ex.getMessage());
            return;
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        try {
            locSelectedId = locCustEditor.getCardListDef().getCardId(row);
        } catch (ECustomerException ex) {
            ex.printStackTrace();
        }
        try {
            cancel(false);
        } catch (EVisualEditingException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Meant to be read after the dialog closes; null means the user cancelled or no card id was
     * read.
     */
    UdrIdentifier getSelectedId() {
        return locSelectedId;
    }

    /**
     * Only mouseClicked acts. The other callbacks are empty because the interface requires them.
     */
    private class TLocTabMouseListener implements MouseListener {

        @Override
        public void mouseEntered(MouseEvent event) {
        }

        @Override
        public void mouseExited(MouseEvent event) {
        }

        @Override
        public void mousePressed(MouseEvent event) {
        }

        @Override
        public void mouseReleased(MouseEvent event) {
        }

        @Override
        public void mouseClicked(MouseEvent event) {
            // The table selects the row on the first press, so the second click accepts the row
            // under the pointer. A third click has a count of 3 and does not accept again.
            if (event.getClickCount() == 2) {
                accept(locCardsTbl.getSelectedRow());
            }
        }

    }

}

/*
 * Shows a modal Swing window for editing the list of customer card formats, backed by an
 * ICustomerCardFormatListEditor that holds the data and any pending changes. The constructor only
 * caches the configured keys, so create() must run before any button fires, because it builds the
 * table, the buttons and the keyboard context they use. Add and edit open a TVECustomerCardFormat
 * dialog and then refresh the table, and delete asks first. Save commits with acceptChanges and
 * cancel discards with cancelChanges. Both then close the container, drop the editor and clear the
 * keyboard context, which leaves the instance unusable.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableColumnModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerCardFormatEditor;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Widok edytuje listę formatów kart kontrahentów
 */
class TVECustomerCardFormatList implements IVisualEditor {

    /** Wskaźnik na bieżący widok */
    private IVisualEditorContainer locCont = null;
    private static final long serialVersionUID = 1L;
    /**
     * Set to null once the window is saved or cancelled, so no method that reads it may run after
     * that.
     */
    private ICustomerCardFormatListEditor formatEditor = null;
    /**
     * Built in create(). Its selected row index is what the edit and delete buttons pass on.
     */
    private JTable tbl = null;
    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    /**
     * Keys are read once from the configuration in the constructor, and create() binds each one to
     * its button through locContext.
     */
    private IVirtualKey locStdCancel = null;
    private IVirtualKey locStdOk = null;
    private IVirtualKey locListInsert = null;
    private IVirtualKey locListDelete = null;
    private IVirtualKey locListEditItem = null;
    private IUiToolkit locUiToolkit = null;
    /**
     * Also passed to every TVECustomerCardFormat dialog that add() and edit() open, so the child
     * dialogs share this window's icons and fonts.
     */
    private IVECardFormatListConfig locConfig = null;
    /**
     * Created in create() and null before it. setKeyboardContext checks for that.
     */
    private TKbdContext locContext;

    /**
     * The configuration must not be null because it is read right away. No Swing components are
     * made here.
     */
    TVECustomerCardFormatList(IUiToolkit locUiToolkit,
            ICustomerCardFormatListEditor formatEditor,
            IVECardFormatListConfig locConfig) {
        this.formatEditor = formatEditor;
        this.locConfig = locConfig;
        this.locStdCancel = this.locConfig.getKeyCancel();
        this.locStdOk = this.locConfig.getKeyOk();
        this.locListInsert = this.locConfig.getKeyInsert();
        this.locListDelete = this.locConfig.getKeyDelete();
        this.locUiToolkit = locUiToolkit;
        this.locListEditItem = this.locConfig.getKeyEditItem();
    }

    
    /**
     * Opens an empty format editor in a dialog. Once the toolkit call returns, the table is
     * revalidated so that a row the editor added is laid out.
     */
    private void add() {
        try {
            ICustomerCardFormatEditor e = formatEditor.createNewItemEditor();
            IVisualEditor ve = new TVECustomerCardFormat(locUiToolkit, e, locConfig);
            this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
            tbl.revalidate();
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            // Errors are shown with a localized title and the exception text, and the list window
            // stays open.
            this.locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerCardFormatList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * The index comes straight from getSelectedRow, which is -1 when no row is selected. No range
     * check is made here, so that case is left to formatEditor.
     */
    private void del(int i) {
        try {
            String msg = Messages.getInstance().getString("TVECustomerCardFormatList.Czy_na_pewno_usunac_format_karty_o_przedrostku");
            // The item name is appended after the localized prefix and followed by a closing quote
            // and " ?". For example, a format named 12 gives the prefix followed by 12" ?.
            msg = msg + formatEditor.getItemName(i) + "\" ?";
            IUiToolkit.AnswerType ans = this.locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerCardFormatList.Pytanie"), msg);
            // Any answer other than YES leaves the list untouched.
            if (ans != IUiToolkit.AnswerType.YES) {
                return;
            }
            formatEditor.deleteItem(i);
            // The table and container are refreshed only after a successful delete, so the removed
            // row disappears from view.
            tbl.revalidate();
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            this.locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerCardFormatList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Works like add() but opens the editor for the existing row i. Like del(), it passes a -1
     * index on to formatEditor without a check.
     */
    private void edit(int i) {
        try {
            ICustomerCardFormatEditor e = formatEditor.getItemEditor(i);
            IVisualEditor ve = new TVECustomerCardFormat(locUiToolkit, e, locConfig);
            this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
            tbl.revalidate();
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            this.locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerCardFormatList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Saves the whole list after a confirmation. If acceptChanges fails, the error is shown and
     * the window stays open.
     */
    private void accept() {
        String msg = Messages.getInstance().getString("TVECustomerCardFormatList.Czy_na_pewno_zapisac_liste_formatow_kart");

        IUiToolkit.AnswerType ans = this.locUiToolkit.showQuestion(
                Messages.getInstance().getString("TVECustomerCardFormatList.Pytanie"), msg);

        if (ans != IUiToolkit.AnswerType.YES) {
            return;
        }
        try {
            formatEditor.acceptChanges();
        } catch (ECustomerEditingException ex) {
            this.locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerCardFormatList.Blad"), ex.getMessage(), ex);
            return;
        }
        // The window is closed only after a successful commit. After that the editor and container
        // references are dropped, so neither accept nor cancel may run again.
        if (this.locCont != null) {
            locCont.close();
        }
        formatEditor = null;
        this.locCont = null;
        // Keys stop being routed to this window's buttons once it is gone.
        this.clearKeyboardContext();
    }

    @Override
    public void cancel(boolean b) throws EVisualEditingException {

        String msg;

        // An unmodified list closes without asking. A modified one needs a YES before its changes
        // are thrown away.
        if (formatEditor.isModified()) {

            msg = Messages.getInstance().getString("TVECustomerCardFormatList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_formatow_kart");
            IUiToolkit.AnswerType ans = this.locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVECustomerCardFormatList.Pytanie"), msg);
            if (ans != IUiToolkit.AnswerType.YES) {
                return;
            }
        }

        // Runs even when nothing changed, so every cancel path discards through the editor before
        // closing.
        formatEditor.cancelChanges();

        if (this.locCont != null) {
            locCont.close();
        }
        formatEditor = null;
        this.locCont = null;
        this.clearKeyboardContext();

    }

    ////////////////////////////////////////////////////////////////////
    // metody interfejsu IVisualeditor
    ////////////////////////////////////////////////////////////////////
    //----------------------------------------------------------create--
    @Override
    public void create(IVisualEditorContainer locCont) throws EVisualEditingException {

        // The container's content pane gets a BorderLayout with the Save and Cancel buttons at the
        // bottom, the table in the centre, and the list actions on the right.
        this.locCont = locCont;
        this.locCont.getContentPane().setLayout(new BorderLayout());
        // A new keyboard context is made for each create, and every button below registers its key
        // in it.
        locContext = new TKbdContext();


        JPanel btnPnl = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // przycisk ok na dole
        this.okBtn = this.locUiToolkit.createIconedKeyButton(this.locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // Gives the button the OK key's definitions and text together with this window's keyboard
        // context.
        this.okBtn.setVirtualKey(this.locStdOk.getKeyDefinitions(), this.locContext, this.locStdOk.getKeyText());
        this.okBtn.setText(Messages.getInstance().getString("TVECustomerCardFormatList.Zapisz"));
        this.okBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                accept();
            }
        });
        btnPnl.add(this.okBtn);
        // przycisk cancel na dole
        this.cancelBtn = this.locUiToolkit.createIconedKeyButton(this.locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        this.cancelBtn.setVirtualKey(this.locStdCancel.getKeyDefinitions(), this.locContext, this.locStdCancel.getKeyText());
        this.cancelBtn.setText(Messages.getInstance().getString("TVECustomerCardFormatList.Anuluj"));
        this.cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                try {
                    cancel(false);
                } catch (EVisualEditingException ex) {
                    // nie może zaistnieć
                }
            }
        });
        btnPnl.add(this.cancelBtn);
        this.locCont.getContentPane().add(btnPnl, BorderLayout.SOUTH);

        JPanel tblPnl = new JPanel(new SpringLayout());
        // The table model is built from the editor's list definition, so formatEditor must still
        // be set, which means create cannot follow accept or cancel.
        this.tbl = new JTable(TCustomersFactory.createCardFormatTableModel(formatEditor.getListDefinition()));
        // Asks for a visible table area of 350 by 200 pixels before the scroll pane and margins
        // are added.
        this.tbl.setPreferredScrollableViewportSize(new Dimension(350, 200));
        this.tbl.setFont(this.locConfig.getFontTable());
        // Single selection makes getSelectedRow name one row for edit and delete.
        this.tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.tbl.getTableHeader().setFont(this.locConfig.getFontTable());
        // Without reordering, view column indices stay equal to the model indices that the widths
        // and renderer below use.
        this.tbl.getTableHeader().setReorderingAllowed(false);
        TableColumnModel tcm = this.tbl.getColumnModel();
        // All four columns start 80 pixels wide. The model must have at least four columns, or
        // getColumn fails.
        tcm.getColumn(0).setPreferredWidth(80);
        tcm.getColumn(1).setPreferredWidth(80);
        tcm.getColumn(2).setPreferredWidth(80);
        tcm.getColumn(3).setPreferredWidth(80);
        // Only the column at index 2 is right-aligned.
        tcm.getColumn(2).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));
        JScrollPane tblSc = new JScrollPane(this.tbl);
        // A vertical scroll bar that is always shown keeps the table width steady as rows come and
        // go.
        tblSc.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        tblPnl.add(tblSc);
        // Lays the scroll pane out as a one-cell grid, with the four 10s setting the spacing
        // around it.
        TSpringUtilities.makeCompactGrid(tblPnl, 1, 1, 10, 10, 10, 10);
        this.locCont.getContentPane().add(tblPnl, BorderLayout.CENTER);

        JPanel listBtnPnl = new JPanel(new SpringLayout());
        // button Insert
        TIconedKeyButton btn = this.locUiToolkit.createIconedKeyButton(this.locConfig.getIconInsert(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btn.setVirtualKey(this.locListInsert.getKeyDefinitions(), this.locContext, this.locListInsert.getKeyText());
        btn.setText(Messages.getInstance().getString("TVECustomerCardFormatList.Dodaj"));
        btn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                add();
            }
        });

        // button Edit item
        TIconedKeyButton editBtn = this.locUiToolkit.createIconedKeyButton(this.locConfig.getIconEditItem(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        editBtn.setVirtualKey(this.locListEditItem.getKeyDefinitions(),  this.locContext,this.locListEditItem.getKeyText());
        editBtn.setText(Messages.getInstance().getString("TVECustomerCardFormatList.Edytuj"));
        editBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Passes -1 when no row is selected.
                int i = tbl.getSelectedRow();
                edit(i);
            }
        });

        // button Delete
        TIconedKeyButton btnD = this.locUiToolkit.createIconedKeyButton(this.locConfig.getIconDelete(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btnD.setVirtualKey(this.locListDelete.getKeyDefinitions(), this.locContext, this.locListDelete.getKeyText());
        btnD.setText(Messages.getInstance().getString("TVECustomerCardFormatList.Usun"));
        btnD.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                int i = tbl.getSelectedRow();
                del(i);
            }
        });

        listBtnPnl.add(btn);
        listBtnPnl.add(editBtn);
        listBtnPnl.add(btnD);
        // Three rows and one column stack Insert, Edit and Delete vertically in the order they
        // were added.
        TSpringUtilities.makeCompactGrid(listBtnPnl, 3, 1, 10, 10, 10, 10);
        this.locCont.getContentPane().add(listBtnPnl, BorderLayout.EAST);

        this.locCont.setTitle(Messages.getInstance().getString("TVECustomerCardFormatList.Lista_formatow_kart"));


    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // Always throws, so this view never names a component to focus.
        throw new EVisualEditingException("");
    }

    @Override
    public void setKeyboardContext() {
        // Does nothing before create() has made the context.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        // Called by accept and cancel when the window closes, as well as by the container.
        this.locUiToolkit.getKeyboard().clearContext();
    }

    /**
     * Metoda wykonywana po zmianie widoczności widoku.
     * W tym przypadku nic nie zmienia.
     * @param visible przekazana wartość widoczności widoku.
     */
    @Override
    public void onVisibilitySet(boolean visible) {
    }

    //---------------------------------------------------------------getHint...-
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Always throws, so this view gives no size hint.
        throw new EVisualEditingException("");
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The window is always modal, which keeps the calling screen blocked while formats are
        // edited.
        return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        // The size is fixed, and the table relies on its scroll pane to show more rows.
        return false;
    }

    @Override
    public Point getHintLocation() {
        // No preferred position is given.
        return null;
    }

    
    /**
     * Metoda zwracająca wartość właściwości hintUndecorated zdefiniowanej
     * w interfejsie IVisualEditor. Jeśli wartość metody jest ustawiona
     * na true to okno widoku nie będzie miało dekoracji.
     * @return wartość właściwości
     */
     @Override
    public boolean getHintUndecorated() {
    return false;
    }

    /**
     * Metoda używana do zwracania do kontenera wskaźnika komponentu
     * który ma pozostać widoczny przy przesuwaniu okna. Dla tego okna
     * zwraca pusty wskaźnik.
     * @return null
     */
    @Override
    public Component getHintStickyComponent() {
	return null;
    }
}

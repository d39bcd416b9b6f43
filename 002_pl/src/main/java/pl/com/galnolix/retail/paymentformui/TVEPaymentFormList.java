/*
 * Shows a window for editing a list of payment forms held by an IPaymentFormListEditor, with a
 * table built from that editor's table model and buttons for save, cancel, add, edit and delete,
 * each bound to a virtual key in a keyboard context. create must run first, because it builds the
 * table and buttons that the action methods use. Add and edit open a modal TVEPaymentForm dialog
 * for one item. Add, edit and delete queue monitoring events in monEvents, and accept sends them
 * only after acceptChanges succeeds. Both accept and cancel close the container, set payEditor and
 * locCont to null and clear the keyboard context.
 */
package pl.com.galnolix.retail.paymentformui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.EMonitoringException;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.paymentform.EPaymentFormEditingException;
import pl.com.galnolix.retail.paymentform.IPaymentFormEditor;
import pl.com.galnolix.retail.paymentform.IPaymentFormListEditor;
import pl.com.galnolix.retail.paymentform.PaymentFormInvalidParameterException;
import pl.com.galnolix.retail.paymentform.TRetailPaymentFormFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Visual editor driven by its container, which calls create and then the keyboard-context methods.
 * The hint methods ask for a modal, non-resizable, decorated window.
 */
public class TVEPaymentFormList implements IVisualEditor {

    /**
     * Not bound to any button here; it is passed on to each single-item dialog built in
     * createPaymentFormEditorDialog.
     */
    IVirtualKey locStdAcceptAll = null;
    IVirtualKey locStdCancel = null;
    IVirtualKey locStdOk = null;
    IVirtualKey locListInsert = null;
    IVirtualKey locListDelete = null;
    private IVirtualKey locListEditItem = null;
    /**
     * Container passed to create; accept and cancel close it and then set it to null, so the
     * repaint and close calls check it for null first.
     */
    private IVisualEditorContainer locCont = null;
    /**
     * Set to null once the window is closed by accept or cancel, so it is used only while the
     * window is open.
     */
    private IPaymentFormListEditor payEditor = null;
    /**
     * Built in create; add, edit and del call tbl.revalidate, so they depend on create having run.
     */
    private JTable tbl = null;
    private TIconedKeyButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    private IUiToolkit locUiToolkit = null;
    private IVirtualIcon locIconYes = null;
    private IVirtualIcon locIconCancel = null;
    private IVirtualIcon locIconAdd = null;
    private IVirtualIcon locIconRemove = null;
    private IVirtualIcon locIconEdit = null;
    private Font locTableFont = null;
    private Font locTxtFont = null;
    private Font locLblFont = null;
    /**
     * Blocks add, del and accept with an info message, but not edit. Button enabling and the
     * per-item dialog's editability come from payEditor.isListReadOnly instead.
     */
    private boolean isEditable = true;
    /**
     * Built in create; until then setKeyboardContext does nothing.
     */
    private TKbdContext locContext;
    private IMonitoring locMonitoring = null;
    /**
     * Monitoring events collected during editing. accept sends them to locMonitoring once the list
     * is saved.
     */
    private ArrayList<IMonEvent> monEvents = null;
    private TIconedKeyButton delBtn = null;
    private TIconedKeyButton editBtn = null;
    private TIconedKeyButton addBtn = null;

    /**
     * Only stores its arguments and creates the empty event queue; no Swing components exist until
     * create is called.
     */
    TVEPaymentFormList(
            IUiToolkit locUiToolkit,
            IPaymentFormListEditor payEditor,
            final IVirtualKey locStdAcceptAll,
            final IVirtualKey locStdCancel,
            final IVirtualKey locStdOk,
            final IVirtualKey locListInsert,
            final IVirtualKey locListDelete,
            final IVirtualKey locListEditItem,
            IVirtualIcon locIconYes,
            IVirtualIcon locIconCancel,
            IVirtualIcon locIconAdd,
            IVirtualIcon locIconRemove,
            IVirtualIcon locIconEdit,
            Font locTableFont,
            Font locLblFont,
            Font locTxtFont,
            boolean isEditable,
            IMonitoring locMonitoring) {

        super();

        this.payEditor = payEditor;
        this.locStdAcceptAll = locStdAcceptAll;
        this.locStdCancel = locStdCancel;
        this.locStdOk = locStdOk;
        this.locListInsert = locListInsert;
        this.locListDelete = locListDelete;
        this.locUiToolkit = locUiToolkit;
        this.locListEditItem = locListEditItem;
        this.locIconYes = locIconYes;
        this.locIconCancel = locIconCancel;
        this.locIconAdd = locIconAdd;
        this.locIconRemove = locIconRemove;
        this.locIconEdit = locIconEdit;
        this.locTableFont = locTableFont;
        this.locTxtFont = locTxtFont;
        this.locLblFont = locLblFont;
        this.isEditable = isEditable;
        this.locMonitoring = locMonitoring;

        monEvents = new ArrayList<>();
    }

    /**
     * Akcja dodania nowego elementu do listy
     */
    private void add() {

        if (!isEditable) {
            showNotEditableMessage();
            return;
        }

        try {

            // The new item comes from the list editor. isModified is read after the modal dialog
            // call returns, so an add event is queued only if the dialog left the new item
            // modified.
            IPaymentFormEditor mfEditor = payEditor.createNewItemEditor();
            IVisualEditor ve = createPaymentFormEditorDialog(mfEditor, null);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);

            if (locMonitoring != null)
            {
                if (mfEditor.isModified())
                {
                    try
                    {
                        // The add event carries the item's name instead of an ID. A monitoring
                        // failure is only logged and does not stop the add.
                        monEvents.add(TFactoryMonitoring.createEvent(locMonitoring.getPosId(),
                                locMonitoring.getOperatorId(),
                                locMonitoring.getApplicationType(),
                                TMonConstants.TMonModuleTypes.undef,
                                TVEPaymentFormFactory.TMonPaymentFormOperationTypes.PaymentFormAdd,
                                mfEditor.getName()));
                    }
                    catch (EMonitoringException  ex)
                    {
                        locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }

            // Relays out the table and repaints the container so the table shows the list editor's
            // current rows.
            tbl.revalidate();

            if (locCont != null) {
                locCont.repaint();
            }
        } catch (EPaymentFormEditingException ex) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVEPaymentFormList.Blad"),
                    ex.getMessage(), ex);
        }
    }

    /**
     * Akcja usunięcia pozycji ze zdefiniowanej listy form płatności
     *
     * @param i - numer pozycji do usunięcia
     */
    private void del(int i) {

        // i comes from tbl.getSelectedRow(), which is -1 when no row is selected. getNameAt and
        // getIdAt decide what that index means, and a PaymentFormInvalidParameterException from
        // them is shown as an error below.
        if (!isEditable) {
            showNotEditableMessage();
            return;
        }

        try {
            String s;
            s = Messages.getInstance().getString("TVEPaymentFormList.Czy_na_pewno_usunac_forme_platnosci");
            // Only the item name, a closing quote and a question mark are appended here; all the
            // text before the name comes from the message resource.
            s += payEditor.getNameAt(i) + "\" ?";

            if (locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVEPaymentFormList.Pytanie"),
                    s) != IUiToolkit.AnswerType.YES) {
                // Any answer other than YES leaves the list unchanged and queues no event.
                return;
            }

            if (locMonitoring != null)
            {
                try
                {
                    // The delete event is built before deleteItem because getIdAt(i) must read the
                    // ID while the item is still at index i.
                    monEvents.add(TFactoryMonitoring.createEvent(locMonitoring.getPosId(),
                            locMonitoring.getOperatorId(),
                            locMonitoring.getApplicationType(),
                            TMonConstants.TMonModuleTypes.undef,
                            payEditor.getIdAt(i),
                            TVEPaymentFormFactory.TMonPaymentFormTableTypes.PaymentForm,
                            TVEPaymentFormFactory.TMonPaymentFormOperationTypes.PaymentFormDelete,
                            ""));
                }
                catch (EMonitoringException  ex)
                {
                    locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
                }
            }
            payEditor.deleteItem(i);
            tbl.revalidate();

            if (locCont != null) {
                locCont.repaint();
            }
        } catch (EPaymentFormEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), ex.getMessage(), ex);
        } catch (PaymentFormInvalidParameterException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Akcja edycji elementu listy
     *
     * @param i - numer pozycji do edycji
     */
    private void edit(int i) {

        try {

            // Unlike add and del, editing does not check isEditable. Whether the item dialog
            // allows changes depends on payEditor.isListReadOnly, through
            // createPaymentFormEditorDialog.
            IPaymentFormEditor mfEditor = payEditor.getItemEditor(i, false);
            // Passed to the item dialog to collect field changes, then attached to the change
            // event, so the event records what the dialog changed.
            TMonChangeSet monChSet = new TMonChangeSet();
            IVisualEditor ve = createPaymentFormEditorDialog(mfEditor, monChSet);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ve, true);
            if (locMonitoring != null)
            {
                if (mfEditor.isModified())
                {
                    try
                    {
                        monEvents.add(TFactoryMonitoring.createEvent(locMonitoring.getPosId(),
                                locMonitoring.getOperatorId(),
                                locMonitoring.getApplicationType(),
                                TMonConstants.TMonModuleTypes.undef,
                                payEditor.getIdAt(i),
                                TVEPaymentFormFactory.TMonPaymentFormTableTypes.PaymentForm,
                                TVEPaymentFormFactory.TMonPaymentFormOperationTypes.PaymentFormChange,
                                "",
                                monChSet));
                    }
                    catch (PaymentFormInvalidParameterException pfipe)
                    {
                        // If the ID cannot be read, only the monitoring event is dropped; the edit
                        // itself stays in the list editor.
                        locUiToolkit.getLog().logEvent(Level.WARNING, "Monitoring: Niepowodzenie podczas pobierania ID", pfipe);
                    }
                    catch (EMonitoringException  ex)
                    {
                        locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
            }
            tbl.revalidate();

            if (locCont != null) {
                locCont.repaint();
            }
        } catch (EPaymentFormEditingException ex) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVEPaymentFormList.Blad"),
                    ex.getMessage(), ex);
        }
    }

    /**
     * Akceptacja wprowadzonych zmian
     */
    private void accept() {

        if (!isEditable) {
            showNotEditableMessage();
            return;
        }

        // Saving asks for confirmation first. Any answer other than YES returns with nothing saved
        // and the window left open.
        String s = Messages.getInstance().getString("TVEPaymentFormList.Czy_na_pewno_zapisac_liste_form_platnosci");

        if (locUiToolkit.showQuestion(
                Messages.getInstance().getString("TVEPaymentFormList.Pytanie"),
                s) != IUiToolkit.AnswerType.YES) {
            return;
        }

        try {
            // If acceptChanges fails, the error is logged and shown, and the window stays open.
            payEditor.acceptChanges();
            if (locMonitoring != null)
            {
                // Queued monitoring events are sent here, after acceptChanges succeeds. They
                // leave only on save. Cancel drops them because nothing else reads monEvents.
                for (IMonEvent mEvent : monEvents) {
                    locMonitoring.putEvent(mEvent);
                }
                monEvents.clear();
            }
        } catch (EPaymentFormEditingException ex) {
            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEPaymentFormList.Blad"), ex.getMessage(), ex);
            return;
        }

        // Reached only after a successful save, because the catch above returns before closing.
        if (locCont != null) {
            locCont.close();
        }

        // The editor and container are released after closing. A second accept or cancel on this
        // instance would find them null.
        payEditor = null;
        locCont = null;

        clearKeyboardContext();
    }

    /**
     * Asks for confirmation only when payEditor reports changes. An unmodified list is cancelled
     * and closed at once, and queued monitoring events are never sent.
     */
    @Override
    public void cancel(boolean invokedByCloseButton) throws EVisualEditingException {

        if (payEditor.isModified()) {
            String s = Messages.getInstance().getString("TVEPaymentFormList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_form_platnosci");

            if (locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVEPaymentFormList.Pytanie"),
                    s) != IUiToolkit.AnswerType.YES) {
                return;
            }
        }

        // Discards the list editor's pending changes before the window closes.
        payEditor.cancelChanges();

        if (locCont != null) {
            locCont.close();
        }

        payEditor = null;
        locCont = null;

        clearKeyboardContext();
    }

    /**
     * Throws EVisualEditingException instead of returning a size.
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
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
    public Point getHintLocation() {
        return null;
    }

    @Override
    public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
        // A fresh keyboard context is created on each create call. Every setVirtualKey call below
        // registers its key in it, and setKeyboardContext activates it.
        locContext = new TKbdContext();
        this.locCont = locCont;

        this.locCont.getContentPane().setLayout(new BorderLayout());

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        okBtn = locUiToolkit.createIconedKeyButton(locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // Binds the save key's definitions into locContext, so pressing that key triggers this
        // button while the context is active.
        okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        okBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Zapisz"));
        okBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                accept();
            }
        });
        panel.add(okBtn);

        cancelBtn = locUiToolkit.createIconedKeyButton(locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Anuluj"));
        cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Any EVisualEditingException from cancel is swallowed, so clicking this button
                // neither reports nor propagates it.
                try {
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }
            }
        });
        panel.add(cancelBtn);

        this.locCont.getContentPane().add(panel, BorderLayout.SOUTH);

        JPanel panel1 = new JPanel(new SpringLayout());
        // The table model reads its rows from payEditor, so every change made through the list
        // editor shows up on the next revalidate. The three message strings become the column
        // headers.
        tbl = new JTable(TRetailPaymentFormFactory.createPaymentFormListTableModel(
                payEditor,
                Messages.getInstance().getString("TVEPaymentFormList.Nazwa"),
                Messages.getInstance().getString("TVEPaymentFormList.Typ"),
                Messages.getInstance().getString("TVEPaymentFormList.Reszta")));
        tbl.setPreferredScrollableViewportSize(new Dimension(300, 250));
        // Column index 2 is the third of the three header columns above, narrowed to a preferred
        // 50 pixels.
        tbl.getColumnModel().getColumn(2).setPreferredWidth(50);
        tbl.setFont(locTableFont);
        // Rows are 6 pixels taller than the font size; for example, a 12-point table font gives
        // 18-pixel rows.
        tbl.setRowHeight(locTableFont.getSize() + 6);
        // Single selection lets getSelectedRow name the one row that edit and delete act on.
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getTableHeader().setFont(locTableFont);
        tbl.getTableHeader().setReorderingAllowed(false);
        tbl.addMouseListener(new TTabMouseListener());

        JScrollPane scroll = new JScrollPane(tbl);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        panel1.add(scroll);

        // Lays out the scroll pane as a grid of 1 row by 1 column.
        TSpringUtilities.makeCompactGrid(panel1, 1, 1, 10, 10, 10, 10);

        this.locCont.getContentPane().add(panel1, BorderLayout.CENTER);

        JPanel panel2 = new JPanel(new SpringLayout());

        addBtn = locUiToolkit.createIconedKeyButton(locIconAdd, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
        addBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Dodaj"));
        addBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                add();
            }
        });

        editBtn = locUiToolkit.createIconedKeyButton(locIconEdit, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
        editBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Edytuj"));
        editBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                // Passes -1 when no row is selected, leaving the list editor's getItemEditor to
                // handle that index.
                edit(tbl.getSelectedRow());
            }
        });

        delBtn = locUiToolkit.createIconedKeyButton(locIconRemove, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
        delBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Usun"));
        delBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                del(tbl.getSelectedRow());
            }
        });

        panel2.add(addBtn);
        panel2.add(editBtn);
        panel2.add(delBtn);

        // Stacks the add, edit and delete buttons as 3 rows in 1 column on the right side of the
        // window.
        TSpringUtilities.makeCompactGrid(panel2, 3, 1, 10, 10, 10, 10);

        this.locCont.getContentPane().add(panel2, BorderLayout.EAST);

        this.locCont.setTitle(Messages.getInstance().getString("TVEPaymentFormList.Lista_form_platnosci"));

        // Runs last because it needs every button to exist. A read-only list disables save, add
        // and delete and relabels edit as a preview, which stays enabled so items can still be
        // opened.
        enableDisable(!payEditor.isListReadOnly());
    }

    /**
     * Like getHintSize, this throws instead of naming a component to focus.
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    @Override
    public void setKeyboardContext() {
        // Does nothing before create, because locContext is built there.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        // Called by accept and cancel after closing, so the window's keys stop acting once it is
        // gone.
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean isVisible) {
    }

    /**
     * Podwójne kliknięcie w wiersz tabeli otwiera edycję zaznaczonej pozycji
     */
    private class TTabMouseListener implements MouseListener {

        /**
         * A double click opens the editor for the selected row. The first click of the pair has
         * already selected the row under the pointer, so getSelectedRow returns it.
         */
        @Override
        public void mouseClicked(MouseEvent e) {
            // Single clicks only change the selection, which the JTable handles itself.
            if (e.getClickCount() == 2) {
                edit(tbl.getSelectedRow());
            }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

    }
    
    /**
     * tworzenie edytora pojedynczej formy płatności, a nie całej listy
     */
    private IVisualEditor createPaymentFormEditorDialog( IPaymentFormEditor mfEditor, TMonChangeSet monChSet) {
        // The item dialog is editable only when the list is not read-only; the isEditable field
        // has no part in this. monChSet is null for new items and a fresh change set for edits.
        IVisualEditor ve = new TVEPaymentForm(
                locUiToolkit,
                mfEditor,
                locStdAcceptAll,
                locStdCancel,
                locIconYes,
                locIconCancel,
                locLblFont,
                locTxtFont,
                !payEditor.isListReadOnly(),
                monChSet
        );
        return ve;
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Used by add, del and accept when isEditable is false. It shows an info message rather than
     * an error, and the caller then returns without changing anything.
     */
    private void showNotEditableMessage() {
        locUiToolkit.showInfoMessage(
                Messages.getInstance().getString("TVEPaymentFormList.Edycja_zablokowana"),
                Messages.getInstance().getString("TVEPaymentFormList.Nie_mozna_edytowac_listy_form_platnosci"));
    }

    /**
     * The null checks let this run before create has built the buttons. cancelBtn is never
     * disabled, so the window can always be closed.
     */
    private void enableDisable(boolean isEnabled) {
        if (okBtn != null) {
            okBtn.setEnabled(isEnabled);
        }
        if (delBtn != null) {
            delBtn.setEnabled(isEnabled);
        }
        // In a disabled state the edit button keeps working but gets a preview label instead.
        // Enabling it again later does not restore the original label.
        if ((editBtn != null) && (!isEnabled)) {
            editBtn.setText(Messages.getInstance().getString("TVEPaymentFormList.Podglad"));
        }
        if (addBtn != null) {
            addBtn.setEnabled(isEnabled);
        }
    }
    
}

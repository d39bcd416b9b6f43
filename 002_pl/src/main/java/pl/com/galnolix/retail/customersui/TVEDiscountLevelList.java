/*
 * Shows a list of discount levels as a table in a window, with add, edit, delete and exit buttons
 * that are also bound to virtual keys. The container calls create, which sets up the keyboard
 * context and builds the whole panel tree lazily through the getters. Add and edit open a
 * TVEDiscountLevel editor in a modal dialog, and delete asks for confirmation first. All three
 * change the list through the shared IDiscountLevelListEditor, log a monitoring event when a
 * monitor is present, and then refresh the table and container. Cancel closes the container and
 * drops the reference to it.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.IDiscountLevelEditor;
import pl.com.galnolix.retail.customers.IDiscountLevelListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Visual editor for the discount level list. Every widget field is null until its getter first
 * builds it, and the getters are first reached from create.
 */
class TVEDiscountLevelList implements IVisualEditor {

    private JPanel panMain = null;
    private JPanel panSouth = null;
    private TIconedKeyButton btnCancel = null;
    private JScrollPane jScrollPane = null;
    private JTable tbl = null;
    private JPanel panEast = null;
    private TIconedKeyButton btnAdd = null;
    private TIconedKeyButton btnEdit = null;
    private TIconedKeyButton btnDel = null;
    private JPanel panModBtns = null;
    private IVirtualKey locStdCancel = null;
    private IVirtualKey locListInsert = null;
    private IVirtualKey locListDelete = null;
    private IVirtualKey locListEditItem = null;
    private IUiToolkit locUiToolkit = null;
    private IVEDiscountLevelListConfig locConfig = null;
    /**
     * Keyboard context that the buttons' virtual keys are registered in. It stays null until
     * create runs, so setKeyboardContext does nothing before then.
     */
    private TKbdContext locContext;
    private IMonitoring locMonitoring = null;
    /**
     * Builds monitoring object ids from discount level numbers for the delete and edit events.
     */
    private IUdrIdFactory idFactory = null;
    /**
     * When false, the table gets no double-click listener and the add, delete and edit buttons are
     * disabled.
     */
    private boolean locIsEditable = false;

    /**
     * Opens the editor for the selected row on a double-click. It is attached only when the list
     * is editable.
     */
    private class TTabMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
            // A click count of 2 is a double-click. getSelectedRow returns -1 when no row is
            // selected, and that value is passed to edit unchanged.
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
     * Holds the hosting container from create until cancel. Add, edit and delete test it for null
     * before repainting, so they still work after the window is closed.
     */
    private IVisualEditorContainer locCont;
    private final IDiscountLevelListEditor editor;

    /**
     * Reads the four virtual keys from config right away, so config must not be null. The monitor
     * may be null, and then no events are logged.
     */
    TVEDiscountLevelList(IUiToolkit uiToolkit, IDiscountLevelListEditor editor,
            IVEDiscountLevelListConfig config, boolean editable, IMonitoring mon) {
        super();
        this.editor = editor;
        this.locConfig = config;
        this.locStdCancel = locConfig.getKeyCancel();
        this.locListInsert = locConfig.getKeyInsert();
        this.locListDelete = locConfig.getKeyDelete();
        this.locListEditItem = locConfig.getKeyEditItem();

        this.locUiToolkit = uiToolkit;
        this.locMonitoring = mon;
        this.locIsEditable = editable;
        this.idFactory = TUdrIdFactory.createIdFactory();
    }

    @Override
    public void cancel(boolean canceledByTime) throws EVisualEditingException {
        if (this.locCont != null) {
            this.locCont.close();
        }
        locCont = null;
    }

    /**
     * Deletes the given row after confirmation. A -1 from an empty selection is passed to the
     * editor as is.
     */
    private void del(int row) {
        // Only a NO answer aborts. Any other answer goes on to the deletion.
        if (locUiToolkit.showQuestion("",
                Messages.getInstance().getString("TVEDiscountLevelList.Czy_usunac_poziom_rabatowy")) == IUiToolkit.AnswerType.NO) {
            return;
        }
        try {
            // The event is logged before deleteItem because it reads the level number from the
            // row, which must still hold the level being removed.
            if (this.locMonitoring != null) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        idFactory.createFromIntTab(new int[]{editor.getDiscountLevelNumber(row)}),
                        TVECustomerFactory.TMonCustomerTableTypes.DiscountLevel,
                        TVECustomerFactory.TMonCustomerOperationTypes.discountLevelDelete, "");
            }
            editor.deleteItem(row);
            // revalidate lets the table pick up the changed row count from the list editor's
            // model.
            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (ECustomerEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDiscountLevelList.Blad"), e.getMessage(), e);
        }
    }

    /**
     * Creates a new level editor from the list editor and shows it in a modal dialog. No change
     * set is passed, and the dialog is always editable.
     */
    private void add() {
        try {
            IDiscountLevelEditor ie = editor.createNewItemEditor();

            TVEDiscountLevel vePntDev = new TVEDiscountLevel(locUiToolkit, ie, locConfig, null, true);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vePntDev, true);
            // isModified is read right after the dialog call returns, so an add that was cancelled
            // or left unchanged logs nothing. The event carries the new discount value with two
            // decimals, for example 5 becomes "5.00", and has no object id.
            if (this.locMonitoring != null && ie.isModified()) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        TVECustomerFactory.TMonCustomerOperationTypes.discountLevelAdd, ie.getDiscountValue().toStringFormatted("0.00"));
            }

            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (ECustomerEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDiscountLevelList.Blad"), e.getMessage(), e);
        }
    }

    /**
     * Edits the given row in a modal dialog. Changes made in the dialog are gathered in a
     * TMonChangeSet and sent with the monitoring event.
     */
    private void edit(int row) {
        try {
            IDiscountLevelEditor ie = editor.getItemEditor(row, false);
            TMonChangeSet changes = new TMonChangeSet();
            // The dialog is editable only when the list itself is not read-only. So a list shown
            // with editable true can still open levels just for viewing.
            TVEDiscountLevel vePntDev = new TVEDiscountLevel(locUiToolkit,
                    ie, locConfig, changes, !editor.isListReadOnly());
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vePntDev, true);
            // The change set filled by the dialog is attached to the event, together with the
            // level's id built from its number.
            if (this.locMonitoring != null && ie.isModified()) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        idFactory.createFromIntTab(new int[]{editor.getDiscountLevelNumber(row)}),
                        TVECustomerFactory.TMonCustomerTableTypes.DiscountLevel,
                        TVECustomerFactory.TMonCustomerOperationTypes.discountLevelEdit, "", changes);
            }
            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (ECustomerEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDiscountLevelList.Blad"), e.getMessage(), e);
        }
    }

    @Override
    public void setKeyboardContext() {
        // The null check covers calls made before create, when no context exists yet.
        if (this.locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean afterSet) {
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return this.getTbl();
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return false;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // No fixed size is offered. Every call throws, so the container has to handle the
        // exception and size the window itself.
        throw new EVisualEditingException("");
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    @Override
    public void create(IVisualEditorContainer c) throws EVisualEditingException {
        locContext = new TKbdContext();
        locCont = c;
        locCont.getContentPane().add(this.getPanMain());
        locCont.setTitle(Messages.getInstance().getString("TVEDiscountLevelList.Poziomy_rabatow"));
    }

    private JPanel getPanMain() {
        if (panMain == null) {
            panMain = new JPanel();
            panMain.setLayout(new BorderLayout());
            // setSize gives only an initial size. Under the container's layout the BorderLayout
            // areas decide the final geometry.
            panMain.setSize(new Dimension(456, 185));
            panMain.add(getPanSouth(), BorderLayout.SOUTH);
            panMain.add(getJScrollPane(), BorderLayout.CENTER);
            panMain.add(getPanModBtns(), BorderLayout.EAST);
        }
        return panMain;
    }

    private JPanel getPanSouth() {
        if (panSouth == null) {
            panSouth = new JPanel();
            panSouth.setLayout(new FlowLayout());
            panSouth.add(getBtnCancel(), null);
        }
        return panSouth;
    }

    /**
     * Exit button. It shows the configured cancel icon and key text and closes the window through
     * cancel(false).
     */
    private TIconedKeyButton getBtnCancel() {
        if (btnCancel == null) {
            btnCancel = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
            btnCancel.setText(Messages.getInstance().getString("TVEDiscountLevelList.Wyjscie"));
            btnCancel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // cancel only closes the container, and any EVisualEditingException it
                        // throws is ignored here.
                        cancel(false);
                    } catch (EVisualEditingException e1) {
                    }
                }
            });
        }
        return btnCancel;
    }

    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            jScrollPane.setViewportView(getTbl());
        }
        return jScrollPane;
    }

    private JTable getTbl() {
        if (tbl == null) {
            tbl = new JTable();
            // The table model is built from the list editor's list definition. This is why
            // revalidate after an edit shows the new data.
            tbl.setModel(TCustomersFactory.createDiscountLevelTableModel(editor.getListDefinition()));
            tbl.setPreferredScrollableViewportSize(new Dimension(250, 250));
            tbl.setFont(locConfig.getFontTable());
            // Row height follows the table font with 6 pixels of padding, so a 12 point font gives
            // 18 pixel rows.
            tbl.setRowHeight(locConfig.getFontTable().getSize() + 6);
            // Single selection keeps getSelectedRow well defined for the edit and delete actions.
            tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tbl.getTableHeader().setFont(locConfig.getFontTable());
            tbl.getTableHeader().setReorderingAllowed(false);
            if (locIsEditable) {
                tbl.addMouseListener(new TTabMouseListener());
            }

            // Right-aligns the first two columns. The model must therefore have at least two
            // columns, or getColumn throws.
            tbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(JLabel.RIGHT));
            tbl.getColumnModel().getColumn(1).setCellRenderer(new TCellRenderer(JLabel.RIGHT));
        }
        return tbl;
    }

    private JPanel getPanEast() {
        if (panEast == null) {
            // These constraints place Edit in grid row 1, between Add in row 0 and Delete in row
            // 3. All three buttons stretch horizontally and have the same padding and insets.
            GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
            gridBagConstraints21.gridy = 1;
            gridBagConstraints21.ipadx = 15;
            gridBagConstraints21.ipady = 3;
            gridBagConstraints21.gridwidth = 1;
            gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints21.insets = new Insets(5, 5, 0, 5);
            gridBagConstraints21.gridx = 0;
            GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
            // Delete sits in row 3, which leaves row 2 empty, and it spans two columns.
            gridBagConstraints2.gridy = 3;
            gridBagConstraints2.ipadx = 15;
            gridBagConstraints2.ipady = 3;
            gridBagConstraints2.gridwidth = 2;
            gridBagConstraints2.gridheight = 1;
            gridBagConstraints2.weightx = 0.0D;
            gridBagConstraints2.anchor = GridBagConstraints.CENTER;
            gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.insets = new Insets(5, 5, 0, 5);
            gridBagConstraints2.gridx = 0;
            GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.ipadx = 15;
            gridBagConstraints1.ipady = 3;
            gridBagConstraints1.gridwidth = 1;
            gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
            gridBagConstraints1.gridy = 0;
            panEast = new JPanel();
            panEast.setLayout(new GridBagLayout());
            panEast.add(getBtnAdd(), gridBagConstraints1);
            panEast.add(getBtnDel(), gridBagConstraints2);
            panEast.add(getBtnEdit(), gridBagConstraints21);
            // This runs after all three buttons exist, so none of the null checks in enableDisable
            // skip a button.
            enableDisable(this.locIsEditable);
        }
        return panEast;
    }

    private TIconedKeyButton getBtnAdd() {
        if (btnAdd == null) {
            btnAdd = locUiToolkit.createIconedKeyButton(locConfig.getIconAdd(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnAdd.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
            btnAdd.setText(Messages.getInstance().getString("TVEDiscountLevelList.Dodaj"));
            btnAdd.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    add();
                }
            });
        }
        return btnAdd;
    }

    private TIconedKeyButton getBtnEdit() {
        if (btnEdit == null) {
            btnEdit = locUiToolkit.createIconedKeyButton(locConfig.getIconEdit(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnEdit.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
            btnEdit.setText(Messages.getInstance().getString("TVEDiscountLevelList.Edytuj"));
            btnEdit.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Edits whatever row is selected. With no selection this passes -1.
                    edit(tbl.getSelectedRow());
                }
            });
        }
        return btnEdit;
    }

    private TIconedKeyButton getBtnDel() {
        if (btnDel == null) {
            btnDel = locUiToolkit.createIconedKeyButton(locConfig.getIconDelete(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            btnDel.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
            btnDel.setText(Messages.getInstance().getString("TVEDiscountLevelList.Usun"));
            btnDel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Deletes whatever row is selected. With no selection this passes -1 after the
                    // confirmation.
                    del(tbl.getSelectedRow());
                }
            });
        }
        return btnDel;
    }

    private JPanel getPanModBtns() {
        if (panModBtns == null) {
            panModBtns = new JPanel();
            panModBtns.setLayout(new BorderLayout());
            // Putting the button panel at NORTH keeps the buttons at the top of the east side
            // rather than stretched down the whole height.
            panModBtns.add(getPanEast(), BorderLayout.NORTH);
        }
        return panModBtns;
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
     * Sets add and delete to the given state. The edit button is only ever switched off here,
     * never switched on.
     */
    private void enableDisable(boolean enabled) {
        if (btnAdd != null) {
            btnAdd.setEnabled(enabled);
        }
        if (btnDel != null) {
            btnDel.setEnabled(enabled);
        }
        // the edit button stays available for read-only browsing unless editing is disabled
        if (btnEdit != null && enabled == false) {
            btnEdit.setEnabled(enabled);
        }
    }
}

/*
 * Shows the operator list in a two-column table (login and family name) and runs in one of two
 * modes chosen by the constructor: managing operators through add, edit and delete buttons, or
 * choosing one operator and writing its row index into a property. The container calls create to
 * build the components and the table, and create must run before any button, mouse or keyboard
 * action can reach add, edit, del or choose. Item editing opens a TVEOperator in a modal dialog
 * through the toolkit. A data-change listener installed at construction repaints the table when
 * the list changes. Both cancel and choose dispose the list editor, close the container, null both
 * references and clear the keyboard context.
 */
package pl.com.galnolix.retail.operatorui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.databuffer.ITableModelColumnDef;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.operators.EOperatorEditingException;
import pl.com.galnolix.retail.operators.IOperatorEditor;
import pl.com.galnolix.retail.operators.IOperatorListEditor;
import pl.com.galnolix.retail.operators.IPropertyOperatorDef;
import pl.com.galnolix.retail.operators.TOperatorTableModel;
import pl.com.galnolix.retail.operators.TOperatorsFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

class TVEOperatorList implements IVisualEditor {

    private IVEOperatorListConfig locCfg = null;
    private IUiToolkit locUiToolkit = null;
    private IVisualEditorContainer locCont = null;
    private IOperatorListEditor operEditor = null;
    private JTable tbl = null;
    private JButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    /**
     * Set only by the choosing constructor; choose writes the selected index into it.
     */
    private IPropertyOperatorDef property = null;
    IVirtualKey locStdAcceptAll = null;
    IVirtualKey locStdCancel = null;
    IVirtualKey locStdOk = null;
    IVirtualKey locListInsert = null;
    IVirtualKey locListDelete = null;
    IVirtualKey locListEditItem = null;
    /**
     * Guards add and del only; edit takes its editability from the list editor's read-only flag
     * instead.
     */
    private boolean isEditable = true;
    /**
     * True in choosing mode: create then adds the choose button and skips the add, edit and delete
     * column.
     */
    private boolean locChoose = false;
    /**
     * Created in create, so it is null before that; the virtual keys of the exit, add, edit and
     * delete buttons are registered in it.
     */
    private TKbdContext locContext;
    private IMonitoring locMonitoring;

    @Override
    public void onVisibilitySet(boolean p) {
    }

    /**
     * Double-click edits in both modes; in choosing mode it opens the item editor and does not
     * choose.
     */
    private class TTabMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent arg0) {
            if (arg0.getClickCount() == 2) {
                edit(tbl.getSelectedRow());
            }
        }

        @Override
        public void mouseEntered(MouseEvent arg0) {
        }

        @Override
        public void mouseExited(MouseEvent arg0) {
        }

        @Override
        public void mousePressed(MouseEvent arg0) {
        }

        @Override
        public void mouseReleased(MouseEvent arg0) {
        }
    }

    /**
     *
     * @param locUiToolkit
     * @param operEditor
     * @param locCfg
     * @param isEditable
     * @param locMonitoring
     */
    TVEOperatorList(final IUiToolkit locUiToolkit, IOperatorListEditor operEditor,
            IVEOperatorListConfig locCfg, boolean isEditable, IMonitoring locMonitoring) {
        super();
        this.locUiToolkit = locUiToolkit;
        property = null;
        this.operEditor = operEditor;
        locChoose = false;

        this.locCfg = locCfg;

        // Keys are only read from the config here; they are bound to buttons in create.
        locStdAcceptAll = this.locCfg.getKeyAcceptAll();
        locStdCancel = this.locCfg.getKeyCancel();
        locStdOk = this.locCfg.getKeyOk();
        locListInsert = this.locCfg.getKeyListInsert();
        locListDelete = this.locCfg.getKeyListDelete();
        locListEditItem = this.locCfg.getListEdit();
        this.isEditable = isEditable;
        this.locMonitoring = locMonitoring;

        // The listener stays on the list definition until cancel removes it.
        initListener();
    }

    /**
     *
     * @param locUiToolkit
     * @param property
     * @param locCfg
     * @param isEditable
     */
    TVEOperatorList(final IUiToolkit locUiToolkit, IPropertyOperatorDef property,
            IVEOperatorListConfig locCfg, boolean isEditable) {
        super();
        this.locUiToolkit = locUiToolkit;
        this.locCfg = locCfg;

        this.property = property;
        // The list editor is taken from the property, so the list shown is the property's own list
        // of operators.
        this.operEditor = property.getOperatorListEditor();

        locChoose = true;

        locStdAcceptAll = this.locCfg.getKeyAcceptAll();
        locStdCancel = this.locCfg.getKeyCancel();
        locStdOk = this.locCfg.getKeyOk();
        locListInsert = this.locCfg.getKeyListInsert();
        locListDelete = this.locCfg.getKeyListDelete();
        locListEditItem = this.locCfg.getListEdit();
        // This constructor leaves locMonitoring null, so add, del and edit pass no monitoring on.
        this.isEditable = isEditable;

        initListener();
    }

    /**
     * Each callback only revalidates and repaints, because the table model built in create reads
     * the same list definition that raised the event.
     */
    private void initListener() {
        operEditor.getListDefinition().setTableDataChangeListener(new ITableDataChangeListener() {

            public void clearAllFilters() {
                tbl.revalidate();
                tbl.repaint();
            }

            public void updateData() {
                tbl.revalidate();
                tbl.repaint();
            }

            public void clearFilter(String fieldName) {
                tbl.revalidate();
                tbl.repaint();
            }

            public void setFilter(String fieldName) {
                tbl.revalidate();
                tbl.repaint();
            }

            public void setSort(String name, ColumnSortType type) {
                tbl.revalidate();
                tbl.repaint();
            }
        });
    }

    /**
     * Created only in managing mode and null otherwise, which is why enableDisable checks each for
     * null.
     */
    private TIconedKeyButton addBtn = null;
    private TIconedKeyButton editBtn = null;
    private TIconedKeyButton delBtn = null;

    private void add() {
        if (!isEditable) {
            showNotEditableMessage();
            return;
        }
        // The selection is saved before the dialog opens and restored by setRow afterwards; with
        // nothing selected it is -1.
        int locRowId = tbl.getSelectedRow();

        try {
            IOperatorEditor ie = (operEditor.createNewItemEditor());
            TVEOperator td = new TVEOperator(locUiToolkit, ie, locCfg, isEditable, locMonitoring);
            // The new item editor comes from createNewItemEditor and is opened modally; isEditable
            // is passed on to it.
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(td, true);
            setRow(locRowId);
        } catch (EOperatorEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getMessage(), e);
        }
    }

    /**
     *
     * @param index
     */
    private void choose(int index) {
        // -1 is JTable's value for no selected row; the user gets an info message and the dialog
        // stays open.
        if (index == -1) {
            locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEOperatorList.INFO"), Messages.getInstance().getString("TVEOperatorList.Nie_wybrano_operatora"));
            return;
        }
        // The index is the table row number; no sorter is set on the table, so it is used as it
        // stands.
        property.setValueAsListIndex(index);

        // The same teardown as cancel, except that the data-change listener is not detached here.
        if (operEditor != null) {
            operEditor.dispose();
        }
        if (locCont != null) {
            locCont.close();
        }
        operEditor = null;
        locCont = null;
        clearKeyboardContext();
    }

    /**
     *
     * @param index
     */
    private void del(int index) {
        if (!isEditable) {
            showNotEditableMessage();
            return;
        }
        try {
            // The question is the localized prefix, then the operator's name, then " ?".
            final String question = Messages.getInstance().getString("TVEOperatorList.Czy_na_pewno_usunac_operatora") + operEditor.getItemName(index) + " ?";
            if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVEOperatorList.Pytanie"), question) != IUiToolkit.AnswerType.YES) {
                return;
            }
            // monitoring - usunięcie operatora
            if (locMonitoring != null) {
                // The id is read before deleteItem, while the index still points at the operator
                // being removed.
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef, operEditor.getIdAt(index), TVEOperatorFactory.TMonOperatorTableTypes.Operator,
                        TVEOperatorFactory.TMonOperatorOperationTypes.OperatorDelete, "");
            }
            // Runs only after a YES answer; any other answer returns before the monitoring event
            // and the deletion.
            operEditor.deleteItem(index);
            // Focus goes back to the table so keyboard navigation continues after the confirmation
            // dialog.
            tbl.requestFocus(true);
        } catch (EOperatorEditingException e) {
            // The cause's message is shown when there is one, otherwise the exception's own
            // message.
            if (e.getCause() != null) {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getCause().getMessage(), e);
            } else {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getMessage(), e);
            }
        }
    }

    /**
     *
     * @param index
     */
    private void edit(int index) {
        try {
            IOperatorEditor ie = (operEditor.getItemEditor(index, false));
            // Editability comes from the list's read-only flag, so a read-only list opens its
            // items for viewing only.
            TVEOperator td = new TVEOperator(locUiToolkit, ie, locCfg, !operEditor.isListReadOnly(), locMonitoring);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(td, true);
            tbl.requestFocus(true);
        } catch (EOperatorEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getMessage(), e);
        }
    }

    @Override
    public void cancel(boolean isModal) throws EVisualEditingException {
        // The container is closed first, then the listener is detached before dispose, so later
        // list events no longer reach the table.
        if (locCont != null) {
            locCont.close();
        }
        if (operEditor != null) {
            operEditor.getListDefinition().setTableDataChangeListener(null);
            operEditor.dispose();
        }
        // With both fields null, a second call skips the close and dispose and only clears the
        // keyboard context again.
        operEditor = null;
        locCont = null;
        clearKeyboardContext();
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    /**
     *
     * @param row
     */
    private void setRow(int row) {
        // Scrolls the row into view and moves the selection model's anchor and lead to it.
        tbl.scrollRectToVisible(tbl.getCellRect(row, 0, true));
        tbl.getSelectionModel().setAnchorSelectionIndex(row);
        tbl.getSelectionModel().setLeadSelectionIndex(row);
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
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
    public void create(IVisualEditorContainer locCont) throws EVisualEditingException {
        // The container is kept so that cancel and choose can close it later.
        this.locCont = locCont;
        this.locCont.getContentPane().setLayout(new BorderLayout());

        locContext = new TKbdContext();
        {
            {
                JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
                // The choose button exists only in choosing mode; the exit button is built in both
                // modes.
                if (locChoose) {
                    okBtn = new JButton(Messages.getInstance().getString("TVEOperatorList.Wybierz"), locCfg.getIconYes().getIcon(37, false));
                    okBtn.setFont(this.locCfg.getButtonFont());
                    okBtn.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            choose(tbl.getSelectedRow());
                        }
                    });
                    panel.add(okBtn);
                }
                cancelBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
                // The exit button's virtual key is registered in locContext, which
                // setKeyboardContext installs on the keyboard.
                cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
                cancelBtn.setFont(this.locCfg.getButtonFont());
                cancelBtn.setText(Messages.getInstance().getString("TVEOperatorList.Wyjscie"));
                cancelBtn.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // The argument is not read by cancel; an exception from it is ignored.
                            cancel(false);
                        } catch (EVisualEditingException e1) {
                            // nic do zrobienia
                        }
                    }
                });

                panel.add(cancelBtn);
                this.locCont.getContentPane().add(panel, java.awt.BorderLayout.SOUTH);
            }
        }
        {
            JPanel panel = new JPanel(new SpringLayout());
            {
                {
                    // The model wraps the list definition, and the column map picks which fields
                    // appear: Login first, FamilyName second.
                    final TOperatorTableModel operatorTableModel = TOperatorsFactory.createOperatorTableModel(operEditor.getListDefinition());
                    final ITableModelColumnDef[] colDef = new ITableModelColumnDef[2];
                    colDef[0] = TDataBufferFactory.createColumnDef("Login", Messages.getInstance().getString("TVEOperatorList.Identyfikator"));
                    colDef[1] = TDataBufferFactory.createColumnDef("FamilyName", Messages.getInstance().getString("TVEOperatorList.Nazwisko"));
                    operatorTableModel.setColumnsMap(colDef);

                    tbl = new JTable(operatorTableModel);
                    // Choosing mode has no button column on the right, so the table gets a
                    // slightly larger viewport, 270 by 300 against 260 by 250.
                    if (locChoose) {
                        tbl.setPreferredScrollableViewportSize(new Dimension(270, 300));
                    } else {
                        tbl.setPreferredScrollableViewportSize(new Dimension(260, 250));
                    }
                    tbl.setFont(this.locCfg.getTableFont());
                    // The row height is the table font size plus 6, for example a 14-point font
                    // gives rows 20 pixels high.
                    tbl.setRowHeight(this.locCfg.getTableFont().getSize() + 6);
                    // Single selection, so getSelectedRow gives the one row that edit, del and
                    // choose act on.
                    tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    tbl.getTableHeader().setFont(this.locCfg.getTextFieldFont());
                    tbl.addMouseListener(new TTabMouseListener());
                }

                final JScrollPane scrollPane = new JScrollPane(tbl);
                // The vertical scrollbar always shows, so its width is reserved even when all rows
                // fit.
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                panel.add(scrollPane);
                TSpringUtilities.makeCompactGrid(panel, 1, 1, 10, 10, 10, 10);
                this.locCont.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
            }

            // With auto-resize off the fixed widths below hold: 100 plus 160 gives 260, the
            // managing-mode viewport width.
            tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            tbl.getTableHeader().setReorderingAllowed(false);
            tbl.getColumnModel().getColumn(0).setPreferredWidth(100);
            tbl.getColumnModel().getColumn(1).setPreferredWidth(160);
            TSpringUtilities.makeCompactGrid(panel, 1, 1, 10, 10, 10, 10);
            this.locCont.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
        }

        // Add, edit and delete form one column of three rows on the east side, each bound to its
        // own virtual key.
        if (!locChoose) {
            {
                JPanel panel = new JPanel(new SpringLayout());
                {
                    addBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconListInsert(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
                    addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
                    addBtn.setText(Messages.getInstance().getString("TVEOperatorList.Dodaj"));
                    addBtn.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            add();
                        }
                    });
                    editBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconEdit(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
                    editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
                    editBtn.setText(Messages.getInstance().getString("TVEOperatorList.Edytuj"));
                    editBtn.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            edit(tbl.getSelectedRow());
                        }
                    });
                    delBtn = locUiToolkit.createIconedKeyButton(locCfg.getIconListDelete(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
                    delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
                    delBtn.setText(Messages.getInstance().getString("TVEOperatorList.Usun"));
                    delBtn.addActionListener(new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent arg0) {
                            del(tbl.getSelectedRow());
                        }
                    });

                    panel.add(addBtn);
                    panel.add(editBtn);
                    panel.add(delBtn);

                    // Three rows and one column, with 10-pixel insets and gaps, stack the buttons
                    // vertically.
                    TSpringUtilities.makeCompactGrid(panel, 3, 1, 10, 10, 10, 10);
                    this.locCont.getContentPane().add(panel, java.awt.BorderLayout.EAST);
                }
            }

        }

        this.locCont.setTitle(Messages.getInstance().getString("TVEOperatorList.Lista_operatorow"));

        // Called last, after every button that exists has been created, so each one gets its
        // enabled state.
        enableDisable(!operEditor.isListReadOnly());
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return tbl;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public void setKeyboardContext() {
        // Skipped before create, while no context exists yet.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    private void showNotEditableMessage() {
        locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEOperatorList.Edycja_zablokowana"), Messages.getInstance().getString("TVEOperatorList.Nie_mozna_edytowac_listy_operatorow"));
    }

    /**
     * When b is false, choose, add and delete are disabled, while edit stays enabled but is
     * relabelled as preview.
     */
    private void enableDisable(boolean b) {
        if (okBtn != null) {
            okBtn.setEnabled(b);
        }
        if (addBtn != null) {
            addBtn.setEnabled(b);
        }
        if (delBtn != null) {
            delBtn.setEnabled(b);
        }
        // Only the read-only case changes the text; when b is true the label set in create stays.
        if (editBtn != null && !b) {
            editBtn.setText(Messages.getInstance().getString("TVEOperatorList.Podglad"));
        }
    }
}

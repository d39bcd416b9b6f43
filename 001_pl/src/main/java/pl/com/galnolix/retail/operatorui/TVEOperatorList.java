/*
 * Shows operators in a two-column table (login and family name) backed by an operator list editor,
 * in one of two modes chosen by the constructor. In management mode an east-side panel adds, edits
 * and deletes items through modal per-operator dialogs. In choose mode a select button writes the
 * chosen row index into a property. The constructors store the config, read the virtual keys and
 * register a change listener that repaints the table, but create must run before any callback or
 * action, since it builds the table those paths use. choose and cancel both dispose the list
 * editor, close the container, null both references and clear the keyboard context.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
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

/**
 * Visual editor that asks its container for a modal, non-resizable, decorated window with no
 * sticky component and no preferred location.
 */
class TVEOperatorList implements IVisualEditor {

    /**
     * Source of the virtual keys, icons and fonts used by both constructors and create.
     */
    private IVEOperatorListConfig locCfg = null;
    private IUiToolkit locUiToolkit = null;
    private IVisualEditorContainer locCont = null;
    private static final long serialVersionUID = 1l;
    private IOperatorListEditor operEditor = null;
    private JTable tbl = null;
    private JButton okBtn = null;
    private TIconedKeyButton cancelBtn = null;
    private IPropertyOperatorDef property = null;
    IVirtualKey locStdAcceptAll = null;
    IVirtualKey locStdCancel = null;
    IVirtualKey locStdOk = null;
    IVirtualKey locListInsert = null;
    IVirtualKey locListDelete = null;
    IVirtualKey locListEditItem = null;
    /**
     * True only when built from a property; create then shows the select button and omits the add,
     * edit and delete panel.
     */
    private boolean locChoose = false;
    /**
     * Keyboard context created in create; the cancel and list buttons bind their virtual keys to
     * it, and setKeyboardContext does nothing while it is still null.
     */
    private TKbdContext locContext;

    /**
     * Management mode: there is no property, and choose is only wired to the select button, which
     * create adds only in choose mode.
     */
    TVEOperatorList(IUiToolkit locUiToolkit, IOperatorListEditor operEditor, IVEOperatorListConfig locCfg) {
        this.locUiToolkit = locUiToolkit;
        this.property = null;
        this.operEditor = operEditor;
        this.locChoose = false;
        this.locCfg = locCfg;
        this.locStdAcceptAll = this.locCfg.getKeyAcceptAll();
        this.locStdCancel = this.locCfg.getKeyCancel();
        this.locStdOk = this.locCfg.getKeyOk();
        this.locListInsert = this.locCfg.getKeyListInsert();
        this.locListDelete = this.locCfg.getKeyListDelete();
        this.locListEditItem = this.locCfg.getListEdit();
        initListener();
    }

    /**
     * Choose mode: the list editor comes from the property, which later receives the selected row
     * index.
     */
    TVEOperatorList(IUiToolkit locUiToolkit, IPropertyOperatorDef property, IVEOperatorListConfig locCfg) {
        this.locUiToolkit = locUiToolkit;
        this.locCfg = locCfg;
        this.property = property;
        this.operEditor = property.getOperatorListEditor();
        this.locChoose = true;
        this.locStdAcceptAll = this.locCfg.getKeyAcceptAll();
        this.locStdCancel = this.locCfg.getKeyCancel();
        this.locStdOk = this.locCfg.getKeyOk();
        this.locListInsert = this.locCfg.getKeyListInsert();
        this.locListDelete = this.locCfg.getKeyListDelete();
        this.locListEditItem = this.locCfg.getListEdit();
        initListener();
    }

    /**
     * Each notification from the list definition (filter change, sort change or data update)
     * revalidates and repaints the table, so the JTable re-reads its model; the callbacks
     * dereference tbl, which is assigned only in create.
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

            public void clearFilter(String property) {
                tbl.revalidate();
                tbl.repaint();
            }

            public void setFilter(String property) {
                tbl.revalidate();
                tbl.repaint();
            }

            public void setSort(String property, ITableDataChangeListener.ColumnSortType columnSortType) {
                tbl.revalidate();
                tbl.repaint();
            }
        });
    }

    /**
     * Captures the selected row before opening the dialog, because the modal call blocks until the
     * new-operator editor closes. Afterwards it scrolls back to that row index rather than to the
     * new item.
     */
    private void add() {
        int selectedRow = tbl.getSelectedRow();
        try {
            IOperatorEditor operatorCopy = operEditor.createNewItemEditor();
            TVEOperator operatorEditor = new TVEOperator(locUiToolkit, operatorCopy, locCfg);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(operatorEditor, true);
            setRow(selectedRow);
        } catch (EOperatorEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getMessage(), e);
        }
    }

    /**
     * JTable reports -1 when no row is selected; the user is then told nothing was chosen and the
     * window stays open. Otherwise the index is stored in the property before the editor is
     * disposed and the container is closed.
     */
    private void choose(int select) {
        if (select != -1) {
            property.setValueAsListIndex(select);
        } else {
            locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVEOperatorList.INFO"), Messages.getInstance().getString("TVEOperatorList.Nie_wybrano_operatora"));
            return;
        }
        if (operEditor != null) {
            operEditor.dispose();
        }
        if (locCont != null) {
            locCont.close();
        }
        operEditor = null;
        locCont = null;
        this.clearKeyboardContext();
    }

    /**
     * The confirmation text is the localized prompt followed by the item's name and " ?". Any
     * answer other than YES leaves the list untouched.
     */
    private void del(int selectedRow) {
        try {
            String question = Messages.getInstance().getString("TVEOperatorList.Czy_na_pewno_usunac_operatora");
            question += operEditor.getItemName(selectedRow) + " ?";
            if (locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVEOperatorList.Pytanie"), question)
                    != IUiToolkit.AnswerType.YES) {
                return;
            }
            operEditor.deleteItem(selectedRow);
            tbl.requestFocus(true);
        } catch (EOperatorEditingException e) {
            // Prefers the cause's message when one is wrapped, so the user sees the underlying
            // failure rather than the wrapper's text.
            if (e.getCause() != null) {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getCause().getMessage(), e);
            } else {
                locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getMessage(), e);
            }
        }
    }

    /**
     * Opens the selected item's editor as a blocking modal dialog, then returns focus to the table
     * once it closes. The button and the double-click listener both call this with the current
     * selection.
     */
    private void edit(int selectedRow) {
        try {
            IOperatorEditor ope = operEditor.getItemEditor(selectedRow);
            TVEOperator operatorEditor = new TVEOperator(locUiToolkit, ope, locCfg);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(operatorEditor, true);
            tbl.requestFocus(true);
        } catch (EOperatorEditingException e) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEOperatorList.Blad"), e.getMessage(), e);
        }
    }

    /**
     * The force flag is not consulted. The container is closed first, and the listener is detached
     * before dispose, so the list definition no longer calls back into this table afterwards.
     */
    public void cancel(boolean force) throws EVisualEditingException {
        if (locCont != null) {
            locCont.close();
        }
        if (operEditor != null) {
            operEditor.getListDefinition().setTableDataChangeListener(null);
            operEditor.dispose();
        }
        operEditor = null;
        locCont = null;
        this.clearKeyboardContext();
    }

    /**
     * getCellRect with spacing included gives the row's full rectangle to scroll into view. Only
     * the anchor and lead indices of the selection model are set here.
     */
    private void setRow(int row) {
        tbl.scrollRectToVisible(tbl.getCellRect(row, 0, true));
        tbl.getSelectionModel().setAnchorSelectionIndex(row);
        tbl.getSelectionModel().setLeadSelectionIndex(row);
    }

    /**
     * Gives no size hint; every call throws instead.
     */
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    public Point getHintLocation() {
        return null;
    }

    /**
     * Builds the whole window and must run before any button, listener or keyboard-context call
     * that touches tbl or locContext. The context is created before the buttons because
     * setVirtualKey binds each key to it.
     */
    public void create(IVisualEditorContainer container) throws EVisualEditingException {
        locCont = container;

//Ustawnienie layout'u
        locCont.getContentPane().setLayout(new BorderLayout());

// definiowanie kontekstu dla kontrolek sterujacych
        locContext = new TKbdContext();

        JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // The select button exists only in choose mode and passes the current selection, possibly
        // -1, to choose.
        if (locChoose) {
            okBtn = new JButton(Messages.getInstance().getString("TVEOperatorList.Wybierz"), locCfg.getIconYes().getIcon(37, false));
            okBtn.setFont(locCfg.getButtonFont());
            okBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    choose(tbl.getSelectedRow());
                }
            });
            btnPanel.add(okBtn);
        }
        // The exit button calls cancel(false); any EVisualEditingException from that call is
        // swallowed in the listener.
        cancelBtn = locUiToolkit.createIconedKeyButton(
                locCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setFont(locCfg.getButtonFont());
        cancelBtn.
                setText(Messages.getInstance().getString("TVEOperatorList.Wyjscie"));
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    cancel(false);
                } catch (EVisualEditingException e) {
                }
            }
        });
        btnPanel.add(cancelBtn);
        locCont.getContentPane().add(btnPanel, BorderLayout.SOUTH);

// definiowanie tabeli
        JPanel tb = new JPanel(new SpringLayout());
        // The column defs map the model's "Login" and "FamilyName" properties to localized
        // headers, in that display order, which the width settings below rely on.
        TOperatorTableModel operTabModel = TOperatorsFactory.createOperatorTableModel(operEditor.getListDefinition());
        ITableModelColumnDef[] opercolumns = {TDataBufferFactory.createColumnDef("Login", Messages.getInstance().getString("TVEOperatorList.Identyfikator")),
            TDataBufferFactory.createColumnDef("FamilyName", Messages.getInstance().getString("TVEOperatorList.Nazwisko"))};

        operTabModel.setColumnsMap(opercolumns);
        tbl = new JTable(operTabModel);

        // Choose mode gets a slightly larger viewport, 270 by 300 pixels, against 260 by 250 when
        // the list buttons take the east side.
        if (locChoose) {
            tbl.setPreferredScrollableViewportSize(new Dimension(270, 300));
        } else {
            tbl.setPreferredScrollableViewportSize(new Dimension(260, 250));
        }
        tbl.setFont(locCfg.getTableFont());
        // Row height follows the table font with 6 pixels of padding; for example, a 14-point font
        // gives 20-pixel rows.
        tbl.setRowHeight(locCfg.getTableFont().getSize() + 6);
        // Single selection makes getSelectedRow the one row that edit, delete and choose act on.
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getTableHeader().setFont(locCfg.getTextFieldFont());
        tbl.addMouseListener(new TTabMouseListener());
        JScrollPane scrollPane = new JScrollPane(tbl);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        tb.add(scrollPane);
        TSpringUtilities.makeCompactGrid(tb, 1, 1, 10, 10, 10, 10);
        locCont.getContentPane().add(tb, BorderLayout.CENTER);

        // With auto-resize off, the preferred widths of 100 and 160 (260 in total, the management
        // viewport width) are kept, and a horizontal scroll bar appears if the columns overflow.
        tbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        tbl.getTableHeader().setReorderingAllowed(false);
        tbl.getColumnModel().getColumn(0).setPreferredWidth(100);
        tbl.getColumnModel().getColumn(1).setPreferredWidth(160);

        TSpringUtilities.makeCompactGrid(tb, 1, 1, 10, 10, 10, 10);
        locCont.getContentPane().add(tb, BorderLayout.CENTER);

// definiowanie przyciskow manipulacji lista
        if (!locChoose) {
            JPanel listPanel = new JPanel(new SpringLayout());
            TIconedKeyButton addBtn = locUiToolkit.createIconedKeyButton(
                    locCfg.getIconListInsert(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
            addBtn.
                    setText(Messages.getInstance().getString("TVEOperatorList.Dodaj"));
            addBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    add();
                }
            });

            TIconedKeyButton editBtn = locUiToolkit.createIconedKeyButton(
                    locCfg.getIconEdit(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
            editBtn.
                    setText(Messages.getInstance().getString("TVEOperatorList.Edytuj"));
            editBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    edit(tbl.getSelectedRow());
                }
            });

            TIconedKeyButton delBtn = locUiToolkit.createIconedKeyButton(
                    locCfg.getIconListDelete(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
            delBtn.
                    setText(Messages.getInstance().getString("TVEOperatorList.Usun"));
            delBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    del(tbl.getSelectedRow());
                }
            });
            listPanel.add(addBtn);
            listPanel.add(editBtn);
            listPanel.add(delBtn);
            TSpringUtilities.makeCompactGrid(listPanel, 3, 1, 10, 10, 10, 10);
            locCont.getContentPane().add(listPanel, BorderLayout.EAST);
        }
        locCont.setTitle(Messages.getInstance().getString("TVEOperatorList.Lista_operatorow"));
    }

    /**
     * The table receives initial focus, so keyboard selection works as soon as the window opens.
     */
    public Component getFocusedComponent() throws EVisualEditingException {
        return tbl;
    }

    /**
     * Activates this editor's key bindings on the shared keyboard; calls made before create leave
     * the keyboard unchanged.
     */
    public void setKeyboardContext() {
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    /**
     * Clears whatever context the keyboard holds; choose and cancel call this as their last step.
     */
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    public void onVisibilitySet(boolean visible) {
    }

    public boolean getHintUndecorated() {
        return false;
    }

    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Opens the editor on a double click in either mode, including choose mode. The first click of
     * the pair has already selected the row under the pointer, and a triple click reports a count
     * of 3, so it does not reopen the editor.
     */
    private class TTabMouseListener implements MouseListener {

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                edit(tbl.getSelectedRow());
            }
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }
    }
}

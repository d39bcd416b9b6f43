/*
 * Shows the list of discount levels in a table and lets the user add, edit or delete levels
 * through an IDiscountLevelListEditor. The table model comes from TCustomersFactory, built on the
 * editor's list definition. The Edit and Delete buttons and a double click on the table act on the
 * selected row. Add and Edit wrap an item editor from the list editor in a TVEDiscountLevel and
 * show it through the UI toolkit as a modal dialog, and after each action the table is revalidated
 * and the container repainted. As in the item dialog, create makes the keyboard context before the
 * buttons are built, so their virtual keys join it.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.IDiscountLevelListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

class TVEDiscountLevelList implements IVisualEditor {

    /**
     * Kontener, w którym zostanie umieszczony interfejs widoku
     */
    private IVisualEditorContainer locCont;
    /**
     *
     * Edytor listy poziomów rabatowych
     */
    private final IDiscountLevelListEditor editor;
    //<editor-fold desc="Elementy interfejsu użytkownika">
    private JPanel panMain = null;
    private JPanel panSouth = null;
    private TIconedKeyButton btnCancel = null;
    private JScrollPane jScrollPane = null;
    /**
     * Created lazily by getTbl. The button and mouse listeners read its selected row directly, and
     * the table exists by then because create builds the whole panel, table included, before any
     * button can be pressed.
     */
    private JTable tbl = null;
    private JPanel panEast = null;
    private TIconedKeyButton btnAdd = null;
    private TIconedKeyButton btnEdit = null;
    private TIconedKeyButton btnDel = null;
    private JPanel panModBtns = null;
    /**
     * Wirtualny klawisz anulowania akcji danego widoku.
     */
    private IVirtualKey locStdCancel = null;
    /**
     * Wirtualny klawisz wstawiania rekordu do listy poziomów rabatowych
     */
    private IVirtualKey locListInsert = null;
    /**
     * Wirtualny klawisz usuwania rekordu z listy poziomów rabatowych
     */
    private IVirtualKey locListDelete = null;
    /**
     * Wirtualny klawisz edycji rekordu na liście poziomów rabatowych
     */
    private IVirtualKey locListEditItem = null;
    /**
     * Komponent zawierający metody dostępu do elementów okna systemowego.
     */
    private IUiToolkit locUiToolkit = null;

    /**
     * Plik konfiguracyjny edytora
     */
    private IVEDiscountLevelListConfig locConfig = null;

    /**
     * Keyboard context made in create; all four buttons register their virtual keys in it, and
     * setKeyboardContext skips the switch while it is null.
     */
    private TKbdContext locContext;
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Obsługa konstruktora">
    /**
     * Obsługa konstruktora
     *
     * @param anEditor
     */
    TVEDiscountLevelList(IUiToolkit pUiToolkit, IDiscountLevelListEditor anEditor, IVEDiscountLevelListConfig pConfig) {
        super();
        this.editor = anEditor;
        //  Zapamiętaj plik konfiguracyjny edytora
        this.locConfig = pConfig;
        //  Zapamiętaj wskazania na odwzorowania klawiszy
        this.locStdCancel = locConfig.getKeyCancel();
        // Four key mappings are read at once, so the config must be non-null. They are bound to
        // buttons only when the panels are built in create.
        this.locListInsert = locConfig.getKeyInsert();
        this.locListDelete = locConfig.getKeyDelete();
        this.locListEditItem = locConfig.getKeyEditItem();
        this.locUiToolkit = pUiToolkit;
    }

    /**
     * Obsługa cancel
     */
    @Override
    public void cancel(boolean pIsForced) throws EVisualEditingException {
        //  Zwolnij zasoby okna i usuń jego odwołanie
        if (locCont != null) {
            // Closes the window without any call on the list editor; each add, edit or delete has
            // already gone through the editor on its own.
            locCont.close();
        }
        //  Usuń odwołanie do kontenera
        locCont = null;
    }

    /**
     * Deletes the row at aRow after confirmation. Only an answer of NO stops it; any other answer
     * goes on to delete. aRow comes from tbl.getSelectedRow(), which is -1 when nothing is
     * selected, and is passed on unchanged. On ECustomerEditingException the message is shown and
     * the refresh is skipped.
     */
    private void del(int aRow) {
        //  Zapytaj o potwierdzenie usunięcia poziomu rabatowego
        if (locUiToolkit.showQuestion("", Messages.getInstance().getString("TVEDiscountLevelList.Czy_usunac_poziom_rabatowy")) == IUiToolkit.AnswerType.NO) {
            //  Jesli NIE, przerwij operację usuwania
            return;
        }
        try {
            editor.deleteItem(aRow);
            //  Wyświetl liste poziomów rabatowych
            tbl.revalidate();
            // Repaints only while the window is open; after cancel locCont is null.
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDiscountLevelList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Builds a TVEDiscountLevel around a new item editor from the list editor, with the same
     * toolkit and config, and shows it. The refresh below runs once the toolkit call returns. If
     * createNewItemEditor throws ECustomerEditingException, no dialog is built and the message is
     * shown instead.
     */
    private void add() {
        try {
            //  Wyświetl kartę nowego poziomu rabatowego
            TVEDiscountLevel vEditor = new TVEDiscountLevel(locUiToolkit, editor.createNewItemEditor(), locConfig);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vEditor, true);
            //  Wyświetl liste poziomów rabatowych
            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDiscountLevelList.Blad"), ex.getMessage(), ex);
        }
    }

    /**
     * Follows the same flow as add, but for the existing item at aRow, which is the selected row
     * or -1 when there is none. A failure in getItemEditor shows a message and opens no dialog.
     */
    private void edit(int aRow) {
        try {
            //  Wyświetl edytor poziomu rabatowego
            TVEDiscountLevel vEditor = new TVEDiscountLevel(locUiToolkit, editor.getItemEditor(aRow), locConfig);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vEditor, true);
            //  Wyświetl liste poziomów rabatowych
            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            //  Wyświetl informację o błędzie edycji poziomu rabatowego
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVEDiscountLevelList.Blad"), ex.getMessage(), ex);
        }
    }

    @Override
    public void setKeyboardContext() {
        // Until create has run there is no context, so the keyboard keeps its current one.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean b) {
    }

    /**
     * Focus goes to the table, which is built here if create has not built it yet.
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        return getTbl();
    }

    /**
     * The list window is not modal, unlike the item dialog it opens.
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return false;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /**
     * No size is offered; the call always throws EVisualEditingException.
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException(""); //NOI18N
    }

    @Override
    public Point getHintLocation() {
        return null;
    }

    /**
     * A fresh context is made before getPanMain, so every button built there registers its key in
     * it. The whole view then goes into the container's content pane.
     */
    @Override
    public void create(IVisualEditorContainer pCont) throws EVisualEditingException {
        //  Stwórz nowy kontekst
        locContext = new TKbdContext();
        //  Zapamiętaj uchwyt do kontenera
        locCont = pCont;
        //  Umieść panel główny widoku na rozmieszczaczu
        locCont.getContentPane().add(getPanMain());
        this.locCont.setTitle(Messages.getInstance().getString("TVEDiscountLevelList.Poziomy_rabatow"));
    }
    //</editor-fold>

    /**
     * This method initializes panMain
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanMain() {
        if (panMain == null) {
            BorderLayout borderLayout = new BorderLayout();
            panMain = new JPanel();
            panMain.setLayout(borderLayout);
            // The table goes in the centre, Exit below it and the Add/Edit/Delete column on the
            // right, in a 456 x 185 panel.
            panMain.setSize(new Dimension(456, 185));
            panMain.add(getPanSouth(), java.awt.BorderLayout.SOUTH);
            panMain.add(getJScrollPane(), java.awt.BorderLayout.CENTER);
            panMain.add(getPanModBtns(), java.awt.BorderLayout.EAST);
        }
        return panMain;
    }

    /**
     * This method initializes panSouth
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanSouth() {
        if (panSouth == null) {
            panSouth = new JPanel();
            panSouth.setLayout(new FlowLayout());
            panSouth.add(getBtnCancel(), null);
        }
        return panSouth;
    }

    /**
     * This method initializes btnCancel
     *
     * @return javax.swing.JButton
     */
    private TIconedKeyButton getBtnCancel() {
        if (btnCancel == null) {
            btnCancel = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(),TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);                
            btnCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
            btnCancel.setText(Messages.getInstance().getString("TVEDiscountLevelList.Wyjscie"));
            btnCancel.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    try {
                        // The exit button closes the list through cancel; an
                        // EVisualEditingException is ignored and nothing is shown.
                        cancel(false);
                    } catch (EVisualEditingException ex) {
                        //  jesli nie można anulować, zdarzenie zostaje zignorowane
                    }
                }
            });
        }

        return btnCancel;
    }

    /**
     * This method initializes jScrollPane
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getJScrollPane() {
        if (jScrollPane == null) {
            jScrollPane = new JScrollPane();
            // Placing the table in a scroll pane shows its header and lets long lists scroll.
            jScrollPane.setViewportView(getTbl());
        }
        return jScrollPane;
    }

    /**
     * This method initializes tbl
     *
     * @return javax.swing.JTable
     */
    private JTable getTbl() {
        // The model is built from the editor's list definition and must have at least two columns,
        // since columns 0 and 1 get right-aligned renderers and the column model throws for a
        // missing index.
        if (tbl == null) {
            //  Stwórz komponent JTable
            tbl = new JTable();
            //  Ustaw model danych
            tbl.setModel(TCustomersFactory.createDiscountLevelTableModel(editor.getListDefinition()));
            //  Ustaw wymiary tabeli
            tbl.setPreferredScrollableViewportSize(new Dimension(250, 250));
            tbl.setFont(locConfig.getFontTable());
            // Rows are as high as the font size plus 6 pixels, for example 18 for a 12-point table
            // font.
            tbl.setRowHeight(locConfig.getFontTable().getSize() + 6);
            //  Ustaw jednokrotne wskazywanie rekordu tabeli
            tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            //  Zablokuj zmianę kolejności kolumn
            tbl.getTableHeader().setFont(locConfig.getFontTable());
            tbl.getTableHeader().setReorderingAllowed(false);
            //  Obsłuż zdarzenie kliknięcia na wiersz tabeli myszą
            tbl.addMouseListener(new TTabMouseListener());
            tbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));
            tbl.getColumnModel().getColumn(1).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));
        }
        return tbl;
    }

    /**
     * Uses only mouseClicked. A double click opens the editor for the selected row, and because
     * the first press of the double click selects the row, that row is the one clicked.
     * getClickCount must equal exactly 2, so a third click in the same burst does not open a
     * second editor.
     */
    private class TTabMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
            //  Podwójne kliknięcie otwiera edytor wskazanego poziomu rabatowego
            if (e.getClickCount() == 2) {
                edit(tbl.getSelectedRow());
            }
        }

        @Override
        public void mousePressed(MouseEvent e) {
        }

        @Override
        public void mouseReleased(MouseEvent e) {
        }

        @Override
        public void mouseEntered(MouseEvent e) {
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }
    }

    /**
     * This method initializes panEast
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanEast() {
        // The buttons are stacked in column 0 by gridy, not by add order: Add at row 0, Edit at
        // row 1 and Delete at row 3. Row 2 holds nothing and so takes no height. ipadx 15 and
        // ipady 3 enlarge each button beyond its preferred size, and the insets leave 5 pixels
        // above and at both sides of each one.
        if (panEast == null) {
            java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
            gridBagConstraints2.gridy = 1;
            gridBagConstraints2.ipadx = 15;
            gridBagConstraints2.ipady = 3;
            gridBagConstraints2.gridwidth = 1;
            gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints2.insets = new java.awt.Insets(5, 5, 0, 5);
            gridBagConstraints2.gridx = 0;
            java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
            gridBagConstraints3.gridy = 3;
            gridBagConstraints3.ipadx = 15;
            gridBagConstraints3.ipady = 3;
            gridBagConstraints3.gridwidth = 2;
            gridBagConstraints3.gridheight = 1;
            gridBagConstraints3.weightx = 0.0D;
            gridBagConstraints3.anchor = java.awt.GridBagConstraints.CENTER;
            gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints3.insets = new java.awt.Insets(5, 5, 0, 5);
            gridBagConstraints3.gridx = 0;
            java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
            gridBagConstraints1.gridx = 0;
            gridBagConstraints1.ipadx = 15;
            gridBagConstraints1.ipady = 3;
            gridBagConstraints1.gridwidth = 1;
            gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
            gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 5);
            gridBagConstraints1.gridy = 0;
            panEast = new JPanel();
            panEast.setLayout(new java.awt.GridBagLayout());
            panEast.add(getBtnAdd(), gridBagConstraints1);
            panEast.add(getBtnDel(), gridBagConstraints3);
            panEast.add(getBtnEdit(), gridBagConstraints2);
        }
        return panEast;
    }

    /**
     * This method initializes btnAdd
     *
     * @return javax.swing.JButton
     */
    private TIconedKeyButton getBtnAdd() {
        if (btnAdd == null) {
            btnAdd = locUiToolkit.createIconedKeyButton(locConfig.getIconAdd(),TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);                
            // The insert key mapping from the config triggers Add within this view's keyboard
            // context.
            btnAdd.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
            btnAdd.setText(Messages.getInstance().getString("TVEDiscountLevelList.Dodaj"));
            btnAdd.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    add();
                }
            });
        }
        return btnAdd;
    }

    /**
     * This method initializes btnEdit
     *
     * @return javax.swing.JButton
     */
    private TIconedKeyButton getBtnEdit() {
        if (btnEdit == null) {
            btnEdit = locUiToolkit.createIconedKeyButton(locConfig.getIconEdit(),TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);                
            // The edit key mapping from the config triggers the same action as the Edit button.
            btnEdit.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
            btnEdit.setText(Messages.getInstance().getString("TVEDiscountLevelList.Edytuj"));
            btnEdit.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Acts on the table's current selection, so with no row selected -1 reaches
                    // edit.
                    edit(tbl.getSelectedRow());
                }
            });
        }
        return btnEdit;
    }

    /**
     * This method initializes btnDel
     *
     * @return javax.swing.JButton
     */
    private TIconedKeyButton getBtnDel() {
        if (btnDel == null) {
            btnDel = locUiToolkit.createIconedKeyButton(locConfig.getIconDelete(),TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);               
            // The delete key mapping from the config triggers the same action as the Delete
            // button, including its confirmation question.
            btnDel.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
            btnDel.setText(Messages.getInstance().getString("TVEDiscountLevelList.Usun"));
            btnDel.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    del(tbl.getSelectedRow());
                }
            });
        }
        return btnDel;
    }

    /**
     * This method initializes panModBtns
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanModBtns() {
        // Puts the button column at NORTH of a BorderLayout panel. It then keeps its preferred
        // height at the top of the EAST area instead of being given the full height of the table
        // area.
        if (panModBtns == null) {
            BorderLayout borderLayout1 = new BorderLayout();
            panModBtns = new JPanel();
            panModBtns.setLayout(borderLayout1);
            panModBtns.add(getPanEast(), java.awt.BorderLayout.NORTH);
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
}

/*
 * Shows a modal editor that lists POS groups held by an IPosGroupListEditor in a one-column table,
 * with buttons to add, edit, delete, save or cancel. create builds all the widgets and must run
 * before any button or mouse action, because it sets the table and the keyboard context those
 * actions use. Add and edit open a TVEPosGroup dialog for a new or existing item, then refresh the
 * table, whose model reads straight from the list editor. Save and cancel ask for confirmation,
 * commit or discard through the list editor, close the container, drop their references and clear
 * the keyboard context.
 */
package pl.com.galnolix.retail.posui;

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
import java.util.logging.Level;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.pos.IPosGroupEditor;
import pl.com.galnolix.retail.pos.IPosGroupListEditor;
import pl.com.galnolix.retail.pos.PosPrinterActionException;
import pl.com.galnolix.retail.pos.PosPrinterInvalidParameterException;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVEPosGroupListEditor  implements IVisualEditor {
    
    /**
     * Font for table cells and header; its size also sets the row height in create.
     */
    private Font tableFont = null; // czcionka z definicji
    private IVirtualKey locListInsert = null;
    private IVirtualKey locListDelete = null; 
    private IVirtualKey locListEditItem = null;
    private IVirtualKey locStdCancel = null;
    private IVirtualKey locStdOk = null;
    private IVirtualKey locCursorUp = null; // strzalka w gore
    private IVirtualKey locCursorDown = null;// strzalka w dol
    /**
     * Not bound to any button here; it is only handed on to each TVEPosGroup dialog as its accept
     * key.
     */
    private IVirtualKey locStdAcceptAll = null;
        
    private static final long serialVersionUID = 1L;

    /**
     * Set in create and reset to null once accept or cancel closes the container.
     */
    private IVisualEditorContainer locCont = null;
    /**
     * Source of every row, name and item editor; accept and cancel set it to null after closing,
     * so the editor is used for one editing session.
     */
    private IPosGroupListEditor posGroupEditor = null;
    /**
     * Built in create; add, edit and del refresh it after each change.
     */
    private JTable tbl = null;    
    private TIconedKeyButton okBtn = null;
    private IVirtualIcon locIconYes = null; 
    private IVirtualIcon locIconCancel = null;
    private IVirtualIcon locIconAdd = null;
    private IVirtualIcon locIconRemove = null;
    private IVirtualIcon locIconEdit = null;
    private Font locLblFont = null;
    private Font locTxtFont = null;
    private IUiToolkit locUiToolkit = null;
    /**
     * Created in create; each button registers its virtual key here, and setKeyboardContext
     * installs it only once it exists.
     */
    private TKbdContext locContext;

    /**
     * Only stores the collaborators; no Swing component exists until create is called.
     */
    TVEPosGroupListEditor(IUiToolkit aUiToolkit, IPosGroupListEditor aProductGroupEditor,
            IVirtualKey aStdAccept, IVirtualKey aStdCancel, IVirtualKey aStdOk,
            IVirtualKey aListInsert, IVirtualKey aListDelete, IVirtualKey aListEditItem,
            IVirtualKey aCursorUp, IVirtualKey aCursorDown, Font aFont, IVirtualIcon aYes, IVirtualIcon aCancel,
            IVirtualIcon aIconAdd, IVirtualIcon aIconRemove, IVirtualIcon aIconEdit, Font aLblFont, Font aTxtFont) {
        posGroupEditor = aProductGroupEditor;
        locUiToolkit = aUiToolkit;
        locStdAcceptAll = aStdAccept;
        locStdCancel = aStdCancel;
        locStdOk =  aStdOk;
        locCursorUp = aCursorUp;
        locCursorDown = aCursorDown;
        locListInsert = aListInsert;
        locListDelete = aListDelete;
        locListEditItem = aListEditItem;
        tableFont = aFont;
        locIconYes = aYes;
        locIconCancel = aCancel;
        locIconAdd = aIconAdd;
        locIconRemove = aIconRemove;
        locIconEdit = aIconEdit;
        locLblFont = aLblFont;
        locTxtFont = aTxtFont;
    }    
    
    /**
     * Gets a fresh item editor from the list editor and shows it in a TVEPosGroup dialog; the
     * table is revalidated and repainted afterwards so that a row added by the dialog appears. A
     * PosPrinterInvalidParameterException from either step is shown as an error and the table is
     * left as it was.
     */
    private void add() {
        try {
            IVisualEditor ed = createPosGroupEditorDialog( posGroupEditor.createNewItemEditor());
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ed, true);
            tbl.revalidate();
            tbl.repaint();
        } catch (PosPrinterInvalidParameterException e) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVEPosGroupListEditor.Blad"), e.getMessage());
        }
    }

    /**
     * Removes the given row after a YES answer; any other answer returns without deleting.
     */
    private void del(int row) {
        try {
            String msg = Messages.getInstance().getString("TVEPosGroupListEditor.Czy_na_pewno_usunac_stanowisko");
            // The row's name and " ?" are appended to the localized prompt, so a group named "Kasy
            // A" gives the prompt followed by "Kasy A ?". If getNameAt throws for this row, no
            // question is asked and the error is shown.
            msg += posGroupEditor.getNameAt(row) + " ?";
            IUiToolkit.AnswerType res = locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVEPosGroupListEditor.Pytanie"), msg);
            if (res != IUiToolkit.AnswerType.YES) {
                return;
            }
            posGroupEditor.deleteItem(row);
            tbl.revalidate();
            tbl.repaint();
        } catch (PosPrinterInvalidParameterException e) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVEPosGroupListEditor.Blad"), e.getMessage());
        }
        
    }
 
    /**
     * Opens the editor for an existing row. The row comes from the table's selection, which is -1
     * when nothing is selected; it is passed on unchanged, and any
     * PosPrinterInvalidParameterException raised for it is shown as an error.
     */
    private void edit(int row) {
        try {
            IVisualEditor ed = createPosGroupEditorDialog(posGroupEditor.getItemEditor(row));
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ed, true);
            tbl.revalidate();
            tbl.repaint();
        } catch (PosPrinterInvalidParameterException e) {
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVEPosGroupListEditor.Blad"), e.getMessage());
        }
        
    }

    /**
     * Asks before saving; on any answer other than YES nothing is saved and the dialog stays open.
     */
    private void accept() {
        IUiToolkit.AnswerType res = locUiToolkit.showQuestion(
                Messages.getInstance().getString("TVEPosGroupListEditor.Pytanie"),
                Messages.getInstance().getString("TVEPosGroupListEditor.Czy_na_pewno_zapisac_liste_kas"));
        if (res != IUiToolkit.AnswerType.YES) {
            return;
        }
        try {
            posGroupEditor.acceptChanges();
        } catch (PosPrinterActionException ex) {
            // A failed save is logged at SEVERE and shown with the exception, and the return keeps
            // posGroupEditor and the container so the user can retry or cancel.
            locUiToolkit.getLog().logEvent(Level.SEVERE, ex.getMessage(), ex);
            locUiToolkit.showErrorMessage(
                    Messages.getInstance().getString("TVEPosGroupListEditor.Blad"), ex.getMessage(), ex);
            return;
        }
        // The container is closed only after acceptChanges succeeded; a failed save keeps the
        // dialog open after the error is shown.
        if (locCont != null) {
            locCont.close();
        }
        // References are dropped only after a successful save.
        posGroupEditor = null;
        locCont = null;
        clearKeyboardContext();
    }

    @Override
    public void cancel(boolean aTreatAsSubForm) throws EVisualEditingException {
        // The question is asked only when the list has changes; an unmodified list is discarded
        // and closed straight away.
        if (posGroupEditor.isModified()) {
            IUiToolkit.AnswerType res = locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVEPosGroupListEditor.Pytanie"),
                    Messages.getInstance().getString("TVEPosGroupListEditor.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_kas"));
            if (res != IUiToolkit.AnswerType.YES) {
                return;
            }
        }
        // Reached after a YES or with no changes; changes are discarded before the container
        // closes.
        posGroupEditor.cancelChanges();
        if (locCont != null) {
            locCont.close();
        }
        posGroupEditor = null;
        locCont = null;
        clearKeyboardContext();
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // The editor is always shown modally and, below, at a fixed size.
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
    public void create(IVisualEditorContainer aContainer) throws EVisualEditingException {
        // The keyboard context is created first, because every button built below registers its
        // virtual key in it.
        locContext = new TKbdContext();
        locCont = aContainer;
        locCont.getContentPane().setLayout(new BorderLayout());
        JPanel okcancelPnl = new JPanel( new FlowLayout(FlowLayout.CENTER));
        // The save button is bound to the OK key, not to locStdAcceptAll.
        okBtn = locUiToolkit.createIconedKeyButton( locIconYes, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        okBtn.setText(Messages.getInstance().getString("TVEPosGroupListEditor.Zapisz"));
        okBtn.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                accept();
            }
        });
        okcancelPnl.add( okBtn);
        TIconedKeyButton cancelBtn = locUiToolkit.createIconedKeyButton( locIconCancel, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVEPosGroupListEditor.Anuluj"));
        cancelBtn.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // An EVisualEditingException from cancel is caught here and the click ends
                    // with no further handling.
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }
            }
        });
        okcancelPnl.add( cancelBtn);
        locCont.getContentPane().add( okcancelPnl, BorderLayout.SOUTH);
        
        // tabela z lista pozycji
        JPanel tblPnl = new JPanel( new javax.swing.SpringLayout());
        // The model wraps the same list editor as posGroupEditor, so changes made by the item
        // dialogs show up on the next repaint without copying data.
        TPosGroupListTableModel tblDpm = new TPosGroupListTableModel(posGroupEditor);
        tbl = new JTable(tblDpm);
        // Single selection, so getSelectedRow gives the one row that edit and del act on.
        tbl.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
        tbl.setFont(tableFont);
        // Rows are 6 pixels taller than the font size, e.g. a 14-point font gives 20-pixel rows.
        tbl.setRowHeight( tableFont.getSize() + 6);
        tbl.getTableHeader().setFont(tableFont);
        tbl.addMouseListener( new TTabMouseListener());
        // With 20-pixel rows the viewport asks for 200 by 200 pixels, room for ten rows before
        // scrolling.
        tbl.setPreferredScrollableViewportSize( new Dimension(200, 10 * tbl.getRowHeight() ) );
        tbl.getTableHeader().setReorderingAllowed(false);
        // Column 0 is the model's only column; it is fixed at a preferred width of 200 and cannot
        // be resized or moved.
        tbl.getColumnModel().getColumn(0).setResizable(false);
        tbl.getColumnModel().getColumn(0).setPreferredWidth(200);
        tbl.getColumnModel().getColumn(0).setCellRenderer(new TCellRenderer(SwingConstants.LEFT));
        JScrollPane sp = new JScrollPane(tbl);
        // The vertical scroll bar is always shown, so the layout keeps the same width whether or
        // not the list overflows.
        sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        tblPnl.add(sp);
        pl.com.galnolix.utilities.swing.fields.TSpringUtilities.makeCompactGrid(tblPnl,1,1,10,10,10,10);
        locCont.getContentPane().add(tblPnl, BorderLayout.CENTER);

        // kolejny panel z przyciskami
        JPanel btnPnl = new JPanel(new SpringLayout());
        TIconedKeyButton addBtn = locUiToolkit.createIconedKeyButton(locIconAdd,TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
        addBtn.setText(Messages.getInstance().getString("TVEPosGroupListEditor.Dodaj"));
        addBtn.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        add();
                    }
                });
        TIconedKeyButton editBtn = locUiToolkit.createIconedKeyButton(locIconEdit,TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
        editBtn.setText(Messages.getInstance().getString("TVEPosGroupListEditor.Edytuj"));
        editBtn.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        // Uses whatever row is selected when the button fires, possibly -1.
                        edit(tbl.getSelectedRow());
                    }
                });
        TIconedKeyButton delBtn = locUiToolkit.createIconedKeyButton(locIconRemove,TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
        delBtn.setText(Messages.getInstance().getString("TVEPosGroupListEditor.Usun"));
        delBtn.addActionListener(
                new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        del(tbl.getSelectedRow());
                    }
                });
        btnPnl.add(addBtn);
        btnPnl.add(editBtn);
        btnPnl.add(delBtn);
        // Stacks the three buttons vertically in one column, with 10-pixel spacing values as for
        // the table panel.
        pl.com.galnolix.utilities.swing.fields.TSpringUtilities.makeCompactGrid(btnPnl,3,1,10,10,10,10);
        locCont.getContentPane().add(btnPnl, BorderLayout.EAST);     
        locCont.setTitle(Messages.getInstance().getString("TVEPosGroupListEditor.Lista_grup_kas_w_sieci"));
    }

    @Override
     public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    @Override
    public void setKeyboardContext() {
        // Guarded because locContext stays null until create has run.
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        // Called from accept and cancel after the container closes, so the bindings of this
        // editor's buttons stop applying.
        locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean aVisibility) {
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
     * Builds the child dialog with the same keys, icons and fonts as this editor, passing
     * locStdAcceptAll as its accept key and the cursor keys for moving within it.
     */
    private IVisualEditor createPosGroupEditorDialog(IPosGroupEditor aPosGroupEditor) {
        return new TVEPosGroup(locUiToolkit, aPosGroupEditor, locStdAcceptAll, locStdCancel,
                locCursorUp, locCursorDown, locIconYes, locIconCancel, locLblFont, locTxtFont);
    }    
    
    /**
     * Table model with one column of group names; every call reads live from the list editor, so
     * it holds no rows of its own.
     */
    private class TPosGroupListTableModel extends AbstractTableModel {
        private IPosGroupListEditor noVisualListEditor = null;
        private static final long serialVersionUID = 1L;

        TPosGroupListTableModel(IPosGroupListEditor aNoVisualListEditor) {
            noVisualListEditor = aNoVisualListEditor;
        }
        
        @Override
        public int getRowCount() {
            // Row count comes from the list editor's count on each call, so adds and deletes
            // change it after the table is revalidated.
            return noVisualListEditor.getCount();
        }

        @Override
        public int getColumnCount() {            
            return 1;
        }
        
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // When getNameAt throws for a row, this fixed text is shown in the cell instead of a
            // name.
            String res = "Excetion";
            try {
                // columnIndex is not consulted because the model has a single column.
                res = noVisualListEditor.getNameAt(rowIndex);
            } catch (PosPrinterInvalidParameterException e) {
            }
            return res;
        }

        @Override
        public String getColumnName(int column) {
            // Every column gets the same localized header; there is only column 0.
            return Messages.getInstance().getString("TVEPosGroupListEditor.Grupy_Kas");
        }
    }

    /**
     * Only double clicks are handled; the other mouse events are left empty.
     */
    private class TTabMouseListener implements MouseListener {
        @Override
        public void mouseClicked(MouseEvent me) {
            // A click count of 2 opens the editor for the row selected at that moment, the same as
            // the edit button.
            if (me.getClickCount() == 2) {
                edit(tbl.getSelectedRow());
            }
        }

        @Override
        public void mouseEntered(MouseEvent me) {
        }

        @Override
        public void mouseExited(MouseEvent me) {
        }

        @Override
        public void mousePressed(MouseEvent me) {
        }

        @Override
        public void mouseReleased(MouseEvent me) {
        }
    }
    
}

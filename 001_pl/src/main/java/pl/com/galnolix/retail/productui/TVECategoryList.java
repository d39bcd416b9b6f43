/*
 * Shows a modal dialog that lists categories in a JTable and lets the user edit the list or pick
 * one entry. The constructor sets the mode: a plain list editor, a category property that receives
 * the chosen index, or a product-filter item wrapped in a read-only editor that rejects every
 * change. The container calls create, which binds the configured virtual keys to buttons in a new
 * keyboard context, builds the table over the editor and lays it out as a POS or minimarket view.
 * Choosing or cancelling disposes the editor, clears the keyboard context and closes the
 * container.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.category.TCategoryListTableModel;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.IPropertyCategoryDef;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TImageRenderer;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Klasa tworząca view edytora listy kategorii.
 *
 * 
 */
class TVECategoryList implements IVisualEditor {

    /**
     * Source of fonts, icons, virtual keys and the isPosView flag; every constructor reads keys
     * from it at once, so it must not be null.
     */
    private IVECategoryListConfig locCatCfg = null;
    // Referencja na aktualny kontener edytora
    private IVisualEditorContainer locCont = null;
    private static final long serialVersionUID = 1L;

    // Edytor listy kategorii
    private ICategoryListEditor catEditor = null;
    // edytor wyszukiwania po kategoriach
    private IProductTableView.ICategoryFilterItem locCatFilterItem = null;
    // Tabela kategorii
    private JTable tbl = null;
    // Przycisk anulowania
    private TIconedKeyButton cancelBtn = null;
    // Przycisk OK
    private TIconedKeyButton okBtn = null;

    // Referencja na właściwość wybieranej kategorii
    private IPropertyCategoryDef property = null;

    // Flaga czy forma jest wywoływana w celu wyboru kategorii
    private boolean locChoose = false;

    // Definicje stałych przycisków
    private IVirtualKey locStdCancel = null;
    private IVirtualKey locStdOk = null;
    private IVirtualKey locListInsert = null;
    private IVirtualKey locListDelete = null;
    private IVirtualKey locListEditItem = null;
    
    /**
     * Used to create buttons, show dialogs and messages, and switch the keyboard context.
     */
    private IUiToolkit locUiToolkit = null;
    
    /**
     * Add, edit and delete buttons are created in every mode, even when the list is read-only; in
     * that mode they end in an error message from the editor.
     */
    private TIconedKeyButton addBtn;
    private TIconedKeyButton editBtn;
    private TIconedKeyButton delBtn; 
    
    // glowny kontekst forms
    private TKbdContext locContext;
       
    /** Tworzy nową instancję klasy TVECategoryList
     * 
     * @param editor Edytor 
     */
    TVECategoryList(IUiToolkit aUiToolkit, ICategoryListEditor editor, IVECategoryListConfig aCatCfg) {
        // Editing mode: property stays null and locChoose stays false, so create adds no choose
        // button and the dialog can only be left through cancel.
        locCatCfg = aCatCfg;
        catEditor = editor;
        property = null;
        locChoose = false;
        locUiToolkit = aUiToolkit;

        // Keys are read once here; create later binds each one to its button in the form's own
        // keyboard context.
        locStdCancel = locCatCfg.getStdCancel();
        locStdOk = locCatCfg.getStdOk();
        locListInsert = locCatCfg.getListInsert();
        locListDelete = locCatCfg.getListDelete();
        locListEditItem = locCatCfg.getListEditItem();
    }

    /**
     * Tworzy nową instancję klasy TVECategoryList
     *
     * @param p Edytowana właściwość
     */
    TVECategoryList(IUiToolkit aUiToolkit, IPropertyCategoryDef p, IVECategoryListConfig aCatCfg) {
        
        locCatCfg = aCatCfg;
        
        // The property supplies the list editor; choose writes the picked row index back through
        // property.setValueAsListIndex.
        catEditor = p.getCategoryListEditor();
        property = p;
        locChoose = true;
        locUiToolkit = aUiToolkit;

        locStdCancel = locCatCfg.getStdCancel();
        locStdOk     = locCatCfg.getStdOk();
        locListInsert = locCatCfg.getListInsert();
        locListDelete = locCatCfg.getListDelete();
        locListEditItem = locCatCfg.getListEditItem();
    }
    
    /**
     * Tworzy nową instancję klasy TVECategoryList. Edytor nie może być użyty do edycji listy 
     * kategorii. Umożliwia wybór kategorii.
     *
     * @param aCatFilterItem
     */
    TVECategoryList(IUiToolkit aUiToolkit, IProductTableView.ICategoryFilterItem aCatFilterItem, IVECategoryListConfig aCatCfg) {
        
        locCatCfg = aCatCfg;
        
        // Must be set before the anonymous editor below is built, because that editor's field
        // initialisers read locCatFilterItem when the instance is created.
        locCatFilterItem = aCatFilterItem;
        property = null;
        locUiToolkit =aUiToolkit;

        locStdCancel = locCatCfg.getStdCancel();
        locStdOk     = locCatCfg.getStdOk();
        locListInsert = locCatCfg.getListInsert();
        locListDelete = locCatCfg.getListDelete();
        locListEditItem = locCatCfg.getListEditItem();

        // Read-only adapter over the filter item's category table: every editing call throws
        // CategoryInvalidParameterException with a localized message, which add, edit and del
        // catch and show as an error.
        catEditor = new ICategoryListEditor() {
            ICategoryTable bt = locCatFilterItem.getCategoryList();
            // The model is built once from the table; the count, name and value-count lookups all
            // read it, so the rows shown and the rows counted come from the same source.
            TableModel tm = TCategoryFactory.createCategoryTableModel(bt);

            @Override
            public ICategoryEditor getItemEditor(int aItemNo) throws CategoryInvalidParameterException {
                throw new CategoryInvalidParameterException(Messages.getInstance().getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public void deleteItem(int aItemNo) throws CategoryInvalidParameterException {
                throw new CategoryInvalidParameterException(Messages.getInstance().getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public String getItemName(int aItemNo) throws CategoryInvalidParameterException {
                // Returns an empty name instead of throwing, so del can build its confirmation
                // question; the delete itself then fails in deleteItem.
                return ""; //wołana przy usuwaniu
            }

            @Override
            public ICategoryEditor createNewItemEditor() throws CategoryInvalidParameterException {
                throw new CategoryInvalidParameterException(Messages.getInstance().getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public void cancelChanges() {
            }

            @Override
            public void acceptChanges() throws CategoryInvalidParameterException {
                throw new CategoryInvalidParameterException(Messages.getInstance().getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public boolean isModified() {
                return false;
            }           
            
            @Override
            public boolean isImageForCategorySupported(){
                return false;
            }            

            @Override
            public void dispose() {
                // do nothing
            }
            
            @Override
            public boolean isListReadOnly(){
                return true;
            }

            @Override
            public boolean isObjectReadOnly(int index){
                return true;
            }
            
            @Override
            public int getCategoryCount(){
                return tm.getRowCount();
            }   
            
            @Override
            public String getCategoryName(int index){
                // Relies on the factory model holding Strings in columns 0 and 1, here and in
                // getCategoryValuesCount; any other type fails the cast with ClassCastException.
                return (String)tm.getValueAt(index, 0);
            }
            
            @Override
            public String getCategoryValuesCount(int index){
                return (String)tm.getValueAt(index, 1);
            }

            @Override
            public void setChangeListener(final ICategoryListChangeListener listener) {
                // A null listener detaches from the category table, which stops notifications.
                if (listener == null) {
                    bt.setTableDataChangeListener(null);
                } else {
                    // Only updateData is forwarded; sort and filter notifications from the table
                    // are dropped, so the dialog reacts only to data changes.
                    bt.setTableDataChangeListener(new ITableDataChangeListener() {
                        
                        @Override
                        public void updateData() {
                            listener.updateData();
                        }

                        @Override
                        public void setSort(String columnName, ITableDataChangeListener.ColumnSortType colSort) {}

                        @Override
                        public void setFilter(String filterSQLCond) {}

                        @Override
                        public void clearFilter(String columnName) {}

                        @Override
                        public void clearAllFilters() {}
                    });
                }
            }
        };

        // Choose mode without a property: choose reports the selection only through
        // locCatFilterItem.
        locChoose = true;

    } 

    /**
     * Opens a TVECategory dialog on a new item editor, then revalidates the table and repaints the
     * container so the table picks up the change; locCont is null before create and after close,
     * hence the check.
     */
    private void add() {
        try {
            ICategoryEditor currentEd = catEditor.createNewItemEditor();
            TVECategory vce = new TVECategory(locUiToolkit, currentEd, locCatCfg);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vce, true);
            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (CategoryInvalidParameterException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECategoryList.Blad"), ex.getMessage(), ex); 
        }

    }

    /**
     * Asks for confirmation using the localized prefix, the item name, and a closing quote with a
     * question mark; any answer other than YES returns without deleting. l is the selected row, or
     * -1 when none is selected, and is passed to the editor as it is.
     */
    private void del(int l) {
        try {
            String s = Messages.getInstance().getString("TVECategoryList.Czy_na_pewno_usunac_kategorie"); 
            s += catEditor.getItemName(l) + "\" ?";

            if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECategoryList.Pytanie"), //NOI18N
                                          s) != IUiToolkit.AnswerType.YES) {
                return;
            }
            catEditor.deleteItem(l);
            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (CategoryInvalidParameterException ex) {
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECategoryList.Blad"), ex.getMessage(), ex); 
        }
    }

    /**
     * Same flow as add, but on the editor for row l; a double click in the table also ends up
     * here.
     */
    private void edit(int l) {
        try {
            ICategoryEditor currentEd = catEditor.getItemEditor(l);
            TVECategory vce = new TVECategory(locUiToolkit, currentEd, locCatCfg);
            locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(vce, true);
            tbl.revalidate();
            if (locCont != null) {
                locCont.repaint();
            }
        } catch (CategoryInvalidParameterException ex) {             
            locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECategoryList.Blad"), ex.getMessage(), ex);
        }

    }

    /**
     * Ends the dialog with a selection: writes row l to whichever target this instance was built
     * for, then tears down as cancel does.
     */
    private void choose(int l) {
        // JTable.getSelectedRow returns -1 when nothing is selected; the dialog then stays open
        // and shows an info message.
        if (l == -1) {
            locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVECategoryList.Info"), 
                                         Messages.getInstance().getString("TVECategoryList.Nie_wybrano_kategorii"));
            return;
        }

        if (property != null) {
            property.setValueAsListIndex(l);
        }

        // accept is called after the index is set, so the filter item commits the row just chosen.
        if (locCatFilterItem != null) {
            locCatFilterItem.setCategoryAsListIndex(l);
            locCatFilterItem.accept();
        }

        // Dispose first, then release the keyboard context, then close. Clearing catEditor and
        // locCont afterwards ends the instance: neither choose nor cancel may run again, because
        // both dereference catEditor.
        catEditor.dispose();
        clearKeyboardContext();
        if (locCont != null) {
            locCont.close();
        }
        locCont = null;
        catEditor = null;
    }

    /**
     * force is not consulted, so cancel always closes; in filter mode the filter item's cancel is
     * called before teardown.
     */
    @Override
    public void cancel(boolean force) throws EVisualEditingException {
        if (locCatFilterItem != null) {
            locCatFilterItem.cancel();
        }

        catEditor.dispose();
        clearKeyboardContext();
        if (locCont != null) {
            locCont.close();
        }
        locCont = null;
        catEditor = null;        
    }
    
    @Override
    public void onVisibilitySet(boolean visible) {
        // ignore it
    }    

    /**
     * The POS view puts add, edit and delete in a column at the east edge and asks for 500x400;
     * the minimarket view puts all buttons in the bottom row and asks for 565x400.
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        if (locCatCfg.isPosView()){
            return new Dimension(500, 400);
        }else{
            return new Dimension(565, 400);
        }
    }

    /**
     * Together with the hints below: modal, fixed size, decorated, and with no preferred location
     * or anchor component.
     */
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
    public Point getHintLocation() {
        return null;
    }
    
    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Called once by the container before the dialog is shown; it stores the container that add,
     * edit, del and both layout methods use.
     */
    @Override
    public void create(IVisualEditorContainer aCont) throws EVisualEditingException {
        
        locCont = aCont;

        // Tworzymy kontekst dla formy
        locContext = new TKbdContext();

        // Tworzymy przyciski OK / wielki
        if (locChoose) {
            // okBtn exists only in choose mode, which is why both layout methods test locChoose
            // before touching it.
            okBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            // Each button's virtual key is registered in locContext, which becomes active through
            // setKeyboardContext.
            okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
            okBtn.setText(Messages.getInstance().getString("TVECategoryList.Wybierz"));
            okBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    choose(tbl.getSelectedRow());
                }
            });
        }

        // Tworzymy przyciski Anuluj / wielki
        cancelBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVECategoryList.Wyjscie"));
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // cancel(false) ignores force, and any EVisualEditingException is swallowed so
                    // the button handler never throws.
                    cancel(false);
                } catch (EVisualEditingException ex) {
                }
            }
        });

        // Tworzymy listę
        catEditor.setChangeListener(new CatTableModelChangeListener());
        // The model reads straight from catEditor, so changes made through the editor show up once
        // the change listener revalidates and repaints the table.
        tbl = new JTable(new TCategoryListTableModel(catEditor));
        tbl.setPreferredScrollableViewportSize(new Dimension(400, 300));
        tbl.setFont(locCatCfg.getFontTable());
        // Row height follows the table font: a 14-point font gives 14 + 6 = 20 pixels. An image
        // column overrides this with 40 below.
        tbl.setRowHeight(locCatCfg.getFontTable().getSize() + 6);
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getTableHeader().setFont(locCatCfg.getFontTable());
        tbl.getTableHeader().setReorderingAllowed(false);
        tbl.addMouseListener(new TTabMouseListener());
        // Column 1 is right-aligned and given a preferred width of 50, against 150 for column 0;
        // these are preferences that the layout may stretch.
        tbl.getColumnModel().getColumn(1).setCellRenderer(new TCellRenderer(SwingConstants.RIGHT));
        tbl.getColumnModel().getColumn(1).setPreferredWidth(50);
        tbl.getColumnModel().getColumn(0).setPreferredWidth(150);
        
        // Only editors that support images have a third column set up here; the read-only filter
        // adapter returns false, so column 2 is never addressed for it.
        if (catEditor.isImageForCategorySupported()){
            tbl.getColumnModel().getColumn(2).setCellRenderer(new TImageRenderer());
            tbl.getColumnModel().getColumn(2).setPreferredWidth(50);
            tbl.setRowHeight(40);
        }
                
        // Tworzymy przyciski dodaj / otwórz / usuń
        
        addBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconAdd(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // The list buttons are bound to the configured virtual keys in the same way as OK and
        // Cancel; each handler acts on the row that is selected when the key or click arrives.
        addBtn.setVirtualKey(locListInsert.getKeyDefinitions(), locContext, locListInsert.getKeyText());
        addBtn.setText(Messages.getInstance().getString("TVECategoryList.Dodaj"));
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });
        editBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconEdit(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        editBtn.setVirtualKey(locListEditItem.getKeyDefinitions(), locContext, locListEditItem.getKeyText());
        editBtn.setText(Messages.getInstance().getString("TVECategoryList.Edytuj"));
        editBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                edit(tbl.getSelectedRow());
            }
        });
        delBtn = locUiToolkit.createIconedKeyButton(locCatCfg.getIconRemove(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        delBtn.setVirtualKey(locListDelete.getKeyDefinitions(), locContext, locListDelete.getKeyText());
        delBtn.setText(Messages.getInstance().getString("TVECategoryList.Usun"));
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                del(tbl.getSelectedRow());
            }
        });
        
        // The same components go into one of two layouts; both need locCont, which is set at the
        // start of create.
        if (locCatCfg.isPosView()){
            posView();
        }else{
            minimarketView();
        }
        
    }
    
    /**
     * BorderLayout with OK and Cancel centred at the bottom, the table in the centre, and the
     * three list buttons in a SpringLayout panel at the east edge.
     */
    private void posView(){
        
        // Budujemy kompozycję
        locCont.getContentPane().setLayout(new BorderLayout());
        //
        // Panel guzików
        final JPanel estBtnPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        if (locChoose) {
            estBtnPanel.add(okBtn);
        }
        estBtnPanel.add(cancelBtn);
        locCont.getContentPane().add(estBtnPanel, BorderLayout.SOUTH);


        // Panel listy kategorii 
        final JPanel catLstPanel = new JPanel(new SpringLayout());
        final JScrollPane scrollPane = new JScrollPane(tbl);
        // A vertical scrollbar is always shown, so the table's width does not change when rows
        // overflow.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        catLstPanel.add(scrollPane);
        TSpringUtilities.makeCompactGrid(catLstPanel, 1, 1, 10, 10, 10, 10);
        locCont.getContentPane().add(catLstPanel, BorderLayout.CENTER);

        // Panel guzików listy kategorii 
        final JPanel catBtnPanel = new JPanel(new SpringLayout());
        catBtnPanel.add(addBtn);
        catBtnPanel.add(editBtn);
        catBtnPanel.add(delBtn);

        TSpringUtilities.makeCompactGrid(catBtnPanel, 3, 1, 10, 10, 10, 10);
        
        locCont.getContentPane().add(catBtnPanel, BorderLayout.EAST);
        
        locCont.setTitle(Messages.getInstance().getString("TVECategoryList.Lista_kategorii")); //NOI18N

    }
    
    /**
     * A single bottom row in a left-aligned flow holds choose, cancel, add, edit and delete with
     * 1-pixel gaps; the table fills the centre as in posView.
     */
    private void minimarketView(){
        
        // Budujemy kompozycję
        locCont.getContentPane().setLayout(new BorderLayout());

        if (locChoose) {
            // OK and Cancel lose their icons here and show text only, while add, edit and delete
            // keep theirs.
            okBtn.setIcon(null);
        }
        cancelBtn.setIcon(null);
        
        FlowLayout flLay = new FlowLayout(FlowLayout.LEFT);        
        flLay.setVgap(1);
        flLay.setHgap(1);
        // Panel guzików
        final JPanel estBtnPanel = new JPanel(flLay);
        if (locChoose) {
            estBtnPanel.add(okBtn);
        }
        estBtnPanel.add(cancelBtn);
        estBtnPanel.add(addBtn);
        estBtnPanel.add(editBtn);
        estBtnPanel.add(delBtn);
        locCont.getContentPane().add(estBtnPanel, BorderLayout.SOUTH);
        
        // Panel listy kategorii 
        final JPanel catLstPanel = new JPanel(new SpringLayout());
        final JScrollPane scrollPane = new JScrollPane(tbl);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        catLstPanel.add(scrollPane);
        TSpringUtilities.makeCompactGrid(catLstPanel, 1, 1, 10, 10, 10, 10);
        locCont.getContentPane().add(catLstPanel, BorderLayout.CENTER);
        
        locCont.setTitle(Messages.getInstance().getString("TVECategoryList.Lista_kategorii")); //NOI18N 
    }

    /**
     * Always throws with an empty message; a container that calls it must handle
     * EVisualEditingException.
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException(""); //NOI18N
    }

    /**
     * locContext exists only after create, so a call before that leaves the keyboard's current
     * context untouched.
     */
    @Override
    public void setKeyboardContext() {
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        // choose and cancel call this before closing the container, so the form's keys stop acting
        // once it is gone.
        locUiToolkit.getKeyboard().clearContext();
    }

    /**
     * Klasa obsługująca naciśnięcia przycisków myszy na liście kategorii.
     *
     * 
     */
    private class TTabMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent e) {
            // A double click opens the editor for the selected row even in choose mode; choosing
            // still needs the OK button or its key. In filter mode the click ends in the
            // edit-unavailable error.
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
     * Klasa generująca zdarzenie dla obiektu nasłuchującego, które powinno zostać wywołane
     * gdy zawartość listy kategorii zostanie zmodyfikowana. (dodanie, usunięcie, modyfikacja zawartości
     * kategorii.)
     *
     * 
     */
    private class CatTableModelChangeListener implements ICategoryListEditor.ICategoryListChangeListener {

        /** {@inheritDoc} */
        @Override
        public void updateData() {
            // Runs when the editor reports a data change; revalidate lays the table out again for
            // added or removed rows, and repaint redraws the cells from the model.
            tbl.revalidate();
            tbl.repaint();
        }
    }
}

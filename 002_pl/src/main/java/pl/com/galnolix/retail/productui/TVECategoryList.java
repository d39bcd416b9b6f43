/*
 * Shows a modal Swing dialog with a table of product categories and buttons to choose, exit, add,
 * edit and delete them. Three constructors set the mode: editing a list, picking a category as a
 * property value, or picking one category from a filter item through a read-only wrapper editor.
 * create() builds the buttons, binds their virtual keys to one keyboard context, builds the table
 * over the category editor and lays it out as a POS or minimarket view. add, edit and del open a
 * modal TVECategory dialog or a question, log to monitoring when there is a change, and refresh
 * the table. choose and cancel dispose the editor, clear the keyboard context, close the container
 * and drop their references, so create must run before any action and nothing may run after
 * closing.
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
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.category.CategoryInvalidParameterException;
import pl.com.galnolix.retail.category.ICategoryEditor;
import pl.com.galnolix.retail.category.ICategoryListEditor;
import pl.com.galnolix.retail.category.ICategoryTable;
import pl.com.galnolix.retail.category.TCategoryFactory;
import pl.com.galnolix.retail.category.TCategoryListTableModel;
import pl.com.galnolix.retail.databuffer.ITableDataChangeListener;
import pl.com.galnolix.retail.product.IProductTableView;
import pl.com.galnolix.retail.product.IPropertyCategoryDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TImageRenderer;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Obsluga edytora gui dla listy kategorii dla towarow
 */
class TVECategoryList implements IVisualEditor {

    /**
     * Klasa obslugujaca zmiane danych w edytorze kategorii
     */
    private class CatTableModelChangeListener implements
            ICategoryListEditor.ICategoryListChangeListener {
        /**
         * Called by the category list editor when its data changes; revalidate and repaint make
         * the table read its rows again from TCategoryListTableModel, which reads from the same
         * editor.
         */
        @Override
        public void updateData() {
            tbl.revalidate();
            tbl.repaint();
        }
    }

    /**
     * Klasa obslugai klikniecie myszki na tablicy kategorii
     */
    private class TTabMouseListener implements MouseListener {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only a double click opens the editor; getSelectedRow gives -1 when no row is
            // selected, and that value is passed to edit unchanged.
            if (e.getClickCount() == 2) {
                edit(tbl.getSelectedRow());
            }
        }

        /**
         * The remaining MouseListener methods are required by the interface and do nothing.
         */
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
     * Supplies the virtual keys, icons, table font and the POS/minimarket choice; every
     * constructor reads it at once, so it must not be null.
     */
    private IVECategoryListConfig locCatCfg = null; // Obiekt konfiguracyjny

    /**
     * Set in create and reset to null on choose or cancel; add, edit and del check it before
     * repainting.
     */
    private IVisualEditorContainer locCont = null;

    /**
     * Source of the table rows and of every add, edit and delete; set to null after choose or
     * cancel.
     */
    private ICategoryListEditor catEditor = null;

    /**
     * Set only by the filter constructor; choose writes the picked index into it and cancel
     * cancels it.
     */
    private IProductTableView.ICategoryFilterItem locCatFilterItem = null;

    private JTable tbl = null; // Tabela presentera

    private TIconedKeyButton okBtn = null;

    private TIconedKeyButton cancelBtn = null;

    /**
     * Set only by the property constructor; choose stores the picked list index in it.
     */
    private IPropertyCategoryDef property = null;

    /**
     * True for both picking constructors; it decides whether create builds the OK button and
     * whether the layouts include it.
     */
    private boolean locChoose = false; // Czy bedzie mozna wybierac kategorie

    /**
     * The virtual keys are copied from the config by each constructor and bound to the buttons in
     * create.
     */
    private IVirtualKey locStdCancel = null;

    private IVirtualKey locStdOk = null;

    private IVirtualKey locListInsert = null;

    private IVirtualKey locListDelete = null;

    private IVirtualKey locListEditItem = null;

    private IUiToolkit locUiToolkit = null;

    private TIconedKeyButton addBtn;

    private TIconedKeyButton editBtn;

    private TIconedKeyButton delBtn;

    /**
     * Only the first constructor sets this from its argument; the picking constructors keep true.
     * add and del check it, while edit relies on the list's read-only flag instead.
     */
    private boolean isEditable = true;

    /**
     * Created anew in create and shared by all buttons' virtual keys; setKeyboardContext installs
     * it on the keyboard.
     */
    private TKbdContext locContext;

    /*
     * Obiekt monitorujacy
     */
    private final IMonitoring locMonitoring;

    /**
     * Konstruktor do edycji listy kategorii, bez wybierania
     * 
     * @param locCatCfg
     *            obiekt konfigurcjyny
     */
    TVECategoryList(IUiToolkit locUiToolkit, ICategoryListEditor catEditor,
            IVECategoryListConfig locCatCfg, boolean isEditable,
            IMonitoring mon) {
        // Edit-only mode: no OK button, and the monitoring object comes from the caller and may be
        // null, in which case no events are logged.
        this.locCatCfg = locCatCfg;
        this.catEditor = catEditor;
        this.property = null;
        this.locChoose = false;
        this.locUiToolkit = locUiToolkit;
        this.locStdCancel = this.locCatCfg.getStdCancel();
        this.locStdOk = this.locCatCfg.getStdOk();
        this.locListInsert = this.locCatCfg.getListInsert();
        this.locListDelete = this.locCatCfg.getListDelete();
        this.locListEditItem = this.locCatCfg.getListEditItem();
        this.isEditable = isEditable;
        this.locMonitoring = mon;
    }

    /**
     * Konstruktor z mozliwoscia wybrania kategorii jako wartosci property
     * 
     * @param property
     *            obiekt z property
     * @param locCatCfg
     *            obiekt konfigurcjyny
     */
    TVECategoryList(IUiToolkit locUiToolkit, IPropertyCategoryDef property,
            IVECategoryListConfig locCatCfg) {
        // The category list comes from the property itself, so picking a row can be written back
        // as the property's value; isEditable keeps its default true.
        this.locCatCfg = locCatCfg;
        this.catEditor = property.getCategoryListEditor();
        this.property = property;
        this.locChoose = true;
        this.locUiToolkit = locUiToolkit;
        this.locStdCancel = this.locCatCfg.getStdCancel();
        this.locStdOk = this.locCatCfg.getStdOk();
        this.locListInsert = this.locCatCfg.getListInsert();
        this.locListDelete = this.locCatCfg.getListDelete();
        this.locListEditItem = this.locCatCfg.getListEditItem();
        this.locMonitoring = TFactoryMonitoring.sharedMonitoring;
    }

    /**
     * Konstruktor tylko z mozliwoscia wybrania SINGLE kategorii
     * 
     * @param locCatFilterItem
     *            obiekt opisujacy wybrana kategorie
     * @param locCatCfg
     *            obiekt konfigurcjyny
     */
    TVECategoryList(IUiToolkit locUiToolkit,
            IProductTableView.ICategoryFilterItem locCatFilterItem, IVECategoryListConfig locCatCfg) {
        // Picking mode over the categories of a filter item; no external editor exists here, so
        // one is built below from the filter's category table.
        this.locCatCfg = locCatCfg;
        this.locCatFilterItem = locCatFilterItem;
        this.property = null;
        this.locUiToolkit = locUiToolkit;
        this.locStdCancel = this.locCatCfg.getStdCancel();
        this.locStdOk = this.locCatCfg.getStdOk();
        this.locListInsert = this.locCatCfg.getListInsert();
        this.locListDelete = this.locCatCfg.getListDelete();
        this.locListEditItem = this.locCatCfg.getListEditItem();
        this.locMonitoring = TFactoryMonitoring.sharedMonitoring;
        // Edytor tylko do odczytu, oparty na liscie kategorii z filtra
        this.catEditor = new ICategoryListEditor() {
            // bt and tm are initialised once, when the anonymous editor is created; the table
            // model built here is the source of the count, names and value counts below.
            ICategoryTable bt = locCatFilterItem.getCategoryList();
            TableModel tm = TCategoryFactory.createCategoryTableModel(bt);

            @Override
            public ICategoryEditor getItemEditor(int index, boolean isNew)
                    throws CategoryInvalidParameterException {
                // Every mutating call throws with a localized message, so add, edit or del in this
                // mode end in the error dialog of their catch block.
                throw new CategoryInvalidParameterException(Messages.getInstance()
                        .getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public void deleteItem(int mark)
                    throws CategoryInvalidParameterException {
                throw new CategoryInvalidParameterException(Messages.getInstance()
                        .getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public String getItemName(int index)
                    throws CategoryInvalidParameterException {
                // No item names are available in this mode, so the delete question would show an
                // empty name.
                return "";
            }

            @Override
            public ICategoryEditor createNewItemEditor()
                    throws CategoryInvalidParameterException {
                throw new CategoryInvalidParameterException(Messages.getInstance()
                        .getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public void cancelChanges() {
            }

            @Override
            public void acceptChanges()
                    throws CategoryInvalidParameterException {
                throw new CategoryInvalidParameterException(Messages.getInstance()
                        .getString("TVECategoryList.Edycja_niedostepna"));
            }

            @Override
            public boolean isModified() {
                // Always false, so no monitoring event is ever triggered through this editor.
                return false;
            }

            @Override
            public boolean isImageForCategorySupported() {
                return false;
            }

            @Override
            public void dispose() {
            }

            @Override
            public boolean isListReadOnly() {
                // Read-only list makes create call enableDisable(false), which disables add and
                // delete and relabels the edit button.
                return true;
            }

            @Override
            public boolean isObjectReadOnly(int index) {
                return true;
            }

            @Override
            public int getCategoryCount() {
                // Row count of the model built from the filter's category table.
                return tm.getRowCount();
            }

            @Override
            public String getCategoryName(int markIndex) {
                // Column 0 of the model holds the name and column 1 the value count; both are cast
                // to String.
                return (String) tm.getValueAt(markIndex, 0);
            }

            @Override
            public String getCategoryValuesCount(int markIndex) {
                return (String) tm.getValueAt(markIndex, 1);
            }

            @Override
            public void setChangeListener(ICategoryListEditor.ICategoryListChangeListener listener) {
                // A null listener detaches from the category table; otherwise an adapter forwards
                // only updateData, and the sort and filter callbacks are ignored.
                if (listener == null) {
                    bt.setTableDataChangeListener(null);
                } else {
                    bt.setTableDataChangeListener(new ITableDataChangeListener() {
                        @Override
                        public void updateData() {
                            listener.updateData();
                        }

                        @Override
                        public void setSort(String string, ITableDataChangeListener.ColumnSortType justAscending) {
                        }

                        @Override
                        public void setFilter(String columnDescRef) {
                        }

                        @Override
                        public void clearFilter(String columnDescRef) {
                        }

                        @Override
                        public void clearAllFilters() {
                        }
                    });
                }
            }

            @Override
            public UdrIdentifier getIdAt(int i) throws CategoryInvalidParameterException {
                // No identifiers are provided; edit never reaches the monitoring call here because
                // getItemEditor throws first.
                return null;
            }
        };
        // Set after the wrapper exists so create builds the OK button for picking.
        this.locChoose = true;
    }

    /**
     * Mechanizm dodawania nowej kategorii
     */
    private void add() {
        // In non-editable mode nothing is created; the user only gets the information dialog.
        if (!this.isEditable) {
            showNotEditableMessage();
            return;
        }
        ICategoryEditor itemEditor;
        try {
            // A fresh item editor is requested for each add; TVECategory receives a null change
            // set, so no field-level changes are collected for a new category.
            itemEditor = catEditor.createNewItemEditor();
            TVECategory visualCategoryEditor =
                new TVECategory(this.locUiToolkit, itemEditor,
                    this.locCatCfg, this.isEditable, null);
            // The modal dialog blocks until closed, so isModified below reflects what the user
            // saved or discarded.
            this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
                visualCategoryEditor, true);
            // A categoryAdd event is logged with the new name only when monitoring exists and the
            // item was changed.
            if ((locMonitoring != null) && itemEditor.isModified()) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        TVEProductFactory.TMonProductOperationTypes.categoryAdd,
                        itemEditor.getName());
            }
            // The table is revalidated after the dialog so a new row appears; the container is
            // repainted only while it is still open.
            tbl.revalidate();
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (CategoryInvalidParameterException e) {
            // Any failure from the category editor is shown as an error dialog with the exception
            // message instead of propagating.
            this.locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECategoryList.Blad"),
                    e.getMessage(), e);
        }
    }

    /**
     * Usuwanie kategorii
     * 
     * @param index
     *            indeks kategorii do usuniecia
     */
    private void del(int index) {
        // The same guard as add: a non-editable list shows the information dialog and deletes
        // nothing.
        if (!this.isEditable) {
            showNotEditableMessage();
            return;
        }
        try {
            String s = Messages.getInstance().getString("TVECategoryList.Czy_na_pewno_usunac_kategorie");
            // The question is the localized prefix, the item name and a closing quote, e.g. a
            // category named Napoje ends as ...Napoje" ?.
            String s1 = s + catEditor.getItemName(index) + "\" ?";
            IUiToolkit.AnswerType action = this.locUiToolkit.showQuestion(
                    Messages.getInstance().getString("TVECategoryList.Pytanie"), s1);
            // Any answer other than YES, including closing the question, leaves the list
            // untouched.
            if (action != IUiToolkit.AnswerType.YES) {
                return;
            }
            // The event is logged before deleteItem, while index still points at the category
            // being removed and getIdAt returns its identifier.
            if (locMonitoring != null) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        catEditor.getIdAt(index),
                        TVEProductFactory.TMonProductTableTypes.Category,
                        TVEProductFactory.TMonProductOperationTypes.categoryDelete, "");
            }
            // deleteItem changes the list; the refresh below shows one row fewer.
            catEditor.deleteItem(index);
            tbl.revalidate();
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (CategoryInvalidParameterException e) {
            this.locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECategoryList.Blad"),
                    e.getMessage(), e);
        }
    }

    /**
     * Edytowanie kategorii
     * 
     * @param index
     *            indeks edytowanej kategorii
     */
    private void edit(int index) {
        ICategoryEditor itemEditor;
        TMonChangeSet locChangeSet;
        try {
            // false asks for the editor of an existing item; an invalid index, such as -1 with no
            // selection, must be reported by the category editor through the exception.
            itemEditor = catEditor.getItemEditor(index, false);
            // Collects the individual changes made in the dialog so they can be attached to the
            // monitoring event.
            locChangeSet = new TMonChangeSet();
            // Editing is allowed only when the list is not read-only; otherwise TVECategory is
            // opened only to view the item.
            TVECategory ed =
                new TVECategory(this.locUiToolkit, itemEditor, this.locCatCfg,
                    !catEditor.isListReadOnly(), locChangeSet);
            this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(ed,
                    true);
            // A categoryEdit event with the item's identifier and the collected change set is
            // logged only when the item was actually modified.
            if ((locMonitoring != null) && itemEditor.isModified()) {
                locMonitoring.putEvent(TMonConstants.TMonModuleTypes.undef,
                        catEditor.getIdAt(index),
                        TVEProductFactory.TMonProductTableTypes.Category,
                        TVEProductFactory.TMonProductOperationTypes.categoryEdit, "",
                        locChangeSet);
            }
            // Revalidated after the modal dialog returns so the edited values are shown.
            tbl.revalidate();
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (CategoryInvalidParameterException e) {
            this.locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECategoryList.Blad"),
                    e.getMessage(), e);
        }
    }

    /**
     * tylko wybranie kategorii
     * 
     * @param index
     *            indeks kategorii do zatwierdzania
     */
    private void choose(int index) {
        // -1 is what getSelectedRow returns with no selection; the user is told and the dialog
        // stays open.
        if (index == -1) {
            this.locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVECategoryList.Info"),
                    Messages.getInstance().getString("TVECategoryList.Nie_wybrano_kategorii"));
            return;
        }
        // In property mode the index becomes the property's value; in filter mode the filter item
        // takes the index and is accepted.
        if (this.property != null) {
            this.property.setValueAsListIndex(index);
        }
        if (this.locCatFilterItem != null) {
            this.locCatFilterItem.setCategoryAsListIndex(index);
            this.locCatFilterItem.accept();
        }
        // After disposing, the keyboard context is cleared, the container closed and references
        // dropped, so this instance cannot be used again.
        this.catEditor.dispose();
        this.clearKeyboardContext();
        if (locCont != null) {
            this.locCont.close();
        }
        this.locCont = null;
        this.catEditor = null;
    }

    /**
     * Wyjscie funkcji
     */
    @Override
    public void cancel(boolean background) throws EVisualEditingException {
        // Only the filter item has a cancel step; in the other modes cancel just releases the
        // editor and closes; background is not used.
        if (this.locCatFilterItem != null) {
            this.locCatFilterItem.cancel();
        }
        this.catEditor.dispose();
        this.clearKeyboardContext();

        if (locCont != null) {
            this.locCont.close();
        }
        this.locCont = null;
        this.catEditor = null;
    }

    /**
     * Metoda podaje informacje o preferowanej wielkosci okna
     */
    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // The POS view gets a narrower window, 500 wide, because its buttons sit in a column
        // beside the table; the minimarket view, with one button row below, is 565 wide.
        if (locCatCfg.isPosView()) {
            return new Dimension(500, 400);
        } else {
            return new Dimension(565, 400);
        }
    }

    /**
     * Metoda podaje informacje o tym czy edytor ma byc modalny podczas wyswietlania
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }

    /**
     * Metoda podaje czy okno edytora moze byc zmienianie rozmiarow
     */
    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    /**
     * Metoda ustala czy okno jest bez ramek
     * 
     * @return zawsze false
     */
    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    /**
     * Metoda ziwraca information hint o lokalizacji okna
     * 
     * @return zawsze null, przesunie sie domyslnie
     */
    @Override
    public Point getHintLocation() {
        return null;
    }

    /**
     * Metoda wywolywana podczas tworzenia okna edytora
     */
    @Override
    public void create(IVisualEditorContainer container)
            throws EVisualEditingException {
        // The container is kept for laying out, repainting and closing; every later step writes
        // into its content pane.
        this.locCont = container;

        // A new keyboard context for this dialog; each setVirtualKey below registers its key in
        // it.
        locContext = new TKbdContext();

        if (this.locChoose) {
            // The OK button exists only in picking mode and chooses the row selected when it is
            // pressed.
            okBtn = this.locUiToolkit.createIconedKeyButton(this.locCatCfg
                    .getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            okBtn.setVirtualKey(this.locStdOk.getKeyDefinitions(), locContext, this.locStdOk
                    .getKeyText());
            okBtn.setText(Messages.getInstance().getString("TVECategoryList.Wybierz"));
            okBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    choose(tbl.getSelectedRow());
                }
            });
        }
        // The exit button is created in every mode and calls cancel(false).
        cancelBtn = this.locUiToolkit.createIconedKeyButton(this.locCatCfg
                .getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
                locStdCancel.getKeyText());
        cancelBtn.setText(Messages.getInstance().getString("TVECategoryList.Wyjscie"));
        cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    cancel(false);
                } catch (EVisualEditingException e1) {
                }
            }
        });

        // The change listener is registered before the table is built, so updates from the editor
        // revalidate and repaint the table.
        catEditor.setChangeListener(new CatTableModelChangeListener());
        // The table model reads its rows from catEditor, so the table reflects the editor's state
        // on every repaint.
        tbl = new JTable(new TCategoryListTableModel(this.catEditor));
        tbl.setPreferredScrollableViewportSize(new Dimension(400, 300));
        tbl.setFont(this.locCatCfg.getFontTable());
        // Row height follows the table font: a 14-point font gives rows 20 pixels high.
        tbl.setRowHeight(this.locCatCfg.getFontTable().getSize() + 6);
        // Single selection matches edit, del and choose, which each act on one getSelectedRow
        // index.
        tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tbl.getTableHeader().setFont(this.locCatCfg.getFontTable());
        tbl.getTableHeader().setReorderingAllowed(false);
        tbl.addMouseListener(new TTabMouseListener());
        // Column 1 holds the value count, rendered right-aligned and narrower than the name column
        // 0.
        tbl.getColumnModel().getColumn(1).setCellRenderer(
                new TCellRenderer(SwingConstants.RIGHT));
        tbl.getColumnModel().getColumn(1).setPreferredWidth(50);
        tbl.getColumnModel().getColumn(0).setPreferredWidth(150);
        // Column 2 exists only when images are supported; it then gets an image renderer and a
        // fixed row height of 40, replacing the font-based height.
        if (this.catEditor.isImageForCategorySupported()) {
            tbl.getColumnModel().getColumn(2).setCellRenderer(
                    new TImageRenderer());
            tbl.getColumnModel().getColumn(2).setPreferredWidth(50);
            tbl.setRowHeight(40);
        }

        // The add, edit and delete buttons are built in every mode; in picking mode the read-only
        // wrapper makes enableDisable disable add and delete.
        addBtn = this.locUiToolkit.createIconedKeyButton(this.locCatCfg
                .getIconAdd(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        addBtn.setVirtualKey(this.locListInsert.getKeyDefinitions(), locContext, this.locListInsert
                .getKeyText());
        addBtn.setText(Messages.getInstance().getString("TVECategoryList.Dodaj"));
        addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                add();
            }
        });
        editBtn = this.locUiToolkit.createIconedKeyButton(this.locCatCfg
                .getIconEdit(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        editBtn.setVirtualKey(this.locListEditItem.getKeyDefinitions(), locContext,
                this.locListEditItem.getKeyText());
        editBtn.setText(Messages.getInstance().getString("TVECategoryList.Edytuj"));
        editBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                edit(tbl.getSelectedRow());
            }
        });
        delBtn = this.locUiToolkit.createIconedKeyButton(this.locCatCfg
                .getIconRemove(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        delBtn.setVirtualKey(this.locListDelete.getKeyDefinitions(), locContext,
                this.locListDelete.getKeyText());
        delBtn.setText(Messages.getInstance().getString("TVECategoryList.Usun"));
        delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                del(tbl.getSelectedRow());
            }
        });
        // The config's POS flag selects the layout; both place the buttons, table and title into
        // the container's content pane.
        if (this.locCatCfg.isPosView()) {
            posView();
        } else {
            minimarketView();
        }
        // A read-only list disables adding and deleting and turns the edit button into a preview
        // button.
        enableDisable(!catEditor.isListReadOnly());
        return;
    }

    /**
     * Widok okna standartowy (POS)
     */
    private void posView() {
        // przyciski na dole
        this.locCont.getContentPane().setLayout(new BorderLayout());
        // The centred bottom row holds OK in picking mode and always exit.
        JPanel po = new JPanel(new FlowLayout(FlowLayout.CENTER));
        if (this.locChoose) {
            po.add(this.okBtn);
        }
        po.add(this.cancelBtn);
        this.locCont.getContentPane().add(po, BorderLayout.SOUTH);
        // Grid z lista kategorii
        JPanel pTab = new JPanel(new SpringLayout());
        JScrollPane jspTab = new JScrollPane(this.tbl);
        jspTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        pTab.add(jspTab);
        // Wraps the table's scroll pane in a one-by-one grid with 10-pixel margins and padding.
        TSpringUtilities.makeCompactGrid(pTab, 1, 1, 10, 10, 10, 10);
        this.locCont.getContentPane().add(pTab, BorderLayout.CENTER);
        // Rysuj przyciski edycji kategorii
        JPanel pBtn = new JPanel(new SpringLayout());
        pBtn.add(this.addBtn);
        pBtn.add(this.editBtn);
        pBtn.add(this.delBtn);
        // The add, edit and delete buttons are stacked in one column of three rows on the east
        // side.
        TSpringUtilities.makeCompactGrid(pBtn, 3, 1, 10, 10, 10, 10);
        this.locCont.getContentPane().add(pBtn, BorderLayout.EAST);
        this.locCont.setTitle(Messages.getInstance().getString("TVECategoryList.Lista_kategorii"));
    }

    /**
     * Widok minimarket
     */
    private void minimarketView() {
        // przyciski na dole
        this.locCont.getContentPane().setLayout(new BorderLayout());
        if (this.locChoose) {
            // The minimarket view uses text-only buttons, so the icons set at creation are
            // removed.
            this.okBtn.setIcon(null);
        }
        cancelBtn.setIcon(null);
        FlowLayout fl = new FlowLayout(FlowLayout.LEFT);
        fl.setVgap(1);
        fl.setHgap(1);
        // All buttons share one left-aligned bottom row with 1-pixel gaps: OK in picking mode,
        // then exit, add, edit and delete.
        JPanel po = new JPanel(fl);
        if (this.locChoose) {
            po.add(this.okBtn);
        }
        po.add(this.cancelBtn);
        po.add(addBtn);
        po.add(editBtn);
        po.add(delBtn);
        this.locCont.getContentPane().add(po, BorderLayout.SOUTH);
        // Grid z lista kategorii
        JPanel pTab = new JPanel(new SpringLayout());
        JScrollPane jspTab = new JScrollPane(this.tbl);
        jspTab.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        pTab.add(jspTab);
        // The table sits in the centre with the same 10-pixel compact grid as the POS view.
        TSpringUtilities.makeCompactGrid(pTab, 1, 1, 10, 10, 10, 10);
        this.locCont.getContentPane().add(pTab, BorderLayout.CENTER);
        this.locCont.setTitle(Messages.getInstance().getString("TVECategoryList.Lista_kategorii"));
    }

    /**
     * Metoda nie wspierana
     */
    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    /**
     * Metoda nie wspierana
     */
    @Override
    public void onVisibilitySet(boolean b) {
    }

    /**
     * Brak komponentu, do ktorego okno edytora jest przyczepione
     * 
     * @return zawsze null
     */
    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    /**
     * Wlaczenie kontekstu maski klawiatury do edytora
     */
    @Override
    public void setKeyboardContext() {
        // Has effect only after create has built the context; before that the keyboard is left
        // unchanged.
        if (locContext != null) {
            this.locUiToolkit.getKeyboard().setContext(locContext);
        }
    }

    /**
     * Wylaczenie kontekstu klawiatury edytora
     */
    @Override
    public void clearKeyboardContext() {
        // Called by choose and cancel so the dialog's keys stop being handled once it is closed.
        this.locUiToolkit.getKeyboard().clearContext();
    }

    private void showNotEditableMessage() {

        // Information dialog shown by add and del when the editor was built with isEditable false.
        this.locUiToolkit.showInfoMessage(Messages.getInstance().getString(
                "TVECategoryList.Edycja_zablokowana"), Messages.getInstance().getString("TVECategoryList.Nie_mozna_edytowac_listy_kategorii"));
    }

    private void enableDisable(boolean b) {
        // b is the inverse of the list's read-only flag; the OK button is only touched outside
        // picking mode.
        if ((okBtn != null) && !locChoose) {
            okBtn.setEnabled(b);
        }
        if (addBtn != null) {
            addBtn.setEnabled(b);
        }
        if (delBtn != null) {
            delBtn.setEnabled(b);
        }
        // The edit button stays enabled for a read-only list but is relabelled as preview, since
        // edit then opens TVECategory in non-editable mode.
        if ((editBtn != null) && !b) {
            editBtn.setText(Messages.getInstance().getString("TVECategoryList.Podglad"));
        }
    }

}

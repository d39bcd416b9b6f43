/*
 * Shows the list of customer card formats in a Swing table and lets the operator add, edit,
 * delete, save or cancel. create must run first: it builds the window in the given container and
 * wires each button, and its configured shortcut, to add, edit, del, accept or cancel(false).
 * Those methods go through the list editor formatEditor, then revalidate the table and repaint the
 * container. Monitoring events are queued in monEvents while editing and sent only when accept is
 * confirmed, never from cancel. accept and cancel both close the container, null formatEditor and
 * locCont, and clear the keyboard context, which ends this object's use.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.logging.Level;

import javax.swing.JLabel;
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
import pl.com.galnolix.monitoring.EMonitoringException;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonitoring;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.monitoring.TMonConstants;
import pl.com.galnolix.retail.customers.CustomerInvalidParameterException;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerCardFormatEditor;
import pl.com.galnolix.retail.customers.ICustomerCardFormatListEditor;
import pl.com.galnolix.retail.customers.TCustomersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

/**
 * Implements IVisualEditor. The container passed to create hosts the content pane. accept is
 * reachable only from the save button, while cancel(boolean) is also exposed through the
 * interface.
 */
class TVECustomerCardFormatList implements IVisualEditor {

    /**
     * Set in create and nulled again by accept and cancel, so every repaint and close call checks
     * it for null first.
     */
    private IVisualEditorContainer locCont;
    private static final long serialVersionUID = 1L;
    // model tworzenia i wprowadzania zmian z tej klasy
    private ICustomerCardFormatListEditor formatEditor;

    // Komponenty wizualne operatora
    private JTable tbl;
    /**
     * These stay null until create builds them, which is why enableDisable tests each one before
     * using it.
     */
    private TIconedKeyButton okBtn;
    private TIconedKeyButton cancelBtn;
    private TIconedKeyButton addBtn;
    private TIconedKeyButton editBtn;
    private TIconedKeyButton delBtn;

    // skroty klawiaturowe
    private IVirtualKey locStdCancel;
    /**
     * Shortcuts are read once in the constructor; create binds each to its button inside
     * locContext.
     */
    private IVirtualKey locStdOk;
    private IVirtualKey locListInsert;
    private IVirtualKey locListDelete;
    private IVirtualKey locListEditItem;

    // narzedzia interfejsu i konfiguracja ekranu
    private IUiToolkit locUiToolkit;
    /**
     * Supplies shortcuts, icons and the table font, and is handed unchanged to every
     * TVECustomerCardFormat dialog opened from here.
     */
    private IVECardFormatListConfig locConfig;

    /**
     * Created in create; until then setKeyboardContext does nothing.
     */
    private TKbdContext locContext;

    // monitoring
    private IMonitoring locMonitoring;
    /**
     * Pending monitoring events, appended by add, edit and del only when locMonitoring is
     * non-null, then sent in order and cleared by accept.
     */
    private ArrayList<IMonEvent> monEvents;

    /**
     * locConfig must be non-null because its shortcut getters are called right away; no Swing
     * component is built here, only in create.
     */
    TVECustomerCardFormatList(
        IUiToolkit locUiToolkit,
        ICustomerCardFormatListEditor formatEditor,
        IVECardFormatListConfig locConfig, IMonitoring locMonitoring) {
        
        // Inicjalizuj pola
        this.locCont = null;
        this.okBtn = null;
        this.cancelBtn = null;
        this.addBtn = null;
        this.editBtn = null;
        this.delBtn = null;

        // monitoring
        this.locMonitoring = locMonitoring;
        // The queue exists even without monitoring, but nothing is added to it then because every
        // append checks locMonitoring first.
        this.monEvents = new ArrayList<IMonEvent>();

        // zapamietaj obiekt zarzadzania lista formatow kodow kart
        this.formatEditor = formatEditor;
        // zapamietaj konfiguracje tego ekranu
        this.locConfig = locConfig;

        // przypisz skroty klawiaturowe
        this.locStdCancel = this.locConfig.getKeyCancel();
        this.locStdOk = this.locConfig.getKeyOk();
        this.locListInsert = this.locConfig.getKeyInsert();
        this.locListDelete = this.locConfig.getKeyDelete();
        this.locListEditItem = this.locConfig.getKeyEditItem();

        // dzieki temu bedziemy mogli otwierac okna edycyjne
        this.locUiToolkit = locUiToolkit;
    }

    /**
     * Opens a modal editor for a new format; the code after the dialog call runs only once the
     * dialog is closed, so editor.isModified() reflects what the operator did in it.
     */
    private void add() {
        try {
            // Utworz edytor nowego formatu karty
            ICustomerCardFormatEditor editor = this.formatEditor.createNewItemEditor();

            // Stworz okno edytora formatu karty
            TVECustomerCardFormat cardEditor = new TVECustomerCardFormat(
                locUiToolkit,
                editor,
                locConfig,
                null,
                // edycja dozwolona
                true);

            // Pokaz edytor formatu karty w oknie modalnym
            this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
                cardEditor, true);

            // monitoring
            if (this.locMonitoring != null && editor.isModified()) {
                // Unlike edit and del, the add event carries no record id or table type, because
                // the new item has no id to read here; a monitoring failure is only logged and the
                // added item stays.
                try {
                    this.monEvents.add(TFactoryMonitoring.createEvent(locMonitoring
                        .getPosId(), locMonitoring.getOperatorId(), locMonitoring
                        .getApplicationType(),
                        TMonConstants.TMonModuleTypes.undef,
                        TVECustomerFactory.TMonCustomerOperationTypes.cardFormatAdd,
                        ""));
                } catch (EMonitoringException ex) {
                    this.locUiToolkit.getLog().logEvent(Level.SEVERE,
                        ex.getMessage(), ex);
                }
            }

            // Odswiez widok tabeli
            this.tbl.revalidate();

            // Przerysuj formatke
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            // Any ECustomerEditingException, from creating the item editor or from the dialog,
            // ends the action with an error dialog and leaves the list as it was.
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerCardFormatList.Blad"),
                ex.getMessage(), ex);
        }
    }

    /**
     * i comes from the table's selected row, so it is -1 when nothing is selected. Only a YES
     * answer to the confirmation proceeds. The event is built before deleteItem because getIdAt(i)
     * must read the id while row i still holds the item being removed.
     */
    private void del(int i) {
        try {
            // Zbuduj komunikat z pytaniem
            String msg = Messages
                .getInstance()
                .getString(
                    "TVECustomerCardFormatList.Czy_na_pewno_usunac_format_karty_o_przedrostku");
            // Appends the item name, a closing double quote and " ?" to the localized prompt.
            msg = msg + this.formatEditor.getItemName(i) + "\" ?";

            // Spytaj, czy usunac
            if (this.locUiToolkit.showQuestion(
                Messages.getInstance().getString(
                    "TVECustomerCardFormatList.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                return;
            }

            // monitoring
            if (this.locMonitoring != null) {
                // Either failure, whether creating the event or reading the id, is logged as
                // SEVERE and the deletion still goes ahead.
                try {
                    this.monEvents
                        .add(TFactoryMonitoring
                            .createEvent(
                                locMonitoring.getPosId(), locMonitoring.getOperatorId(),
                                locMonitoring.getApplicationType(),
                                TMonConstants.TMonModuleTypes.undef, 
                                this.formatEditor.getListDefinition().getIdAt(i),
                                TVECustomerFactory.TMonCustomerTableTypes.CustomerCardFormat,
                                TVECustomerFactory.TMonCustomerOperationTypes.cardFormatDelete,
                                ""));
                } catch (EMonitoringException ex) {
                    this.locUiToolkit.getLog().logEvent(Level.SEVERE,
                        ex.getMessage(), ex);
                } catch (CustomerInvalidParameterException ex) {
                    this.locUiToolkit.getLog().logEvent(Level.SEVERE,
                        ex.getMessage(), ex);
                }
            }

            // Usun format
            this.formatEditor.deleteItem(i);

            // Odswiez widok tabeli
            this.tbl.revalidate();

            // Przerysuj formatke
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerCardFormatList.Blad"),
                ex.getMessage(), ex);
        }
    }

    /**
     * The same dialog serves editing and read-only preview: editing is allowed only when the list
     * is not read-only. chngSet is handed to the dialog and later attached to the edit event, so
     * the event can carry the field changes made there.
     */
    private void edit(int i) {
        try {
            ICustomerCardFormatEditor editor = this.formatEditor
                .getItemEditor(i, false);

            // Dziennik zmian
            TMonChangeSet chngSet = new TMonChangeSet();

            // Stworz okno edytora formatu karty
            TVECustomerCardFormat cardEditor = new TVECustomerCardFormat(
                locUiToolkit,
                editor,
                locConfig,
                chngSet, 
                // edycja dozwolona, gdy lista nie jest tylko do odczytu
                !this.formatEditor.isListReadOnly());

            // Pokaz edytor formatu karty w oknie modalnym
            this.locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(
                cardEditor, true);
            
            // monitoring
            // Sprawdz, czy zapisac do monitoringu
            if (this.locMonitoring != null && editor.isModified()) {
                // An id lookup failure is logged as WARNING here (SEVERE in del); neither failure
                // undoes the edit.
                try {
                    this.monEvents
                    .add(TFactoryMonitoring
                        .createEvent(locMonitoring.getPosId(),
                            locMonitoring.getOperatorId(),
                            locMonitoring.getApplicationType(),
                            TMonConstants.TMonModuleTypes.undef,
                            this.formatEditor.getListDefinition().getIdAt(i),
                            TVECustomerFactory.TMonCustomerTableTypes.CustomerCardFormat,
                            TVECustomerFactory.TMonCustomerOperationTypes.cardFormatEdit,
                            "", chngSet));
                } catch (CustomerInvalidParameterException ex) {
                    this.locUiToolkit
                    .getLog()
                    .logEvent(
                        Level.WARNING,
                        "Monitoring: Niepowodzenie podczas pobierania ID",
                        ex);
                } catch (EMonitoringException ex) {
                    this.locUiToolkit.getLog().logEvent(Level.SEVERE,
                        ex.getMessage(), ex);
                }
            }

            // Odswiez widok tabeli
            this.tbl.revalidate();

            // Przerysuj formatke
            if (this.locCont != null) {
                this.locCont.repaint();
            }
        } catch (ECustomerEditingException ex) {
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerCardFormatList.Blad"),
                ex.getMessage(), ex);
        }
    }

    /**
     * Saves the list after confirmation; if saving fails, the error is shown and the window stays open.
     */
    private void accept() {
        // Zbuduj komunikat z pytaniem
        String msg = Messages.getInstance().getString(
            "TVECustomerCardFormatList.Czy_na_pewno_zapisac_liste_formatow_kart");

        // Spytaj, czy zapisac
        if (this.locUiToolkit.showQuestion(
            Messages.getInstance().getString(
                "TVECustomerCardFormatList.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
            // Any answer other than YES keeps the window open with both the queue and the list
            // unchanged.
            return;
        }

        try {
            // monitoring
            if (this.locMonitoring != null) {
                // Events go to putEvent in the order they were recorded, which is the order of the
                // add, edit and delete actions.
                for(IMonEvent ev : this.monEvents) {
                    this.locMonitoring.putEvent(ev);
                }
                this.monEvents.clear();
            }
            
            // Zapisz zmiany
            this.formatEditor.acceptChanges();
        } catch (ECustomerEditingException ex) {
            // On a failed save the method returns early, so the window stays open and references
            // are kept for another try.
            this.locUiToolkit.showErrorMessage(
                Messages.getInstance().getString("TVECustomerCardFormatList.Blad"),
                ex.getMessage(), ex);
            return;
        }

        // Zamknij okno
        if (this.locCont != null) {
            // After this point formatEditor and locCont are null, so this object must not be
            // driven again.
            this.locCont.close();
        }

        // Zwolnij referencje
        this.formatEditor = null;
        this.locCont = null;

        // Wyczysc kontekst klawiaturowy
        this.clearKeyboardContext();
    }

    /**
     * The confirmation appears only when formatEditor reports changes; an unmodified list closes
     * at once. A NO answer returns with everything kept. Queued monitoring events are not sent on
     * this path.
     */
    @Override
    public void cancel(boolean force) throws EVisualEditingException {
        // Jesli modyfikowany obiekt, to zapytaj czy zakonczyc bez zapisu
        if (this.formatEditor.isModified()) {
            // Zbuduj komunikat z pytaniem
            String msg = Messages
                .getInstance()
                .getString(
                    "TVECustomerCardFormatList.Czy_na_pewno_zrezygnowac_z_zapisu_zmian_listy_formatow_kart");

            // Spytaj, czy zrezygnowac z zapisu
            if (this.locUiToolkit.showQuestion(
                Messages.getInstance().getString(
                    "TVECustomerCardFormatList.Pytanie"), msg) != IUiToolkit.AnswerType.YES) {
                return;
            }
        }

        // Zakoncz bez akceptacji zmian
        this.formatEditor.cancelChanges();

        // Zamknij okno
        if (this.locCont != null) {
            this.locCont.close();
        }

        // Zwolnij referencje
        this.formatEditor = null;
        this.locCont = null;

        // Wyczysc kontekst klawiaturowy
        this.clearKeyboardContext();
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    /**
     * Together these hints ask for a modal, fixed-size, decorated window; a null location leaves
     * placement to the container.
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
    public Point getHintLocation() {
        return null;
    }

    /**
     * Layout: save and cancel buttons in SOUTH, the table in a scroll pane in CENTER, and the add,
     * edit and delete column in EAST. tbl is created here, so add, edit and del depend on create
     * having run.
     */
    @Override
    public void create(IVisualEditorContainer locCont)
        throws EVisualEditingException {
        // Zapamietaj kontener
        this.locCont = locCont;

        this.locCont.getContentPane().setLayout(new BorderLayout());

        // Utworz kontekst klawiatury
        this.locContext = new TKbdContext();

        // Panel przyciskow
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

        // OK-button
        this.okBtn = this.locUiToolkit.createIconedKeyButton(
            this.locConfig.getIconYes(),
            TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        // Binds the shortcut's key definitions to this button within locContext and shows the key
        // text on it; the other buttons follow the same pattern.
        this.okBtn.setVirtualKey(this.locStdOk.getKeyDefinitions(),
            this.locContext, this.locStdOk.getKeyText());
        this.okBtn.setText(Messages.getInstance().getString(
            "TVECustomerCardFormatList.Zapisz"));
        this.okBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                TVECustomerCardFormatList.this.accept();
            }
        });
        buttonPanel.add(this.okBtn);

        // Cancel-button
        this.cancelBtn = this.locUiToolkit.createIconedKeyButton(
            this.locConfig.getIconCancel(),
            TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        this.cancelBtn.setVirtualKey(this.locStdCancel.getKeyDefinitions(),
            this.locContext, this.locStdCancel.getKeyText());
        this.cancelBtn.setText(Messages.getInstance().getString(
            "TVECustomerCardFormatList.Anuluj"));
        this.cancelBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                try {
                    TVECustomerCardFormatList.this.cancel(false);
                } catch (EVisualEditingException e) {
                    // tu nie zdarzy sie taki wyjatek
                }
            }
        });
        buttonPanel.add(this.cancelBtn);

        // Dodaj panel przyciskow do ekranu
        this.locCont.getContentPane().add(buttonPanel,
            java.awt.BorderLayout.SOUTH);

        // Panel listy formatow kart
        JPanel formatPanel = new JPanel(new SpringLayout());

        // Tabela formatow kart
        this.tbl = new JTable(TCustomersFactory
            .createCardFormatTableModel(this.formatEditor.getListDefinition()));
        this.tbl.setPreferredScrollableViewportSize(new Dimension(350, 200));
        this.tbl.setFont(this.locConfig.getFontTable());
        // Single selection guarantees the edit and delete buttons act on one row index.
        this.tbl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.tbl.getTableHeader().setFont(this.locConfig.getFontTable());
        this.tbl.getTableHeader().setReorderingAllowed(false);
        // The model must have at least four columns, or getColumn throws; column 2 alone is
        // right-aligned by its renderer.
        this.tbl.getColumnModel().getColumn(0).setPreferredWidth(80);
        this.tbl.getColumnModel().getColumn(1).setPreferredWidth(80);
        this.tbl.getColumnModel().getColumn(2).setPreferredWidth(80);
        this.tbl.getColumnModel().getColumn(3).setPreferredWidth(80);
        this.tbl.getColumnModel().getColumn(2).setCellRenderer(new TCellRenderer(JLabel.RIGHT));

        // Panel przewijajacy
        JScrollPane tblScrollPane = new JScrollPane(this.tbl);
        // An always-visible vertical scrollbar keeps the table width stable whether or not rows
        // overflow the 350x200 viewport.
        tblScrollPane
            .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        formatPanel.add(tblScrollPane);

        // Uklad 1x1 dla listy formatow
        TSpringUtilities
            .makeCompactGrid(formatPanel, 1, 1, 10, 10, 10, 10);

        // Dodaj panel listy formatow kart do ekranu
        this.locCont.getContentPane().add(formatPanel,
            java.awt.BorderLayout.CENTER);

        // Panel przyciskow
        JPanel btnPanel = new JPanel(new SpringLayout());

        // Przycisk dodawania
        this.addBtn = this.locUiToolkit.createIconedKeyButton(
            this.locConfig.getIconInsert(),
            TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        this.addBtn.setVirtualKey(this.locListInsert.getKeyDefinitions(),
            this.locContext, this.locListInsert.getKeyText());
        this.addBtn.setText(Messages.getInstance().getString(
            "TVECustomerCardFormatList.Dodaj"));
        this.addBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                TVECustomerCardFormatList.this.add();
            }
        });

        // Przycisk edycji
        this.editBtn = this.locUiToolkit.createIconedKeyButton(
            this.locConfig.getIconEditItem(),
            TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        this.editBtn.setVirtualKey(this.locListEditItem.getKeyDefinitions(),
            this.locContext, this.locListEditItem.getKeyText());
        this.editBtn.setText(Messages.getInstance().getString(
            "TVECustomerCardFormatList.Edytuj"));
        this.editBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                // getSelectedRow returns -1 when no row is selected, and that value is passed
                // through unchanged.
                TVECustomerCardFormatList.this.edit(TVECustomerCardFormatList.this.tbl
                    .getSelectedRow());
            }
        });

        // Przycisk usuniecia
        this.delBtn = this.locUiToolkit.createIconedKeyButton(
            this.locConfig.getIconDelete(),
            TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        this.delBtn.setVirtualKey(this.locListDelete.getKeyDefinitions(),
            this.locContext, this.locListDelete.getKeyText());
        this.delBtn.setText(Messages.getInstance().getString(
            "TVECustomerCardFormatList.Usun"));
        this.delBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent arg0) {
                TVECustomerCardFormatList.this.del(TVECustomerCardFormatList.this.tbl
                    .getSelectedRow());
            }
        });

        // Dodaj przyciski do panelu przyciskow
        btnPanel.add(this.addBtn);
        btnPanel.add(this.editBtn);
        btnPanel.add(this.delBtn);

        // Uklad 3x1 dla przyciskow
        TSpringUtilities
            .makeCompactGrid(btnPanel, 3, 1, 10, 10, 10, 10);

        // Dodaj panel przyciskow do ekranu
        this.locCont.getContentPane().add(btnPanel,
            java.awt.BorderLayout.EAST);

        // Tytul okna listy formatow kart
        this.locCont.setTitle(Messages.getInstance().getString(
            "TVECustomerCardFormatList.Lista_formatow_kart"));

        // Wlacz lub wylacz przyciski zaleznie od trybu tylko do odczytu
        enableDisable(!this.formatEditor.isListReadOnly());
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }

    /**
     * Before create, locContext is null and the keyboard is left untouched.
     */
    @Override
    public void setKeyboardContext() {
        if (this.locContext != null) {
            this.locUiToolkit.getKeyboard().setContext(this.locContext);
        }
    }

    @Override
    public void clearKeyboardContext() {
        // Called by accept and cancel after the window closes, so no shortcut keeps firing into
        // this editor.
        this.locUiToolkit.getKeyboard().clearContext();
    }

    @Override
    public void onVisibilitySet(boolean isVisible) {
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
     * val false means read-only: save, add and delete are disabled, while cancel is never touched,
     * so the window can still be closed. The edit button stays enabled but is relabelled as
     * preview, and edit then opens items with editing off. The label changes only when val is
     * false.
     */
    private void enableDisable(boolean val) {
        if (this.okBtn != null) {
            this.okBtn.setEnabled(val);
        }
        if (this.addBtn != null) {
            this.addBtn.setEnabled(val);
        }
        if (this.delBtn != null) {
            this.delBtn.setEnabled(val);
        }
        if (this.editBtn != null && !val) {
            this.editBtn.setText(Messages.getInstance().getString(
                "TVECustomerCardFormatList.Podglad"));
        }
    }

}

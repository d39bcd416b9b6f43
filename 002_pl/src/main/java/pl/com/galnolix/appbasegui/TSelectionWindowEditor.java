/*
 * Shows a list of key/value pairs as a two-column table, with a check box and a text column, and
 * lets the user select rows, then confirm with OK or leave with Back. The constructor turns the
 * pairs into TElement objects and sets their committed flags. create() copies those flags into
 * temporary flags, builds the buttons and the table, and from then on the table, select-all and
 * deselect-all change only the temporary flags. OK copies temporary into committed flags and sets
 * the confirmation flag, while Back only closes. setShowDeselectAll has to be called before
 * create() to have any effect.
 */
package pl.com.galnolix.appbasegui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;
import pl.com.galnolix.utilities.swing.visualkeypad.VisualKeypadException;

/**
 *
 * <p>
 * Edytor list elementow z mozliwoscia zaznaczania elementow <p>
 * Kontruktor przyjmuje liste elementow oraz pozwala zaznaczyc je
 * lub odznaczyc.
 *
 */
public class TSelectionWindowEditor implements IVisualEditor {

    private IUiToolkit localUiToolkit = null;
    private IVisualEditorContainer localContainer = null;
    private TKbdContext locKbdContext = null;
    /**
     * Shared by the constructor, the table model, the selection listener and the buttons; each row
     * index of the table is an index into this list.
     */
    private List<TElement> elementsList = null;
    private JPanel elementsPanel = null;
    private String windowTitle = "";
    private String elementsDescription = "";
    /**
     * When true the table behaves like radio buttons and no select-all button is built.
     */
    private boolean singleSelection = false;
    /**
     * When true the selection listener does not allow the last checked row to be unchecked.
     */
    private boolean atLeastOneSelected = false;
    /**
     * Set to true only by the OK button and reset to false by Back; read through isPotwierdzono().
     */
    private boolean potwierdzono = false;
    private IVirtualKey stdDelete = null;
    private IVirtualKey stdAcceptAll = null;
    private IVirtualKey stdCancel = null;
    private IVirtualKey stdListInsert = null;
    private IVirtualIcon iconSelectAll = null;
    private IVirtualIcon iconUnSelectAll = null;
    private IVirtualIcon iconOk = null;
    private IVirtualIcon iconBack = null;
    /**
     * Controls whether the table accepts edits and whether the OK, select-all and deselect-all
     * buttons are built.
     */
    private boolean isEnable = false;
    /**
     * Read only inside create(), so it forces the deselect-all button even for single selection or
     * a read-only list.
     */
    private boolean showDeselectAll = false;

    /**
     * Panel zawierajacy przyciski wyboru
     */
    protected JPanel selectionButtonsPanel = new JPanel();

    /**
     * Konstruktor okna wyboru lub anulowania elemetow <p>
     *
     * @param localUiToolkit UiToolkit
     * @param elementPairs Array[n][0] - key; Array[n][1] - value; - tablica par klucz -
     * wartosc
     * @param selectedKeys Array[i] - key - tablica kluczy zaznaczonych w danym momencie
     * @param singleSelection flaga mowiaca czy mozna wybrac jeden czy
     * wiele elementow
     * @param atLeastOneSelected flaga mowiaca o tym czy co najmiej
     * jeden element musi byc wybrany(zabezpieczenie przed mozliwoscia
     * odznaczenia kazdego elementu)
     * @param windowTitle Tytul okna
     * @param elementsDescription Opis listy elementów
     * @param isEnable flaga mowiaca czy lista moze byc edytowana
     *
     */
    public TSelectionWindowEditor(
            IUiToolkit localUiToolkit, String[][] elementPairs,
            String[] selectedKeys, boolean singleSelection,
            boolean atLeastOneSelected, String windowTitle,
            String elementsDescription, IVirtualKey stdDelete,
            IVirtualKey stdAcceptAll, IVirtualKey stdCancel,
            IVirtualKey stdListInsert, IVirtualIcon iconSelectAll,
            IVirtualIcon iconUnSelectAll, IVirtualIcon iconOk,
            IVirtualIcon iconBack, boolean isEnable) {

        // przeksztalcenie tablicy przekazanych par w liste elementow
        this.stdDelete = stdDelete;
        this.stdAcceptAll = stdAcceptAll;
        this.stdCancel = stdCancel;
        this.stdListInsert = stdListInsert;
        this.iconSelectAll = iconSelectAll;
        this.iconUnSelectAll = iconUnSelectAll;
        this.iconOk = iconOk;
        this.iconBack = iconBack;
        this.localUiToolkit = localUiToolkit;
        this.isEnable = isEnable;
        elementsList = new ArrayList<TElement>();
        // Each row uses only indexes 0 (key) and 1 (value); any further entries in a row are
        // ignored and a shorter row throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < elementPairs.length; i++) {
            elementsList.add(new TElement(elementPairs[i][0],
                    elementPairs[i][1]));
        }
        this.singleSelection = singleSelection;
        this.atLeastOneSelected = atLeastOneSelected;
        this.windowTitle = windowTitle;
        this.elementsDescription = elementsDescription;

        //zaznaczenie elementow przekazanych jako zaznaczne
        if (selectedKeys != null) {
            // Keys are matched ignoring case and only the first element with a matching key is
            // marked; keys with no matching element are ignored. This branch sets only the
            // committed flag, as create() derives the temporary flags later.
            for (String key : selectedKeys) {
                for (TElement element : elementsList) {
                    if (element.getKey().equalsIgnoreCase(key)) {
                        element.setSelected(true);
                        break;
                    }
                }
            }
        } else {
            // With no selected keys given, single selection marks the first element and multiple
            // selection marks all of them; for an empty pair array get(0) throws
            // IndexOutOfBoundsException.
            if (singleSelection) {
                elementsList.get(0).setSelected(true);
                elementsList.get(0).setSelectedTemp(true);
            } else {
                for (int i = 0; i < elementPairs.length; i++) {
                    elementsList.get(i).setSelected(true);
                    elementsList.get(i).setSelectedTemp(true);
                }
            }
        }
    }

    @Override
    public void create(IVisualEditorContainer c)
            throws EVisualEditingException {
        this.localContainer = c;
        this.localContainer.getContentPane().setLayout(new BorderLayout());

        // Klawiatura edytora nie wprowadza zadnych danych
        IVisualKeypad keypad = null;
        // The keypad listener ignores every key, so the keypad only supplies the keyboard context
        // that the buttons' virtual keys are bound to. On failure the error is logged and shown
        // and cancel(true) closes the container.
        try {
            keypad = localUiToolkit.createAlfaNumKeypad(new TNumKeypadListener(), null, false, false, false);
        } catch (VisualKeypadException ex) {
            localUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_tworzenia_klawiatury_alfanumerycznej"), ex);
            localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczast_tworzenia_klawiatury_alfanumerycznej"), ex);
            cancel(true);
        }
        locKbdContext = new TKbdContext(keypad);

        // panel zawierajacy elementy do zaznaczenia
        elementsPanel = new JPanel();
        elementsPanel.setLayout(new BorderLayout());
        // The outer empty border has a bottom margin of 10 when the list is editable and 0 when it
        // is read-only.
        elementsPanel.setBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 10, isEnable ? 10 : 0, 10),
                        BorderFactory.createCompoundBorder(
                                BorderFactory.createTitledBorder(elementsDescription),
                                BorderFactory.createEmptyBorder(10, 10, 10, 10))));

        // Zdefiniowanie temp elementow wybranych
        for (TElement element : elementsList) {
            if (element.isSelected) {
                element.setSelectedTemp(true);
            } else {
                element.setSelectedTemp(false);
            }
        }

        // dodanie panelu z elementami
        this.localContainer.getContentPane().add(elementsPanel, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel();
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 15, 10));

        // dodanie przyciskow wyboru (wszystko,nic,...)  
        if (!singleSelection && isEnable) {
            TIconedKeyButton selectAll = localUiToolkit.createIconedKeyButton(iconSelectAll, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            selectAll.setText(Messages.getInstance().getString("TSelectionWindowEditor.Zaznacz_wszytsko"));
            selectAll.setVirtualKey(stdListInsert.getKeyDefinitions(), locKbdContext, stdListInsert.getKeyText());
            selectAll.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    selectAll();
                }
            });
            selectionButtonsPanel.add(selectAll);
        }

        // Without showDeselectAll, the deselect-all button appears only when the list is editable,
        // allows several rows and has no at-least-one rule; otherwise deselect-all could break
        // those rules.
        if (showDeselectAll || (!atLeastOneSelected && !singleSelection && isEnable)) {
            TIconedKeyButton deselectAll = localUiToolkit.createIconedKeyButton(iconUnSelectAll, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            deselectAll.setText(Messages.getInstance().getString("TSelectionWindowEditor.Odznacz_wszystko"));
            deselectAll.setVirtualKey(stdDelete.getKeyDefinitions(), locKbdContext, stdDelete.getKeyText());
            deselectAll.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    deselectAll();
                }
            });
            selectionButtonsPanel.add(deselectAll);
        }

        // dodanie przyciskow sterujacych
        if (selectionButtonsPanel.getComponentCount() > 0) {
            bottomPanel.add(selectionButtonsPanel, BorderLayout.NORTH);
        }

        JPanel actionButtonsPanel = new JPanel();
        // A read-only list gets no OK button, so it can only be left with Back and
        // isPotwierdzono() stays false.
        if (isEnable) {
            TIconedKeyButton okButton = localUiToolkit.createIconedKeyButton(iconOk, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
            okButton.setText(Messages.getInstance().getString("TSelectionWindowEditor.OK"));
            okButton.setVirtualKey(stdAcceptAll.getKeyDefinitions(), locKbdContext, stdAcceptAll.getKeyText());
            okButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // Commits the temporary choice before closing, so the committed flags
                        // change only on OK.
                        for (TElement element : elementsList) {
                            element.setSelected(element.isSelectedTemp);
                        }
                        potwierdzono = true;
                        cancel(false);
                    } catch (EVisualEditingException ex) {
                        localUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_zatwierdzania_listy_elementow"), ex);
                        localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_zatwierdzania_listy_elementow"), ex);
                    }
                }
            });
            actionButtonsPanel.add(okButton);
        }
        TIconedKeyButton cancelButton = localUiToolkit.createIconedKeyButton(iconBack,
                TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelButton.setText(Messages.getInstance().getString("TSelectionWindowEditor.Wroc")); //NOI18N
        cancelButton.setVirtualKey(stdCancel.getKeyDefinitions(),
                locKbdContext, stdCancel.getKeyText());
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Back leaves the committed flags as they are but does not reset the temporary
                    // flags; getSelectedKeys() reads the temporary ones.
                    potwierdzono = false;
                    cancel(false);
                } catch (EVisualEditingException ex) {
                    localUiToolkit.getLog().logEvent(Level.SEVERE, Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_obslugi_okna_wyboru_elementow"), ex);
                    localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Blad_podczas_obslugi_okna_wyboru_elementow"), ex);
                }
            }
        });
        actionButtonsPanel.add(cancelButton);

        bottomPanel.add(actionButtonsPanel, BorderLayout.SOUTH);
        this.localContainer.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        this.localContainer.setTitle(windowTitle);
        this.localContainer.getContentPane().repaint();

        // The table is built last, after elementsPanel exists and the temporary flags are set,
        // because refreshList() reads both.
        refreshList();
    }

    /**
     * Odswiezenie obszeru zawierajace panele z elementami
     */
    private void refreshList() {

        // usuniecie poprzedni danych
        elementsPanel.removeAll();

        // utworzenie w oparciu o listy elmentow obiektu tabeli 
        JTable elementsTable = new JTable(new TElementsTableModel());
        // A new table and model are built on every refresh because the model keeps no listeners
        // and cannot tell an existing table that select-all or deselect-all changed the data.
        elementsTable.setEnabled(isEnable);
        // Keeps the check box column narrow so the value column takes the remaining width.
        elementsTable.getColumnModel().getColumn(0).setMaxWidth(30);
        elementsTable.setRowHeight(30);
        // The listener enforces the single-selection and at-least-one rules after the user edits a
        // check box.
        elementsTable.addPropertyChangeListener(new SelectionListener());
        JScrollPane sp = new JScrollPane(elementsTable);

        // dodanei elemetnow do kontenera
        elementsPanel.add(sp, BorderLayout.CENTER);
        elementsPanel.validate();

    }

    /**
     * Pobranie zaznaczonych elementow
     *
     * @return Tablica zawierajaca klucze wybranych elementow
     */
    public String[] getSelectedKeys() {
        // Collects keys in list order from the temporary flags; returns an empty array when no row
        // is checked.
        ArrayList<String> selected = new ArrayList<String>();
        for (TElement element : elementsList) {
            if (element.isSelectedTemp) {
                selected.add(element.getKey());
            }
        }
        return selected.toArray(new String[0]);
    }

    /**
     * Pobranie ilosci elementow do wyboru
     *
     * @return liczba elementow
     */
    public int getElementsCount() {
        return elementsList.size();
    }

    /**
     * Metoda obslugi zdarzenia wcisniecia przycisku zaznaczenia wszystkich
     * elementow
     */
    private void selectAll() {
        // Changes only the temporary flags; they become committed only when OK is pressed.
        for (TElement element : elementsList) {
            element.setSelectedTemp(true);
        }
        // Rebuilds the table so that it shows the new flags.
        refreshList();
    }

    /**
     * Metoda obslugi zdarzenia wcisniecia przycisku odznaczenia wszstktich
     * elementow
     */
    private void deselectAll() {
        // Changes only the temporary flags; whether none may remain checked is decided by which
        // buttons create() builds.
        for (TElement element : elementsList) {
            element.setSelectedTemp(false);
        }
        refreshList();
    }

    /**
     *
    Metoda zwracajaca informacje czy wybor zostal potwierdzony
     *
     * @return true - wybor zostal potwierdzony
     */
    public boolean isPotwierdzono() {
        return potwierdzono;
    }

    /**
     * Jeden z obiektów zawartych w liscie elementow wybor
     */
    private class TElement {

        /**
         * Klucz elementu
         */
        private String key;

        /**
         * Wartosc elementu
         */
        private String value;

        /**
         * Flaga zaznaczenia
         */
        private boolean isSelected;

        /**
         * Flaga zaznaczenia tymczasowego
         */
        private boolean isSelectedTemp;

        /**
         * Konstruktor
         *
         * @param key klucz elementu
         * @param value wartosc elementu
         */
        public TElement(String key, String value) {
            // Both flags start false; the constructor of the outer class and create() set them
            // afterwards.
            this.key = key;
            this.value = value;
            isSelected = false;
            isSelectedTemp = false;
        }

        /**
         * Pobranie klucza
         *
         * @return klucz elementu
         */
        public String getKey() {
            return key;
        }

        /**
         * Pobranie wartosci
         *
         * @return wartosc elementu
         */
        public String getValue() {
            return value;
        }

        /**
         * Ustawienie flagi zaznaczenia
         *
         * @param isSelected flaga zaznaczenia
         */
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Metoda pobierajaca tymczasowa flage zaznaczenia
         *
         * @return tymczasowa flaga zaznaczenia
         */
        public boolean isSelectedTemp() {
            return isSelectedTemp;
        }

        /**
         * Metoda ustawiajaca tymczasowa flage zaznaczenia
         *
         * @param isSelectedTemp tymczasowa flaga zaznaczenia
         */
        public void setSelectedTemp(boolean isSelectedTemp) {
            this.isSelectedTemp = isSelectedTemp;
        }
    }

    @Override
    public boolean getHintUndecorated() {
        return false;
    }

    /**
     * Column 0 is a Boolean, which JTable draws and edits as a check box bound to the temporary
     * flag, and column 1 is the read-only value text. Both headers are empty strings. The add and
     * remove listener methods store nothing, so changes made outside the table reach the screen
     * only through refreshList() or a repaint.
     */
    private class TElementsTableModel implements TableModel {

        public void addTableModelListener(TableModelListener l) {
        }

        public Class<?> getColumnClass(int columnIndex) {
            if (columnIndex == 0) {
                return Boolean.class;

            } else {
                return String.class;
            }
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            return "";
        }

        public int getRowCount() {
            return elementsList.size();
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            // A column index other than 0 or 1 returns a plain new Object.
            Object ret = new Object();
            if (columnIndex == 0) {
                ret = new Boolean(elementsList.get(rowIndex).isSelectedTemp());
            }
            if (columnIndex == 1) {
                ret = elementsList.get(rowIndex).getValue();
            }
            return ret;
        }

        /**
         * Only the check box column is editable; whether the table accepts edits at all depends on
         * setEnabled in refreshList().
         */
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                return true;
            } else {
                return false;
            }
        }

        public void removeTableModelListener(TableModelListener l) {
        }

        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 0) {
                // Called by the table's cell editor when the user changes a check box; it writes
                // to the temporary flag only.
                elementsList.get(rowIndex).setSelectedTemp((Boolean) aValue);
            }
        }
    }

    @Override
    public void cancel(boolean forced) throws EVisualEditingException {
        // The null check means a second call skips close(); the keyboard context is cleared on
        // every call.
        if (localContainer != null) {
            localContainer.close();
        }
        localContainer = null;
        clearKeyboardContext();
    }

    /**
     * Every callback is empty, so input from the keypad made in create() has no effect on the
     * list.
     */
    private class TNumKeypadListener implements IVisualKeypad.IKeypadListener {

        @Override
        public void virtualCodeEntered(IVisualKeypad.KeypadKeyCode code, boolean shiftState,
                boolean insertState, String rawCode) {
        }

        @Override
        public void accept() {
        }

        @Override
        public void cancel() {
        }

        @Override
        public void cursorDown() {
        }

        @Override
        public void cursorLeft() {
        }

        @Override
        public void cursorRight() {
        }

        @Override
        public void cursorUp() {
        }
    }

    @Override
    public void setKeyboardContext() {
        // Makes the buttons' virtual keys active by installing the context that create() built;
        // before create() the context is still null.
        localUiToolkit.getKeyboard().setContext(locKbdContext);
    }

    @Override
    public void clearKeyboardContext() {
        localUiToolkit.getKeyboard().clearContext();
    }

    /**
     * Klasa sluzaca do wylapywania akji podjetej przez uzytkownika
     */
    private class SelectionListener implements PropertyChangeListener {

        /**
         * Runs on every property change of the table, such as its cell editor being set or
         * removed; getEditingRow() is non-negative only while a cell is being edited, so other
         * changes are skipped.
         */
        public void propertyChange(PropertyChangeEvent e) {
            JTable t = (JTable) e.getSource();
            // dla pojedynczego zaznaczenia
            if (t.getEditingRow() >= 0 && singleSelection) {
                // Keeps exactly one row checked: the row being edited. For example, with row 0
                // checked and a click on row 2, row 2 becomes true and row 0 false.
                for (int i = 0; i < elementsList.size(); i++) {
                    TElement element = elementsList.get(i);
                    if (i == t.getEditingRow()) {
                        element.setSelectedTemp(true);
                    } else {
                        element.setSelectedTemp(false);
                    }
                }
                // The panel is repainted so the rows that were cleared are redrawn; the model
                // sends no change events.
                elementsPanel.repaint();
            }

            // dla automacznego zaznaczenia jednego
            if (t.getEditingRow() >= 0 && atLeastOneSelected) {
                // Returns as soon as any row is still checked, so the rule acts only when the last
                // check mark was removed.
                for (TElement element : elementsList) {
                    if (element.isSelectedTemp()) {
                        return;
                    }
                }
                // Puts the check back on the edited row and shows an error; for example, if only
                // row 1 was checked and it was unchecked, row 1 is checked again.
                elementsList.get(t.getEditingRow()).setSelectedTemp(true);
                elementsPanel.repaint();
                localUiToolkit.showErrorMessage(Messages.getInstance().getString("TSelectionWindowEditor.Blad"), Messages.getInstance().getString("TSelectionWindowEditor.Przynajmniej_jeden_element_musi_byc_wybrany")); //NOI18N

            }
        }
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Fixed 500 by 500 size hint; getHintResizable() below returns false.
        return new Dimension(500, 500);
    }

    @Override
    public void onVisibilitySet(boolean flag) {
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
        // No component receives focus first; keys arrive through the keyboard context.
        return null;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Point getHintLocation() {
        // A null location hint leaves placement to the container.
        return null;
    }

    @Override
    public Component getHintStickyComponent() {
        return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException {
        // Modal, so the caller waits for OK or Back before reading getSelectedKeys() and
        // isPotwierdzono().
        return true;
    }

    /**
     * Has to be called before create(), which is the only place the flag is read.
     */
    public void setShowDeselectAll(boolean showDeselectAll) {
        this.showDeselectAll = showDeselectAll;
    }
}

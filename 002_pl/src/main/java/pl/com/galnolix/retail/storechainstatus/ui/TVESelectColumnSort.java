/*
 * Shows a dialog for choosing which store/POS field orders the view's tiles and whether the order
 * is descending, plus helpers that parse stored names back into the two enums. The caller
 * constructs it with the current field and direction, then create builds three stacked panels
 * inside the container: the current setting, a one-column table of fields with a descending
 * checkbox, and the buttons. The table model and the listeners share the rows array, so a selected
 * table row index maps directly to a field. OK writes the field and direction into the fields the
 * getters read, sets the accepted flag and closes. Cancel only closes. Save-as-default persists
 * the choice without closing.
 */
package pl.com.galnolix.retail.storechainstatus.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.keyboard.TBaseKbdContext;
import pl.com.galnolix.retail.storechainstatus.dashboard.config.ISaveParamAsDefault;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVESelectColumnSort implements IVisualEditor {

  private IUiToolkit locUiToolkit = null;
  private ISaveParamAsDefault locSaveParamAsDefault = null;
  /**
   * Shared by all three buttons when their virtual keys are registered, and installed by
   * setKeyboardContext, so the keys are active only while this context is set.
   */
  private TBaseKbdContext locKbdContext = new TKbdContext();

  private IVisualEditorContainer locContainer;
  private IVirtualIcon locYesIcon;
  private IVirtualIcon locCancelIcon;
  private IVirtualIcon locSaveAsDefaultIcon;
  private IVirtualKey locYesKey;
  private IVirtualKey locCancelKey;
  private IVirtualKey locSaveAsDefaultKey;
  /**
   * Starts as the caller's value and is overwritten only by the OK listener, so after Cancel the
   * getters return the constructor arguments.
   */
  private SortFieldType selectedFieldType = null;
  private SortDirection selectedDirectionSort = SortDirection.ASC;
  private JTable listTable = null;
  private JCheckBox cbDirectionSortDesc = null;
  private SortFieldType[] rows = null;
  /**
   * Becomes true only in the OK listener and is never reset, so a caller can tell a confirmed
   * choice from a closed dialog.
   */
  private boolean isAccepted = false;

  public TVESelectColumnSort(IUiToolkit locUiToolkit,
                             ISaveParamAsDefault locSaveParamAsDefault,
                          IVirtualIcon locYesIcon, 
                          IVirtualIcon locCancelIcon,
                          IVirtualIcon locSaveAsDefaultIcon,
                          IVirtualKey locYesKey,
                          IVirtualKey locCancelKey, 
                          IVirtualKey locSaveAsDefaultKey, 
                          SortDirection selectedDirectionSort,
                          SortFieldType selectedFieldType) {
    this.locUiToolkit = locUiToolkit;
    this.locSaveParamAsDefault = locSaveParamAsDefault;
    this.locYesIcon = locYesIcon;
    this.locCancelIcon = locCancelIcon;
    this.locSaveAsDefaultIcon = locSaveAsDefaultIcon;
    this.locYesKey = locYesKey;
    this.locCancelKey = locCancelKey;
    this.locSaveAsDefaultKey = locSaveAsDefaultKey;
      // The order here is the table's row order: row 0 is SHOP_NUMBER and row 4 is POS_NAME.
      // Listeners turn a selected row back into a field with rows[index].
      rows = new SortFieldType[] {SortFieldType.SHOP_NUMBER, SortFieldType.POS_NUMBER, SortFieldType.SHOP_NAME, 
          SortFieldType.CITY_NAME, SortFieldType.POS_NAME};
    this.selectedDirectionSort = selectedDirectionSort;
    this.selectedFieldType = selectedFieldType;
  }

  /**
   * This and the other hint methods return null or false: no size, location or sticky component,
   * and a non-modal, non-resizable, decorated window.
   */
  @Override
  public Dimension getHintSize() throws EVisualEditingException {
    return null;
  }

  @Override
  public Point getHintLocation() {
    return null;
  }

  @Override
  public Component getHintStickyComponent() {
    return null;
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
  public boolean getHintUndecorated() {
    return false;
  }

  @Override
  public Component getFocusedComponent() throws EVisualEditingException {
    return null;
  }

  @Override
  public void setKeyboardContext() {
    locUiToolkit.getKeyboard().setContext(locKbdContext);
  }

  @Override
  public void clearKeyboardContext() {
    locUiToolkit.getKeyboard().clearContext();
  }

  @Override
  public void onVisibilitySet(boolean bln) {
  }

  /**
   * The flag argument is ignored. Nulling the container after closing makes a second call skip
   * close, but it still clears the keyboard context.
   */
  @Override
  public void cancel(boolean bln) throws EVisualEditingException {
    if (locContainer != null) {
      locContainer.close();
    }
    this.locContainer = null;
    clearKeyboardContext();
  }

  /**
   * Builds the table and checkbox before the buttons, so listTable and cbDirectionSortDesc are set
   * by the time any listener can read them.
   */
  @Override
  public void create(IVisualEditorContainer locContainer) throws EVisualEditingException {
    this.locContainer = locContainer;
    this.locContainer.getContentPane().setLayout(new BorderLayout());
    this.locContainer.setTitle("Wybierz sposób sortowania kafelków na widoku");
    this.locContainer.getContentPane().add(createPanelParametry(), BorderLayout.NORTH);
    this.locContainer.getContentPane().add(createTablePanel(), BorderLayout.CENTER);
    this.locContainer.getContentPane().add(createButtonPanel(), BorderLayout.SOUTH);
  }
  
    private JPanel createPanelParametry() {
        JPanel pnParametry = new JPanel();

        JPanel pn = new JPanel(new FlowLayout());
        JLabel lblDescr = new JLabel();
        JLabel lblSort = new JLabel();
        // With no current field, only the "none set" text shows and the blue label stays empty.
        // Otherwise the label shows the same text as the table row.
        if (this.selectedFieldType == null){
            lblDescr.setText("Brak ustawionego sortowania");
        }
        else { 
            lblDescr.setText("Sortowanie obecnie ustawione według:");
            lblSort.setText(columnRowsToString(this.selectedFieldType));
        }
        
        lblDescr.setForeground(Color.BLACK);
        lblSort.setForeground(Color.BLUE);
        pn.add(lblDescr); 
        pn.add(lblSort);
        
        pnParametry.add(pn); 
        
        pnParametry.setBorder(new EmptyBorder(5,5,5,5));
      return pnParametry;
    }

  private JPanel createTablePanel() {
    JPanel pnl = new JPanel(new SpringLayout());

    listTable = new JTable(new TSimpleTableModel(rows));
    listTable.setDragEnabled(false);
    listTable.setRowHeight(25);
    listTable.getTableHeader().setReorderingAllowed(false);
    listTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // Preselects the row whose field equals the current one. If nothing matches, no row is
    // selected and OK reports an error until the user picks one.
    if (selectedFieldType != null){
    for (int rw = 0; rw < rows.length; rw++){
        if (rows[rw] == selectedFieldType) {
        listTable.setRowSelectionInterval(rw, rw);
        break;
        }
        }    
    }

    JScrollPane scpnlTable = new JScrollPane(listTable);
    Dimension tableSize = scpnlTable.getPreferredSize();
    // Keeps the preferred width and fixes the height at 170 px, which fits five 25 px rows plus
    // the header.
    scpnlTable.setPreferredSize(new Dimension((int) tableSize.getWidth(), 170));

    pnl.add(scpnlTable);
    
    cbDirectionSortDesc = new JCheckBox("Kolejność sortowania malejąca");
    // Only DESC checks the box. ASC or null leaves it unchecked, and pressing OK then yields ASC.
    if (selectedDirectionSort != null){
        if (selectedDirectionSort == SortDirection.DESC)
            cbDirectionSortDesc.setSelected(true);
    }
    
    JPanel pn = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pn.add(cbDirectionSortDesc);
    pnl.add(pn);
    
    
    // Lays out the panel's components, the table and the checkbox row, in one column with one
    // component per row.
    TSpringUtilities.makeCompactGrid(pnl, pnl.getComponentCount(), 1, 0, 0, 0, 10);

    return pnl;
  }

  private JPanel createButtonPanel() {
    TIconedKeyButton btnYes = locUiToolkit.createIconedKeyButton(locYesIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    // Binds each button's virtual key into locKbdContext, so the key fires the button once that
    // context is set.
    btnYes.setVirtualKey(locYesKey.getKeyDefinitions(), locKbdContext, locYesKey.getKeyText());
    btnYes.setText("Ok");
    btnYes.addActionListener(new TBtnOkActionListener());

    TIconedKeyButton btnCancel = locUiToolkit.createIconedKeyButton(locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    btnCancel.setVirtualKey(locCancelKey.getKeyDefinitions(), locKbdContext, locCancelKey.getKeyText());
    btnCancel.setText("Anuluj");
    btnCancel.addActionListener(new TBtnCloseActionListener());

    TIconedKeyButton btnSaveAsDefault = locUiToolkit.createIconedKeyButton(locSaveAsDefaultIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    btnSaveAsDefault.setVirtualKey(locSaveAsDefaultKey.getKeyDefinitions(), locKbdContext, locSaveAsDefaultKey.getKeyText());
    btnSaveAsDefault.setText("Zapisz domyślnie");
    btnSaveAsDefault.addActionListener(new SaveAsDefaultActionListener());

    JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
    pnl.add(btnYes);
    pnl.add(btnCancel);
    pnl.add(btnSaveAsDefault);
    pnl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

    return pnl;
  }

    /**
     * Covers every SortFieldType constant, so "Undefined" appears only if a constant is added
     * without a case here. A null argument makes the switch throw NullPointerException, which is
     * why createPanelParametry checks for null first.
     */
    private String columnRowsToString(SortFieldType sft) {
        switch(sft){
            case POS_NUMBER: return "Numeru drukarki";
            case SHOP_NUMBER: return "Numeru sklepu";
            case CITY_NAME: return "Nazwy miasta";
            case POS_NAME: return "Nazwy stanowiska";
            case SHOP_NAME: return "Nazwy sklepu";
        }
        return "Undefined";
    }
    
    /**
     * Compares case-insensitively against the enum names, e.g. "city_name" gives CITY_NAME. Any
     * unmatched text falls back to POS_NUMBER, and a null argument throws NullPointerException.
     */
    public static SortFieldType stringToFieldType(String sValue) {
        if (sValue.equalsIgnoreCase(SortFieldType.POS_NUMBER.toString()))
            return SortFieldType.POS_NUMBER;
        if (sValue.equalsIgnoreCase(SortFieldType.SHOP_NUMBER.toString())) 
            return SortFieldType.SHOP_NUMBER;
        if (sValue.equalsIgnoreCase(SortFieldType.CITY_NAME.toString()))
            return SortFieldType.CITY_NAME;
        if (sValue.equalsIgnoreCase(SortFieldType.POS_NAME.toString()))
            return SortFieldType.POS_NAME;
        if (sValue.equalsIgnoreCase(SortFieldType.SHOP_NAME.toString()))
            return SortFieldType.SHOP_NAME;
        
        return SortFieldType.POS_NUMBER;
    }
    
    /**
     * Only "asc" in any letter case gives ASC; any other text, e.g. "down", gives DESC.
     */
    public static SortDirection stringToDirectionSort(String sValue) {
        if (sValue.equalsIgnoreCase(SortDirection.ASC.toString()))
            return SortDirection.ASC;
        return SortDirection.DESC;
    }
    
    
    private class TBtnOkActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent ae) {

      // Returns -1 when no row is selected. The table has no row sorter, so a view index equals an
      // index into rows.
      int selIndex = listTable.getSelectedRow();
      if (selIndex < 0) {
        locUiToolkit.showErrorMessage("Nie wybrano sposobu sortowania", "Kolumna według według, której ma nastąpić sortowanie nie została wybrana");
        return;
      }
        
        if (cbDirectionSortDesc.isSelected())
            selectedDirectionSort = SortDirection.DESC;
        else
            selectedDirectionSort = SortDirection.ASC;
      
        selectedFieldType = rows[selIndex];
        // Set before cancel closes the container, so a caller reacting to the close already sees
        // the accepted state.
        isAccepted = true;
        try {
            cancel(false);
        } catch (EVisualEditingException ex) {
            // A close failure is only printed, and the selection and accepted flag stay updated.
            ex.printStackTrace();
        }
    }
  }

    /**
     * Persists the selected field and direction via locSaveParamAsDefault, but leaves
     * selectedFieldType, selectedDirectionSort and isAccepted unchanged and keeps the dialog open.
     */
    private class SaveAsDefaultActionListener implements ActionListener{

    @Override
    public void actionPerformed(ActionEvent ae) {
        //-- берём из таблицы выбранный способ сортировки
       int selIndex = listTable.getSelectedRow();
       if (selIndex < 0) {
          locUiToolkit.showErrorMessage("Nie wybrano sposobu sortowania", "Kolumna według według, której ma nastąpić sortowanie nie została wybrana");
          return;
        }
        
		// Derives the direction from the checkbox the same way as the OK listener, so both buttons
		// save the same choice.
		locSaveParamAsDefault.save(rows[selIndex], cbDirectionSortDesc.isSelected() ? SortDirection.DESC : SortDirection.ASC);
    }    
    
}

  /**
   * Closes without touching the selection, so isAccepted stays false and the getters keep the
   * constructor values.
   */
  private class TBtnCloseActionListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            cancel(false);
        } catch (EVisualEditingException ex) {
            ex.printStackTrace();
        }
    }
  }

  /**
   * Read-only single-column model over a fixed array. Listener registration is ignored because the
   * data never changes after construction.
   */
  private class TSimpleTableModel implements TableModel {

    private String[] columnTitles = null;
    /**
     * Shadows the outer field and receives the same array, so row indices in both match.
     */
    private SortFieldType[] rows = null;

    public TSimpleTableModel(SortFieldType[] rws) {
        this.columnTitles = new String[]{"Sortuj według"};
        rows = rws;
    }

    @Override
    public void addTableModelListener(TableModelListener tl) {
    }

    @Override
    public Class<?> getColumnClass(int i) {
      return String.class;
    }

    @Override
    public int getColumnCount() {
      return columnTitles.length;
    }

    @Override
    public String getColumnName(int i) {
      return columnTitles[i];
    }

    @Override
    public int getRowCount() {
      return rows.length;
    }

    @Override
    public Object getValueAt(int i, int i1) {
        // Ignores the column index, since there is only one column, and shows the Polish label for
        // the row's field.
        return columnRowsToString(rows[i]);
    }

    @Override
    public boolean isCellEditable(int i, int i1) {
      return false;
    }

    @Override
    public void removeTableModelListener(TableModelListener tl) {
    }

    @Override
    public void setValueAt(Object o, int i, int i1) {
    }
  }

  public boolean isAccepted() {
    return isAccepted;
  }

  /**
   * Can be null if the dialog was built with no current field and OK was never accepted.
   */
  public SortFieldType getSelectedFieldType() {
    return selectedFieldType;
  }

  public SortDirection getSelectedDirectionSort() {
    return selectedDirectionSort;
  }
  
//-- Типы полей, по которым возможно проводить сорт
    public enum SortFieldType{
        SHOP_NUMBER, 
        POS_NUMBER, 
        SHOP_NAME, 
        CITY_NAME, 
        POS_NAME;
    }
    
    /**
     * DESC corresponds to a checked descending checkbox and ASC to an unchecked one.
     */
    public enum SortDirection{
        ASC, 
        DESC;
    }
  
}

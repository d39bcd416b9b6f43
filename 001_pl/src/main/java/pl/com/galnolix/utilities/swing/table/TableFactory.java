/*
 * Static helpers for setting up a JTable. The tab methods rebind Tab and Shift+Tab in the table's
 * WHEN_FOCUSED input map so those keys move keyboard focus out to the next or previous component
 * instead of between cells. The create methods are thin wrappers that each call a JTableComposite
 * constructor, for tables with a summary row, stable columns, or both.
 */
package pl.com.galnolix.utilities.swing.table;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.TableModel;

public class TableFactory
{
    public static void setTabAndShiftTabAsExit(JTable table)
    {
        setTabAsExit(table);
        setShiftTabAsExit(table);
    }

    public static void setTabAsExit(JTable table)
    {
        AbstractAction tabOut = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // Focus moves relative to the current focus owner, which is the table itself
                // because the binding only fires WHEN_FOCUSED.
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusNextComponent();
            }
        };
        KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
        // Binding under a fixed action key replaces whatever plain Tab did in the focused table;
        // calling the method again simply rebinds the same key.
        table.getInputMap(JComponent.WHEN_FOCUSED).put(tab, "tabOut");
        table.getActionMap().put("tabOut", tabOut);
    }

    public static void setShiftTabAsExit(JTable table)
    {
        AbstractAction tabOutReverse = new AbstractAction()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                KeyboardFocusManager.getCurrentKeyboardFocusManager().focusPreviousComponent();
            }
        };
        KeyStroke shiftTab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, InputEvent.SHIFT_DOWN_MASK);
        // Shift+Tab needs its own binding because the plain Tab stroke only matches when no
        // modifier is held.
        table.getInputMap(JComponent.WHEN_FOCUSED).put(shiftTab, "tabOutReverse");
        table.getActionMap().put("tabOutReverse", tabOutReverse);
    }

    public static JTableComposite createJTableCompositeWithSummary(ITableModelExtended rowsTableModel, TableModel summaryTableModel, int rowHeight)
    {
        return new JTableComposite(rowsTableModel, summaryTableModel, rowHeight);
    }

    public static JTableComposite createJTableCompositeWithSummary(JTableExtended jt, TableModel summaryTableModel)
    {
        return new JTableComposite(jt, summaryTableModel);
    }

    /**
     * Which JTableComposite constructor runs is fixed at compile time by the declared parameter
     * types: ITableModelExtended for the second argument here, versus TableModel in the summary
     * variant with the same argument count.
     */
    public static JTableComposite createJTableCompositeWithStableColumns(
                                    ITableModelExtended rowsTableModel, ITableModelExtended stableTableModel, int rowHeight)
    {
        return new JTableComposite(rowsTableModel, stableTableModel, rowHeight);
    }
    
    public static JTableComposite createJTableCompositeWithSummaryAndStableColumns(
                                    ITableModelExtended rowsTableModel, TableModel summaryTableModel, 
                                    ITableModelExtended stableTableModel, TableModel stableSumTableModel, int rowHeight)
    {
        return new JTableComposite(rowsTableModel, summaryTableModel, stableTableModel, stableSumTableModel, rowHeight);
    }
    
}

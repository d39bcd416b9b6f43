/*
 * Shows the events held by a TVisualTreeLogger in a three-column table inside an
 * IVisualEditorContainer, with controls below the table for the detail filters and the number of
 * days shown. The columns are an expand icon, a date and a message. Each refreshLog call builds a
 * new EventSupplier from a copy of the given wrapper list. The supplier decides which wrappers are
 * visible and in what order, and the table model, the renderer and the click handler all read
 * their rows through it. Clicking the icon column toggles a main event's expansion and rebuilds
 * the supplier from its own copy, while the checkboxes and spinner only write settings to the
 * logger and take effect at the next rebuild.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Wizualny edytor wyświetlający informacje o przetworzonych obiektach.
 */
public class JVETreeLogger implements IVisualEditor {

	private String title =							""; 			////PL Tytuł
	private JTable logTable =						null;			////PL Tabela logów
	private JScrollPane logScrollPane =				null; 			////PL Scroll dla tabeli z logami
	private IVisualEditorContainer localContainer = null;			////PL Referencja na panel
	LogTableModel tableModel =						null; 			////PL Model tabeli z logami
	private ImageIcon plusIcon =					null; 			////PL Ikona plusika
	private ImageIcon minusIcon =					null;			////PL Ikona minusa
	private Color backgroundColor =					null; 			////PL Kolor tła
	private Color errorColor =						null;			////PL Kolor błędu
	private	Color successColor =					null; 			////PL Kolor powodzenia
	/**
	 * Shared settings source: EventSupplier reads the detail flags and day count from it, and the
	 * controls built in create write them back.
	 */
	private TVisualTreeLogger treeLogger =			null; 			////PL Referencja na logger bazowy
	/**
	 * Replaced as a whole on every refresh, and every reader goes through this field, so all of
	 * them see the latest snapshot.
	 */
	private EventSupplier supplier =				null; 			////PL Dostawca warunkowy zdarzeń
	private TVisualTreeLogger.SingleEventWrapper firstVisibleEventWrapper = 
													null;			////PL Pierwsze widoczne zdarzenie w tabeli
	
	//======================================================================
	// C O N S T R U C T O R S
	//----------------------------------------------------------------------
	//------------------------------------------------------ JVETreeLogger
	public JVETreeLogger(
		String vTitle, 
		ImageIcon vPlusIcon, 
		ImageIcon vMinusIcon, 
		Color vBackgroundColor, 
		Color vErrorColor, 
		Color vSuccessColor,
		TVisualTreeLogger vTreeLogger
	) {
		super();
		
		title = vTitle;
		plusIcon = vPlusIcon;
		minusIcon = vMinusIcon;
		backgroundColor = vBackgroundColor;
		errorColor = vErrorColor;
		successColor = vSuccessColor;
		treeLogger = vTreeLogger;

		tableModel = new LogTableModel();
		
		if (logScrollPane != null)
			localContainer.getContentPane().remove(logScrollPane);
		
		// LogTable sends every cell to one shared LogTableCellRenderer and handles clicks on the
		// icon column.
		logTable = new LogTable(tableModel);
		logTable.setBackground(backgroundColor);
		logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		logTable.setShowVerticalLines(false);
		logTable.setShowHorizontalLines(false);
		logTable.setTableHeader(null);
		// Column 0 is the 10-pixel plus/minus icon, column 1 the 130-pixel date and column 2 the
		// message, capped at 2000 pixels; with auto resize off these widths stay as set.
		logTable.getColumnModel().getColumn(0).setPreferredWidth(10);
		logTable.getColumnModel().getColumn(0).setMaxWidth(10);
		logTable.getColumnModel().getColumn(1).setPreferredWidth(130);
		logTable.getColumnModel().getColumn(1).setMaxWidth(130);
		logTable.getColumnModel().getColumn(2).setPreferredWidth(2000);
		logTable.getColumnModel().getColumn(2).setMaxWidth(2000);
		logTable.setFont(new Font("monospaced", Font.PLAIN, 12));
		// With selection off and focus refused, a click only toggles expansion and never
		// highlights a row.
		logTable.setCellSelectionEnabled(false);
		logTable.setIntercellSpacing(new Dimension(0, 0));
		logTable.setFocusable(false);
		
		logScrollPane = new JScrollPane(logTable);
		logScrollPane.setBackground(backgroundColor);
		// The scroll pane's first child gets the same background as the table.
		logScrollPane.getComponent(0).setBackground(backgroundColor);
		
		// Starts empty, so the table shows zero rows until refreshLog supplies events.
		supplier = this.new EventSupplier(new ArrayList<TVisualTreeLogger.SingleEventWrapper>());
		
	}

	//======================================================================
	// P U B L I C   M E T H O D S
	//----------------------------------------------------------------------
	//-------------------------------------------------------- refreshLog
	/**
	 * Odświeża log
	 *  
	 */
	protected synchronized void refreshLog(List<TVisualTreeLogger.SingleEventWrapper> vWrapperList) {
		
		// Zresetuj dostawcę zdarzeń		
		this.supplier = this.new EventSupplier(vWrapperList);
		
		// Tells the table that all rows changed; row count and cells are then read from the
		// supplier just assigned. The method is synchronized, so two refreshes cannot interleave
		// their supplier swap and notification.
		tableModel.refresh();
		
	}

	//-------------------------------------------------------- cancel
	public void cancel(boolean vFullCancel) throws EVisualEditingException {
		// localContainer is set only by create, so create must run before cancel.
		this.localContainer.close();
	}

	//-------------------------------------------------------- clearKeyboardContext
	public void clearKeyboardContext() {
	}

	//-------------------------------------------------------- create
	public void create(IVisualEditorContainer vContainer) throws EVisualEditingException {
		localContainer = vContainer;
		localContainer.setTitle(title);
		localContainer.getContentPane().setLayout(new BorderLayout());
		localContainer.getContentPane().setBackground(backgroundColor);
		
		JPanel checkBoxPanel = new JPanel(new SpringLayout());
		
		final JCheckBox showErrorsCheckBox = new JCheckBox();
		// Each checkbox starts from the logger's current flag and writes the new flag back on
		// click; the table is not rebuilt here.
		showErrorsCheckBox.setSelected(this.treeLogger.isShowErrorDetails());
		showErrorsCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				treeLogger.setShowErrorDetails(showErrorsCheckBox.isSelected());
			}
		});
		
		final JCheckBox showOthersCheckBox = new JCheckBox();
		showOthersCheckBox.setSelected(this.treeLogger.isShowOtherDetails());
		showOthersCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				treeLogger.setShowOtherDetails(showOthersCheckBox.isSelected());
			}
		});
		
		checkBoxPanel.add(showErrorsCheckBox);
		checkBoxPanel.add(new JLabel("Pokazuj informacje szczegółowe o błędach"));
		
		checkBoxPanel.add(showOthersCheckBox);
		checkBoxPanel.add(new JLabel("Pokazuj pozostałe informacje szczegółowe"));
		
		// A 2x2 grid whose rows each hold a checkbox followed by its label.
		TSpringUtilities.makeCompactGrid(checkBoxPanel, 2, 2, 0, 0, 0, 0);
		
		JPanel newLeftPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		newLeftPanel.add(checkBoxPanel);
		
		JPanel periodPanel = new JPanel(new SpringLayout());
		
		// Range 1 to 30 in steps of 1 with a default of 10, which the next line replaces with the
		// logger's stored period.
		final SpinnerModel periodSpinnerModel =
			new SpinnerNumberModel(10, 1, 30, 1);
		periodSpinnerModel.setValue(new Integer(treeLogger.getTimePeriod()));
		final JSpinner spinner = new JSpinner(periodSpinnerModel);
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// The spinner value is parsed through its string form into an int and stored on
				// the logger; the date cutoff uses it at the next rebuild.
				treeLogger.setTimePeriod(Integer.parseInt(periodSpinnerModel.getValue().toString()));
			}
		});
		
		periodPanel.add(new JLabel("Pokazuj informacje z ostatnich: "));
		periodPanel.add(spinner);
		periodPanel.add(new JLabel(" dni"));
		// Three blank labels fill the second row, so the 2x3 grid passed to makeCompactGrid has
		// all six cells.
		periodPanel.add(new JLabel(" "));
		periodPanel.add(new JLabel(" "));
		periodPanel.add(new JLabel(" "));
		
		TSpringUtilities.makeCompactGrid(periodPanel, 2, 3, 0, 0, 0, 0);		
		
		newLeftPanel.add(new JLabel("          "));
		newLeftPanel.add(periodPanel);
		
		// Controls go along the bottom and the log table fills the centre.
		localContainer.getContentPane().add(newLeftPanel, BorderLayout.SOUTH);
		
		localContainer.getContentPane().add(logScrollPane, BorderLayout.CENTER);
		logScrollPane.setVisible(false);
		localContainer.getContentPane().validate();
		logScrollPane.setVisible(true);
		localContainer.getContentPane().validate();

	}

	//------------------------------------------------ getFocusedComponent
	public Component getFocusedComponent() throws EVisualEditingException {
		return null;
	}

	//-------------------------------------------------------------- getHintLocation
	public Point getHintLocation() {
		return null;
	}

	//-------------------------------------------------------------- getHintModal
	public boolean getHintModal() throws EVisualEditingException {
		return false;
	}

	//-------------------------------------------------------------- getHintResizable
	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	//-------------------------------------------------------------- getHintSize
	public Dimension getHintSize() throws EVisualEditingException {
		return new Dimension(800,600);
	}

	//------------------------------------------------ getHintStickyComponent
	public Component getHintStickyComponent() {
		return null;
	}

	//-------------------------------------------------------------- getHintUndecorated
	public boolean getHintUndecorated() {
		return false;
	}

	//-------------------------------------------------------------- onVisibilitySet
	/**
	 * Is invoked after editor window gets initial visibility set.
	 * @param vIsVisible flag of visibility that was set.
	 */
	public void onVisibilitySet(boolean vIsVisible) {
	}


	//-------------------------------------------------------------- setKeyboardContext
	public void setKeyboardContext() {
	}

	//======================================================================
	// P R O T E C T E D   and   P R I V A T E   M E T H O D S
	//----------------------------------------------------------------------
	//-------------------------------------------------------- getEventByRow
	// Zwraca wrapper zdarzenia z wiersza
	private TVisualTreeLogger.SingleEventWrapper getEventByRow(int vRow) {
		
		// A row number indexes the visible-index list, and the entry found there indexes the
		// supplier's copy of all wrappers.
		Integer eventWrapperIndex = supplier.visibleEventWrappersIndexList.get(vRow);
		return supplier.eventWrappersList.get(eventWrapperIndex.intValue());
		
	}
	
	//======================================================================
	// I N N E R   C L A S S E S
	//----------------------------------------------------------------------
	
	//-------------------------------------------------------- LogTableModel
	// Model tabeli z logiem
	private class LogTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		
		public LogTableModel() {
			super();
		}
		
		// Zwraca ilość kolumn
		public int getColumnCount() {
			// Column 0 is the expand icon drawn by the renderer, column 1 the date and column 2
			// the message.
			return 3;
		}
		
		// Odświeża model tabeli
		private void refresh() {

			fireTableDataChanged();
			
		}

		// Zwraca ilość wierszy
		public int getRowCount() {
			
			// Gives zero rows when there is no supplier; otherwise one row per visible index.
			if (supplier == null) return 0;
			return supplier.visibleEventWrappersIndexList.size();
			
		}

		// Zwraca wartość komórki
		public Object getValueAt(int vRow, int vCol) {
			
			// Uses the same two-step mapping as getEventByRow: row to visible index, then index to
			// wrapper.
			int eventWrapperIndex = supplier.visibleEventWrappersIndexList.get(vRow).intValue();
			TVisualTreeLogger.SingleEventWrapper singleEventWrapper = 
				supplier.eventWrappersList.get(eventWrapperIndex);
			
			// Tutaj wyciągniemy datę
			if (vCol == 1)
				return singleEventWrapper.getDate().toStringFormatted("yyyy.MM.dd HH:mm");
			
			// Tutaj wyciągamy komunikat
			if (vCol == 2) {
				
				// Dla zdarzenia głównego tytuł operacji ze stanem i wynikiem
				if (singleEventWrapper.isMainEvent()) {

					// For a main event titled "Import" that is DURING and correct, the result is
					// "Import (w trakcie, nie stwierdzono błędów).". A state other than the three
					// checked adds only the correctness suffix.
					String result = singleEventWrapper.getOperationTitle();
					
					if (singleEventWrapper.getMainEventState() == TVisualTreeLogger.MainEventState.DURING)
						result += " (w trakcie";
					if (singleEventWrapper.getMainEventState() == TVisualTreeLogger.MainEventState.BREAK)
						result += " (przerwano";
					if (singleEventWrapper.getMainEventState() == TVisualTreeLogger.MainEventState.FINISH)
						result += " (zakończono";
					if (singleEventWrapper.isCorrect())
						result += ", nie stwierdzono błędów).";
					else
						result += ", stwierdzono błędy).";

					return result;
					
				} else {
					return singleEventWrapper.getMessage();
				}
				
			}
			
			// Column 0 has no model value; the renderer draws an icon there instead.
			return "";
			
		}
	
	}
	
	//-------------------------------------------------------- LogTableCellRenderer
	// Renderer komórki tabeli z logiem
	private class LogTableCellRenderer extends AbstractCellEditor
		implements TableCellRenderer, TableCellEditor, ActionListener {

		private static final long serialVersionUID = 1L;
		
		private JLabel plusLabel = null;
		private JLabel minusLabel = null;
		
		public LogTableCellRenderer() {
			super();
			
			// Both labels are built once and reused for every main-event row in column 0.
			plusLabel = new JLabel(plusIcon);
			minusLabel = new JLabel(minusIcon);
			
		}
		
		// Zwraca komponent dla renderera komórki tabeli
		public Component getTableCellRendererComponent(JTable vTable, Object vValue,
				boolean vIsSelected, boolean vHasFocus, int vRow, int vCol) {

			TVisualTreeLogger.SingleEventWrapper singleEventWrapper = getEventByRow(vRow);

			if (vCol == 0) {
				// Dla zdarzenia głównego ikona rozwinięcia lub zwinięcia szczegółów
				Component result = null;
				// Only main events get an icon: minus when expanded, plus when collapsed. Detail
				// rows get null in this column.
				if (singleEventWrapper.isMainEvent()) {
					if (singleEventWrapper.isShowDetailLogs()) 
						result = minusLabel;
					else
						result = plusLabel;
				}
				return result;
			}
			
			// A new DefaultTableCellRenderer for each call, so a background set for one cell
			// cannot carry over to the next.
			Component result = new DefaultTableCellRenderer().
				getTableCellRendererComponent(vTable, vValue, vIsSelected, vHasFocus, vRow, vCol);
			
			if (vCol == 0)
				return result;

			// Main events: error colour if not correct, otherwise the plain background while
			// DURING and the success colour once BREAK or FINISH. Details: error colour or plain
			// background only.
			if (singleEventWrapper.isMainEvent()) {
				if (!singleEventWrapper.isCorrect())
					result.setBackground(errorColor);
				else {
					if (singleEventWrapper.getMainEventState() == TVisualTreeLogger.MainEventState.DURING)
						result.setBackground(backgroundColor);
					else
						result.setBackground(successColor);
				}
			} else {
				if (!singleEventWrapper.isCorrect())
					result.setBackground(errorColor);
				else
					result.setBackground(backgroundColor);
			}
			
			return result;
			
		}

		// Zwraca komponent dla edytora komórki tabeli
		public Component getTableCellEditorComponent(JTable vTable, Object vValue,
				boolean vIsSelected, int vRow, int vCol) {
			// LogTable marks no cell editable, so these editor methods return null and the action
			// handler does nothing.
			return null;
		}

		// Zwraca wartość komórki
		public Object getCellEditorValue() {
			return null;
		}

		// Nie reaguje na zdarzenia
		public void actionPerformed(ActionEvent e) {
		}

	}

	//-------------------------------------------------------- LogTable
	// Tabela z logiem
	private class LogTable extends JTable {
		
		private static final long serialVersionUID = 1L;
		
		/**
		 * One renderer instance serves every cell of the table.
		 */
		private LogTableCellRenderer cellRenderer = new LogTableCellRenderer();
		
		public LogTable(TableModel vDm) {
			super(vDm);
			
			addMouseListener(new MouseAdapter() {

				public void mouseClicked(MouseEvent vE) {
					
					// Only clicks in the icon column toggle expansion; other columns ignore the
					// click.
					int selectedColumn = columnAtPoint(vE.getPoint());
					if (selectedColumn != 0) return;
					
					int selectedRow = rowAtPoint(vE.getPoint());
					
					TVisualTreeLogger.SingleEventWrapper singleEventWrapper = getEventByRow(selectedRow);
					
					// Flips the expand flag. EventSupplier reads this flag only on main events, so
					// clicking a detail row changes nothing visible. The table is then rebuilt
					// from the supplier's own copy, with the current filters applied.
					if (singleEventWrapper.isShowDetailLogs())
						singleEventWrapper.setShowDetailLogs(false);
					else
						singleEventWrapper.setShowDetailLogs(true);
					
					// Fokus przejmuje scroll tabeli
					logScrollPane.requestFocus();
					
					// Odśwież tabelę
					refreshLog(supplier.eventWrappersList);
					
				}
				
			});
		}

		// Zwraca informację o tym, czy ta komórka jest edytowalna
		public boolean isCellEditable(int vRow, int vCol) {
			// No cell is editable, so a click never starts an editor and only reaches the mouse
			// listener.
			return false;
		}

		// Zwraca renderer komórki
		public TableCellRenderer getCellRenderer(int vRow, int vCol) {
			return cellRenderer;
		}

		// Zwraca edytor komórki
		public TableCellEditor getCellEditor(int vRow, int vColumn) {
			return cellRenderer;
		}
		
	}
	
	//-------------------------------------------------------- EventSupplier
	// Dostawca zdarzeń
	private class EventSupplier {

	    /**
	     * Positions in eventWrappersList, in the order the rows are displayed.
	     */
	    private List<Integer> visibleEventWrappersIndexList = null; // Lista indeksów widocznych zdarzeń
		/**
		 * A copy of the list passed in, so later changes to the caller's list do not alter the
		 * rows until the next refresh.
		 */
		private List<TVisualTreeLogger.SingleEventWrapper> eventWrappersList = null; // Globalna lista zdarzeń
		
		// Konstruktor
		EventSupplier(List<TVisualTreeLogger.SingleEventWrapper> vEventWrappersList) {
			
			// Kopia bazowej listy wrapperów
			eventWrappersList = Collections.synchronizedList(new ArrayList<TVisualTreeLogger.SingleEventWrapper>(vEventWrappersList));
			
			// Tworzenie listy indeksów
			visibleEventWrappersIndexList = Collections.synchronizedList(new ArrayList<Integer>());

			// The cutoff is today shifted by (1 - period) days. Period 1 gives today and period 10
			// gives nine days back, both at 00:00 after the next step.
			IDateTime vTimeLog = TDateTimeFactory.createDateTime();
			vTimeLog.addDays(1 - treeLogger.getTimePeriod());
			
			try {	
				// Sets the time to midnight. If setTime throws, the exception is swallowed and the
				// cutoff keeps the current time of day.
				vTimeLog.setTime(0, 0, 0);
			} catch (EInvalidDateTimeException eIDT) {}
			
			// Budowa listy indeksów zdarzeń widocznych w wybranym okresie
			boolean showOutgoingLogs = false;
			// Main events are inserted at position 0 and shown details at position 1. For [M0, d1,
			// d2, M3, d4] with all details shown, the list grows [0], [0,1], [0,2,1], [3,0,2,1],
			// [3,4,0,2,1]. The rows then read M3, d4, M0, d2, d1: main events come out
			// newest-last-in-list first, with each one's details directly below it in reverse
			// order.
			for (int index = 0; index < eventWrappersList.size(); index++) {
				
				// The first main event dated before the cutoff ends the whole scan, so no later
				// entry is shown, even one within the period.
				TVisualTreeLogger.SingleEventWrapper singleEventWrapper = eventWrappersList.get(index);

				// Komunikat szczegółowy
				if (!singleEventWrapper.isMainEvent()) {

					// A detail is shown only when its main event is visible and expanded, and only
					// if it is correct with "other details" on or incorrect with "error details"
					// on. showOutgoingLogs becomes true only after a main event has been added at
					// position 0, so position 1 always exists here.
					if (showOutgoingLogs && 
						(singleEventWrapper.isCorrect() && treeLogger.isShowOtherDetails() ||
						!singleEventWrapper.isCorrect() && treeLogger.isShowErrorDetails()))
					
						// Bierz pod uwagę to, czy nie ograniczyłeś tego co widzisz
						visibleEventWrappersIndexList.add(1, index);
					
				} else {
					
					// Zdarzenie sprzed wybranego okresu kończy budowę listy
					if (singleEventWrapper.getDate().compareTo(vTimeLog) < 0) break;

					// Zależnie od tego, co zaznaczyłeś, masz od razu ograniczenie co ma być
					// widoczne a co nie
					if (singleEventWrapper.isCorrect() && !treeLogger.isShowOtherDetails() ||
						!singleEventWrapper.isCorrect() && !treeLogger.isShowErrorDetails()) {

						// A correct main event is hidden when "other details" is off, and an
						// incorrect one when "error details" is off. The details that follow a
						// hidden main event are hidden with it.
						showOutgoingLogs = false;
						continue;
					} else {
						// Details that follow this main event are shown only if it is expanded.
						showOutgoingLogs = singleEventWrapper.isShowDetailLogs();
					}
					
					// Dodaj do widocznych naszego zdarzenia
					visibleEventWrappersIndexList.add(0, index);
					
				}
				
			}
			
		}
		
	}
	
}

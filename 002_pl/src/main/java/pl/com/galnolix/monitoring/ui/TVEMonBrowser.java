/*
 * Builds a Swing dialog for browsing monitoring events. The constructor loads application, module
 * and operation type definitions and the operator list. It fills checkbox lists whose index 0 is
 * an "all" entry and loads today's events into a table. create lays out the filter panel, the
 * event table and the button row in the container. The filter button runs onFilter, which turns
 * the list selections into type arrays (null meaning no restriction), builds a new filter and
 * reloads the table; details opens a modal dialog for the selected row, and cancel closes the
 * container and releases the operator table.
 */
package pl.com.galnolix.monitoring.ui;

import com.alee.laf.WebLookAndFeel;
import com.alee.laf.checkbox.WebCheckBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.monitoring.EMonitoringException;
import pl.com.galnolix.monitoring.IMonDataSourceRW;
import pl.com.galnolix.monitoring.IMonEvent;
import pl.com.galnolix.monitoring.IMonFilter;
import pl.com.galnolix.monitoring.IMonTypeDef;
import pl.com.galnolix.monitoring.TFactoryMonitoring;
import pl.com.galnolix.retail.operators.IOperatorTableView;
import pl.com.galnolix.retail.operators.OperatorInvalidParameterException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.JDateTimePicker;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * @brief formatka przegladu monitoringow
 * 
 */
class TVEMonBrowser implements IVisualEditor {
	
	// Kontekst klawiatury
	  private TKbdContext locKbdContext= new TKbdContext();
	  /**
	   * Set by create and cleared by cancel, so it is null before the dialog is created and after
	   * it has been closed.
	   */
	  private IVisualEditorContainer locCont= null;
	  /**
	   * The toolkit supplies logging, info messages, iconed buttons, date pickers and the keyboard
	   * used by set/clearKeyboardContext.
	   */
	  private IUiToolkit locUiToolkit= null;
	  
	  // panels
		private JPanel		panButtons = null;					// buttons panel
		private JPanel		filterPanel = null;					// panel with filters
		private JPanel 		mainPanel = null;					// panel with main job

		// buttons
		private TIconedKeyButton	filterButton = null;
		private TIconedKeyButton	cancelButton = null;
		private TIconedKeyButton	detailsButton = null;
		
		// lists
		private JList jlApplications;
		/**
		 * Selecting a category here swaps the model of jlOperations, so operation list indices
		 * must always be resolved through the current model, not through opers.
		 */
		private JList jlOperationCats;
		private JList jlOperations;
		private JList jlModules;
		private JList jlOperators;
		
		// table
		private JTable table;
		/**
		 * Created only when the initial record load in the constructor succeeds; createMainPanel,
		 * the set-time buttons and onFilter all read it.
		 */
		private TEventsTableModel tableModel;
		
		/**
		 * Read-write monitoring source used for type definitions at construction and for records
		 * at construction and on every filter run.
		 */
		private IMonDataSourceRW dataSource;
		/**
		 * Kept in data-source order; list index i greater than 0 maps to apps[i-1], because index
		 * 0 of the list is the "all" entry. mods follows the same rule.
		 */
		private IMonTypeDef[] apps;
		/**
		 * All operation type definitions; they fill allOperationsModel and are scanned again to
		 * build each per-category model.
		 */
		private IMonTypeDef[] opers;
		private IMonTypeDef[] mods;
		/**
		 * Distinct translated category names in order of first appearance among opers.
		 */
		private String[] operCats;
		
		// all operators
		private TOperatorTuple[] operators = new TOperatorTuple[0];
		
		// default filter
		private TMonBrowserFilter filter = new TMonBrowserFilter();
		
		// selected modules
		private IMonTypeDef[] selectedModules = null;
		
		// selected applications
		private IMonTypeDef[] selectedApps = null;
		
		// selected operations
		private IMonTypeDef[] selectedOperations = null;
		
		// selected operators ids
		private UdrIdentifier[] selectedOperators = null;
		
		// scroll pane
		private JScrollPane tableScrollPane;

		// date pickers
		private JDateTimePicker startDate = null;
		/**
		 * Both pickers are created in the constructor with today's window, are read back by
		 * onFilter, and can be overwritten by the set-time buttons from the selected event.
		 */
		private JDateTimePicker stopDate = null;
		
		// app type selection, if one application configurator should be displayed
		private boolean appBlocked = false;
		
		// operator table view (if present)
		private IOperatorTableView operatorTable = null;

		/**
		 * Used here only for the icon of the two set-time buttons in createDatePanel.
		 */
		private final IVEMonBrowserConfig cfg;

		// list model with all operations (used when all categories are selected)
		private DefaultListModel allOperationsModel;
	
	/**
	 *  @brief Verbose constructor
	 *  @param dataSource - data source used to retrieve monitoring records
	 *  @param uiToolkit - GUI toolkit access object
	 *  @param operatorTable - optional, operator table object (if service is installed)
	 *  @param cfg - object that provides access to required configuration parameteres
	 */
	public TVEMonBrowser(
			IMonDataSourceRW dataSource, 
			IUiToolkit uiToolkit, 
			IOperatorTableView operatorTable,
			IVEMonBrowserConfig cfg) {
		this.locUiToolkit = uiToolkit;
		this.dataSource = dataSource;
		this.operatorTable = operatorTable;
		this.cfg = cfg; 
		
		// load typedefs from dataSource
		try {
			// Any of these three calls may throw EMonitoringException; the catch below logs it and
			// returns at once, so no lists, pickers or table model are created in that case.
			apps = this.dataSource.getTypeDefs(IMonTypeDef.EType.ApplType);
			opers = this.dataSource.getTypeDefs(IMonTypeDef.EType.OperationType);
			mods = this.dataSource.getTypeDefs(IMonTypeDef.EType.ModuleType);
			
			// get all operation categories
			ArrayList<String> categories = new ArrayList<String>();
			// A list-contains check keeps the first-occurrence order, e.g. operations with
			// categories A, B, A give operCats {A, B}.
			for(IMonTypeDef operation : opers) {
				String operCat = TFactoryMonitoring.translator.getString(operation, IMonTypeDef.ELocalizedStringType.OPERATION_CATEGORY);
				if(!categories.contains(operCat)) {
					categories.add(operCat);
				}
			}
			operCats = categories.toArray(new String[categories.size()]);
			
		} catch(EMonitoringException e) {
			// Logged at SEVERE with a localized message; the exception is not rethrown.
			uiToolkit.getLog().logEvent(Level.SEVERE, 
					Messages.getInstance().getString("TVEMonBrowser.Blad_podczas_ladowania_definicji_typow"),
					e);
			return;
		}
		
		// do we have operator table available?
		if(this.operatorTable != null) {
			// read all operators
			operators = new TOperatorTuple[operatorTable.getCount()];
			// Row r of the operator table becomes operators[r], so list row r+1 later maps back to
			// it; a row whose id or name lookup throws OperatorInvalidParameterException leaves
			// its slot null.
			for(int row = 0; row < operatorTable.getCount(); row++) {
				try {
					operators[row] = new TOperatorTuple(operatorTable.getIdAt(row), operatorTable.getNameAt(row));
				} catch (OperatorInvalidParameterException e) {
				}
			}		
		}		
	
		// create lists for application/module/operator/operations selection, and date ranges
		DefaultListModel model = new DefaultListModel();
		
		// Index 0 of every list is a localized "all" string; onFilter treats a selected index 0 as
		// no restriction and maps index i greater than 0 to array element i-1.
		model.add(0, Messages.getInstance().getString("TVEMonBrowser.wszystkie"));
		for(IMonTypeDef appType : apps)
			model.addElement(appType);
		jlApplications = new JList(model);
		// The checkbox renderer and the toggling selection model together make a click add or
		// remove one item instead of replacing the whole selection.
		jlApplications.setCellRenderer(new TCheckboxListCellRenderer());
		jlApplications.setSelectionModel(new TCheckboxListSelectionModel());
		
		DefaultListModel modulesModel = new DefaultListModel();
		modulesModel.add(0, Messages.getInstance().getString("TVEMonBrowser.wszystkie"));
		for(IMonTypeDef module : mods)
			modulesModel.addElement(module);		
		jlModules = new JList(modulesModel);
		jlModules.setCellRenderer(new TCheckboxListCellRenderer());
		jlModules.setSelectionModel(new TCheckboxListSelectionModel());
		
		DefaultListModel operatorsModel = new DefaultListModel();
		operatorsModel.add(0, Messages.getInstance().getString("TVEMonBrowser.wszyscy"));
		for(TOperatorTuple operatorTuple : operators)
			operatorsModel.addElement(operatorTuple);
		jlOperators = new JList(operatorsModel);
		jlOperators.setCellRenderer(new TCheckboxListCellRenderer());
		jlOperators.setSelectionModel(new TCheckboxListSelectionModel());
		
		// Kept in a field so that choosing the "all" category can reinstall it without rebuilding,
		// and so onFilter can tell it apart from a per-category model by identity.
		allOperationsModel = new DefaultListModel();
		allOperationsModel.add(0, Messages.getInstance().getString("TVEMonBrowser.wszystkie"));
		for(IMonTypeDef operation : opers)
			allOperationsModel.addElement(operation);
		jlOperations = new JList(allOperationsModel);
		// The category listener re-enables this list whenever any category is selected, which
		// already happens during construction at the "all" category selection.
		jlOperations.setEnabled(false);				// when starting, we have categories set to 'all'
		jlOperations.setCellRenderer(new TCheckboxListCellRenderer());
		jlOperations.setSelectionModel(new TCheckboxListSelectionModel());
		
		DefaultListModel categoriesModel = new DefaultListModel();
		categoriesModel.add(0, Messages.getInstance().getString("TVEMonBrowser.wszystkie"));
		for(String category : operCats)
			categoriesModel.addElement(category);
		jlOperationCats = new JList(categoriesModel);
		jlOperationCats.addListSelectionListener(new ListSelectionListener() {
			
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Acts only once the selection has settled, not on intermediate adjusting events.
				if(e.getValueIsAdjusting() == false) {
					
					// getSelectedIndex returns the lowest selected index, so a selection that
					// includes index 0 counts as all categories, and with several other categories
					// selected only the first one decides the operations shown.
					int index = jlOperationCats.getSelectedIndex();
					if(index == 0) {
						// all categories - we fill the list with all opers
						jlOperations.setModel(allOperationsModel);
					} else if(index < 0) {
						// No category selected: the operations list keeps its model, loses its
						// selection and is disabled just below.
						jlOperations.clearSelection();
					} else {
						// Entries after index 0 of the category model are the translated category
						// strings from operCats, so the cast matches what was added.
						String category = (String)jlOperationCats.getSelectedValue();
						if(category != null) {
							// look for all opers from this category
							DefaultListModel newModel = new DefaultListModel();
							// Each per-category model starts with its own "all" entry so index 0
							// still means "all" in onFilter, where it stands for every operation
							// of the chosen category.
							newModel.addElement(Messages.getInstance().getString("TVEMonBrowser.wszystkie"));
							// Membership is decided by comparing each operation's translated
							// category string with the selected one, the same translation used to
							// build operCats.
							for(IMonTypeDef operation : opers)
								if(TFactoryMonitoring.translator.getString(operation, IMonTypeDef.ELocalizedStringType.OPERATION_CATEGORY).equals(category))
									newModel.addElement(operation);
							// JList.setModel clears the current selection, so after a category
							// change no operation is selected until the user picks one.
							jlOperations.setModel(newModel);
						}
					}
					
					// Enabled for "all" and for any single category, disabled only when nothing is
					// selected.
					jlOperations.setEnabled(index != -1);
				}
				
			}
		});
		
		// define selection models
		jlApplications.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Multiple-interval mode lets getSelectedIndices return several rows; with the toggling
		// model each click flips one row.
		jlOperations.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jlOperationCats.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jlModules.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jlOperators.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		// select the first (all) element
		jlApplications.setSelectedIndex(0);
		// This selection fires the category listener, which installs allOperationsModel and
		// enables jlOperations; selecting operation 0 before it would be lost to the model swap.
		jlOperationCats.setSelectedIndex(0);
		// after the category, whose listener sets the operations model and so clears its selection
		jlOperations.setSelectedIndex(0);
		// setSelectedIndex goes through the toggling setSelectionInterval, which adds index 0 here
		// because nothing is selected yet.
		jlModules.setSelectedIndex(0);
		jlOperators.setSelectedIndex(0);
		
		// Both pickers use the precise date-time type and are created before the initial filter so
		// they can show its window.
		startDate = new JDateTimePicker(JDateTimePicker.PickerType.PreciseDateTime,
				locUiToolkit);
		
		stopDate = new JDateTimePicker(JDateTimePicker.PickerType.PreciseDateTime,
				locUiToolkit);
		
		// load initial records
		try {
			// present default filter which includes all applications
			filter.setAppTypes(selectedApps);
			
			// start of today
			IDateTime dateTime = TDateTimeFactory.createDateTime();
			// leave only days and years and reset the rest
			dateTime.setTime(0, 0, 0);
			// The same object is given to the filter and the picker, so the first filter starts at
			// midnight of the current day.
			filter.setStartTime(dateTime);
			startDate.setDateTime(dateTime);
			
			// same time tomorrow
			IDateTime now = TDateTimeFactory.createDateTime();
			// Stop is the current moment plus one day, e.g. at 14:30 the window runs from today
			// 00:00 to tomorrow 14:30.
			now.addDays(1);
			filter.setStopTime(now);
			stopDate.setDateTime(now);
			
			// load records from dataSource
			tableModel = new TEventsTableModel(this.dataSource.getRecords(filter));
		} catch(Exception e) {
			// Any failure here, including from the date setup, is logged and leaves tableModel
			// null.
			this.locUiToolkit.getLog().logEvent(Level.SEVERE, 
					Messages.getInstance().getString("TVEMonBrowser.Blad_podczas_pobierania_zapisow"), 
					e);
		}
	}
	
	// availble for constructing series of dialogs connected to
	// particular applications
	// calls verbose constructor 
	public TVEMonBrowser(
			IMonDataSourceRW dataSource, 
			IUiToolkit uiToolkit,
			IMonTypeDef appType,
			IOperatorTableView operatorTable,
			IVEMonBrowserConfig cfg) {
		// The delegated constructor has already loaded type definitions and run the initial record
		// load before the fields below are set.
		this(dataSource, uiToolkit, operatorTable, cfg);

		// onFilter keeps this single-element array instead of reading jlApplications, and
		// createTypesPanel leaves the application list out of the layout.
		selectedApps = new IMonTypeDef[] { appType };
		appBlocked = true;
	}

    @Override
	public void create(IVisualEditorContainer container)
    throws EVisualEditingException {
      locCont= container;
	  // The filter panel goes north, the event table in the centre and the button row south.
	  locCont.getContentPane().setLayout(new java.awt.BorderLayout());
      this.locCont.setTitle(Messages.getInstance().getString("TVEMonBrowser.Przeglad_zdarzen_monitoringu"));
      
      // The filter panel uses the lists and pickers made by the constructor, and the main panel
      // needs tableModel, so create must run after a successful construction.
      panButtons = createMainButtonPanel();
      filterPanel = createFilterPanel();
      mainPanel = createMainPanel();
      
      locCont.getContentPane().add(filterPanel, java.awt.BorderLayout.NORTH);
      locCont.getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
      locCont.getContentPane().add(panButtons, java.awt.BorderLayout.SOUTH);
      
      
    }    
	
    private JPanel createMainPanel() {
    	JPanel ret = new JPanel(new BorderLayout());
    	
    	// The table shows tableModel directly with no row sorter, so view row numbers equal
    	// indices into the sorted event array.
    	table = new JTable(tableModel);
    	
    	// set column size and alignment
    	for(int i=0; i < tableModel.getColumnCount(); i++) {
    		// Every column gets the model's alignment and preferred width and stays resizable by
    		// the user.
    		table.getColumnModel().getColumn(i).setCellRenderer(new TCellRenderer(tableModel.getJustify(i)));
    		table.getColumnModel().getColumn(i).setResizable(true);
    		table.getColumnModel().getColumn(i).setPreferredWidth(tableModel.getWidth(i));
    	}
    	    	
    	tableScrollPane = new JScrollPane(table);
    	
    	// extend scroll bars	    
    	int extendMargin = 20;
    	// The vertical bar is always shown; both bars are widened by extendMargin, e.g. a
    	// preferred size of 17 x 48 becomes 37 x 68.
    	tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    	Dimension current = tableScrollPane.getVerticalScrollBar().getPreferredSize();
    	tableScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(current.width + extendMargin, current.height + extendMargin));
    	current = tableScrollPane.getHorizontalScrollBar().getPreferredSize();
    	tableScrollPane.getHorizontalScrollBar().setPreferredSize(new Dimension(current.width + extendMargin, current.height + extendMargin));
    	
    	// never reposition fields
    	table.getTableHeader().setReorderingAllowed(false);
    	
    	// selection type
    	table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	
    	// set scroll size
    	table.setPreferredScrollableViewportSize(new Dimension(800, table.getRowHeight() * 10));
    	
    	    	   
    	// The scroll pane fills the centre so the table takes all spare height.
    	ret.add(tableScrollPane, BorderLayout.CENTER);
    	
    	return ret;
    }
        
    private JPanel createFilterPanel() {
    	JPanel ret = new JPanel(new BorderLayout());
    	
    	// add central panel with list selectors
    	ret.add(createTypesPanel(), BorderLayout.CENTER);
    	
    	// The button is bound to the accept-all virtual key in locKbdContext, which takes effect
    	// when setKeyboardContext installs that context.
    	filterButton = locUiToolkit.createIconedKeyButton(TCommonIconResource.YES, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    	filterButton.setText(Messages.getInstance().getString("TVEMonBrowser.Filtruj"));
    	filterButton.setVirtualKey(TCommonVirtualKeys.Std_AcceptAll.getKeyDefinitions(), locKbdContext, TCommonVirtualKeys.Std_AcceptAll.getKeyText());
    	filterButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				onFilter();
			}

    		
    	});
    	JPanel butPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
    	butPanel.add(filterButton);
    	// The filter button sits to the right of the list selectors.
    	ret.add(butPanel, BorderLayout.EAST);
    	
    	return ret;
    }
    
    // clicking an item toggles its selection
    private class TCheckboxListSelectionModel extends DefaultListSelectionModel {

		private static final long serialVersionUID = 8686938573038590922L;

		@Override
        public void setSelectionInterval(int index0, int index1) {
            // Swing calls setSelectionInterval on a plain click; this override toggles instead,
            // removing the interval when its first index is selected and adding it otherwise. E.g.
            // with {0} selected, clicking row 3 gives {0, 3} and clicking it again gives {0}.
            if(super.isSelectedIndex(index0)) {
                super.removeSelectionInterval(index0, index1);
            }
            else {
                super.addSelectionInterval(index0, index1);
            }
        }
    }    
    
    private class TCheckboxListCellRenderer implements ListCellRenderer {
    	
    	private Border notSelectedBorder = new EmptyBorder(1, 1, 1, 1);
    	
    	@Override
    	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    		
    		String toolTipText = "";
    		// The default text is toString: the "all" string, a category name, an operator name
    		// from TOperatorTuple, or the type definition's own string.
    		JLabel label = new JLabel(value.toString());
    		JCheckBox check = new JCheckBox();
    		// With WebLookAndFeel installed its checkbox is used with animation off, so the
    		// selected state is drawn immediately.
    		if(WebLookAndFeel.isInstalled()) {
    			WebCheckBox webCheck = new WebCheckBox();
        		webCheck.setAnimated(false);
        		check = webCheck;
    		}
    		    		
    		if(value instanceof IMonTypeDef) {
    			IMonTypeDef typeDef = (IMonTypeDef)value;
    			// operation list
    			if(typeDef.getType() == IMonTypeDef.EType.OperationType) {
    				// Operation entries show their translated operation name instead of toString.
    				label = new JLabel(TFactoryMonitoring.translator.getString(typeDef, IMonTypeDef.ELocalizedStringType.OPERATION_NAME));
    				
    			}
    			// module list - show description as tooltip
    			if(typeDef.getType() == IMonTypeDef.EType.ModuleType) {
    				// A module gets a tooltip only when its type value has a ModuleDescription
    				// field; the text comes from the translator called with a null string type.
    				if(typeDef.getTypeValue().hasField("ModuleDescription")) {
    					toolTipText = TFactoryMonitoring.translator.getString(typeDef, null);
    				}
    			}
    			
    		}
    		
    		// isSelected reflects the toggling selection model, so the checkbox mirrors exactly
    		// which rows are in the selection.
    		check.setSelected(isSelected);
    		check.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 2));
    		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    		
    		// Selected rows use the list's selection background on both the checkbox and the
    		// panel; others are white.
    		check.setBackground(isSelected ? list.getSelectionBackground() : Color.WHITE);
    		
  		  	// Zero gaps keep the checkbox and label tight together on the left of the row.
  		  	FlowLayout layout = new FlowLayout(FlowLayout.LEFT);
  		  	layout.setVgap(0);
  		  	layout.setHgap(0);
    		
    		JPanel renderer = new JPanel(layout);
    		renderer.setBackground(isSelected ? list.getSelectionBackground() : Color.WHITE);
    		renderer.setForeground(isSelected ? list.getSelectionForeground() : Color.WHITE);
    		
    		// Only the focused cell gets the look-and-feel focus border; the 1-pixel empty border
    		// keeps other rows the same size.
    		if(cellHasFocus) { 
    			renderer.setBorder(UIManager.getBorder("List.focusCellHighlightBorder"));
    		} else {
    			renderer.setBorder(notSelectedBorder);
    		}
    		
    		renderer.add(check);
    		renderer.add(label);
    		
    		// An empty string means no tooltip is set at all.
    		if(!toolTipText.isEmpty()) {
    			renderer.setToolTipText(toolTipText);
    		}
    		
    		return renderer;
    	}


    }
    
    /**
     * Each list sits in a titled panel inside a scroll pane; the panels are placed left to right
     * by a FlowLayout.
     */
    private JPanel createTypesPanel() {
    	JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT));

    	JPanel appList = new JPanel(new BorderLayout());
    	appList.setBorder(BorderFactory.createTitledBorder(
				Messages.getInstance().getString("TVEMonBrowser.Typy_aplikacji")));
    	appList.add(new JScrollPane(jlApplications), 
				BorderLayout.CENTER);
    	
    	JPanel moduleList = new JPanel(new BorderLayout());
    	moduleList.setBorder(BorderFactory.createTitledBorder(
    		   			Messages.getInstance().getString("TVEMonBrowser.Modul")));
    	moduleList.add(new JScrollPane(jlModules), 
				BorderLayout.CENTER);
    	
    	JPanel operatorsList = new JPanel(new BorderLayout());
    	operatorsList.setBorder(BorderFactory.createTitledBorder(
    	   			Messages.getInstance().getString("TVEMonBrowser.Operator")));
    	JScrollPane operatorsPane = new JScrollPane(jlOperators);
    	// Only the operators and operations panes get fixed preferred sizes; the others take their
    	// list's natural size.
    	operatorsPane.setPreferredSize(new Dimension(100, 145));
    	operatorsList.add(operatorsPane, BorderLayout.CENTER);
    	
    	JPanel operaCategMod = new JPanel(new BorderLayout());
    	operaCategMod.setBorder(BorderFactory.createTitledBorder(
	   			Messages.getInstance().getString("TVEMonBrowser.Rodzaj_operacji")));
    	operaCategMod.add(new JScrollPane(jlOperationCats), 
				BorderLayout.CENTER);
    	
    	
    	JPanel operaMod = new JPanel(new BorderLayout());
    	operaMod.setBorder(BorderFactory.createTitledBorder(
    			Messages.getInstance().getString("TVEMonBrowser.Typ_operacji")));
    	JScrollPane operaScroll = new JScrollPane(jlOperations);
    	operaScroll.setPreferredSize(new Dimension(200, 145));
    	operaMod.add(operaScroll, 
				BorderLayout.CENTER);
    	
    	
    	// Order is dates, applications (omitted when appBlocked), operators (only when an operator
    	// table exists), modules, categories, operations.
    	ret.add(createDatePanel());
    	if(!appBlocked)
    		ret.add(appList);
    	if(operatorTable != null)
    		ret.add(operatorsList);
    	ret.add(moduleList);
    	ret.add(operaCategMod);
    	ret.add(operaMod);
    	
    	return ret;
    	
    }
    
    private JPanel createDatePanel() {
    	JPanel ret = new JPanel(new FlowLayout(FlowLayout.LEFT));
    	
    	// The FlowLayout passed to the constructor is replaced at once by a vertical BoxLayout so
    	// labels and pickers stack.
    	ret.setLayout(new BoxLayout(ret, BoxLayout.Y_AXIS)); 
    	ret.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(
   	   			Messages.getInstance().getString("TVEMonBrowser.Zakres_czasowy")), 
   	   			BorderFactory.createEmptyBorder(0, 0, 0, 0)));
    	    	   	
    	// parameters for date fields (DateTimePicker)
    	startDate.setPreferredSize(new Dimension(startDate.getPreferredSize().width, startDate.getSize().height + 8));
    	// Preferred heights are raised by 8 pixels over the current component heights, keeping the
    	// preferred widths.
    	stopDate.setPreferredSize(new Dimension(stopDate.getPreferredSize().width, stopDate.getSize().height + 8));
    	
    	JLabel startLabel = new JLabel(Messages.getInstance().getString("TVEMonBrowser.Data_poczatkowa"));
    	JLabel stopLabel = new JLabel(Messages.getInstance().getString("TVEMonBrowser.Data_koncowa"));
    	JPanel startValue = new JPanel();
    	JPanel stopValue = new JPanel();
    	
    	// This button sits next to the stop picker and copies the selected event's operation time
    	// into it; button2 does the same for the start picker.
    	TIconedKeyButton button = locUiToolkit.createIconedKeyButton(cfg.getIconSetTime(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    	button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Does nothing when no table model exists or no row is selected; the row indexes
				// the sorted event array directly.
				if(tableModel != null) {
					int selectedRow = table.getSelectedRow();
					if(selectedRow != - 1) {
						IDateTime time = tableModel.getEventAt(selectedRow).getOperationTime();
						if(stopDate != null) {
							stopDate.setDateTime(time);
						}
					}
				}
			}
		});
    	
    	TIconedKeyButton button2 = locUiToolkit.createIconedKeyButton(cfg.getIconSetTime(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
    	button2.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(tableModel != null) {
					int selectedRow = table.getSelectedRow();
					if(selectedRow != - 1) {
						IDateTime time = tableModel.getEventAt(selectedRow).getOperationTime();
						if(startDate != null) {
							startDate.setDateTime(time);
						}
					}
				}
			}
		});
    	
    	// BoxLayout aligns children by alignmentX, so all four get LEFT_ALIGNMENT to line up at
    	// the left edge.
    	startLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    	stopLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
    	startValue.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    	stopValue.setAlignmentX(JPanel.LEFT_ALIGNMENT);
    	
    	// Each value panel holds a picker followed by its set-time button.
    	startValue.add(startDate);
    	startValue.add(button2);
    	
    	stopValue.add(stopDate);
    	stopValue.add(button);
    	
    	ret.add(startLabel);
    	ret.add(startValue);
    	ret.add(stopLabel);
    	ret.add(stopValue);
    	
    	
    	return ret;
    }
    
    
  private JPanel createMainButtonPanel() {
    JPanel ret = new JPanel();
    ret.setLayout( new FlowLayout( FlowLayout.CENTER, 10, 10 ) );
    
    // cancel button
    // ****************************************************
    cancelButton = locUiToolkit.createIconedKeyButton(
        	TCommonIconResource.CANCEL, 
        	TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
    // Cancel is bound to the standard cancel virtual key in the same keyboard context as the
    // filter button.
    cancelButton.setText(Messages.getInstance().getString("TVEMonBrowser.Anuluj"));
    cancelButton.setVirtualKey( 
              TCommonVirtualKeys.Std_Cancel.getKeyDefinitions(), locKbdContext, TCommonVirtualKeys.Std_Cancel.getKeyText() );
    cancelButton.addActionListener( new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                  try {
                    // An EVisualEditingException from cancel is dropped here.
                    onCancel();
                  } catch( EVisualEditingException eve ) {
                  }
                }
              });
    
    // details button
    // ****************************************************
    detailsButton = locUiToolkit.createIconedKeyButton(
        	TCommonIconResource.MB_QUESTION, 
        	TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
    detailsButton.setText(Messages.getInstance().getString("TVEMonBrowser.Szczegoly"));
    // Details is bound to the space key.
    detailsButton.setVirtualKey( 
              TCommonVirtualKeys.Alf_Space.getKeyDefinitions(), locKbdContext, TCommonVirtualKeys.Alf_Space.getKeyText() );
    detailsButton.addActionListener( new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                  try {
                    // Any failure while opening details is logged at SEVERE instead of propagating
                    // to the event thread.
                    onDetails();
                  } catch( Exception eve ) {
                	  locUiToolkit.getLog().logEvent(Level.SEVERE, 
             				Messages.getInstance().getString("TVEMonBrowser.Blad_podczas_proby_wyswietlenia_szczegolow_zdarzenia"), 
             				eve);
                  }
                }
              });
    
    // Details is placed left of cancel.
    ret.add(detailsButton);
    ret.add(cancelButton);
    
    return ret;
  }
  
  private void onFilter() {
	  // verification of dates
	  int dateCompare = startDate.getDateTime().compareTo(stopDate.getDateTime());
	  // The filter runs only when compareTo gives neither 0 nor 1, e.g. -1 when start is earlier
	  // than stop; equal dates or a result of 1 show a message and stop here without touching the
	  // table.
	  if((dateCompare != 0) && (dateCompare != 1)) {
      // ok
  	} else {
  		// error - bad dates
  		locUiToolkit.showInfoMessage(
			    Messages.getInstance().getString("TVEMonBrowser.Bledny_zakres_dat"), 
			    Messages.getInstance().getString("TVEMonBrowser.Zakres_podanych_dat_jest_bledny_Data_poczatkowa_musi_byc_mniejsza_od_daty_koncowej"));
		return;
  	}
	  
	  
	  if(!appBlocked) {
		  // array with application types
		  int[] apps = jlApplications.getSelectedIndices();
		  // The toggling model allows every row to be deselected, so an empty selection is
		  // possible and is rejected with a message.
		  if(apps.length == 0) {
			  // nothing selected 
			  locUiToolkit.showInfoMessage(
					    Messages.getInstance().getString("TVEMonBrowser.Nie_wybrano_typu_aplikacji"), 
					    Messages.getInstance().getString("TVEMonBrowser.Prosze_wybrac_przynajmniej_jeden_element_z_listy_typow_aplikacji"));
			  return;
		  }
		  ArrayList<IMonTypeDef> typeArray = new ArrayList<IMonTypeDef>(apps.length);
		  // getSelectedIndices is ascending, so index 0 is met first: {0, 2} gives null (all
		  // applications) and {1, 3} gives apps[0] and apps[2].
		  for(int x : apps) {
			  if(x == 0) {
				  // this mean everything - no array needed
				  typeArray = null;
				  break;
			  } else if(x > 0) {
				  // An index greater than 0 maps to apps[x-1] because list row 0 is the "all"
				  // entry.
				  typeArray.add(this.apps[x - 1]);
			  }
		  }
		  
		  // selectedApps is updated only when the list is shown; with appBlocked it keeps the
		  // single type set by the per-application constructor.
		  selectedApps = (typeArray == null) ? null : typeArray.toArray(new IMonTypeDef[typeArray.size()]);
	  }

	  	  
	  // array with operation types
	  int[] opers = jlOperations.getSelectedIndices();
	  // Each validation below returns early, leaving the existing filter and table untouched.
	  if(opers.length == 0) {
		  // nothing selected 
		  locUiToolkit.showInfoMessage(
				    Messages.getInstance().getString("TVEMonBrowser.Nie_wybrano_typu_operacji"), 
				    Messages.getInstance().getString("TVEMonBrowser.Prosze_wybrac_przynajmniej_jeden_element_z_listy_typow_operacji"));
		  return;
	  }
	  ArrayList<IMonTypeDef> operArray = new ArrayList<IMonTypeDef>(opers.length);
	  // Index 0 means all operations of the current model; other indices are read from the model
	  // itself, since its contents depend on the chosen category.
	  for(int x : opers) {
		  if(x == 0) {
			  // this mean everything - no array needed
			  operArray = null;
			  // in a chosen category's model "all" means every operation of that category
			  if(jlOperations.getModel() != allOperationsModel) {
				  // In a per-category model, "all" expands to every operation listed after index
				  // 0, so the filter is limited to that category rather than left open.
				  operArray = new ArrayList<IMonTypeDef>();
				  for(int i = 1; i < jlOperations.getModel().getSize(); i++)
					  operArray.add((IMonTypeDef)jlOperations.getModel().getElementAt(i));
			  }
			  break;
		  } else if(x > 0) {
			  // A category model has no fixed link to opers, so the element is taken from the
			  // current model, not from an array offset.
			  operArray.add((IMonTypeDef)jlOperations.getModel().getElementAt(x));
		  }
	  }
	  
	  // null here means no operation restriction, which only happens with "all" selected in
	  // allOperationsModel.
	  selectedOperations = (operArray == null) ? null : operArray.toArray(new IMonTypeDef[operArray.size()]);
	  
	  // array with modules
	  int[] mods = jlModules.getSelectedIndices();
	  // Modules follow the same rules as applications: index 0 gives null, others map to
	  // mods[x-1].
	  if(mods.length == 0) {
		  // nothing selected 
		  locUiToolkit.showInfoMessage(
				    Messages.getInstance().getString("TVEMonBrowser.Nie_wybrano_modulu"), 
				    Messages.getInstance().getString("TVEMonBrowser.Prosze_wybrac_przynajmniej_jeden_element_z_listy_typow_modulow"));
		  return;
	  }
	  ArrayList<IMonTypeDef> moduleArray = new ArrayList<IMonTypeDef>(mods.length);
	  for(int x : mods) {
		  if(x == 0) {
			  // this mean everything - no array needed
			  moduleArray = null;
			  break;
		  } else if(x > 0) {
			  moduleArray.add(this.mods[x - 1]);
		  }
	  }
	  
	  selectedModules = (moduleArray == null) ? null : moduleArray.toArray(new IMonTypeDef[moduleArray.size()]);
	  
	  // array with operators, if available
	  if(operatorTable != null) {
		  // Without an operator table the list is not shown and selectedOperators keeps its
		  // current value.
		  int[] ops = jlOperators.getSelectedIndices();
		  if(ops.length == 0) {
			  // nothing selected 
			  locUiToolkit.showInfoMessage(
					    Messages.getInstance().getString("TVEMonBrowser.Nie_wybrano_zadnego_operatora"), 
					    Messages.getInstance().getString("TVEMonBrowser.Prosze_wybrac_przynajmniej_jeden_element_z_listy_operatorow"));
			  return;
		  }
		  ArrayList<UdrIdentifier> operatorsArray = new ArrayList<UdrIdentifier>(ops.length);
		  for(int x : ops) {
			  if(x == 0) {
				  // this mean everything - no array needed
				  operatorsArray = null;
				  break;
			  } else if(x > 0) {
				  // List row x holds operators[x-1], matching the order in which the constructor
				  // filled the model.
				  operatorsArray.add(operators[x - 1].operatorId);
			  }
		  }
		  
		  // null means no operator restriction.
		  selectedOperators = (operatorsArray == null) ? null : operatorsArray.toArray(new UdrIdentifier[operatorsArray.size()]);
	  }
	  
	  // A fresh filter is built each run; modifiedItemId and tableNameType are never set, so they
	  // stay null.
	  filter = new TMonBrowserFilter();
	  // present new filter
	  filter.setOperationTypes(selectedOperations);
	  filter.setModuleTypes(selectedModules);
	  filter.setAppTypes(selectedApps);
	  // The pickers' current values are used as read, after the range check above.
	  filter.setStartTime(startDate.getDateTime());
	  filter.setStopTime(stopDate.getDateTime());
	  filter.setOperatorIds(selectedOperators);
	  
	  // load records from dataSource and update table
	  try {
		// setEventsList sorts the returned array by descending time and replaces the model's rows;
		// on failure the old rows remain and the error is logged.
		tableModel.setEventsList(this.dataSource.getRecords(filter));
	} catch (EMonitoringException e) {
		locUiToolkit.getLog().logEvent(Level.SEVERE, 
 				Messages.getInstance().getString("TVEMonBrowser.Blad_podczas_filtrowania"), 
 				e);
	}
	// setEventsList fires no model event, so the table is invalidated and repainted here to show
	// the new rows.
	table.invalidate();
	RepaintManager.currentManager(table).addInvalidComponent(table);
	table.repaint();
  }
  
  private void onDetails() throws Exception {
	  int row = table.getSelectedRow();
	  IMonEvent selected = null;
	  if(row != -1) {
		  // Column -1 is a pseudo-column in TEventsTableModel that returns the event object itself
		  // rather than display text.
		  selected = (IMonEvent)tableModel.getValueAt(row, -1);	 
		  TVEMonOperationDetails details = new TVEMonOperationDetails(selected, locUiToolkit, operatorTable);
		  // The details editor is shown modally and disposed when closed; the operator table is
		  // passed on for name lookups.
		  locUiToolkit.showVisualEditorAsModalDialogDisposeOnClose(details, true);
	  } else {
		  // With no row selected only an info message is shown.
		  locUiToolkit.showInfoMessage(
				    Messages.getInstance().getString("TVEMonBrowser.Nie_wybrano_zdarzenia"), 
				    Messages.getInstance().getString("TVEMonBrowser.Prosze_wybrac_zdarzenie_ktorego_szczegoly_maja_zostac_wyswietlone"));
	  }
  }
  
  private void onCancel() throws EVisualEditingException {
	 cancel(true);
  }

  
  @Override
  public void cancel(boolean acceptAllChanges) throws EVisualEditingException
  {
	  // The container is closed once and forgotten, so a repeated cancel does not close it again.
	  if(locCont != null)
	  {
		  locCont.close();
		  locCont = null;
	  }
	  
	  // The operator table is disposed on every cancel, after the dialog is closed.
	  if(operatorTable != null)
		  operatorTable.dispose();
		  
	  clearKeyboardContext();
  }
  
  @Override
  public Component getFocusedComponent() throws EVisualEditingException
  {
	// The button row is reported as the focused component.
	return panButtons;
  }  
  
  @Override
  public Point getHintLocation() {
    // null location and size leave placement and sizing to the container; the dialog is modal,
    // resizable and decorated.
    return null;
  }
  
  @Override
  public boolean getHintModal() throws EVisualEditingException {
    return true;
  }
  
  @Override
  public boolean getHintResizable() throws EVisualEditingException {
    return true;
  }

  @Override
  public java.awt.Dimension getHintSize() throws EVisualEditingException {
    return null;
  }
  
  @Override
  public Component getHintStickyComponent() {
    return null;
  }
  
  @Override
  public boolean getHintUndecorated() {
    return false;
  }
  
  @Override
  public void onVisibilitySet(boolean discover) {
  }
  
  @Override
  public void setKeyboardContext() {
    // Installs this dialog's key context so the virtual keys bound to filter, cancel and details
    // become active; cancel clears it again.
    locUiToolkit.getKeyboard().setContext(locKbdContext);
  }
  
  @Override
  public void clearKeyboardContext() {
    locUiToolkit.getKeyboard().clearContext();
  }
  
  // object to store coupled opertor name and id
  private class TOperatorTuple {
	  
  	/**
  	 * Pairs an operator's name for display with the identifier that onFilter puts into the filter.
  	 */
  	private String operatorName;
  	private UdrIdentifier operatorId;
  	
  	TOperatorTuple(UdrIdentifier id, String name) {
  		operatorName = name;
  		operatorId = id;
  	}
  	
  	@Override
  	public String toString() {
  		// JList shows this name through the default toString and the checkbox renderer.
  		return operatorName;
  	}
  }
  
  private class TEventsTableModel extends AbstractTableModel {
	  private static final long serialVersionUID = -2918908560926823008L;
	  /**
	   * Always held sorted newest first; row r of the table is list[r].
	   */
	  private IMonEvent[] list;	  
	  
	  /**
	   * Column order here must match cases 0 to 5 in getValueAt and getWidth.
	   */
	  private String[] columns = { Messages.getInstance().getString("TVEMonBrowser.Aplikacja"), 
			  					   Messages.getInstance().getString("TVEMonBrowser.Data"), 
			  					   Messages.getInstance().getString("TVEMonBrowser.Modul2"),
			  					   Messages.getInstance().getString("TVEMonBrowser.Operator2"),
			  					   Messages.getInstance().getString("TVEMonBrowser.Operacja"),
			  					   Messages.getInstance().getString("TVEMonBrowser.Opis")
			  					   };
	  
	  public TEventsTableModel(IMonEvent[] list) {
		  this.setEventsList(list);
	  }

	   /**
	    * Arrays.sort reorders the passed array in place, so the caller's array ends up sorted too.
	    */
	   public void setEventsList(IMonEvent[] list) {
		  this.list = list;
		  // order all monitoring records by descending date order
		  Arrays.sort(this.list, new TEventsDateComparator());
	  }
	  
	  @Override
	  public int getColumnCount() {
		return columns.length;
	  }

	  @Override
	  public int getRowCount() {
		return list.length;
	  }

	  @Override
	  public Object getValueAt(int row, int col) {
		// A row past the end or a null event renders as empty text rather than failing.
		if(row >= list.length) return "";
		// event from array
		IMonEvent event = list[row];
		// null event from array
		if(event == null) return "";
		
		Object ret = null;
		
		
		try {
			switch(col) {
			case 0:
				ret = event.getAppType().getTypeValue().getFieldStringValue("AppName");
				break;
			case 1:
				// The time is shown with millisecond precision, e.g. [05.03.2021] 14:30:00.123 for
				// that instant.
				ret = event.getOperationTime().toStringFormatted("[dd.MM.yyyy] HH:mm:ss.SSS");
				break;
			case 2:
				ret = event.getModuleType().getTypeValue().getFieldStringValue("ModuleName");
				break;
			case 3:
				ret = "";
				UdrIdentifier operatorId = event.getOperatorId();
				if(operatorId != null) {
					// if operator list is available, translate operator id to name
					if(operatorTable != null) {
						try {
							// Operator id is translated to a name through the operator table; an
							// unknown id gives the localized not-found text.
							int index = operatorTable.getIndexById(operatorId);
							ret = operatorTable.getNameAt(index);
						} catch(OperatorInvalidParameterException e) {
							ret = Messages.getInstance().getString("TVEMonBrowser.Nie_znaleziono");
						}
					} else {
						// return operator id
						ret = "ID: " + operatorId.toString();
					}					
				} 
				break;
			case 4:
				ret = TFactoryMonitoring.translator
					.getString(event.getOperationType(), IMonTypeDef.ELocalizedStringType.OPERATION_NAME);
				break;
			case 5:
				ret = event.getDescription();
				break;
			// Not a visible column; onDetails uses it to obtain the event.
			case -1:
				ret = event;
				break;
			default:
				ret = "???";
			}
		} catch(Exception e) {
			// Any exception, e.g. from a missing type field, yields null, which is shown as the
			// text "null" below.
			ret = null;
		}
		
		return (ret == null) ? "null" : ret;
	  }
	  
	  @Override
	  public String getColumnName(int col) {
	    if(col < 0 || col >= columns.length) return "???";	    	
	    return columns[col];
	  }
	  
	  /**
	   * Widths in pixels; columns 0 to 5 add up to 100 + 150 + 50 + 60 + 150 + 290 = 800, the
	   * preferred viewport width set in createMainPanel.
	   */
	  public int getWidth(int column) {
		switch(column) {  
		case 0:
			return 100;
		case 1:
			// the same as data format
			return 150;
		case 2:
			return 50;
		case 3:
			return 60;
		case 4:
			return 150;
		case 5:
			return 290;
		}
		
		return 10;
	  }
	  
	  /**
	   * The switch has no cases, so every column is left-aligned.
	   */
	  public int getJustify(int column) {
		  // default is left justify
		  switch(column) {
		  
		  }
		  return SwingConstants.LEFT;
	  }
	  
	  /**
	   * Indexes the sorted array directly, so it matches table rows only while no sorter is
	   * attached.
	   */
	  public IMonEvent getEventAt(int row) {
		  return list[row];
	  }
	  
	  private class TEventsDateComparator implements Comparator<IMonEvent> {

		/**
		 * Arguments are swapped to sort newest first: an event later than another compares as
		 * smaller.
		 */
		@Override
		public int compare(IMonEvent e1, IMonEvent e2) {
			// order by descending operation timestamps
			return e2.getOperationTime().compareTo(e1.getOperationTime());
		}
		  
	  }
  }
  
  /**
   * Plain holder for the criteria passed to getRecords; a null array field means no restriction on
   * that attribute.
   */
  class TMonBrowserFilter implements IMonFilter {
	  	
	    private IDateTime     startTime;              // return events from specified start time
	    private IDateTime     stopTime;               // return events to specified stop time
	    /**
	     * Set from selectedOperators, so it stays null when no operator table exists or "all"
	     * operators are selected.
	     */
	    private UdrIdentifier[] operatorIds;            // return events for specified operator
	    private UdrIdentifier modifiedItemId;           // return events with specified modified item
	    private IMonTypeDef[] moduleTypes;            // return events for specified module types
	    private IMonTypeDef[] operationTypes;         // return events for specified operation types
	    private IMonTypeDef[] appTypes;               // return events for specified application types
	    /**
	     * Never set by this dialog, so it is always null here.
	     */
	    private IMonTypeDef   tableNameType;          // return events with specified name type
	        
	    // get methods
	    @Override
		public IDateTime getStartTime() { return startTime; }
	    @Override
		public IDateTime getStopTime() { return stopTime; }
	    @Override
		public UdrIdentifier[] getOperatorIds() { return operatorIds; }
	    @Override
		public UdrIdentifier getModifiedItemId() { return modifiedItemId; }
	    @Override
		public IMonTypeDef[] getModuleTypes() { return moduleTypes; }
	    @Override
		public IMonTypeDef[] getOperationTypes() { return operationTypes; }
	    
	    
	    // set methods
	    public void setStartTime(IDateTime startTime) { this.startTime = startTime; }
	    public void setStopTime(IDateTime stopTime) { this.stopTime = stopTime; }
	    public void setOperatorIds(UdrIdentifier[] operatorIds) { this.operatorIds = operatorIds; }
	    public void setModifiedItemId(UdrIdentifier modifiedItemId) { this.modifiedItemId = modifiedItemId; }
	    public void setModuleTypes(IMonTypeDef[] moduleTypes) { this.moduleTypes = moduleTypes; }
	    public void setOperationTypes(IMonTypeDef[] operationTypes) { this.operationTypes = operationTypes; }
	    public void setAppTypes(IMonTypeDef[] appTypes) { this.appTypes = appTypes; }
	    
	    @Override
		public IMonEvent[] doFilter(IMonEvent[] events) {
	      return null;
	    }
		@Override
		public IMonTypeDef[] getApplicationTypes() {
			// Application types are exposed through getApplicationTypes, while their setter is
			// setAppTypes.
			return appTypes;
		}
		
		@Override
		public IMonTypeDef getTableNameType() {
			return tableNameType;
		}
		
		public void setTableNameType(IMonTypeDef tableNameType) {
			this.tableNameType = tableNameType;
		}

  

  }
}

/*
 * Shows a modal, resizable editor window that lists documents from an IDocumentList for one day,
 * one month or a day starting at a given time, and hands the user's choice back to an
 * IDocumentListSelectionAccepter. The accepter supplies the list, the dialog title and the
 * accept-button text, and receives the chosen row or identifiers. create() stores the container,
 * loads the first period, then builds the panels lazily through the get... methods. Date buttons
 * move the shared currentDate and call a reload method, which refills the list, selects the first
 * row and refreshes the date labels. TLocTableModel reads cells straight from documentList and, in
 * multi-choose mode, adds a leading checkbox column whose ticked rows are kept in dokList.
 */
package pl.com.galnolix.appbasegui;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.progress.MessageListener;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;
import pl.com.galnolix.utilities.swing.fields.TCellRenderer;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.table.IBasicColumn;
import pl.com.galnolix.utilities.swing.table.ITableModelExtended;
import pl.com.galnolix.utilities.swing.table.JTableExtended;

/**
 * The container drives this editor through IVisualEditor: it calls create() once with itself,
 * queries the hint methods, and later cancel(); the keyboard context methods install or clear the
 * key bindings the buttons register.
 */
public class TVEDocumentList implements IVisualEditor {

	/**
	 * Supplies documentList (read once in the primary constructor), the title and accept-button
	 * text, and receives onSelected(row) or onMultiSelect(ids).
	 */
	private final IDocumentListSelectionAccepter listListener;
	/**
	 * Every button registers its virtual key in this context, so the keys only work while
	 * setKeyboardContext() has installed it.
	 */
	private final TKbdContext locContext = new TKbdContext();
	private final boolean cfgShowPanelNames;
	/**
	 * Added to both the width and the height of the vertical scrollbar's preferred size in
	 * getJScrollPane().
	 */
	private final int cfgScrollBarSize;
	/**
	 * Indexed with getDayInWeek() - 1, so the entry order must match the 1-based day numbers that
	 * method returns; a value outside 1..7 would go past the array.
	 */
	private final String[] daysOfWeek = new String[] {
		Messages.getInstance().getString( "TVEDocumentList.poniedzialek" ),
		Messages.getInstance().getString( "TVEDocumentList.wtorek" ),
		Messages.getInstance().getString( "TVEDocumentList.sroda" ),
		Messages.getInstance().getString( "TVEDocumentList.czwartek" ),
		Messages.getInstance().getString( "TVEDocumentList.piatek" ),
		Messages.getInstance().getString( "TVEDocumentList.sobota" ),
		Messages.getInstance().getString( "TVEDocumentList.niedziela" )
	};

	protected IVisualEditorContainer	locCont;
	/**
	 * Mutable and shared: the date buttons change this object in place with addDays, subtractDays
	 * or setDate, then pass the same object to a reload method, which stores it back.
	 */
	private IDateTime currentDate = TDateTimeFactory.createDateTime();
	protected IUiToolkit	locUiToolkit	= null;
	protected boolean disposeOnClose;
	/**
	 * Reloads refill this same list; the table model reads row count and cells from it live, so a
	 * reload followed by revalidate is enough to show new rows.
	 */
	private IDocumentList documentList;	
	private TableProperties tableProperties;
	/**
	 * Shown when accept is pressed with no row selected; the default comes from Messages and the
	 * info constructor overrides it after chaining.
	 */
	private String info;

	private IVirtualIcon	locCancelIcon	= null;
	private IVirtualIcon	locYesIcon	= null;
	private IVirtualIcon	locUpIcon	= null;
	private IVirtualIcon	locDownIcon	= null;

	private Font			locLabelFont		= null;
	private Font			locTableFont		= null;
	private Font			locTextFieldFont	= null;
	/**
	 * Turns on the leading checkbox column, the day/month combo above the date buttons, and the
	 * multi-selection path in onBtnAccept.
	 */
	private boolean mulitChoose;
	/**
	 * True steps the day buttons by days and reloads a single day; false steps them by months and
	 * reloads a whole month. Set from cbDni.
	 */
	private boolean dayChoose = true;
	private JComboBox cbDni;
	/**
	 * Passed as the last argument of every documentList.reload call; choosing index 0 in cbSort
	 * sets it to true, any other index to false.
	 */
	private boolean	isCreationTime = true;
	/**
	 * Read only when locIsChangePaymentMode is true, and then it must be non-null because
	 * reloadForChangePaymentMethod reads its year, month and day.
	 */
	private IDateTime startDate = null;
	/**
	 * When true, the first load uses startDate instead of now and the date-button panel is left
	 * out of panMain.
	 */
	private boolean locIsChangePaymentMode = false;
	/**
	 * Ticked documents keyed by the identifier's text, so ticking the same document twice keeps
	 * one entry. The map is not cleared on reload, so ticks made on other days stay and are all
	 * passed to onMultiSelect.
	 */
	private HashMap<String,UdrIdentifier> dokList = new HashMap<String, UdrIdentifier>();
	private boolean showSortOptions = false;
	private JPanel panMain = null;
	private JPanel panBtns = null;
	private TIconedKeyButton btnExit = null;
	private TIconedKeyButton btnAccept = null;
	private TIconedKeyButton btnNextDay = null;
	private TIconedKeyButton btnPrevDay = null;
	private TIconedKeyButton btnNextWeek = null;
	private TIconedKeyButton btnPrevWeek = null;
	private JPanel panDateBtns = null;
	private JPanel panDateBtnsMain = null;
	/**
	 * Index 0 here means isCreationTime true in the cbSort listener, so the order of these two
	 * entries matters.
	 */
	private String[] cbOptions = {"Czas wystawienia", "Czas modyfikacji"};
	private JComboBox cbSort = null;
	private JPanel panDateInfo = null;
	private JLabel lbDayOfWeek = null;
	private JLabel lbDay = null;
	private JPanel panDateInfo2 = null;
	private IVirtualKey	locStdNextWeek	= null;
	private IVirtualKey	locStdPrevWeek	= null;
	private IVirtualKey	locStdNextDay	= null;
	private IVirtualKey	locStdPrevDay	= null;
	private IVirtualKey	locStdCancel	= null;
	private IVirtualKey	locStdOk		= null;
	private JTableExtended tbl = null;
	private JScrollPane jScrollPane = null;

	/**
	 * Primary constructor; the other three chain to it and then overwrite a few fields. It only
	 * stores settings and pulls documentList from the accepter, so the accepter must already hold
	 * its list; no Swing component is built until create().
	 */
	public TVEDocumentList(String[] locColumnNames, String[] locFieldsName, int[] locColumnWidths, int[] locColumnJustifies,
			IUiToolkit locUiToolkit, IDocumentListSelectionAccepter  listSelectionAccepter, 
			IVirtualKey locStdNextWeek, IVirtualKey locStdPrevWeek, IVirtualKey locStdNextDay, IVirtualKey locStdPrevDay,
			IVirtualKey locStdCancel, IVirtualKey locStdOk, boolean disposeOnClose, IVirtualIcon locCancelIcon, 
			IVirtualIcon locYesIcon, IVirtualIcon locUpIcon, IVirtualIcon locDownIcon, boolean cfgShowPanelNames, int cfgScrollBarSize, Font locLabelFont, Font locTableFont, Font locTextFieldFont, boolean showSortOptions) {
		super();
		this.locUiToolkit = locUiToolkit;

		this.listListener = listSelectionAccepter;
		this.cfgShowPanelNames = cfgShowPanelNames;
		this.cfgScrollBarSize = cfgScrollBarSize;
		documentList = listListener.getList();
		
		this.locStdNextWeek		= locStdNextWeek;
		this.locStdPrevWeek		= locStdPrevWeek;
		this.locStdNextDay		= locStdNextDay;
		this.locStdPrevDay		= locStdPrevDay;
		this.locStdCancel		= locStdCancel;
		this.locStdOk			= locStdOk;
		this.disposeOnClose = disposeOnClose;
		// The four arrays are kept by reference and read at the same data column index, so
		// fieldsName, widths and justifies must be at least as long as the column-name array,
		// which sets the column count.
		tableProperties = new  TableProperties(locColumnNames, locFieldsName, locColumnWidths, locColumnJustifies);
		info =Messages.getInstance().getString( "TVEDocumentList.Musisz_zaznaczyc_jakis_dokument" );
		this.locCancelIcon 	= locCancelIcon;
		this.locYesIcon			= locYesIcon;
		this.locUpIcon			= locUpIcon;
		this.locDownIcon		= locDownIcon;
		this.locLabelFont 		= locLabelFont;
		this.locTableFont 		= locTableFont;
		this.locTextFieldFont 	= locTextFieldFont;
		// Default single-selection mode; the multi-choose constructors set their own value after
		// this constructor returns.
		mulitChoose = false;
		this.showSortOptions = showSortOptions;
	}

	/**
	 * Same as the primary constructor, but replaces the default no-selection message with the
	 * given info text.
	 */
	public TVEDocumentList(String[] locColumnNames, String[] locFieldsName, int[] locColumnWidths, int[] locColumnJustifies, IUiToolkit locUiToolkit, IDocumentListSelectionAccepter  listSelectionAccepter,
			IVirtualKey locStdNextWeek, IVirtualKey locStdPrevWeek, IVirtualKey locStdNextDay, 
			IVirtualKey locStdPrevDay, IVirtualKey locStdCancel, IVirtualKey locStdOk, boolean disposeOnClose, String info,
			IVirtualIcon locCancelIcon, IVirtualIcon locYesIcon, IVirtualIcon locUpIcon, IVirtualIcon locDownIcon, boolean cfgShowPanelNames, int cfgScrollBarSize,
			Font locLabelFont, Font locTableFont, Font locTextFieldFont, boolean showSortOptions) {
		this(locColumnNames,locFieldsName,locColumnWidths,locColumnJustifies,locUiToolkit, listSelectionAccepter, 
				locStdNextWeek,locStdPrevWeek,locStdNextDay,locStdPrevDay,locStdCancel,locStdOk,disposeOnClose,locCancelIcon,
				locYesIcon,locUpIcon,locDownIcon,cfgShowPanelNames,cfgScrollBarSize, locLabelFont,locTableFont,locTextFieldFont,showSortOptions);

		this.info=info;
	}
	
	/**
	 * Same as the primary constructor, with multi-choose mode taken from the argument.
	 */
	public TVEDocumentList(String[] locColumnNames, String[] locFieldsName, int[] locColumnWidths, int[] locColumnJustifies, IUiToolkit locUiToolkit, IDocumentListSelectionAccepter  listSelectionAccepter,
			IVirtualKey locStdNextWeek, IVirtualKey locStdPrevWeek, IVirtualKey locStdNextDay, 
			IVirtualKey locStdPrevDay, IVirtualKey locStdCancel, IVirtualKey locStdOk, boolean disposeOnClose, IVirtualIcon locCancelIcon, 
			IVirtualIcon locYesIcon, IVirtualIcon locUpIcon, IVirtualIcon locDownIcon, boolean cfgShowPanelNames, int cfgScrollBarSize, Font locLabelFont, Font locTableFont, Font locTextFieldFont, boolean mulitChoose, boolean showSortOptions) {
		this(locColumnNames,locFieldsName,locColumnWidths,locColumnJustifies,locUiToolkit, listSelectionAccepter, 
				locStdNextWeek,locStdPrevWeek,locStdNextDay,locStdPrevDay,locStdCancel,locStdOk,disposeOnClose,locCancelIcon,
				locYesIcon,locUpIcon,locDownIcon,cfgShowPanelNames,cfgScrollBarSize,locLabelFont,locTableFont,locTextFieldFont,showSortOptions);
		this.mulitChoose = mulitChoose;
	}
	
	/**
	 * Adds a start date and the change-payment mode on top of multi-choose; with
	 * locIsChangePaymentMode true the first load covers startDate's time to 23:59 of that day and
	 * the date buttons are not shown.
	 */
	public TVEDocumentList(String[] locColumnNames, String[] locFieldsName, int[] locColumnWidths, int[] locColumnJustifies, IUiToolkit locUiToolkit, IDocumentListSelectionAccepter  listSelectionAccepter,
			IVirtualKey locStdNextWeek, IVirtualKey locStdPrevWeek, IVirtualKey locStdNextDay,
			IVirtualKey locStdPrevDay, IVirtualKey locStdCancel, IVirtualKey locStdOk, boolean disposeOnClose, IVirtualIcon locCancelIcon, 
			IVirtualIcon locYesIcon, IVirtualIcon locUpIcon, IVirtualIcon locDownIcon, boolean cfgShowPanelNames, int cfgScrollBarSize, Font locLabelFont, Font locTableFont, Font locTextFieldFont, boolean mulitChoose, boolean showSortOptions,
			IDateTime startDate,boolean locIsChangePaymentMode) {
		this(locColumnNames,locFieldsName,locColumnWidths,locColumnJustifies,locUiToolkit, listSelectionAccepter, 
				locStdNextWeek,locStdPrevWeek,locStdNextDay,locStdPrevDay,locStdCancel,locStdOk,disposeOnClose,locCancelIcon,
				locYesIcon,locUpIcon,locDownIcon,cfgShowPanelNames,cfgScrollBarSize,locLabelFont,locTableFont,locTextFieldFont, showSortOptions);
		this.mulitChoose = mulitChoose;
		this.startDate = startDate;
		this.locIsChangePaymentMode = locIsChangePaymentMode;

	}
	
	@Override
	public void setKeyboardContext() {
		if( locContext != null ) locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet(boolean state) {
		// Nic nie robimy.

	}

	/**
	 * Throwing here is how this editor reports that it names no component to focus.
	 */
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// Nie definiujemy fokusa.
		throw new EVisualEditingException( "" );
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		// Okienko ma byc modalne
		return true;
	}

	@Override
	public boolean getHintResizable() throws EVisualEditingException {
		// Okienko ma miec mozliwosc rozciagania
		return true;
	}

	/**
	 * Throwing tells the container this editor gives no preferred window size.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Nie ma definiowac rozmiaru okienka.
		throw new EVisualEditingException( "" );
	}

	@Override
	public Point getHintLocation() {
		// Nie ma definiowac pozycji okna.
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public java.awt.Component getHintStickyComponent() {
		return null;
	}

	/**
	 * locForced is not used; the window is closed only if create() has already stored the
	 * container.
	 */
	@Override
	public void cancel( boolean locForced ) throws EVisualEditingException {
		// Zamykamy okienko
		if( locCont != null ) locCont.close();
	}

	/**
	 * Handles accept from the button and from a double-click. In multi-choose mode ticked
	 * documents win: if dokList has entries they all go to onMultiSelect and the row selection is
	 * ignored. With no ticks, both modes fall back to the selected row. With no row selected the
	 * info message is shown and the window stays open; otherwise it closes only when
	 * disposeOnClose is set.
	 */
	private void onBtnAccept(){
		if( mulitChoose ){
			if(dokList.size()>0){
				Set set = dokList.keySet();
				ArrayList<UdrIdentifier> list = new ArrayList<UdrIdentifier>();
				for (String string : (Set<String>)set) {
					list.add(dokList.get(string));
				}
				// Order follows the HashMap's key iteration, not the table's row order.
				UdrIdentifier[] dokArrays = list.toArray(new UdrIdentifier [list.size()]);
				listListener.onMultiSelect(dokArrays);
				if( disposeOnClose && locCont != null ) locCont.close();
				return;
			}
			int row = tbl.getSelectedRow();
			if( row < 0 ){
				// Returning here keeps the dialog open so the user can select a row and try again.
				locUiToolkit.showInfoMessage( "", info );
				return;
			} else {
				listListener.onSelected( row );
				if( disposeOnClose && locCont != null ) locCont.close();
			}
		}else {
			int row = tbl.getSelectedRow();
			if( row < 0 ){
				locUiToolkit.showInfoMessage( "", info );
				return;
			} else {
				listListener.onSelected( row );
				if( disposeOnClose && locCont != null ) locCont.close();
			}
		}
	}

	/**
	 * Loads one whole day: for a date with day 5 the range is day 5 at 00:00 to day 5 at 23:59,
	 * with the time of dateTime ignored. Any exception from building dates or reloading is shown
	 * as an error message and the labels keep their old text.
	 */
	private void reloadToDay(IDateTime dateTime) {
		try {
			IDateTime dateFrom = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),0,0);
			IDateTime dateTo = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),23,59);
			// The progress listener only prints each event to standard output; the two null
			// arguments are passed as they stand.
			documentList.reload(dateFrom, dateTo, null, null, new ProgressListener() {
				@Override
				public void addMessage(MessageListener.ProgressMessageLevel msgLevel, String msgText) {
					System.out.println("# addMessage(): "+msgText);
				}
				@Override
				public void release() {
					System.out.println("# release()");
				}
				@Override
				public void releaseWithError(String errorCaption) {
					System.out.println("# releaseWithError(): "+errorCaption);
				}
				@Override
				public void setOperationMainDescription(String globalDescription) {
					System.out.println("# setOperationMainDescription(): "+globalDescription);
				}
				@Override
				public void setOperationStageDescription(String stageDescription) {
					System.out.println("# setOperationStageDescription(): "+stageDescription);
				}
				@Override
				public void setOperationProgress(ProgressListener.ProgressValueType valueType,int locCurrentState) {
					System.out.println("# setOperationProgress(): "+locCurrentState);
				}
			},isCreationTime);
			// Assigned only after the reload returns normally, so a failed reload leaves this
			// field as it was.
			currentDate = dateTime;
			if(tbl != null){
				tbl.revalidate();
				// Pre-selecting row 0 lets accept work without a click. During create() the table
				// does not exist yet, so this step is skipped for the first load.
				if( tbl.getRowCount() > 0 ) tbl.addRowSelectionInterval( 0, 0 );
			}
			// The labels exist only after getPanDateInfo() has run; before that, getPanDateBtns()
			// sets them itself.
			if(lbDayOfWeek != null) lbDayOfWeek.setText(daysOfWeek[currentDate.getDayInWeek()-1] );
			if(lbDay != null) lbDay.setText( currentDate.toStringFormatted("yyyy-MM-dd") );
		} catch( Exception e ) {
			locUiToolkit.showErrorMessage( "", e.getMessage(), e );
		}
		// Runs even after an error, and needs locCont, which create() sets before the first
		// reload.
		locCont.repaint();
	}

	/**
	 * Loads a whole month, from day 1 at 00:00 up to day 1 of the next month at 00:00; the
	 * day-of-week label is cleared and the date label shows only year and month.
	 */
	private void reloadToMonth(IDateTime dateTime) {
		try {
			IDateTime dateFrom = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(),  1,0,0);
			int month = dateTime.getMonth();
			int year = dateTime.getYear();
			// Year rollover: for month 12 of year Y the end becomes year Y+1, month 1, day 1; for
			// month 4 it is month 5 of the same year.
			if( month<12 )
				month++;
			else {
				year++;
				month = 1;
			}
			IDateTime dateTo = TDateTimeFactory.createDateTime(year, month,  1,0,0);
			documentList.reload(dateFrom, dateTo, null, null, new ProgressListener() {
				@Override
				public void addMessage(MessageListener.ProgressMessageLevel msgLevel, String msgText) {
					System.out.println("# addMessage(): "+msgText);
				}
				@Override
				public void release() {
					System.out.println("# release()");
				}
				@Override
				public void releaseWithError(String errorCaption) {
					System.out.println("# releaseWithError(): "+errorCaption);
				}
				@Override
				public void setOperationMainDescription(String globalDescription) {
					System.out.println("# setOperationMainDescription(): "+globalDescription);
				}
				@Override
				public void setOperationStageDescription(String stageDescription) {
					System.out.println("# setOperationStageDescription(): "+stageDescription);
				}
				@Override
				public void setOperationProgress(ProgressListener.ProgressValueType valueType,int locCurrentState) {
					System.out.println("# setOperationProgress(): "+locCurrentState);
				}
			},isCreationTime);
			currentDate = dateTime;
			if(tbl != null){
				tbl.revalidate();
				if( tbl.getRowCount() > 0 ) tbl.addRowSelectionInterval( 0, 0 );
			}
			if(lbDayOfWeek != null) lbDayOfWeek.setText("");
			if(lbDay != null) lbDay.setText( currentDate.toStringFormatted("yyyy-MM") );
		} catch( Exception e ) {
			locUiToolkit.showErrorMessage( "", e.getMessage(), e );
		}
		locCont.repaint();
	}
	
	/**
	 * Unlike reloadToDay, the start is dateTime itself with its time kept, so only documents from
	 * that moment to 23:59 of the same day are loaded.
	 */
	private void reloadForChangePaymentMethod(IDateTime dateTime) {
		try {
			IDateTime dateTo = TDateTimeFactory.createDateTime(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(),23,59);
			documentList.reload(dateTime, dateTo, null, null, new ProgressListener() {
				@Override
				public void addMessage(MessageListener.ProgressMessageLevel msgLevel, String msgText) {
					System.out.println("# addMessage(): "+msgText);
				}
				@Override
				public void release() {
					System.out.println("# release()");
				}
				@Override
				public void releaseWithError(String errorCaption) {
					System.out.println("# releaseWithError(): "+errorCaption);
				}
				@Override
				public void setOperationMainDescription(String globalDescription) {
					System.out.println("# setOperationMainDescription(): "+globalDescription);
				}
				@Override
				public void setOperationStageDescription(String stageDescription) {
					System.out.println("# setOperationStageDescription(): "+stageDescription);
				}
				@Override
				public void setOperationProgress(ProgressListener.ProgressValueType valueType,int locCurrentState) {
					System.out.println("# setOperationProgress(): "+locCurrentState);
				}
			},isCreationTime);
			currentDate = dateTime;
			if(tbl != null){
				tbl.revalidate();
				if( tbl.getRowCount() > 0 ) tbl.addRowSelectionInterval( 0, 0 );
			}
			if(lbDayOfWeek != null) lbDayOfWeek.setText(daysOfWeek[currentDate.getDayInWeek()-1] );
			if(lbDay != null) lbDay.setText( currentDate.toStringFormatted("yyyy-MM-dd") );
		} catch( Exception e ) {
			locUiToolkit.showErrorMessage( "", e.getMessage(), e );
		}
		locCont.repaint();
	}

	/**
	 * The container must be stored before the first reload because the reload methods repaint it.
	 * The data is loaded before the panels exist, so the table is built from an already filled
	 * list and the date labels are set later in getPanDateBtns().
	 */
	@Override
	public void create( IVisualEditorContainer locCont ) throws EVisualEditingException {
		// Tworzenie okienka -> tworze zawartosc
		this.locCont = locCont;
		
		if(!locIsChangePaymentMode )
			reloadToDay(TDateTimeFactory.createDateTime());
		else
			reloadForChangePaymentMethod(startDate);
		
		this.locCont.setTitle( listListener.getTitleDialog() );
		this.locCont.getContentPane().add( getPanMain() );
		
		// Debug aid: titled borders show each panel's field name.
		if (cfgShowPanelNames) {
			setPanelBorder(getPanMain(), "panMain");
			setPanelBorder(getPanBtns(), "panBtns");
			setPanelBorder(getPanDateBtns(), "panDateBtns");
		}
	}
	private void setPanelBorder(JPanel panel, String name) {
		panel.setBorder(BorderFactory.createTitledBorder(name));
	}
	/**
	 * Built once: table in the centre, date panel on the east side except in change-payment mode,
	 * accept and exit buttons at the bottom.
	 */
	private JPanel getPanMain() {
		if(panMain == null) {
			panMain = new JPanel(new BorderLayout());
			panMain.add( getJScrollPane(), BorderLayout.CENTER);
			if(!locIsChangePaymentMode )
				panMain.add( getPanDateBtns(), BorderLayout.EAST );
			panMain.add( getPanBtns(), BorderLayout.SOUTH);
		}
		return panMain;
	}
	private JPanel getPanBtns() {
		if(panBtns == null) {
			panBtns = new JPanel(new FlowLayout());
			panBtns.add( getBtnAccept() );
			panBtns.add( getBtnExit() );
		}
		return panBtns;
	}
	/**
	 * Exit closes the window through cancel(false); an EVisualEditingException from it is caught
	 * and discarded.
	 */
	private TIconedKeyButton getBtnExit() {
		if(btnExit == null) {
			btnExit = locUiToolkit.createIconedKeyButton( locCancelIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			btnExit.setText( Messages.getInstance().getString( "TVEDocumentList.Wyjscie" ) );
			// Binds the cancel virtual key into locContext, so locStdCancel must be non-null; the
			// same holds for the other five keys in their buttons.
			btnExit.setVirtualKey( locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText() );
			btnExit.addActionListener( new ActionListener() {
				public void actionPerformed( ActionEvent arg0 ) {
					try{
						cancel( false );
					} catch( EVisualEditingException e ){
					}
				}
			} );
		}
		return btnExit;
	}
	/**
	 * The label comes from the accepter, so the same editor can show different accept wording.
	 */
	private TIconedKeyButton getBtnAccept() {
		if(btnAccept == null) {
			btnAccept = locUiToolkit.createIconedKeyButton( locYesIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			btnAccept.setText( listListener.getTitleAcceptButton() );
			btnAccept.setVirtualKey( locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText() );
			btnAccept.addActionListener( new ActionListener() {
				public void actionPerformed( java.awt.event.ActionEvent arg0 ) {
					onBtnAccept();
				}
			} );
		}
		return btnAccept;
	}
	/**
	 * In day mode adds one day to currentDate in place and reloads that day. In month mode jumps
	 * to day 1 of the next month, with month 12 of year Y becoming month 1 of Y+1, then reloads
	 * the month; an invalid date is only printed.
	 */
	private TIconedKeyButton getBtnNextDay() {
		if(btnNextDay == null) {
			btnNextDay = locUiToolkit.createIconedKeyButton( locDownIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			btnNextDay.setText( Messages.getInstance().getString( "TVEDocumentList.Nast_dzien" ) );
			btnNextDay.setVirtualKey( locStdNextDay.getKeyDefinitions(), locContext, locStdNextDay.getKeyText() );
			btnNextDay.addActionListener( new ActionListener() {
				public void actionPerformed( java.awt.event.ActionEvent arg0 ) {
					if(dayChoose ){
					currentDate.addDays(1);
					reloadToDay(currentDate);
					}else{
						try {
							if( currentDate.getMonth( ) < 12 ) {
								currentDate.setDate( currentDate.getYear( ), currentDate.getMonth( )+1, 1 );
							} else {
								currentDate.setDate( currentDate.getYear( )+1, 1, 1 );
							}
							reloadToMonth(currentDate);
						} catch( EInvalidDateTimeException e ) {
							e.printStackTrace();
						}
					}
				}
			} );
		}
		return btnNextDay;
	}
	/**
	 * Mirror of next-day: in month mode month 1 of year Y becomes month 12 of Y-1, always on day
	 * 1.
	 */
	private TIconedKeyButton getBtnPrevDay() {
		if(btnPrevDay == null) {
			btnPrevDay = locUiToolkit.createIconedKeyButton( locUpIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			btnPrevDay.setText( Messages.getInstance().getString( "TVEDocumentList.Poprz_dzien" ) );
			btnPrevDay.setVirtualKey( locStdPrevDay.getKeyDefinitions(), locContext, locStdPrevDay.getKeyText() );
			btnPrevDay.addActionListener( new ActionListener() {
				public void actionPerformed( java.awt.event.ActionEvent arg0 ) {
					if(dayChoose ){
					currentDate.subtractDays(1);
					reloadToDay(currentDate);
					}else{
						try {
							if( currentDate.getMonth( ) > 1 ) {
								currentDate.setDate( currentDate.getYear( ), currentDate.getMonth( )-1, 1 );
							} else {
								currentDate.setDate( currentDate.getYear( )-1, 12, 1 );
							}
							reloadToMonth(currentDate);
						} catch( EInvalidDateTimeException e ) {
							e.printStackTrace();
						}
					}
				}
			} );
		}
		return btnPrevDay;
	}

	/**
	 * Always moves seven days and reloads a single day; changeButtonsNames hides both week buttons
	 * in month mode.
	 */
	private TIconedKeyButton getBtnNextWeek() {
		if(btnNextWeek == null) {
			btnNextWeek = locUiToolkit.createIconedKeyButton( locDownIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			btnNextWeek.setText( Messages.getInstance().getString( "TVEDocumentList.Nast_tydzien" ) );
			btnNextWeek.setVirtualKey( locStdNextWeek.getKeyDefinitions(), locContext, locStdNextWeek.getKeyText() );
			btnNextWeek.addActionListener( new ActionListener() {
				public void actionPerformed( java.awt.event.ActionEvent arg0 ) {
					
					currentDate.addDays(7);
					reloadToDay(currentDate);
				}
			} );
		}
		return btnNextWeek;
	}
	private TIconedKeyButton getBtnPrevWeek() {
		if(btnPrevWeek == null) {
			btnPrevWeek = locUiToolkit.createIconedKeyButton( locUpIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT );
			btnPrevWeek.setText( Messages.getInstance().getString( "TVEDocumentList.Poprz_tydzien" ) );
			btnPrevWeek.setVirtualKey( locStdPrevWeek.getKeyDefinitions(), locContext, locStdPrevWeek.getKeyText() );
			btnPrevWeek.addActionListener( new ActionListener() {
				public void actionPerformed( java.awt.event.ActionEvent arg0 ) {
					currentDate.subtractDays(7);
					reloadToDay(currentDate);
				}
			} );
		}
		return btnPrevWeek;
	}

	/**
	 * Switches the day buttons between day and month stepping. It uses the four buttons directly,
	 * which is safe only because cbDni, its only caller, is created after getPanDateBtns() has
	 * built them. Switching to months keeps currentDate's day and loads that date's month.
	 */
	private void changeButtonsNames(){
		if( dayChoose ){
			btnPrevDay.setText( Messages.getInstance().getString( "TVEDocumentList.Poprz_dzien" ) );
			btnPrevWeek.setVisible( true );
			btnNextWeek.setVisible( true );
			btnNextDay.setText( Messages.getInstance().getString( "TVEDocumentList.Nast_dzien" ) );
			reloadToDay(currentDate);
		}else{
			btnPrevWeek.setVisible( false );
			// Month-mode labels are fixed strings rather than Messages lookups.
			btnPrevDay.setText( "Poprz. miesiąc" );
			btnNextDay.setText( "Nast. miesiąc" );
			btnNextWeek.setVisible( false );
			reloadToMonth( currentDate );
		}
	}

	/**
	 * Built once as a single column: previous week, previous day, date labels, next day, next week
	 * and, if enabled, the sort combo. In multi-choose mode the column is wrapped with cbDni on
	 * top and the wrapper is returned instead.
	 */
	protected JPanel getPanDateBtns() {
		if(panDateBtns == null) {
			panDateBtns = new JPanel(new SpringLayout());
			panDateBtns.add(getBtnPrevWeek());
			panDateBtns.add(getBtnPrevDay());
			panDateBtns.add(getPanDateInfo2());
			panDateBtns.add(getBtnNextDay());
			panDateBtns.add(getBtnNextWeek());
			if( showSortOptions ){
				cbSort = new JComboBox(cbOptions);
				cbSort.addActionListener( new ActionListener() {
					public void actionPerformed( java.awt.event.ActionEvent arg0 ) {
						// Reloads the current day with the new flag so the list reflects the
						// chosen time field at once.
						isCreationTime = ( cbSort.getSelectedIndex() == 0 );
						reloadToDay(currentDate);
					}
				} );
				panDateBtns.add(cbSort);
			}

			// The grid row count is read from the component count, so this must run after the last
			// component is added.
			TSpringUtilities.makeCompactGrid(panDateBtns, panDateBtns.getComponentCount(), 1 , 6, 5, 5, 5 ); 
			
			// Sets the labels here because the first reload in create() ran before the labels
			// existed.
			if(lbDayOfWeek != null) lbDayOfWeek.setText(daysOfWeek[currentDate.getDayInWeek()-1] );
			if(lbDay != null) lbDay.setText( currentDate.toStringFormatted("yyyy-MM-dd") );
		}
		
		if( mulitChoose ){
			// The wrapper and cbDni are created once; later calls return the same wrapper.
			if(panDateBtnsMain == null) {
				panDateBtnsMain = new JPanel(new  BorderLayout());
				String[] columns = new String[2];
				columns[0] = "Wyświetl według dnia";columns[1] = "Wyświetl według miesiąca";
				cbDni = new JComboBox(columns);
				cbDni.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Index 0 is day mode; any other index switches to month mode.
						dayChoose =  cbDni.getSelectedIndex() == 0;
						changeButtonsNames();
					}
				});
				panDateBtnsMain.add(cbDni,BorderLayout.NORTH);
				panDateBtnsMain.add(panDateBtns,BorderLayout.CENTER);
			}
		}
		if( mulitChoose )
			return panDateBtnsMain;
		return panDateBtns;
	}

	/**
	 * Creates the two labels that the reload methods update; their initial text is replaced when
	 * getPanDateBtns() sets them. Both use a bold version of locLabelFont, which must therefore be
	 * non-null.
	 */
	private JPanel getPanDateInfo() {
		if(panDateInfo == null) {
			panDateInfo = new JPanel(new SpringLayout());
			Font lb_f = locLabelFont;
			Font lb_fb = new Font(lb_f.getName(), Font.BOLD, lb_f.getSize());
			JPanel panDW = new JPanel(new FlowLayout(FlowLayout.CENTER));
			lbDayOfWeek = new JLabel( Messages.getInstance().getString( "TVEDocumentList.poniedzialek" ) , SwingConstants.CENTER);
			lbDayOfWeek.setFont( lb_fb );
			panDW.add( lbDayOfWeek );			
			JPanel panD = new JPanel(new FlowLayout(FlowLayout.CENTER));
			lbDay = new JLabel("2008.01.30", SwingConstants.CENTER);
			lbDay.setFont( lb_fb );
			panD.add( lbDay );
			panDateInfo.add(panDW);
			panDateInfo.add(panD);
			TSpringUtilities.makeCompactGrid(panDateInfo, panDateInfo.getComponentCount(), 1 , 5, 5, 5, 5 ); 
			panDateInfo.setBorder(BorderFactory.createTitledBorder(""));
		}
		return panDateInfo;
	}
	/**
	 * Extra BorderLayout wrapper so the date-label panel fills its cell in the spring grid.
	 */
	private JPanel getPanDateInfo2() {
		if(panDateInfo2 == null) {
			panDateInfo2 = new JPanel(new  BorderLayout());
			panDateInfo2.add(getPanDateInfo(),BorderLayout.CENTER);
		}
		return panDateInfo2;
	}
	/**
	 * Built once. Rows are the table font size plus 6 pixels, so a 12-point font gives 18-pixel
	 * rows and a visible height of 180 pixels for 10 rows. In multi-choose mode column 0 keeps the
	 * default renderer, so getColumnClass returning Boolean lets JTable draw it as a checkbox.
	 */
	private JTableExtended getTable() {
		if( tbl == null ) {
			TLocTableModel locel = new TLocTableModel();
			tbl = new JTableExtended( locel,ListSelectionModel.SINGLE_SELECTION );
			tbl.setOwnSortin( true );
			tbl.setFont( locTableFont );
			tbl.setRowHeight( locTableFont.getSize() + 6 );
			tbl.setSelectionMode( 0 );	//0: Single selection, 1: Single interval selection, 2: Multiple interval selection
			tbl.getTableHeader().setFont( locTextFieldFont );

			// Preferred width is the sum of the column widths; in multi-choose mode it includes 10
			// for the checkbox column.
			int maxw = 0;
			for( int i = 0; i < locel.getColumnCount(); i++ ) {
				maxw += locel.getColumnWidth( i );
			}

			tbl.setPreferredScrollableViewportSize( new Dimension( maxw, tbl.getRowHeight() * 10 ) );
			tbl.getTableHeader().setReorderingAllowed(false);

			for( int i = 0; i < locel.getColumnCount(); i++ ) {
				if(mulitChoose){
					if(i == 0 ){
						tbl.getColumnModel().getColumn( i ).setPreferredWidth( 20 );
					} else{
						tbl.getColumnModel().getColumn( i ).setCellRenderer( new TCellRenderer( locel.getColumnJustify( i ) ) );
						tbl.getColumnModel().getColumn( i ).setResizable( true );
						tbl.getColumnModel().getColumn( i ).setPreferredWidth( locel.getColumnWidth( i ) );
					}
				}else {
					tbl.getColumnModel().getColumn( i ).setCellRenderer( new TCellRenderer( locel.getColumnJustify( i ) ) );
					tbl.getColumnModel().getColumn( i ).setResizable( true );
					tbl.getColumnModel().getColumn( i ).setPreferredWidth( locel.getColumnWidth( i ) );
				}

			}
			// Double-click accepts, using the same path as the accept button.
			tbl.addMouseListener(new TblMouseListener());
		}
		return tbl;
	}
	/**
	 * The vertical scrollbar is always shown and enlarged: a preferred width w becomes w +
	 * cfgScrollBarSize, and the height grows by the same amount.
	 */
	private JScrollPane getJScrollPane() {
		if(jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTable());
			jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
			Dimension origd = jScrollPane.getVerticalScrollBar().getPreferredSize();
			jScrollPane.getVerticalScrollBar().setPreferredSize(new Dimension(cfgScrollBarSize+origd.width,cfgScrollBarSize+origd.height));
		}
		return jScrollPane;
	}

	/**
	 * Parallel arrays indexed by data column number, meaning the table column without the checkbox
	 * offset; the getters return the stored arrays themselves.
	 */
	public class TableProperties {

		private String[] columnNames;
		private int[] columnJustifies;
		private String[] fieldsName;
		int[] columnWidths;

		TableProperties(String[] locColumnNames,String[] locFieldsName, int[] locColumnWidths, int[] locColumnJustifies) {
			columnNames = locColumnNames;
			columnJustifies = locColumnJustifies;
			fieldsName = locFieldsName;
			columnWidths = locColumnWidths;
		}
		public String[] getColumnNames() {
			return columnNames;
		}
		public int[] getColumnJustifies() {
			return columnJustifies;
		}

		public int[] getColumnWidths() {
			return columnWidths;
		}
		public String[] getFieldsName() {
			return fieldsName;
		}

	}

	/**
	 * Maps table columns to data columns: in multi-choose mode column 0 becomes index -1, the
	 * checkbox, and column n reads data column n-1. Row data always comes from documentList; only
	 * the checkbox state comes from dokList.
	 */
	private class TLocTableModel extends AbstractTableModel implements ITableModelExtended {

		private static final long serialVersionUID = 1L;
		private String sortCol = null;
		private boolean direction;

		TLocTableModel() {
			super();
		}

		/**
		 * Returns 0 for every column.
		 */
		public int getColumnDataOrdering( int arg0 ) {
			return 0;
		}
		/**
		 * Only the checkbox column is editable; every other cell uses AbstractTableModel's
		 * default, which is not editable.
		 */
		public boolean isCellEditable(int row, int col) {
			if( mulitChoose && (col == 0) )
				return true;
			else
				return super.isCellEditable(row, col);
		}
		/**
		 * Gives each column its header text and empty group and summary text, with no decimal
		 * separator.
		 */
		@Override
		public IBasicColumn getBasicColumn( final int locColumnNr ) {
			return new IBasicColumn() {
				public String getGroupName( int menuLevel ) {
					switch( menuLevel ) {
					case 0:
					default:
						return "";
					}
				}

				public String getSummary( int arg0 ) {
					return "";
				}

				public String getVisibleName() {
					return getColumnName( locColumnNr );
				}

				public boolean isDecimalSeparator() {
					return false;
				}
			};
		}

		/**
		 * Sorts documentList by the field at colnr and refreshes the table. The first sort uses
		 * false for column 0 and true for others; sorting the same field again flips the
		 * direction; another field resets it to true. For example column 2, then 2 again, then 1
		 * gives true, false, true. An index past the field list does nothing, and a sort failure
		 * is printed while the table is still refreshed.
		 */
		public void sortByColumnNr( int colnr ) {
			String[] flstNames = tableProperties.getFieldsName();
			if( (colnr < flstNames.length) ) {
				if( sortCol == null ) {
					if( colnr == 0 ) {
						direction = false;
					} else {
						direction = true;
					}
				} else if( sortCol.equalsIgnoreCase( flstNames[colnr] ) ) {
					direction = !direction;
				} else {
					direction = true;
				}
				sortCol = flstNames[colnr];
				try {
					documentList.sortByColumn( flstNames[colnr], direction );
				} catch( UdrException e ) {
					e.printStackTrace();
				}
				fireTableDataChanged();
			}
		}

		public int getColumnCount() {
			// One extra column in multi-choose mode for the checkbox.
			return mulitChoose ? tableProperties.getColumnNames().length+1 : tableProperties.getColumnNames().length;
		}

		/**
		 * Read live, so the count follows every reload.
		 */
		public int getRowCount() {
			return documentList.getCount();
		}
		/**
		 * A checkbox edit adds or removes the row's "ReceiptId" identifier in dokList, keyed by
		 * its text. Edits to other columns go to AbstractTableModel.setValueAt, which ignores
		 * them.
		 */
		public void setValueAt(Object value, int row, int col) {
			int column = mulitChoose ? col - 1 : col;
			if( column == -1 ){
				try {
					UdrIdentifier id = documentList.getValueAsIdentifier(row, "ReceiptId");
					// The checkbox editor supplies a Boolean here; true ticks, false unticks.
					if( (Boolean)value ){
						dokList.put(id.toString(), id);
					} else {
						dokList.remove(id.toString());
					}
				} catch( UdrException e ) {
					e.printStackTrace();
				}
			} else
			super.setValueAt(value, row, col);
		}
		/**
		 * Chooses formatting by field name, ignoring case: date fields become "dd.MM.yyyy
		 * HH:mm:ss" text, most with a leading space, amounts become "0.00" text, SysNumber an
		 * integer, and unknown fields the raw object. Failures are returned as the exception's
		 * name, so one bad cell does not stop the table from painting.
		 */
		public Object getValueAt( int locRowNr, int locColNr ) {
			try {
				int nr = mulitChoose ? locColNr - 1 : locColNr;
				if( nr == -1 ){
					// True when the row's identifier text is in dokList, which keeps ticks across
					// reloads and re-sorting.
					return  dokList.containsKey(documentList.getValueAsIdentifier(locRowNr, "ReceiptId").toString()) ? true : false;
				}else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("ShiftStart") == 0 ) {
					return TDateTimeFactory.createDateTime( documentList.getValueAsDate( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( " dd.MM.yyyy  HH:mm:ss" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("ShiftStop") == 0 ) {
					return TDateTimeFactory.createDateTime( documentList.getValueAsDate( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( " dd.MM.yyyy  HH:mm:ss" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("SysNumber") == 0 ) {
					return documentList.getValueAsInteger( locRowNr, tableProperties.getFieldsName()[nr]) ;
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("ReportDate") == 0 ) {
					return TDateTimeFactory.createDateTime( documentList.getValueAsDate( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( " dd.MM.yyyy  HH:mm:ss" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("OperationDate") == 0 ) {
					return TDateTimeFactory.createDateTime( documentList.getValueAsDate( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( " dd.MM.yyyy  HH:mm:ss" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("Total") == 0 ) {
					return TNumbersFactory.createNumber( documentList.getValueAsBigDecimal( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( "0.00" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("TotalValue") == 0 ) {
					return documentList.getValueAsString( locRowNr, tableProperties.getFieldsName()[nr]) ;
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("DocNumber") == 0 ) {
					return documentList.getValueAsString( locRowNr, tableProperties.getFieldsName()[nr]) ;
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("Type") == 0 ) {
					return documentList.getValueAsString( locRowNr, tableProperties.getFieldsName()[nr]) ;
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("OperatorName") == 0 ) {
					return documentList.getValueAsString( locRowNr, tableProperties.getFieldsName()[nr]) ;
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("DocTime") == 0 ) {
					return TDateTimeFactory.createDateTime( documentList.getValueAsDate( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( "dd.MM.yyyy  HH:mm:ss" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("ReceiptDate") == 0 ) {
					return TDateTimeFactory.createDateTime( documentList.getValueAsDate( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( "dd.MM.yyyy  HH:mm:ss" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("ReceiptTotal") == 0 ) {
					return TNumbersFactory.createNumber( documentList.getValueAsBigDecimal( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( "0.00" );
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("Additional") == 0 ) {
					// Reads the "updatedbypcm" integer of the row: 1 and 2 map to fixed texts, 0
					// and any other value to an empty string.
					switch( documentList.getValueAsInteger(locRowNr,"updatedbypcm") ) {
					case 0 : return "";
					case 1 : return "Nowa zmiana w Pc-Market";
					case 2 : return "Zmieniony w Pc-Market";
					default: return "";
					}
				} else if( tableProperties.getFieldsName()[nr].compareToIgnoreCase("LastUpdate") == 0 ) {
					return TDateTimeFactory.createDateTime( documentList.getValueAsDate( locRowNr, tableProperties.getFieldsName()[nr]) ).toStringFormatted( " dd.MM.yyyy  HH:mm:ss" );
				} else {
					// Any other field name is returned unformatted.
					return documentList.getValueAsObject(locRowNr, tableProperties.getFieldsName()[nr]) ;
				}
			} catch( NumberFormatException e ) {
				return "NumberFormatException";
			}  catch( UdrException e ) {
				return "UdrException";
			}
		}

		/**
		 * The checkbox column has justify 0; other columns use the configured value for their data
		 * column.
		 */
		int getColumnJustify( int locColumnNr ) {
			int nr = mulitChoose ? locColumnNr - 1 : locColumnNr;
			if( nr == -1)
				return 0;
			return tableProperties.getColumnJustifies()[nr];
		}

		/**
		 * The checkbox column has an empty header.
		 */
		public String getColumnName( int locColumbnNr ) {
			int nr = mulitChoose ? locColumbnNr - 1 : locColumbnNr;
			if( nr == -1)
				return "";
			else
			return tableProperties.getColumnNames()[nr];
		}

		/**
		 * The checkbox column counts as 10 when the preferred table width is summed, while
		 * getTable() sets its preferred width to 20.
		 */
		public int getColumnWidth( int locColumbnNr ) {
			int nr = mulitChoose ? locColumbnNr - 1 : locColumbnNr;
			if( nr == -1)
				return 10;
			else
			return tableProperties.getColumnWidths()[nr];
		}

		/**
		 * The class is taken from the value in row 0, so formatted columns report String and the
		 * checkbox column Boolean, which chooses JTable's renderer.
		 */
		@Override
		public Class<?> getColumnClass(int col) {
			return getValueAt(0, col).getClass();
		}
	}

	/**
	 * Only double-clicks are used; the first click of a double-click has already selected the row
	 * that onBtnAccept reads.
	 */
	private class TblMouseListener implements MouseListener {
		public void mouseClicked( MouseEvent arg0 ) {
			if( arg0.getClickCount() == 2 ) onBtnAccept();
		}
		public void mouseEntered( MouseEvent arg0 ) {
		}
		public void mouseExited( MouseEvent arg0 ) {
		}
		public void mousePressed( MouseEvent arg0 ) {
		}
		public void mouseReleased( MouseEvent arg0 ) {
		}
	}

}

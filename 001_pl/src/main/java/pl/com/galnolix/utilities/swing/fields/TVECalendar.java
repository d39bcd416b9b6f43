/*
 * Provides a month-view date picker as a visual editor. create picks colours from the look and
 * feel, binds keyboard actions and builds a panel with a month/year header, a 7x7 grid (weekday
 * labels plus 42 day buttons) and a today button. Each navigation (header arrows, arrow keys,
 * today button) changes the field selected and then calls repaintdays. repaintdays refills all 42
 * buttons with days of the previous, current and next month, records the selected cell in
 * selectedbtn and encodes each cell's index and date in its action command. A day click or the OK
 * key passes that command to quit, which stores the parsed date for getDateTime and closes the
 * container.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Acts both as the editor and as the shared ActionListener of all 42 day buttons, so a click on
 * any day cell ends in actionPerformed.
 */
public class TVECalendar implements IVisualEditor, ActionListener {
	

	/**
	 * These colours are static, so every create call rewrites them for all instances; getPanMain
	 * reads them when it builds the panels, which is why create sets them before building.
	 */
	private static Color gray = new Color(100,100,100);
	private static Color deepgreen = new Color(0, 200, 0);
	private static Color grass = new Color(50, 200, 50);
	/**
	 * Replaced in create by a plain JButton's default foreground; repaintdays uses it as the text
	 * colour of current-month days.
	 */
	private static Color button = new Color(50, 200, 50);
	

	private IUiToolkit			locUiToolkit	= null;

	/**
	 * Collects every virtual key binding made in createBtns and on the header arrows;
	 * setKeyboardContext installs it and clearKeyboardContext removes it.
	 */
	private TKbdContext			locContext		= new TKbdContext();

	
	/**
	 * Set only in create; cancel, quit and getHintSize dereference it, so they need create to have
	 * run first.
	 */
	private IVisualEditorContainer	locContainer	= null;



	//selected dzien wskazywany przez kursor
	private IDateTime selected = null;
	
	//today wskazuje dzisiejszy dzien
	private IDateTime today = null;	
	
	/**
	 * Header labels, filled by repaintdays with the selected month name and year.
	 */
	private JLabel 	lblmonth	= null;
	private JLabel 	lblyear	= null;

	/**
	 * panCenter holds the grid whose component indices repaintdays, accept and getFocusedComponent
	 * rely on: 0-6 are weekday labels, 7-48 are day buttons.
	 */
	JPanel panMain = null;
	JPanel panNorth = null;
	JPanel panCenter = null;
	TIconedKeyButton pgdown = null;
	TIconedKeyButton pgup = null;
	
	/**
	 * Grid index (7 to 48) of the cell showing the selected day, set in repaintdays; the arrow-key
	 * moves and accept work from it.
	 */
	private int selectedbtn = 0;

	/**
	 * The date chosen through quit; stays null until a day is picked, and cancel leaves it as it
	 * is.
	 */
	IDateTime returned = null;
	Point hintLocation = null;
	/**
	 * Handed to the container through getHintStickyComponent; null unless setStickToComponent was
	 * called.
	 */
	Component stickToComponent = null;


	//------------------------------------------------------------------------------------------------
	public TVECalendar(IUiToolkit locUiToolkit) {
		// Both dates come fresh from the factory, so navigation never touches an object owned by
		// the caller.
		this.locUiToolkit = locUiToolkit;
		selected = TDateTimeFactory.createDateTime();
		today=TDateTimeFactory.createDateTime();
	}

	//------------------------------------------------------------------------------------------------
	public TVECalendar(IUiToolkit locUiToolkit, IDateTime selected) {
		this.locUiToolkit = locUiToolkit;
		// The reference is stored as is, and navigation later calls addDays and subtractDays on
		// this same object.
		this.selected=selected;
		today=TDateTimeFactory.createDateTime();
	}

	//------------------------------------------------------------------------------------------------
	public TVECalendar(IUiToolkit locUiToolkit, IDateTime selected, IDateTime today) {
		this.locUiToolkit = locUiToolkit;
		this.selected=selected;
		// today decides which cell gets red text and what the today button jumps to; it is never
		// moved by navigation.
		this.today=today;
	}

	//------------------------------------------------------------------------------------------------
	public void setHintLocation(Point locationPoint) {
		this.hintLocation = locationPoint;
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public void cancel(boolean byButton) throws EVisualEditingException {
		// Closes without touching returned, so getDateTime keeps giving null unless a date was
		// picked earlier.
		locContainer.close();
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public void create(IVisualEditorContainer locContainer) throws EVisualEditingException {
		JButton c1 = new JButton();
		// Reads the current look and feel's default button text colour, so current-month days
		// match ordinary buttons.
		button=c1.getForeground();
		
		// Only a look-and-feel name containing "Substance" switches to black and white accents and
		// takes the grey from a disabled text field; any other look and feel restores the fixed
		// green and grey values.
		if(UIManager.getLookAndFeel().getName().contains("Substance")){
	        deepgreen = Color.BLACK;
	        grass = Color.white;
	        JTextField f = new JTextField();
			f.setEnabled(false);
		    gray = new Color(f.getDisabledTextColor().getRGB());
		}
		else{
	        deepgreen = new Color(0, 200, 0);
	        grass = new Color(50, 200, 50);
	        gray = new Color(100,100,100);
		}
	        
		
		
		// Must be stored before repaintdays and the key callbacks run, since cancel and quit close
		// this container.
		this.locContainer = locContainer;

		this.locContainer.setTitle("Wybór daty");

		this.locContainer.getContentPane().setBackground(Color.WHITE);

		// Key bindings are registered before the panel is built; getPanMain adds the PgUp/PgDown
		// bindings to the same locContext.
		createBtns();
		
		
		this.locContainer.getContentPane().add(getPanMain());
		// The first fill of the grid; it also replaces the placeholder action commands given to
		// the day buttons in getPanMain.
		repaintdays(true);
	}
	
	//------------------------------------------------------------------------------------------------
	protected JPanel getPanMain() {
		// Builds the panel only once; later calls return the same panMain, so the panel's buttons
		// and their listeners are never doubled.
		if (panMain == null) {
			panMain = new JPanel(new BorderLayout());
			// Fixed 210x170 preferred size; getHintSize derives the window size from it.
			panMain.setPreferredSize(new Dimension(210,170));
			panMain.setBackground(Color.WHITE);
			panNorth = new JPanel(new GridBagLayout());
			// Seven rows of seven: the first row is filled with weekday labels below, the
			// remaining six rows with 42 day buttons.
			panCenter = new JPanel(new GridLayout(7,7));
			panCenter.setBackground(Color.WHITE);
			
			
			lblmonth = new JLabel("miesiac");
			lblyear = new JLabel("rok");
			
			lblmonth.setBackground(grass);
			lblmonth.setForeground(Color.WHITE);
			lblyear.setBackground(grass);
			lblyear.setForeground(Color.WHITE);			

			
			panNorth.setBackground(grass);
			
			// Without the calendar icon the button falls back to the cursor icon with another
			// alignment and a scale of 35 instead of 100.
			if(TCommonIconResource.CALENDAR_RIGHT!=null)
				pgdown= locUiToolkit.createIconedKeyButtonWithScale(TCommonIconResource.CALENDAR_RIGHT, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,100);
			else
				pgdown = locUiToolkit.createIconedKeyButtonWithScale(TCommonIconResource.CURSOR_RIGHT, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT,35);
			
			pgdown.setBorder(BorderFactory.createEmptyBorder());
			pgdown.setBorderPainted(false);
			pgdown.setBackground(grass);
			pgdown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Moves to the same day of the next month, or to its last day when the next
					// month is shorter; 31 January gives the last day of February.
					int locDay = selected.getDay();
					// A clone set to day 1 before adding a month, so its maximum is the next
					// month's length and the Calendar from getCalendar is not changed.
					Calendar locNext = (Calendar) selected.getCalendar().clone();
					locNext.set(Calendar.DAY_OF_MONTH, 1);
					locNext.add(Calendar.MONTH, 1);
					// Adds the rest of this month plus the target day. For 15 January: 31 - 15 +
					// min(15, 28) = 31 days, giving 15 February.
					selected.addDays(selected.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH) - locDay
							+ Math.min(locDay, locNext.getActualMaximum(Calendar.DAY_OF_MONTH)));
					repaintdays(true);
				}
			});

			
			pgdown.setVirtualKey(TCommonVirtualKeys.Btn_PgDown.getKeyDefinitions(), locContext, new IExternalAction() {
				
				@Override
				//------------------------------------------------------------------------------------------------
				public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
					// Only action type 402 triggers the click; for any other type the callback
					// returns false.
					if (actionType-402==0) {
						pgdown.doClick();
						return true;
					}
					return false;
				}
			}, "");
			
			if(TCommonIconResource.CALENDAR_LEFT!=null)
				pgup= locUiToolkit.createIconedKeyButtonWithScale(TCommonIconResource.CALENDAR_LEFT, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,100);
			else
				pgup = locUiToolkit.createIconedKeyButtonWithScale(TCommonIconResource.CURSOR_LEFT, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT,35);
			pgup.setBackground(grass);
			pgup.setBorder(BorderFactory.createEmptyBorder());
			pgup.setBorderPainted(false);
			pgup.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					
					
					
					IDateTime locToday=null;
					
					// Going back subtracts the previous month's length so the same day of month is
					// reached, or the day itself when the previous month is shorter, landing on its
					// last day; January wraps to December of the year before.
					int actmonth=  selected.getMonth();
					int actyear = selected.getYear();
					try {
						if (actmonth==1){
							locToday = TDateTimeFactory.createDateTime(actyear-1, 12, 1);
						}
						else 
							locToday = TDateTimeFactory.createDateTime(actyear, actmonth-1, 1);

					} catch (EInvalidDateTimeException e1) {
						// If the previous month's first day cannot be built, the current date
						// stands in, so the current month's length is used instead.
						locToday=selected;
						e1.printStackTrace();
					}
					
					
					
					// For 15 March: max(15, 28) = 28 days back gives 15 February. For 31 May:
					// max(31, 30) = 31 days back gives 30 April.
					selected.subtractDays(Math.max(selected.getDay(), locToday.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)));
					repaintdays(true);
				}
			});	
			pgup.setVirtualKey(TCommonVirtualKeys.Btn_PgUp.getKeyDefinitions(), locContext, new IExternalAction() {
				
				@Override
				//------------------------------------------------------------------------------------------------
				public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
					if (actionType-402==0) {
						pgup.doClick();
						return true;
					}
					return false;
				}
				

				
			}, "");
			

			// North
			pgup.setPreferredSize(new Dimension(40, pgup.getPreferredSize().height));
			// Both arrows get a fixed width of 40 while keeping their own preferred height.
			pgdown.setPreferredSize(new Dimension(40, pgdown.getPreferredSize().height));
			
			// One constraints object is reused; with gridx left at its default each add goes to
			// the next column of the same row.
			GridBagConstraints gbc = new GridBagConstraints();
			
			
			
			gbc.fill=GridBagConstraints.VERTICAL;
			// Weight 0 keeps the arrows at their preferred width, while the two labels with weight
			// 1 share all extra width.
			gbc.weightx=0.0;
			gbc.gridheight=1;
			panNorth.add(pgup,gbc);

			gbc.fill=GridBagConstraints.BOTH;
			gbc.weightx=1;
			gbc.gridheight=1;
			panNorth.add(lblmonth,gbc);
			
			gbc.fill=GridBagConstraints.BOTH;
			gbc.weightx=1;
			gbc.gridheight=1;
			panNorth.add(lblyear,gbc);
			
			gbc.fill=GridBagConstraints.VERTICAL;
			gbc.weightx=0.0;
			gbc.gridheight=1;
			panNorth.add(pgdown,gbc);
			
			//center
			JLabel lbl1 = new JLabel("<html><u>Pn</u></html>", SwingConstants.CENTER);
			// A bold copy of the label's own font at the same size, shared by all seven weekday
			// labels.
			Font fnt1 = new Font(lbl1.getFont().getFontName(), Font.BOLD, lbl1.getFont().getSize());
			lbl1.setFont(fnt1);
			lbl1.setVerticalTextPosition(SwingConstants.CENTER);
			lbl1.setFocusable(false);
			lbl1.setBorder(BorderFactory.createEmptyBorder());
			lbl1.setBackground(Color.WHITE);
			lbl1.setForeground(deepgreen);
			panCenter.add(lbl1);
			
			
			JLabel lbl2 = new JLabel("<html><u>Wt</u></html>", SwingConstants.CENTER);
			lbl2.setFont(fnt1);
			lbl2.setVerticalTextPosition(SwingConstants.CENTER);
			lbl2.setFocusable(false);
			lbl2.setBorder(BorderFactory.createEmptyBorder());
			lbl2.setBackground(Color.WHITE);
			lbl2.setForeground(deepgreen);
			panCenter.add(lbl2);	
			

			JLabel lbl3 = new JLabel("<html><u>Śr</u></html>", SwingConstants.CENTER);
			lbl3.setFont(fnt1);
			lbl3.setVerticalTextPosition(SwingConstants.CENTER);
			lbl3.setFocusable(false);
			lbl3.setBorder(BorderFactory.createEmptyBorder());
			lbl3.setBackground(Color.WHITE);
			lbl3.setForeground(deepgreen);
			panCenter.add(lbl3);	
			

			JLabel lbl4 = new JLabel("<html><u>Cz</u></html>", SwingConstants.CENTER);
			lbl4.setFont(fnt1);
			lbl4.setVerticalTextPosition(SwingConstants.CENTER);
			lbl4.setFocusable(false);
			lbl4.setBorder(BorderFactory.createEmptyBorder());
			lbl4.setBackground(Color.WHITE);
			lbl4.setForeground(deepgreen);
			panCenter.add(lbl4);	
			
			
			JLabel lbl5 = new JLabel("<html><u>Pt</u></html>", SwingConstants.CENTER);
			lbl5.setFont(fnt1);
			lbl5.setVerticalTextPosition(SwingConstants.CENTER);
			lbl5.setFocusable(false);
			lbl5.setBorder(BorderFactory.createEmptyBorder());
			lbl5.setBackground(Color.WHITE);
			lbl5.setForeground(deepgreen);
			panCenter.add(lbl5);
			
			JLabel lbl6 = new JLabel("<html><u>So</u></html>", SwingConstants.CENTER);
			lbl6.setFont(fnt1);
			lbl6.setVerticalTextPosition(SwingConstants.CENTER);
			lbl6.setFocusable(false);
			lbl6.setBorder(BorderFactory.createEmptyBorder());
			lbl6.setBackground(Color.WHITE);
			lbl6.setForeground(deepgreen);
			panCenter.add(lbl6);	
			
			JLabel lbl7 = new JLabel("<html><u>N</u></html>", SwingConstants.CENTER);
			lbl7.setFont(fnt1);
			lbl7.setVerticalTextPosition(SwingConstants.CENTER);
			lbl7.setFocusable(false);
			lbl7.setBorder(BorderFactory.createEmptyBorder());
			lbl7.setBackground(Color.WHITE);
			lbl7.setForeground(deepgreen);
			panCenter.add(lbl7);
			
			// Creates the 42 day cells once; repaintdays later rewrites their text, colours and
			// action commands in place for each month.
			for (int locdays=0;locdays<42;locdays++){
				JButton locbtn = new JButton(Integer.toString(locdays));

				locbtn.setBorderPainted(false);
				locbtn.setVerticalTextPosition(SwingConstants.CENTER);
				locbtn.setFocusable(false);
				locbtn.setBorder(BorderFactory.createEmptyBorder());
				locbtn.setBackground(Color.WHITE);
				// Placeholder command only; repaintdays replaces it before any click, which
				// matters because quit needs the ten-character form.
				locbtn.setActionCommand(Integer.toString(locdays));
				locbtn.addActionListener(this);
				// Hover turns a cell cyan and leaving it turns it white, which also removes the
				// green selected highlight until the next repaint.
				locbtn.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseEntered(MouseEvent e) {
						locbtn.setBackground(Color.CYAN);
					}

					@Override
					public void mouseExited(MouseEvent e) {
						locbtn.setBackground(Color.WHITE);
					}
				});
				panCenter.add(locbtn);
			}
			
			JPanel panSouth = new JPanel(new FlowLayout());
			panSouth.setBackground(Color.WHITE);
			// Label text is fixed when the panel is built, from the today value held at that
			// moment.
			JButton datelbl = new JButton("Dziś: " + today.toStringFormatted("yyyy-MM-dd"));
			datelbl.setFocusable(false);
			datelbl.setBackground(Color.WHITE);
			datelbl.setBorder(BorderFactory.createEmptyBorder());
			datelbl.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A copy is taken so later day moves on selected leave today unchanged.
					selected=today.duplicate();
					repaintdays(true);
				}				
			});
			panSouth.add(datelbl);
			
			panMain.add(panCenter,"Center");
			panMain.add(panNorth,"North");
			panMain.add(panSouth,"South");
			}
		return panMain;
	}

	/**
	 * Index one row up, i.e. seven cells (seven days) earlier; both branches give selectedbtn - 7.
	 */
	int returnUp(){
		if (selectedbtn<=13)
			return selectedbtn-7;
		return selectedbtn-7;
	}

	/**
	 * Index one row down, seven days later: selectedbtn + 7.
	 */
	int returnDown(){
		if (selectedbtn>=42)
			return selectedbtn+7;
		return selectedbtn+7;
	}

	/**
	 * Index of the cell to the left, one day earlier: selectedbtn - 1.
	 */
	int returnLeft(){
		if (selectedbtn==7)
			return selectedbtn-1;
		return selectedbtn-1;
	}

	/**
	 * Index of the cell to the right, one day later: selectedbtn + 1.
	 */
	int returnRight(){
		if (selectedbtn==48)
			return selectedbtn+1;
		return selectedbtn+1;
	}

	//------------------------------------------------------------------------------------------------
	void createBtns() {
		// Anuluj
		TIconedKeyButton locBtn = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// These buttons are not added to any panel in this class; each one serves to bind a
		// virtual key into locContext.
		locBtn.setVirtualKey(TCommonVirtualKeys.Std_Cancel.getKeyDefinitions(), locContext, new IExternalAction() {
			//------------------------------------------------------------------------------------------------
			@Override
			public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
				if (actionType-402==0) {
					try {
						cancel(true);
					}
					catch (EVisualEditingException e) {
					}
					return true;
				}
				return false;
			}
		}, TCommonVirtualKeys.Std_Cancel.getKeyText());

		// OK
		locBtn = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// OK returns the date of the currently selected cell through accept and quit.
		locBtn.setVirtualKey(TCommonVirtualKeys.Std_Ok.getKeyDefinitions(), locContext, new IExternalAction() {
			//------------------------------------------------------------------------------------------------
			@Override
			public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
				if (actionType-402==0) {
					accept();
					return true;
				}
				return false;
			}
		}, TCommonVirtualKeys.Std_Ok.getKeyText());

		// Btn Up
		locBtn = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// The arrow keys move the date by the index difference, so reaching past the grid edge
		// simply moves into the next or previous month on repaint.
		locBtn.setVirtualKey(TCommonVirtualKeys.Btn_Up.getKeyDefinitions(), locContext, new IExternalAction() {
			//------------------------------------------------------------------------------------------------
			@Override
			public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
				if (actionType-402==0) {
					
					handlNextSelected(returnUp());
					return true;
				}
				return false;
			}
		}, TCommonVirtualKeys.Btn_Up.getKeyText());
		
		// Btn Down
		locBtn = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		locBtn.setVirtualKey(TCommonVirtualKeys.Btn_Down.getKeyDefinitions(), locContext, new IExternalAction() {
			//------------------------------------------------------------------------------------------------
			@Override
			public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
				if (actionType-402==0) {
					handlNextSelected(returnDown());
					return true;
				}
				return false;
			}
		}, TCommonVirtualKeys.Btn_Down.getKeyText());
		
		// Btn Left
		locBtn = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		locBtn.setVirtualKey(TCommonVirtualKeys.Btn_Left.getKeyDefinitions(), locContext, new IExternalAction() {
			//------------------------------------------------------------------------------------------------
			@Override
			public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
				if (actionType-402==0) {
					handlNextSelected(returnLeft());
					return true;
				}
				return false;
			}
		}, "");		
		
		// Btn Right
		locBtn = locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		locBtn.setVirtualKey(TCommonVirtualKeys.Btn_Right.getKeyDefinitions(), locContext, new IExternalAction() {
			//------------------------------------------------------------------------------------------------
			@Override
			public boolean executeAction(Component sender, int actionType, KeyEvent ev) {
				if (actionType-402==0) {
					handlNextSelected(returnRight());
					return true;
				}
				return false;
			}
		}, "");
	}

	//-------------------------------------------------------------------------------------------------------
	void handlNextSelected(int ind){
			// Because the grid runs through consecutive days, an index difference is a day
			// difference: from cell 20, Up gives 13, so addDays(-7).
			selected.addDays(ind-selectedbtn);
			repaintdays(true);
	}
	
	//--------------------------------------------------------------------------------------------------------
	int getDayOfWeekOfFirstDay(IDateTime today){
		// Works on a copy so the passed date keeps its day; the parameter hides the field of the
		// same name.
		IDateTime dfirst = today.duplicate();
		try {
			// If setting day 1 fails, the copy keeps its original day and that day's weekday is
			// returned.
			dfirst.setDate(dfirst.getYear(), dfirst.getMonth(), 1);
		} catch (EInvalidDateTimeException e) {
		}
	
		return dfirst.getDayInWeek();
	}	

	//-------------------------------------------------------------------------------------------------------
	void repaintdays(boolean changeselected){
		lblmonth.setText(selected.toStringFormatted("MMMMMMMMMMMMMMM"));
		lblyear.setText(selected.toStringFormatted("yyyy"));	
		
		
		int last=0;
		
		// Length of the selected month; it bounds the current-month loop.
		last=(int) selected.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
		
		IDateTime prev = selected.duplicate();
		IDateTime next = selected.duplicate();
				
		
		// Going back day + 5 days lands five days before the end of the previous month, e.g. 10
		// March minus 15 gives 23 February, safely inside that month.
		prev.subtractDays(prev.getDay()+5);
		// Going to the last day plus five lands on day 5 of the next month, e.g. 10 March plus 26
		// gives 5 April.
		next.addDays(last-next.getDay()+5);
		
	
		// Length of the previous month, the highest trailing day number shown.
		int prevdays=(int) prev.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);

		int dayOfWeek=getDayOfWeekOfFirstDay(selected);
		int i=0;
		i=i+7;
		int j=0;
	
		int whichday=7;
				
		// whichday is how many previous-month cells come first: value 1 maps to 7, any other value
		// v to v - 1, so at least one trailing day is always shown.
		if(dayOfWeek==1)
			whichday=7;
		else
			whichday=dayOfWeek-1;
			
		// Cells 7 up to allday - 1 take the trailing days; e.g. dayOfWeek 4 gives whichday 3 and
		// allday 10, so cells 7, 8 and 9.
		int allday=whichday+7;
		int otherday=1;


		// i counts along with j, so after this loop it points at the first cell of the current
		// month.
		for (j=i;j<allday;j++){
			i++;

			JButton locbtn = (JButton) panCenter.getComponent(j);			
			IDateTime locdate = null;

			// trailing days of the previous month
			int pday=prevdays-(allday-j-1);
			
			// pday counts up to prevdays in the last trailing cell; with prevdays 30 and allday
			// 10, cells 7-9 show 28, 29, 30.
			try {
				locdate = TDateTimeFactory.createDateTime(prev.getYear(), prev.getMonth(), pday);
			} catch (EInvalidDateTimeException e) {
			}					
			
			
			// Action command is the two-digit cell index then the date as ddMMyyyy, e.g. "08" +
			// "29022024"; quit cuts it at these fixed positions.
			if(j<10)
				locbtn.setActionCommand("0" + Integer.toString(j)+locdate.toStringFormatted("ddMMyyyy"));
			else
				locbtn.setActionCommand(Integer.toString(j)+locdate.toStringFormatted("ddMMyyyy"));

			// Cells are reused between months, so the colour is reset each time before the today
			// check can turn it red.
			locbtn.setForeground(gray);
			
			if(changeselected)
				locbtn.setBackground(Color.WHITE);				
			
			// Today's date shows in red wherever it appears, including among the trailing days.
			if (prev.getYear()==today.getYear()&&prev.getMonth()==today.getMonth()){
				if (pday==today.getDay()){
					locbtn.setForeground(Color.RED);
				}
			}
			locbtn.setText(Integer.toString(pday));
			
		}
	
		// Fills one cell per day of the selected month; at most 7 + 31 = 38 cells are used up to
		// here, leaving room in the 42-cell grid.
		for (j=0;j<last;j++){
			JButton locbtn = (JButton) panCenter.getComponent(i);
			
			IDateTime locdate = null;						
			
			int day = j+1;

			locbtn.setForeground(button);
			
			
			try {
				locdate = TDateTimeFactory.createDateTime(selected.getYear(), selected.getMonth(), day);
			} catch (EInvalidDateTimeException e) {
			}
			
			
			if(i<10)
				locbtn.setActionCommand("0" + Integer.toString(i)+locdate.toStringFormatted("ddMMyyyy"));
			else
				locbtn.setActionCommand(Integer.toString(i)+locdate.toStringFormatted("ddMMyyyy"));				

				
				// Clearing old backgrounds first keeps only one cell green after the selected day
				// moves.
				if(changeselected)
					locbtn.setBackground(Color.WHITE);
			
				if (selected.getYear()==today.getYear()&&selected.getMonth()==today.getMonth()){
					if (day==today.getDay()){
						locbtn.setForeground(Color.RED);
					}
				}
	
	
				// Only a repaint with changeselected true moves the highlight and selectedbtn;
				// every call in this class passes true.
				if (day==selected.getDay()){
					if(changeselected){
						locbtn.setBackground(grass);
						selectedbtn=i;
					}
				}				

			
			i++;
			locbtn.setText(Integer.toString(j+1));
		}
		
		// Fills the remaining cells up to index 48 with the next month's days starting at 1, at
		// least four of them.
		while(i!=49){
			JButton locbtn = (JButton) panCenter.getComponent(i);
			
			IDateTime locdate = null;						
			
			// leading days of the next month
			int day = otherday;
			
			
			try {
				locdate = TDateTimeFactory.createDateTime(next.getYear(), next.getMonth(), day);
			} catch (EInvalidDateTimeException e) {
			}
			
			
			if(i<10)
				locbtn.setActionCommand("0" + Integer.toString(i)+locdate.toStringFormatted("ddMMyyyy"));
			else
				locbtn.setActionCommand(Integer.toString(i)+locdate.toStringFormatted("ddMMyyyy"));				

			
			if(changeselected)
				locbtn.setBackground(Color.WHITE);
			

			locbtn.setForeground(gray);
			
			if (next.getYear()==today.getYear()&&next.getMonth()==today.getMonth()){
				if (day==today.getDay()){
					locbtn.setForeground(Color.RED);
				}
			}
			
			i++;
			locbtn.setText(Integer.toString(otherday));
			otherday++;
		}		
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		// Focus goes to the cell of the selected day, which is valid only after repaintdays has
		// set selectedbtn.
		return panCenter.getComponent(selectedbtn);
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public Point getHintLocation() {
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

	//------------------------------------------------------------------------------------------------
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Window size is the content's preferred size with 30 pixels of extra height.
		Dimension locDim = locContainer.getContentPane().getPreferredSize();
		locDim.height += 30;
		return locDim;
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public void onVisibilitySet(boolean visible) {
	}

	//------------------------------------------------------------------------------------------------
	@Override
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	//------------------------------------------------------------------------------------------------
	void accept(){
		// Submits the selected cell's action command, so the OK key behaves like clicking that
		// cell.
		quit(((JButton)panCenter.getComponent(selectedbtn)).getActionCommand());		
	}
	
	//------------------------------------------------------------------------------------------------
	/**
	 * Tutaj jest ustalanie jako zwracana iDateTime -> returned
	 */
	void quit(String actionCommand){
		
		int selected = Integer.parseInt(actionCommand.substring(0, 2)) + 7;

		IDateTime selecteddate = null;	 

		try {
			// The date comes from characters 2 to 10 (ddMMyyyy) joined with the time of day of
			// selected, so the time is kept; if parsing fails, returned becomes null.
			selecteddate = TDateTimeFactory.createDateTime("ddMMyyyyHHmmss", actionCommand.substring(2, 10) + this.selected.toStringFormatted("HHmmss"));
		} catch (EInvalidDateTimeException e) {
			
			
		}
		
		
		
		handlNextSelected(selected);
		returned=selecteddate;
		
		
		 
		// Closing follows the storing of returned, so code reacting to the close can already read
		// getDateTime.
		locContainer.close();
	}

	//------------------------------------------------------------------------------------------------
	public IDateTime getDateTime(){
		// Null until quit ran, and null also when quit could not parse the date.
		return returned;
	}


	//------------------------------------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any day button click reaches quit with that button's command, so one click both selects
		// and returns the date.
		quit(e.getActionCommand());
	}

	//---
	@Override
	public boolean getHintUndecorated() {
		return false;
	}
	//---
	@Override
	public Component getHintStickyComponent() {
		return stickToComponent;
	}
	//---
	public void setStickToComponent(Component component) {
		stickToComponent = component;
	}
}

/*
 * Shows a month-grid date picker inside an editor container and hands back the chosen date. create
 * picks colors for the current look and feel, registers key bindings through createBtns, builds
 * the panels once via getPanMain and fills them with repaintdays. Every later move (month arrows,
 * arrow keys, the today button) changes the shared selected date in place and redraws the grid.
 * Each day button carries an action command made of a two-digit grid index followed by its date as
 * ddMMyyyy. quit parses that command on a click or on the Ok key, stores the result for
 * getDateTime and closes the container.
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
 * Date picker editor that is also the listener of its own day buttons, so every click on a day
 * cell reaches actionPerformed.
 */
public class TVECalendar 
     implements IVisualEditor, ActionListener{
      
    /**
     * These colors are static, so all instances share them, and create overwrites them for the
     * current look and feel each time an editor is created.
     */
    private static Color gray = new Color(100,100,100);
    private static Color deepgreen = new Color(0,200,0);
    private static Color grass = new Color(50,200,50);
    private static Color button = new Color(50,200,50);

	private IUiToolkit locUiToolkit = null;
	/**
	 * Holds the key bindings registered in createBtns and getPanMain; setKeyboardContext makes it
	 * the active context on the toolkit keyboard.
	 */
	private TKbdContext locContext = new TKbdContext();
	private IVisualEditorContainer locContainer = null;

	/**
	 * Date the grid is drawn around. Navigation changes it in place with addDays and subtractDays,
	 * so an object passed to a constructor is modified as the user moves.
	 */
	private IDateTime selected = null;

	/**
	 * Date drawn in red wherever it appears in the grid, and copied into selected by the today
	 * button.
	 */
	private IDateTime today = null;
	private JLabel lblmonth=null;  
	JPanel panMain = null;
	JPanel panNorth = null;
	JPanel panCenter = null;
	TIconedKeyButton pgdown = null;
	TIconedKeyButton pgup = null;
	/**
	 * Index in panCenter of the highlighted day button. The first seven components are headers, so
	 * once repaintdays has run it lies between 7 and 48.
	 */
	private int selectedbtn = 0;
	/**
	 * Date produced by quit; it stays null until a day has been accepted.
	 */
	IDateTime returned = null;
	Point hintLocation = null;
	Component stickToComponent = null;

	public TVECalendar(IUiToolkit locUiToolkit)
	{
		this.locUiToolkit = locUiToolkit;
		this.selected = TDateTimeFactory.createDateTime();
		this.today = TDateTimeFactory.createDateTime();
	}
	
    
    /**
     * Konstruktor
     * @param selected data wybrana przez uzytkownika
     */
	
	public TVECalendar(IUiToolkit locUiToolkit, IDateTime selected)
	{
		this.locUiToolkit = locUiToolkit;
		this.selected = selected;
		this.today = TDateTimeFactory.createDateTime();
	}
	
   
    /**
     * Konstruktor
     * @param selected data wybrana przez uzytkownika
     * @param today bieżaca data w aplikacji
     */
	
	public TVECalendar(IUiToolkit locUiToolkit,IDateTime selected,IDateTime today)
	{
		// today is kept as given. It is only read here, and the today button duplicates it before
		// using it.
		this.locUiToolkit = locUiToolkit;
		this.selected = selected;
		this.today = today;
	}

	public void setHintLocation(Point hintLocation)
	{ 
		this.hintLocation = hintLocation;
	}

	/**
	 * afterCancel is not consulted. Cancelling only closes the container and leaves returned as it
	 * was.
	 */
	@Override
	public void cancel(boolean afterCancel) throws EVisualEditingException {
		this.locContainer.close();
	}

	@Override
	public void clearKeyboardContext() {
		// Drops the keyboard context that setKeyboardContext installed.
		locUiToolkit.getKeyboard().clearContext();		
	}

	@Override
	public void create(IVisualEditorContainer container) throws EVisualEditingException 
	{ 
		{
			// The colors must be set before getPanMain runs, because the panels copy grass and
			// deepgreen when they are built. button takes the default button text color, which
			// repaintdays uses for days of the current month.
			button = (new JButton()).getForeground();
            // Under a look and feel whose name contains Substance, headers become black, the green
            // backgrounds white, and other-month days take a disabled text field's color.
            // Otherwise the fixed RGB values are restored, undoing an earlier create that set the
            // Substance colors.
            if (UIManager.getLookAndFeel().getName().contains("Substance")) {
                deepgreen = Color.BLACK;
                grass = Color.white;
                JTextField txt = new JTextField();
                txt.setEnabled(false);
                gray = new Color(txt.getDisabledTextColor().getRGB());
            } else {
                deepgreen = new Color(0,200,0);
                grass = new Color(50,200,50);
                gray = new Color(100,100,100);
            }
		}
		locContainer = container; 

		locContainer.setTitle(Messages.getInstance().getString("JCallendar.Wybor_daty"));
		locContainer.getContentPane().setBackground(Color.WHITE);


		// Only registers key bindings in locContext; they take effect once setKeyboardContext is
		// called.
		createBtns();

		//zawartość okienka
	  container.getContentPane().add(getPanMain());
	  // Fills the day cells and the month label. It needs the lblmonth and panCenter that
	  // getPanMain built just before.
	  repaintdays(true);
	}

	/**
	 * Builds the panel tree on the first call and returns the same instance afterwards, so colors
	 * read here stay fixed for this editor. North holds the previous-month button, the month label
	 * and the next-month button. Center holds seven header labels followed by 42 day buttons.
	 * South holds the today button.
	 */
	protected JPanel getPanMain() {
		if (panMain == null) {
			panMain = new JPanel(new BorderLayout());	
			panMain.setPreferredSize(new Dimension(280,226));
			panMain.setBackground(Color.WHITE);

			panNorth = new JPanel(new GridBagLayout());
			// Seven by seven gives 49 slots: one header row plus six weeks. That fits any month,
			// since at most 7 leading days plus 31 days fill 38 cells.
			panCenter = new JPanel(new GridLayout(7,7));
			panCenter.setBackground(Color.WHITE);     

			lblmonth = new JLabel("miesiąc");
	    	lblmonth.setForeground(Color.WHITE);
	    	lblmonth.setBackground(grass);

			lblmonth.setFont(new Font(lblmonth.getFont().getFontName(), Font.PLAIN, lblmonth.getFont().getSize()+2));
			lblmonth.setHorizontalTextPosition(SwingConstants.CENTER);
			panNorth.setBackground(grass); 

			// This button shows a right arrow and advances one month; it is bound to PgDown below.
			pgdown = locUiToolkit.createIconedKeyButtonWithScale(TCommonIconResource.CURSOR_RIGHT, 
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 50);
	        pgdown.setBorder(BorderFactory.createEmptyBorder());
	        pgdown.setBorderPainted(false);
	        pgdown.setBackground(grass);
	        pgdown.addActionListener(new ActionListener()
	        {
	             @Override
	             public void actionPerformed(ActionEvent e)
	                  {
	                        // Moves forward by the length of the current month, so the day of
	                        // month is kept when the next month is as long; otherwise its last day
	                        // is taken, e.g. 31 January gives the last day of February.
	                        int day = selected.getDay();
	                        selected.addDays(selected.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH));
	                        if (selected.getDay() < day)
	                              selected.subtractDays(selected.getDay());
	                        repaintdays(true);
	                  }
	              });		

	        // 402 oznacza wcisniecie klawisza
	        pgdown.setVirtualKey(TCommonVirtualKeys.Btn_PgDown.getKeyDefinitions(), locContext, 
	        		new IExternalAction() {

	        			@Override
	        			public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
	        				// Only the key release triggers the button, so pressing and releasing
	        				// the key moves one month once.
	        				if (eventId == KeyEvent.KEY_RELEASED){
	        					pgdown.doClick();
	        					return true;
	        				}
	        				return false;
	        			}
	        }, "");
	        
	        
	        // Shows a left arrow and goes back one month; it is bound to PgUp below.
	        pgup = locUiToolkit.createIconedKeyButtonWithScale(TCommonIconResource.CURSOR_LEFT, 
	        		TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT, 50);
	        pgup.setBackground(grass);
	        pgup.setBorder(BorderFactory.createEmptyBorder());
	        pgup.setBorderPainted(false);
	        pgup.addActionListener(new ActionListener()
	        {
	             @Override
	             public void actionPerformed(ActionEvent e)
	                  {
	                        int month = selected.getMonth();
	                        int year = selected.getYear();
	                        IDateTime backdate = null;
	                        
	                        try {
	                             // January wraps to December of the previous year. backdate is the
	                             // first day of the previous month and is used only for that
	                             // month's length.
	                             if (month == 1) {
	                                   backdate = TDateTimeFactory.createDateTime(year - 1, 12, 1);
	                             } else {
	                                   backdate = TDateTimeFactory.createDateTime(year, month - 1, 1);
	                             }
	                        } catch (EInvalidDateTimeException e1) {
	                             // If that date cannot be built, the current month's length is
	                             // used instead.
	                             backdate = selected;
	                             e1.printStackTrace();
	                        }
	                        // Moves back by the length of the previous month, or by the day itself
	                        // when larger, landing on the previous month's last day. For example, 15
	                        // March minus the 28 days of a 28-day February gives 15 February.
	                        selected.subtractDays(Math.max(selected.getDay(), backdate.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH)));
	                        repaintdays(true);
	                 }
	             });

	        pgup.setVirtualKey(TCommonVirtualKeys.Btn_PgUp.getKeyDefinitions(), locContext, 
	        		new IExternalAction() {

	        			@Override
	        			public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
	        				if (eventId == KeyEvent.KEY_RELEASED){
	        					pgup.doClick();
	        					return true;
	        				}
	        				return false;
	        			}
	        }, "");
	        
	        // Fixed 40-pixel widths give both arrows the same size, so the label stays centered
	        // between them.
	        pgup.setPreferredSize(new Dimension( 40, pgup.getPreferredSize().height ));
	        pgdown.setPreferredSize(new Dimension( 40, pgdown.getPreferredSize().height ));
	        // All three cells go into one row in the order they are added. Only the middle panel
	        // has weight, so it takes all spare width while the arrows stretch only vertically.
	        GridBagConstraints c = new GridBagConstraints();
	        
	    	c.fill = GridBagConstraints.VERTICAL;
	    	c.weightx = 0;
	    	c.gridheight = 1;
	        panNorth.add(pgup,c);    	
	    	c.fill = GridBagConstraints.BOTH;
	    	c.weightx = 2.0;
	    	c.gridheight = 1;
	    	JPanel panInNorth = new JPanel(new FlowLayout(FlowLayout.CENTER));
	    	panInNorth.setBackground(grass);
	    	panInNorth.add(lblmonth);
	        panNorth.add(panInNorth,c);
	    	c.fill = GridBagConstraints.VERTICAL;
	    	c.weightx = 0;
	    	c.gridheight = 1;
	        panNorth.add(pgdown,c);

			
	        // Seven header labels, one per column. They occupy the first seven grid slots, which
	        // is why day buttons start at component index 7.
	        JLabel lblpn = new JLabel(Messages.getInstance().getString("JCallendar.Pn"),SwingConstants.CENTER);
	        Font font1 = new Font(lblpn.getFont().getFontName(), Font.BOLD, lblpn.getFont().getSize()+2);		
	        Font font2 = new Font(lblpn.getFont().getFontName(), Font.PLAIN, lblpn.getFont().getSize()+1);
	        
	        lblpn.setFont(font1);
	        lblpn.setVerticalTextPosition(SwingConstants.CENTER);
	        lblpn.setFocusable(false);
	        lblpn.setBorder(BorderFactory.createEmptyBorder());
	        lblpn.setBackground(Color.WHITE);
	        lblpn.setForeground(deepgreen);
	        panCenter.add(lblpn);
	        
	        JLabel lblwt = new JLabel(Messages.getInstance().getString("JCallendar.Wt"),SwingConstants.CENTER);
	        lblwt.setFont(font1);
	        lblwt.setVerticalTextPosition(SwingConstants.CENTER);
	        lblwt.setFocusable(false);
	        lblwt.setBorder(BorderFactory.createEmptyBorder());
	        lblwt.setBackground(Color.WHITE);
	        lblwt.setForeground(deepgreen);
	        panCenter.add(lblwt);    
	        
	        JLabel lblsr = new JLabel(Messages.getInstance().getString("JCallendar.Sr"),SwingConstants.CENTER);
	        lblsr.setFont(font1);
	        lblsr.setVerticalTextPosition(SwingConstants.CENTER);
	        lblsr.setFocusable(false);
	        lblsr.setBorder(BorderFactory.createEmptyBorder());
	        lblsr.setBackground(Color.WHITE);
	        lblsr.setForeground(deepgreen);
	        panCenter.add(lblsr);
	        
	        JLabel lblcz = new JLabel(Messages.getInstance().getString("JCallendar.Cz"),SwingConstants.CENTER);
	        lblcz.setFont(font1);
	        lblcz.setVerticalTextPosition(SwingConstants.CENTER);
	        lblcz.setFocusable(false);
	        lblcz.setBorder(BorderFactory.createEmptyBorder());
	        lblcz.setBackground(Color.WHITE);
	        lblcz.setForeground(deepgreen);
	        panCenter.add(lblcz);
	        
	        JLabel lblpt = new JLabel(Messages.getInstance().getString("JCallendar.Pt"),SwingConstants.CENTER);
	        lblpt.setFont(font1);
	        lblpt.setVerticalTextPosition(SwingConstants.CENTER);
	        lblpt.setFocusable(false);
	        lblpt.setBorder(BorderFactory.createEmptyBorder());
	        lblpt.setBackground(Color.WHITE);
	        lblpt.setForeground(deepgreen);
	        panCenter.add(lblpt);
	                
	        JLabel lblso = new JLabel(Messages.getInstance().getString("JCallendar.So"),SwingConstants.CENTER);
	        lblso.setFont(font1);
	        lblso.setVerticalTextPosition(SwingConstants.CENTER);
	        lblso.setFocusable(false);
	        lblso.setBorder(BorderFactory.createEmptyBorder());
	        lblso.setBackground(Color.WHITE);
	        lblso.setForeground(deepgreen);
	        panCenter.add(lblso);    
	        
	        JLabel lblnd = new JLabel(Messages.getInstance().getString("JCallendar.N"),SwingConstants.CENTER);
	        lblnd.setFont(font1);
	        lblnd.setVerticalTextPosition(SwingConstants.CENTER);
	        lblnd.setFocusable(false);
	        lblnd.setBorder(BorderFactory.createEmptyBorder());
	        lblnd.setBackground(Color.WHITE);
	        lblnd.setForeground(deepgreen);
	        panCenter.add(lblnd);
	        
	        // The 42 buttons become components 7 to 48 of panCenter. repaintdays overwrites their
	        // text and command on every redraw, and afterwards each command starts with the
	        // component index rather than with i.
	        for (int i=0; i<42;i++)
	        {
	          final JButton locbtn = new JButton(Integer.toString(i));
	          locbtn.setFont(font2);
	          locbtn.setBorderPainted(false);
	          locbtn.setVerticalTextPosition(SwingConstants.CENTER);        
	          locbtn.setFocusable(false);
	          locbtn.setBorder(BorderFactory.createEmptyBorder());
	          locbtn.setBackground(Color.WHITE);
	          locbtn.setActionCommand(Integer.toString(i));
	          locbtn.addActionListener(this);
	     		// Hover tint: cyan on enter and white on exit, whatever color the cell had before.
	     		locbtn.addMouseListener(new MouseAdapter()
	     		{
	     			@Override
	                public void mouseEntered(MouseEvent arg0){
	     				locbtn.setBackground(Color.CYAN);
	     			}
	     			@Override
	                public void mouseExited(MouseEvent arg0){
	     				locbtn.setBackground(Color.WHITE);
	     			}
	     		});
	          	panCenter.add(locbtn);	  
	        }
	        
			JPanel panSouth = new JPanel(new FlowLayout());
			panSouth.setBackground(Color.WHITE);

			
			// The label shows today as yyyy-MM-dd, fixed at build time. This local variable hides
			// the today field, hence the qualified access inside the listener.
			JButton today = new JButton(Messages.getInstance().getString("JCallendar.Dzis")+" "+ this.today.toStringFormatted("yyyy-MM-dd"));
			today.setFocusable(false);
			today.setBackground(Color.WHITE);
			today.setFont(new Font(lblnd.getFont().getFontName(), Font.PLAIN, lblnd.getFont().getSize()+1));
			today.setBorder(BorderFactory.createEmptyBorder());
			
			today.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// A duplicate is taken so that later navigation, which mutates selected,
					// leaves today unchanged.
					TVECalendar.this.selected = TVECalendar.this.today.duplicate();
					repaintdays(true);				
				}
			});
		  panSouth.add(today);
		  
		  panMain.add(panNorth,BorderLayout.NORTH);
		  panMain.add(panCenter,BorderLayout.CENTER);
		  panMain.add(panSouth,BorderLayout.SOUTH);
		}
		return panMain;
	}
	
    /**
     * One row up is seven cells back. The result may fall below index 7, but handlNextSelected
     * uses only the difference, so it still means seven days earlier.
     */
    int returnUp()
    {  
    	if(selectedbtn <= 13)
    	  return selectedbtn-7;
    	else
          return selectedbtn-7;	
    } 

    /**
     * One row down is seven days later. Indices past 48 work for the same reason.
     */
    int returnDown()
    {  
    	if(selectedbtn >= 42)
     	  return selectedbtn+7;
    	else
          return selectedbtn+7;	
    }
   
    
    /**
     * One cell left is the previous day.
     */
    int returnLeft()
    {  
    	if(selectedbtn == 7)
    	  return selectedbtn-1;
    	else
          return selectedbtn-1;	
    }
    
    /**
     * One cell right is the next day. Stepping past the end of a row just continues to the
     * following date.
     */
    int returnRight()
    {  
    	if(selectedbtn == 48)
    	   return selectedbtn+1;
    	else
          return selectedbtn+1;	
    }     

     
    	
    
	/**
	 * Creates buttons only to attach key bindings to locContext: Cancel closes, Ok accepts the
	 * highlighted day, and the four arrows move the selection by a day or a week. The buttons are
	 * not stored or laid out here, and every action fires on key release only.
	 */
	void createBtns()
	{
		locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT)
		.setVirtualKey(TCommonVirtualKeys.Std_Cancel.getKeyDefinitions(), locContext, 
				new IExternalAction() {
					
					@Override
					public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
						if (eventId == KeyEvent.KEY_RELEASED){
							try {
								// A failure while cancelling is ignored, and the key is still
								// reported as handled.
								cancel(true);
							} catch (EVisualEditingException e1) {
								
							}
							return true;
						}
						return false;
					}
		}, TCommonVirtualKeys.Std_Cancel.getKeyText());
		
		locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT)
		.setVirtualKey(TCommonVirtualKeys.Std_Ok.getKeyDefinitions(), locContext, 
				new IExternalAction() {
				
			@Override
			public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
				if (eventId == KeyEvent.KEY_RELEASED){
					accept();
					return true;
				}
				return false;
			}
		}, TCommonVirtualKeys.Std_Ok.getKeyText());
		
		locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT)
		.setVirtualKey(TCommonVirtualKeys.Btn_Up.getKeyDefinitions(), locContext, 
				new IExternalAction() {
					
					@Override
					public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
						if (eventId == KeyEvent.KEY_RELEASED){
							handlNextSelected(returnUp());
							return true;
						}
						return false;
					}
		}, TCommonVirtualKeys.Btn_Up.getKeyText());
		
		locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT)
		.setVirtualKey(TCommonVirtualKeys.Btn_Down.getKeyDefinitions(), locContext, 
				new IExternalAction() {
					
					@Override
					public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
						if (eventId == KeyEvent.KEY_RELEASED){
							handlNextSelected(returnDown());
							return true;
						}
						return false;
					}
		}, TCommonVirtualKeys.Btn_Down.getKeyText());
		
		locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT)
		.setVirtualKey(TCommonVirtualKeys.Btn_Left.getKeyDefinitions(), locContext, 
				new IExternalAction() {
					
					@Override
					public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
						if (eventId == KeyEvent.KEY_RELEASED){
							handlNextSelected(returnLeft());
							return true;
						}
						return false;
					}
		}, "");
		
		locUiToolkit.createDefaultIconedButton(null, null, TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT)
		.setVirtualKey(TCommonVirtualKeys.Btn_Right.getKeyDefinitions(), locContext, 
				new IExternalAction() {
					
					@Override
					public boolean executeAction(Component enclosingComponent, int eventId, KeyEvent e) {
						if (eventId == KeyEvent.KEY_RELEASED){
							handlNextSelected(returnRight());
							return true;
						}
						return false;
					}
		}, "");
		
	}

	/**
	 * Turns a grid move into a date move. Consecutive cells hold consecutive dates, so the change
	 * in index equals the change in days. For example, selectedbtn 20 and returnUp give 13, so
	 * selected moves back 7 days, and the redraw then places the highlight, switching month when
	 * needed.
	 */
	void handlNextSelected(int nextSelected) {
		selected.addDays(nextSelected - selectedbtn);
		repaintdays(true);
	}
   
    /**
     * Returns getDayInWeek of the first day of now's month. It works on a duplicate so the
     * argument is not changed. If setting day 1 fails, the duplicate's own weekday is returned.
     */
    int getDayOfWeekOfFirstDay(IDateTime now)
    {
         IDateTime now_bu = now.duplicate(); 
         int result_bu;
         int weekday  ;
         try {
              now_bu.setDate(now_bu.getYear(),now_bu.getMonth(),1);
        } catch (EInvalidDateTimeException e) {
        } //Ustawienie na pierwszy dzien miesiąca
         result_bu = now_bu.getDayInWeek();
         weekday = result_bu;
         return weekday;
    }

    /**
     * Redraws the label and all 42 day buttons from selected, in three runs: the tail of the
     * previous month, every day of the current month, then the start of the next month up to slot
     * 48. The cell index therefore rises by one per day. Each command becomes the two-digit index
     * plus ddMMyyyy. When repaintfull is true, backgrounds are reset, and the cell of selected
     * turns grass green and is stored in selectedbtn.
     */
    void repaintdays(boolean repaintfull)
    {
         String month_year = selected.toStringFormatted("MMMMMMMMMMMMMMM yyyy");
         // Capitalizes only the first character of the formatted month and year and lowercases the
         // rest.
         String month = month_year.substring(0, 1).toUpperCase()+ month_year.substring(1).toLowerCase();
         lblmonth.setText(month);
         int begin = 0;
         int end = 0;
         JButton locbtn;
         int daysInMonth = selected.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
         IDateTime backmonth = selected.duplicate();
         IDateTime nextmonth = selected.duplicate();
         // Subtracting the day number reaches the previous month's last day, and 5 more days stay
         // inside that month. Likewise nextmonth lands on day 5 of the next month. Both supply the
         // neighbouring year, month and length.
         backmonth.subtractDays(backmonth.getDay() + 5);
         nextmonth.addDays(daysInMonth - nextmonth.getDay()+ 5);
         int backmonthdays = backmonth.getCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);
         IDateTime nextmonth_bu;
         IDateTime backmonth_bu;
         IDateTime firstdate = null;

         
         int firstdayweek = this.getDayOfWeekOfFirstDay(selected);
         int firstdayofcurmonth;

         // pierwszy wiersz zajmuja naglowki dni tygodnia
         begin = begin + 7;
         end = begin;
         // A first weekday of 1 gives a full row of seven previous-month days; any other value v
         // gives v - 1 leading cells. So at least one previous-month day is always shown.
         if(firstdayweek == 1)
              firstdayofcurmonth = 7;
         else
              firstdayofcurmonth = firstdayweek -1;

         for(int i = begin ; i < begin + firstdayofcurmonth; i++)
         {
              end++;
              locbtn = (JButton) panCenter.getComponent(i);
              // Counts back from the previous month's length so the run ends on its last day.
              // Example: length 30 with three leading cells at indices 7 to 9 gives 30 - 3 + 1 =
              // 28 at index 7 and 30 at index 9.
              int daynumber = (backmonthdays - (( begin+firstdayofcurmonth) - i) +1);
              firstdate = null;
              try 
              {
                   firstdate = TDateTimeFactory.createDateTime(backmonth.getYear(),backmonth.getMonth(),daynumber);
              } catch (EInvalidDateTimeException e) {
              }
              backmonth_bu = backmonth;

              // Zero-padding keeps the index at exactly two characters (slots reach 48 at most),
              // which quit relies on when it cuts the command at positions 2 and 10.
              if(i<10)
                locbtn.setActionCommand("0"+Integer.toString(i)+firstdate.toStringFormatted("ddMMyyyy"));
              else
                locbtn.setActionCommand(Integer.toString(i)+firstdate.toStringFormatted("ddMMyyyy"));

              locbtn.setForeground(gray);  
              if(repaintfull)
                 locbtn.setBackground(Color.WHITE);
              if ((backmonth_bu.getYear() == today.getYear()&&backmonth_bu.getMonth() == 
                   today.getMonth()&&daynumber == today.getDay())
                   ) 
              {
               locbtn.setForeground(Color.RED);  
              }
              locbtn.setText(Integer.toString(daynumber));
            }

            for(int i = 0 ; i < daysInMonth; i++)
            {
              locbtn = (JButton) panCenter.getComponent(end);
              int day = i + 1;
              locbtn.setForeground(button);
              firstdate = null;
              
              try {
                   firstdate = TDateTimeFactory.createDateTime(selected.getYear(), selected.getMonth(), day);
              } catch (EInvalidDateTimeException e1) {
              }
              if(end<10)
                locbtn.setActionCommand("0"+Integer.toString(end)+firstdate.toStringFormatted("ddMMyyyy"));
              else
                locbtn.setActionCommand(Integer.toString(end)+firstdate.toStringFormatted("ddMMyyyy"));
              if(repaintfull)
                 locbtn.setBackground(Color.WHITE);
              if ((selected.getYear() == today.getYear()&&selected.getMonth() == 
                   today.getMonth()&&day == today.getDay())) {
              locbtn.setForeground(Color.RED);  
              }

              // Only a full repaint moves the highlight and updates selectedbtn; with repaintfull
              // false the old selectedbtn stays.
              if(day == selected.getDay() && repaintfull)
              {
               locbtn.setBackground(grass);
               selectedbtn = end;
              }
              end++;
              locbtn.setText(Integer.toString(i+1));
            }

            // Runs until slot 48 is filled. With 1 to 7 leading cells and 28 to 31 month days,
            // this shows between 4 and 13 next-month days.
            for(int i=1;end!=49;i++)  
            {
              locbtn = (JButton) panCenter.getComponent(end);
              firstdate = null;
              try 
              {
                   firstdate = TDateTimeFactory.createDateTime(nextmonth.getYear(),nextmonth.getMonth(),i);
              } 
              catch (EInvalidDateTimeException e) 
              {
              }
              nextmonth_bu = nextmonth;
              if(end<10)
                locbtn.setActionCommand("0"+Integer.toString(end)+firstdate.toStringFormatted("ddMMyyyy"));
              else
                locbtn.setActionCommand(Integer.toString(end)+firstdate.toStringFormatted("ddMMyyyy"));
              if(repaintfull)
                 locbtn.setBackground(Color.WHITE);                
              locbtn.setForeground(gray);               
              if ((nextmonth_bu.getYear() == today.getYear()&&nextmonth_bu.getMonth() == 
                today.getMonth()&&i == today.getDay())
                ) 
              {
               locbtn.setForeground(Color.RED);  
              }
              end++;

              locbtn.setText(Integer.toString(i));
            }
    }
    
    @Override
    public Component getFocusedComponent() throws EVisualEditingException 
    {
      // Returns the highlighted day button; it needs the grid that create builds.
      return panCenter.getComponent(selectedbtn);
    }

    @Override
    public Point getHintLocation() 
    {
      return null;
    }

    @Override
    public boolean getHintModal() throws EVisualEditingException 
    {
      return false;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException 
    {
      return false;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException 
    {
		// Adds 30 pixels to the content's preferred height to get the window size.
		Dimension d = locContainer.getContentPane().getPreferredSize(); 
		d.height += 30;		
		return d;
    }

    @Override
    public void onVisibilitySet(boolean arg0) 
    {
    }

    @Override
    public void setKeyboardContext() 
    {
	    locUiToolkit.getKeyboard().setContext(locContext);
    }


    /**
     * Ok-key path: reuses the highlighted button's command, so it ends in quit just as a mouse
     * click would.
     */
    void accept()
    {                    
         String lastactionevent = ((JButton) TVECalendar.this.panCenter.getComponent(TVECalendar.this.selectedbtn)).getActionCommand();
         quit(lastactionevent);
    }



    /**
     * Expects a command of a two-digit grid index followed by ddMMyyyy, as written by repaintdays.
     * The date part is joined with selected's time of day and parsed as ddMMyyyyHHmmss, so the
     * result keeps selected's time. If parsing fails, returned becomes null.
     */
    void quit(String lastactionevent) 
    {
         int nextselected=0;
         int daynumber=0;
         int monthnumber=0;
         IDateTime backdate = null;
         
         // Example: a command beginning with 15 gives index 15, so nextselected is 22 and selected
         // moves by 22 minus selectedbtn days before the container closes.
         daynumber = Integer.parseInt(lastactionevent.substring(0,2));
         monthnumber = daynumber+7;

         try 
         {
              backdate = TDateTimeFactory.createDateTime("ddMMyyyyHHmmss",
                         lastactionevent.substring(2,10)+selected.toStringFormatted("HHmmss"));
         } 
         catch (EInvalidDateTimeException e) {
         }
         nextselected = monthnumber;
         handlNextSelected(nextselected);
         returned = backdate;
         locContainer.close();
    }

    /**
     * Null until a day has been accepted; cancelling leaves it unchanged.
     */
    public IDateTime getDateTime() 
    {
         return returned;
    }



    @Override
    public void actionPerformed(ActionEvent l) {
         quit(l.getActionCommand());
         
    }

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		// Component set through setStickToComponent, or null if it was never set.
		return stickToComponent;
	}

	/**
	 * @param stickToComponent the stickToComponent to set
	 */
	public void setStickToComponent(Component stickToComponent) 
	{
		this.stickToComponent = stickToComponent;
	}

}

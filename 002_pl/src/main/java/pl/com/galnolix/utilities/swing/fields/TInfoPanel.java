/*
 * Builds a header panel with operator and stand labels at top left and a clock, optional date and
 * clickable version label at top right. Below them sits a row with a fixed number of card buttons.
 * Setters only store strings and post a task to the event queue; that task copies the strings into
 * the labels, rebuilds the button row and revalidates. Buttons are handled by name through
 * addButton, removeButton and containsButton, which share this object's lock with the rebuild.
 * Empty placeholders pad the row to MAX_BUTTONS, and notify from the system clock updates the time
 * and date.
 */
package pl.com.galnolix.utilities.swing.fields;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.TCommonIconResource;
import pl.com.galnolix.appbasegui.TCommonVirtualKeys;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.systemclock.SystemTimeListener;

public class TInfoPanel extends JPanel implements SystemTimeListener { 
    private static final long serialVersionUID = 1L;
    
	/**
	 * Row length; 7 unless the second constructor overrides it, and per instance since it is not
	 * static.
	 */
	private int MAX_BUTTONS = 7;
	private static final int BUTTON_SCALING_FACTOR  = 50;
    /**
     * Row in display order, real buttons first, then placeholders; createUi's call to
     * refreshButtons makes it non-null after construction.
     */
    private ArrayList<TLocButton> locButtons = null;
    
	private JPanel    panCards;
	private JLabel    lbTime     = null;
	private JLabel    lbDay      = null;	    
    private JLabel    lbUserTxt   = null;
    private JLabel    lbStanowisko = null;   
    private JLabel    lbVersion = null;
    protected IUiToolkit locUiToolkit = null;
    private Font      locBaseFont = null;	
    private String locApplicationName = "";
    private String locApplicationVersion = "";
    private String locOperatorText = "";
    private String locAppExtInfo = "";
    private String locStandName  = "";
    private JPanel panCashier = null;
    private JPanel panClock = null;
    private String locAppName = "";
    /**
     * Only the first constructor sets this, so panels from the second show no date.
     */
    private boolean locIsShowDate = false;
	
    /**
     * The UI is built at once with empty strings; values from the setters appear only after the
     * queued refresh.
     */
    public TInfoPanel(IUiToolkit newUiToolkit, Font newBaseFont, String newAppName, boolean newIsShowDate) {
        super();
        locUiToolkit = newUiToolkit;
        locBaseFont = newBaseFont;
        locAppName = newAppName;
        locIsShowDate = newIsShowDate;
        createUi();
    }

    
	public TInfoPanel(IUiToolkit newUiToolkit, Font newBaseFont, String newAppName, int newMaxNumberButtons) {
        super();
		locUiToolkit  = newUiToolkit;	   
   		locBaseFont = newBaseFont;
        locAppName = newAppName;
		MAX_BUTTONS=newMaxNumberButtons;
		createUi();
	}

	protected IUiToolkit getUiToolkit(){
        return locUiToolkit;
    }

    public void setApplicationName(String newApplicationName) {
    	locApplicationName=newApplicationName;
    	revalidateAndRepaint(); 
    }
    
    public void setApplicationVersion(String newApplicationVersion) {
    	locApplicationVersion=newApplicationVersion;
    	revalidateAndRepaint(); 
    }

    public void setOperatorText(String newOperatorText) {
		locOperatorText=newOperatorText;
    	revalidateAndRepaint(); 
    }

	public void setApplicationExtInfo(String applicationExtInfo) {
		locAppExtInfo=applicationExtInfo;
    	revalidateAndRepaint(); 
	}
    
    public void setStandName(String newStandName) {
		locStandName=newStandName;
    	revalidateAndRepaint(); 
    }    

    /**
     * Recolours the panel and the header sections; the clock container and the card row keep their
     * white background.
     */
    public void setBackgroundColor(Color newColor){
    	super.setBackground(newColor);
		lbUserTxt.setBackground(newColor);
		lbStanowisko.setBackground(newColor);
		lbVersion.setBackground(newColor);
		if (panCashier != null){
		  panCashier.setBackground( newColor );
		}

		if ( panClock != null ){
    		panClock.setBackground( newColor );
    	}
    }
    
    /**
     * Hides the whole right column, so the version label in panClock's south area disappears as
     * well.
     */
    public void disableClock(){
    	panClock.setVisible(false);
    }
    
    /**
     * Lays out seven grid columns: row 0 holds the cashier block in columns 0-4 and the clock
     * block in columns 5-6, and row 1 holds the card row across all seven. One GridBagConstraints
     * object is reused, so each field is set again before every add.
     */
    private void createUi(){
    	Font  fontBigger9 = resizeFont(locBaseFont,75);	    	
        
        super.setLayout(new GridBagLayout ());

        panClock = new JPanel(new BorderLayout ());
        panClock.setBackground(Color.white);
        
		panCashier  = new JPanel(new BorderLayout ());
        panCashier.setBackground(Color.white);
        
        GridBagConstraints gbcMainLayout = new GridBagConstraints();
        gbcMainLayout.fill = GridBagConstraints.NONE;
        
        lbUserTxt = new JLabel(locOperatorText);
        lbUserTxt.setFont(resizeFont(locBaseFont, 200));
        gbcMainLayout.weightx = 0;
        gbcMainLayout.gridx = 0;  
        gbcMainLayout.gridy = 0; 
        gbcMainLayout.gridwidth = 5;
        gbcMainLayout.gridheight = 1;  
        gbcMainLayout.insets = new Insets(0, 0, 0, 0);
        gbcMainLayout.anchor = GridBagConstraints.LINE_START;
        panCashier.add(lbUserTxt);
        super.add(panCashier,gbcMainLayout );
        
        lbStanowisko = new JLabel(locStandName);
        lbStanowisko.setFont(fontBigger9);
        panCashier.add(lbStanowisko,BorderLayout.SOUTH);
        
        // Time and date come from the current clock at build time, so they show before the first
        // notify arrives.
        IDateTime actualData = TDateTimeFactory.createDateTime();
        Font panelFont = resizeFont(locBaseFont,200);
        
        Font fontBold = new Font(panelFont.getName(), Font.BOLD,panelFont.getSize());
        Font fontDay  = new Font(locBaseFont.getName(), Font.BOLD,13);
        
        lbTime = new JLabel("--:--");

        lbTime.setBorder(BorderFactory.createMatteBorder(0, 5, 0, 5, Color.BLACK));
        lbTime.setBackground(Color.BLACK);
        lbTime.setForeground(Color.WHITE);
        lbTime.setOpaque(true);
        lbTime.setFont(fontBold);
        lbTime.setText(String.format("%d:%02d", actualData.getHour(), actualData.getMinute()));
        
        lbDay = new JLabel(actualData.toStringFormatted("d.MM.yyyy"),SwingConstants.CENTER);

        lbDay.setBorder(BorderFactory.createMatteBorder(0, 4, 0, 0, Color.WHITE));
        lbDay.setForeground(Color.WHITE);
        lbDay.setBackground(Color.BLACK);
        lbDay.setFont(fontDay);
        lbDay.setOpaque(true);
        // The date label is fixed at 80 wide and takes the time label's height, so both sit as one
        // strip.
        lbDay.setPreferredSize(new Dimension(80, (int)lbTime.getPreferredSize().getHeight()));

        gbcMainLayout.weightx = 0;
        gbcMainLayout.gridx = 5;  
        gbcMainLayout.gridy = 0; 
        gbcMainLayout.gridwidth = 2;
        gbcMainLayout.gridheight = 1;  
        gbcMainLayout.insets = new Insets(0, 0, 0, 0);
        gbcMainLayout.anchor = GridBagConstraints.LINE_END;
        
        JPanel clockContainer = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
        clockContainer.setBackground(Color.white);
        clockContainer.add(lbTime);
        // lbDay exists even when not added, and notify still updates its text.
        if(locIsShowDate){
            clockContainer.add(lbDay);
        }
        panClock.add(clockContainer);
        super.add(panClock,gbcMainLayout );

        panCards = new JPanel (new GridBagLayout ());
        panCards.setBackground (Color.WHITE);
        gbcMainLayout.weightx = 0;
        gbcMainLayout.gridx = 0;  
        gbcMainLayout.gridy = 1;
        gbcMainLayout.gridwidth = 7;
        gbcMainLayout.gridheight = 1;  
        gbcMainLayout.insets = new Insets(0, 0, 0, 0);
        gbcMainLayout.anchor = GridBagConstraints.LINE_START;
        super.add(panCards, gbcMainLayout);
        
        lbVersion = new JLabel(locApplicationName + " " +locApplicationVersion);
        lbVersion.setFont(fontBigger9);
        // A click opens the toolkit's program info with version, extra info, the running Java
        // version and the application name.
        lbVersion.addMouseListener(new MouseListener(){
			@Override
			public void mouseClicked(MouseEvent arg0) {
				locUiToolkit.showProgramInfo(TCommonIconResource.YES, TCommonVirtualKeys.Std_Ok, locApplicationVersion, locAppExtInfo, System.getProperty("java.version"),locAppName);
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
			}

			@Override
			public void mouseExited(MouseEvent arg0) {
				
			}

			@Override
			public void mousePressed(MouseEvent arg0) {

			}

			@Override
			public void mouseReleased(MouseEvent arg0) {
			}
        	
        });
        panClock.add(lbVersion,BorderLayout.SOUTH);
        // Fills the card row with MAX_BUTTONS placeholders.
        refreshButtons();
    }

    /**
     * Integer arithmetic: size 12 at 75 gives 900/100 = 9 and at 200 gives 24; size 13 at 75 gives
     * 975/100 = 9, truncated. At 100 the same font object is returned.
     */
    private Font resizeFont(final Font pSourceFont, final int pPercent ){
    	Font retFont = pSourceFont;
    	
    	if ( pPercent == 100){
    		return retFont;
    	}
    	int newSize = pSourceFont.getSize()*pPercent/100;
    	retFont = new Font( pSourceFont.getName(), pSourceFont.getStyle(), newSize );
    	return retFont;
    	
    }

	/**
	 * Rebuilds the row. It removes every current button from panCards, keeps real buttons not
	 * marked for removal in order up to MAX_BUTTONS, pads with new placeholders and adds all back
	 * at columns 0 to n-1. Example with 7 slots: two real, five placeholders and one added button
	 * give three real and four fresh placeholders. With seven real already, an eighth is dropped.
	 */
	private void refreshButtons() {
		
    	// Stays 0, so every button sits in the one row.
    	int _iPassNo = 0;

    	if (locButtons == null)
		{
			locButtons = new ArrayList<TInfoPanel.TLocButton>();
		}
    	
    	for (int i = 0; i < locButtons.size(); i++)
		{
    		if (panCards != null)
    		{
    			panCards.remove(locButtons.get(i).getButton());
    		}
		}
    	
    	ArrayList<TLocButton> _newLocButtons = new ArrayList<TInfoPanel.TLocButton>();
    	for (int i = 0; i < locButtons.size(); i++)
		{
    		TLocButton _curButton =locButtons.get(i);
    		if (!_curButton.isEmpty() && !_curButton.shouldBeDeleted())
			{
				_curButton.setNotNew();
				if (_newLocButtons.size() < MAX_BUTTONS)
				{
					_newLocButtons.add(_curButton);
				}
			}
		}
    	
    	for (int i = _newLocButtons.size(); i < MAX_BUTTONS; i++)
		{
    		_newLocButtons.add(createEmptyButton());
		}
    	
    	locButtons = _newLocButtons;
    	
    	GridBagConstraints _gbcMainLayout = new GridBagConstraints();
    	_gbcMainLayout.gridx=0;
    	_gbcMainLayout.gridy=_iPassNo;
    	_gbcMainLayout.weightx=0;
    	_gbcMainLayout.gridwidth=1;
    	_gbcMainLayout.gridheight=1;
    	_gbcMainLayout.insets=new Insets(1,1,1,1);
    	_gbcMainLayout.anchor=GridBagConstraints.LINE_START;
    	

    	for (int i = 0; i < locButtons.size(); i++)
		{
			_gbcMainLayout.gridx=i;
			if (panCards != null)
	    	{
	    		panCards.add(locButtons.get(i).getButton(),_gbcMainLayout);
	    	}
		}
	}

    /**
     * Each call posts its own task, so several setter calls queue several refreshes that run later
     * on the event thread. The TInfoPanel.super calls reach JPanel's revalidate and repaint.
     */
    private void revalidateAndRepaint() {

    	EventQueue.invokeLater(
    		new Runnable() {
    			public void run(){
    				refreshComponents();
    				TInfoPanel.super.revalidate();
    				TInfoPanel.super.repaint();
    			}
    		}
    	);
	}
    

    /**
     * A non-empty button not marked for removal whose name matches, ignoring case, only gets its text replaced and no
     * refresh is queued; the button built first is then discarded. New buttons land after the
     * placeholders in the list, and the refresh moves them into the first free slots. When all
     * slots are taken, they are dropped at that refresh.
     */
    synchronized public void addButton(final String newButtonName, final String newText, IVirtualIcon newIcon, final ActionListener  newAction){
    	
    	TLocButton _locNewBtn = createButton(newButtonName, newText, newIcon, newAction);
    	
    	for (int i = 0; i < locButtons.size(); i++)
		{
    		TLocButton _curBtn = locButtons.get(i);
			if (!_curBtn.isEmpty() && !_curBtn.shouldBeDeleted())
			{
				// Only named buttons can match; createButton leaves the name null for a blank
				// name, so such buttons are always added anew.
				if (_curBtn.getButton().getName() != null && _curBtn.getButton().getName().equalsIgnoreCase(newButtonName))
				{
					_curBtn.locBtn.setText(newText);
					return;
				}
			}
		}
    	locButtons.add(_locNewBtn);

    	revalidateAndRepaint();
    }


    /**
     * Only marks matching buttons; they leave the row at the next refresh. Until then
     * containsButton still finds them.
     */
    synchronized public void removeButton(final String newButtonName)
    {
    	
    	// Every matching button is marked, not just the first.
    	for (int i = 0; i < locButtons.size(); i++)
		{
    		TLocButton _curBtn = locButtons.get(i);
			if (!_curBtn.isEmpty())
			{
				if (_curBtn.getButton().getName() != null && _curBtn.getButton().getName().equalsIgnoreCase(newButtonName))
				{
					_curBtn.setToDelete();
				}
			}
		}

    	revalidateAndRepaint();
    }


    synchronized public boolean containsButton(final String newButtonName)
    {
    	
    	for (int i = 0; i < locButtons.size(); i++)
		{
    		TLocButton _curBtn = locButtons.get(i);
			if (!_curBtn.isEmpty())
			{
				// The stored name was trimmed by createButton, so a query with surrounding spaces
				// does not match it.
				if (_curBtn.getButton().getName() != null && _curBtn.getButton().getName().equalsIgnoreCase(newButtonName))
				{
					return true;
				}
			}
		}
    	
    	return false;
    }

    
    private TLocButton createButton(final String newButtonName, final String newText, IVirtualIcon newIcon, final ActionListener newAction) {
    	
    	// The toolkit builds the button with the icon above the text and BUTTON_SCALING_FACTOR.
    	// The negative gap overlaps the text into the icon area, and the zero insets remove the
    	// margin.
    	JButton _btnAct = locUiToolkit.createIconedKeyButtonWithScale(newIcon, TIconedKeyButton.ButtonAlignment.ICON_ON_TOP, BUTTON_SCALING_FACTOR);
		_btnAct.setIconTextGap(-16);                
		_btnAct.setBorderPainted(true);     
        if (newButtonName.trim().length() > 0)
        {
        	_btnAct.setName(newButtonName.trim());
        }
        
        _btnAct.setText(newText);
        _btnAct.setMargin(new Insets(0, 0, 0, 0));
    	if (newAction != null)
    	{
    		_btnAct.addActionListener(newAction);
    	}
    	
    	TLocButton _newButton = new TLocButton(_btnAct);
    	
    	return _newButton ;
	}

    /**
     * Placeholder button, 38 by 38, with no fill and no listener. It is flagged empty, so
     * refreshButtons discards it and name lookups skip it.
     */
    private TLocButton createEmptyButton() 
    {
 	   int iBtnWidth = 38;
 	   int iBtnHeight = iBtnWidth ;
    	
       JButton _btnAct = new JButton();
       _btnAct.setContentAreaFilled(false);
       _btnAct.setPreferredSize(new Dimension(iBtnHeight,iBtnHeight));
       _btnAct.setBorderPainted(true);
	   TLocButton _newButton = new TLocButton(_btnAct);
       _newButton.setEmpty();
       return _newButton;
	}
    
	@Override
	public void notify( final int pYear, final int pMonth, final int pDay, final int pHour, final int pMinute, final int pSecond ){
        // The hour is unpadded and the minute two digits, so 9 and 5 give "9:05".
        lbTime.setText(String.format("%d:%02d", pHour, pMinute));
        try{    
        	IDateTime actualData = TDateTimeFactory.createDateTime(pYear,pMonth,pDay);
        	lbDay.setText(actualData.toStringFormatted("d.MM.yyyy"));
        }catch(EInvalidDateTimeException e){
           e.printStackTrace();
        } 
		revalidateAndRepaint();
	}

	/**
	 * Holds the same lock as the button methods, so the list cannot change while the row is
	 * rebuilt. The strings are trimmed before they are shown.
	 */
	synchronized private void refreshComponents() {
		if (lbStanowisko!=null) {
			lbStanowisko.setText(locStandName.trim());
		}
		if (lbUserTxt!=null) {
			lbUserTxt.setText(locOperatorText.trim());
		}        
		if (lbVersion!=null) {
			lbVersion.setText(locApplicationName.trim()+" "+locApplicationVersion.trim());
		}
		
    	refreshButtons();
	}

	/**
	 * Wraps a row button with three flags: marked for removal, new since the last rebuild, and
	 * placeholder.
	 */
	private class TLocButton
	{
		private JButton locBtn;
		private boolean locToDelete;
		private boolean locIsNew;
		private boolean locIsEmpty;
		
		public TLocButton(final JButton newBtn)
		{
			locBtn = newBtn;
    		locToDelete = false;
    		locIsNew = true;
    		locIsEmpty = false;
		}
		
		JButton getButton() { return locBtn; }
		
		boolean shouldBeDeleted() { return locToDelete; }
		
		boolean isNew() { return locIsNew; }
		
		void setToDelete() { locToDelete = true; }
		
		boolean isEmpty()
		{
			return locIsEmpty;
		}
		
		void setEmpty()
		{
			locIsEmpty = true;
		}
		
		void setNotNew() { locIsNew = false; }
	}
}

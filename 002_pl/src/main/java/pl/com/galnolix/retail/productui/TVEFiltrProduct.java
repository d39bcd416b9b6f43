/*
 * Builds a dialog for setting a filter condition on one column of a product table model. The
 * constructor stores the target model, column index, anchor point and flags. create must run next:
 * it builds the value field (numeric or text, by IsNumber), a radio group whose listeners write
 * the chosen condition into the type field, an explanation panel, OK and cancel buttons and, when
 * configured, a virtual keypad. It ends by moving the anchor so the window fits on screen. OK
 * calls accept, which sends the column, type and typed text to the model and closes the container;
 * cancel only closes it.
 */
package pl.com.galnolix.retail.productui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.databuffer.ITableColumnFilter;
import pl.com.galnolix.retail.product.TProductViewTableModel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TVEFiltrProduct implements IVisualEditor {

	/**
	 * Set only when the configuration enables the virtual keyboard on the product filter;
	 * otherwise it stays null.
	 */
	private	IVisualKeypad virtKeyPad = null;
	/**
	 * When true, accept clears every existing filter on the column before setting the new one.
	 */
	private boolean overwrite = false;
	private IVEProductListConfig locProdCfg = null; 
	private static final long serialVersionUID = 1L;
	
	private Component focusedComp = null;
	/**
	 * Replaced in create; which of the two fields is shown and read in accept depends on IsNumber.
	 */
	private JTextField FiltrTxt = new JTextField(10); //pole do wprowadzania filtra	
	private TNumberField FiltrNumberTxt = null;
	
	private ButtonGroup warunek = new ButtonGroup();
	private JRadioButton rowny = 
		new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.rowny")); 
	private JRadioButton rozny = 
		new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.rozny")); 
	private JRadioButton wiekszy = 
		new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.wiekszy_niz")); 
	private JRadioButton wiekszylub = 
		new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.wiekszy_lub_rowny")); 
	private JRadioButton mniejszy = 
		new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.mniejszy_niz")); 
	private JRadioButton mniejszylub = 
		new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.mniejszy_lub_rowny")); 
	private JRadioButton zawiera = 
		new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.zawiera_tekst")); 
	
	/**
	 * Target of accept; accept skips setting the filter when it is null.
	 */
	private TProductViewTableModel prod = null;
	
	/**
	 * Holds the constructor anchor until create ends, then the clamped top-left corner returned by
	 * getHintLocation.
	 */
	private Point location = null;
	
	private int column;
	private boolean IsNumber = false;
	private String locColumnName = "";
	
	/**
	 * Starts as CONTAINS to match the zawiera button selected in create; each radio button's
	 * listener overwrites it.
	 */
	private ITableColumnFilter.ColumnFilterConditionType type = ITableColumnFilter.ColumnFilterConditionType.CONTAINS;
	
	private IVirtualKey locStdOk = null;
	private IVirtualKey locStdCancel = null;
	
	private IUiToolkit locUiToolkit = null;
	private IVisualEditorContainer locCont = null;
	/**
	 * Replaced in create by a context bound to the keypad, or by a plain one; the OK and cancel
	 * buttons register their virtual keys in it.
	 */
	private TKbdContext locContext = new TKbdContext();
	
	TVEFiltrProduct(IUiToolkit locUiToolkit,
			TProductViewTableModel prod, int column,
			int x, int y, boolean isNumber, String locColumnName,boolean overwrite, 
			IVEProductListConfig locProdCfg) 
	{
		this.locUiToolkit = locUiToolkit;
		this.locProdCfg = locProdCfg;
		this.prod = prod;
		this.column = column;
		
		// Read once here, so locProdCfg must be non-null when the editor is constructed.
		locStdOk = this.locProdCfg.getStdOk();
		locStdCancel = this.locProdCfg.getStdCancel();
		
		location = new Point(x, y);
		IsNumber = isNumber;
		this.locColumnName = locColumnName;
		this.overwrite = overwrite;
	}
	
	@Override
	public void create(IVisualEditorContainer locCont) throws EVisualEditingException
	{
		this.locCont = locCont;
		
		FiltrNumberTxt = locUiToolkit.createDefaultNumberField(0,10);
		
		this.locCont.getContentPane().setLayout(new BorderLayout());
		
		FiltrTxt = locUiToolkit.createRightAlignedNonFocusableTextField();
		FiltrTxt.setBackground(Color.WHITE);
		// Only one of the two fields is rebuilt with the configured font and later placed in the
		// panel; the other keeps the toolkit-made instance.
		if (IsNumber)
		{
			FiltrNumberTxt = new TNumberField("0.00");
			FiltrNumberTxt.setFont(locProdCfg.getTextFieldFont());
		}
		else
		{
			FiltrTxt = new JTextField(10);
			FiltrTxt.setFont(locProdCfg.getTextFieldFont());
		}
		
		JLabel label = new JLabel(Messages.getInstance().getString("TVEFiltrProduct.Wartosc"),SwingConstants.RIGHT);
		label.setFont(locProdCfg.getLabelFont());
		
		JPanel pan = new JPanel(new SpringLayout());
		pan.add(label);
		if (IsNumber)
		{
			pan.add(FiltrNumberTxt);
			focusedComp = FiltrNumberTxt;
			
		}
		else
		{
			pan.add(FiltrTxt);
			focusedComp = FiltrTxt;
		}

		
		// ustawiam klawiature jako kontekst
    	if(locProdCfg.useVirtualKeyboardOnProductFiltr())
		{
			try
			{
				if (IsNumber)
					virtKeyPad = locUiToolkit.createNumKeypad(null, focusedComp, false, false, false);
				else
					virtKeyPad = locUiToolkit.createAlfaNumKeypad(null, focusedComp, false, false, false);
			}
			catch(Exception e)
			{
				// Any keypad creation failure is rethrown as EVisualEditingException, aborting
				// create.
				throw new EVisualEditingException(e.getMessage(),e);
			}
			locContext = new TKbdContext(virtKeyPad);
		}
		else
			locContext = new TKbdContext();
		
		
		JPanel panelLower = new JPanel(new FlowLayout(FlowLayout.CENTER));
		// The FlowLayout passed to the constructor is replaced at once; the keypad goes NORTH and
		// the button bar SOUTH.
		panelLower.setLayout(new BorderLayout());
		
		JPanel panelBar = new JPanel(new FlowLayout(FlowLayout.CENTER));
		TIconedKeyButton bGo = locUiToolkit.createIconedKeyButton(locProdCfg.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		bGo.setText(Messages.getInstance().getString("TVEFiltrProduct.Ustaw_filtr")); 
		// Binds the configured standard OK key to this button inside locContext, so pressing the
		// key acts like a click.
		bGo.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
		
		bGo.addActionListener(new ActionListener() 
		{
		       public void actionPerformed(ActionEvent e) 
		       {
		    	   accept();
		       }
		});
		panelBar.add(bGo);
		
		TIconedKeyButton bCancel = locUiToolkit.createIconedKeyButton(locProdCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		bCancel.setText(	Messages.getInstance().getString("TVEFiltrProduct.Anuluj")); 
		bCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		
		bCancel.addActionListener(new ActionListener() 
		{
		       public void actionPerformed(ActionEvent e) 
		       {
		    	   try
		    	   {
		    		   // Errors from cancel are shown through the toolkit's error message instead
		    		   // of leaving the listener.
		    		   cancel(false);
		    	   }
		    	   catch(EVisualEditingException ex)
		    	   {
		    		   locUiToolkit.showErrorMessage("",ex.getMessage(),ex);
		    	   }
		       }
		});
		panelBar.add(bCancel);
		
		panelLower.add(panelBar,BorderLayout.SOUTH);
		
		this.locCont.getContentPane().add(panelLower, BorderLayout.SOUTH);
		
		JLabel dostepne = new JLabel("");
		
		// Each listener maps one radio button to one condition type; the value is only read when
		// accept runs.
		rowny.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				type = ITableColumnFilter.ColumnFilterConditionType.EQ;
			}
		}); 
		rozny.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				type = ITableColumnFilter.ColumnFilterConditionType.NOTEQ;
			}
		}); 
		wiekszy.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				type = ITableColumnFilter.ColumnFilterConditionType.GT;
			}
		}); 
		mniejszy.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				type = ITableColumnFilter.ColumnFilterConditionType.LT;
			}
		}); 
		wiekszylub.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				type = ITableColumnFilter.ColumnFilterConditionType.GTE;
			}
		}); 
		mniejszylub.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				type = ITableColumnFilter.ColumnFilterConditionType.LTE;
			}
		}); 
		zawiera.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) 
			{
				type = ITableColumnFilter.ColumnFilterConditionType.CONTAINS;
			}
		}); 
		// setSelected does not fire action events, so type keeps its initial CONTAINS value rather
		// than being set by this call.
		zawiera.setSelected(true);
		
		// The group keeps the seven buttons mutually exclusive.
		warunek.add(rowny);
		warunek.add(rozny);
		warunek.add(wiekszy);
		warunek.add(mniejszy);
		warunek.add(wiekszylub);
		warunek.add(mniejszylub);
		warunek.add(zawiera);
		
		// Eight cells in a 4x2 grid: the empty dostepne label fills the second cell of the first
		// row, so zawiera sits alone and the other six buttons form three pairs.
		JPanel warunki = new JPanel(new SpringLayout());
		warunki.add(zawiera);
		warunki.add(dostepne);
		warunki.add(rowny);
		warunki.add(rozny);
		warunki.add(wiekszy);
		warunki.add(mniejszy);
		warunki.add(wiekszylub);
		warunki.add(mniejszylub);
		
		TSpringUtilities.makeCompactGrid(warunki,4,2,1,1,1,1);
		
		JPanel objasnienie = new JPanel(new SpringLayout());
		objasnienie.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.Ponizsze_objasnienia")));
		objasnienie.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.dowolny_ciag_znakow")));
		objasnienie.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.jeden_znak"))); 
		objasnienie.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.lub"))); 
		objasnienie.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.rozpoczyna_sie_od"))); 
		objasnienie.add(new JLabel(Messages.getInstance().getString("TVEFiltrProduct.konczy_sie_na"))); 
		// Six explanation labels stacked in one column.
		TSpringUtilities.makeCompactGrid(objasnienie,6,1,1,1,1,1);
		
		// From here on getFocusedComponent returns the OK button, not the input field.
		focusedComp = bGo;
	
		JPanel mainPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		mainPanel.add(warunki);
		mainPanel.add(objasnienie);
		
		// Same flag as at keypad creation; virtKeyPad is only set in that branch.
		if(locProdCfg.useVirtualKeyboardOnProductFiltr())
		{
			panelLower.add(virtKeyPad.getKeypadComponent(), BorderLayout.NORTH);
		}
	
		// Label and value field side by side, with 10-pixel padding around and between them.
		TSpringUtilities.makeCompactGrid(pan, 1, 2, 10,10,10,10);  
	
		this.locCont.getContentPane().add(mainPanel, BorderLayout.CENTER);
		this.locCont.getContentPane().add(pan, BorderLayout.NORTH);
		this.locCont.setTitle(Messages.getInstance().getString("TVEFiltrProduct.Filtr") + locColumnName);
		
		// okno nad wskazanym punktem, w granicach ekranu
		Dimension windSize =  this.locCont.getContentPane().getPreferredSize();
    	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();  
    	
    	// The window goes above the anchor, with 30 extra pixels used in both the upward shift and
    	// the bottom check. Example: anchor (900, 50), preferred size 400x200, screen 1024x768: y
    	// = 50 - 200 - 30 = -180, clamped to 1; 1 + 230 <= 768 keeps it; 900 + 400 > 1024 gives x
    	// = 624.
    	int y = location.y - windSize.height - 30;
    	int x = location.x;
    	
    	if (y < 1)
    		y = 1;
    	
    	if (x < 1)
    		x = 1;
    	
    	// The bottom check runs after the top one, so when both apply this one decides y.
    	if (y + windSize.height + 30 > screenSize.height)
    		y = screenSize.height - windSize.height - 30;
    	
    	if (x + windSize.width > screenSize.width)
    		x = screenSize.width - windSize.width;
    	
    	location = new java.awt.Point(x,y);
	}
	
	/**
	 * Reads the field matching IsNumber together with the current type, so the radio button
	 * pressed last decides the condition applied.
	 */
	private void accept()
	{
		if(overwrite)
			prod.clearFiltersForColumn(column);
		
		if (IsNumber)
		{
			if (prod != null)
				prod.setColumnFilter(column, type, FiltrNumberTxt.getText());
		}
		else
		{
			if (prod != null)
				prod.setColumnFilter(column, type, FiltrTxt.getText());
		}
		// Closes even when prod is null and nothing was set.
		locCont.close();
	}

	@Override
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void cancel(boolean isNeedConfirm) throws EVisualEditingException {
		locCont.close();
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		return focusedComp;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Always throws, with an empty message, instead of returning a size.
		throw new EVisualEditingException("");
	}

	@Override
	public Point getHintLocation() {
		// Before create this is the raw constructor point; afterwards it is the clamped position.
		return location;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintModal() throws EVisualEditingException {
		return true;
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
	public void onVisibilitySet(boolean isVisibile) 
	{
		
	}
	
	/**
	 * Text of the text field, the one used when IsNumber is false.
	 */
	public String getFiltrTxt()
	{
		return FiltrTxt.getText();
	}
	
	public String getFiltrNumberTxt()
	{
		return FiltrNumberTxt.getText();
	}

	/**
	 * The condition last selected, or CONTAINS if no button was pressed.
	 */
	public ITableColumnFilter.ColumnFilterConditionType getFiltType() {
		return type;
	}
}

/*
 * Shows a modal dialog that sets one filter on one column of a product table model. The
 * constructor only stores its settings. create(container) builds a value field (numeric or text),
 * a group of comparison radio buttons, accept and cancel buttons and, if the configuration asks
 * for it, a virtual keypad, and then works out where the dialog should sit. The radio listeners
 * write the shared field type, and accept() reads it together with the field text to call
 * setColumnFilter before closing the container. create must run before accept or cancel, because
 * it is what sets locCont.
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
import pl.com.galnolix.retail.databuffer.ITableColumnFilter.ColumnFilterConditionType;
import pl.com.galnolix.retail.product.TProductViewTableModel;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

class TVEFiltrProduct implements  IVisualEditor {

    /**
     * Set only in create, and only when the configuration enables the virtual keyboard on the
     * product filter; otherwise it stays null.
     */
    private IVisualKeypad virtKeyPad = null;
    /**
     * When true, accept removes every existing filter on the column before adding the new one;
     * when false, the new filter is added alongside the existing ones.
     */
    private boolean overwrite = false;  
    
    private IVEProductListConfig locProdCfg = null;

    private static final long serialVersionUID = 1L;

    /**
     * Holds the input field while create binds the keypad to it, then ends up as the accept
     * button, which getFocusedComponent returns.
     */
    private Component focusedComp = null;

    private JTextField FiltrTxt =  new JTextField(10); 
    private TNumberField FiltrNumberTxt = null;
    
    private ButtonGroup warunek = new  ButtonGroup();
    private JRadioButton rowny =  new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.rowny")); //$NON-NLS-1$
    private JRadioButton rozny =  new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.rozny")); //$NON-NLS-1$
    private JRadioButton wiekszy =  new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.wiekszy_niz")); //$NON-NLS-1$
    private JRadioButton wiekszylub =  new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.wiekszy_lub_rowny")); //$NON-NLS-1$
    private JRadioButton mniejszy =  new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.mniejszy_niz")); //$NON-NLS-1$
    private JRadioButton mniejszylub =  new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.mniejszy_lub_rowny")); //$NON-NLS-1$
    private JRadioButton zawiera =  new JRadioButton(Messages.getInstance().getString("TVEFiltrProduct.zawiera_tekst")); //$NON-NLS-1$
    
    private TProductViewTableModel prod = null;
    private Point location = null;
    private int column;   
    /**
     * Decides which field is shown, which keypad type is created and whose text accept passes to
     * the model.
     */
    private boolean IsNumber = false;   
    private String locColumnName = ""; //$NON-NLS-1$
    /**
     * Defaults to CONTAINS, which matches the zawiera button that create preselects.
     */
    private ColumnFilterConditionType  type = ColumnFilterConditionType.CONTAINS;
    
    private IVirtualKey locStdOk = null;
    private IVirtualKey locStdCancel = null;
    private IUiToolkit locUiToolkit = null;
    private IVisualEditorContainer locCont = null;
    /**
     * An empty context until create swaps in one built with or without the keypad;
     * setKeyboardContext installs whichever one is current.
     */
    private TKbdContext locContext = new TKbdContext();

    /**
     * x1 and y1 are the anchor point, and create later turns it into the final dialog position.
     * The OK and cancel keys are read from productListConfig here, so it must not be null.
     */
    TVEFiltrProduct(IUiToolkit pUiToolkit,
            TProductViewTableModel prodView,int colModel,int x1, int y1, boolean locNumberField, String columnName, boolean overwrite,  IVEProductListConfig productListConfig) {
        
        locUiToolkit = pUiToolkit;
        
        locProdCfg = productListConfig;
        prod = prodView;
        column = colModel;
        locStdOk = locProdCfg.getStdOk();
        locStdCancel = locProdCfg.getStdCancel();
       
        //Lokalizacja edytora
        location = new Point(x1, y1);
        IsNumber =  locNumberField;
        locColumnName = columnName;
        this.overwrite = overwrite;
    }

    @Override
    public void create(IVisualEditorContainer pCont) throws EVisualEditingException {
        
        locCont = pCont;        
        FiltrNumberTxt = locUiToolkit.createDefaultNumberField(0, 10);
        
        //Definicja layoutu kontrolki
        locCont.getContentPane().setLayout(new BorderLayout());
    
        JPanel panel = null;
        FiltrTxt =  locUiToolkit.createRightAlignedNonFocusableTextField();
        FiltrTxt.setBackground(Color.WHITE);
        // Only the field that matches IsNumber gets the configured font and is added to the panel
        // below.
        if (IsNumber) {
        	FiltrNumberTxt = new TNumberField("0.00"); //$NON-NLS-1$
    		FiltrNumberTxt.setFont(locProdCfg.getTextFieldFont());
    		
        } else {
        	FiltrTxt =  new JTextField(10);
        	FiltrTxt.setFont(locProdCfg.getTextFieldFont());
        }
        
        //Etykieta, kontrola i definicja przycisku OK stosuj¹cego zmiany
        JLabel label = new JLabel(Messages.getInstance().getString("TVEFiltrProduct.Wartosc"), SwingConstants.RIGHT); //$NON-NLS-1$
        
        label.setFont(locProdCfg.getLabelFont());
        
        panel = new JPanel(new SpringLayout());
        panel.add(label);
        
         if (IsNumber) {        	 
        	 panel.add(FiltrNumberTxt);
        	 focusedComp = FiltrNumberTxt;
          } else {
        	panel.add(FiltrTxt);
        	focusedComp = FiltrTxt; 
          }
        	        	    
        // At this point focusedComp is the input field, so the keypad created here is tied to it.
        if(locProdCfg.useVirtualKeyboardOnProductFiltr()){
       
        	try {      
        		if (IsNumber) {
        			virtKeyPad = locUiToolkit.createNumKeypad(null, focusedComp, false, false, false);
        		} else {
        			virtKeyPad = locUiToolkit.createAlfaNumKeypad(null, focusedComp, false,  false, false);
        		}
        	} catch (Exception e) {
        		// Any failure while creating the keypad comes back as an EVisualEditingException,
        		// so create fails as a whole.
        		throw new EVisualEditingException(e.getMessage(), e);
        	}		
        	locContext = new TKbdContext(virtKeyPad);    
        }
        else {
        	locContext = new TKbdContext();
       
        }

        JPanel panelh = new JPanel(new FlowLayout(FlowLayout.CENTER));
        panelh.setLayout(new BorderLayout());
        
        //Obszar przycisów steruj¹cych
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        
 
        // Definicja przycisku 'Zgoda'
        TIconedKeyButton btAccept =  locUiToolkit.createIconedKeyButton(locProdCfg.getIconYes() , TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btAccept.setText(Messages.getInstance()
                .getString("TVEFiltrProduct.Ustaw_filtr")); //$NON-NLS-1$
        // The OK key definitions are bound through the same context as the keypad, so that key
        // press triggers this button and runs accept.
        btAccept.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
        btAccept.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {         
          
                accept();
            }
        });
        buttonPanel.add(btAccept);

        // Definicja przycisku 'Rezygnacja'
        TIconedKeyButton btCancel =  locUiToolkit.createIconedKeyButton(locProdCfg.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        btCancel.setText(Messages.getInstance()
                .getString("TVEFiltrProduct.Anuluj")); //$NON-NLS-1$    
        btCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
        btCancel.addActionListener(new ActionListener() {
        	
            @Override
            public void actionPerformed(ActionEvent e) {
            	try {
					// cancel closes the dialog without touching the model; any
					// EVisualEditingException is shown to the user instead of being thrown out of
					// the listener.
					cancel(false);
				} catch (EVisualEditingException evee) {
					locUiToolkit.showErrorMessage("", evee.getMessage(), evee); //$NON-NLS-1$
				}
            }
        });
        buttonPanel.add(btCancel);
	       
        panelh.add(buttonPanel, BorderLayout.SOUTH);
       
        locCont.getContentPane().add(panelh,BorderLayout.SOUTH);
     
        //Definicja warunków filtracji
    
        //puste pole dla podzialu warunków
        JLabel sep = new JLabel(""); //$NON-NLS-1$
        //zawiera
        zawiera.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
            	// Each radio listener overwrites the shared type, so accept uses whichever
            	// condition was clicked last.
            	type = ColumnFilterConditionType.CONTAINS;
            }
        });      
       //równy
        rowny.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
            	type = ColumnFilterConditionType.EQ;
            }
        });
        //ró¿ny
        rozny.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
            	type = ColumnFilterConditionType.NOTEQ;
            }
        });
      //wiêkszy
        wiekszy.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                type = ColumnFilterConditionType.GT;
            }
        });
      //mniejszy
        mniejszy.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
            	type = ColumnFilterConditionType.LT;
            }
        });
         //wiêkszy lub równy
        wiekszylub.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                type = ColumnFilterConditionType.GTE;
            }
        });
          //mniejszy lub równy
        mniejszylub.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
            	type = ColumnFilterConditionType.LTE;
            }
        });
        
        //Dodanie opcji do grupy Radiobuttonów
          
       
       zawiera.setSelected(true);  
          
        // The group makes the seven conditions mutually exclusive; zawiera was selected just
        // before this, in line with the default type.
        warunek.add(rowny );
        warunek.add(rozny);
        warunek.add(wiekszy);
        warunek.add(mniejszy);
        warunek.add(wiekszylub);
        warunek.add(mniejszylub);
        warunek.add(zawiera);  
        
       
        JPanel panwr = new JPanel(new SpringLayout());
       
        // zawiera followed by the empty label fills the first row alone, and the other six fill
        // three rows of two, giving the eight cells of the 4x2 grid below.
        panwr.add(zawiera);
        panwr.add(sep);
        panwr.add(rowny);
        panwr.add(rozny);
        panwr.add(wiekszy);
        panwr.add(mniejszy);
        panwr.add(wiekszylub);
        panwr.add(mniejszylub);
        
        TSpringUtilities.makeCompactGrid(panwr, 
                4, 2, 
                1, 1, //initX, initY
                1, 1); //xPad, yPad       
       
        
        // Once the controls are built, focus goes to the accept button rather than the input
        // field.
        focusedComp = btAccept;
        
        JPanel panwy = new JPanel(new FlowLayout(FlowLayout.CENTER));        
      
      
        panwy.add(panwr);        
        
        if(locProdCfg.useVirtualKeyboardOnProductFiltr()){
        	// Puts the keypad above the buttons; this depends on the same configuration check that
        	// created virtKeyPad earlier.
        	panelh.add(virtKeyPad.getKeypadComponent(), BorderLayout.NORTH);
        }
        // A 1x2 grid holding exactly the label and the chosen field.
        TSpringUtilities.makeCompactGrid(panel,
                1, 2, //rows, cols
                10, 10,  //initX, initY
                10,10); //xPad, yPad
        
        locCont.getContentPane().add(panwy, BorderLayout.CENTER);
        locCont.getContentPane().add(panel, BorderLayout.NORTH);

        locCont.setTitle(Messages.getInstance()
                .getString("TVEFiltrProduct.Filtr") + locColumnName); //$NON-NLS-1$
              
        // The dialog is placed above the anchor with a 30-pixel gap and then kept on screen. For
        // example, with anchor (100, 400) and preferred height 200, cy = 400 - 200 - 30 = 170; an
        // anchor y of 150 gives -80, which is clamped to 1.
        Dimension dim = locCont.getContentPane().getPreferredSize();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
  
        //Korekcja po³o¿enia
        int cy = location.y - dim.height - 30;
        int cx = location.x;
        if (cy < 1)
            cy = 1;
        if (cx < 1)
            cx = 1;
        // Pushes the dialog up if its bottom plus the gap would pass the screen edge; on a
        // 768-pixel screen with height 200, cy becomes 768 - 230 = 538.
        if ((cy + dim.height + 30) > screenSize.height) {
            cy = screenSize.height - dim.height - 30;
        }
        // Shifts left so the right edge lines up with the screen width.
        if ((cx + dim.width) > screenSize.width) {
            cx = screenSize.width - dim.width;
        }
        // Stored for getHintLocation; before create runs, that method returns the raw anchor
        // instead.
        location = new Point(cx, cy);
    }
    
    /**
     * Sends the column index, the chosen condition and the raw text of the visible field to the
     * model; the text is passed as a string even in numeric mode. The container is closed after
     * the filter is set.
     */
    private void accept() {    	
    	
    	if(overwrite)
    		prod.clearFiltersForColumn(column);
    	 
    	if (IsNumber) {
    		if (prod != null)
    			prod.setColumnFilter(column, type, FiltrNumberTxt.getText());
    		
    	} else {
    		if (prod != null)
    			prod.setColumnFilter(column, type, FiltrTxt.getText());
    		 
    	}
    	
    	locCont.close();
    }
    
    /**
     * Installs the context prepared in create, so the keypad and the OK and cancel keys reach this
     * dialog.
     */
    @Override
    public void setKeyboardContext() {
    	locUiToolkit.getKeyboard().setContext(locContext);     
        
    }

    /**
     * Removes the context from the toolkit keyboard again.
     */
    @Override
    public void clearKeyboardContext() {
    	locUiToolkit.getKeyboard().clearContext();  
        
    }

    /**
     * forceClose is ignored, and the model's filters are left unchanged.
     */
    @Override
    public void cancel(boolean forceClose) throws EVisualEditingException {
        
        // Zamykanie okna
        locCont.close();
        
    }

    @Override
    public Component getFocusedComponent() throws EVisualEditingException {
    	
       // Returns the accept button after create, and null before it.
       return focusedComp;
    }

    @Override
    public Point getHintLocation() {
        return location ;
    }

    /**
     * The dialog always asks to be modal and not resizable.
     */
    @Override
    public boolean getHintModal() throws EVisualEditingException {
       return true;
    }

    @Override
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }

    @Override
    public Dimension getHintSize() throws EVisualEditingException {
        // Always throws instead of giving a size.
        throw new EVisualEditingException("");
    }

    /**
     * Visibility changes need no action here.
     */
    @Override
    public void onVisibilitySet(boolean visible) {
        
    }

    @Override
    public boolean getHintUndecorated() {
       return false;
    }

	@Override
	public Component getHintStickyComponent() {
		// No sticky component is offered.
		return null;
	}

}

/*
 * Provides a modal Swing editor for a customer card number format. The format is a prefix, then up
 * to four ordered positions, each chosen from valid-until date, customer code, discount, other
 * text or none, then an optional control character. create() builds the form from the mask held by
 * the ICustomerCardFormatEditor, restores the position combos from it, and wires every field,
 * combo and the spinner to Format(). Format() rebuilds both the upper-case preview and the
 * parallel digit mask kept in maska. accept() validates the positions and the code fields, hands
 * the editor a mask object that reads the current field values, and commits; cancel() discards
 * instead. Both ask for confirmation, and on success close the container, drop the editor and
 * clear the keyboard context, so create() must run before either.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerCardFormat;
import pl.com.galnolix.retail.customers.ICustomerCardFormatEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;


public class TVECustomerCardFormat implements IVisualEditor {
 	 
    /**
     * Set by create() and set back to null once accept() or cancel() closes it; null before
     * create().
     */
    private IVisualEditorContainer locCont = null;   
        
	private static final long serialVersionUID = 1L;
   
	/**
	 * Source of the initial mask in create() and target of setFormatMask/acceptChanges or
	 * cancelChanges; null after the dialog closes.
	 */
	private ICustomerCardFormatEditor formatEditor = null;

    private JTextField PrefixTxt = new JTextField(10);
    private JTextField FormatTxt = new JTextField(20);
    private JComboBox DataCombo=null; 
            
    /**
     * Holds the valid-until pattern; create() gives it a DataDocument, so only y, m and d can be
     * entered, at most eight characters.
     */
    private JTextField DataTxt = new JTextField(10);
    /**
     * Both this field and RabatTxt must hold only c and d letters, in either case, to pass
     * accept().
     */
    private JTextField KodKlientaTxt = new JTextField(10); 
    
    private JTextField RabatTxt = new JTextField(4);
    private JTextField InneTxt = new JTextField(4);

    /**
     * Rebuilt by Format() with one digit per preview character, so its length matches the preview
     * as built before upper-casing.
     */
    private String maska = "";     
    
    /**
     * The last entry is the localized custom choice; the DataCombo listener compares the selection
     * with the same message to make DataTxt editable. Every other entry is copied verbatim into
     * DataTxt.
     */
    private String[] daty = {"ddmmyy","yymmdd","ymm","mmy","mmyy","yymm","mm","yy","y",(Messages.getInstance().getString("TVECustomerCardFormat.wlasna"))};    
    
    /**
     * Index order is relied on elsewhere: 0 date, 1 customer code, 2 discount, 3 other, 4 none.
     * Format(), sprawdzMaske() and ustawMaskeWCombo() use these indices directly.
     */
    private String[] pozycja={(Messages.getInstance().getString("TVECustomerCardFormat.Data")),(Messages.getInstance().getString("TVECustomerCardFormat.Kod_klienta")),(Messages.getInstance().getString("TVECustomerCardFormat.Rabat")),(Messages.getInstance().getString("TVECustomerCardFormat.Inna")),(Messages.getInstance().getString("TVECustomerCardFormat.Brak"))};    	
    private JComboBox Poz1Combo=null;
    private JComboBox Poz2Combo=null;
    private JComboBox Poz3Combo=null;
    private JComboBox Poz4Combo=null;
    
    /**
     * Set by Format() when some position selects the part; the mask built in accept() returns an
     * empty value for each of these three parts whose flag is false.
     */
    private boolean isValidUntilDate=false;
    private boolean isCustomerCode=false;
    private boolean isDiscountLevel=false;
    
    /**
     * Positions in preview order; Format() and ustawMaskeWCombo() walk them from index 0.
     */
    private JComboBox[] comboTab = null;
    
    private TIconedKeyButton okBtn=null;
    private TIconedKeyButton cancelBtn=null;
	
    /**
     * Control part of the preview: starts as the stored control value, then becomes one 'k' per
     * spinner unit once the spinner changes.
     */
    private String control="";
    
    private JSpinner kontrolaSpin= new JSpinner();
    /**
     * With min 0 and max 1 the control part is empty or one character. create() uses the stored
     * control value's length as the initial value, so that length has to be 0 or 1, or the
     * SpinnerNumberModel constructor throws IllegalArgumentException.
     */
    Integer value = new Integer(1); 
    Integer min = new Integer(0);  
    Integer max = new Integer(1);  
    Integer step = new Integer(1);
    SpinnerNumberModel model=null;
    
    /**
     * Taken from the config in the constructor and bound to the OK and Cancel buttons in create().
     */
    private IVirtualKey locStdAcceptAll = null;
    
    private IVirtualKey locStdCancel = null;
    
    private IUiToolkit locUiToolkit;
    
    private IVECardFormatListConfig locConfig = null;
    
    /**
     * Created in create(); until then setKeyboardContext() does nothing.
     */
    private TKbdContext locContext;

    
    /**
     * Only stores collaborators and reads the accept and cancel keys from the config, which
     * therefore must be non-null; no UI exists until create().
     */
    public TVECustomerCardFormat(final IUiToolkit aUiToolkit,
    							            ICustomerCardFormatEditor aFormatEditor,
    							            IVECardFormatListConfig aConfig) {
   
        locConfig = aConfig;
        
        formatEditor = aFormatEditor;
                      
        locStdAcceptAll = locConfig.getKeyAcceptAll();
        locStdCancel = locConfig.getKeyCancel();
        
        locUiToolkit = aUiToolkit;
    }
    
    
    /**
     * Runs its steps in order: confirmation, position check, customer-code and discount checks,
     * then setFormatMask and acceptChanges. Any refusal or failure returns with the dialog still
     * open and every edit kept.
     */
    private void accept() {
        
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerCardFormat.Pytanie"), Messages.getInstance().getString("TVECustomerCardFormat.Czy_potwierdzasz_wprowadzone_zmiany")) !=
        		                     IUiToolkit.AnswerType.YES) return;
        try {
            
            if (sprawdzMaske()==false) {
                locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVECustomerCardFormat.Blednie_ustawione_pole_pozycja"));
                return;
            }
                
            
            // Both fields are checked even when their part is placed at no position, and an empty
            // field passes. Example: "CcD" is lowered to "ccd" and accepted, while "c1" is
            // refused.
            if (sprawdzWpisanyKod(KodKlientaTxt.getText())==false) {
                locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVECustomerCardFormat.Bledna_wartosc_w_polu_kod_klienta"));
                return;
            }
                
            
            if (sprawdzWpisanyKod(RabatTxt.getText())==false) {
                locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVECustomerCardFormat.Bledna_wartosc_w_polu_rabat"));
                return;
            }
                
            
            // The anonymous mask stores no copies: each getter reads the field text, maska,
            // control and the flags at the moment it is called. Example: with the date at position
            // 1 and no customer-code position, getCustomerCodeValue() returns "" whatever
            // KodKlientaTxt holds.
            formatEditor.setFormatMask(new ICustomerCardFormat.ICardFormatMask(){
                   
                   public String getMask() {return new String(maska);}
                   public String getPrefixValue(){return new String(PrefixTxt.getText());}
                   public String getCustomerCodeValue(){if(isCustomerCode==true) return new String(KodKlientaTxt.getText()); return "";}
                   public String getValidUntilValue(){if(isValidUntilDate==true) return new String(DataTxt.getText()); return "";}
                   public String getDiscountLevelValue(){if(isDiscountLevel==true) return new String(RabatTxt.getText()); return "";}
                   public String getControlValue(){return new String(control);}
                   
               });
            
            formatEditor.acceptChanges();
        }
        catch(ECustomerEditingException e) {
        	locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerCardFormat.Blad"), Messages.getInstance().getString("TVECustomerCardFormat.Blad_podczas_zapisu_formatu_karty") +
        			e.getMessage(),e);
            return;
        }
                
        // Runs only after a successful commit. formatEditor is null afterwards, so neither accept
        // nor cancel can be run again on this instance.
        if(locCont!=null) locCont.close();
        formatEditor = null;
        locCont = null;
        clearKeyboardContext();
    }
    
    
    
    public void cancel(boolean quiet) throws EVisualEditingException {
        
        // Unless the answer is YES nothing is discarded and the dialog stays open; otherwise
        // cancelChanges runs before the container closes.
        if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerCardFormat.Pytanie"), Messages.getInstance().getString("TVECustomerCardFormat.Czy_rezygnujesz_z_wprowadzonych_zmian"))
                                        != IUiToolkit.AnswerType.YES) return;
                
        formatEditor.cancelChanges();
        
        if(locCont!=null) locCont.close();
        formatEditor = null;
        locCont = null;
        clearKeyboardContext();
    } 
    
    
    
    // Builds the card format preview and its mask:
    // '1' prefix, '3' valid-until date, '2' customer code, '4' discount, '0' other, '5' control digit
    private void Format()
    {
    	
    	String format="";
        // Worked example: prefix "AB", Poz1 date "yymm", Poz2 customer code "ccc", Poz3 and Poz4
        // none, control "k". This gives the preview "ABYYMMCCCK" and maska "1133332225".
        maska="";
        format=PrefixTxt.getText();
        int poz=0;
        
        for(int i=0;i<PrefixTxt.getText().length();i++)
            maska=maska + (char)'1';
        

        // The flags are reset on each run, so a part removed from every position stops being
        // exported by accept().
        isValidUntilDate=false; isCustomerCode=false; isDiscountLevel=false;
        
        // Index 4 (none) has no case and adds nothing. A part chosen at two positions is appended
        // twice here; sprawdzMaske() refuses that only when accept() runs.
        for(int i=0;i<comboTab.length;i++)
            switch(comboTab[i].getSelectedIndex())
            {
                case 0:
                     format=format + DataTxt.getText();
                   
                     for(int j=0;j<DataTxt.getText().length();j++)
                          maska=maska + (char)'3';                     
                     isValidUntilDate=true;
                    
                     break;
                 case 1:
                     format=format + KodKlientaTxt.getText();
                   
                     for(int j=0;j<KodKlientaTxt.getText().length();j++)
                         maska=maska + (char)'2';
                     isCustomerCode=true;
                 
                     break;
                 case 2:
                     format=format + RabatTxt.getText();
                   
                      for(int j=0;j<RabatTxt.getText().length();j++)
                           maska=maska + (char)'4';    
                      isDiscountLevel=true;
                 
                      break;
              
                  case 3:
                       format=format + InneTxt.getText();         
                       
                      for(int j=0;j<InneTxt.getText().length();j++)
                          maska=maska + (char)'0';
                      break;
                 
           }
            
        // The control part is appended after all four positions, so its '5' digits end the mask.
        for(int i=0;i<control.length();i++)
                maska=maska + '5';

        format=format + control;
    
        // Only the preview is upper-cased; maska and the field values keep their original case.
        FormatTxt.setText(format.toUpperCase());
    }
        
    
    
    // Returns false when the same part is selected at more than one position
    private boolean sprawdzMaske()
    {
        int i,j;
        
        boolean powtarza=true;
        
        // Each selection other than none is compared with every other position, while none may
        // repeat freely. Example: date, discount, none, none gives true; date, date, none, none
        // gives false. The break leaves only the inner loop, but the result cannot turn back to
        // true.
        for(i=0;i<comboTab.length;i++)
        {
             if(comboTab[i].getSelectedIndex()!=4)
                 for(j=0;j<comboTab.length;j++)
                    if((j!=i) && (comboTab[i].getSelectedIndex()==comboTab[j].getSelectedIndex()))
                    {
                        powtarza=false;
                        break;
                    }
        }
        
        return powtarza;   
    }
    
  
    
    // Accepts only codes made of 'c' and 'd' characters
    private boolean sprawdzWpisanyKod(String kod)
    {
        String przepiszWprowadzonyKod;
        char cyfraKodu;
        // Lower-casing first lets upper-case C and D through; an empty string skips the loop and
        // returns true.
        przepiszWprowadzonyKod=kod.toLowerCase();
        
       for (int i=0;i<przepiszWprowadzonyKod.length();i++)
       {
            cyfraKodu=przepiszWprowadzonyKod.charAt(i);
            if((cyfraKodu!='c') && (cyfraKodu!='d'))
                return false;
       }
        
       return true;
    }
    

    /**
     * Attached to the prefix, other, customer-code and discount fields, so each insert or removal
     * there rebuilds the preview and the mask.
     */
    private class DocListener implements DocumentListener 
    {

        public void insertUpdate(DocumentEvent e) 
        {
            Format();  
        }

        public void removeUpdate(DocumentEvent e) 
        {
            Format();
        }

       /**
        * Attribute changes leave the text as it is, so no rebuild is needed.
        */
       public void changedUpdate(DocumentEvent e) 
       {
       }
    }
        
    // Allows only 'y', 'm' and 'd' characters, up to 8 characters in total
    private class DataDocument extends PlainDocument
    {
			
	private static final long serialVersionUID = 1L;
		private JTextField tf;
                
		
                public DataDocument(JTextField textfield)
                {
                	// The field is kept so insertString can inspect the text already present.
                	tf=textfield;
                }
                
                public void insertString(int offs,String ftet, AttributeSet a)
                {
                	// A null string is ignored. Any character other than y, m or d makes the whole
                	// insertion be dropped without a message.
                	if (ftet == null) return;

			for (int i = 0; i < ftet.length(); i++) 
			{
				if (ftet.charAt(i) == 'y' || ftet.charAt(i) == 'm' || ftet.charAt(i) == 'd') 
				{

					// Limits are checked against the text already in the field, not inside the
					// inserted string. Example: with "yymm" present, typing 'm' is refused because
					// "mm" exists, while typing 'y' is accepted since "yyyy" is absent and the new
					// length is 5.
					if (ftet.charAt(i) == 'y' & tf.getText().contains("yyyy")) return;
					else if (ftet.charAt(i) == 'm' & tf.getText().contains("mm")) return;	
					else if (ftet.charAt(i) == 'd' & tf.getText().contains("dd"))return;	
					// Refuses any insertion that would make the field longer than eight
					// characters.
					if ((tf.getText().length()+ ftet.length()) > 8) return;
					
				} else return;

			}
			try {
				super.insertString(offs, ftet, a);
			} catch (BadLocationException ex) {
				// A bad offset is only logged at INFO level; the text stays as it was.
				locUiToolkit.getLog().logEvent(Level.INFO, Messages.getInstance().getString("TVECustomerCardFormat.Blad_podczas_wpisywania_formatu_daty"), ex);
			}    
                }
                
                /**
                 * DataTxt has no DocListener, so this override and removeUpdate below are what
                 * rebuild the preview when the date text changes, including when the DataCombo
                 * listener sets a preset.
                 */
                protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng, AttributeSet attr) 
            	{
            		super.insertUpdate(chng, attr);
            		Format();
            	}

            	protected void removeUpdate(AbstractDocument.DefaultDocumentEvent chng) 
            	{
            		super.removeUpdate(chng);
            		Format();
            	}
    }
    
    // Restores the position combos from the stored mask, starting after the prefix
    private void ustawMaskeWCombo() {
            
    
        
        // All four positions start as none, so any position the walk does not match keeps that
        // value.
        Poz1Combo.setSelectedIndex(4);
        Poz2Combo.setSelectedIndex(4);
        Poz3Combo.setSelectedIndex(4);
        Poz4Combo.setSelectedIndex(4);
            
        // The walk starts just past the prefix, whose length comes from the stored prefix value.
        int znak=formatEditor.getFormatMask().getPrefixValue().length();
            
        int i=0;
            
            int changeVar=0;
            
            
            // Each position reads the mask digit at znak, moves znak past that part by the length
            // of its value, and selects the matching combo. A zero-length value leaves znak
            // unchanged and the position as none. Digits '1', '5' or any others also leave znak
            // unchanged, so every later position stays none. Example: prefix "AB", mask
            // "1133332225", date "yymm", code "ccc": Poz1 becomes date, Poz2 customer code, and
            // Poz3 and Poz4 hit '5' and stay none.
            for(i=0;i<comboTab.length;i++) 
            {
                
                if ((znak<formatEditor.getFormatMask().getMask().length()))
                {
                    changeVar=znak;
                    switch (formatEditor.getFormatMask().getMask().charAt(znak)) 
                    {
                                 
                                 
                                 case '0':
                                 
                                            // The other part's length is the length of InneTxt,
                                            // which create() fills with one '?' per '0' digit of
                                            // the stored mask before calling this method, so one
                                            // step skips every '0' digit at once.
                                            znak+=InneTxt.getText().length();
                                            
                                            if(changeVar==znak)
                                               break;
                                            comboTab[i].setSelectedIndex(3);
                                            break;
                                                
                                                
                                   
                                  case '2':
                                            
                                            znak+=formatEditor.getFormatMask().getCustomerCodeValue().length();
                                            
                                            if(changeVar==znak)
                                               break;
                                            
                                            comboTab[i].setSelectedIndex(1);
                                                 
                                            break;
                                                
                                                 
                                 
                                 case '3': 
                                            znak+=formatEditor.getFormatMask().getValidUntilValue().length();
                                            
                                            if(changeVar==znak)
                                               break;
                                           
                                            comboTab[i].setSelectedIndex(0);
                                            
                                            break;
                                                
                                 
                                                
                                 case '4':
                                            znak+=formatEditor.getFormatMask().getDiscountLevelValue().length();
                                            
                                            if(changeVar==znak)
                                               break;
                                           
                                            comboTab[i].setSelectedIndex(2);
                                            
                                            break;
                                      
                                 default: 
                                           
                                           break;
                    }
                        
                }        
                    
            }
    }        

    
    public Dimension getHintSize() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }
    
    public boolean getHintModal() throws EVisualEditingException {
        return true;
    }
    
    public boolean getHintResizable() throws EVisualEditingException {
        return false;
    }
    
    public Point getHintLocation() {
        return null;
    }

    
    /**
     * Builds the whole form inside the given container and seeds it from formatEditor's current
     * mask. The order of the steps below decides which setters already trigger Format().
     */
    public void create(IVisualEditorContainer locCont) throws  EVisualEditingException {
            
        this.locCont = locCont;         
        this.locCont.getContentPane().setLayout(new BorderLayout());
        
        // The OK and Cancel virtual keys are registered in this context; it becomes active only
        // through setKeyboardContext().
        locContext = new TKbdContext();
        
        JPanel locLowContainer = new JPanel(new FlowLayout( FlowLayout.CENTER));
              
        okBtn=locUiToolkit.createIconedKeyButton(locConfig.getIconYes(),
                                                      TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(),locContext,locStdAcceptAll.getKeyText());
        okBtn.setText((Messages.getInstance().getString("TVECustomerCardFormat.Zapisz")));
        okBtn.addActionListener( new ActionListener() {
        	            public void actionPerformed(ActionEvent e) {accept();}
        } );
        locLowContainer.add(okBtn);
        
        cancelBtn=locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(),
                                                      TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
        cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(),locContext,locStdCancel.getKeyText());
        cancelBtn.setText((Messages.getInstance().getString("TVECustomerCardFormat.Anuluj")));
        cancelBtn.addActionListener( new ActionListener() {
        	            public void actionPerformed(ActionEvent e)  { try {cancel(false);} catch (EVisualEditingException ex) {}}
        });
        
        locLowContainer.add(cancelBtn);
         
        this.locCont.getContentPane().add(locLowContainer,BorderLayout.SOUTH);
        
        
        Poz1Combo=new JComboBox<String>(pozycja);
        Poz1Combo.setFont(locConfig.getButtonFont());
        Poz2Combo=new JComboBox<String>(pozycja);
        Poz2Combo.setFont(locConfig.getButtonFont());
        Poz3Combo=new JComboBox<String>(pozycja);
        Poz3Combo.setFont(locConfig.getButtonFont());
        Poz4Combo=new JComboBox<String>(pozycja);
        Poz4Combo.setFont(locConfig.getButtonFont());
        
        // comboTab must be filled before ustawMaskeWCombo() and before any Format() call, since
        // both iterate it.
        comboTab=new JComboBox[4];
        comboTab[0]=Poz1Combo;
        comboTab[1]=Poz2Combo;
        comboTab[2]=Poz3Combo;
        comboTab[3]=Poz4Combo;
        
        
        final JLabel InneLbl = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Inna_wartosc"),SwingConstants.LEFT);
        InneLbl.setFont(locConfig.getLabelFont());             
        InneTxt.setFont(locConfig.getTextFieldFont());
        // The other text is rebuilt as one '?' per '0' digit of the stored mask; for example mask
        // "110002" gives "???". ustawMaskeWCombo() depends on this length.
        String proponowanaInna="";
        for(int i=0;i<formatEditor.getFormatMask().getMask().length();i++)
              if(formatEditor.getFormatMask().getMask().charAt(i)=='0')
                  proponowanaInna=proponowanaInna + (char)'?';
             
        InneTxt.setText(proponowanaInna);
        // The listener is attached after setText, so seeding the field does not call Format(); the
        // prefix, customer-code and discount fields below follow the same order.
        InneTxt.getDocument().addDocumentListener(new DocListener());
          
        // Runs before the combo listeners below are attached, so restoring the selections does not
        // call Format() while later fields are still unseeded.
        ustawMaskeWCombo();     
        
        Poz1Combo.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                Format();
            }
        });
        
        Poz2Combo.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                Format();
            }
        });
        
        Poz3Combo.addActionListener(new ActionListener() 
        {
             public void actionPerformed(ActionEvent e) 
             {
                Format();
             }
        });
        
        Poz4Combo.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e) 
            {
                Format();
            }
        });
               
        
        final JLabel prefixLbl;     
        prefixLbl = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Przedrostek"),SwingConstants.LEFT);
        prefixLbl.setFont(locConfig.getLabelFont());
        
        PrefixTxt.setFont(locConfig.getTextFieldFont());
        PrefixTxt.setEditable(true);
        PrefixTxt.setText(formatEditor.getFormatMask().getPrefixValue());
        PrefixTxt.getDocument().addDocumentListener(new DocListener());
        
         
        final JTextArea ostrzezenie=new JTextArea();
        Font font = ostrzezenie.getFont();
        ostrzezenie.setFont( new Font( font.getName(), font.getStyle() | Font.ITALIC, font.getSize() ) );
        ostrzezenie.setBackground(this.locCont.getContentPane().getBackground());
        ostrzezenie.setForeground(new Color(0,144,0));
        ostrzezenie.setText(Messages.getInstance().getString("TVECustomerCardFormat.W_ponizsze_pola"));
        ostrzezenie.setEditable(false);
        ostrzezenie.setFocusable(false);
         
         
        final JLabel kodLbl = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Kod_klienta")+":",SwingConstants.LEFT);
        kodLbl.setFont(locConfig.getLabelFont());
        KodKlientaTxt.setFont(locConfig.getTextFieldFont());
        KodKlientaTxt.setText(formatEditor.getFormatMask().getCustomerCodeValue());
        KodKlientaTxt.getDocument().addDocumentListener(new DocListener());
        
        
        final JLabel rabatLbl = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Rabat")+":",SwingConstants.LEFT);
        rabatLbl.setFont(locConfig.getLabelFont());
        RabatTxt.setFont(locConfig.getTextFieldFont());
        RabatTxt.setText(formatEditor.getFormatMask().getDiscountLevelValue());
        RabatTxt.getDocument().addDocumentListener(new DocListener());
        
        
        final JLabel cyfraLbl= new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Cyfra_kontrolna"),SwingConstants.LEFT);
        cyfraLbl.setFont(locConfig.getLabelFont());
        
        kontrolaSpin.setFont(locConfig.getTextFieldFont());                
        kontrolaSpin.setVerifyInputWhenFocusTarget(true);
        // control keeps the stored text until the spinner is moved; the spinner itself holds only
        // its length.
        control=formatEditor.getFormatMask().getControlValue();
        value=control.length();
        model=new SpinnerNumberModel(value,min,max,step);
        kontrolaSpin.setModel(model);
        // Each change replaces control with one 'k' per unit, so 1 gives "k" and 0 gives "", then
        // rebuilds the preview.
        model.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                control="";
                for(int i=0;i<((Integer)model.getValue()).intValue();i++)
                    control=control + String.valueOf('k');
                Format();
            }
        });
        
        
        final JLabel dataLbl = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Data_waznosci"),SwingConstants.LEFT);
        dataLbl.setFont(locConfig.getLabelFont());
        DataCombo=new JComboBox<String>(daty);
        DataCombo.setFont(locConfig.getButtonFont());
        // Installing DataDocument replaces the field's document. All date text, including presets
        // put in by setText, passes through its filter and its own Format() calls.
        DataTxt.setDocument(new DataDocument(DataTxt));
        DataTxt.setFont(locConfig.getTextFieldFont());
        DataCombo.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Choosing the custom entry clears DataTxt and makes it editable; choosing a
                // preset copies it in and locks the field.
                String wybranyFormat=(String)((JComboBox)e.getSource()).getSelectedItem();
                if(wybranyFormat.compareToIgnoreCase(Messages.getInstance().getString("TVECustomerCardFormat.wlasna"))==0)
                {
                    DataTxt.setEditable(true);
                    DataTxt.setFocusable(true);
                    DataTxt.setText("");
                }
                else
                {
                    DataTxt.setText(new String(wybranyFormat));
                    DataTxt.setEditable(false);
                    DataTxt.setFocusable(false);
                }
            }
        });
        // JComboBox fires the action listener even when index 0 is already selected, so DataTxt
        // receives the first preset and the preview is built through DataDocument even when no
        // date is stored.
        DataCombo.setSelectedIndex(0);
        // A stored date first selects the custom entry so that the text can be set. If the date
        // matches a list entry ignoring case, that entry is selected instead and the field is
        // locked again.
        if(formatEditor.getFormatMask().getValidUntilValue().length()!=0)
        {
            DataCombo.setSelectedIndex(DataCombo.getItemCount()-1);
            DataTxt.setEditable(true);
            DataTxt.setText(new String(formatEditor.getFormatMask().getValidUntilValue()));
            for(int i=0;i<DataCombo.getItemCount();i++)
                if(formatEditor.getFormatMask().getValidUntilValue().compareToIgnoreCase((String)DataCombo.getItemAt(i))==0)
                {
                    DataTxt.setEditable(false);
                    DataCombo.setSelectedIndex(i);
                    break;
                }
            DataCombo.setPreferredSize(new Dimension(30,2));
            dataLbl.setFont(locConfig.getLabelFont());
            DataTxt.setFont(locConfig.getTextFieldFont());
            DataCombo.setFont(locConfig.getTextFieldFont());
        }
        
        
        final JLabel formatLbl = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Format"),SwingConstants.LEFT);
        formatLbl.setFont(locConfig.getLabelFont());
        FormatTxt.setFont(locConfig.getTextFieldFont());
        FormatTxt.setEditable(false);
        FormatTxt.setFocusable(false);
        
        
        JPanel pozycjePanel=new JPanel(new SpringLayout());
        pozycjePanel.add(Poz1Combo);
        pozycjePanel.add(Poz2Combo);
        pozycjePanel.add(Poz3Combo);
        pozycjePanel.add(Poz4Combo);
        // One row of four combos in position order.
        TSpringUtilities.makeCompactGrid(pozycjePanel,1,4,0,0,0,0);
        
        final JLabel pozycjaLbl = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Pozycja"),SwingConstants.LEFT);
        pozycjaLbl.setFont(locConfig.getLabelFont());
        
        JPanel prefixPanel=new JPanel(new SpringLayout());
        prefixPanel.add(PrefixTxt);
        TSpringUtilities.makeCompactGrid(prefixPanel,1,1,0,0,250,0);
        
        JPanel kontrolaPanel=new JPanel(new SpringLayout());
        kontrolaPanel.add(kontrolaSpin);
        TSpringUtilities.makeCompactGrid(kontrolaPanel,1,1,0,0,280,0);
        
        JPanel dataPanel=new JPanel(new SpringLayout());
        dataPanel.add(DataCombo);
        dataPanel.add(DataTxt);
        TSpringUtilities.makeCompactGrid(dataPanel,1,2,0,0,0,0);
        
        JPanel polaPanel=new JPanel(new SpringLayout());
        polaPanel.add(prefixLbl);
        polaPanel.add(prefixPanel);
        polaPanel.add(dataLbl);
        polaPanel.add(dataPanel);
        // The empty label fills the left cell beside the note, keeping fourteen components so that
        // getComponentCount()/2 gives the seven rows of the two-column grid.
        polaPanel.add(new JLabel(""));
        polaPanel.add(ostrzezenie);
        polaPanel.add(kodLbl);
        polaPanel.add(KodKlientaTxt);
        polaPanel.add(rabatLbl);
        polaPanel.add(RabatTxt);
        polaPanel.add(InneLbl);
        polaPanel.add(InneTxt);
        polaPanel.add(cyfraLbl);
        polaPanel.add(kontrolaPanel);
        TSpringUtilities.makeCompactGrid(polaPanel,polaPanel.getComponentCount()/2,2,10,10,10,10);
        
        JPanel formatPanel=new JPanel(new SpringLayout());
        formatPanel.add(pozycjaLbl);
        formatPanel.add(pozycjePanel);
        formatPanel.add(formatLbl);
        formatPanel.add(FormatTxt);
        TSpringUtilities.makeCompactGrid(formatPanel,2,2,10,10,10,10);
        
        this.locCont.getContentPane().add(polaPanel,BorderLayout.NORTH);
        this.locCont.getContentPane().add(formatPanel,BorderLayout.CENTER);
        this.locCont.setTitle(Messages.getInstance().getString("TVECustomerCardFormat.Format_karty_klienta"));
    }
    
    
    public Component getFocusedComponent() throws EVisualEditingException {
        throw new EVisualEditingException("");
    }
    
    /**
     * Does nothing before create() has made the context.
     */
    public void setKeyboardContext() {
        if (locContext != null) {
            locUiToolkit.getKeyboard().setContext(locContext);
        }
    }
    
    /**
     * Called by accept() and cancel() after the dialog closes.
     */
    public void clearKeyboardContext() {
        locUiToolkit.getKeyboard().clearContext();
    }
    
    public void onVisibilitySet(boolean visible) {
    }
    
    public boolean getHintUndecorated() {
        return false;
    }
    
    public Component getHintStickyComponent() {
        return null;
    }
}

/*
 * Builds and runs a modal Swing editor for a customer card number format. The format is a prefix,
 * four ordered slots (each holding the validity date, customer code, discount, other value or
 * nothing) and a count of control digits. Every edit to the text fields, slot combos or spinner
 * calls Format(), which rebuilds the preview in FormatTxt and a parallel mask string in maska with
 * one digit per character. create() must run first, because it builds the combos and comboTab that
 * the other methods read. accept() validates the input, logs changed values to the optional change
 * set, hands a new mask to the editor and closes the container; cancel() discards through the
 * editor and closes the same way.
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
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerCardFormat;
import pl.com.galnolix.retail.customers.ICustomerCardFormatEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVECustomerCardFormat implements IVisualEditor {
	
	private static final long serialVersionUID = 1L;

	/**
	 * Set in create() and cleared after a successful accept or cancel, so a later close is skipped
	 * once the dialog is gone.
	 */
	private IVisualEditorContainer locCont = null;
	
	/**
	 * Supplies the stored mask while the form is built and receives the new one on save. It is set
	 * to null after accept or cancel, so this instance cannot be used again after closing.
	 */
	private ICustomerCardFormatEditor formatEditor = null;
	
	private JTextField PrefixTxt = new JTextField(10);
	private JTextField FormatTxt = new JTextField(20);
		
	/**
	 * Offers the preset date patterns from daty; the last entry unlocks DataTxt so a custom
	 * pattern can be typed.
	 */
	private JComboBox DataCombo = null;
	/**
	 * Given a DataDocument in create(), so only 'y', 'm' and 'd' can be typed, up to 8 characters.
	 */
	private JTextField DataTxt = new JTextField(10);	
	
	private JTextField KodKlientaTxt = new JTextField(10);
	private JTextField RabatTxt = new JTextField(4);
	private JTextField InneTxt = new JTextField(4);

	/**
	 * Has the same length as the preview text: prefix characters are marked '1', customer code
	 * '2', date '3', discount '4', other value '0' and control digits '5'. Example: prefix "AB",
	 * date "yymm", code "cc" and one control digit give the mask "113333225".
	 */
	private String maska = "";

	// wartosci do combo do pisania daty
	private String[] daty = {"ddmmyy", "yymmdd", "ymm", "mmy","mmyy", "yymm", "mm", "yy", "y", Messages.getInstance().getString("TVECustomerCardFormat.wlasna")}; 

	// zawartosc combo pisania formatu numeru
	private String[] pozycja = {Messages.getInstance().getString("TVECustomerCardFormat.Data"),Messages.getInstance().getString("TVECustomerCardFormat.Kod_klienta"),Messages.getInstance().getString("TVECustomerCardFormat.Rabat"),Messages.getInstance().getString("TVECustomerCardFormat.Inna"),Messages.getInstance().getString("TVECustomerCardFormat.Brak")}; //"brak" musi być ostatnie 
		
	// comba do pisania formatu
	private JComboBox Poz1Combo = null;
	/**
	 * Only these four combos exist, so at most four parts can follow the prefix.
	 */
	private JComboBox Poz2Combo = null;
	private JComboBox Poz3Combo = null;
	private JComboBox Poz4Combo = null;

	// pozycja
	private boolean isValidUntilDate = false;
	/**
	 * Format() sets these three flags from the current slot choices; accept() uses them to store
	 * an empty value for any part that no slot holds.
	 */
	private boolean isCustomerCode = false;
	private boolean isDiscountLevel = false;
	
	/**
	 * Slot combos in display order; Format() appends the parts in this order, so the order here is
	 * the order of the parts in the card number.
	 */
	private JComboBox comboTab[] = null;
	
	// przyciski
	private TIconedKeyButton okBtn = null;
	private TIconedKeyButton cancelBtn = null;
	
	private String control = ""; // po jednym znaku 'k' na kazda cyfre kontrolna
	/**
	 * The model built in create() limits the spinner to 0 or 1, so control never has more than one
	 * 'k'.
	 */
	private JSpinner kontrolaSpin = new JSpinner();
	/**
	 * Overwritten in create() with the length of the stored control value before the model is
	 * built.
	 */
	Integer value = new Integer(1);
	Integer min = new Integer(0);
	Integer max = new Integer(1);
  	Integer step = new Integer(1);
	SpinnerNumberModel model = null;

	// skroty klawiszowe
	private IVirtualKey locStdAcceptAll = null;
	private IVirtualKey locStdCancel = null;

	private IUiToolkit locUiToolkit;

	/**
	 * Source of the shortcut keys, icons and fonts. The constructor reads it straight away, so it
	 * must not be null.
	 */
	private IVECardFormatListConfig locConfig = null;

	/**
	 * Created in create(); until then setKeyboardContext() installs nothing.
	 */
	private TKbdContext locContext;
	
	/**
	 * Optional change log; when null, accept() saves without recording any changes.
	 */
	private TMonChangeSet locMonChangeset = null;
	
	/**
	 * Applied by enableDisable() as the last step of create().
	 */
	private boolean locIsEditable = true;


	/**
	 * Only stores the collaborators and reads the two shortcut keys. No widget is filled until
	 * create() runs.
	 */
	public TVECustomerCardFormat (IUiToolkit _uiToolit, ICustomerCardFormatEditor _editor, IVECardFormatListConfig locConfig, TMonChangeSet _monChangeset, boolean _isEditable) {
		this.locConfig = locConfig;
		
		formatEditor = _editor;
		
		locStdAcceptAll = this.locConfig.getKeyAcceptAll();
		locStdCancel = this.locConfig.getKeyCancel();	
	
		locUiToolkit = _uiToolit;
		locMonChangeset = _monChangeset;
		
		locIsEditable = _isEditable;

	}
	
	

	/**
	 * Metoda wywolywana po nacisnieciu przycisku <i>TAK</i>. Uruchamia metody do zapisania nowego formatu karty.
	 */
	private void accept() {
		// Okno pytajace o potwierdzenie zmian
		if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerCardFormat.Pytanie"), Messages.getInstance().getString("TVECustomerCardFormat.Czy_potwierdzasz_wprowadzone_zmiany")) != IUiToolkit.AnswerType.YES) {
			return;
		}
		
		// Runs only after the user confirms. Checks run in order: duplicate slots, then the
		// customer code, then the discount. Any failure shows a message and returns with the
		// dialog still open and the editor untouched.
		try{
			if(sprawdzMaske() == false){
				locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVECustomerCardFormat.Blednie_ustawione_pole_pozycja"));
				return;
			}
			
			// jesli kod klienta nie sklada sie z liter 'c' i 'd'
			if (!sprawdzWpisanyKod(KodKlientaTxt.getText())) {
				locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVECustomerCardFormat.Bledna_wartosc_w_polu_kod_klienta"));
				return;
			}
			
			// jesli rabat nie sklada sie z liter 'c' i 'd'
			if (!sprawdzWpisanyKod(RabatTxt.getText())) {
				locUiToolkit.showInfoMessage("", Messages.getInstance().getString("TVECustomerCardFormat.Bledna_wartosc_w_polu_rabat"));
				return;
			}
			
			// A change is recorded only when the new value differs from the one in the editor's
			// current mask. The compared values are emptied for unplaced parts just as the new
			// mask will be, so taking a part out of every slot records a change to "".
			if (locMonChangeset != null) {

				// ja sie nagrali tylko charakterystyczne zmiany
				if ( !formatEditor.getFormatMask().getMask().equals(maska) ) {
					locMonChangeset.addChange(
							formatEditor.getFormatMask().getMask(),
							maska,
							TVECustomerFactory.TMonCustomerChangeTypes.cardFormatMask);
				}

				if ( !formatEditor.getFormatMask().getPrefixValue().equals(PrefixTxt.getText()) ) {
					locMonChangeset.addChange(
							formatEditor.getFormatMask().getPrefixValue(),
							PrefixTxt.getText(),
							TVECustomerFactory.TMonCustomerChangeTypes.cardFormatPrefix);
				}
				
				if ( !formatEditor.getFormatMask().getCustomerCodeValue().equals(isCustomerCode ? KodKlientaTxt.getText() : "") ) {
					locMonChangeset.addChange(
							formatEditor.getFormatMask().getCustomerCodeValue(),
							isCustomerCode ? KodKlientaTxt.getText() : "",
							TVECustomerFactory.TMonCustomerChangeTypes.cardFormatCode);
				}
				
				if ( !formatEditor.getFormatMask().getValidUntilValue().equals(isValidUntilDate ? DataTxt.getText() : "") ) {
					locMonChangeset.addChange(
							formatEditor.getFormatMask().getValidUntilValue(),
							isValidUntilDate ? DataTxt.getText() : "",
							TVECustomerFactory.TMonCustomerChangeTypes.cardFormaValidUntil);
				}
				
				if ( !formatEditor.getFormatMask().getDiscountLevelValue().equals(isDiscountLevel ? RabatTxt.getText() : "") ) {
					locMonChangeset.addChange(
							formatEditor.getFormatMask().getDiscountLevelValue(),
							isDiscountLevel ? RabatTxt.getText() : "",
							TVECustomerFactory.TMonCustomerChangeTypes.cardFormatDiscountLevel);
				}
				
				if ( !formatEditor.getFormatMask().getControlValue().equals(control) ) {
					locMonChangeset.addChange(
							formatEditor.getFormatMask().getControlValue(),
							control,
							TVECustomerFactory.TMonCustomerChangeTypes.cardFormatControlValue);
				}

			}
			
			// The getters of this anonymous mask read the fields and text fields each time they
			// are called, so they return whatever the widgets hold when the editor calls them.
			formatEditor.setFormatMask(new ICustomerCardFormat.ICardFormatMask() {
				
				public String getMask() {
					return new String(maska);
				}
				
				public String getPrefixValue() {
					return new String(PrefixTxt.getText());
				}

				public String getCustomerCodeValue() {
					if (isCustomerCode) return new String(KodKlientaTxt.getText());
					return "";
				}

				public String getValidUntilValue() {
					if (isValidUntilDate) return new String(DataTxt.getText());
					return "";
				}
				
				public String getDiscountLevelValue() {
					if (isDiscountLevel) return new String(RabatTxt.getText());
					return "";
				}
				
				public String getControlValue() {
					return new String(control);
				}
			});
			
			// If this throws ECustomerEditingException, the error is shown and the method returns
			// before closing, with formatEditor still set, so the user can try again.
			formatEditor.acceptChanges();
			
		} catch(ECustomerEditingException ex) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerCardFormat.Blad"), Messages.getInstance().getString("TVECustomerCardFormat.Blad_podczas_zapisu_formatu_karty") + ex.getMessage(), ex);
			return;
		}
			
		// Reached only on success. Closing and dropping the editor and container here is why this
		// instance cannot be reused.
		if(locCont != null) locCont.close();
			
		formatEditor = null;
			
		locCont = null;
			
		clearKeyboardContext();
		
	}

	/**
	 * Metoda wywolywana po nacisnieciu przycisku <i>NIE</i>. Uruchamia metode anulowania wprowadzonych zmian.
	 */
	public void cancel(boolean _forced) throws EVisualEditingException {
		// Okno pytajace o potwierdzenie zmian
		if (locUiToolkit.showQuestion(Messages.getInstance().getString("TVECustomerCardFormat.Pytanie"), Messages.getInstance().getString("TVECustomerCardFormat.Czy_rezygnujesz_z_wprowadzonych_zmian")) != IUiToolkit.AnswerType.YES) {
			return;
		}
		
		// _forced is not read, so the confirmation question is shown in every case. Only a YES
		// answer reaches this discard.
		formatEditor.cancelChanges();
			
		if(locCont != null) locCont.close();
			
		formatEditor = null;
			
		locCont = null;
			
		clearKeyboardContext();
	}	

	/**
	 * Attached to the prefix, customer code, discount and other-value fields. Insertions and
	 * removals rebuild the preview; attribute changes are ignored.
	 */
	private class DocListener implements DocumentListener {
		
		public void insertUpdate(DocumentEvent e){
			Format();
		}
		
		public void removeUpdate(DocumentEvent e){
			Format();
		}
		
		public void changedUpdate(DocumentEvent e) {}
	}
	
	/**
	 * Metoda ustawiajaca w polu 'format' maske wprowadzonego numeru
	 */
	private void Format(){
		
		// Both strings are rebuilt from scratch from the widgets' current state, so the result
		// depends only on what is on screen, not on earlier edits.
		String format = "";
		maska = "";
		
		format = PrefixTxt.getText(); // poczatek formatu - przedrostek 
		
		for(int i = 0; i < PrefixTxt.getText().length(); i++){ // Maska dla przedrostka
				maska = maska + '1';
		}
		
		// The flags are cleared before the slots are scanned, so a part that was moved out of
		// every slot ends up marked absent.
		isValidUntilDate = false;
		isCustomerCode = false;
		isDiscountLevel = false;
		// A part selected in two slots is appended twice here; duplicates are rejected only when
		// accept() calls sprawdzMaske().
		for( int i = 0; i < comboTab.length; ++i) {
			switch(comboTab[i].getSelectedIndex()){
			case 0:   // data waznosci
				
				format = format + DataTxt.getText();
				
				for (int k = 0; k < DataTxt.getText().length(); ++k) {
					maska = maska + '3';
				}
				
				isValidUntilDate = true;
				
				break;
			case 1: // Kod kontrahenta w maske dajemy dwojki
				
				format = format + KodKlientaTxt.getText();
				
				for (int k = 0; k < KodKlientaTxt.getText().length(); ++k) {
					maska = maska + '2';
				}
				
				isCustomerCode = true;

				break;
			case 2: // Rabat
				
				format = format + RabatTxt.getText();
				
				for (int k = 0; k < RabatTxt.getText().length(); ++k) {
					maska = maska + '4';
				}
				
				isDiscountLevel = true;
				
				
				break;
			// The other-value text goes into the preview as typed, and its mask characters are
			// '0'.
			case 3: // Inna - uzytkownik wpisuje sam jaka wartosc ma tu byc wpisana
				format = format + InneTxt.getText();
				for (int k = 0; k < InneTxt.getText().length(); ++k) {
					maska = maska + '0';
				}
				break;
			// A slot set to none adds nothing to either string.
			case 4: // Brak
				break;
			default:
			}
		}
		// dopisanie maski dla cyfry kontrolnej
		for (int k = 0; k < control.length(); ++k){
			// Control digits always come last, after every slot, whatever the slot order.
			maska = maska + '5'; //maska cyfry kotrolnej
		}
		format = format + control;
		// Only the preview is uppercased; maska keeps digits only. Example: prefix "ab", date
		// "yymm" and control "k" show "ABYYMMK" with the mask "1133335".
		FormatTxt.setText(format.toUpperCase());
	}
	
	/**
	 * Metoda sprawdza czy 2 pola pozycji nie są takie same
	 * @return wartosc logiczna
	 */
	private boolean sprawdzMaske(){
		
		// Slots set to none (index 4, the last entry of pozycja) may repeat freely. Any other
		// choice may appear only once.
		boolean ok = true;
		
		for(int i = 0; i < comboTab.length; ++i)
			if( comboTab[i].getSelectedIndex() != 4 ) {
				// Each non-none slot is compared with every other slot. Example: selections
				// [1,4,1,4] give false because the customer code repeats; [0,1,4,4] give true.
				for(int j = 0; j < comboTab.length; ++j) {
					if( j != i ) {
						if( comboTab[i].getSelectedIndex() == comboTab[j].getSelectedIndex() )	{
							// The break only leaves the inner loop, but ok is never set back to
							// true, so the result stays false.
							ok = false;
							break;
						}
					}
				}
			}
		return ok;
	}
	
	/**
	 * Metoda sprawdza czy w kodzie wpisanym w polu kod klienta jest tylko litera c i d
	 * @return bool
	 */
	private boolean sprawdzWpisanyKod(String left){
		// Lowercasing first means 'C' and 'D' pass as well. An empty string passes because the
		// loop does not run. Example: "cCdd" gives true and "cc1" gives false.
		String str = left.toLowerCase();
		// sprawdzam po kolei wszystkie litery czy nie ma tam innej niz c i d
		for(int i= 0; i < str.length(); ++i){
			if(str.charAt(i) != 'c' && str.charAt(i) != 'd')
				return false;
		}
		return true;
	}
	
	/**
	 * Metoda ustawiająca format w combo
	 */
	private void ustawMaskeWCombo(){
		// Every slot is reset to none, so slots that the stored mask does not fill stay empty.
		Poz1Combo.setSelectedIndex(4);
		Poz2Combo.setSelectedIndex(4);
		Poz3Combo.setSelectedIndex(4);
		Poz4Combo.setSelectedIndex(4);
		
		int pozycja = 0;
		
		// pozycja w masce - zaczyna sie za przedrostkiem
		int j = formatEditor.getFormatMask().getPrefixValue().length();

		//przelecenie przez stringa i sprawdzanie co to za cyfry
		for(int i = 0; i < comboTab.length; ++i){

			// Walks the stored mask starting after the prefix, one slot per pass. It reads the
			// mask character at j and moves j past that part, using the length of the part's
			// stored value. Example: prefix "AB", mask "113333225", date "yymm", code "cc". Slot 1
			// reads '3' at 2, jumps to 6 and selects the date. Slot 2 reads '2' at 6, jumps to 8
			// and selects the code. Slots 3 and 4 read '5', match no case and stay none.
			if( j < formatEditor.getFormatMask().getMask().length() ) {

				switch( formatEditor.getFormatMask().getMask().charAt( j ) ) {
					
				case '3':  // Data jest ustawiona
					pozycja = j;
					j += formatEditor.getFormatMask().getValidUntilValue().length();
					// An empty stored value leaves j where it was, so the slot stays none and
					// every later slot reads the same mask character.
					if( j != pozycja )
						comboTab[i].setSelectedIndex(0);
					
					break;
					
				case '2':  // Kod klienta jest ustawiony
					pozycja = j;
					j += formatEditor.getFormatMask().getCustomerCodeValue().length();
					if( j != pozycja )
						comboTab[i].setSelectedIndex(1);
					
					break;
					
				case '4':  // Rabat jest ustawiony
					pozycja = j;
					j += formatEditor.getFormatMask().getDiscountLevelValue().length();
					if( j != pozycja )
						comboTab[i].setSelectedIndex(2);
					
					break;
									
				case '0':  // Inne jest ustawione
					pozycja = j;
					// The other value has no stored text of its own, so its length is taken from
					// InneTxt. create() fills that field before calling this method for that
					// reason.
					j += InneTxt.getText().length();
					if( j != pozycja )
						comboTab[i].setSelectedIndex(3);
					break;
				}

			}
		}	
	}
	
	/**
	 * Dokument pozwalajacy wpisywac tylko litery 'y', 'm' i 'd' formatu daty
	 */
	private class DataDocument extends PlainDocument{
		
		private static final long serialVersionUID = 1L;
		/**
		 * The field that owns this document; its current text is checked before each insertion.
		 */
		private JTextField tf;
		
		/**
		 * Konstruktor klasy
		 */
		public DataDocument(JTextField as){
			tf = as;
		}
		
		public void insertString(int offs, String str, AttributeSet a){
			
			if (str == null)
				return;

			for (int i=0; i<str.length(); ++i)
		      {
		        // The whole insertion is dropped silently if any character is not 'y', 'm' or 'd'.
		        if ( !(str.charAt(i) == 'y'|str.charAt(i) == 'm'|str.charAt(i) == 'd')) 
		        	return;
		        
		        // The checks look at the text already in the field. Example: "yymmd" accepts
		        // another 'd' and becomes "yymmdd", but a further 'd' is refused because "dd" is
		        // then present.
		        if (str.charAt(i) == 'y' & tf.getText().contains("yyyy"))
		        	return;
		        if (str.charAt(i) == 'm' & tf.getText().contains("mm"))
		        	return;
		        if (str.charAt(i) == 'd' & tf.getText().contains("dd"))
		        	return;
		        
		        // The limit is 8 characters, counting the existing text plus the whole inserted
		        // string.
		        if (tf.getText().length()+str.length()> 8)
		        	return;
		      }
			
			try {
				super.insertString(offs, str, a);
			} catch (BadLocationException e) {

				// On failure the event is logged at INFO level and nothing is inserted.
				locUiToolkit.getLog().logEvent(Level.INFO, Messages.getInstance().getString("TVECustomerCardFormat.Blad_podczas_wpisywania_formatu_daty"), e);
			}

		}
		
		/**
		 * Overriding both update hooks means every accepted change to DataTxt rebuilds the
		 * preview, so DataTxt needs no DocListener.
		 */
		protected void insertUpdate(AbstractDocument.DefaultDocumentEvent y, AttributeSet a){
			super.insertUpdate(y, a);
			Format();
		}
		
		protected void removeUpdate(AbstractDocument.DefaultDocumentEvent y){
			super.removeUpdate(y);
			Format();
		}
	}

	/**
	 * Throws EVisualEditingException with an empty message instead of returning a size.
	 */
	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}


	/**
	 * The container gets a modal, non-resizable, decorated window with no preset location or
	 * sticky component.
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
	public Point getHintLocation() {
		return null;
	}

	@Override
	public void onVisibilitySet(boolean visibility) {
	}

	
	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	/**
	 * Builds the whole form. Order matters here: comboTab and InneTxt must exist before
	 * ustawMaskeWCombo() reads them. Most listeners are attached only after their widgets hold the
	 * stored values.
	 */
	@Override
	public void create(IVisualEditorContainer locCont)
			throws EVisualEditingException {

		this.locCont = locCont;
		
		this.locCont.getContentPane().setLayout (new BorderLayout());
		
		locContext = new TKbdContext();
		
               // Stworzenie panelu przyciskow
               JPanel buttonsPanel = new JPanel (new FlowLayout(FlowLayout.CENTER));
               // Stworzenie buttona "Zaakceptuj"
               okBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
               // Binds the accept shortcut inside locContext, so it takes effect once
               // setKeyboardContext() installs that context.
               okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext, locStdAcceptAll.getKeyText());
               okBtn.setText(Messages.getInstance().getString("TVECustomerCardFormat.Zapisz"));
               okBtn.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent e) {
                                       accept();
                               }
               });

               buttonsPanel.add (okBtn);
               
               // Stworzenie buttona "Anuluj"
               cancelBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
               cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
               cancelBtn.setText(Messages.getInstance().getString("TVECustomerCardFormat.Anuluj"));
               cancelBtn.addActionListener(new ActionListener() {
                               public void actionPerformed(ActionEvent e) {
                            	   // Cancel calls cancel(false). Any EVisualEditingException it
                            	   // throws is ignored here.
                            	   try {
									cancel(false);
								} catch (EVisualEditingException e1) {
								
								}
                               }
               });

               buttonsPanel.add (cancelBtn);
               
               this.locCont.getContentPane().add (buttonsPanel, BorderLayout.SOUTH);
               
               Poz1Combo = new JComboBox(pozycja);
               Poz1Combo.setFont(locConfig.getButtonFont());
               
               Poz2Combo = new JComboBox(pozycja);
               Poz2Combo.setFont(locConfig.getButtonFont());
               
               Poz3Combo = new JComboBox(pozycja);
               Poz3Combo.setFont(locConfig.getButtonFont());
               
               Poz4Combo = new JComboBox(pozycja);
               Poz4Combo.setFont(locConfig.getButtonFont());
               
               // Slot order in comboTab decides part order in Format() and ustawMaskeWCombo().
               comboTab = new JComboBox[4];
               comboTab[0] = Poz1Combo;
               comboTab[1] = Poz2Combo;
               comboTab[2] = Poz3Combo;
               comboTab[3] = Poz4Combo;
               JLabel innaLabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Inna_wartosc"), SwingConstants.LEFT);
                                      
               innaLabel.setFont(locConfig.getLabelFont());
               InneTxt.setFont(locConfig.getTextFieldFont());
               String s = "";
               // The other value is rebuilt as one '?' for each '0' in the stored mask. Example:
               // mask "11000" gives "???", which keeps the part's length for ustawMaskeWCombo().
               for (int i = 0; i < formatEditor.getFormatMask().getMask().length(); ++i) {
                       if (formatEditor.getFormatMask().getMask().charAt(i) == '0') s += '?'; 
               }
               InneTxt.setText(s);
               InneTxt.getDocument().addDocumentListener(new DocListener());
               
               // Runs before the combo listeners below exist, so restoring the slot selections
               // does not call Format() through them.
               ustawMaskeWCombo();
               
               Poz1Combo.addActionListener(new ActionListener(){
                       public void actionPerformed(ActionEvent ev){
                               Format();
                       }               
               });
               Poz2Combo.addActionListener(new ActionListener(){
                       public void actionPerformed(ActionEvent ev){
                               Format();
                       }               
               });
               Poz3Combo.addActionListener(new ActionListener(){
                       public void actionPerformed(ActionEvent ev){
                               Format();
                       }               
               });
               Poz4Combo.addActionListener(new ActionListener(){
                       public void actionPerformed(ActionEvent ev){
                               Format();
                       }               
               });

               // nalayout przedrostka
               JLabel przedrostekLabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Przedrostek"),SwingConstants.LEFT);
               
               przedrostekLabel.setFont(locConfig.getLabelFont());
               PrefixTxt.setFont(locConfig.getTextFieldFont());
               PrefixTxt.setEditable(true);
               // The prefix is filled before its listener is attached, and the same order is used
               // for the customer code and discount fields.
               PrefixTxt.setText(formatEditor.getFormatMask().getPrefixValue());
               PrefixTxt.getDocument().addDocumentListener(new DocListener());
               
               //ustalam ze bedzie to 1 linia
               JTextArea opis = new JTextArea();
               
               Font font = opis.getFont();
               opis.setFont(new Font(font.getName(), font.getStyle() | Font.ITALIC, font.getSize()));
               opis.setBackground(this.locCont.getContentPane().getBackground());
               opis.setForeground(new Color(0, 144, 0)); //  ciemny zielony
               opis.setText(Messages.getInstance().getString("TVECustomerCardFormat.W_ponizsze_pola"));
               opis.setEditable(false);
               opis.setFocusable(false);
               
               // nalayout kod klienta
               JLabel kodKlientaLabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Kod_klienta") + ":",SwingConstants.LEFT);
               kodKlientaLabel.setFont(locConfig.getLabelFont());
               KodKlientaTxt.setFont(locConfig.getTextFieldFont());
               KodKlientaTxt.setText(formatEditor.getFormatMask().getCustomerCodeValue());
   
               KodKlientaTxt.getDocument().addDocumentListener(new DocListener());
               
               // nalayout rabat
               JLabel rabatLabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Rabat") + ":",SwingConstants.LEFT);
               
               rabatLabel.setFont(locConfig.getLabelFont());
               RabatTxt.setFont(locConfig.getTextFieldFont());
               
               RabatTxt.setText(formatEditor.getFormatMask().getDiscountLevelValue());
               RabatTxt.getDocument().addDocumentListener(new DocListener());
               
               // nalayout cyfra kontrolna
               JLabel kontrolaLabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Cyfra_kontrolna"),SwingConstants.LEFT);
               
               kontrolaLabel.setFont(locConfig.getLabelFont());
               kontrolaSpin.setFont(locConfig.getTextFieldFont());
               kontrolaSpin.setVerifyInputWhenFocusTarget(true);
               
               // The stored control value is restored and the spinner starts at its length.
               control = formatEditor.getFormatMask().getControlValue();
               value = control.length();

               model = new SpinnerNumberModel(value,
            		          min,
            		          max,
            		          step); 
               kontrolaSpin.setModel(model);
               // Each spinner change rebuilds control as that many 'k' characters (0 or 1 here)
               // and refreshes the preview.
               model.addChangeListener(new ChangeListener() { 
                 public void stateChanged(ChangeEvent eee) {
                	 control = "";
                	 for(int i = 0; i < ((Integer) model.getValue()).intValue(); ++i){
                		 control +='k';
                	 }
                	 Format();
          		 }
               });
               
               // Wybor formatu daty
               JLabel dataLabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Data_waznosci"),SwingConstants.LEFT);
               
               dataLabel.setFont(locConfig.getLabelFont());
               DataCombo = new JComboBox(daty);
               DataCombo.setFont(locConfig.getButtonFont());
               
               // The filtering document is installed before any text is put into DataTxt, so
               // presets and stored values also pass through it.
               DataTxt.setDocument(new DataDocument(DataTxt));
               DataTxt.setFont(locConfig.getTextFieldFont());
               // Choosing the entry whose text matches the "wlasna" label clears DataTxt and
               // unlocks it for a custom pattern. Any preset copies its text into the field and
               // locks it.
               DataCombo.addActionListener(new ActionListener(){
                       public void actionPerformed(ActionEvent ev){
                               String chosen = (String)((JComboBox)ev.getSource()).getSelectedItem();
                               if(chosen.compareToIgnoreCase(Messages.getInstance().getString("TVECustomerCardFormat.wlasna")) == 0){
                                       DataTxt.setEditable(true);
                                       DataTxt.setFocusable(true);
                                       DataTxt.setText("");
                               }
                               else {
                                       DataTxt.setText(new String(chosen));
                                       DataTxt.setEditable(false);
                                       DataTxt.setFocusable(false);
                               }
                               
                       }               
               });
               // Starts from the first preset; a stored date value below replaces this choice.
               DataCombo.setSelectedIndex(0); 

               // A stored date is first shown as a custom pattern. If it matches a preset
               // (ignoring case), that preset is selected instead and the field is locked.
               // Example: "yymm" selects the preset at index 5, while "dmy" stays custom.
               if(formatEditor.getFormatMask().getValidUntilValue().length() != 0){    // jesli pole daty waznosci nie jest puste

                       DataCombo.setSelectedIndex(DataCombo.getItemCount()-1);
                       DataTxt.setEditable(true);
                       DataTxt.setText(new String(formatEditor.getFormatMask().getValidUntilValue() ));
                               
                       for(int i = 0; i < DataCombo.getItemCount(); ++i ){
                               if(formatEditor.getFormatMask().getValidUntilValue().compareToIgnoreCase((String) DataCombo.getItemAt(i))== 0){
                                       DataTxt.setEditable(false);
                                       DataCombo.setSelectedIndex(i);
                                       break;
                               }
                       }
                       DataCombo.setPreferredSize(new Dimension(30, 2));
                       
                       dataLabel.setFont(locConfig.getLabelFont());
                       DataTxt.setFont(locConfig.getTextFieldFont());
                       DataCombo.setFont(locConfig.getTextFieldFont());
               }
               
               JLabel formatLabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Format"),SwingConstants.LEFT);
               
               formatLabel.setFont(locConfig.getLabelFont());
               FormatTxt.setFont(locConfig.getTextFieldFont());
               FormatTxt.setEditable(false);
               FormatTxt.setFocusable(false);
               
               // nalayout formatu linii Pozycja
               JPanel pozycjaPanel = new JPanel (new SpringLayout());
               pozycjaPanel.add(Poz1Combo);
               pozycjaPanel.add(Poz2Combo);
               pozycjaPanel.add(Poz3Combo);
               pozycjaPanel.add(Poz4Combo);
               TSpringUtilities.makeCompactGrid(pozycjaPanel, 1, 4, 0, 0, 0, 0);
               JLabel pozycjalabel = new JLabel(Messages.getInstance().getString("TVECustomerCardFormat.Pozycja"),SwingConstants.LEFT);

               pozycjalabel.setFont(locConfig.getLabelFont());
               
               JPanel przedrostekPanel = new JPanel (new SpringLayout());
               przedrostekPanel.add(PrefixTxt);
                        TSpringUtilities.makeCompactGrid(przedrostekPanel, 1, 1, 0, 0, 250, 0);
               JPanel kontrolaPanel = new JPanel (new SpringLayout());
               kontrolaPanel.add(kontrolaSpin);
               TSpringUtilities.makeCompactGrid(kontrolaPanel, 1, 1, 0, 0, 280, 0);
               JPanel dataPanel = new JPanel (new SpringLayout());
               dataPanel.add(DataCombo); 
               dataPanel.add(DataTxt);
               TSpringUtilities.makeCompactGrid(dataPanel, 1, 2, 0, 0, 0, 0);
               JPanel druga_polowka = new JPanel(new SpringLayout());
               druga_polowka.add(przedrostekLabel); 
               druga_polowka.add(przedrostekPanel);
               druga_polowka.add(dataLabel);
               druga_polowka.add(dataPanel);
               druga_polowka.add(new JLabel("")); //to entery
               //ustaliłem ze bedzie to jednolinia
               druga_polowka.add(opis);
               druga_polowka.add(kodKlientaLabel);
               druga_polowka.add(KodKlientaTxt);
               druga_polowka.add(rabatLabel);
               druga_polowka.add(RabatTxt);
               druga_polowka.add(innaLabel);
               druga_polowka.add(InneTxt);
               druga_polowka.add(kontrolaLabel);
               druga_polowka.add(kontrolaPanel);
               
               // The rows are computed as component count / 2 with 2 columns, so components must
               // be added in label-field pairs. The empty label keeps opis in its own pair.
               TSpringUtilities.makeCompactGrid(druga_polowka, druga_polowka.getComponentCount()/2, 2, 10, 10, 10, 10);
               
               JPanel pierwsza_polowka = new JPanel(new SpringLayout());
               pierwsza_polowka.add(pozycjalabel); 
               pierwsza_polowka.add(pozycjaPanel);
               
               pierwsza_polowka.add(formatLabel);
               
               pierwsza_polowka.add(FormatTxt);
               TSpringUtilities.makeCompactGrid(pierwsza_polowka, 2, 2, 10, 10, 10, 10);
               
               // The input fields go north, the slots and the preview in the center, and the
               // buttons south.
               this.locCont.getContentPane().add (druga_polowka, BorderLayout.NORTH);
               this.locCont.getContentPane().add (pierwsza_polowka, BorderLayout.CENTER);
               
               this.locCont.setTitle (Messages.getInstance().getString("TVECustomerCardFormat.Format_karty_klienta"));
   
        // Called last, after every widget exists. Cancel stays enabled, so a read-only dialog can
        // still be closed.
        enableDisable(locIsEditable);
		
	}



	@Override
	public void setKeyboardContext() {
        // Installs the shortcut context only after create() has built it.
        if (this.locContext != null) this.locUiToolkit.getKeyboard().setContext(this.locContext);
	}

	@Override
	public void clearKeyboardContext() {
        // Clears the keyboard context whether or not this editor installed one; accept and cancel
        // call it as their last step.
        this.locUiToolkit.getKeyboard().clearContext();
	}
	
	private void enableDisable(boolean _enable){
	      // The null checks let this be called before create() has built the buttons and combos.
	      if(okBtn != null) okBtn.setEnabled(_enable);
	      if(PrefixTxt != null) PrefixTxt.setEditable(_enable);
	      if(DataCombo != null) DataCombo.setEnabled(_enable);
	      if(KodKlientaTxt != null) KodKlientaTxt.setEditable(_enable);
	      if(RabatTxt != null) RabatTxt.setEditable(_enable);
	      if(InneTxt != null) InneTxt.setEditable(_enable);
	      if(kontrolaSpin != null) kontrolaSpin.setEnabled(_enable);
	      if(Poz1Combo != null) Poz1Combo.setEnabled(_enable);
	      if(Poz2Combo != null) Poz2Combo.setEnabled(_enable);
	      if(Poz3Combo != null) Poz3Combo.setEnabled(_enable);
	      if(Poz4Combo != null) Poz4Combo.setEnabled(_enable);
	}

}

/*
 * Swing editor for one barcode format: it builds a modal form whose controls read from and write
 * straight into an IBarcodeFormatEditor, and shows the resulting display format. create must run
 * first. It builds the keyboard context, the save and cancel buttons and the form, and each
 * control listener pushes its value into the editor and usually calls Format() to refresh the
 * read-only format field and the PLU combo. accept and cancel ask for confirmation, then commit or
 * discard the editor's changes, close the container and drop the editor and container references.
 * The prefix field is limited to two digits while typing and clamped to 21..29 when it loses
 * focus.
 */
package pl.com.galnolix.retail.barcodeui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.logging.Level;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IButtonDefinition;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.retail.barcode.EBarcodeException;
import pl.com.galnolix.retail.barcode.IBarcodeFormatEditor;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class JVEBarcodeFormat implements IVisualEditor {
	/**
	 * Container passed to create; it is closed and set back to null by accept and cancel.
	 */
	private IVisualEditorContainer locCont = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Editor whose values the controls display and change; it becomes null once accept succeeds or
	 * cancel is confirmed.
	 */
	private IBarcodeFormatEditor formatEditor	= null;
	private JTextField NazwaTxt			= new JTextField(10);
	private JTextField PrefixTxt		= new JTextField(10);
	private JTextField FormatTxt		= new JTextField(20);
	private JComboBox PLUCombo			= null;
	private JComboBox PrecyzjaCombo		= null;
	private JComboBox CzescCombo		= null;
	private JSlider StalaSlider			= null;

	private TIconedKeyButton okBtn = null;

	private TIconedKeyButton cancelBtn = null;

	private IButtonDefinition locStdAcceptAll = null;

	private IButtonDefinition locStdCancel = null;
	
	private final IUiToolkit locUiToolkit;		
	/**
	 * Created in create, so setKeyboardContext does nothing before create has run.
	 */
	private TKbdContext locContext;

	/** czcionkę dla etykiet formularza zakłada się jako istniejącą. Jeśli oka
		zmienna nie zostanie ustawiona, wtedy zostanie użyta czcionka systemowa **/
	private Font labelFont = null;
	/** czcionkę dla pól najdystowych formularza zakłada się jako istniejącą. Jeśli oka
		zmienna nie zostanie ustawiona, wtedy zostanie użyta czcionka systemowa **/
	private Font textFieldFont = null;

	public JVEBarcodeFormat(IUiToolkit locUiToolkit,
							IBarcodeFormatEditor formatEditor,
							IButtonDefinition locStdAcceptAll,
							IButtonDefinition locStdCancel,
							Font labelFont,
							Font textFieldFont) {
		this.formatEditor = formatEditor;
		this.locStdAcceptAll = locStdAcceptAll;
		this.locStdCancel = locStdCancel;
		this.locUiToolkit = locUiToolkit;
		this.labelFont  = labelFont;
		this.textFieldFont  = textFieldFont;
	}

	/**
	 * Asks for confirmation and returns without change unless the answer is YES. The name field is
	 * copied into the editor only here, not while typing. If setName or acceptChanges throws
	 * EBarcodeException, the error is logged and shown and the dialog stays open with the editor
	 * kept, so the user can correct and retry.
	 */
	private void accept(){
		if ( locUiToolkit.showQuestion(
				Messages.getInstance().getString("JVEBarcodeFormat.Pytanie"),
				Messages.getInstance().getString("JVEBarcodeFormat.Czy_potwierdzasz_wprowadzone_zmiany"))	!= IUiToolkit.AnswerType.YES ) return;
		try{
			formatEditor.setName(NazwaTxt.getText());
			formatEditor.acceptChanges();
		} catch (EBarcodeException e) {
			locUiToolkit.getLog().logEvent(Level.SEVERE,e.getLocalizedMessage(),e);
			locUiToolkit.showErrorMessage(
					Messages.getInstance().getString("JVEBarcodeFormat.Blad"),
					Messages.getInstance().getString("JVEBarcodeFormat.Blad_podczas_zapisu_formatu_kodu")+e.getMessage(),e);
			return;
		}
		// Closing, dropping references and clearing the keyboard context run only after a
		// successful commit.
		if (locCont!=null) locCont.close();
		formatEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Runs the same confirmation as accept, but discards the editor's pending changes instead of
	 * saving them; answering anything but YES leaves the form open and unchanged.
	 */
	public void cancel(boolean force) throws EVisualEditingException {
		if ( locUiToolkit.showQuestion(
				Messages.getInstance().getString("JVEBarcodeFormat.Pytanie"),
				Messages.getInstance().getString("JVEBarcodeFormat.Czy_rezygnujesz_z_wprowadzonych_zmian"))	!= IUiToolkit.AnswerType.YES ) return;
		formatEditor.cancelChanges();
		if (locCont!=null) locCont.close();
		formatEditor = null;
		locCont = null;
		clearKeyboardContext();
	}

	/**
	 * Refreshes the derived display after any editor change. The null check on PLUCombo matters
	 * because Format can run from the prefix document listener during create, before the combo is
	 * built at its later step.
	 */
	private void Format() {
		if (FormatTxt!=null) FormatTxt.setText(formatEditor.getDisplayFormat());
		if (PLUCombo!=null) PLUCombo.setSelectedIndex(formatEditor.getPluGroupIdentifierDefinition().getValueAsDomainIndex());
	}

	/**
	 * Clamps the prefix field into the range 21..29 and writes the result back, which also reaches
	 * the editor through DocListener. For example, "" becomes "21", "35" becomes "29", "05" (value
	 * 5) becomes "21" and "24" stays. Parsing assumes the text holds digits only, which ADocument
	 * enforces while typing.
	 */
	void testPrefix(JTextField locPrefixTxt) {
		String przedrostek			= locPrefixTxt.getText().toString();
		if (przedrostek.length()== 0 ) przedrostek = "21";
		int intPrzedrostek = new Integer(przedrostek).intValue();
		if(intPrzedrostek>29) przedrostek		= "29";
		else if(intPrzedrostek<21) przedrostek	= "21";
		locPrefixTxt.setText(przedrostek);
	}

	/**
	 * Reports no size hint by throwing EVisualEditingException rather than returning a Dimension.
	 */
	public Dimension getHintSize() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	public boolean getHintModal() throws EVisualEditingException {
		return true;
	}

	public boolean getHintResizable() throws EVisualEditingException {
		return false;
	}

	/**
	 * Builds the whole form: buttons in the SOUTH area, an 8x2 label/control grid in the CENTER,
	 * and the window title. Each control is first set from the editor and then wired so that user
	 * changes write back into it.
	 */
	public void create(IVisualEditorContainer locCont)
			throws EVisualEditingException {
		locContext = new TKbdContext();    
		this.locCont = locCont;
		this.locCont.getContentPane().setLayout(new BorderLayout());
		
		JPanel btnPanel = new JPanel(
				new FlowLayout(FlowLayout.CENTER));
		
		// Both buttons are created in locContext, tying them to the keyboard context that
		// setKeyboardContext installs.
		okBtn = locUiToolkit.createIconedKeyButton(locContext, locStdAcceptAll);
		okBtn.setText(Messages.getInstance().getString("JVEBarcodeFormat.Zapisz"));
		okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	accept();
            }
        });
		btnPanel.add(okBtn);
		
		cancelBtn = locUiToolkit.createIconedKeyButton(locContext, locStdCancel);
		cancelBtn.setText(Messages.getInstance().getString("JVEBarcodeFormat.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
            	try {
					cancel(false);
				} catch (EVisualEditingException e1) {
					locUiToolkit.getLog().logEvent(Level.SEVERE,e1.getLocalizedMessage(),e1);
					locUiToolkit.showErrorMessage("Błąd", e1.getLocalizedMessage(), e1);
				}
            }
        });
		btnPanel.add(cancelBtn);
		
		
		this.locCont.getContentPane().add(btnPanel,BorderLayout.SOUTH);

		/** SZCZEGOLY **/
		JLabel NazwaLbl				= new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Nazwa"),SwingConstants.LEFT);
		NazwaLbl.setFont(labelFont);

		// Replacing the document limits the name to 40 characters; it is done before setText so
		// the initial name passes through the same limit.
		NazwaTxt.setDocument(new JTextFieldLimit(40));
		NazwaTxt.setFont(textFieldFont);
		NazwaTxt.setText(formatEditor.getName());
		NazwaTxt.addFocusListener(new Focus(NazwaTxt,false)  );

		JLabel PrefixLbl = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Przedrostek_21_29"),SwingConstants.LEFT);
		PrefixLbl.setFont(labelFont);
		PrefixTxt.setFont(textFieldFont);
		PrefixTxt.setEditable(true);
		// The true flag makes the focus listener clamp the prefix to 21..29 when focus leaves the
		// field.
		PrefixTxt.addFocusListener(new Focus(PrefixTxt,true)  );
		// The digit-only document must be installed before the listener and the text, because
		// setDocument replaces the old document along with any listener registered on it.
		PrefixTxt.setDocument(new ADocument(PrefixTxt));
		PrefixTxt.getDocument().addDocumentListener(new DocListener(PrefixTxt));
		// Because DocListener is already attached, setting the initial text writes the prefix back
		// to the editor and refreshes the format. ADocument rejects a value that is not at most
		// two digits, leaving the field empty, which testPrefix then turns into "21".
		PrefixTxt.setText(formatEditor.getPrefix());

		testPrefix(PrefixTxt);


		JLabel PLULbl = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Dlugosc_czesci_stalej"),SwingConstants.LEFT);
		PLULbl.setFont(labelFont);

		// Slider range 1..8 with one tick per step; its value is used directly as the domain index
		// of the article-number length.
		StalaSlider = new JSlider();
		StalaSlider.setMinimum(1);
		StalaSlider.setMaximum(8);
		StalaSlider.setMajorTickSpacing(1);
		StalaSlider.setMinorTickSpacing(1);
		StalaSlider.setPaintTicks(true);
		StalaSlider.setPaintLabels(true);
		// The value is set before the change listener is attached, so loading the initial value
		// does not write back to the editor.
		StalaSlider.setValue(formatEditor.getArticleNumberLengthDefinition().getValueAsDomainIndex());
		StalaSlider.setFont(textFieldFont);
		StalaSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				formatEditor.getArticleNumberLengthDefinition().setValueAsDomainIndex(StalaSlider.getValue());
				Format();
			}
		});

		JLabel GrupaLbl = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Identyfikator_podgrupy_PLU"),SwingConstants.LEFT);
		GrupaLbl.setFont(labelFont);
		{
			// Combo items are copied from the property domain in order, so a combo index equals
			// the domain index, which is how the listener maps the selection back with
			// setValueAsDomainIndex.
			int count = formatEditor.getPluGroupIdentifierDefinition().getPropertyDomain().getCount();
			String [] strt = new String[count];
			for(int q = 0; q< strt.length ; q++ ){
				strt[q] = formatEditor.getPluGroupIdentifierDefinition().getPropertyDomain().getValueAt(q);
			}

			PLUCombo = new JComboBox(strt);

			// Selection is set before the listener exists, so the initial load does not trigger a
			// write-back.
			PLUCombo.setSelectedIndex(formatEditor.getPluGroupIdentifierDefinition().getValueAsDomainIndex());
			PLUCombo.setFont(textFieldFont);

			PLUCombo.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					JComboBox cb = (JComboBox)e.getSource();
					formatEditor.getPluGroupIdentifierDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
					Format();
				}
			});
			// If the editor's index leaves nothing selected (-1) and there is at least one item,
			// entry 0 is chosen; the listener is already attached, so index 0 is also written into
			// the editor and Format runs.
			if(PLUCombo.getSelectedIndex() == -1 & strt.length > 0){
				PLUCombo.setSelectedIndex(0);
			}

			JLabel SumaLbl = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Dodatkowa_cyfra_kontrolna_w_srodku_kodu"),SwingConstants.LEFT);
			SumaLbl.setFont(labelFont);

			JCheckBox SumaCheck = new JCheckBox();
			// The checkbox reflects the editor's price-verifier flag; toggling it sets the flag
			// and refreshes the format display.
			SumaCheck.setSelected(formatEditor.isPriceVerifier());
			SumaCheck.addActionListener(new ActionListener(){
				public void actionPerformed( ActionEvent e ){
					JCheckBox  checkButton = (JCheckBox)e.getSource();
					formatEditor.setPriceVerifier(checkButton.isSelected());
					Format();
				}
			});



			JLabel CzescLbl = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Czesc_zmienna_zawiera"),SwingConstants.LEFT);
			CzescLbl.setFont(labelFont);
			{
				int count1 = formatEditor.getWeighedPartInterpretationDefinition().getPropertyDomain().getCount();
				String [] strt1 = new String[count1];
				for(int q = 0; q< strt1.length ; q++ ){
					strt1 [q] = formatEditor.getWeighedPartInterpretationDefinition().getPropertyDomain().getValueAt(q);
					Format();
				}
				CzescCombo = new JComboBox(strt1);

				// Same domain-index mapping as the PLU combo; this listener updates the editor but
				// does not call Format.
				CzescCombo.setSelectedIndex(formatEditor.getWeighedPartInterpretationDefinition().getValueAsDomainIndex());
				CzescCombo.setFont(textFieldFont);

				CzescCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JComboBox cb = (JComboBox)e.getSource();
						formatEditor.getWeighedPartInterpretationDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
					}
				});
				// Falls back to the first entry when the editor's index selects nothing, writing
				// index 0 back through the listener above.
				if(CzescCombo.getSelectedIndex() == -1 & strt1.length > 0){
					CzescCombo.setSelectedIndex(0);
				}
			}
			JLabel PrecyzjaLbl = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Precyzja_czesci_zmiennej"),SwingConstants.LEFT);
			PrecyzjaLbl.setFont(labelFont);
			{
				int count2 = formatEditor.getWeighedPartPrecisionDefinition().getPropertyDomain().getCount();
				String [] strt2 = new String[count2];
				for(int q = 0; q< strt2.length ; q++ ){
					strt2 [q] = formatEditor.getWeighedPartPrecisionDefinition().getPropertyDomain().getValueAt(q);
				}
				PrecyzjaCombo = new JComboBox(strt2);

				// Precision choices follow the same pattern: domain order equals combo order, and
				// a change writes the index back and refreshes the format.
				PrecyzjaCombo.setSelectedIndex(formatEditor.getWeighedPartPrecisionDefinition().getValueAsDomainIndex());
				PrecyzjaCombo.setFont(textFieldFont);
				PrecyzjaCombo.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						JComboBox cb = (JComboBox)e.getSource();
						formatEditor.getWeighedPartPrecisionDefinition().setValueAsDomainIndex(cb.getSelectedIndex());
						Format();
					}
				});
				// Falls back to the first entry when nothing is selected, writing index 0 back
				// through the listener above.
				if(PrecyzjaCombo.getSelectedIndex() == -1 & strt2.length > 0){
					PrecyzjaCombo.setSelectedIndex(0);
				}
			}
			JLabel FormatLbl = new JLabel(Messages.getInstance().getString("JVEBarcodeFormat.Format"),SwingConstants.LEFT);
			FormatLbl.setFont(labelFont);
			FormatTxt.setFont(textFieldFont);
			FormatTxt.setText(formatEditor.getDisplayFormat());
			// w tej kontrolce żadne zdarzenia nie muszą przychodzić
			FormatTxt.setEditable(false);
			FormatTxt.setFocusable(false);
			
			// panel trzymający pole przedrostka
			JPanel editPanel =
				new JPanel(new SpringLayout());
			/** dodawanie kontrolek do panelu edit **/
			editPanel.add(PrefixTxt);
			
			// One-cell grid with a 150-pixel horizontal pad around the prefix field.
			TSpringUtilities.makeCompactGrid(editPanel, 
                    1, 1, //rows, cols
                    0, 0,        //initX, initY
                    150, 0);       //xPad, yPad
			
			// dodanie panelu główego podrzędnych kontrolek
			JPanel szczegolyPanel = new JPanel(new SpringLayout());
			szczegolyPanel.add(NazwaLbl);
			szczegolyPanel.add(NazwaTxt);
			szczegolyPanel.add(PrefixLbl);
			szczegolyPanel.add(editPanel);
			szczegolyPanel.add(PLULbl);
			szczegolyPanel.add(StalaSlider);
			szczegolyPanel.add(GrupaLbl);
			szczegolyPanel.add(PLUCombo);
			szczegolyPanel.add(SumaLbl);
			szczegolyPanel.add(SumaCheck);
			szczegolyPanel.add(CzescLbl);
			szczegolyPanel.add(CzescCombo);
			szczegolyPanel.add(PrecyzjaLbl);
			szczegolyPanel.add(PrecyzjaCombo);
			szczegolyPanel.add(FormatLbl);
			szczegolyPanel.add(FormatTxt);
			
			// The grid is 8 rows by 2 columns, so exactly 16 components must be added above, in
			// label/control pairs; adding or removing a row requires changing the row count.
			TSpringUtilities.makeCompactGrid(szczegolyPanel, 
                    8, 2, //rows, cols
                    10, 10,        //initX, initY
                    10, 10);       //xPad, yPad
			/** obecnie layout panelu szczegolyPanel jest poprwany - można go dodać do głównego panela **/
			this.locCont.getContentPane().add(szczegolyPanel,BorderLayout.CENTER);
			// The title combines the localized "Format" text with the name as it was when the
			// dialog opened; later edits to the name field do not update it.
			this.locCont.setTitle(Messages.getInstance().getString("JVEBarcodeFormat.Format")+formatEditor.getName());
		}
	}

	/**
	 * Throws instead of naming a component to focus.
	 */
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	public void setKeyboardContext() {
		if (locContext!=null) locUiToolkit.getKeyboard().setContext(locContext);
	}

	public void clearKeyboardContext() {
		locUiToolkit.getKeyboard().clearContext();
	}

	public void onVisibilitySet(boolean visible) {
	}

	public Point getHintLocation() {
		return null;
	}

	public boolean getHintUndecorated() {
		return false;
	}

	public Component getHintStickyComponent() {
		return null;
	}

	/**
	 * Document that accepts an insertion only if the whole string fits within limit characters; a
	 * longer insertion is dropped entirely, not truncated. For example, with limit 40 and 38
	 * characters present, inserting "abc" gives 41 and nothing is added. With toUppercase set,
	 * accepted text is upper-cased first.
	 */
	private class JTextFieldLimit extends PlainDocument {
		private int limit;
		private boolean toUppercase = false;

		JTextFieldLimit(int limit) {
			super();
			this.limit = limit;
		}

		JTextFieldLimit(int limit, boolean upper) {
			super();
			this.limit = limit;
			toUppercase = upper;
		}

		public void insertString(int offset, String  str, AttributeSet attr)
		throws BadLocationException {
			if (str == null) return;

			if ((getLength() + str.length()) <= limit) {
				if (toUppercase) str = str.toUpperCase();
				super.insertString(offset, str, attr);
			}
		}
	}

	/**
	 * Document for the prefix field that accepts an insertion only if every inserted character is
	 * a digit and the resulting text is at most two characters long.
	 */
	private class ADocument extends PlainDocument
	{
	  private JTextField tf;
	  private static final long serialVersionUID = 1L;

		public ADocument(JTextField locFormatTxt)
		{
	    super();
	    tf=locFormatTxt;
	  }
		public void insertString(int offs, String str, AttributeSet a)
		{
	    if(str==null) return;
	    // Each pass rebuilds the candidate text (current text with the whole string inserted at
	    // offs) and returns without inserting on the first non-digit or if the candidate is longer
	    // than 2. For example, with "2" present, inserting "15" at offset 1 gives "215", which is
	    // rejected, while inserting "5" gives "25", which is accepted.
	    for(int i=0;i<str.length();i++)
	    {
		    String tekst = tf.getText();
			StringBuffer tekst_bufor = new StringBuffer(tekst);
			tekst_bufor.insert(offs,str);
			if (!Character.isDigit(str.charAt(i)))
				{
					return;
				}
			if(tekst_bufor.length()>2) return;
	    }
		try
		{
			super.insertString(offs,str,a);
		}
		catch(BadLocationException ble)
		{
			locUiToolkit.getLog().logEvent(Level.INFO, Messages.getInstance().getString("JVEBarcodeFormat.Blad_podczas_wpisywania_ceny"), ble);
			locUiToolkit.showErrorMessage("Błąd", "JVEBarcodeFormat.Blad_podczas_wpisywania_ceny", ble);
		}
	  }
	}

	/**
	 * Focus behaviour shared by the name and prefix fields: the whole text is selected on entry so
	 * typing replaces it, and with test set the prefix is clamped on exit.
	 */
	private class Focus implements FocusListener {

		JTextField te = null;
		private boolean test = false;

		Focus(JTextField t, boolean tt){
			te = t;
			test =tt;
		}
		public void focusGained(FocusEvent e) {
			if(te == e.getSource() )
			{
				te.selectAll();
			}
		}


		public void focusLost(FocusEvent e) {
			if(te == e.getSource() && test )
			{
				testPrefix(te);
			}
		}
	}

	/**
	 * Pushes the full field text into the editor as the prefix after every insertion or removal
	 * and refreshes the format display. A setText therefore makes at least two calls, the first
	 * usually with an empty or partial value.
	 */
	private class DocListener implements DocumentListener {
		JTextField text;

		public DocListener(JTextField locFormatTxt){
			super();
			text = locFormatTxt;
		}

		public void insertUpdate(DocumentEvent event) {
			formatEditor.setPrefix(text.getText());
			Format();
		}

		public void removeUpdate(DocumentEvent event) {
			formatEditor.setPrefix(text.getText());
			Format();
		}

		/**
		 * Attribute changes carry no text change in a plain document, so nothing is pushed here.
		 */
		public void changedUpdate(DocumentEvent event) {
		}
	}
}

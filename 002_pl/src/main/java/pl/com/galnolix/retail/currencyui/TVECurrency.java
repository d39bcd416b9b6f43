/*
 * Swing dialog that edits one currency record through ICurrencyEditor. The constructor snapshots
 * the editor's name, rate and code. create then builds the form inside the container and pre-fills
 * it from the editor. The name, code, symbol and change-payout controls push every edit straight
 * into the editor, while the rate is read only when saving. accept validates, records changed
 * values in an optional monitoring change set, writes the rate, name and code, and commits; cancel
 * discards through the editor. Both then close the container, null the editor and container
 * references and clear the keyboard context.
 */
package pl.com.galnolix.retail.currencyui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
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
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IExternalAction;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.retail.currency.CurrencyActionException;
import pl.com.galnolix.retail.currency.CurrencyInvalidParameterException;
import pl.com.galnolix.retail.currency.ICurrencyEditor;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TNumberField;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;

public class TVECurrency implements IVisualEditor {

	/**
	 * Set in create and cleared after a save or cancel; accept and cancel close it only when
	 * non-null, but the up/down focus handlers use it without a check.
	 */
	private IVisualEditorContainer locCont = null;

	/**
	 * Model being edited; the field listeners write into it live, and it is set to null once the
	 * dialog closes.
	 */
	private ICurrencyEditor currEditor = null;

	private TIconedKeyButton okBtn = null;

	private TIconedKeyButton cancelBtn = null;

	/**
	 * Code field; its listener mirrors every change into the editor, and the blank-code check in
	 * accept reads that mirrored value.
	 */
	private JTextField KodTxt = null;
	
	private JTextField SymbolTxt = null;

	private JTextField edTxt = null;

	/**
	 * Rate field; it has no listener, so the editor's rate changes only inside accept.
	 */
	private TNumberField KursTxt = null;

	/**
	 * Change-payout checkbox; each state change is written to the editor at once.
	 */
	private JCheckBox ResztaTxt = null;

	private IUiToolkit locUiToolkit = null;

	private IVirtualKey locStdAcceptAll = null;

	private IVirtualKey locStdCancel = null;

	private IVirtualKey locStdUP = null;

	private IVirtualKey locStdDown = null;

	private IVirtualIcon locIconYes = null;

	private IVirtualIcon locIconCancel = null;

	private Font locLblFont = null;

	private Font locTxtFont = null;

	private TKbdContext locContext;

	/**
	 * When false, create disables the inputs and the save button, and accept only shows an info
	 * message.
	 */
	private boolean locIsEditable = true;

	/**
	 * Optional audit change set; null skips all change recording in accept.
	 */
	private TMonChangeSet locMonChangeset = null;

	/**
	 * Baseline captured at construction for the change-set comparisons in accept; with a change
	 * set present it must not be null, because equals is called on it.
	 */
	private String initialName = null;

	private INumber initialRate = null;

	private String initialCode = null;

	/**
	 * Created only when the editor supports external ids, so it stays null otherwise and every use
	 * checks for that.
	 */
	private JTextField ExtIdTxt = null;

	public TVECurrency(IUiToolkit locUiToolkit, ICurrencyEditor currEditor,
			IVirtualKey locStdAcceptAll, IVirtualKey locStdCancel,
			IVirtualKey locStdUP, IVirtualKey locStdDown,
			IVirtualIcon locIconYes, IVirtualIcon locIconCancel,
			Font locLblFont, Font locTxtFont, boolean locIsEditable,
			TMonChangeSet locMonChangeset) {

		this.locUiToolkit = locUiToolkit;
		this.currEditor = currEditor;
		this.locStdAcceptAll = locStdAcceptAll;
		this.locStdCancel = locStdCancel;
		this.locStdDown = locStdDown;
		this.locStdUP = locStdUP;
		this.locIconYes = locIconYes;
		this.locIconCancel = locIconCancel;
		this.locLblFont = locLblFont;
		this.locTxtFont = locTxtFont;
		this.locUiToolkit = locUiToolkit;
		this.locIsEditable = locIsEditable;
		this.locMonChangeset = locMonChangeset;

		// Reads from the editor at once, so currEditor must be non-null and already hold the
		// record when the view is constructed.
		initialName = this.currEditor.getName();
		initialRate = this.currEditor.getRate();
		initialCode = this.currEditor.getCode();

	}

	/**
	 * Validates, logs and commits the edit, stopping at the first failure with the dialog still
	 * open; only a successful commit closes it.
	 */
	private void accept() {

		if (!locIsEditable) {
			showNotEditableMessage();
			return;
		}

		// Checks the editor's code rather than the field; the code field's listener keeps the two
		// in step. A code of only spaces, e.g. "  ", trims to length 0 and is rejected.
		if (currEditor.getCode().trim().length() == 0) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), Messages.getInstance().getString("TVECurrency.Wprowadz_kod_waluty") );
			return;
		}

		if (edTxt.getText().trim().length() == 0) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), Messages.getInstance().getString("TVECurrency.Wprowadz_nazwe_waluty") );
			return;
		}
		// The external id is written before the change set or the rate are touched, so a rejection
		// here returns with nothing logged.
		if(ExtIdTxt != null ){
			try{
				currEditor.setExternalId(ExtIdTxt.getText());
			}catch(CurrencyActionException e){
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), e.getMessage() );
				return;
			}
		}
		// An audit entry is added only where the current value differs from the snapshot; a rate
		// of 4.2500 saved unchanged gives compareTo 0, so no rate entry is added. Logging happens
		// before the commit below.
		if (locMonChangeset != null) {

			if (!initialName.equals(edTxt.getText()))
				locMonChangeset
						.addChange(
								initialName,
								edTxt.getText(),
								TVECurrencyFactory.TMonCurrencyChangeTypes.currencyName);

			if (initialRate.compareTo(KursTxt.getNumber()) != 0)
				locMonChangeset
						.addChange(
								initialRate,
								KursTxt.getNumber(),
								TVECurrencyFactory.TMonCurrencyChangeTypes.currencyRate);

			if (!initialCode.equals(KodTxt.getText()))
				locMonChangeset
						.addChange(
								initialCode,
								KodTxt.getText(),
								TVECurrencyFactory.TMonCurrencyChangeTypes.currencyCode);

		}

		// The rate is written only here because its field has no listener; name and code are
		// written again from the fields, and then acceptChanges commits. Either exception shows
		// the message and keeps the dialog open.
		try {
			currEditor.setRate(KursTxt.getNumber());
			currEditor.setName(edTxt.getText());
			currEditor.setCode(KodTxt.getText());
			currEditor.acceptChanges();
		} catch ( CurrencyInvalidParameterException e) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), e.getMessage() );
			return;
		} catch ( CurrencyActionException e ) {
			locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECurrency.Blad"), e.getMessage() );
			return;
		}
		// Close and release happen only after a successful commit.
		if (locCont != null)
			locCont.close();
		currEditor = null;
		locCont = null;
		clearKeyboardContext();

	}

	/**
	 * The force flag is not read; cancelChanges runs first, followed by the same close and release
	 * steps as a successful accept.
	 */
	@Override
	public void cancel(boolean force) throws EVisualEditingException {
		currEditor.cancelChanges();

		if (locCont != null)
			locCont.close();

		currEditor = null;
		locCont = null;

		clearKeyboardContext();
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		// Offers no size hint; every call throws.
		throw new EVisualEditingException("");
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
	public Point getHintLocation() {
		return null;
	}

	/**
	 * Builds a one-row label/field grid for the external id; the row count is componentCount / 2,
	 * here 2 / 2 = 1.
	 */
	private JPanel createExternalIdPanel( String externalId ){
		JLabel lbl = new JLabel( Messages.getInstance().getString("TVECurrency.Zewnetrzny_identyfikator") );
		JPanel panel = new JPanel( new SpringLayout());	
		
		ExtIdTxt = new JTextField( 10 );		
		// The limiting document is installed before setText, so the initial id is also held to 20
		// characters; a 21-character id is refused as a whole and the field starts empty.
		ExtIdTxt.setDocument( new JTextFieldLimit( 20 ) );
		lbl.setFont( locLblFont );
		ExtIdTxt.setFont( locTxtFont );
				
		ExtIdTxt.setText( externalId );
		
		panel.add( lbl );
		panel.add( ExtIdTxt );
		
		panel.setBorder( BorderFactory.createTitledBorder("") );
		
		TSpringUtilities.makeCompactGrid( panel, 
				panel.getComponentCount() / 2, 2, 
				10, 10, 
				10, 10);
		return panel;
	}
	/**
	 * Must run before setKeyboardContext, which needs the context created here, and before accept,
	 * which reads the fields built here.
	 */
	@Override
	public void create(IVisualEditorContainer locCont)
			throws EVisualEditingException {

		this.locCont = locCont;
		this.locCont.getContentPane().setLayout(new BorderLayout());
		this.locContext = new TKbdContext();

		// South strip holding the save and cancel buttons.
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));

		/* Ok button */
		okBtn = locUiToolkit
				.createIconedKeyButton(
						locIconYes,
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		okBtn.setVirtualKey(locStdAcceptAll.getKeyDefinitions(), locContext,
				locStdAcceptAll.getKeyText());
		okBtn.setText(Messages.getInstance().getString("TVECurrency.Zapisz"));
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accept();
			}
		});
		p.add(okBtn);

		/* Cancel button */
		cancelBtn = locUiToolkit
				.createIconedKeyButton(
						locIconCancel,
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
				locStdCancel.getKeyText());
		cancelBtn.setText(Messages.getInstance().getString("TVECurrency.Anuluj"));
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An EVisualEditingException from cancel is ignored here.
				try {
					cancel(false);
				} catch (EVisualEditingException ex) {
				}
			}
		});
		p.add(cancelBtn);

		this.locCont.getContentPane().add(p, BorderLayout.SOUTH);

		JPanel mainPanel = new JPanel(new SpringLayout());

		JLabel lbl = new JLabel( Messages.getInstance().getString("TVECurrency.Nazwa"), SwingConstants.RIGHT);
		lbl.setFont(locLblFont);
		edTxt = new JTextField(10);
		// The name field is limited to 10 characters, and the limit applies to the initial text as
		// well, so a longer stored name is not inserted.
		edTxt.setDocument(new JTextFieldLimit(10));
		edTxt.setFont(locTxtFont);
		edTxt.setText(currEditor.getName());
		// Every insert or removal copies the whole document text into the editor, so it tracks the
		// field keystroke by keystroke; read and editor exceptions are ignored. changedUpdate
		// reports only attribute changes, which need no mirroring.
		edTxt.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				try {
					currEditor.setName(e.getDocument().getText(0,
							e.getDocument().getLength()));
				} catch (BadLocationException | CurrencyActionException ex) {
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				try {
					currEditor.setName(e.getDocument().getText(0,
							e.getDocument().getLength()));
				} catch (BadLocationException | CurrencyActionException ex) {
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		mainPanel.add(lbl);
		mainPanel.add(edTxt);

		lbl = new JLabel( Messages.getInstance().getString("TVECurrency.Kod"), SwingConstants.RIGHT);
		lbl.setFont(locLblFont);
		mainPanel.add(lbl);
		KodTxt = new JTextField(10);
		KodTxt.setDocument(new JTextFieldLimit(10));
		KodTxt.setFont(locTxtFont);
		KodTxt.setText(currEditor.getCode());
		// Same live mirroring as the name field; the blank-code check in accept depends on it.
		KodTxt.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				try {
					currEditor.setCode(e.getDocument().getText(0,
							e.getDocument().getLength()));
				} catch (BadLocationException | CurrencyActionException ex) {
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				try {
					currEditor.setCode(e.getDocument().getText(0,
							e.getDocument().getLength()));
				} catch (BadLocationException | CurrencyActionException ex) {
				}
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		mainPanel.add(KodTxt);


		lbl = new JLabel( Messages.getInstance().getString("TVECurrency.Symbol"), SwingConstants.RIGHT);
		lbl.setFont(locLblFont);
		mainPanel.add(lbl);
		SymbolTxt = new JTextField(10);
		SymbolTxt.setFont(locTxtFont);
		SymbolTxt.setDocument(new JTextFieldLimit(10));
		SymbolTxt.setText(currEditor.getAbbreviation());
		// The symbol is mirrored into the editor's abbreviation; only BadLocationException is
		// caught, because setAbbreviation declares no checked exception here.
		SymbolTxt.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				try {
					currEditor.setAbbreviation(e.getDocument().getText(0, e.getDocument().getLength()));
				} catch (BadLocationException ex) {
				}
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				try {
					currEditor.setAbbreviation(e.getDocument().getText(0, e.getDocument().getLength()));
				} catch (BadLocationException ex) {
					
				}
				
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		mainPanel.add(SymbolTxt);


		lbl = new JLabel( Messages.getInstance().getString("TVECurrency.Kurs"), SwingConstants.RIGHT);
		lbl.setFont(locLblFont);
		mainPanel.add(lbl);
		KursTxt = locUiToolkit.createDefaultNumberField(4, 10);
		KursTxt.setFont(locTxtFont);
		// Shown with the 0.0000 pattern; the value is read back through getNumber only in accept.
		KursTxt.setText(currEditor.getRate().toStringFormatted("0.0000"));
		KursTxt.setHorizontalAlignment(SwingConstants.RIGHT);
		KursTxt.setEditable(true);
		KursTxt.setFocusable(true);
		mainPanel.add(KursTxt);


		// The empty label fills the left column so the checkbox sits in the right column of the
		// two-column grid.
		lbl = new JLabel("", SwingConstants.RIGHT);

		ResztaTxt = new JCheckBox( Messages.getInstance().getString("TVECurrency.Mozna_wydawac_reszte"),
				currEditor.isChangePayoutAllowed());
		// A ChangeListener also fires on rollover and press, not only on selection, so the editor
		// may receive the same isSelected value several times.
		ResztaTxt.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				currEditor.setChangePayoutAllowed(ResztaTxt.isSelected());

			}
		});
		mainPanel.add(lbl);
		mainPanel.add(ResztaTxt);

		// Five label/control rows (name, code, symbol, rate, change payout); the row count must
		// match the ten components added above.
		TSpringUtilities.makeCompactGrid(mainPanel, 5, 2, 10, 10,10,10);

		JPanel parentPanel = new JPanel(new BorderLayout());
		parentPanel.add(mainPanel, BorderLayout.CENTER);
		
		// The external id panel is added below the main grid only when the editor supports it,
		// which is why ExtIdTxt may be null.
		if( currEditor.isExternalIdSupported() ){
			parentPanel.add( createExternalIdPanel( currEditor.getExternalId() ), BorderLayout.SOUTH );
		}
		
		this.locCont.getContentPane().add(parentPanel, BorderLayout.CENTER);

		this.locCont.setTitle(Messages.getInstance().getString("TVECurrency.Waluta") + currEditor.getName());

		// Runs last because it only affects controls that already exist.
		enableDisable(locIsEditable);
	}

	@Override
	public Component getFocusedComponent() throws EVisualEditingException {
		throw new EVisualEditingException("");
	}

	@Override
	public void setKeyboardContext() {

		// locContext is null until create runs, so before that this method does nothing;
		// afterwards it adds up/down focus actions and hands the context to the keyboard.
		if (locContext != null) {
			locContext.addAction(locStdUP.getKeyDefinitions(),
					new IExternalAction() {

						@Override
						public boolean executeAction(Component component,
								int keyID, KeyEvent e) {

							// Acts only on key release, so holding the key moves focus once; true
							// is returned for every key event id.
							if (keyID == KeyEvent.KEY_RELEASED)
								TVECurrency.this.onBtnUp();

							return true;
						}
					});

			locContext.addAction(locStdDown.getKeyDefinitions(),
					new IExternalAction() {

						@Override
						public boolean executeAction(Component component,
								int keyID, KeyEvent e) {

							if (keyID == KeyEvent.KEY_RELEASED)
								TVECurrency.this.onBtnDown();

							return true;
						}

					});
			locUiToolkit.getKeyboard().setContext(locContext);
		}

	}

	@Override
	public void clearKeyboardContext() {

		locUiToolkit.getKeyboard().clearContext();
	}

	@Override
	public void onVisibilitySet( boolean aBool ){
		
	}

	/**
	 * Relies on locCont, so it works only while the dialog is open.
	 */
	private void onBtnUp() {
		locCont.prevFocus();
	}

	private void onBtnDown() {
		locCont.nextFocus();
	}

	/**
	 * Document that refuses an insertion as a whole, rather than truncating it, when the result
	 * would exceed the limit: with 8 of 10 characters present, typing one is accepted (9), but
	 * pasting three is dropped (11 > 10). Uppercasing is enabled only through the two-argument
	 * constructor.
	 */
	private class JTextFieldLimit extends PlainDocument {

		private static final long serialVersionUID = 1L;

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

		public void insertString(int offset, String str, AttributeSet attr)
				throws BadLocationException {
			// A null string inserts nothing.
			if (str == null) {
				return;
			}

			if ((getLength() + str.length()) <= limit) {
				if (toUppercase) {
					str = str.toUpperCase();
				}
				super.insertString(offset, str, attr);
			}
		}
	}

	@Override
	public boolean getHintUndecorated() {
		return false;
	}

	@Override
	public Component getHintStickyComponent() {
		return null;
	}

	private void showNotEditableMessage() {

		locUiToolkit.showInfoMessage(Messages.getInstance().getString("TVECurrency.Edycja_zablokowana"),
				Messages.getInstance().getString("TVECurrency.Nie_mozna_edytowac_listy_walut") );

	}

	/**
	 * Null checks let this run whether or not the controls exist; the cancel button is not
	 * touched, so it stays usable when flag is false.
	 */
	private void enableDisable(boolean flag){
		if (okBtn != null) {
			okBtn.setEnabled(flag);
		}
		if (KodTxt != null) {
			KodTxt.setEditable(flag);
		}
		if (KursTxt != null) {
			KursTxt.setEditable(flag);
		}
		if (ExtIdTxt != null) {
			ExtIdTxt.setEditable(flag);
		}
		if (edTxt != null) {
			edTxt.setEditable(flag);
		}
		if (SymbolTxt != null) {
			SymbolTxt.setEditable(flag);
		}
		
		if (ResztaTxt != null) {
			ResztaTxt.setEnabled(flag);
		}
	}

}

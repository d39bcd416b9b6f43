/*
 * Modal dialog that lets the user type a license plate and optionally link it to one of the
 * customer's active cards, then adds the plate to the license-plate list editor or updates the
 * selected one. The constructor builds the card choices from the card list editor, keeping each
 * card's original index. create() then builds the keypad, keyboard context and layout, and
 * createPanLicensePlate preloads the stored plate and card when editing. On OK the text is
 * normalized and checked for duplicates, and the chosen card is resolved back through the card
 * list editor. Only after licensePlateAdd or licensePlateSet succeeds is the dialog closed through
 * cancel.
 */
package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomerCardEditor;
import pl.com.galnolix.retail.customers.ICustomerCardListEditor;
import pl.com.galnolix.retail.customers.ICustomerLicensePlateListEditor;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

class TVECustomerLicensePlate implements IVisualEditor {

	private IUiToolkit locUiToolkit = null;
	private TKbdContext locContext = null;
	private IVisualEditorContainer locCont = null;
	private IVisualKeypad virtNumKeypad = null;
	protected IVirtualKey locStdOk = null;
	protected IVirtualKey locStdCancel = null;
	protected IVECustomerListConfig locConfig = null;
	private JTextField txLicensePlate = new JTextField(15);
	private JComboBox<String> cbCardNumber = new JComboBox<String>();
	/**
	 * Runs parallel to the combo box items, so combo position i always describes cbValues entry i.
	 * Entry 0 is the placeholder.
	 */
	private ArrayList<CbValues> cbValues = new ArrayList<CbValues>();
	private boolean locIsNew = false;
	private ICustomerCardListEditor locCardLIstEditor = null;
	private ICustomerLicensePlateListEditor locLicensePlateLIstEditor = null;
	/**
	 * Used to read the plate when editing, passed to licensePlateSet, and passed to isExistNumber
	 * during duplicate checks.
	 */
	private int locLicensePlateSelectedIndex = -1;
	
	TVECustomerLicensePlate(IUiToolkit aUiToolkit, IVECustomerListConfig aEVECustomerConfig,
							ICustomerCardListEditor cardListEditor, ICustomerLicensePlateListEditor licensePlateListEditor,
							boolean isNew, int licensePlateSelectedIndex) {
		
		locUiToolkit = aUiToolkit;
		locConfig = aEVECustomerConfig;
		locStdOk = locConfig.getKeyOk();
		locStdCancel = locConfig.getKeyCancel();
		
		locCardLIstEditor = cardListEditor;
		locLicensePlateLIstEditor = licensePlateListEditor;
		locIsNew = isNew;
		locLicensePlateSelectedIndex = licensePlateSelectedIndex;
		
		// The placeholder goes in first so combo index 0 means no card; its orgIndex of -1 makes
		// the OK listener skip the card lookup.
		cbValues.add(new CbValues(-1, Messages.getInstance().getString("TVECustomerLicensePlate.Brak_przypisania")));
		for (int i=0; i<locCardLIstEditor.getCount(); i++) {
			try {
				// Only cards that are not deleted, invalidated or disabled are offered, and
				// orgIndex keeps their position in the full list. Example: with cards 0, 1 and 2
				// where 1 is disabled, the list becomes [-1, 0, 2], so combo index 2 maps to card
				// 2.
				if (!locCardLIstEditor.isDeleted(i) && !locCardLIstEditor.isInvalidated(i) && !locCardLIstEditor.isDisabled(i)) {
					cbValues.add(new CbValues(i, locCardLIstEditor.getCardCode(i)));
				}
			}
			catch (Exception e) {
				// A failing card is left out and the loop continues with the next one.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void create(IVisualEditorContainer aHint)
			throws EVisualEditingException {
		
		try {
			// The keypad is built first because the keyboard context wraps it when the virtual
			// keyboard is on. It is tied to the plate text field, and any failure is rethrown as
			// EVisualEditingException.
			virtNumKeypad = locUiToolkit.createAlfaNumKeypad(
					null, 
					getFocusedComponent(),
					false, 
					false, 
					false);
		} catch (Exception e) {
			throw new EVisualEditingException(e.getMessage(), e);
		}
		// locContext must exist before createBtnOk and createCancelBtn run, since they bind their
		// keys to it.
		if (locConfig.useVirtualKeyboard()) {
			locContext = new TKbdContext(virtNumKeypad);
		}
		else {
			locContext = new TKbdContext();
		}
		locCont = aHint;
		locCont.getContentPane().setLayout(new BorderLayout());
		if (locIsNew) {
			locCont.setTitle(Messages.getInstance().getString("TVECustomerLicensePlate.Nowy_numer_rejestracyjny"));
		} else {
			locCont.setTitle(Messages.getInstance().getString("TVECustomerLicensePlate.Edycja_numeru_rejestracyjnego"));
		}

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(createPanLicensePlate());
		locCont.getContentPane().add(p1, BorderLayout.NORTH);
		
		if (locConfig.useVirtualKeyboard()) {
			// The keypad fills the centre, with empty side panels as padding around it.
			locCont.getContentPane().add(virtNumKeypad.getKeypadComponent(), BorderLayout.CENTER);
			locCont.getContentPane().add(new JPanel(), BorderLayout.EAST);
			locCont.getContentPane().add(new JPanel(), BorderLayout.WEST);
		}
		
		JPanel p2 = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p2.add(createBtnOk());
		p2.add(createCancelBtn());
		locCont.getContentPane().add(p2, BorderLayout.SOUTH);
	}

	private JPanel createPanLicensePlate() {
		
		String regNumberOrg = null;
		String cardCode = null;
		
		// In edit mode the stored plate text and card code are loaded. If ECustomerException is
		// thrown, the field stays empty and no card is preselected.
		if (!locIsNew) {
			try {
				regNumberOrg = locLicensePlateLIstEditor.licensePlateGetNumberOrg(locLicensePlateSelectedIndex);
				cardCode = locLicensePlateLIstEditor.licensePlateGetCustomerCardCode(locLicensePlateSelectedIndex);
				
				txLicensePlate.setText(regNumberOrg);
			}
			catch (ECustomerException e) {
				e.printStackTrace();
			}
		}
		
		for (int i=0; i<cbValues.size(); i++) {
			cbCardNumber.addItem(cbValues.get(i).cardCode);
			// Matching ignores case. If the stored card is not among the active ones, the combo
			// keeps the first item added, the placeholder.
			if (cardCode != null) {
				if (cardCode.equalsIgnoreCase(cbValues.get(i).cardCode)) {
					cbCardNumber.setSelectedIndex(i);
				}
			}
		}
		
		// Only the placeholder means there are no active cards to choose from, so the combo is
		// disabled.
		if (cbValues.size() == 1) {
			cbCardNumber.setEnabled(false);
		}
		
		JPanel panel = new JPanel(new SpringLayout());
		JLabel lb = new JLabel(Messages.getInstance().getString("TVECustomerLicensePlate.Numer_rejestracyjny"));
		panel.add(lb);
		panel.add(txLicensePlate);
		lb = new JLabel(Messages.getInstance().getString("TVECustomerLicensePlate.Przypisana_karta"));
		panel.add(lb);
		panel.add(cbCardNumber);	
		// Two components per row, so four components give two rows of label and field.
		TSpringUtilities.makeCompactGrid(panel, panel.getComponentCount()/2, 2, 10, 5, 5, 5);

		return panel;
	}

	private TIconedKeyButton createBtnOk() {
		TIconedKeyButton btnOk = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		// Binds the configured OK key to this button within this dialog's keyboard context.
		btnOk.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
		btnOk.setText(Messages.getInstance().getString("TVECustomer.Zapisz"));
		btnOk.addActionListener(new TBtnOkListener());
		return btnOk;
	}

	private TIconedKeyButton createCancelBtn() {
		TIconedKeyButton btnCancel = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
		btnCancel.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
		btnCancel.setText(Messages.getInstance().getString("TVECustomer.Anuluj"));
		btnCancel.addActionListener(new TBtnCancelListener());
		return btnCancel;
	}

	@Override
	public Dimension getHintSize() throws EVisualEditingException {
		return null;
	}

	@Override
	public Point getHintLocation() {
		return null;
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
	public Component getFocusedComponent() throws EVisualEditingException {
		// The plate field receives focus and is also the target the keypad was created for.
		return txLicensePlate;
	}

	@Override
	public void setKeyboardContext() {
		locUiToolkit.getKeyboard().setContext(locContext);
	}

	@Override
	public void clearKeyboardContext() {
	}

	@Override
	public void onVisibilitySet(boolean Value) {
	}

	@Override
	public void cancel(boolean aIsHintClosing)
			throws EVisualEditingException {
		// Closes the container and drops the reference, so a second call does not close it again.
		if (locCont != null) {
			locCont.close();
		}
		locCont = null;
		clearKeyboardContext();
	}
	
	private class TBtnCancelListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				cancelAction();
				cancel(false);
			} catch (EVisualEditingException ee) {
				ee.printStackTrace();
			}
		}

		private void cancelAction() {
		}
	}
	
	private class TBtnOkListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			
			// The raw text is stored as typed, and the normalized form is used for the duplicate
			// check and stored alongside it.
			String regNumberOrg = txLicensePlate.getText();
			String regNumberParse = locLicensePlateLIstEditor.formatLicensePlate(regNumberOrg);
			
			// On a duplicate an error is shown and the dialog stays open for correction.
			if (!validate(regNumberParse)) {
				return;
			}
			
			// Stays 0, with null cardCode and cardId, when the placeholder is chosen, there are no
			// cards, or the lookup below throws before the flag is set.
			int isCardAssigned = 0;
			String cardCode = null;
			Integer cardId = null;
			if (cbValues.size() > 1) {
				if (cbValues.get(cbCardNumber.getSelectedIndex()).orgIndex >= 0) {
					try {
						int indexCard = cbValues.get(cbCardNumber.getSelectedIndex()).orgIndex;
						ICustomerCardEditor customerCard = locCardLIstEditor.getItemEditor(indexCard);
						// A card without an id still supplies its code, but cardId stays null.
						if (customerCard.getId() != null && !customerCard.getId().isNull()) {
							cardId = TUdrIdFactory.createIdFactory().getIntFromId(customerCard.getId());
						}
						cardCode = customerCard.getCardCode();
						isCardAssigned = 1;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
			
			try {
				// A new plate is appended; otherwise the entry at the selected index is replaced.
				if (locIsNew) {
					locLicensePlateLIstEditor.licensePlateAdd(regNumberOrg, regNumberParse, isCardAssigned, cardCode, cardId);
				}
				else {
					locLicensePlateLIstEditor.licensePlateSet(regNumberOrg, regNumberParse, isCardAssigned, cardCode, cardId, locLicensePlateSelectedIndex);
				}
				
				// The dialog closes only after the list editor call returns. An
				// EVisualEditingException from either call is printed instead.
				cancel(false);
			} catch (EVisualEditingException ex) {
				ex.printStackTrace();
			}
		}

		private boolean validate(String aRegNumber) {
			// Compares the normalized number against the list, with the edited plate's index
			// passed along.
			if (locLicensePlateLIstEditor.isExistNumber(aRegNumber, locLicensePlateSelectedIndex)) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomerLicensePlate.Blad"),
					Messages.getInstance().getString("TVECustomerLicensePlate.Wybrany_kontrahent_posiada_juz_taki_numer_rejestracyjny"));
				return false;
			}
			return true;
		}
	}
	
	/**
	 * Pairs the text shown in the combo with the card's index in the card list editor.
	 */
	private class CbValues {
		int orgIndex = 0;
		String cardCode = "";
	
		public CbValues(int orgIdx, String code) {
			orgIndex = orgIdx;
			cardCode = code;
		}
	}
}

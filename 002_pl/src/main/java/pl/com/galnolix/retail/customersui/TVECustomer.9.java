package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.logging.Level;
import javax.swing.JCheckBox;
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
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.monitoring.TMonChangeSet;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.retail.customers.ECustomerEditingException;
import pl.com.galnolix.retail.customers.ICustomerCardEditor;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

/**
 * Customer editor. The nested card editor reads its config, virtual keys, customer editor,
 * discount-rule flag and change set, so these must be set before a card editor is created.
 */
public class TVECustomer implements IVisualEditor {

	protected TKbdContext locContext;

	protected IVisualEditorContainer locCont = null;

	protected ICustomerEditor custEditor = null;

	protected IVirtualKey locStdCancel = null;
	protected IVirtualKey locStdOk = null;

	protected IVirtualKey locCursorUp = null;
	protected IVirtualKey locCursorDown = null;

	protected TIconedKeyButton okBtn;
	protected TIconedKeyButton cancelBtn;

	protected IUiToolkit locUiToolkit = null;
	protected IVECustomerListConfig locConfig = null;

	private boolean customerCardWithLetters = false;

	private TMonChangeSet locMonChangeset = null;

	private boolean supportDiscountRule = false;

	/**
	 * Editor of a single customer card, with keypad and barcode / magnetic card
	 * input.
	 */
	class TVECustomerCard implements IVisualEditor, BarcodeListener, IMsrListener {
		protected JPanel cardPanUpDown = null;
		protected IVisualKeypad cardKeypad = null;
		protected TBarcodeEventQueue barcodesPending = new TBarcodeEventQueue();
		protected ICustomerCardEditor editor;
		protected EditorType type = EditorType.NEW;
		protected IVisualEditorContainer locCont = null;

		protected final IUiToolkit locUiToolkit;

		/**
		 * Shadows the outer field of the same name; only the constructor argument decides the
		 * keypad type here.
		 */
		private boolean customerCardWithLetters = false;

		protected TIconedKeyButton okBtn = null;
		protected TIconedKeyButton cancelBtn = null;

		JLabel lKodCard;
		JLabel lKodClient;
		JLabel lData;
		JLabel lIsActive;
		JLabel lDiscountLevelCard;
		JLabel lAccount;

		JTextField tfKodCard;
		JTextField tfKodClient;
		JTextField tfData;
		JCheckBox cIsActive;

		JComboBox<String> cbDiscountLevelCard = null;
		JComboBox<String> cbAccount = null;

		ArrayList<TCustomerAccountLevelValues> cbDiscountAccountValues = null;

		protected TIconedKeyButton cardBtnUp;
		protected TIconedKeyButton cardBtnDown;

		protected boolean supportCustomerAccounts = false;
		protected boolean supportMultipleCustomerAccounts = false;
		protected TKbdContext locContext;
		private ArrayList<Integer> cbDiscountLevelValues;

		/**
		 * Asks the container to move focus back, then points the keypad at whatever now has focus,
		 * so keypad input follows the cursor buttons.
		 */
		protected void onBtnUpCard() {
			Component component = locCont.prevFocus();
			cardKeypad.setTargetComponent(component);
		}

		/**
		 * Same as onBtnUpCard, moving focus forward.
		 */
		protected void onBtnDownCard() {
			Component component = locCont.nextFocus();
			cardKeypad.setTargetComponent(component);
		}

		public TVECustomerCard(IUiToolkit pUiToolkit, ICustomerCardEditor pEditor,
			boolean customerCardWithLetters, EditorType pEditorType, boolean pCustomerAccounts,
			boolean pMultipleCustomerAccounts) {

			editor = pEditor;

			locUiToolkit = pUiToolkit;

			this.customerCardWithLetters = customerCardWithLetters;

			type = pEditorType;
			supportCustomerAccounts = pCustomerAccounts;
			supportMultipleCustomerAccounts = pMultipleCustomerAccounts;
		}

		/**
		 * Closes the container, discards editor changes and detaches the keyboard, barcode and MSR
		 * listeners. Safe to call after the container is already gone.
		 */
		@Override
		public void cancel(boolean silence) throws EVisualEditingException {
			if (locCont != null) {
				locCont.close();
			}

			editor.cancelChanges();

			locCont = null;

			clearKeyboardContext();
		}

		@Override
		public void clearKeyboardContext() {
			locUiToolkit.getKeyboard().clearContext();

			locConfig.getBcdReader().removeAllBarcodeListeners();
			locConfig.getMsrReader().removeAllMsrListeners();
		}

		@Override
		public void create(IVisualEditorContainer pCont) throws EVisualEditingException {
			locCont = pCont;

			locCont.getContentPane().setLayout(new BorderLayout());

			// keypad Panel

			JPanel keypadPan = new JPanel(new BorderLayout());

			// getFocusedComponent() returns null here, so the keypad starts without a target until
			// the last steps of create. The keyboard context is built from this keypad and must
			// exist before any button gets its virtual key.
			try {
				if (customerCardWithLetters) {
					cardKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(),
						false, false, false);
				} else {
					cardKeypad = locUiToolkit.createNumKeypad(null, getFocusedComponent(), false,
						false, false);
				}

				locContext = new TKbdContext(cardKeypad);
				keypadPan.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);
			} catch (Exception e) {
				throw new EVisualEditingException(e.getMessage(), e);
			}

			// cursor buttons panel

			cardPanUpDown = new JPanel(new SpringLayout());

			// BtnUp

			cardBtnUp = locUiToolkit.createIconedKeyButton(
				locConfig.getIconCursorUp(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			cardBtnUp.setVirtualKey(locCursorUp.getKeyDefinitions(), locContext, "");
			cardBtnUp.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onBtnUpCard();
				}
			});

			// BtnDown

			cardBtnDown = locUiToolkit.createIconedKeyButton(
				locConfig.getIconCursorDown(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			cardBtnDown.setVirtualKey(locCursorDown.getKeyDefinitions(), locContext, "");
			cardBtnDown.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					onBtnDownCard();
				}
			});

			cardPanUpDown.add(cardBtnUp);
			cardPanUpDown.add(cardBtnDown);

			TSpringUtilities.makeCompactGrid(cardPanUpDown, 1, cardPanUpDown.getComponentCount(),
				5, 5, 5, 5);

			keypadPan.add(cardPanUpDown, BorderLayout.NORTH);
			keypadPan.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);

			locCont.getContentPane().add(keypadPan, BorderLayout.EAST);

			// buttons panel
			JPanel buttonPan = new JPanel(new FlowLayout(FlowLayout.CENTER));

			// BtnOK

			okBtn = locUiToolkit.createIconedKeyButton(
				locConfig.getIconYes(),
				TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

			okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
			okBtn.setText(Messages.getInstance().getString("TVECustomer.Zapisz")); // Zapisz
			okBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					accept();
				}
			});

			// BtnCancel

			if (supportCustomerAccounts) {
				// A saved card being edited with accounts enabled gets no save button. Its only
				// button closes the editor, using the OK icon and key, yet still goes through
				// cancel() and discards changes.
				if ((type == EditorType.EDIT) && editor.isCardSaved()) {
					cancelBtn = locUiToolkit.createIconedKeyButton(
						locConfig.getIconYes(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

					cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Zamknij"));
					cancelBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());

				} else {
					buttonPan.add(okBtn);

					cancelBtn = locUiToolkit.createIconedKeyButton(
						locConfig.getIconCancel(),
						TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

					cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Anuluj")); // Anuluj
					cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
						locStdCancel.getKeyText());
				}
			} else {
				buttonPan.add(okBtn);

				cancelBtn = locUiToolkit.createIconedKeyButton(
					locConfig.getIconCancel(),
					TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);

				cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Anuluj")); // Anuluj
				cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext,
					locStdCancel.getKeyText());
			}

			cancelBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A cancel failure is ignored; the button has nowhere to report it.
					try {
						cancel(true);
					} catch (EVisualEditingException ee) {
					}
				}
			});

			buttonPan.add(cancelBtn);

			locCont.getContentPane().add(buttonPan, BorderLayout.SOUTH);

			// labels and fields
			lKodCard = new JLabel(Messages.getInstance().getString("TVECustomer.Kod_karty"));
			lKodClient = new JLabel(Messages.getInstance().getString("TVECustomer.Kod_klienta"));
			lData = new JLabel(Messages.getInstance().getString("TVECustomer.Data_waznosci"));
			lIsActive = new JLabel(Messages.getInstance().getString("TVECustomer.Nieaktywna"));
			lDiscountLevelCard = new JLabel();
			lAccount = new JLabel(Messages.getInstance().getString("TVECustomer.Konto_lojalnosciowe"));

			tfKodCard = new JTextField(16);
			tfKodCard.setText(editor.getCardCode());
			tfKodCard.addFocusListener(new TCardFocusListener());

			tfKodClient = new JTextField(16);
			tfKodClient.setEnabled(false);

			tfData = new JTextField("");
			tfData.addFocusListener(new TCardFocusListener());

			cIsActive = new JCheckBox();

			// Leaving the card field pushes the code into the editor and refreshes the read-only
			// customer code derived from it.
			tfKodCard.addFocusListener(new FocusListener() {
				@Override
				public void focusLost(FocusEvent e) {
					editor.setCardCode(tfKodCard.getText());
					tfKodClient.setText(editor.getCustomerCode());
				}

				@Override
				public void focusGained(FocusEvent e) {
				}
			});

			// data setup
			editor.setCardCode(tfKodCard.getText());
			tfKodClient.setText(editor.getCustomerCode());
			// Checked means disabled, matching the "inactive" label.
			cIsActive.setSelected(editor.isDisabled());
			tfData.setText(editor.getValidUntil() != null ? editor.getValidUntil().toStringFormatted(
				"dd.MM.yyyy") : "");

			JPanel fieldsPan = new JPanel(new SpringLayout());

			// fields panel setup
			fieldsPan.add(lKodCard);
			fieldsPan.add(tfKodCard);

			fieldsPan.add(lData);
			fieldsPan.add(tfData);

			// With accounts enabled the inactive checkbox is hidden and accept() never writes the
			// disabled flag.
			if (!supportCustomerAccounts) {
				fieldsPan.add(lIsActive);
				fieldsPan.add(cIsActive);
			}

			fieldsPan.add(lKodClient);
			fieldsPan.add(tfKodClient);

			cbDiscountLevelCard = new JComboBox<>();
			cbDiscountLevelValues = new ArrayList<>();

			// Item text equals its index, so the selected index is the card type. That gives 0..9,
			// or 0..99 with accounts and the discount rule. A card type outside the range matches
			// nothing, leaves the first item selected and would be saved as 0.
			int discLevelSize = 10;
			if (supportCustomerAccounts && supportDiscountRule) {
				discLevelSize = 100;
			}

			for (int i = 0; i < discLevelSize; i++) {
				String tn = String.valueOf(i);
				cbDiscountLevelValues.add(new Integer(tn));
				cbDiscountLevelCard.addItem(tn);
				if (tn.equalsIgnoreCase(String.valueOf(editor.getCardType()))) {
					cbDiscountLevelCard.setSelectedIndex(i);
				}
			}

			cbDiscountLevelCard.setEnabled(false);

			fieldsPan.add(lDiscountLevelCard);
			fieldsPan.add(cbDiscountLevelCard);

			if (supportCustomerAccounts) {
				cbDiscountAccountValues = new ArrayList<>();

				// A failure while reading the account list is only printed, leaving the entries
				// read so far.
				if (custEditor.getAccountListDef().getAccountCount() > 0) {
					try {
						for (int i = 0; i < custEditor.getAccountListDef().getAccountCount(); i++) {
							cbDiscountAccountValues.add(new TCustomerAccountLevelValues(
								custEditor.getAccountListDef().getAccountId(i),
								custEditor.getAccountListDef().getAccountName(i),
								custEditor.getAccountListDef().getAccountType(i).intValue()));
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Without defined accounts a single placeholder with a null identifier is
					// offered, so the index lookup in accept() always finds an entry.
					UdrIdentifier id = TUdrIdFactory.createIdFactory().createNullIdentifier();

					cbDiscountAccountValues.add(new TCustomerAccountLevelValues(id, "Konto 0", 1));
				}

				cbAccount = new JComboBox<>();

				for (int i = 0; i < cbDiscountAccountValues.size(); i++) {
					cbAccount.addItem(cbDiscountAccountValues.get(i).getName());
				}

				// With one entry, index 0 is the only choice. Otherwise the card's account is
				// preselected by identifier, and index 0 stays selected if none matches.
				if (cbDiscountAccountValues.size() > 1) {
					try {
						UdrIdentifier accId = editor.getAccountId();

						if ((accId != null) && (!accId.isNull())) {

							for (int i = 0; i < cbDiscountAccountValues.size(); i++) {

								if (cbDiscountAccountValues.get(i).getId().compareUdr(accId) == 0) {
									cbAccount.setSelectedIndex(i);

									break;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The account cannot be changed once the card is saved.
				if ((cbDiscountAccountValues.size() <= 1) || editor.isCardSaved()) {
					cbAccount.setEnabled(false);
				}

				fieldsPan.add(lAccount);
				fieldsPan.add(cbAccount);
			}

			// if unsaved new card and active - then change is ok
			// if saved card, or inactive card - then change is not possible
			if (supportCustomerAccounts) {
				if (editor.isCardSaved() || editor.isDisabled()) {
					tfData.setEnabled(false);
					tfKodCard.setEnabled(false);
					cbDiscountLevelCard.setEnabled(false);
				} else {
					tfKodCard.setEnabled(true);
					tfData.setEnabled(true);
					cbDiscountLevelCard.setEnabled(true);
				}
			}

			// Every row adds a label and a field, so the count is always even. For example, five
			// pairs without accounts give a 5 x 2 grid.
			TSpringUtilities.makeCompactGrid(fieldsPan, fieldsPan.getComponentCount() / 2, 2,
				10, 10, 10, 10);

			locCont.getContentPane().add(fieldsPan, BorderLayout.CENTER);

			if (type == EditorType.EDIT) {
				locCont.setTitle(Messages.getInstance().getString("TVECustomer.Edycja_karty_kontrahenta"));
			} else {
				locCont.setTitle(Messages.getInstance().getString("TVECustomer.Nowa_karta_kontrahenta"));
			}

			// Only now does the keypad get a target, because the card code field exists at this
			// point.
			cardKeypad.setTargetComponent(tfKodCard);

			setTextComponent();
		}

		private void setTextComponent() {
			if (supportDiscountRule) {
				lDiscountLevelCard.setText(Messages.getInstance().getString("TVECustomer.Typ_karty"));

			} else {
				lDiscountLevelCard.setText(Messages.getInstance().getString("TVECustomer.Poziom_rabatu_karty")); // Poziom rabatu karty
			}

		}

		@Override
		public Component getFocusedComponent() throws EVisualEditingException {

			return null;
		}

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

		/**
		 * Always throws; no size hint is offered.
		 */
		@Override
		public Dimension getHintSize() throws EVisualEditingException {
			throw new EVisualEditingException("");

		}

		@Override
		public void onVisibilitySet(boolean visible) {
		}

		/**
		 * All other barcode and MSR listeners are removed first, so scans go to this card editor
		 * only.
		 */
		@Override
		public void setKeyboardContext() {
			if (locContext != null) {
				locUiToolkit.getKeyboard().setContext(locContext);
			}

			locConfig.getBcdReader().removeAllBarcodeListeners();
			locConfig.getBcdReader().registerBarcodeListener(this);

			locConfig.getMsrReader().removeAllMsrListeners();
			locConfig.getMsrReader().registerMsrListener(this);
		}

		/**
		 * The expiry date is parsed first, so an empty or badly formatted date stops saving before
		 * any other check.
		 */
		protected void accept() {
			IDateTime expDate = getExpireDate();

			if (expDate == null) {
				return;
			}

			// Uniqueness is checked only for unsaved cards, for the period from now to the expiry
			// date. If the check itself fails, the error is printed and saving goes on.
			if (!editor.isCardSaved()) {
				try {
					if (editor.checkCardCodeIsExists(tfKodCard.getText(),
						TDateTimeFactory.createDateTime(),
						expDate)) {

						locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Numer_karty_musi_byc_unikalny"),
							Messages.getInstance().getString("TVECustomer.Numer_karty_musi_byc_unikalny"));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (tfKodCard.getText().length() == 0) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Nie_wprowadzono_numeru_karty"),
					Messages.getInstance().getString("TVECustomer.Nie_wprowadzono_numeru_karty"));
				return;
			}

			editor.setValidUntil(expDate);

			// These comparisons run before setCardCode below, so the editor still holds the code
			// it had before this save. A null change set means no changes are recorded.
			if (locMonChangeset != null) {
				if (!editor.getCardCode().equals(tfKodCard.getText())) {
					locMonChangeset.addChange(editor.getCardCode(),
						tfKodCard.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.cardCode);
				}

				if (editor.isDisabled() != cIsActive.isSelected()) {
					locMonChangeset.addChange(editor.getCardCode(),
						tfKodCard.getText(),
						TVECustomerFactory.TMonCustomerChangeTypes.cardDisabled);
				}
			}

			try {

				// Validity always restarts at today's date, without time.
				editor.setValidFrom(TDateTimeFactory.createDateTime().asDateOnly());

				if (supportCustomerAccounts) {
					editor.setAccountId(cbDiscountAccountValues.get(cbAccount.getSelectedIndex()).getId());
					editor.setAccountType(cbDiscountAccountValues.get(cbAccount.getSelectedIndex()).getAccountType());
					editor.setAccountName(cbDiscountAccountValues.get(cbAccount.getSelectedIndex()).getName());
				} else {
					editor.setDisabled(cIsActive.isSelected());
				}

				// The card type is read by index from the list built in create, one to one with
				// the combo items.
				editor.setCardType(cbDiscountLevelValues.get(cbDiscountLevelCard.getSelectedIndex()).intValue());
				editor.setCardCode(tfKodCard.getText());
				editor.acceptChanges();

			} catch (ECustomerEditingException e) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad_podczas_zapisu_kodu_karty_klienta"),
					e.getMessage());
			} catch (EInvalidDateTimeException e) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Blad_podczas_zapisu_kodu_karty_klienta"),
					e.getMessage());
			}

			if (locCont != null) {
				locCont.close();
			}

			locCont = null;

			clearKeyboardContext();
		}

		private IDateTime getExpireDate() {
			try {
				// Same pattern as the date shown in create, so an unchanged field parses back.
				return TDateTimeFactory.createDateTime("dd.MM.yyyy", tfData.getText());
			} catch (EInvalidDateTimeException e) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Nieprawidlowy_format_daty"),
					Messages.getInstance().getString("TVECustomer.Nieprawidlowy_format_daty_1"));
				return null;
			}
		}

		/**
		 * The scanner is paused before the code is applied. The update is queued and run on the
		 * Swing event thread, and the runnable leaves the pending queue even if applying the code
		 * fails, so anyBarcodeWaitingInQueue() counts only codes not yet applied.
		 */
		@Override
		public boolean notifyBarcode(final String pCodeRead) {
			locConfig.getBcdReader().pauseScanner(true);

			Runnable runnable = new Runnable() {
				@Override
				public void run() {

					try {
						locUiToolkit.getLog().logEvent(Level.FINE,
							"TVECustomerCard.notifyBarcode(): " + pCodeRead);

						tfKodCard.setText(pCodeRead);
						editor.setCardCode(tfKodCard.getText());
						tfKodClient.setText(editor.getCustomerCode());
					} finally {
						barcodesPending.removeBarcodeFromQueue(this);
					}
				}
			};

			barcodesPending.addBarcodeToQueue(runnable);

			EventQueue.invokeLater(runnable);

			return true;
		}

		/**
		 * Only track 2 is used as the card code. It is applied on the Swing event thread, like
		 * barcodes.
		 */
		@Override
		public void notifyTrackRead(String pTrack1, String pTrack2, String pTrack3, String pTrack4) {
			EventQueue.invokeLater(new Runnable() {
				@Override
				public void run() {
					tfKodCard.setText(pTrack2);
					editor.setCardCode(tfKodCard.getText());
					tfKodClient.setText(editor.getCustomerCode());
				}
			});
		}

		@Override
		public boolean getHintUndecorated() {

			return false;
		}

		@Override
		public Component getHintStickyComponent() {
			return null;
		}

		private class TCustomerAccountLevelValues {
			private String name = null;
			private UdrIdentifier id = null;
			private Integer accountType = null;

			public TCustomerAccountLevelValues(UdrIdentifier pId, String pName, int pLevel) {
				this.name = pName;
				this.id = pId;
				this.accountType = pLevel;
			}

			public String getName() {
				return name;
			}

			public UdrIdentifier getId() {
				return id;
			}

			public Integer getAccountType() {
				return accountType;
			}
		}

		/**
		 * Keypad input goes to the field that has focus and to nothing once it loses focus.
		 */
		protected class TCardFocusListener implements FocusListener {
			@Override
			public void focusGained(FocusEvent evt) {
				cardKeypad.setTargetComponent(evt.getComponent());
			}

			@Override
			public void focusLost(FocusEvent evt) {
				cardKeypad.setTargetComponent(null);
			}
		}
	}

	/**
	 * Adds happen in notifyBarcode and removals on the Swing event thread, hence every method is
	 * synchronized.
	 */
	public class TBarcodeEventQueue {

		protected ArrayList<Runnable> barcodesPending = new ArrayList<>();

		public synchronized void addBarcodeToQueue(Runnable pBarcode) {
			barcodesPending.add(pBarcode);
		}

		/**
		 * Removal matches the runnable by equals, which for the anonymous runnables used here
		 * means identity.
		 */
		public synchronized void removeBarcodeFromQueue(Runnable pBarcode) {
			barcodesPending.remove(pBarcode);
		}

		public synchronized boolean anyBarcodeWaitingInQueue() {

			if (barcodesPending.size() != 0) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Controls the window title and whether a saved card opens with a close-only button.
	 */
	enum EditorType {
		EDIT, NEW
	}
}

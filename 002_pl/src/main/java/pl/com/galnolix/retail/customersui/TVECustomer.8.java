package pl.com.galnolix.retail.customersui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.table.AbstractTableModel;

import pl.com.galnolix.appbasegui.EVisualEditingException;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.appbasegui.TKbdContext;
import pl.com.galnolix.barcodereader.BarcodeListener;
import pl.com.galnolix.keyboard.IVirtualKey;
import pl.com.galnolix.msrreader.IMsrListener;
import pl.com.galnolix.retail.customers.ECustomerException;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.TCustomerBankAccount;
import pl.com.galnolix.retail.customers.TCustomerBankAccountListEditor;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;
import pl.com.galnolix.utilities.swing.fields.TSpringUtilities;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TVECustomer implements IVisualEditor {

	protected IVisualEditorContainer locCont = null;
	protected ICustomerEditor custEditor = null;
	protected IVirtualKey locStdCancel = null;
	protected IVirtualKey locStdOk = null;
	protected IUiToolkit locUiToolkit = null;
	protected IVECustomerListConfig locConfig = null;

	private boolean supportCustomerAccount = false;

	enum EditorType {EDIT, NEW};

	private class TCustomerBankAccountModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		
		/**
		 * Must equal the number of names filled into colNameTab and the cases handled in
		 * getValueAt.
		 */
		private int columnCount = 6;

		private String [] colNameTab = null; 
		
		public TCustomerBankAccountModel() {
			colNameTab = new String[columnCount];

			colNameTab[0] = Messages.getInstance().getString("TCustomerBankAccountModel.Nr_konta");
			colNameTab[1] = Messages.getInstance().getString("TCustomerBankAccountModel.Bank");
			colNameTab[2] = Messages.getInstance().getString("TCustomerBankAccountModel.Opis");
			colNameTab[3] = Messages.getInstance().getString("TCustomerBankAccountModel.Wykaz_vat");
			colNameTab[4] = Messages.getInstance().getString("TCustomerBankAccountModel.Domyslne");
			colNameTab[5] = Messages.getInstance().getString("TCustomerBankAccountModel.Waluta");
		}

		@Override
		public int getColumnCount() {
			return columnCount;
		}

		@Override
		public int getRowCount() {
			return custEditor.getBankAccountListDef().bankAccountCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				switch (columnIndex) {
				case 0:
					// Each cell is returned as a new String copy. A lookup failure yields an empty
					// cell instead of an exception.
					return new String(custEditor.getBankAccountListDef().bankAccountGetNrKonta(rowIndex));
				case 1:
					return new String(custEditor.getBankAccountListDef().bankAccountGetNazwaBanku(rowIndex));
				case 2:
					return new String(custEditor.getBankAccountListDef().bankAccountGetOpis(rowIndex));
				case 3:
					return new String(custEditor.getBankAccountListDef().bankAccountGetWykazVat(rowIndex));
				case 4:
					return new String(custEditor.getBankAccountListDef().bankAccountGetDomyslne(rowIndex));
				case 5:
					return new String(custEditor.getBankAccountListDef().bankAccountGetWaluta(rowIndex));
				default:
					return new String(""); 
				}
			} catch (ECustomerException e) {
				return new String("");
			}
		}

		public String getColumnName(int column) {
			return colNameTab[column];
		}

		/**
		 * The column class is read from row 0. Every branch of getValueAt returns a String, so the
		 * class resolves to String.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
	
	/**
	 * Tabela kierowcow
	 *
	 */
	private class TCarDriverNameTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		public TCarDriverNameTableModel() {
		}

		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			return custEditor.carDriverNamesCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				switch (columnIndex) {
				case 0:
					return new String(custEditor.carDriverNameGet(rowIndex));

				default:
					return new String(""); 
				}
			} catch (ECustomerException e) {
				return new String("");
			}
		}

		public String getColumnName(int column) {
			return Messages.getInstance().getString("TVECustomer.Kierowca");
		}

		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}
	
	/**
	 * Tabela numerów rejestracyjnych
	 *
	 */
	private class TLicensePlateTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		private boolean supportCustomerAccount = false;
		
		public TLicensePlateTableModel(boolean supportCustomerAccount) {
			this.supportCustomerAccount = supportCustomerAccount;
		}

		@Override
		public int getColumnCount() {
			// The card column appears only when customer accounts are supported.
			return (supportCustomerAccount ? 2 : 1);
		}

		@Override
		public int getRowCount() {
			return custEditor.getLicensePlateListDef().licensePlatesCount();
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			try {
				switch (columnIndex) {
				case 0:
					return new String(custEditor.getLicensePlateListDef().licensePlateGetNumberOrg(rowIndex));
				case 1: {
					String cardCode = custEditor.getLicensePlateListDef().licensePlateGetCustomerCardCode(rowIndex);
					// A plate with no assigned card shows a placeholder text instead of null.
					if (cardCode != null)
						return cardCode;
					else
						return Messages.getInstance().getString("TVECustomer.Brak_przypisanej_karty");
				}
				default:
					return new String(""); 
				}
			} catch (ECustomerException e) {
				return new String("");
			}
		}

		public String getColumnName(int column) {
			switch (column) {
			case 0:
				return Messages.getInstance().getString("TVECustomer.Numer_rejestracyjny");
			case 1:
				return Messages.getInstance().getString("TVECustomer.Karta_przypisana_do_numeru");
			default:
				return new String(""); 
			}
		}

		/**
		 * The column class is read from row 0. Both columns yield Strings, including the
		 * placeholder for a plate with no card.
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		public Class getColumnClass(int columnIndex) {
			return getValueAt(0, columnIndex).getClass();
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}

	/**
	 * Tracks reader events still pending. The methods are synchronized because events can be added
	 * and removed from different threads.
	 */
	public class TBarcodeEventQueue{

		protected ArrayList<Runnable> barcodesPending= new ArrayList<Runnable>();
		
		/**
		 * Dodanie identyfikatora zdarzenia czytnika do kolejki
		 * @param barcodeEvent
		 */
		synchronized public void addBarcodeToQueue(Runnable barcodeEvent){
			barcodesPending.add(barcodeEvent);
		}
		
		/**
		 * Usuniêcie identyfikatora zdarzenia czytnika z kolejki
		 * @param barcodeEvent
		 */
		synchronized public void removeBarcodeFromQueue(Runnable barcodeEvent){
			// Removes only the first entry equal to the given event.
			barcodesPending.remove(barcodeEvent);
		}
		
		/**
		 * Sprawdzenie czy którykolwiek identyfikator zdarzenia czytnika
		 * jest wci¹¿ w kolejce
		 */
		synchronized public boolean anyBarcodeWaitingInQueue(){
			if (barcodesPending.size() != 0){
				return true; // jest co najmniej jeden identyfikator w kolejce
			}
			return false; // queue is empty
		}
	}

	/**
	 * Dialog for adding (NEW) or editing (EDIT) a single bank account through the given list
	 * editor.
	 */
	class TVECustomerBankAccount implements IVisualEditor, BarcodeListener, IMsrListener {

		protected IVisualKeypad cardKeypad = null;
		protected TBarcodeEventQueue barcodesPending = new TBarcodeEventQueue();
		protected TCustomerBankAccountListEditor editor;
		protected TCustomerBankAccount bankAccountToEdit;
		protected EditorType type = EditorType.NEW; 
		protected IVisualEditorContainer locCont = null;
		protected final IUiToolkit locUiToolkit;
		
		protected TIconedKeyButton okBtn = null;
		protected TIconedKeyButton cancelBtn = null;
		
		JLabel lNrKonta, lOpis, lBank, lWykazVat, lDomyslne, lWaluta;
		
		JTextField tfNrKonta, tfOpis;
		JComboBox<String> cbBank = null;
		JComboBox<String> cbWykazVat = null;
		JComboBox<String> cbDomyslne = null;
		JComboBox<String> cbWaluta = null;
		
		protected boolean supportCustomerAccounts = false;
		protected boolean supportMultipleCustomerAccounts = false;
		
		protected TKbdContext locContext; 
		
		private ArrayList<String> cbDomyslneValues;
		private ArrayList<String> cbWykazVatValues;
		
		IPropertyEnumDef wpedCurrency = null;
		IPropertyEnumDef wpedBank = null;

		/**
		 * Moves focus to the previous field and retargets the keypad to it. onBtnDownCard does the
		 * same in the forward direction.
		 */
		protected void onBtnUpCard() {
			Component prev = locCont.prevFocus();
			// Ustaw klawiaturê na to pole
			cardKeypad.setTargetComponent(prev);
		}

		protected void onBtnDownCard() {
			Component next = locCont.nextFocus();
			// Ustaw klawiaturê na to pole
			cardKeypad.setTargetComponent(next);
		}
		
		/**
		 * bankAccountToEdit is read only in EDIT mode, by fillFields and when locating the entry
		 * to update.
		 */
		public TVECustomerBankAccount(final IUiToolkit aUiToolkit, TCustomerBankAccountListEditor editor, EditorType type, boolean supportCustomerAccounts, TCustomerBankAccount bankAccountToEdit) {
			this.editor = editor;
			this.locUiToolkit = aUiToolkit;
			this.type = type;
			this.supportCustomerAccounts = supportCustomerAccounts;
			this.bankAccountToEdit = bankAccountToEdit;
		}

		@Override
		public void cancel(boolean forced) throws EVisualEditingException {
			if (locCont != null) {
				locCont.close();
			}
			editor.cancelChanges();
			locCont = null;
			clearKeyboardContext();
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#clearKeyboardContext()
		 */
		@Override
		public void clearKeyboardContext() {
			// zunicejglu klawiature wirtualna
			locUiToolkit.getKeyboard().clearContext();
			// zresetuj czytnik kodów paskowych
			locConfig.getBcdReader().removeAllBarcodeListeners();
			// zresetuj czytnik kart/BM/OKO/RFID
			locConfig.getMsrReader().removeAllMsrListeners();
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#create(pl.com.galnolix.appbasegui.IVisualEditorContainer)
		 */
		@Override
		public void create(IVisualEditorContainer aContainer) throws EVisualEditingException {
			locCont = aContainer;

			// Ustal layout
			locCont.getContentPane().setLayout(new BorderLayout());
			
			//init jednostki VK
			JPanel alphaNumPanel = new JPanel(new java.awt.BorderLayout());

			try {
				
				// getFocusedComponent() returns null here, so the keypad starts without a target.
				// It is pointed at tfNrKonta once the fields exist.
				cardKeypad = locUiToolkit.createAlfaNumKeypad(null, getFocusedComponent(), false, false, false);
				
				// locContext must exist before the buttons below, because both bind their virtual
				// keys to it.
				locContext = new TKbdContext(cardKeypad);
				
				alphaNumPanel.add(cardKeypad.getKeypadComponent(), BorderLayout.CENTER);
			} catch (Exception e) {
				throw new EVisualEditingException(e.getMessage(), e);
			} 

			// Panele przyciskow
			JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));

			// Przycisk ZATWIERDZ
			okBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconYes(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			okBtn.setVirtualKey(locStdOk.getKeyDefinitions(), locContext, locStdOk.getKeyText());
			okBtn.setText(Messages.getInstance().getString("TVECustomer.Zapisz"));
			okBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent aEvent) {
					accept();   // utrwal
				}});
			buttonsPanel.add(okBtn);
			
			// Przycisk CANCEL
			cancelBtn = locUiToolkit.createIconedKeyButton(locConfig.getIconCancel(), TIconedKeyButton.ButtonAlignment.ICON_ON_LEFT);
			cancelBtn.setText(Messages.getInstance().getString("TVECustomer.Anuluj"));
			cancelBtn.setVirtualKey(locStdCancel.getKeyDefinitions(), locContext, locStdCancel.getKeyText());
			cancelBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent aEvent) {
					try {
						cancel(true);   // przerwij tworzenie
					} catch (EVisualEditingException ignore) {
					}
				}});
			buttonsPanel.add(cancelBtn);

			alphaNumPanel.add(buttonsPanel, BorderLayout.SOUTH);
			
			// Dodaj do dialogu
			locCont.getContentPane().add(alphaNumPanel, BorderLayout.SOUTH);
			
			lNrKonta = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Nr_konta"));
			lBank = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Bank"));
			lOpis = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Opis"));
			lWykazVat = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Wykaz_vat"));
			lDomyslne = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Domyslne"));
			lWaluta = new JLabel(Messages.getInstance().getString("TCustomerBankAccountModel.Waluta"));

			tfNrKonta = new JTextField(30);
			tfNrKonta.addFocusListener(new TCardFocusListener());
			
			tfOpis = new JTextField();
			tfOpis.addFocusListener(new TCardFocusListener());

			// Zbuduj panel pól
			JPanel fieldsPanel = new JPanel(new SpringLayout());

			fieldsPanel.add(lNrKonta);
			fieldsPanel.add(tfNrKonta);
			
			fieldsPanel.add(lOpis);
			fieldsPanel.add(tfOpis);
			
			cbBank = new JComboBox<String>();
			try {
				wpedBank = custEditor.getPropertyBank();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < wpedBank.getPropertyDomain().getCount(); i++) {
				cbBank.addItem(wpedBank.getPropertyDomain().getValueAt(i));
			}			
			if (cbBank.getItemCount() > 0)
				cbBank.setSelectedIndex(0);  
			
			fieldsPanel.add(lBank);
			fieldsPanel.add(cbBank);
			
			cbWykazVat = new JComboBox<String>();
			// These lists parallel the combo items by index: 0 is TAK and 1 is NIE. fillFields and
			// accept rely on that order.
			cbWykazVatValues = new ArrayList<String>();
			cbWykazVatValues.add(new String("TAK"));
			cbWykazVat.addItem("TAK");
			cbWykazVatValues.add(new String("NIE"));
			cbWykazVat.addItem("NIE");
			
			cbWykazVat.setSelectedIndex(0);  
			
			fieldsPanel.add(lWykazVat);
			fieldsPanel.add(cbWykazVat);

			cbDomyslne = new JComboBox<String>();
			cbDomyslneValues = new ArrayList<String>();
			cbDomyslneValues.add(new String("TAK"));
			cbDomyslne.addItem("TAK");
			cbDomyslneValues.add(new String("NIE"));
			cbDomyslne.addItem("NIE");
			
			cbDomyslne.setSelectedIndex(0);  
			
			fieldsPanel.add(lDomyslne);
			fieldsPanel.add(cbDomyslne);
			
			cbWaluta = new JComboBox<String>();
			
			try {
				wpedCurrency = custEditor.getPropertyCurrency();
			} catch (Exception e) {
				e.printStackTrace();
			}
			for (int i = 0; i < wpedCurrency.getPropertyDomain().getCount(); i++) {
				cbWaluta.addItem(wpedCurrency.getPropertyDomain().getValueAt(i));
			}			
			// The currency preselection comes from the property's current domain index, which
			// accept() updates.
			cbWaluta.setSelectedIndex(wpedCurrency.getValueAsDomainIndex());
			
			fieldsPanel.add(lWaluta);
			fieldsPanel.add(cbWaluta);

			// Fields are added strictly as label/field pairs, so the component count divided by 2
			// gives the row count (12 components, 6 rows). Adding an unpaired component breaks the
			// grid.
			TSpringUtilities.makeCompactGrid(fieldsPanel,
					fieldsPanel.getComponentCount() / 2, 2, // rows, cols
					10, 10, //initX, initY
					10, 10);//xPad, yPad

			locCont.getContentPane().add(fieldsPanel, BorderLayout.CENTER);

			locCont.setTitle(Messages.getInstance().getString("TVECustomer.Konto_bankowe_kontrahenta"));

			//Ustaw klawiature wirtualna na numer konta
			cardKeypad.setTargetComponent(tfNrKonta);
			
			// wypelnij wartosci srodka okna jesli jest to edytor istniejacego konta bankowego
			if (type == EditorType.EDIT) {
				fillFields(bankAccountToEdit);
			}
		}
		
		private void fillFields(TCustomerBankAccount bankAccount) {
			
			tfNrKonta.setText(bankAccount.getNrKonta());
			tfOpis.setText(bankAccount.getOpis());

			// Any value other than TAK, including an empty one, selects NIE.
			if (bankAccount.getWykazVat().equals("TAK")) {
				cbWykazVat.setSelectedIndex(0);
			} else {
				cbWykazVat.setSelectedIndex(1);
			}
			
			if (bankAccount.getDomyslne().equals("TAK")) {
				cbDomyslne.setSelectedIndex(0);
			} else {
				cbDomyslne.setSelectedIndex(1);
			}

			// Bank and currency are matched case-insensitively, and the last matching entry wins.
			// Without a match, the default selection made in create() stays.
			for (int i=0;i<wpedBank.getPropertyDomain().getCount();i++){
			if (bankAccount.getNazwaBanku().equalsIgnoreCase(wpedBank.getPropertyDomain().getValueAt(i))){
				cbBank.setSelectedIndex(i);
			} 
			}

			for (int i=0;i<wpedCurrency.getPropertyDomain().getCount();i++){
			if (bankAccount.getWaluta().equalsIgnoreCase(wpedCurrency.getPropertyDomain().getValueAt(i))){
				cbWaluta.setSelectedIndex(i);
			} 
			}

		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getFocusedComponent()
		 */
		@Override
		public Component getFocusedComponent() throws EVisualEditingException {
			return null;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintLocation()
		 */
		@Override
		public Point getHintLocation() {
			return null;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintModal()
		 */
		@Override
		public boolean getHintModal() throws EVisualEditingException {
			return false;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintResizable()
		 */
		@Override
		public boolean getHintResizable() throws EVisualEditingException {
			return false;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#getHintSize()
		 */
		@Override
		public Dimension getHintSize() throws EVisualEditingException {
			throw new EVisualEditingException("");
		}



		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#onVisibilitySet()
		 */
		@Override
		public void onVisibilitySet(boolean visible) {
			return;
		}

		/**
		 * @see pl.com.galnolix.appbasegui.IVisualEditor#setKeyboardContext()
		 */
		@Override
		public void setKeyboardContext() {
			if (locContext != null) {
					locUiToolkit.getKeyboard().setContext(locContext);
			}
			
			// zresetuj czytnik kodów paskowych i dodaj listenera dla kart/bm/oko/RFID
			locConfig.getBcdReader().removeAllBarcodeListeners(); // usunác wszystkie barcode listeners
			locConfig.getBcdReader().registerBarcodeListener(this);
			
			// zresetuj czytnik kart/BM/OKO/RFID
			locConfig.getMsrReader().removeAllMsrListeners(); // usun¹æ wszystkie msr listeners
			locConfig.getMsrReader().registerMsrListener(this);
		}

		
		/**
		 * Validates and saves the form. Every rejection returns before the editor or the shared
		 * properties are touched, so a rejected form leaves the account list unchanged and the
		 * dialog open.
		 */
		protected void accept() {
			
			// false once an existing account is marked as the default one
			boolean hasDefault = true;
			String defaultString = "";
			
			for (int i=0;i<custEditor.getBankAccountListDef().bankAccountCount();i++) {
				try {
					if (custEditor.getBankAccountListDef().bankAccountGetDomyslne(i).equals("TAK")) {
						hasDefault = false;
						// If several accounts are marked TAK, the last one found is the one
						// compared against below.
						defaultString = custEditor.getBankAccountListDef().bankAccountGetNrKonta(i);
					}
				} catch (ECustomerException e) {
					e.printStackTrace();
				}
			}
			
			// Choosing TAK while another account is already the default is refused. The exception
			// is when the stored default has exactly the same number as the text field (the text
			// is not trimmed), which lets the current default account be re-saved.
			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("TAK")) && hasDefault == false) {
				if (defaultString.equals(tfNrKonta.getText())) {
					
				} else {
					locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Kontrahent_posiada_inne_konto_domyslne"), Messages.getInstance().getString("TVECustomer.Kontrahent_posiada_inne_konto_domyslne"));
					return;
				}
			}

			// When no account is the default yet, a VAT-listed account saved as NIE is refused.
			// The first VAT-listed account must therefore become the default.
			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("NIE")) && hasDefault == true &&
					cbWykazVatValues.get(cbWykazVat.getSelectedIndex()).equals(new String("TAK"))) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Kontrahent_musi_miec_wskazane_konto_domyslne"), Messages.getInstance().getString("TVECustomer.Kontrahent_musi_miec_wskazane_konto_domyslne"));
				return;
			}
			
			// An account that is not on the VAT list can never be the default.
			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("TAK")) &&
					cbWykazVatValues.get(cbWykazVat.getSelectedIndex()).equals(new String("NIE"))) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Kontrahent_musi_miec_wskazane_konto_domyslne"), Messages.getInstance().getString("TVECustomer.Konto_ktore_nie_jest_zgloszone_w_wykazie_podatnikow_VAT_nie_moze_byc_ustawione_jako_domyslne"));
				return;
			}
			
			// The blank-number check runs after the default rules. A blank number can therefore
			// still produce one of the default-account messages first.
			if (tfNrKonta.getText().trim().length() == 0) {
				locUiToolkit.showErrorMessage(Messages.getInstance().getString("TVECustomer.Numer_konta_nie_moze_byc_pusty"), Messages.getInstance().getString("TVECustomer.Numer_konta_nie_moze_byc_pusty"));
				return;
			}
			
			// An empty bank domain saves the account with an empty bank name.
			String bank = new String("");
			if (cbBank.getItemCount() > 0) {	
				bank = wpedBank.getPropertyDomain().getValueAt(cbBank.getSelectedIndex());
			} 
			
			TCustomerBankAccount bankAccount = new TCustomerBankAccount(tfNrKonta.getText(), bank);
			bankAccount.setOpis(tfOpis.getText());
			
			// TAK is stored as 1 and NIE as 0. The same mapping applies to setWykazVat below.
			if (cbDomyslneValues.get(cbDomyslne.getSelectedIndex()).equals(new String("TAK"))) {
				bankAccount.setDomyslne(1);
			} else {
				bankAccount.setDomyslne(0);
			}
			
			if (cbWykazVatValues.get(cbWykazVat.getSelectedIndex()).equals(new String("TAK"))) {
				bankAccount.setWykazVat(1);
			} else {
				bankAccount.setWykazVat(0);
			}

			bankAccount.setWaluta(wpedCurrency.getPropertyDomain().getValueAt(cbWaluta.getSelectedIndex()));
			
			// Every account saved here is marked active.
			bankAccount.setIsActive(1);

			//Dodaj do kontrahenta
			try {
				if (type == EditorType.NEW) {
					editor.addBankAccount(bankAccount);
				} else {
					// In edit mode the entry held by the list editor is updated field by field in
					// place, instead of being replaced with the new object.
					TCustomerBankAccount bankAccountToUpdate = editor.bankAccountGetBank(bankAccountToEdit);
					bankAccountToUpdate.setNrKonta(bankAccount.getNrKonta());
					bankAccountToUpdate.setOpis(bankAccount.getOpis());
					bankAccountToUpdate.setDomyslne(bankAccount.getDomyslneInt());
					bankAccountToUpdate.setWykazVat(bankAccount.getWykazVatInt());
					bankAccountToUpdate.setNazwaBanku(bankAccount.getNazwaBanku());
					bankAccountToUpdate.setWaluta(bankAccount.getWaluta());
				}
				
				// Writes the chosen currency back to the shared property. create() preselects
				// cbWaluta from this value, so the next editor opens on the same currency. The
				// bank combo always starts at index 0 instead.
				custEditor.getPropertyCurrency().setValueAsDomainIndex(cbWaluta.getSelectedIndex());
				if (cbBank.getItemCount() > 0) {
					
					custEditor.getPropertyBank().setValueAsDomainIndex(cbBank.getSelectedIndex());
					
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (locCont != null) {
				locCont.close();
			}
			locCont = null;
			clearKeyboardContext();
		}



		@Override
		public boolean getHintUndecorated() {
			return false;
		}

		@Override
		public Component getHintStickyComponent() {
			return null;
		}

		@Override
		public void notifyTrackRead(String track1, String track2, String track3,
				String track4) {
			
		}

		/**
		 * Returning false reports the barcode as not handled.
		 */
		@Override
		public boolean notifyBarcode(String barcode) {
			return false;
		}

		protected class TCardFocusListener implements FocusListener {

			/**
			 * The keypad types into whichever text field has focus. Losing focus detaches it, so
			 * keypad input goes nowhere until another field gains focus.
			 */
			@Override
			public void focusGained(FocusEvent aEvent) {				
				cardKeypad.setTargetComponent(aEvent.getComponent());
			}

			@Override
			public void focusLost(FocusEvent aEvent) {
				cardKeypad.setTargetComponent(null);
			}
		}
	}


}

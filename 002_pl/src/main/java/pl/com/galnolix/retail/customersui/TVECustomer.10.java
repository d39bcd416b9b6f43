package pl.com.galnolix.retail.customersui;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVisualEditor;
import pl.com.galnolix.appbasegui.IVisualEditorContainer;
import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;
import pl.com.galnolix.businfo.TBIServicePool;
import pl.com.galnolix.businfo.vatpayer.TBIVatService;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.retail.customers.ICustomerEditor;
import pl.com.galnolix.retail.customers.TCustomerBankAccount;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.swing.visualkeypad.IVisualKeypad;

public class TVECustomer implements IVisualEditor {
	protected IVisualKeypad virtNumKeypad = null;

	protected IVisualEditorContainer locCont = null;
	protected ICustomerEditor custEditor = null;
	protected JTextField tfNip = new JTextField(3);
	protected JTextField tfDtCzynnyPodatnikVAT = new JTextField(7);

	protected JTable kontaBankowetbl = null;
	protected IUiToolkit locUiToolkit = null;
	private TBIServicePool locTBIServicePool = null;
	/**
	 * Volatile because it is written inside a runnable, and other threads must see the new value.
	 */
	private volatile boolean locIsCustomerImportedWEIDG = false;
	/**
	 * Order matters: index i here pairs with entry i of the status combo, and the status checks
	 * read the selected combo index straight into this array.
	 */
	private TBIVatService.VatStatus[] vatStatusValue = {
			TBIVatService.VatStatus.NieZarejestrowany,
			TBIVatService.VatStatus.ZarejestrowanyJakoCzynny,
			TBIVatService.VatStatus.ZarejestrowanyJakoZwolniony };
	private JComboBox cmbVatStatus = new JComboBox(vatSatusName);

	protected class TFocusListener implements FocusListener {
		@Override
		public void focusGained(FocusEvent e) {
			// The virtual keypad types into whichever component holds focus. Losing focus detaches
			// it.
			virtNumKeypad.setTargetComponent(e.getComponent());
		}

		@Override
		public void focusLost(FocusEvent e) {
			virtNumKeypad.setTargetComponent(null);
		}
	};

	private class TCheckBoxActionListener implements ActionListener {
		private JCheckBox locCb = null;

		public TCheckBoxActionListener(JCheckBox aCb) {
			super();
			locCb = aCb;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Toggles the bound checkbox whatever the event source, then repaints the container to
			// show the change.
			if (locCb.isSelected())
				locCb.setSelected(false);
			else
				locCb.setSelected(true);
			locCont.repaint();
		}
	}

	private class TGetBusinessInfoRun implements Runnable {
		private TUiBlockingListener locUiListener;

		public TGetBusinessInfoRun(TUiBlockingListener uiListener) {
			locUiListener = uiListener;
		}

		@Override
		public void run() {
			try {
				IBIDataRecord r = locTBIServicePool.getBusinessInfo(
						tfNip.getText(), locUiListener);
				// A null record leaves the editor unchanged and shows no message.
				if (r == null)
					return;

				custEditor.fillFieldsFromWS(r);
				// Set only after the editor fields have been filled from the record.
				locIsCustomerImportedWEIDG = true;
				fillTextfield();
			}

			catch (EBIException e) {
				e.printStackTrace();
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVECustomer.Blad"), e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVECustomer.Blad"), e.getMessage());
			}

			finally {
				// Released in finally so the blocking UI is freed on every path, including the
				// early return on a null record.
				locUiListener.release();
			}

		}
	}

	private class TCheckIsActiveTaxPayerVatBeforeSaveRun implements Runnable {
		private TUiBlockingListener locUiListener;
		/**
		 * Starts true. It becomes false on an error record, on a status that differs from the
		 * combo, or when the user answers NO after a service exception. A null record leaves it
		 * true.
		 */
		private boolean isAccepted = true;

		TCheckIsActiveTaxPayerVatBeforeSaveRun(TUiBlockingListener uiListener) {
			locUiListener = uiListener;
		}

		@Override
		public void run() {

			try {

				IBIIsActiveTaxPayerVATRecord r = locTBIServicePool
						.isActiveVAT(tfNip.getText(), locUiListener);
				if (r == null) {
					locUiToolkit.showErrorMessage(
							Messages.getInstance().getString("TVECustomer.Blad"),
							Messages.getInstance().getString(
									"TVECustomer.Nie_udalo_sie_zweryfikowac_statusu_podatnika"));
					return;
				}

				if (r.isError()) {
					locUiToolkit
							.showErrorMessage(
									Messages.getInstance().getString(
											"TVECustomer.Blad"),
									Messages.getInstance()
											.getString(
													"TVECustomer.Blad_przy_probie_weryfikacji_statusu_podatnika_VAT"));
					isAccepted = false;

					return;
				}

				// The date is stamped only once a non-error record has arrived.
				tfDtCzynnyPodatnikVAT.setText(TDateTimeFactory
						.createDateTime().toStringFormatted("dd.MM.yyyy"));

				// A matching status keeps the save accepted, with only the check date refreshed.
				if (r.getVatStatus() == vatStatusValue[cmbVatStatus
						.getSelectedIndex()])
					return;

				// On a mismatch the save is refused, so the user sees the corrected status before
				// saving again.
				isAccepted = false;

				setSelectedCmbStatusValue(r.getVatStatus());

				String infMsg = "";
				switch (r.getVatStatus()) {
				case ZarejestrowanyJakoZwolniony:
					infMsg = "Weryfikacja czynnego podatnika VAT. Kontrahent jest zwolnionym podatnikiem VAT. Parametr w kartotece został zaktualizowany.";
					break;
				case ZarejestrowanyJakoCzynny:
					infMsg = "Weryfikacja czynnego podatnika VAT. Kontrahent jest czynnym podatnikiem VAT. Parametr w kartotece został zaktualizowany.";
					break;
				case NieZarejestrowany:
					infMsg = "Weryfikacja czynnego podatnika VAT. Kontrahent nie jest czynnym podatnikiem VAT. Parametr w kartotece został zaktualizowany.";
					break;
				default:
					break;
				}
				locUiToolkit.showInfoMessage("Inormacja", infMsg);
			} catch (EBIException e) {
				if (locUiToolkit
						.showQuestion(
								"Uwaga",
								"Weryfikacja czynnego podatnika VAT zakończona błędem: "
										+ e.getMessage()
										+ "\n\nCzy chcesz kontynuować zapis kontrahenta?") == IUiToolkit.AnswerType.NO)
				isAccepted = false;
				locUiToolkit.getLog().logEvent(
						Level.SEVERE,
						"Weryfikacja czynnego podatnika VAT o numerze NIP:"
								+ tfNip.getText()
								+ " zakończona błędem: " + e.getMessage(), e);
			} finally {
				locUiListener.release();
			}
		}

	}

	private class TCheckIsActiveTaxPayerVatRun implements Runnable {
		private TUiBlockingListener locUiListener;

		TCheckIsActiveTaxPayerVatRun(TUiBlockingListener uiListener) {
			locUiListener = uiListener;
		}

		@Override
		public void run() {
			try {
				IBIIsActiveTaxPayerVATRecord r = locTBIServicePool
						.isActiveVAT(tfNip.getText(), locUiListener);
				if (r == null) {
					locUiToolkit.showErrorMessage(
							Messages.getInstance().getString("TVECustomer.Blad"),
							Messages.getInstance().getString(
									"TVECustomer.Nie_udalo_sie_zweryfikowac_statusu_podatnika"));
					// When the check fails, the combo and date are put back to the values stored
					// in the editor.
					setSelectedCmbStatusValue(custEditor.getVatStatus());
					tfDtCzynnyPodatnikVAT.setText(custEditor.getDtSprCzynnyPodatnikVatAsString());
					return;
				}

				if (r.isError()) {
					locUiToolkit
							.showErrorMessage(
									Messages.getInstance().getString(
											"TVECustomer.Blad"),
									Messages.getInstance()
											.getString(
													"TVECustomer.Blad_przy_probie_weryfikacji_statusu_podatnika_VAT"));
					setSelectedCmbStatusValue(custEditor.getVatStatus());
					tfDtCzynnyPodatnikVAT.setText(custEditor.getDtSprCzynnyPodatnikVatAsString());
					return;
				}

				
				TBIVatService.VatStatus vatSts = r.getVatStatus();

				List<String> bankAccounts = r.getBankAccounts();
				boolean accountExists = false;
				List<TCustomerBankAccount> kontaToRemove = new ArrayList<TCustomerBankAccount>();

				int paymentCurrencyIndex=0;
				IPropertyEnumDef pd = null;
				try
				{
					pd = custEditor.getPropertyCurrency();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// If several currency values match "PLN" (ignoring case), the last one wins. With
				// no match the index stays 0.
				for (int i = 0; i < pd.getPropertyDomain().getCount(); i++)
				{
					if(pd.getPropertyDomain().getValueAt(i).equalsIgnoreCase("PLN"))
					{
						paymentCurrencyIndex=i;
					}
				}
				
				for (int i = 0; i < custEditor.getBankAccountListDef()
						.bankAccountCount(); i++) {
					TCustomerBankAccount tokonta = custEditor
							.getBankAccountListDef().bankAccountGetBank(i);
					// Stored numbers are reduced to the TTools.DIGITS characters before comparing
					// them with the service's list.
					String customerAccount = TTools.strDelAnyOtherChar(
							tokonta.getNrKonta(), TTools.DIGITS);

					// accountExists is reset on each miss, and break keeps it true on a hit. So
					// after this loop it reflects whether this account is listed.
					for (String account : bankAccounts) {
						if (customerAccount.equals(account)) {
							accountExists = true;
//							sprawdzamy czy konto ma czynny status VAT
							if (locTBIServicePool.isRegisterBankAccount(
									tfNip.getText(), customerAccount,
									locUiListener).isBankSubaccount().equals(
									"TAK")) {
								custEditor.getBankAccountListDef()
										.bankAccountGetBank(i)
										.setWykazVat(1);
							} else {
								custEditor.getBankAccountListDef()
										.bankAccountGetBank(i)
										.setWykazVat(0);
							}
							break;
						} else
							accountExists = false;
					}
					if (!accountExists) {
//						sprawdzamy czy konto jest kontem bankowym
						IBIIsActiveTaxPayerVATRecord isRegisterAcc = locTBIServicePool
								.isRegisterBankAccount(
										tfNip.getText(),
										TTools.strDelAnyOtherChar(
												tokonta.getNrKonta(),
												TTools.DIGITS), locUiListener);

						// A null sub-account answer queues the account for removal. Removing it
						// now would shift the indices this loop still uses.
						if (isRegisterAcc.isBankSubaccount() == null) {
							kontaToRemove.add(tokonta);
						} else if (isRegisterAcc.isBankSubaccount().equals(
								"NIE"))
							custEditor.getBankAccountListDef()
									.bankAccountGetBank(i).setWykazVat(0);
						else if (isRegisterAcc.isBankSubaccount().equals("TAK"))
							custEditor.getBankAccountListDef()
									.bankAccountGetBank(i).setWykazVat(1);
					}
				}
//				usuwamy niezarejestrowane konta
				for (int i = 0; i < kontaToRemove.size(); i++) {
					// The index is looked up again at removal time because each earlier removal
					// shifts the later positions.
					custEditor.getBankAccountListDef().bankAccountToRemove(
							custEditor.getBankAccountListDef()
									.bankAccountGetBankIndex(
											kontaToRemove.get(i)));
				}

//				dodajemy nowe konta
				boolean isNewBankAccount =false; 
				// Service accounts missing from the list are appended, and each append sets the
				// currency property to the index found above.
				for (String account : bankAccounts) {
					for (int i = 0; i < custEditor.getBankAccountListDef()
							.bankAccountCount(); i++) {
						if (TTools
								.strDelAnyOtherChar(custEditor
										.getBankAccountListDef()
										.bankAccountGetBank(i).getNrKonta(),
										TTools.DIGITS).equals(account)) {
							isNewBankAccount = true;
							break;
						} else
							isNewBankAccount = false;
					}
					if (!isNewBankAccount) {
						custEditor.getBankAccountListDef().addBankAccount(
								new TCustomerBankAccount(account));
						pd.setValueAsDomainIndex(paymentCurrencyIndex);
					}
				}

//				ustawiamy domyślne konto
				boolean existNewAsDefault = false;
				// Only the first account flagged as default is checked. If it is not on the VAT
				// list, its default flag is cleared.
				for (int i = 0; i < custEditor.getBankAccountListDef()
						.bankAccountCount(); i++) {
					int isDefault = custEditor.getBankAccountListDef()
							.bankAccountGetBank(i).getDomyslneInt();
					int isVatAccount = custEditor.getBankAccountListDef()
							.bankAccountGetBank(i).getWykazVatInt();
					
					if (isDefault == 1) {
						if (isVatAccount == 1) {
							existNewAsDefault = true;
						} else
						{
							custEditor.getBankAccountListDef()
									.bankAccountGetBank(i).setDomyslne(0);
						}

						break;
					}
				}
				
				String newBankAccount="";
				// When no VAT-listed default remains and the list is not empty, the first service
				// account becomes default if it is present and VAT-listed. Otherwise index 0 gets
				// the flag.
				if(existNewAsDefault==false && custEditor.getBankAccountListDef()
						.bankAccountCount()>0)
					{
					int newDefaultBankIndex=0;
					if(bankAccounts.size()>0)
							{
						
								newBankAccount = bankAccounts.get(0);
							}
					newBankAccount=TTools.strDelAnyOtherChar(
							newBankAccount, TTools.DIGITS);
					for(int i = 0; i < custEditor.getBankAccountListDef()
							.bankAccountCount(); i++)
					{
						if(newBankAccount.equals(TTools.strDelAnyOtherChar(custEditor
								.getBankAccountListDef()
								.bankAccountGetBank(i).getNrKonta(),
								TTools.DIGITS)))
							{
								int isVatAccount = custEditor.getBankAccountListDef()
										.bankAccountGetBank(i).getWykazVatInt();
								
								if (isVatAccount == 1)
									newDefaultBankIndex=i;
							}
					}
					
					
					custEditor.getBankAccountListDef().bankAccountSetDomyslne(newDefaultBankIndex, 1);
				}
				
				
				
				
				
				kontaBankowetbl.repaint();
				kontaBankowetbl.revalidate();
				kontaBankowetbl.repaint();
				kontaBankowetbl.revalidate();

				String response = r.getInfo();
				
				locUiToolkit.showInfoMessageWithOkButton("", response);
				// The combo and date are updated only after the user closes the service message.
				setSelectedCmbStatusValue(vatSts);
				tfDtCzynnyPodatnikVAT.setText(TDateTimeFactory
						.createDateTime().toStringFormatted("dd.MM.yyyy"));
				return;
			} catch (Exception e) {
				e.printStackTrace();
				locUiToolkit.showErrorMessage(Messages.getInstance().getString(
						"TVECustomer.Blad"), e.getMessage());
				return;
			}

			finally {
				locUiListener.release();
			}
		}

	}
}

/*
 * Swing panel that drives card personalisation: it reacts to card-status events from a TFpWorker,
 * shows the card code, PIN, status text and a status icon, and lets the operator edit a
 * TFleetCustomerICCRecord in a two-column table before writing it to the card. onCardChange is the
 * central step: it enables exactly the buttons that fit the reported status, refreshes the code
 * and PIN fields and starts a fresh, empty record. The button handlers call the worker to write
 * the card code, print a PIN, and write, read or clear customer data, and they pull records from
 * the TFpCustomerListPanel singleton. registerWorker must be called before any card event or
 * button press, since showPin and the handlers use worker without a null check. The table model
 * reads and writes the customer field directly, so replacing that field is how the table is given
 * new data.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.dyno.visual.swing.layouts.Trailing;

import pl.com.galnolix.retail.loyalty.fleet.TFleetCustomerICCRecord;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TFpMainWindow extends javax.swing.JPanel implements IFpCardChangeListener {
	/**
	 * Stays null until registerWorker; updateProgress is the only method that checks for that.
	 */
	private TFpWorker worker = null;
	/**
	 * Record shown and edited through the table; it is replaced on every card change, on a list
	 * selection and on a successful card read.
	 */
	private TFleetCustomerICCRecord customer = new TFleetCustomerICCRecord();
	/**
	 * Non-null only while the record in customer came from the customer list; the save handler
	 * uses it to report the card back to the server and remove the list entry.
	 */
	private TFpCustomerListPanel.TSelectedCardData selectedCardData = null;

	/**
	 * initComponents runs first and builds every widget; the six status icons are then loaded from
	 * the classpath into final fields that changeIcon chooses from.
	 */
	public TFpMainWindow() {
		super();
		initComponents();
		URL i;
		i = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/cardPersonalized.png");
    	iCardPersonalized = new ImageIcon(i);
		i = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/cardFormatted.png");
    	iCardFormatted = new ImageIcon(i);
		i = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/cardWithoutCode.png");
    	iCardWithoutCode = new ImageIcon(i);
		i = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/error.png");
    	iError = new ImageIcon(i);
		i = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/noCardInserted.png");
    	iNoCardInserted = new ImageIcon(i);
		i = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/noReader.png");
    	iNoReader = new ImageIcon(i);
	}
	
	/** Lays out the form; called from the constructor. */
	private void initComponents() {
		// Each child is placed with fixed GroupLayout constraints; the panel starts at 828 by 620
		// pixels.
		this.setLayout(new GroupLayout());
		this.add(getJTextField1CardStatus(), new Constraints(new Bilateral(12, 237, 4), new Leading(63, 47, 10, 10)));
		this.add(getJTextField0CardCode(), new Constraints(new Leading(12, 203, 10, 10), new Leading(12, 45, 12, 12)));
		this.add(getJTextField2Pin(), new Constraints(new Bilateral(221, 237, 6), new Leading(12, 45, 75, 471)));
		this.add(getJPanel0(), new Constraints(new Trailing(12, 219, 10, 10), new Leading(12, 263, 10, 10)));
		this.add(getJButtonXIcon(), new Constraints(new Trailing(27, 200, 280, 709), new Leading(281, 119, 11, 11)));
		this.add(getJPanel1(), new Constraints(new Bilateral(13, 12, 0), new Trailing(11, 54, 10, 10)));
		this.add(getJScrollPane0(), new Constraints(new Bilateral(13, 237, 22), new Bilateral(117, 71, 57)));
		this.setSize(828, 620);
	}
	
	/**
	 * Each getJ... getter creates its component on the first call and returns that same instance
	 * afterwards, so layout code, event handlers and onCardChange all work on one shared
	 * component.
	 */
	private JPanel getJPanel1() {
		if(jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Poziom zape\u0142nienia pami\u0119ci karty", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
			jPanel1.setLayout(new GroupLayout());
			jPanel1.add(getJProgressBar0(), new Constraints(new Bilateral(0, 0, 10), new Bilateral(0, 0, 19)));
		}
		return jPanel1;
	}

	private JProgressBar getJProgressBar0() {
		if(jProgressBar0 == null) {
			jProgressBar0 = new JProgressBar();
			// With the string painted, the bar shows its percentage, here the share of the card
			// block used by the current record.
			jProgressBar0.setStringPainted(true);
		}
		return jProgressBar0;
	}

	/**
	 * Borderless, unfilled and not focusable, with no listener: it only displays the status icon
	 * that changeIcon sets.
	 */
	private JButton getJButtonXIcon() {
		if(jButtonXIcon == null) {
			jButtonXIcon = new JButton();
			jButtonXIcon.setBorderPainted(false);
			jButtonXIcon.setOpaque(true);
			jButtonXIcon.setContentAreaFilled(false);
			jButtonXIcon.setEnabled(true);
			jButtonXIcon.setFocusable(false);
			jButtonXIcon.setText("");
		}
		return jButtonXIcon;
	}

	/**
	 * Read-only; its text is set by showPin and by the print handler, never typed by the user.
	 */
	private JTextField getJTextField2Pin() {
		if(jTextField2Pin == null) {
			jTextField2Pin = new JTextField();
			jTextField2Pin.setEditable(false);
			jTextField2Pin.setText("");
			jTextField2Pin.setBorder(BorderFactory.createTitledBorder(null, "PIN", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
		}
		return jTextField2Pin;
	}

	private JScrollPane getJScrollPane0() {
		if(jScrollPane0 == null) {
			jScrollPane0 = new JScrollPane();
			jScrollPane0.setBorder(BorderFactory.createTitledBorder(null, "Dane zapisane na karcie", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
			jScrollPane0.setViewportView(getJTable0());
		}
		return jScrollPane0;
	}

	/**
	 * The field is typed JTable but holds a JCustomerTable, which carries its own final model.
	 */
	private JTable getJTable0() {
		if(jTable0 == null) {
			jTable0 = new JCustomerTable();
		}
		return jTable0;
	}

	private class JCustomerTable extends JTable {
		private static final long serialVersionUID = 1L;
		final TCustomerTableModel model = new TCustomerTableModel();
		private JCustomerTable() { super(); this.setModel(model); }
		// the value column uses the renderer/editor of the row's own type
		public TableCellRenderer getCellRenderer(int row, int column) {
	        if( column == 1 ) return getDefaultRenderer(model.aClasses.get(row));
	        else return super.getCellRenderer(row, column);
	    }
	    public TableCellEditor getCellEditor(int row, int column) {
	        if( column == 1 ) return getDefaultEditor(model.aClasses.get(row));
	        else return super.getCellEditor(row, column);
	    }
	    /**
	     * Each committed edit goes through the model's setValueAt into customer; the progress bar
	     * is then recomputed because the record's byte length may have changed.
	     */
	    public void setValueAt(Object value, int row, int column) {
	    	super.setValueAt(value, row, column);
	    	updateProgress();
	    }
	    /**
	     * aNames and aClasses are parallel lists indexed by row, and their order must match the
	     * case numbers in getValueAt and setValueAt; adding a field means adding a block here and
	     * a case in both switches.
	     */
	    private class TCustomerTableModel extends DefaultTableModel {
			private static final long serialVersionUID = 1L;
			ArrayList<String> aNames = new ArrayList<String>();
			ArrayList<Class> aClasses = new ArrayList<Class>();
    		private TCustomerTableModel() {
    			super();
    			super.addColumn("Pole");
    			super.addColumn("Warto\u015b\u0107");
    			{
    				aNames.add("Centralny identyfikator klienta");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Numer rejestracyjny");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Nazwisko kierowcy");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Poziom restrykcji");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Data wa\u017cno\u015bci");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Limit jednorazowych zakup\u00f3w");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Nazwa floty");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Nazwa pe\u0142na klienta");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Nazwa skr\u00f3cona klienta");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Numer telefonu");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("e-mail");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Adres: ulica i numer");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Adres: miasto");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Adres: kod pocztowy");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("Adres: kod pa\u0144stwa");
    				aClasses.add(String.class);
    			}
    			{
    				aNames.add("NIP");
    				aClasses.add(String.class);
    			}
    			{
    				// The last three rows are Boolean, so the per-row renderer and editor lookup
    				// gives them JTable's default check-box renderer and editor.
    				aNames.add("Czy wymaga\u0107 numeru rejestracyjnego?");
    				aClasses.add(Boolean.class);
    			}
    			{
    				aNames.add("Czy wymaga\u0107 nazwiska kierowcy?");
    				aClasses.add(Boolean.class);
    			}
    			{
    				aNames.add("Czy wymaga\u0107 przebiegu pojazdu?");
    				aClasses.add(Boolean.class);
    			}
    			// Sizing the model to 19 rows makes the table query every row; the values come
    			// from customer through the overridden getValueAt, not from the model's own cell
    			// storage.
    			super.setRowCount(aNames.size());
    		}
    		/**
    		 * Column 1 returns the customer field for the row, with the date in unified string
    		 * form and the limit formatted with the pattern "0.00"; every other column returns the
    		 * row label.
    		 */
    		public Object getValueAt(int row, int column) {
    			if( column == 1 ) {
					switch(row) {
					case  0: return customer.CA_customerCode;
					case  1: return customer.C4_carRegNo;
					case  2: return customer.C5_carDriverName;
					case  3: return customer.C3_restrictionLevel;
					case  4: return customer.C1_validThru.toStringUnified();
					case  5: return customer.C2_limit.toStringFormatted("0.00");
					case  6: return customer.D0_fleetName;
					case  7: return customer.C6_nameLong;
					case  8: return customer.C7_nameShort;
					case  9: return customer.C8_phoneNo;
					case 10: return customer.C9_eMail;
					case 11: return customer.CB_street;
					case 12: return customer.CC_city;
					case 13: return customer.CD_postalCode;
					case 14: return customer.CE_countryCode;
					case 15: return customer.CF_nip;
					case 16: return customer.D6_mandatoryCarRegNo;
					case 17: return customer.D7_mandatoryCarDriverName;
					case 18: return customer.D8_mandatoryCarCounterValue;
					default: return "?";
					}
    			}
    			else return aNames.get(row);
    		}
    		/**
    		 * Strings are cast back into fields; row 4 is parsed with createDateTimeUnified and
    		 * row 5 with createNumber. When a parse fails, the stack trace is printed and the
    		 * field keeps its previous value, so the cell shows the old value again.
    		 */
    		public void setValueAt(Object value, int row, int column) {
    			try {
					if( column == 1 ) {
						switch(row) {
						case  0: customer.CA_customerCode = (String) value; break;
						case  1: customer.C4_carRegNo = (String) value; break;
						case  2: customer.C5_carDriverName = (String) value; break;
						case  3: customer.C3_restrictionLevel = (String) value; break;
						case  4: customer.C1_validThru = TDateTimeFactory.createDateTimeUnified((String) value); break;
						case  5: customer.C2_limit = TNumbersFactory.createNumber((String) value); break;
						case  6: customer.D0_fleetName = (String) value; break;
						case  7: customer.C6_nameLong = (String) value; break;
						case  8: customer.C7_nameShort = (String) value; break;
						case  9: customer.C8_phoneNo = (String) value; break;
						case 10: customer.C9_eMail = (String) value; break;
						case 11: customer.CB_street = (String) value; break;
						case 12: customer.CC_city = (String) value; break;
						case 13: customer.CD_postalCode = (String) value; break;
						case 14: customer.CE_countryCode = (String) value; break;
						case 15: customer.CF_nip = (String) value; break;
						case 16: customer.D6_mandatoryCarRegNo = (Boolean) value; break;
						case 17: customer.D7_mandatoryCarDriverName = (Boolean) value; break;
						case 18: customer.D8_mandatoryCarCounterValue = (Boolean) value; break;
						}
					}
				}
    			catch(NumberFormatException e) { e.printStackTrace(); }
    			catch(EInvalidDateTimeException e) { e.printStackTrace(); }
    		}
    		/**
    		 * The label column is read-only, so edits can only reach column 1.
    		 */
    		public boolean isCellEditable(int row, int column) {
    			if( column == 0 ) return false; else return true;
    		}
    	}
	}
	
	private JTextField getJTextField1CardStatus() {
		if(jTextField1CardStatus == null) {
			jTextField1CardStatus = new JTextField();
			jTextField1CardStatus.setEditable(false);
			jTextField1CardStatus.setText("");
			jTextField1CardStatus.setBorder(BorderFactory.createTitledBorder(null, "Status karty", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
		}
		return jTextField1CardStatus;
	}

	private JTextField getJTextField0CardCode() {
		if(jTextField0CardCode == null) {
			jTextField0CardCode = new JTextField();
			jTextField0CardCode.setEditable(false);
			jTextField0CardCode.setText("");
			jTextField0CardCode.setBorder(BorderFactory.createTitledBorder(null, "Kod karty", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
		}
		return jTextField0CardCode;
	}

	private JButton getJButton5ClearCard() {
		if(jButton5ClearCard == null) {
			jButton5ClearCard = new JButton();
			jButton5ClearCard.setText("Wyczy\u015b\u0107 kart\u0119");
			jButton5ClearCard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) { jButton5ClearCardActionActionPerformed(event); }
			});
		}
		return jButton5ClearCard;
	}

	private JButton getJButton4CheckCard() {
		if(jButton4CheckCard == null) {
			jButton4CheckCard = new JButton();
			jButton4CheckCard.setText("Sprawd\u017a kart\u0119");
			jButton4CheckCard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) { jButton4CheckCardActionActionPerformed(event); }
			});
		}
		return jButton4CheckCard;
	}

	private JPanel getJPanel0() {
		if(jPanel0 == null) {
			jPanel0 = new JPanel();
			jPanel0.setBorder(BorderFactory.createTitledBorder(null, "Akcje", TitledBorder.LEADING, TitledBorder.DEFAULT_POSITION, new Font("Dialog", 1, 12), new Color(51, 51, 51)));
			jPanel0.setLayout(new GroupLayout());
			jPanel0.add(getJButton0SetCardCode(), new Constraints(new Bilateral(12, 12, 122), new Leading(0, 33, 10, 10)));
			jPanel0.add(getJButton1SelectCustomer(), new Constraints(new Bilateral(12, 12, 139), new Leading(39, 33, 11, 11)));
			jPanel0.add(getJButton2PrintPin(), new Constraints(new Bilateral(12, 12, 129), new Leading(78, 33, 11, 11)));
			jPanel0.add(getJButton3SaveToCard(), new Constraints(new Bilateral(12, 12, 121), new Leading(117, 33, 11, 11)));
			jPanel0.add(getJButton4CheckCard(), new Constraints(new Bilateral(12, 12, 101), new Leading(156, 33, 11, 11)));
			jPanel0.add(getJButton5ClearCard(), new Constraints(new Bilateral(12, 12, 103), new Leading(195, 33, 11, 11)));
		}
		return jPanel0;
	}

	private JButton getJButton3SaveToCard() {
		if(jButton3SaveToCard == null) {
			jButton3SaveToCard = new JButton();
			jButton3SaveToCard.setText("Zaprogramuj kart\u0119");
			jButton3SaveToCard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) { jButton3SaveToCardActionActionPerformed(event); }
			});
		}
		return jButton3SaveToCard;
	}

	private JButton getJButton2PrintPin() {
		if(jButton2PrintPin == null) {
			jButton2PrintPin = new JButton();
			jButton2PrintPin.setText("Generuj i drukuj PIN");
			jButton2PrintPin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) { jButton2PrintPinActionActionPerformed(event); }
			});
		}
		return jButton2PrintPin;
	}

	private JButton getJButton1SelectCustomer() {
		if(jButton1SelectCustomer == null) {
			jButton1SelectCustomer = new JButton();
			jButton1SelectCustomer.setText("Wybierz klienta z bazy");
			jButton1SelectCustomer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) { jButton1SelectCustomerActionActionPerformed(event); }
			});
		}
		return jButton1SelectCustomer;
	}

	private JButton getJButton0SetCardCode() {
		if(jButton0SetCardCode == null) {
			jButton0SetCardCode = new JButton();
			jButton0SetCardCode.setText("Wpisz numer karty");
			jButton0SetCardCode.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) { jButton0SetCardCodeActionActionPerformed(event); }
			});
		}
		return jButton0SetCardCode;
	}
	
	public void registerWorker(TFpWorker worker) { this.worker = worker; }
	
	@Override public void onCardChange(ECardStatus status, String cardCode) {
		// Each status maps to one set of enabled buttons. No reader, no card and the default case
		// disable all six. A card without a code allows only entering the code. A formatted card
		// allows choosing a customer, printing a PIN and programming the card. A personalised card
		// allows only checking and clearing it.
		switch(status) {
		case cs_01NoReader: 
			getJButton0SetCardCode().setEnabled(false);
			getJButton1SelectCustomer().setEnabled(false);
			getJButton2PrintPin().setEnabled(false);
			getJButton3SaveToCard().setEnabled(false);
			getJButton4CheckCard().setEnabled(false);
			getJButton5ClearCard().setEnabled(false);
			getJTextField1CardStatus().setText("BRAK CZYTNIKA");
			worker.setDefaultCurrentPin();
			break;
		case cs_02NoCardInserted:
			getJButton0SetCardCode().setEnabled(false);
			getJButton1SelectCustomer().setEnabled(false);
			getJButton2PrintPin().setEnabled(false);
			getJButton3SaveToCard().setEnabled(false);
			getJButton4CheckCard().setEnabled(false);
			getJButton5ClearCard().setEnabled(false);
			getJTextField1CardStatus().setText("BRAK KARTY W CZYTNIKU");
			worker.setDefaultCurrentPin();
			break;
		case cs_03CardWithoutCode:
			getJButton0SetCardCode().setEnabled(true);
			getJButton1SelectCustomer().setEnabled(false);
			getJButton2PrintPin().setEnabled(false);
			getJButton3SaveToCard().setEnabled(false);
			getJButton4CheckCard().setEnabled(false);
			getJButton5ClearCard().setEnabled(false);
			getJTextField1CardStatus().setText("KARTA BEZ NADANEGO NUMERU");
			worker.setDefaultCurrentPin();
			break;
		case cs_04CardFormatted:
			getJButton0SetCardCode().setEnabled(false);
			getJButton1SelectCustomer().setEnabled(true);
			getJButton2PrintPin().setEnabled(true);
			getJButton3SaveToCard().setEnabled(true);
			getJButton4CheckCard().setEnabled(false);
			getJButton5ClearCard().setEnabled(false);
			getJTextField1CardStatus().setText("KARTA CZYSTA Z NADANYM NUMEREM");
			worker.setDefaultCurrentPin();
			break;
		// Unlike every other branch, this one does not call setDefaultCurrentPin, so the worker's
		// current PIN survives and can prefill the check and clear dialogs.
		case cs_05CardPersonalized:
			getJButton0SetCardCode().setEnabled(false);
			getJButton1SelectCustomer().setEnabled(false);
			getJButton2PrintPin().setEnabled(false);
			getJButton3SaveToCard().setEnabled(false);
			getJButton4CheckCard().setEnabled(true);
			getJButton5ClearCard().setEnabled(true);
			getJTextField1CardStatus().setText("KARTA ZAPISANA (SPERSONALIZOWANA) Z NADANYM PINEM");
			break;
		// Reached for cs_06Error and for any status not listed above.
		default:
			getJButton0SetCardCode().setEnabled(false);
			getJButton1SelectCustomer().setEnabled(false);
			getJButton2PrintPin().setEnabled(false);
			getJButton3SaveToCard().setEnabled(false);
			getJButton4CheckCard().setEnabled(false);
			getJButton5ClearCard().setEnabled(false);
			getJTextField1CardStatus().setText("B\u0141\u0104D KOMUNIKACJI");
			worker.setDefaultCurrentPin();
			break;
		}
		// Runs after the switch, so showPin reads the current PIN that the switch may have just
		// reset.
		getJTextField0CardCode().setText(cardCode);
		showPin();
		// Replacing the record rather than clearing it leaves a selected list entry's record intact;
		// the table model reads from the customer field, so it stays in step with what is shown.
		customer = new TFleetCustomerICCRecord();
		selectedCardData = null;
		// invalidate and repaint make the table read the new empty record through getValueAt.
		getJTable0().invalidate();
		getJTable0().repaint();
		updateProgress();
		changeIcon(status);
	}
	
	/**
	 * Does nothing until a worker is registered. The maximum is the worker's card block size and
	 * the value is the byte length of the record as produced by toCryptedBytes; the bar's model
	 * holds a value above the maximum at the maximum, so an over-full record shows as full.
	 */
	private void updateProgress() {
		if( (worker != null) && (customer != null) ) {
			getJProgressBar0().setMaximum(worker.getCardBlockSize());
			int current = customer.toCryptedBytes("").length;
			getJProgressBar0().setValue(current);
		}
	}
	
	/**
	 * The transport PIN is shown as a fixed label instead of its digits. Any other PIN is masked
	 * when cfgPinHidden is set: for a four-character PIN, strMinMax is called with minimum and
	 * maximum both 4 and the fill character '#'.
	 */
	private void showPin() {
		String pin = worker.getCurrentPin();
		if( pin.equals(worker.getTransportPin()) ) pin = "TRANSPORTOWY";
		else {
			if( worker.cfgPinHidden ) pin = TTools.strMinMax("", pin.length(), pin.length(), '#');
		}
		getJTextField2Pin().setText(pin);
	}
	
	/**
	 * The dialog has an empty title and shows only the message; the Throwable argument is not
	 * passed to it.
	 */
	void showError(Component component, String message, Throwable e) {
		JOptionPane.showMessageDialog(component, message, "", JOptionPane.ERROR_MESSAGE);
	}
	
	void showError(Component component, String message) {
		JOptionPane.showMessageDialog(component, message, "", JOptionPane.ERROR_MESSAGE);
	}
	
	/**
	 * Returns true only for Yes; No or closing the dialog gives false.
	 */
	boolean showQuestion(String question) {
		int r = JOptionPane.showConfirmDialog(this, question, "", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		if( r == JOptionPane.YES_OPTION ) return true; else return false;
	}
	
	private void jButton0SetCardCodeActionActionPerformed(ActionEvent event) {
		TFpTextPanel page = new TFpTextPanel();
		// The dialog is prefilled with the worker's next free card code; an empty result ends the
		// action without writing anything.
		String cardCode = page.showModal(worker.getNextFreeCardCode(), "Wprowad\u017a kod karty", false);
		if( cardCode.length() != 0 ) {
			try {
				// The code is written with the transport PIN as credential; any worker failure is
				// shown with the exception's message.
				worker.writeCardCode(worker.getTransportPin(), cardCode);
			} catch (final EFpWorkerException e) { showError(this, e.getMessage(), e); }
		}
	}

	/**
	 * Each press generates a new random PIN and prints it with the current record and the card
	 * code read from the card. On any worker failure a fixed error text is shown, not the
	 * exception's message.
	 */
	private void jButton2PrintPinActionActionPerformed(ActionEvent event) {
		try {
			final String pin = worker.generateRandomPin();
			worker.printDocument(customer, worker.readCardCode(), pin);
			if( worker.cfgPinHidden ) getJTextField2Pin().setText(TTools.strMinMax("", pin.length(), pin.length(), '#'));
			else getJTextField2Pin().setText(pin);
		} catch (EFpWorkerException e) { showError(this, "B\u0142\u0105d podczas wydruku dokumentu z PIN-em"); }
	}

	private void jButton3SaveToCardActionActionPerformed(ActionEvent event) {
		// The card is expected to still carry the transport PIN; the new PIN is whatever the
		// worker holds as current, which onCardChange resets with setDefaultCurrentPin for every
		// status except a personalised card.
		final String oldPin = worker.getTransportPin(); 
		final String newPin = worker.getCurrentPin();
		// Taken before writing: the card change that the write causes resets selectedCardData.
		final TFpCustomerListPanel.TSelectedCardData cardData = selectedCardData;
		try {
			worker.writeCustomerData(oldPin, newPin, customer);
			// Runs only after writeCustomerData returns without an exception, and only for a
			// record picked from the customer list. The server is told that the card read back
			// from the reader received that list entry, and the entry is then removed from the
			// list panel.
			if( cardData != null ) {
				worker.fleetServerAcceptCardData(cardData.cardListID, worker.readCardCode());
				TFpCustomerListPanel.createSingletonInstance(worker, this).deleteEntry(cardData.tableModelID, cardData.cardListID);
				selectedCardData = null;
			}
		} catch (EFpWorkerException e) { showError(this, e.getMessage(), e); }
	}

	private void jButton1SelectCustomerActionActionPerformed(ActionEvent event) {
		// The list panel is a singleton bound to this worker and window.
		final TFpCustomerListPanel.TSelectedCardData cardData = TFpCustomerListPanel.createSingletonInstance(worker, this).selectCardData();
		selectedCardData = cardData;
		// On a selection, the entry's own record object becomes customer, so later table edits
		// change that object. On null, the current record is emptied in place instead.
		if( cardData != null ) customer = cardData.iccRecord; else customer.clear();
		getJTable0().invalidate();
		getJTable0().repaint();
		updateProgress();
	}

	private void jButton4CheckCardActionActionPerformed(ActionEvent event) {
		TFpTextPanel page = new TFpTextPanel();
		String currentPIN = worker.getCurrentPin();
		// The transport PIN is never offered as a prefill; the dialog then starts empty and masks
		// input when cfgPinHidden is set.
		if( currentPIN.equals(worker.getTransportPin()) ) currentPIN = "";
		String pin = page.showModal(currentPIN, "Wprowad\u017a kod PIN", worker.cfgPinHidden);
		if( pin.length() != 0 ) {
			try {
				// On success the record read from the card replaces customer and the PIN field is
				// refreshed. On failure the record is emptied, so no stale data stays on screen;
				// the table is refreshed in both cases.
				customer = worker.readCustomerData(pin);
				showPin();
			} catch (EFpWorkerException e) {
				showError(this, e.getMessage(), e);
				customer.clear();
			}
			// The field is used directly here; initComponents has already created the table.
			jTable0.invalidate();
			jTable0.repaint();
			updateProgress();
		}
	}
	
	private void jButton5ClearCardActionActionPerformed(ActionEvent event) {
		TFpTextPanel page = new TFpTextPanel();
		String currentPIN = worker.getCurrentPin();
		// Same PIN prompt as the check handler; an empty entry ends the action.
		if( currentPIN.equals(worker.getTransportPin()) ) currentPIN = "";
		String pin = page.showModal(currentPIN, "Wprowad\u017a kod PIN", worker.cfgPinHidden);
		if( pin.length() != 0 ) {
			try {
				// The local record is emptied only after the card was cleared; when the worker
				// fails, both the card data and the table stay as they were.
				worker.clearCustomerData(pin);
				showPin();
				customer.clear();
			} catch (EFpWorkerException e) {
				showError(this, e.getMessage(), e);
			}
			jTable0.invalidate();
			jTable0.repaint();
		}
	}
	
	/**
	 * Maps each status to one icon. For a status not listed, icon stays null and the button keeps
	 * its previous icon.
	 */
	private void changeIcon(ECardStatus cardStatus) {
		ImageIcon icon = null;
		switch(cardStatus) {
		case cs_01NoReader: icon = iNoReader; break;
		case cs_02NoCardInserted: icon = iNoCardInserted; break;
		case cs_03CardWithoutCode: icon = iCardWithoutCode; break;
		case cs_04CardFormatted: icon = iCardFormatted; break;
		case cs_05CardPersonalized: icon = iCardPersonalized; break;
		case cs_06Error: icon = iError;
		}
		if( icon != null ) getJButtonXIcon().setIcon(icon);
		getJButtonXIcon().invalidate();
		getJButtonXIcon().repaint();
	}

	/**
	 * Set once in the constructor from classpath images and chosen by changeIcon.
	 */
	private final ImageIcon	iCardPersonalized;
	private final ImageIcon	iCardFormatted;
	private final ImageIcon	iCardWithoutCode;
	private final ImageIcon	iError;
	private final ImageIcon	iNoCardInserted;
	private final ImageIcon	iNoReader;
	private static final long serialVersionUID = 1L;
	private JPanel jPanel0;
	private JButton jButton0SetCardCode;
	private JButton jButton1SelectCustomer;
	private JButton jButton2PrintPin;
	private JButton jButton3SaveToCard;
	private JButton jButton4CheckCard;
	private JButton jButton5ClearCard;
	private JTextField jTextField0CardCode;
	private JTextField jTextField1CardStatus;
	private JTable jTable0;
	private JScrollPane jScrollPane0;
	private JTextField jTextField2Pin;
	private JButton jButtonXIcon;
	private JProgressBar jProgressBar0;
	private JPanel jPanel1;
	private static final String PREFERRED_LOOK_AND_FEEL = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
}

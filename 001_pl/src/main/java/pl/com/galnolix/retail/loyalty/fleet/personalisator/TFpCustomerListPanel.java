/*
 * Modal picker that lists cards from the worker in a sortable table and returns the one the user
 * chooses. createSingletonInstance builds a single shared panel inside a dialog and loads the
 * list. selectCardData then shows the dialog and blocks until OK, Cancel or closing hides it. On
 * OK the panel fetches the card's details, copies customer and restriction fields into an ICC
 * record and returns it with the card id and model row, which deleteEntry can later use.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.net.URL;

import javax.swing.ImageIcon;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.dyno.visual.swing.layouts.Trailing;

import pl.com.galnolix.fleetinterface.IFleetCardListEntry;
import pl.com.galnolix.fleetinterface.IFleetCustomer;
import pl.com.galnolix.fleetinterface.IFleetRestriction;
import pl.com.galnolix.fleetinterface.IFleetServerListener;
import pl.com.galnolix.retail.loyalty.fleet.TFleetCustomerICCRecord;

public class TFpCustomerListPanel extends javax.swing.JPanel {

	private static final long serialVersionUID = 1L;
	private javax.swing.JDialog dlg = null; 					
	private static TFpCustomerListPanel panel = null;
	private final ImageIcon iReload;
	private TFpWorker worker = null;
	private TFpMainWindow mainWindow;
	private javax.swing.JTable jTable0;
	private javax.swing.JScrollPane jScrollPane0;
	private javax.swing.JButton jButton0_Ok;
	private javax.swing.JButton jButton1_Cancel;
	private TFpCardListTableModel tableModel;
	private javax.swing.JButton jButton2_Reload;

	/**
	 * tableModelID is a model row index, not a view index, so it stays valid while the table is
	 * sorted.
	 */
	class TSelectedCardData {
    	final int tableModelID;
    	final String cardListID;
    	final TFleetCustomerICCRecord iccRecord;
    	private TSelectedCardData(int tmID, String cardListID, TFleetCustomerICCRecord iccRecord) {
    		this.cardListID = cardListID;
    		this.iccRecord = iccRecord;
    		this.tableModelID = tmID;
    	}
	};
    
	private TSelectedCardData selectedData = null;
	private javax.swing.JTextArea jTextArea0;
	private javax.swing.JScrollPane jScrollPane1;
	
	public TFpCustomerListPanel() {
		URL url = this.getClass().getResource("/pl/com/galnolix/retail/loyalty/fleet/personalisator/reload.png");
		this.iReload = new ImageIcon(url);
		initComponents();
	}

    private void initComponents() {
    	setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
    	setLayout(new GroupLayout());
    	add(getJButton0_Ok(), new Constraints(new Leading(185, 10, 10), new Trailing(12, 50, 189)));
    	add(getJButton1_Cancel(), new Constraints(new Leading(272, 10, 10), new Trailing(12, 50, 189)));
    	add(getJScrollPane1(), new Constraints(new Bilateral(63, 12, 22), new Leading(11, 63, 10, 10)));
    	// getJTable0 runs here, which also creates tableModel, so the model exists before any
    	// updateEntries call.
    	add(getJScrollPane0(), new Constraints(new Bilateral(11, 12, 22), new Bilateral(80, 42, 26, 403)));
    	add(getJButton2_Reload(), new Constraints(new Leading(11, 46, 10, 10), new Leading(12, 62, 74, 467)));
    	// The dialog later copies this 547 by 364 size.
    	setSize(547, 364);
	}

	private javax.swing.JScrollPane getJScrollPane1() {
		if (jScrollPane1 == null) {
			jScrollPane1 = new javax.swing.JScrollPane();
			jScrollPane1.setViewportView(getJTextArea0());
		}
		return jScrollPane1;
	}

	private javax.swing.JTextArea getJTextArea0() {
		if (jTextArea0 == null) {
			jTextArea0 = new javax.swing.JTextArea();
			jTextArea0.setEditable(false);
			jTextArea0.setFont(new java.awt.Font("Dialog", java.awt.Font.ITALIC, 12));
			jTextArea0.setForeground(new java.awt.Color(0, 128, 64));
			jTextArea0.setLineWrap(true);
			jTextArea0.setText("Na liście pojawią się karty, które zostały zamówione przez klienta na stronie WWW, zostały powiązane z umową przez administratora i nie mają jeszcze nadanego numeru.");
			jTextArea0.setWrapStyleWord(true);
			jTextArea0.setOpaque(false);
			jTextArea0.setAutoscrolls(false);
			jTextArea0.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 0, 0));
			jTextArea0.setFocusable(false);
		}
		return jTextArea0;
	}

	private javax.swing.JButton getJButton2_Reload() {
		if (jButton2_Reload == null) {
			jButton2_Reload = new javax.swing.JButton();
			jButton2_Reload.setIcon(this.iReload);
			jButton2_Reload.setOpaque(true);
			jButton2_Reload.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					jButton2_ReloadActionActionPerformed(e);
				}
			});
		}
		return jButton2_Reload;
	}

	private javax.swing.JButton getJButton1_Cancel() {
		if (jButton1_Cancel == null) {
			jButton1_Cancel = new javax.swing.JButton();
			jButton1_Cancel.setText("Anuluj");
			jButton1_Cancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					jButton1_CancelActionActionPerformed(e);
				}
			});
		}
		return jButton1_Cancel;
	}

	private javax.swing.JButton getJButton0_Ok() {
		if (jButton0_Ok == null) {
			jButton0_Ok = new javax.swing.JButton();
			jButton0_Ok.setText("Wybierz");
			jButton0_Ok.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					jButton0_OkActionActionPerformed(e);
				}
			});
		}
		return jButton0_Ok;
	}

	private javax.swing.JScrollPane getJScrollPane0() {
		if (jScrollPane0 == null) {
			jScrollPane0 = new javax.swing.JScrollPane();
			jScrollPane0.setViewportView(getJTable0());
		}
		return jScrollPane0;
	}

	private javax.swing.JTable getJTable0() {
		if (jTable0 == null) {
			jTable0 = new javax.swing.JTable();
			jTable0.setAutoCreateRowSorter(true);
			this.tableModel = new TFpCardListTableModel();
			jTable0.setModel(this.tableModel);
		}
		return jTable0;
	}
    
    /**
     * Later calls return the first panel unchanged, with its first worker and main window and no
     * reload; the new arguments are ignored. Worker and mainWindow are set before updateEntries
     * because loading uses both.
     */
    static TFpCustomerListPanel createSingletonInstance(TFpWorker worker, TFpMainWindow mainWindow) {
    	if (panel == null) {
	        panel = new TFpCustomerListPanel();
	        panel.dlg = new javax.swing.JDialog();
	        panel.dlg.add(panel);
	        panel.dlg.setModal(true);
	        panel.dlg.setTitle("Lista kart do wydania");
	        panel.dlg.setSize(panel.getSize());
	        panel.dlg.setLocationRelativeTo(null);
	        panel.worker = worker;
	        panel.mainWindow = mainWindow;
	        panel.updateEntries();
    	}
        return panel;
    }
    
    /**
     * selectedData is reset first, so closing the dialog without OK returns null; setVisible
     * blocks here because the dialog is modal.
     */
    TSelectedCardData selectCardData() {
    	this.selectedData = null;
		this.dlg.setVisible(true);
		return this.selectedData;
    }
 
    void deleteEntry(int modelID, String cardID) {
    	this.tableModel.deleteEntry(modelID, cardID);
    	this.getJTable0().revalidate();
    }
    
    /**
     * On a worker error the message is shown and the table keeps its previous entries.
     */
    private void updateEntries() {
    	try {
    		IFleetCardListEntry[] a = this.worker.fleetServerGetCardList("");
    		this.tableModel.updateEntries(a);
    		this.getJTable0().revalidate();
    		this.getJTable0().repaint();
    	} catch (EFpWorkerException ex) {
    		this.mainWindow.showError(this, "Błąd odczytu danych z serwera floty", ex);
    	}
    }

    private void jButton1_CancelActionActionPerformed(java.awt.event.ActionEvent evt) {
        this.selectedData = null; // anulowanie dialogu
        this.dlg.setVisible(false); // i wyjście
    }

    private void jButton0_OkActionActionPerformed(java.awt.event.ActionEvent evt) {
    	int selectedRow = this.getJTable0().getSelectedRow();
    	if (selectedRow == -1) {
    		mainWindow.showError(this, "Musisz wskazać kartę");
    		return;
    	}

    	// With a row sorter active, view rows differ from model rows. For example, after sorting
    	// by customer, view row 0 may be model row 3, so the index is converted before reading the
    	// entry.
    	int modelRow = this.getJTable0().convertRowIndexToModel(selectedRow);
    	
    	final IFleetCardListEntry selCard = this.tableModel.getEntry(modelRow);
    	
    	IFleetServerListener.ICardQueryAnswer result;
    	try {
    	
    		// Nothing is selected and the dialog stays open if fetching the details fails.
    		result = this.worker.fleetServerGetCardData(selCard.getCardId());
    		
    	} catch (EFpWorkerException ex) {
    		this.mainWindow.showError(this, "Błąd podczas pobierania szczegółowych danych karty z serwera floty.", ex);
    		return;
    	}
		
		// The restriction level comes from the restriction; every other field except the country
		// code comes from the customer.
		IFleetRestriction r = result.getRestriction();
		IFleetCustomer c = result.getCustomer();
    
		TFleetCustomerICCRecord record = new TFleetCustomerICCRecord();
	
		record.C1_validThru = c.getCardValidThru();
		record.C2_limit = c.getPaymentOfflineLimit();
		record.C3_restrictionLevel = r.getLevel();
		record.C4_carRegNo = c.getCarRegNo();
		record.C5_carDriverName = c.getCarDriverName();
		record.C6_nameLong = c.getNameLong();
		record.C7_nameShort = c.getNameShort();
		record.C8_phoneNo = c.getPhoneNo();
		record.C9_eMail = c.getEmail();
		record.CA_customerCode = c.getCustomerCode();
		record.CB_street = c.getStreet();
		record.CC_city = c.getCity();
		record.CD_postalCode = c.getPostalCode();
		record.CE_countryCode = "PL"; // ustawiony na sztywno
		record.CF_nip = c.getNip();
		record.D0_fleetName = c.getFleetName();
		record.D6_mandatoryCarRegNo = c.getIsMandatoryCarRegNo();
		record.D7_mandatoryCarDriverName = c.getIsMandatoryCarDriverName();
		record.D8_mandatoryCarCounterValue = c.getIsMandatoryCarCounterValue();
		
  
		final TSelectedCardData selectedData = new TSelectedCardData(modelRow, selCard.getCardId(), record);
		
		this.selectedData = selectedData; // wybraliśmy kartę
		this.dlg.setVisible(false); // i wyjście
    }

    private void jButton2_ReloadActionActionPerformed(java.awt.event.ActionEvent evt) {
    	this.updateEntries();
    }

}

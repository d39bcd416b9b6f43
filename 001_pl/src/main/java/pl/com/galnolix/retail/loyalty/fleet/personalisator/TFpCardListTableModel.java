/*
 * Read-only Swing table model that keeps card entries in its own list instead of
 * DefaultTableModel's row storage. The overridden row count and cell getters serve five string
 * columns from that list, and every change fires a full data-changed event.
 */
package pl.com.galnolix.retail.loyalty.fleet.personalisator;

import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

import pl.com.galnolix.fleetinterface.IFleetCardListEntry;

class TFpCardListTableModel extends DefaultTableModel {
	
	private static final long serialVersionUID = 1L;
	private ArrayList<IFleetCardListEntry> aCardEntries = new ArrayList<IFleetCardListEntry>();

	public TFpCardListTableModel() {
		super.addColumn("Id");
		super.addColumn("Klient");
		super.addColumn("Flota");
		super.addColumn("Nr rejestracyjny");
		super.addColumn("Posiadacz karty");
	}
	
	/**
	 * The list must not be null, since its length is read; an empty array leaves the table empty.
	 */
	public void updateEntries(IFleetCardListEntry[] list) {
	
		this.aCardEntries.clear();

		this.aCardEntries.ensureCapacity(list.length);
		for (IFleetCardListEntry e: list)
			this.aCardEntries.add(e);
		
		super.fireTableDataChanged();
	}
	
	public Object getValueAt(int row, int column) {
		
		switch (column) {
		case 0:
			return this.aCardEntries.get(row).getCardId();
			
		case 1:
			return this.aCardEntries.get(row).getCustomerName();
			
		case 2:
			return this.aCardEntries.get(row).getFleetName();
			
		case 3:
			return this.aCardEntries.get(row).getCarRegNo();
			
		case 4:
			return this.aCardEntries.get(row).getCarDriverName();
			
		default:
			return "?";
		}
	}
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	public int getRowCount() {
		// The field is assigned only after the DefaultTableModel constructor returns, so during
		// that constructor it is still null and this returns 0.
		return this.aCardEntries == null ? 0 : this.aCardEntries.size();
	}
	
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	IFleetCardListEntry getEntry(int modelIndex) {
		return this.aCardEntries.get(modelIndex);
	}
	
	void deleteEntry(int modelIndex, String cardListId) {
		// Removes only if the entry at that index still has the given card id, so an index kept
		// from before a reload cannot delete a different card.
		if (this.aCardEntries.get(modelIndex).getCardId().equals(cardListId)) {
			this.aCardEntries.remove(modelIndex);
			super.fireTableDataChanged();
		}
	}
	
}

/*
 * Runs the IGwarancja selection synchronously. doActionGwarancja reads every entry from the data
 * source into a two-column list model, lets the UI pick a row, then reads the source a second time
 * and stores the first entry whose identifier compares equal to that row's key. Listeners are
 * notified only when such a match is stored, and getOutputGwarancja throws until one has been.
 */
package pl.com.galnolix.crm.workflow.gwarancje;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.TVEList;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrIdentifier;

public class TWorkflowActionGwarancja implements IWorkflowActionGwarancja {

	/**
	 * Duplicates, judged by equals, are not added again; notification follows registration order.
	 */
	private ArrayList<GwarancjaValueChangeListener>				locValueChangeList = new ArrayList<GwarancjaValueChangeListener>();
	private IWorkflowActionGwarancjaDS.IGwarancja				locWybranaGwarancja = null;
	private IWorkflowActionGwarancjaDS							locDs = null;
	private IEventJournal										locLog = null; 

	/*
	 * Ten impementator akcji dziala synchronicznie - zadanie wykonuje
	 * natychmiast, a nie asynchronicznie.
	 */
	@Override
	public void doActionGwarancja(IWorkflowActionGwarancjaUi ui) throws Exception {
		//wyswietl liste gwarancji
		Iterator<IWorkflowActionGwarancjaDS.IGwarancja> locIt = locDs.readGwarancje();
		
		TLocDs ds = new TLocDs();
		ds.setGwarancje(locIt);
		
		// An index of -1 leaves the earlier selection, if any, unchanged and notifies no one.
		int idx = ui.selectFromList(ds);
		if (idx != -1) {
			Object rowKey = ds.getKeyForRow(idx);
			if (rowKey instanceof UdrIdentifier) {
				UdrIdentifier locKey = UdrIdentifier.class.cast(rowKey);
				// A second, fresh read of the source supplies the stored object; if no entry's
				// identifier matches the key, nothing is stored and no listener is called.
				locIt = locDs.readGwarancje();
				while (locIt.hasNext()) {
					IWorkflowActionGwarancjaDS.IGwarancja locTmpGw = locIt.next();
					
					if (locKey.compareUdr(locTmpGw.getIdGwarancji()) == 0) {
						locWybranaGwarancja = locTmpGw;
						
						//powiadom nastawiony klient
						notifyChange();
						
						return;
					}
				}
			}
		}
	}

	@Override
	public IWorkflowActionGwarancjaDS.IGwarancja getOutputGwarancja() throws Exception {
		// Throws until a selection has been stored; after that, each call returns the latest one.
		if (locWybranaGwarancja == null)
			throw new Exception("Gwarancja nie została wybrana");
		
		return locWybranaGwarancja;
	}

	@Override
	public void addChangeListener(GwarancjaValueChangeListener listener) {
		if (!locValueChangeList.contains(listener))
			locValueChangeList.add(listener);
	}

	@Override
	public void removeChangeListener(GwarancjaValueChangeListener listener) {
		locValueChangeList.remove(listener);
	}
	
	private void notifyChange() {
		for (int i = 0; i < locValueChangeList.size(); i++) {
			locValueChangeList.get(i).notifyGwarancja(locWybranaGwarancja);
		}
	}
	
	public TWorkflowActionGwarancja(IEventJournal log, IWorkflowActionGwarancjaDS ds) {
		locLog = log;
		locDs = ds;
	}
	
	private class TLocDs implements TVEList.IVEListDS {
		private int[]                 		 locColAlign = new int[0];
		private String[]              		 locColTitles = new String[0];
		private int[]                 		 locColWidth = new int[0];	
		private ArrayList<TListRow>   		 locValTab = new ArrayList<TListRow>();
		
		@Override
		public int[] getColumnAlignment() {
			return locColAlign;
		}

		@Override
		public String[] getColumnTitles() {
			return locColTitles;
		}

		@Override
		public int[] getColumnWidth() {
			return locColWidth;
		}

		@Override
		public int getRowCount() {
			return locValTab.size();
		}

		@Override
		public String getValue(int col, int row) {
			// The row index selects the list entry; column 0 holds the name and column 1 the
			// amount.
			return locValTab.get(row).values[col];
		}
		
		/**
		 * Rows follow the iterator order, so a list index maps back to an entry through
		 * getKeyForRow; each row's key is duplicateUdr of the identifier, which is later compared
		 * with compareUdr.
		 */
		void setGwarancje(Iterator<IWorkflowActionGwarancjaDS.IGwarancja> locIt) {
			locValTab.clear();
			
			while (locIt.hasNext()) {
				IWorkflowActionGwarancjaDS.IGwarancja locGw = locIt.next();
				
				String[] locValues = new String[2]; 
				locValues[0] =  new String(locGw.getNazwaGwarancji());
				// The amount uses the pattern "0.00" of toStringFormatted.
				locValues[1] =  locGw.getKwotaDoplaty().toStringFormatted("0.00");
				locValTab.add(new TListRow(locValues, locGw.getIdGwarancji().duplicateUdr()));
			}

			// Column layout: name aligned left at width 300 and amount aligned right at width 150;
			// before the first call these arrays are empty.
			locColAlign = new int[2];
			locColAlign[0] = SwingConstants.LEFT;
			locColAlign[1] = SwingConstants.RIGHT;
			
			locColTitles = new String[2];
			locColTitles[0] = "Taryfa";
			locColTitles[1] = "Abonament";
			
			locColWidth = new int[2];
			locColWidth[0] = 300;
			locColWidth[1] = 150;
		}
		
		Object getKeyForRow(int idx) {
			return locValTab.get(idx).key;
		}
		
		private class TListRow {
			String[]			values;
			Object				key;
			
			TListRow(String[]  values, Object key) {
				this.values = values;
				this.key = key;
			}
		}
	}
}

/*
 * Lets the user pick a tariff and then a phone offered under that tariff, and keeps both choices
 * for later reads. Each pick loads records from the data source and fills a two-column list model
 * (name, and an amount formatted with "0.00") that holds a key for each row. The model is handed
 * to the UI callback, which returns a row index or -1 for cancel. The chosen row's key is then
 * matched against a fresh read of the data source to recover the record itself. A phone can be
 * picked only after a tariff, choosing a tariff clears the phone, and listeners hear of both
 * values only when a phone is chosen.
 */
package pl.com.galnolix.crm.workflow.telefonia;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.SwingConstants;

import pl.com.galnolix.appbasegui.TVEList;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrIdentifier;

public class TWorkflowActionTaryfa implements IWorkflowActionTaryfa {

	/**
	 * Listeners are kept in registration order, and addChangeListener keeps out any already
	 * present by equals.
	 */
	private ArrayList<TaryfaValueChangeListener> locValueChangeList = new ArrayList<TaryfaValueChangeListener>();
	/**
	 * Stays null until an accepted tariff row is found again in the data source; doActionTelefon
	 * and getOutputTaryfa throw while it is null.
	 */
	private IWorkflowActionTaryfaDS.ITaryfa locWybranaTaryfa = null;
	/**
	 * Cleared whenever a new tariff is stored, so a phone chosen under an earlier tariff does not
	 * outlive it.
	 */
	private IWorkflowActionTaryfaDS.ITaryfaTowar locWybranyTowar = null;
	private IWorkflowActionTaryfaDS locDs = null;
	private IEventJournal locLog = null;

	// DS listy wyboru
	private class TLocDs implements TVEList.IVEListDS {

		/**
		 * The column arrays stay empty until setTaryfy or setTowary fills them together with the
		 * rows.
		 */
		private int locColAlign[] = new int[0];
		private String locColTitles[] = new String[0];
		private int locColWidth[] = new int[0];

		// wiersz danych listy
		private class TListRow {

			String[] values;
			Object key;

			TListRow(String[] values, Object key) {
				this.values = values;
				this.key = key;
			}
		}

		/**
		 * Rows are added in iterator order, so a row index returned by the list maps straight to
		 * its key.
		 */
		private ArrayList<TListRow> locValTab = new ArrayList<TListRow>();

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
		public String getValue(int i, int j) {

			// The first argument is the column and the second is the row: getValue(1, 0) gives the
			// formatted amount of the first row.
			return locValTab.get(j).values[i];
		}

		// ustaw taryfy
		void setTaryfy(Iterator<IWorkflowActionTaryfaDS.ITaryfa> taryfy) {
			locValTab.clear();

			while (taryfy.hasNext()) {
				IWorkflowActionTaryfaDS.ITaryfa taryfa = taryfy.next();
				// The key is a duplicate of the tariff identifier, and doActionTaryfa later
				// compares it with compareUdr.
				locValTab.add(new TListRow(new String[] { new String(taryfa.getNazwaTaryfy()), taryfa.getKwotaAbonamentu().toStringFormatted("0.00") }, taryfa.getIdTaryfa().duplicateUdr()));
			}

			locColAlign = new int[] { SwingConstants.LEFT, SwingConstants.RIGHT };
			locColTitles = new String[] { "Taryfa", "Abonament" };
			locColWidth = new int[] { 300, 150 };
		}

		// ustaw towary taryfy
		void setTowary(Iterator<IWorkflowActionTaryfaDS.ITaryfaTowar> tt) {
			locValTab.clear();

			while (tt.hasNext()) {
				IWorkflowActionTaryfaDS.ITaryfaTowar x = tt.next();
				// Phones are keyed by their code as a String, which doActionTelefon checks with
				// instanceof String.
				locValTab.add(new TListRow(new String[] { new String(x.getNazwa()), x.getCenaBrutto().toStringFormatted("0.00") }, new String(x.getKodTowaru())));
			}

			locColAlign = new int[] { SwingConstants.LEFT, SwingConstants.RIGHT };
			locColTitles = new String[] { "Telefon", "Cena brutto" };
			locColWidth = new int[] { 300, 150 };
		}

		// Wczytaj klucz rekordu o danym numerze
		Object getKeyForRow(int row) {

			// The row must lie in 0..getRowCount()-1, otherwise ArrayList.get throws, so callers
			// must handle -1 before calling this.
			return locValTab.get(row).key;
		}

	}

	// Konstruktor
	public TWorkflowActionTaryfa(IEventJournal log, IWorkflowActionTaryfaDS ds) {
		super();

		this.locLog = log;
		this.locDs = ds;
	}

	@Override
	public void doActionTaryfa(IWorkflowActionTaryfaUi ui) throws Exception {

		// wczytaj taryfy
		Iterator<IWorkflowActionTaryfaDS.ITaryfa> ta = locDs.readTaryfy();

		// skonstruuj data source
		final TLocDs tds = new TLocDs();
		tds.setTaryfy(ta);

		// A cancel returns before any field changes, so an earlier choice survives.
		int si = ui.selectFromList(tds);

		// anuluj ?
		if (si == -1)
			return;

		// wybrana taryfa
		Object k = tds.getKeyForRow(si);

		if (k instanceof UdrIdentifier) {
			UdrIdentifier idTaryfa = (UdrIdentifier) k;

			// The first iterator was used up filling the list, so the data source is read again;
			// the first tariff whose identifier compares equal is stored, and if none matches the
			// state is left as it was.
			ta = locDs.readTaryfy();

			// znajdz taryfe
			while (ta.hasNext()) {
				IWorkflowActionTaryfaDS.ITaryfa t = ta.next();

				// znalezione
				if (idTaryfa.compareUdr(t.getIdTaryfa()) == 0) {
					// zapamietaj taryfę
					locWybranaTaryfa = t;
					locWybranyTowar = null;
					break;
				}
			}
		}
	}

	@Override
	public void doActionTelefon(IWorkflowActionTaryfaUi ui) throws Exception {

		if (locWybranaTaryfa == null)
			throw new Exception("Taryfa nie została wybrana");

		// wczytaj towary taryfy
		Iterator<IWorkflowActionTaryfaDS.ITaryfaTowar> tt = locDs.readTowaryTaryfy(locWybranaTaryfa.getIdTaryfa());

		// skonstruuj data source
		final TLocDs tds = new TLocDs();
		tds.setTowary(tt);
		int si = ui.selectFromList(tds);

		// anuluj ?
		if (si == -1)
			return;

		// wybrany towar
		Object k = tds.getKeyForRow(si);

		if (k instanceof String) {
			String kodTowaru = (String) k;

			// The phones are read again and matched on their code without regard to case; the
			// first match wins.
			tt = locDs.readTowaryTaryfy(locWybranaTaryfa.getIdTaryfa());

			// znajdz towar
			while (tt.hasNext()) {
				IWorkflowActionTaryfaDS.ITaryfaTowar t = tt.next();

				// znaleziony
				if (kodTowaru.equalsIgnoreCase(t.getKodTowaru())) {
					// zapamietaj towar
					locWybranyTowar = t;
					// Each listener receives the tariff and then the phone before the next
					// listener is called.
					notifyChange();
					break;
				}
			}
		}
	}

	@Override
	public IWorkflowActionTaryfaDS.ITaryfa getOutputTaryfa() throws Exception {

		if (locWybranaTaryfa == null)
			throw new Exception("Taryfa nie została wybrana");

		return locWybranaTaryfa;
	}

	@Override
	public IWorkflowActionTaryfaDS.ITaryfaTowar getOutputTaryfaTowar() throws Exception {

		if (locWybranyTowar == null)
			throw new Exception("Telefon nie został wybrany");

		return locWybranyTowar;
	}

	@Override
	public void addChangeListener(TaryfaValueChangeListener listener) {

		if (!locValueChangeList.contains(listener))
			locValueChangeList.add(listener);
	}

	@Override
	public void removeChangeListener(TaryfaValueChangeListener listener) {

		// Because addChangeListener never stores a duplicate, removing the first equal entry
		// removes the listener completely.
		locValueChangeList.remove(listener);
	}

	// Notyfikuj listenerów o zmianie wartości
	private void notifyChange() {

		for (int i = 0; i < locValueChangeList.size(); i++) {
			locValueChangeList.get(i).notifyTaryfa(locWybranaTaryfa);
			locValueChangeList.get(i).notifyTelefon(locWybranyTowar);
		}
	}

}

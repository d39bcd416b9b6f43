/*
 * Keeps an in-memory list of customer card formats, each paired with a delete flag, which table
 * views read by row index and a background task refreshes. updateWithResultSet hands the result
 * iterator to the supplied executor, where TCustomerCardFormatRunnable walks the rows. Rows
 * flagged IsDeleted only set the delete flag of a matching entry; other rows are built into
 * formats that either replace the entry with the same id or are appended. The loader changes the
 * list under the buffer's monitor, the same lock the synchronized accessors take, and once the
 * iterator is closed each listener gets the row numbers touched by the load.
 */
package pl.com.galnolix.retail.customers;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.databuffer.ADataBuffer;
import pl.com.galnolix.retail.databuffer.IBufferDataChangeListener;
import pl.com.galnolix.retail.databuffer.TDataBufferFactory;
import pl.com.galnolix.retail.databuffer.TIndexRec;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;

/**
 * Bufor danych formatów kart klientów.
 * Bufor przechowuje dane w liście, co ułatwia podpięcie modelu tabeli
 * @see ADataBuffer
 *
 */
class TCustomerCardFormatBuffer extends ADataBuffer implements ICustomerCardFormatBuffer {
	/**
	 * Wewnętrzna klasa zawierająca format karty klienta wraz ze znacznikiem usunięcia
	 */
	private class TCustCardFormatRec {
		public ICustomerCardFormat custCF;
		private boolean isDelete = false;
		
		public TCustCardFormatRec(ICustomerCardFormat custCF) {
			this.custCF = custCF;
			// The initial delete flag is copied from the format; later IsDeleted rows change it
			// through setIsDelete.
			isDelete = this.custCF.isDeleted();
		}
	}
	/**
	 * Rows keep insertion order because new ids are appended at the end, so a row number stays the
	 * same until delete or clear shifts the rows.
	 */
	private ArrayList<TCustCardFormatRec> CustomerCFTab = null;
	/**
	 * When this is null, updateWithResultSet drops the data without starting a load.
	 */
	private ExecutorService locSingleExecutorService = null;

	@Override
	public synchronized void addChangeListener(IBufferDataChangeListener changeListener) {
		super.addChangeListener(changeListener);
	}

	@Override
	public synchronized ICustomerCardFormat get(int row) {
		// Hands out the result of duplicate(true) rather than the stored instance; an out-of-range
		// row throws IndexOutOfBoundsException from the list.
		return CustomerCFTab.get(row).custCF.duplicate(true);
	}
	
	@Override
	public synchronized boolean getIsDelete(int row) {
		return CustomerCFTab.get(row).isDelete;
	}
	
	@Override
	public synchronized void setIsDelete(int row, boolean isDelete) {
		CustomerCFTab.get(row).isDelete = isDelete;
	}
	
	@Override
	public synchronized void delete(int row) {
		// Removing a row moves every later row up by one, so row numbers reported to listeners
		// before this no longer match.
		CustomerCFTab.remove(row);
	}
	
	@Override
	public synchronized void clear() {
		CustomerCFTab.clear();
	}

	/**
	 * Not synchronized itself; the loader thread calls it while holding the buffer lock. An id
	 * type mismatch is logged and treated as not found (-1).
	 */
	private int getById(ICustomerCardFormat customerCF) {
		try {
			for(int i = 0; i < CustomerCFTab.size(); i++) {
				if (CustomerCFTab.get(i).custCF.getId().compareUdr(customerCF.getId()) == 0)
					return i;
			}
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, " +
					"podczas ładowania formatu kart dla klienta", e);
		}
		
		return -1;
	}

	@Override
	public synchronized int getById(UdrIdentifier id) {
		try {
			// Linear scan with compareUdr; an id of another type throws UdrException, which ends
			// the scan and yields -1 even if a later row would match.
			for(int i = 0; i < CustomerCFTab.size(); i++) {
				if (CustomerCFTab.get(i).custCF.getId().compareUdr(id) == 0)
					return i;
			}
		} catch (UdrException e) {
			locLog.logEvent(Level.INFO, "Nieoczekiwana niezgodność typu DbId, " +
					"podczas ładowania formatu kart dla klienta", e);
		}
		
		return -1;
	}

	@Override
	public synchronized int getCount() {
		return CustomerCFTab.size();
	}

	@Override
	public void updateWithResultSet(UdrClosableIterator data) {
		// Returns at once because loading runs on the executor, so no row has been applied when
		// this method returns.
		if (locSingleExecutorService != null)
			locSingleExecutorService.submit(new TCustomerCardFormatRunnable(data));
		
	}
	/**
	 * Konstruktor bufora
	 * @param locLog - dziennik zdarzeń
	 */
	TCustomerCardFormatBuffer(IEventJournal locLog, ExecutorService locSingleExecutorService) {
		super(locLog);
		
		CustomerCFTab = new ArrayList<TCustomerCardFormatBuffer.TCustCardFormatRec>();
		this.locSingleExecutorService = locSingleExecutorService;
	}
	/**
	 * Ładowanie danych z uprzednio zdefiniowanego zbioru wyników
	 *
	 */
	private class TCustomerCardFormatRunnable implements Runnable {
		private UdrClosableIterator data = null;
		/**
		 * Rows processed between one-millisecond sleeps, so a long load gives up the thread now
		 * and then.
		 */
		private final int SLEEPCOUNT = 100;

		public TCustomerCardFormatRunnable(UdrClosableIterator data) {
			this.data = data;
		}

		/**
		 * Ładowanie danych z uprzednio zdefiniowanego zbioru wyników
		 * i powiadomienie słuchaczy o zmienionych wierszach
		 */
		@Override
		public void run() {
			int iret = -1;
			// Collects the index of every row added or replaced in this run for one batch notice
			// at the end; delete-flag changes are not collected.
			ArrayList<TIndexRec> indexRecs = new ArrayList<TIndexRec>();
			
			int sleepCount = 0;
			try {
				while (data.next()) {
					
					// Example: rows 1 to 100 run without pausing; before row 101 the count has
					// reached 100, so the thread sleeps 1 ms and the count starts again.
					if (sleepCount >= SLEEPCOUNT) {
						sleepCount = 0;
						Thread.sleep(1);
					}
					sleepCount++;
					// Poniższe instrukcje ładują zmienne używane później
					UdrStruct rset = data.getCurrentValue();
					// A deleted row only marks an existing entry; if no entry has that id nothing
					// is added, and the row is never built into a format.
					if (rset.getFieldBooleanValue("IsDeleted")) {
						UdrIdentifier custCFId = rset.getFieldIdentifierValue("CustomerCardFormatId");
						int CFi = getById(custCFId);
						if (CFi >= 0)
							setIsDelete(CFi, true);
						
						continue;
					}
					
					ICustomerCardFormat rec;
					try {
						// Rows the factory rejects are logged and skipped without stopping the
						// load.
						rec = TCustomersFactory.createCustomerCardFormat(rset);
					} catch (CustomerInvalidParameterException e) {
						locLog.logEvent(Level.INFO, "", e);
						continue;
					}
					
					// Lookup and write share one lock on the outer buffer, so no synchronized call
					// can change the list between finding the index and storing the record.
					synchronized (TCustomerCardFormatBuffer.this) {
						iret = getById(rec);
						if (iret == -1) {
							// Taken before the add, so it is the index the new row will get.
							int i = CustomerCFTab.size();
							
							CustomerCFTab.add(i, new TCustCardFormatRec(rec));
							indexRecs.add(TDataBufferFactory.createIndexRec(i));
						} else {
							// A fresh record is built, so the delete flag is reset from the new
							// format rather than kept from the old entry.
							CustomerCFTab.set(iret, new TCustCardFormatRec(rec));
							indexRecs.add(TDataBufferFactory.createIndexRec(iret));
						}
					}
				}
			} catch (InterruptedException e) {
				locLog.logEvent(Level.INFO, "", e);
			} catch (UdrException e) {
				locLog.logEvent(Level.INFO, "", e);
			} finally {
				// The iterator is closed on every exit path, including after an exception.
				data.close();
			}
			// Each listener gets its own new array of the same row numbers; if nothing changed, an
			// empty array is still sent.
			for(int i = 0; i < ListenerTab.size(); i++) {
				long[] rowNos = new long[indexRecs.size()];
				for (int j = 0; j < indexRecs.size(); j++) {
					rowNos[j] = indexRecs.get(j).getRowNo();
				}
				(ListenerTab.get(i)).notifyChange(rowNos);
			}
		}
	}
}

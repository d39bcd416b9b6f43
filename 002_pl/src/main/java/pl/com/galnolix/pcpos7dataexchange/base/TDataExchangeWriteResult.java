package pl.com.galnolix.pcpos7dataexchange.base;

/**
 * Counts of a write operation. Values are stored as given and are never checked for negatives.
 */
public class TDataExchangeWriteResult {
	
	private int countInserted; //Ilość dokumnetów utworzonych podczas wykonywania operacji
	private int countUpdated; //Ilość dokumentów poprawionych podczas wykonywania operacji

	private int countDeleted; //Licznik usuniętych danych
	
	/**
	 * Arguments are in the order inserted, updated, deleted.
	 */
	public TDataExchangeWriteResult(int created, int changed, int deleted) {
		super();
		this.countInserted = created;
		this.countUpdated = changed;
		this.countDeleted = deleted;
	}

	public int getCountInserted() {
		return countInserted;
	}
	
	public int getCountDeleted() {
		return countDeleted;
	}
	
	public int getCountUpdated() {
		return countUpdated;
	}
}

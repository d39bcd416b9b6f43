package pl.com.galnolix.retail.loyalty.fleet.personalisator;

/**
 * Interfejs listenera, który jest wywoływany przy wykryciu zmiany stanu
 * w czytniku. 
 */
public interface IFpCardChangeListener {	
	
	/**
	 * The numbered prefixes keep the statuses in the order the reader states move through, from no
	 * reader to a personalized card, with error last.
	 */
	public enum ECardStatus {
		cs_01NoReader, 
		cs_02NoCardInserted, 
		cs_03CardWithoutCode, 
		cs_04CardFormatted, 
		cs_05CardPersonalized, 
		cs_06Error
	}
	
	void onCardChange(ECardStatus cardStatus, String title);
	
}

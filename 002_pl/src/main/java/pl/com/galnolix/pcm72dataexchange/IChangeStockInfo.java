package pl.com.galnolix.pcm72dataexchange;

/**
 * Settings that steer how a document changes stock: which field holds the warehouse id, whether
 * quantities and registered or warehouse prices are written, and the purchase-price switch.
 */
public interface IChangeStockInfo {

	/**
	 * @return nazwa pola, z którego pobrać identyfikator magazynu.
	 */
	String getFieldName();

	/**
	 * @return czy dodawać do stanu magazynu
	 */
	boolean addToStock();

	/**
	 * @return czy zapisywać cenę ewidencyjną
	 */
	boolean putCenaEwidencyjna();

	/**
	 * @return typPozycji
	 */
	int getTypPozycji();

	/**
	 * @return typDok
	 */
	int getTypDok();

	/**
	 * @return czy uaktualnić stan ilościowy towarów
	 */
	boolean changeQuantityInStock();

	/**
	 * @return true, gdy należy przeliczyć cenę magazynową dla pobieranych
	 * towarów
	 */
	boolean czyPrzeliczycCeneMag();

	/**
	 * @return true, gdy należy zaktualizować cenę magazynową dla pobianych
	 * towarów
	 *
	 */
	boolean putCenaMagFormTowar();

	/**
	 * @return true, gdy dokument ma status SQLServer-a rozny od 0
	 */
	boolean czyDokNiezaakceptowany();

	/**
	 * @param czyAktualizowac wartość przełącznika określającego czy należy
	 * aktualizować (true) czy nie aktualizować (false) ceny zakupu poprzez cenę
	 * magazynową
	 */
	void setCzyAktualizowacCeneZakupu(boolean czyAktualizowac);

	/**
	 * @return czy aktualizować ceny zakupu poprzez cenę magazynową
	 */
	boolean czyAktualizowacCeneZakupu();
}

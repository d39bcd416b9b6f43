package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Interfejs zapisujący dokumenty raportu fiskalnego.
 */
interface IFiscalReportWriter {

	/**
	 * True when the writer is updating an existing fiscal document rather than creating a new one.
	 */
	public boolean isDocUpdate();

	/**
	 * Reads the fiscal document that is to be updated, using the given database resource.
	 */
	public void readUpdateFiscalDoc(ISqlDbResource res) throws ESqlDbException;

	public UdrStruct getPaymentInfo();

	public INumber getTotalNettoZw();

	/**
	 * Loads fiscal data for the given author; saveDocOnFiscalErr decides whether the document is
	 * still saved after a fiscal error.
	 */
	public void readFiscalDataFromDb(int idAuthor, IEventJournal eventJournal, ISqlDbResource res, boolean saveDocOnFiscalErr) throws ESqlDbException;

	/**
	 * @return dane dokumentu na raporcie fiskalnym
	 */
	public UdrStruct getUdr();

	/**
	 * @return nowy numer dokumentu na raporcie fiskalnym
	 * @throws UdrException
	 */
	public int getNextInDay(ISqlDbResource res, boolean czyFZITNZIT) throws ESqlDbException, UdrException;

	/**
	 * @return czas wystawienia dokumentu na raporcie fiskalnym
	 */
	public IDateTime getFrTime();

	/**
	 * @return data wystawienia dokumentu na raporcie fiskalnym
	 */
	public IDateTime getFrDate();

	/**
	 * @return drNumber
	 */
	public Integer getParam3();

	/**
	 * Returns the document id kept by the writer; its meaning comes from the implementing class.
	 */
	public int getDokIdFF();

	/**
	 * Uaktualnia fiskalny dokument PCM i jego pozycje na podstawie rekordu przekazanego w parametrze.
	 *
	 * @return nowe PosId 
	 * @throws UdrException
	 * @throws ESqlDbException
	 */
	int updateDocument(TBasicUdrStruct record, ISqlDbResource res, IEventJournal eventJournal) throws UdrException, ESqlDbException;
	
}

/*
 * Package-private contract for a fiscal report document. It reads the document from an
 * ISqlDbResource by document id, and it exposes the report date, time, payment info, totals and
 * the whole record as UDR values. It also updates a document from a TBasicUdrStruct. Database
 * methods throw ESqlDbException, and the counter and update methods may also throw UdrException.
 */
package pl.com.galnolix.pcm72dataexchange;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

interface IFiscalReportWriter {

	int getNextInDay(ISqlDbResource j, boolean inZStats)
			throws ESqlDbException, UdrException;

	IDateTime getFrDate();

	IDateTime getFrTime();

	Integer getParam3();

	boolean isDocUpdate();

	void readFiscalDataFromDb(int dokid,
			IEventJournal logger, ISqlDbResource j)
			throws ESqlDbException;

	UdrStruct getPaymentInfo();

	INumber getTotalNettoZw();

	void readUpdateFiscalDoc(ISqlDbResource j) throws ESqlDbException;

	UdrStruct getUdr();

	int updateDocument(TBasicUdrStruct doc, ISqlDbResource j, IEventJournal logger) throws UdrException, ESqlDbException;


}

/*
 * Serves stock queries, stock locks and document counters for one PC Market register, picked by
 * its printer number, against that register's warehouse. The constructor opens a TPcm72Db, and
 * readLocalData finds the register among the PcPos7 and Premium registers to get its magid, or
 * throws with a list of known numbers. Each public operation calls a private do* method that takes
 * a pooled resource and calls TPcmTowar or TPcmNumDok, turning UdrException into ESqlDbException.
 * On failure the public method checks the connection live; if it is gone it reconnects and retries
 * once, otherwise it rethrows.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.pcm72db.TPcmKasa;
import pl.com.galnolix.pcm72db.TPcmNumDok;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.pos72db.TDbLibDocument;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcm72StockDbxDataSource {

	private IEventJournal locLog = null;
	
	private String locDrivers = "";
	private String locUserName = "";
	private String locConnectString = "";
	private String locSerialNo = "";
	/**
	 * Kept only so that duplicate() can rebuild an identical source.
	 */
	private int locPrinterNumber = -1;
	private TPcm72Db locDb = null;
	private UdrStruct locKasa = null;
	/**
	 * Stays -1 until readLocalData copies the register's magid; every stock and counter call is
	 * scoped by it.
	 */
	private int locMagId = -1;
	
	/**
	 * Register number to register row. Premium rows are read second, so for a number present in
	 * both lists the Premium row wins.
	 */
	private HashMap<Integer, UdrStruct> locListaKas;
	
	public TPcm72StockDbxDataSource(final String drivers, final String UserName, final String connectString, final String serialNo, final IEventJournal log, final int printerNumber) throws ESqlDbException {
		this.locLog = log;
		this.locDrivers = drivers;
		this.locUserName = UserName;
		this.locConnectString = connectString;
		this.locSerialNo = serialNo;
		this.locPrinterNumber =  printerNumber;
		this.locDb = new TPcm72Db(this.locDrivers, this.locUserName, this.locConnectString, this.locSerialNo, log, "PcPos7 Numeracja dokumentow");
		// The connection opens here as a side effect, because readPos connects when no valid
		// connection exists.
		this.readLocalData(printerNumber);
		
	}

	public void closeConnection() {
		locDb.closeConnection();
	}

	public void connect() {
		this.locDb.connect();
	}

	/**
	 * Builds a fully separate source with its own TPcm72Db and a fresh register lookup, and gives
	 * null if that lookup throws.
	 */
	public TPcm72StockDbxDataSource duplicate()  {
		try {
			return new TPcm72StockDbxDataSource(this.locDrivers, this.locUserName, this.locConnectString, this.locSerialNo, this.locLog, this.locPrinterNumber);
		} catch (ESqlDbException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public boolean isRemoteStockControlSupported() {
		return true;
	}

	/**
	 * Compares the raw stock with the quantity without subtracting locked stock. For example,
	 * stanmag 5 and quantity 5 give true; a good with no stock row gives false.
	 */
	private boolean doQuantityIsAvailable(final int goodId, final INumber quantity) throws ESqlDbException {
		boolean result = false;
		try {
			final UdrStruct tmagazyn = TPcmTowar.towarMag(goodId, this.locMagId, locDb.getResource(), true);
			if (tmagazyn != null) {
				final INumber stanMagazyn = TNumbersFactory.createNumber(tmagazyn.getFieldBigDecimalValue("stanmag"));
	
				result = stanMagazyn.compareTo(quantity) >= 0;
			}
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getLocalizedMessage(), e);
		} 
		return result;
	}

	/**
	 * If the retry also fails its exception propagates. When the connection is still valid the
	 * first error is rethrown unchanged.
	 */
	public boolean quantityIsAvailable(final int goodId, final INumber quantity) throws ESqlDbException {

		boolean result = false;
		try {
			result = doQuantityIsAvailable(goodId, quantity);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia

			if (!locDb.isConnectionValid()){
					// If reconnecting fails, db stays null and the retry fails in getResource with
					// a "no connection" ESqlDbException.
					connect();
					result = doQuantityIsAvailable(goodId, quantity);
			}else{
				e.printStackTrace();
				throw e;
			}
		}
		
		return result;
	}
	
	/**
	 * Available stock is stanmag minus blokadamag, e.g. 10 − 3 = 7; a good with no stock row gives
	 * zero.
	 */
	private INumber doQuantityRead(final int goodId)throws ESqlDbException {
		INumber result = TNumbersFactory.ZERO;
		try {
			final UdrStruct tmagazyn = TPcmTowar.towarMag(goodId, locMagId, locDb.getResource(), true);
			if (tmagazyn != null) {
				final INumber stanMagazyn = TNumbersFactory.createNumber(tmagazyn.getFieldBigDecimalValue("stanmag"));
				final INumber stanBlokadaMag = TNumbersFactory.createNumber(tmagazyn.getFieldBigDecimalValue("blokadamag"));

				result = stanMagazyn.subtract(stanBlokadaMag);
			}
		} catch (UdrException e) {
			e.printStackTrace();
			throw new ESqlDbException(e.getLocalizedMessage(), e);
		}

		return result;
	}
	
	public INumber quantityRead(int goodId) throws ESqlDbException  {
		INumber result = TNumbersFactory.ZERO;

		try {
			result = doQuantityRead(goodId);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia
			if (!locDb.isConnectionValid()){
				connect();
				result = doQuantityRead(goodId);
			}else{
				e.printStackTrace();
				throw e;
			}
		}
		
		return result;
	}

	/**
	 * The result and the meaning of allOrNonLock come from zablokujStanMagazynowy; the resource is
	 * released even when it throws.
	 */
	private boolean doQuantityLock(final int goodId, final INumber quantity, final boolean allOrNonLock) throws ESqlDbException {
		boolean result = false;
		ISqlDbResource resource = locDb.getResource();
		try {
			result = TPcmTowar.zablokujStanMagazynowy(goodId, locMagId, quantity, allOrNonLock, resource);

		} catch (UdrException ex) {
			ex.printStackTrace();
			throw new ESqlDbException(ex.getLocalizedMessage(), ex);
		} finally {
			resource.release();
		}

		return result;
	}
	
	public boolean quantityLock(int goodId, INumber quantity, boolean allOrNonLock) throws ESqlDbException  {
		boolean result = false;
		try {
			result = doQuantityLock(goodId, quantity, allOrNonLock);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia
			if (!locDb.isConnectionValid()){
				connect();
				result = doQuantityLock(goodId, quantity, allOrNonLock);
			}else{
				e.printStackTrace();
				throw e;
			}
		}
		
		return result;
	}
	

	/**
	 * Undoes a lock made by quantityLock on this register's warehouse for the given quantity.
	 */
	private void doQuantityUnlock(final int goodId, final INumber quantity) throws ESqlDbException {

		ISqlDbResource resource = locDb.getResource();
		try {
			TPcmTowar.odblokujStanMagazynowy(goodId, locMagId, quantity, resource);
		} catch (UdrException ex) {
			ex.printStackTrace();
			throw new ESqlDbException(ex.getLocalizedMessage(), ex);
		} finally {
			resource.release();
		}
	}
	
	public void quantityUnlock(int goodId, INumber quantity) throws ESqlDbException  {
		
		try {
			doQuantityUnlock(goodId, quantity);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia
			if (!locDb.isConnectionValid()){
				connect();
				doQuantityUnlock(goodId, quantity);
			}else{
				e.printStackTrace();
				// Unlike the other wrappers, this one wraps the first error in a new
				// ESqlDbException instead of rethrowing it as is.
				throw new ESqlDbException(e.getLocalizedMessage(), e);
			}
		}
		
	}
	

	/**
	 * Drops the lock and lowers the stock in one call, the usual end of a lock taken with
	 * quantityLock.
	 */
	private void doQuantityRemoveLocked(final int goodId, final INumber quantity) throws ESqlDbException {

		ISqlDbResource resource = locDb.getResource();
		try {
			TPcmTowar.zdejmijBlokadeZmniejszStanMagazynowy(goodId, locMagId, quantity, resource);
		} catch (UdrException ex) {
			ex.printStackTrace();
			throw new ESqlDbException(ex.getLocalizedMessage(), ex);
		} finally {
			resource.release();
		}
	}
	
	public void quantityRemoveLocked(int goodId, INumber quantity) throws ESqlDbException  {
	
		try {
			doQuantityRemoveLocked(goodId, quantity);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia
			if (!locDb.isConnectionValid()){
				connect();
				doQuantityRemoveLocked(goodId, quantity);
			}else{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Reads the counter without raising it, because the increment flag passed to
	 * readFormatAndCounter is false. The document type is first mapped to the PC Market type.
	 */
	private int doDocumentCounterRead(final TDbLibDocument.DocType docType) throws ESqlDbException {

		int result = 0;
		ISqlDbResource resource = locDb.getResource();
		try {
			final UdrStruct tnumdok = TPcmNumDok.readFormatAndCounter(resource,
					TPcm72DbxDataSource.convertPos72DocTypeToPcmTypDok(docType), this.locMagId, false, true);

			result = tnumdok.getFieldIntegerValue("counter");
		} catch (UdrException ex) {
			ex.printStackTrace();
			throw new ESqlDbException(ex.getLocalizedMessage(), ex);
		} finally {
			resource.release();
		}

		return result;
	}
	
	public int documentCounterRead(final TDbLibDocument.DocType docType) throws ESqlDbException {

		int result = 0;
		try {
			result = doDocumentCounterRead(docType);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia
			if (!locDb.isConnectionValid()){
				connect();
				result = doDocumentCounterRead(docType);
			}else{
				e.printStackTrace();
				throw e;
			}
		}

		return result;
	}
	
	/**
	 * Same read with the increment flag true, so each call uses up one document number.
	 */
	private int doDocumentCounterIncAndRead(final TDbLibDocument.DocType docType) throws ESqlDbException {

		int result = 0;
		ISqlDbResource resource = locDb.getResource();
		try {
			final UdrStruct tnumdok = TPcmNumDok.readFormatAndCounter(resource,
					TPcm72DbxDataSource.convertPos72DocTypeToPcmTypDok(docType), this.locMagId, true, true);

			result = tnumdok.getFieldIntegerValue("counter");
		} catch (UdrException ex) {
			ex.printStackTrace();
			throw new ESqlDbException(ex.getLocalizedMessage(), ex);
		} finally {
			resource.release();
		}

		return result;
	}
	
	public int documentCounterIncAndRead(TDbLibDocument.DocType docType) throws ESqlDbException {

		int result = 0;
		try {
			result = doDocumentCounterIncAndRead(docType);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia
			if (!locDb.isConnectionValid()){
				connect();
				result = doDocumentCounterIncAndRead(docType);
			}else{
				e.printStackTrace();
				throw e;
			}
		}

		return result;
	}

	/**
	 * Lowers stock directly through zmienStanMagazynowy, without going through a lock.
	 */
	private void doQuantityRemove(final int goodId, final INumber quantity) throws ESqlDbException {

		ISqlDbResource resource = locDb.getResource();
		try {
			TPcmTowar.zmienStanMagazynowy(goodId, this.locMagId, quantity, TNumbersFactory.ZERO, 0, resource);
		} catch (UdrException ex) {
			ex.printStackTrace();
			throw new ESqlDbException(ex.getLocalizedMessage(), ex);
		} finally {
			resource.release();
		}
	}
	
	public void quantityRemove(int goodId, INumber quantity) throws ESqlDbException  {

		try {
			
			doQuantityRemove(goodId, quantity);
		}catch (ESqlDbException e){
			// test Czy nastąpił zanik połączenia
			if (!locDb.isConnectionValid()){
				connect();
				doQuantityRemove(goodId, quantity);
			}else{
				e.printStackTrace();
				throw e;
			}
		}
	}
	
	/**
	 * Fails the constructor when the printer number is not a known register. The error lists every
	 * PcPos7 and Premium register number found.
	 */
	private void readLocalData(int printerNumber) throws ESqlDbException {

		// Pobieram pełną listę kas
		this.locListaKas = this.readPosMap();

		// Pobieram konfiguracje kasy jeżeli zostala zdefiniowana
		this.locKasa = this.locListaKas.get(printerNumber);

		if (this.locKasa == null) {

			try {
				final ArrayList<Integer> listaKas = new ArrayList<Integer>();

				// Dodaje kasy tylko typu PCPOS7
				UdrClosableIterator iterator = readPos(true);
				// Rereads both register lists only to build the error text; readPosMap has already
				// shown the number is missing.
				while (iterator.next())
					listaKas.add((iterator.getCurrentValue()).getFieldIntegerValue("numer"));
				iterator.close();

				// Dodaje Od razu kasy typu REtail Premium
				iterator = readPos(false);
				while (iterator.next())
					listaKas.add((iterator.getCurrentValue()).getFieldIntegerValue("numer"));
				iterator.close();

				// Orders numbers ascending by value, so the list reads e.g. 3, 7, 12.
				Collections.sort(listaKas, new Comparator<Integer>() {

					public int compare(Integer i1, Integer i2) {
						if (i1 < i2)
							return -1;
						else if (i1 > i2)
							return 1;
						else
							return 0;
					}
				});

				// Joins with ", " after the first entry: [3, 7, 12] becomes "3, 7, 12".
				String numeryKas = "";
				int count = 0;
				for (final Integer lp : listaKas) {
					count++;
					if (count == 1) {
						numeryKas += lp;
					} else {
						numeryKas += ", " + lp;
					}
				}

				String errorMessage = "Brak w systemie Pcm drukarki o numerze: " + printerNumber;
				// count is zero only when neither read returned a register, which gets its own
				// hint to add one.
				if (count == 0) {
					errorMessage += "\n\r" + "W systemie Pc Market brak drukarek typu PcPos7 online." + " Dodaj drukarkę po stronie PC Market";
				} else {
					errorMessage += "\n\r" + "Ilość drukarek typu PcPos7 online: " + count;
					errorMessage += "\n\r" + "Lista numerów drukarek: " + numeryKas;
				}

				throw new ESqlDbException(errorMessage);

			} catch (final UdrException ex) {
				throw new ESqlDbException(ex.getMessage(), ex);
			}
		} else {

			// Magazyn, na którym zdefiniowana jest drukarka
			try {
				// The register's warehouse scopes all later stock and counter operations.
				this.locMagId = this.locKasa.getFieldIntegerValue("magid");
			} catch (final UdrException ex) {
				throw new ESqlDbException(ex.getMessage(), ex);
			}
		}
	}
	
	/**
	 * A UdrException is only logged, so a partly filled or empty map is returned. readLocalData
	 * then sees a missing register and throws.
	 */
	private HashMap<Integer, UdrStruct> readPosMap() throws ESqlDbException {

		HashMap<Integer, UdrStruct> result = new HashMap<Integer, UdrStruct>();
		UdrClosableIterator iterator = null;

		try {

			// Pobieram wszystkie drukarki typu PcPos7
			iterator = readPos(true);

			while (iterator.next()) {
				final UdrStruct udrvalue = iterator.getCurrentValue();
				result.put(udrvalue.getFieldIntegerValue("numer"), udrvalue);
			}

			iterator.close();

			// Pobieram wszystkie drukarki Typu PcPos7 Premium
			iterator = readPos(false);

			while (iterator.next()) {
				final UdrStruct udrvalue = iterator.getCurrentValue();
				result.put(udrvalue.getFieldIntegerValue("numer"), udrvalue);
			}

			iterator.close();
			// Cleared after a normal close so the finally block closes the iterator only when the
			// loop broke off.
			iterator = null;

		} catch (final UdrException ex) {
			this.locLog.logEvent(Level.SEVERE, ex.getMessage(), ex);
		} finally {
			if (iterator != null)
				iterator.close();
		}

		return result;
	}

	/**
	 * Reconnects first if the live check fails; true reads PcPos7 registers, false reads Premium
	 * ones.
	 */
	private UdrClosableIterator readPos(boolean pcPos7) throws ESqlDbException {

		if (!locDb.isConnectionValid()) {
			locDb.connect();
		}
		try {

			if (pcPos7) {
				return TPcmKasa.readPos7Printers(locDb.getResource(), true);
			} else {
				return TPcmKasa.readPCPosPremium(locDb.getResource(), true);
			}

		} catch (final ESqlDbException e) {
			throw e;
		}
	}
}

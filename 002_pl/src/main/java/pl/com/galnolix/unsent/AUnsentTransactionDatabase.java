package pl.com.galnolix.unsent;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.handler.TXMLHandler;

/**
 * Obsługa bufora offline
 * <p>Tworzy strukturę plików w katalogu:
 * <li><prym>rootDir</prym><prym>dirName</prym><prym>\errors</prym></li>
 */
public abstract class AUnsentTransactionDatabase {

	private File wDir;
	private File errDir;
	private static final String FILE_VERSION = "1";
	private IEventJournal log;

	/**
	 * Konstruktor
	 * @param rootDir katalog nadrzędny
	 * @param dirName nazwa podkatalogu
	 * @param log obiekt obsługi logów zdarzeń
	 */
	protected AUnsentTransactionDatabase(String rootDir, String dirName, IEventJournal log) {
		this.log = log;
		// Creates the working and errors subdirectories at construction so later saves can write
		// without checking.
		wDir = new File(TTools.prepareDir(rootDir), dirName);
		errDir = new File(wDir, "errors");
		if (!wDir.exists())
			wDir.mkdirs();
		if (!errDir.exists())
			errDir.mkdirs();
	}

	/**
	 * Metoda implementowana przez klasę potomną - ma zwrócić właściwy obiekt
	 * pakietu danych
	 * 
	 * @param transactionId identyfikator dokumentu
	 * @param elem element XML do konwersji na obiekt
	 * @return Pakiet danych do zapisu
	 * @throws Exception
	 */
	protected abstract IUnsentTransaction createUnsentTransaction(String transactionId, IXMLElement elem)
			throws Exception;

	/**
	 * Zachowanie pakietu danych w bazie niewysłanych
	 * @param transaction pakiet do zapisu
	 * @return nazwa pliku, w którym zapisano pakiet
	 * @throws Exception
	 */
	public synchronized String saveTransaction(IUnsentTransaction transaction) throws Exception {
		// File name depends only on the transaction id, so saving the same id again replaces the
		// earlier file.
		String docFileName = String.format("%s%s.xml", "tr_", transaction.getTransactionId());
		File docFile = new File(wDir, docFileName);
		// Deleted first so a retry with an updated error counter fully overwrites the previous
		// copy.
		if (docFile.exists())
			docFile.delete(); // Usuń zapisany plik
		saveTransaction(transaction, docFile);
		return docFileName;
	}

	/**
	 * Zwraca kolekcję wszystkich niewysłanych pakietów
	 * @return lista pakietów do transmisji
	 * @throws Exception
	 */
	synchronized List<IUnsentTransaction> getUnsentTransactions() throws Exception {
		// Reads every buffered file on each call; nothing is cached between calls.
		return readUnsentTransactions();
	}

	/**
	 * Usuwa z bufora pakiet poprawnie wysłany
	 * @param transaction wysłany pakiet
	 */
	synchronized void setTransactionSent(IUnsentTransaction transaction) {
		String docFileName = String.format("%s%s.xml", "tr_", transaction.getTransactionId());
		File docFile = new File(wDir, docFileName);
		if (docFile.exists())
			docFile.delete();
	}

	/**
	 * Zapisuje pakiet w błędnych transakcjach
	 * @param transaction pakiet do zapisu
	 */
	synchronized void setTransactionError(IUnsentTransaction transaction) {
		String docFileName = String.format("%s%s.xml", "tr_", transaction.getTransactionId());
		File docFile = new File(wDir, docFileName);
		File eFile = new File(errDir, docFileName);
		// A failed write to errors is only logged; the working file is still removed, so the
		// packet leaves the buffer either way.
		try {
			saveTransaction(transaction, eFile);
		} catch (Exception e) {
			log.logEvent(Level.SEVERE, e.getMessage(), e);
		}
		if (docFile.exists())
			docFile.delete();
	}

	private void saveTransaction(IUnsentTransaction transaction, File file) throws Exception {

		log.logEvent(Level.FINEST,
				String.format("Zapis niewysłanej transakcji do bufora offline: %s", transaction.getTransactionId()));

		TXMLElement uTransaction = new TXMLElement("UnsentTransaction", "");
		uTransaction.addSubElement(new TXMLElement("FileVersion", FILE_VERSION));
		uTransaction.addSubElement("TransactionId", transaction.getTransactionId());
		uTransaction.addSubElement("Transaction", "").addSubElement(transaction.toXml());

		TXMLHandler xh = new TXMLHandler();
		try {
			FileOutputStream out = new FileOutputStream(file);
			xh.writeXMLDocument(uTransaction, out, "UTF-8");
			// Stream is closed only on success; a write failure leaves it open.
			out.close();
		} catch (Exception e) {
			throw new Exception("Błąd zapisu transakcji w buforze offline: " + file.getAbsolutePath(), e);
		}
	}

	private List<IUnsentTransaction> readUnsentTransactions() throws Exception {
		List<IUnsentTransaction> ruTrList = new ArrayList<IUnsentTransaction>();
		if (wDir.exists()) {
			// Only "tr_*.xml" files in the working directory are read, so copies in errors are
			// never picked up again.
			File[] trFiles = wDir.listFiles(new TXMLFileFilter("tr_"));
			for (File trFile : trFiles) {
				try {
					TXMLHandler xh = new TXMLHandler();
					XMLReader reader = XMLReaderFactory.createXMLReader();
					// bez rozwijania zewnętrznych encji XML
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					reader.setContentHandler(xh);
					reader.setErrorHandler(xh);
					InputStream in = new FileInputStream(trFile);
					InputSource source = new InputSource(in);
					reader.parse(source);
					IXMLElement docEl = xh.getRootElement();
					IXMLElement trEl = docEl.getSubelement("Transaction");

					// Returns null instead of throwing when TransactionId is absent.
					String tKento = docEl.getSubelementValueNoThrow("TransactionId");
					ruTrList.add(createUnsentTransaction(tKento, trEl));
					in.close();
				} catch (Exception e) {
					// One unreadable file aborts the whole read, so no packet is sent in that
					// pass.
					throw new Exception("Błąd odczytu pliku transakcji: " + trFile, e);
				}
			}
		}
		return ruTrList;
	}

	private class TXMLFileFilter implements FileFilter {

		private final String prefix;

		TXMLFileFilter(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public boolean accept(File pathname) {
			if (pathname != null && pathname.getName().startsWith(prefix) && pathname.getName().endsWith(".xml"))
				return true;
			else
				return false;
		}

	}
}

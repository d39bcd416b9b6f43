/*
 * Keeps four fleet-card reference lists (stoplisted card codes, restrictions by level, accepted
 * card formats, spot prices by code) in XML files under a working directory, with a copy of each
 * in memory. It also queues transaction and transaction-removal records as separate XML files to
 * be sent later. initialize loads all four lists from disk, and each save method replaces both the
 * in-memory collection and its file. Lookups answer from memory, while the time getters read each
 * file's last-modified time. Queued records are written to offline_tosend, and the iterator from
 * trGetUnsentTransactions moves a file to offline_sent when its entry is removed.
 */
package pl.com.galnolix.fleetinterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.xml.IXMLElement;
import pl.com.galnolix.utilities.xml.TXMLElement;
import pl.com.galnolix.utilities.xml.TXMLHandler;

public class TFleetDbXml implements IFleetDb {
	/**
	 * Each FVERSION constant is written as the fileVersion attribute on the root element of its
	 * file when that file is saved.
	 */
	private static final String FNAME_STOPLIST = "stoplist.xml";
	private static final int FVERSION_STOPLIST = 1;
	private static final String FNAME_SPOTPRICES = "spotprices.xml";
	private static final int FVERSION_SPOTPRICES = 1;
	private static final String FNAME_RESTRICTIONS = "restrictions.xml";
	private static final int FVERSION_RESTRICTIONS = 1;
	private static final String FNAME_CARDFORMATS = "cardFormats.xml";
	private static final int FVERSION_CARDFORMATS = 1;
	/**
	 * These two prefixes are how queued files are told apart: the name filter, the count and the
	 * TUnsentTransaction constructor all branch on them.
	 */
	private static final String FPREFIX_TR = "tr_";
	private static final String FPREFIX_TU = "tu_";
	private static final int FVERSION_TREND = 1;

	private final IEventJournal log;
	/**
	 * wDir is the base path joined with the table name; uDir holds queued records waiting to be
	 * sent, and sDir receives them once the iterator's remove moves them.
	 */
	private final File wDir, uDir, sDir;
	/**
	 * All the in-memory collections are guarded by the instance lock, because every public method
	 * is synchronized.
	 */
	private HashSet<String> stoplist = new HashSet<String>();
	private ArrayList<String> formats = new ArrayList<String>();
	private HashMap<String, IFleetRestriction> restrictions = new HashMap<String, IFleetRestriction>();
	private HashMap<String, IFleetSpotPrice> spotPrices = new HashMap<String, IFleetSpotPrice>();

	public TFleetDbXml(String path, String tableName, IEventJournal log) throws ELoyaltyException {
		this.log = log;
		String p;
		// Makes sure the base path ends with a separator before the table name is appended. For
		// example, a path of /data and a table of fleet both give /data/fleet.
		if (path.endsWith(File.separator)) {
			p = path;
		} else {
			p = path + File.separator;
		}
		this.wDir = new File(p, tableName);
		this.uDir = new File(wDir, "offline_tosend");
		this.sDir = new File(wDir, "offline_sent");
		// mkdirs also creates wDir when it is missing. If either subdirectory cannot be created,
		// construction fails, so a built instance always has both queue directories.
		if (!uDir.exists()) {
			if (!uDir.mkdirs()) {
				throw new ELoyaltyException("Błąd utworzenia katalogu " + uDir.getAbsolutePath());
			}
		}
		if (!sDir.exists()) {
			if (!sDir.mkdirs()) {
				throw new ELoyaltyException("Błąd utworzenia katalogu " + sDir.getAbsolutePath());
			}
		}
	}

	@Override
	public void initialize() throws ELoyaltyException {
		// The four loads run in this order and each stands alone. A missing file gives an empty
		// collection, but a parse error throws and skips the loads that come after it.
		stReadStoplist();
		resReadRestrictions();
		fmReadCardFormats();
		spReadSpotPrices();
	}

	@Override
	public synchronized void resSaveRestrictions(IFleetRestriction[] restrictions) throws ELoyaltyException {
		File file = new File(wDir, FNAME_RESTRICTIONS);
		if (file.exists()) {
			file.delete();
		}
		TXMLElement root = new TXMLElement("restrictions", "");
		root.addAttribute("fileVersion", String.valueOf(FVERSION_RESTRICTIONS));
		TXMLElement rsEl = root.addSubElement("restrictions", "");
		// The map is replaced before the file is written, so lookups use the new restrictions even
		// if the write below throws.
		this.restrictions = new HashMap<String, IFleetRestriction>(restrictions.length);
		for (IFleetRestriction restriction : restrictions) {
			// If two restrictions share a level, the later one wins in the map, yet both are
			// written to the file. On reload the later one wins again, so memory and disk agree.
			this.restrictions.put(restriction.getLevel(), restriction);
			rsEl.addSubElement(TRFleetRestriction.createInstance(restriction).toXML());
		}
		TXMLHandler xmlHandler = new TXMLHandler();
		try {
			xmlHandler.writeXMLDocument(root, new FileOutputStream(file), "UTF-8");
		} catch (Exception ex) {
			throw new ELoyaltyException("Błąd przygotowania listy restrykcji", ex);
		}
	}

	private synchronized void resReadRestrictions() throws ELoyaltyException {
		File file = new File(wDir, FNAME_RESTRICTIONS);
		if (file.exists()) {
			try {
				TXMLHandler xmlHandler = new TXMLHandler();
				XMLReader parser = XMLReaderFactory.createXMLReader();
				// Turning off both external entity features stops the parser from resolving
				// external entity references in the file.
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setContentHandler(xmlHandler);
				parser.setErrorHandler(xmlHandler);
				FileInputStream fis = new FileInputStream(file);
				parser.parse(new InputSource(fis));
				IXMLElement rsEl = xmlHandler.getRootElement().getSubelement("restrictions");
				// Only children named restriction are turned into objects; any other child of the
				// restrictions element is ignored.
				IXMLElement[] rList = rsEl.getSubelements();
				this.restrictions = new HashMap<String, IFleetRestriction>(rList.length);
				for (IXMLElement rEl : rList) {
					if (rEl.getName().equals("restriction")) {
						IFleetRestriction restriction = TRFleetRestriction.createFromXML(rEl);
						this.restrictions.put(restriction.getLevel(), restriction);
					}
				}
			} catch (FileNotFoundException ex) {
				restrictions.clear();
			} catch (Exception ex) {
				throw new ELoyaltyException("Błąd odczytu listy restrykcji", ex);
			}
		} else {
			this.restrictions.clear();
		}
	}

	@Override
	public synchronized IFleetRestriction resGetRestrictionByLevel(String level) {
		return this.restrictions.get(level);
	}

	@Override
	public synchronized IDateTime resGetRestrictionsTime() {
		return getFileDateTime(new File(this.wDir, FNAME_RESTRICTIONS));
	}

	/**
	 * Returns null when the file does not exist, so every time getter returns null until its list
	 * has been saved at least once.
	 */
	private IDateTime getFileDateTime(File file) {
		if (file.exists()) {
			return TDateTimeFactory.createDateTime(file.lastModified());
		} else {
			return null;
		}
	}

	@Override
	public synchronized String trSaveTransaction(IFleetReceiptInfo receiptInfo) throws ELoyaltyException {
		// The file name is the prefix, the current local time as yyyyMMdd_HHmmss_mmm with zero
		// padding, then the receipt number and .xml. This name is returned to the caller as the
		// record's id.
		String fileName = createTransactionFileName(receiptInfo);
		final File file = new File(uDir, fileName);
		TXMLElement root = new TXMLElement("transaction", "");
		root.addAttribute("fileVersion", String.valueOf(FVERSION_TREND));
		root.addSubElement(TRFleetReceiptInfo.createInstance(receiptInfo).toXML());
		TXMLHandler xmlHandler = new TXMLHandler();
		try {
			xmlHandler.writeXMLDocument(root, new FileOutputStream(file), "UTF-8");
			return fileName;
		} catch (Exception ex) {
			throw new ELoyaltyException("Błąd zapisu transakcji w pliku archiwum: " + file.getAbsolutePath(), ex);
		}
	}

	@Override
	public synchronized String trSaveTransactionRemove(String transactionId) throws ELoyaltyException {
		final String fileName = createTransactionRemoveFileName(transactionId);
		final File file = new File(uDir, fileName);
		TXMLElement root = new TXMLElement("transactionRemove", "");
		root.addAttribute("fileVersion", String.valueOf(FVERSION_TREND));
		root.addSubElement("transactionId", transactionId);
		TXMLHandler xmlHandler = new TXMLHandler();
		try {
			xmlHandler.writeXMLDocument(root, new FileOutputStream(file), "UTF-8");
			return fileName;
		} catch (Exception ex) {
			throw new ELoyaltyException("Błąd zapisu transakcji w pliku archiwum: " + file.getAbsolutePath(), ex);
		}
	}

	private String createTransactionFileName(IFleetReceiptInfo receiptInfo) {
		GregorianCalendar cal = new GregorianCalendar();
		// Every time field has a fixed width, so sorting names alphabetically orders files of one
		// prefix by creation time. Positional arguments let the same calendar fill all seven time
		// fields.
		return String.format("%3$s%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS_%1$tL_%2$s.xml", cal, receiptInfo.getIdReceiptNo(),
				FPREFIX_TR);
	}

	private String createTransactionRemoveFileName(String transactionId) {
		GregorianCalendar cal = new GregorianCalendar();
		return String.format("%3$s%1$tY%1$tm%1$td_%1$tH%1$tM%1$tS_%1$tL_%2$s.xml", cal, transactionId, FPREFIX_TU);
	}

	@Override
	public synchronized Iterator<IUnsentTransaction> trGetUnsentTransactions() {
		// Each prefix is sorted on its own, and all tr_ records are added before any tu_ record.
		// Consumers therefore see every transaction before every removal, whatever their
		// timestamps.
		String[] trNames = uDir.list(new TFilenameFilter(FPREFIX_TR));
		Arrays.sort(trNames);
		String[] tuNames = uDir.list(new TFilenameFilter(FPREFIX_TU));
		Arrays.sort(tuNames);
		TUnsentList list = new TUnsentList(trNames.length + tuNames.length);
		for (String fileName : trNames) {
			try {
				list.add(new TUnsentTransaction(uDir, fileName));
			} catch (ELoyaltyException ex) {
				// A file that cannot be parsed is logged and skipped but stays in offline_tosend,
				// so it is retried on every later call.
				log.logEvent(Level.SEVERE, "Błąd analizy pliku z transakcją flotową: " + fileName);
			}
		}
		for (String fileName : tuNames) {
			try {
				list.add(new TUnsentTransaction(uDir, fileName));
			} catch (ELoyaltyException ex) {
				log.logEvent(Level.SEVERE, "Błąd analizy pliku z transakcją flotową: " + fileName);
			}
		}
		return list.iterator();
	}

	@Override
	public synchronized int trGetUnsentTransactionsCount() {
		// Counts by file name alone without parsing, so the result can be larger than the number
		// of entries trGetUnsentTransactions returns when some files are unreadable.
		return uDir.list(new TFilenameFilter(FPREFIX_TR)).length + uDir.list(new TFilenameFilter(FPREFIX_TU)).length;
	}

	@Override
	public synchronized boolean trRemoveUnsentTransaction(String id) {
		// The id is a file name in offline_tosend, as returned by the save methods or getId. The
		// file is deleted outright, whereas the iterator's remove keeps a copy in offline_sent.
		return new File(uDir, id).delete();
	}

	@Override
	public synchronized void stSaveStoplist(String[] stoplistCodes) throws ELoyaltyException {
		File file = new File(wDir, FNAME_STOPLIST);
		if (file.exists()) {
			file.delete();
		}
		TXMLElement root = new TXMLElement("stoplist", "");
		root.addAttribute("fileVersion", String.valueOf(FVERSION_STOPLIST));
		TXMLElement cardCodes = root.addSubElement("cardCodes", "");
		// Duplicate codes collapse into one set entry, but each is still written as its own cc
		// element.
		this.stoplist = new HashSet<String>(stoplistCodes.length);
		for (String code : stoplistCodes) {
			this.stoplist.add(code);
			cardCodes.addSubElement("cc", code);
		}
		TXMLHandler xmlHandler = new TXMLHandler();
		try {
			xmlHandler.writeXMLDocument(root, new FileOutputStream(file), "UTF-8");
		} catch (Exception ex) {
			throw new ELoyaltyException("Błąd przygotowania stoplisty", ex);
		}
	}

	private synchronized void stReadStoplist() throws ELoyaltyException {
		File file = new File(wDir, FNAME_STOPLIST);
		if (file.exists()) {
			try {
				TXMLHandler xmlHandler = new TXMLHandler();
				XMLReader parser = XMLReaderFactory.createXMLReader();
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setContentHandler(xmlHandler);
				parser.setErrorHandler(xmlHandler);
				FileInputStream fis = new FileInputStream(file);
				parser.parse(new InputSource(fis));
				IXMLElement ccEl = xmlHandler.getRootElement().getSubelement("cardCodes");
				// Only cc children count; the value of each becomes a stoplisted code, and
				// membership tests are exact string matches.
				IXMLElement[] ccList = ccEl.getSubelements();
				this.stoplist = new HashSet<String>(ccList.length);
				for (IXMLElement cEl : ccList) {
					if (cEl.getName().equals("cc")) {
						this.stoplist.add(cEl.getValue());
					}
				}
			} catch (FileNotFoundException ex) {
				stoplist.clear();
			} catch (Exception ex) {
				throw new ELoyaltyException("Błąd odczytu stoplisty", ex);
			}
		} else {
			this.stoplist.clear();
		}
	}

	@Override
	public synchronized void spSaveSpotPrices(IFleetSpotPrice[] spotPrices) throws ELoyaltyException {
		File file = new File(wDir, FNAME_SPOTPRICES);
		if (file.exists()) {
			file.delete();
		}
		TXMLElement root = new TXMLElement("spotPrices", "");
		root.addAttribute("fileVersion", String.valueOf(FVERSION_SPOTPRICES));
		TXMLElement sEl = root.addSubElement("spotPrices", "");
		this.spotPrices = new HashMap<String, IFleetSpotPrice>(spotPrices.length);
		for (IFleetSpotPrice sp : spotPrices) {
			// Spot prices are keyed by code, so with duplicate codes the last entry wins for
			// lookups, while all entries are still written to the file.
			this.spotPrices.put(sp.getCode(), sp);
			sEl.addSubElement(TRFleetSpotPrice.createInstance(sp).toXML());
		}
		TXMLHandler xmlHandler = new TXMLHandler();
		try {
			xmlHandler.writeXMLDocument(root, new FileOutputStream(file), "UTF-8");
		} catch (Exception ex) {
			throw new ELoyaltyException("Błąd przygotowania listy cen SPOT", ex);
		}
	}

	@Override
	public synchronized IFleetSpotPrice spGetSpotPriceByCode(String spotPriceCode) {
		return this.spotPrices.get(spotPriceCode);
	}

	@Override
	public synchronized IDateTime spGetSpotPricesTime() {
		return getFileDateTime(new File(this.wDir, FNAME_SPOTPRICES));
	}

	private synchronized void spReadSpotPrices() throws ELoyaltyException {
		File file = new File(wDir, FNAME_SPOTPRICES);
		if (file.exists()) {
			try {
				TXMLHandler xmlHandler = new TXMLHandler();
				XMLReader parser = XMLReaderFactory.createXMLReader();
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setContentHandler(xmlHandler);
				parser.setErrorHandler(xmlHandler);
				FileInputStream fis = new FileInputStream(file);
				parser.parse(new InputSource(fis));
				IXMLElement spEl = xmlHandler.getRootElement().getSubelement("spotPrices");
				IXMLElement[] rList = spEl.getSubelements();
				this.spotPrices = new HashMap<String, IFleetSpotPrice>(rList.length);
				for (IXMLElement rEl : rList) {
					if (rEl.getName().equals("spotPrice")) {
						IFleetSpotPrice spotPrice = TRFleetSpotPrice.createFromXML(rEl);
						this.spotPrices.put(spotPrice.getCode(), spotPrice);
					}
				}
			} catch (FileNotFoundException ex) {
				spotPrices.clear();
			} catch (Exception ex) {
				throw new ELoyaltyException("Błąd odczytu listy cen SPOT", ex);
			}
		} else {
			this.spotPrices.clear();
		}
	}

	@Override
	public synchronized boolean stIsCardCodeStoplisted(String cardCode) {
		return this.stoplist.contains(cardCode);
	}

	@Override
	public synchronized IDateTime stGetStoplistTime() {
		return getFileDateTime(new File(this.wDir, FNAME_STOPLIST));
	}

	@Override
	public synchronized void fmSaveCardFormats(String[] cardFormats) throws ELoyaltyException {
		File file = new File(wDir, FNAME_CARDFORMATS);
		if (file.exists()) {
			file.delete();
		}
		TXMLElement root = new TXMLElement("cardFormats", "");
		root.addAttribute("fileVersion", String.valueOf(FVERSION_CARDFORMATS));
		TXMLElement cardFormats2 = root.addSubElement("cardFormats", "");
		// Unlike the other collections, the format list is cleared in place rather than replaced.
		// It keeps the order and duplicates of the input array.
		this.formats.clear();
		for (String cardFormat : cardFormats) {
			this.formats.add(cardFormat);
			cardFormats2.addSubElement("format", cardFormat);
		}
		TXMLHandler xmlHandler = new TXMLHandler();
		try {
			xmlHandler.writeXMLDocument(root, new FileOutputStream(file), "UTF-8");
		} catch (Exception ex) {
			throw new ELoyaltyException("Błąd przygotowania listy obsługiwanych formatów kart", ex);
		}
	}

	@Override
	public synchronized String[] fmGetCardFormats() {
		// Returns a new array each call, so callers cannot change the stored list through it.
		return formats.toArray(new String[formats.size()]);
	}

	@Override
	public synchronized IDateTime fmGetCardFormatsTime() {
		return getFileDateTime(new File(this.wDir, FNAME_CARDFORMATS));
	}

	private synchronized void fmReadCardFormats() throws ELoyaltyException {
		File file = new File(wDir, FNAME_CARDFORMATS);
		if (file.exists()) {
			try {
				TXMLHandler xmlHandler = new TXMLHandler();
				XMLReader parser = XMLReaderFactory.createXMLReader();
				parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser.setContentHandler(xmlHandler);
				parser.setErrorHandler(xmlHandler);
				FileInputStream fis = new FileInputStream(file);
				parser.parse(new InputSource(fis));
				IXMLElement cfEl = xmlHandler.getRootElement().getSubelement("cardFormats");
				IXMLElement[] fList = cfEl.getSubelements();
				// The list is cleared only after the file has parsed, so a parse error leaves the
				// previously loaded formats in place.
				this.formats.clear();
				for (IXMLElement fEl : fList) {
					if (fEl.getName().equals("format")) {
						this.formats.add(fEl.getValue());
					}
				}
			} catch (FileNotFoundException ex) {
				formats.clear();
			} catch (Exception ex) {
				throw new ELoyaltyException("Błąd odczytu listy obsługiwanych formatów kart", ex);
			}
		} else {
			this.formats.clear();
		}
	}

	private class TFilenameFilter implements FilenameFilter {
		private final String prefix;

		private TFilenameFilter(String prefix) {
			this.prefix = prefix;
		}

		@Override
		public boolean accept(File dir, String name) {
			// Matching is case-sensitive and needs both the prefix and the .xml suffix, so other
			// files in the directory are never listed or counted.
			if (name.startsWith(prefix) && name.endsWith(".xml")) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Parses its file as soon as it is built. A tr_ file fills receiptInfo and a tu_ file fills
	 * transactionRemoveId, leaving the other field null and setting the flag to match.
	 */
	private class TUnsentTransaction implements IUnsentTransaction {
		private final String fileName;
		private final IFleetReceiptInfo receiptInfo;
		private final String transactionRemoveId;
		private final boolean isTransactionRemove;

		private TUnsentTransaction(File dir, String fileName) throws ELoyaltyException {
			this.fileName = fileName;
			if (fileName.startsWith(FPREFIX_TR)) {
				File file = new File(dir, fileName);
				try {
					TXMLHandler xmlHandler = new TXMLHandler();
					XMLReader parser = XMLReaderFactory.createXMLReader();
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser.setContentHandler(xmlHandler);
					parser.setErrorHandler(xmlHandler);
					FileInputStream fis = new FileInputStream(file);
					// The stream is closed in finally, so the file is released even when parsing
					// fails; this matters before the iterator renames it.
					try {
						parser.parse(new InputSource(fis));
					} finally {
						fis.close();
					}
					// Reads the receiptInfo child of the root and rebuilds the receipt data from
					// it through TRFleetReceiptInfo.
					IXMLElement riEl = xmlHandler.getRootElement().getSubelement("receiptInfo");
					IFleetReceiptInfo receiptInfo = TRFleetReceiptInfo.createFromXML(riEl);
					this.receiptInfo = receiptInfo;
				} catch (FileNotFoundException ex) {
					throw new ELoyaltyException("Niespodziewany brak pliku z transakcją: " + file.getAbsolutePath(), ex);
				} catch (Exception ex) {
					throw new ELoyaltyException("Błąd odczytu transakcji z pliku: " + file.getAbsolutePath(), ex);
				}
				this.isTransactionRemove = false;
				this.transactionRemoveId = null;
			} else if (fileName.startsWith(FPREFIX_TU)) {
				File file = new File(dir, fileName);
				try {
					TXMLHandler xmlHandler = new TXMLHandler();
					XMLReader parser = XMLReaderFactory.createXMLReader();
					parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					parser.setContentHandler(xmlHandler);
					parser.setErrorHandler(xmlHandler);
					FileInputStream fis = new FileInputStream(file);
					try {
						parser.parse(new InputSource(fis));
					} finally {
						fis.close();
					}
					// A removal file holds only the transactionId element written by
					// trSaveTransactionRemove; its text becomes the removal id.
					IXMLElement idEl = xmlHandler.getRootElement().getSubelement("transactionId");
					String id = idEl.getValue();
					transactionRemoveId = id;
				} catch (FileNotFoundException ex) {
					throw new ELoyaltyException("Niespodziewany brak pliku z transakcją: " + file.getAbsolutePath(), ex);
				} catch (Exception ex) {
					throw new ELoyaltyException("Błąd odczytu transakcji z pliku: " + file.getAbsolutePath(), ex);
				}
				this.isTransactionRemove = true;
				this.receiptInfo = null;
			} else {
				// The name filter means only tr_ or tu_ names reach here, but any other name is
				// rejected instead of giving an entry with neither payload.
				throw new ELoyaltyException("Niezidentyfokowany plik: " + fileName);
			}
		}

		@Override
		public String getId() {
			// The id is the bare file name, which trRemoveUnsentTransaction and the iterator's
			// remove use to find the file again.
			return fileName;
		}

		@Override
		public IFleetReceiptInfo getReceiptInfo() {
			return receiptInfo;
		}

		@Override
		public boolean isTransactionRemove() {
			return isTransactionRemove;
		}

		@Override
		public String getTransactionRemoveId() {
			return transactionRemoveId;
		}
	}

	/**
	 * Overrides iterator so that removing an entry during iteration also moves its file; the
	 * returned iterator is the only path by which queued files reach offline_sent.
	 */
	private class TUnsentList extends ArrayList<IUnsentTransaction> {
		private static final long serialVersionUID = 1L;

		private TUnsentList(int capacity) {
			super(capacity);
		}

		@Override
		public Iterator<IUnsentTransaction> iterator() {
			return new TUnsentListIterator(super.iterator());
		}
	}

	private class TUnsentListIterator implements Iterator<IUnsentTransaction> {
		private final Iterator<IUnsentTransaction> iterator;
		/**
		 * Holds the entry from the latest next call so remove knows which file to move. It stays
		 * null until next is first called.
		 */
		private IUnsentTransaction lastNexted = null;

		private TUnsentListIterator(Iterator<IUnsentTransaction> iterator) {
			this.iterator = iterator;
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public IUnsentTransaction next() {
			lastNexted = iterator.next();
			return lastNexted;
		}

		@Override
		public void remove() {
			// moves the file of the current entry from the to-send directory to the sent directory
			if (lastNexted != null) {
				File uFile = new File(uDir, lastNexted.getId());
				File sFile = new File(sDir, lastNexted.getId());
				// Any earlier file with the same name in offline_sent is deleted first, because
				// File.renameTo can fail when the target already exists on some platforms.
				if (sFile.exists()) {
					sFile.delete();
				}
				// When the move fails, the error is logged but the entry is still dropped from the
				// list, so the file stays in offline_tosend and reappears on the next call.
				if (!uFile.renameTo(sFile)) {
					log.logEvent(Level.SEVERE, "Nie można przesunąć " + uFile.getAbsolutePath() + " do " + sFile.getAbsolutePath());
				}
			}
			// Delegating to the wrapped iterator keeps its usual rule: calling remove before next
			// makes it throw IllegalStateException, after skipping the file move.
			iterator.remove();
		}
	}
}

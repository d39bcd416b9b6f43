/*
 * Presents one customer's loyalty account to the sale screens from a card, a name, a data provider
 * and optional sale-limit info. Points and transaction history are read from the provider by the
 * card's customer code, and with no card the methods return empty or zero values. The customer
 * photo is found by listing the directory behind the image base URL for a file named like
 * prefix_code.ext. It is read on a daemon thread while a blocking progress listener waits, or on
 * the caller's thread without a listener. If no image is read, a bundled classpath image is
 * returned instead.
 */
package pl.com.galnolix.retail.loyalty.def;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.androshared.TAndroSharedTools;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.progress.BlockingProgressListener;
import pl.com.galnolix.progress.EBlockingOperationAborted;
import pl.com.galnolix.progress.ProgressListener;
import pl.com.galnolix.retail.customers.ICustomerCard;
import pl.com.galnolix.retail.loyalty.ALoyaltyAccountInfo;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.IDefaultLoyaltyServiceDataProvider;
import pl.com.galnolix.retail.loyalty.ILoyaltyAccountInfo;
import pl.com.galnolix.retail.storechainclient.IStoreChainSaleLimitInfo;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TDefaultLoyaltyAccountInfo extends ALoyaltyAccountInfo implements ILoyaltyAccountInfo {
	private ICustomerCard locCard;
	private String locName;
	private IEventJournal locLog;
	private String locImgBaseUrl;
	private IDefaultLoyaltyServiceDataProvider locDataProv;
	private IStoreChainSaleLimitInfo locLimitInfo;

	public TDefaultLoyaltyAccountInfo(ICustomerCard locCard, String locName, String locImgBaseUrl,
			IDefaultLoyaltyServiceDataProvider locDataProv, IStoreChainSaleLimitInfo locLimitInfo, IEventJournal locLog) {
		this.locCard = locCard;
		this.locName = locName;
		this.locImgBaseUrl = locImgBaseUrl;
		this.locDataProv = locDataProv;
		this.locLimitInfo = locLimitInfo;
		this.locLog = locLog;
	}

	@Override
	public String getCustomerCardCode() {
		// With no card the code is an empty string, never null.
		if(locCard == null)
			return "";
		return locCard.getCardCode();
	}

	@Override
	public String getCustomerName() {
		return locName;
	}

	@Override
	public INumber getPoints() {
		// No card means zero points, and the provider is not asked.
		if(locCard == null)
			return TNumbersFactory.ZERO;
		return locDataProv.readPointsByCard(locCard.getCustomerCode());
	}

	@Override
	public UdrClosableIterator readLoyaltyHistory() throws ELoyaltyException {
		// An empty iterator rather than null lets callers loop over history the same way with or
		// without a card.
		if(locCard == null)
			return UdrFactory.udrStructTab2ClosableIterator(new UdrStruct[]{});
		try {
			return locDataProv.readLoyaltyTransactionsHistory(locCard.getCustomerCode());
		} catch (Exception e) {
			// Any provider failure is rethrown as ELoyaltyException, keeping its message and
			// cause.
			throw new ELoyaltyException(e.getMessage(), e);
		}
	}

	@Override
	public boolean isPoints() {
		return true;
	}


	@Override
	public String getServiceName() {
		return "Domyślny syst. lojaln.";
	}

	@Override
	public JavaAwt_Image getCustomerPhoto(BlockingProgressListener listener) throws ELoyaltyException {
        // Both a base URL and a card are needed; otherwise it throws with no message.
        if(locImgBaseUrl == null || locCard == null)
            throw new ELoyaltyException();
        return readImage(locCard.getCustomerCode(), listener);
	}

	@Override
	public boolean isCustomerPhoto() {
		// Depends only on the base URL, while getCustomerPhoto also needs a card.
		if(locImgBaseUrl == null)
			return false;
		return true;
	}

	@Override
	public IStoreChainSaleLimitInfo getSaleLimitInfo() {
		return locLimitInfo;
	}

	@Override
	public boolean isSaleLimitInfo() {
		if(locLimitInfo != null)
			return true;
		return false;
	}

	@Override
	public ILoyaltyAccountInfo.ILoyaltyServiceType getServiceType() {
		return ILoyaltyAccountInfo.ILoyaltyServiceType.Default;
	}

	/**
	 * Looks up the customer's photo file, reads it, and falls back to the classpath image when
	 * nothing was read.
	 */
	private JavaAwt_Image readImage(String code, BlockingProgressListener listener) throws ELoyaltyException {
		RunReadImage img = null;
		if(locImgBaseUrl != null){
			String imgName = "";
			try {
				URL url = new URL(locImgBaseUrl);
				String path = url.getPath();
				// The path part of the URL is used as a local directory; if it is not a directory,
				// list returns null, which the check below handles.
				File f = new File(path);
				String[] files = f.list(new FilenameFilter() {
					@Override
					public boolean accept(File file, String name) {
						// Example: "photo_12345.jpg" with code "12345" gives "photo_12345", then
						// ["photo", "12345"], and the second token matches ignoring case;
						// "a_b_12345.jpg" gives three tokens and is rejected.
						String[] tok1 = name.split("[.]");
						if(tok1.length > 0){
							String[] tok2 = tok1[0].split("[_]");
							if(tok2.length == 2 && tok2[1].equalsIgnoreCase(code))
								return true;
						}
						return false;
					}
				});
				// The first name in listing order wins; with no match imgName stays empty and the
				// base URL alone is requested.
				if(files != null && files.length > 0)
					imgName = files[0];
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				throw new ELoyaltyException(e1.getMessage(), e1);
			}
			// The file name is appended directly, so the base URL must end with a path separator
			// for the result to point inside the directory.
			img = new RunReadImage(locImgBaseUrl + imgName, listener);
			if(listener != null){
				Thread t = new Thread(img);
				// A daemon thread does not keep the JVM running if the read hangs.
				t.setDaemon(true);
				t.start();
				listener.setOperationProgress(ProgressListener.ProgressValueType.PERCENT,50);
				try {
					// Blocks until RunReadImage.run releases the listener in its finally block; an
					// abort is logged, and whatever retImg holds then decides the result.
					listener.block();
				} catch (EBlockingOperationAborted e) {
					locLog.logEvent(Level.SEVERE, e.getMessage(), e);
				}
			}else
				img.run();
		}
		// A failed or unfinished read leaves retImg null, so the classpath image is used.
		if(img != null && img.retImg != null)
			return img.retImg;
		
		String path = "/pl/com/galnolix/resources/pytajnik.png";
		try{
			// The path is absolute, so the class passed only chooses the class loader that
			// resolves it.
			return TAndroSharedTools.readImage(TDefaultLoyaltyCustomerSession.class, path);
		}catch(IOException e){
			e.printStackTrace();
			throw new ELoyaltyException(e.getMessage(), e);
		}
	}
		
	/**
	 * Reads one image URL; readImage takes retImg and retErr from it after run ends or after
	 * blocking stops.
	 */
	class RunReadImage implements Runnable{
		ELoyaltyException retErr = null;
		String locUrl = "";
		JavaAwt_Image retImg = null;
		ProgressListener listener = null;
		
		public RunReadImage(String url, ProgressListener listener){
			this.locUrl = url;
			this.listener = listener;
		}

		@Override
		public void run() {
			try {
				retImg = TAndroSharedTools.readImage1(new URL(locUrl));
			} catch (MalformedURLException e) {
				// On a failure retImg stays null and the localized error is kept in retErr.
				retErr = new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Blad_odczytu_zdjecia_klienta"),e);				
				e.printStackTrace();
			} catch (IOException e) {
				retErr = new ELoyaltyException(Messages.getInstance().getString("TDefaultLoyaltyCustomerSession.Blad_odczytu_zdjecia_klienta"),e);				
				e.printStackTrace();
			}finally{
				// Releasing in finally unblocks the waiting caller on success, on a caught failure
				// and on any other exception.
				if(listener != null)
					listener.release();
			}
		}		
	}
}

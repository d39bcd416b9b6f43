/*
 * Builds a prepaid or bill-payment service from one configuration section. The constructor reads
 * connection and credential settings, loads the product list once, and sets up a communication
 * client with the terminal, login and shop identifiers. Each session created here gets the service
 * itself and reads its package-visible fields (journal, client, product list, printer, type)
 * directly, so these are all set before any session exists. logIn only forwards the cashier name
 * to that shared client, while logOff and dispose do nothing.
 */
package pl.com.galnolix.prepaid.devices.epay;

import java.awt.Image;

import javax.swing.ImageIcon;

import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.prepaid.EPrepaidException;
import pl.com.galnolix.prepaid.IPrepaidPrinter;
import pl.com.galnolix.prepaid.IPrepaidProducts;
import pl.com.galnolix.prepaid.IPrepaidService;
import pl.com.galnolix.prepaid.IPrepaidSession;
import pl.com.galnolix.retail.shopinfo.IShopInfo;

/**
 * Implementacja (dla prepaid'ow oraz rachunkow) usługi sprzedaży kodów PIN lub e-voucherów elektronicznych.
 */
class TEPayService implements IPrepaidService.IPrepaidServicePrepaid, IPrepaidService.IPrepaidServiceBill {

	/**
	 * Connection timeout handed to the communication client next to the read timeout, which is
	 * already converted to milliseconds.
	 */
	final int TIMEOUT_CONNECTION = 50000;
	/**
	 * Decides which log labels and session type a session reports; both factory methods build this
	 * same class and differ only in this value.
	 */
	final IPrepaidService.SERVICE_TYPE type;
	final IEventJournal eventJournal;
	final ISIngleSectionConfigParams cfgParams;
	final IPrepaidPrinter printer;
	final IShopInfo shopInfo;
	final TEPayCommunicationClient commClient;
	//--- parametry konfigurowalne ---
	String posTID;
	String userLogin;
	String userPass;
	String productListPath;
	String pathCertificate;
	String passCertificate;
	int readTimeout;
	//--- lista produktów zczytana przy starcie usługi ---
	TEPayProductList productList;
	private Image img = null;

	TEPayService(IPrepaidService.SERVICE_TYPE _type, ISIngleSectionConfigParams _cfgParams, IPrepaidPrinter _printer,
		IShopInfo _shopInfo, IEventJournal _eventJournal) {
		type = _type;
		eventJournal = _eventJournal;

		cfgParams = _cfgParams;
		printer = _printer;
		shopInfo = _shopInfo;

		// ========== parametry konfigurowalne =========
		String host = cfgParams.readParamAsStringWithDefault("Host", "https://serv001.pl.epayworldwide.com:40125/");
		posTID = cfgParams.readParamAsStringWithDefault("PosTID", "");
		userLogin = cfgParams.readParamAsStringWithDefault("UserLogin", "");
		userPass = cfgParams.readParamAsStringWithDefault("UserPassword", "");
		productListPath = cfgParams.readParamAsStringWithDefault("ProductListPath", "");
		pathCertificate = cfgParams.readParamAsStringWithDefault("CertificatePath", ".\\epay.jks");
		passCertificate = cfgParams.readParamAsStringWithDefault("CertificatePass", "changeit");
		// Configured in seconds and stored in milliseconds, so the default 30 becomes 30000.
		readTimeout = cfgParams.readParamAsIntWithDefault("ReadTimeout", 30) * 1000;
		// ========== parametry konfigurowalne =========

		// ladowanie listy produktów
		productList = new TEPayProductList(eventJournal, productListPath);

		// The client gets its terminal, credentials and shop here, so only the cashier is left for
		// logIn to set.
		commClient = new TEPayCommunicationClient(host, TIMEOUT_CONNECTION, readTimeout, eventJournal,
			pathCertificate, passCertificate);
		commClient.setTID(posTID);
		commClient.setAuthorization(userLogin, userPass);
		// A shop number of 0 is sent as "1"; any other number is sent in decimal, for example 27
		// becomes "27".
		commClient.setShopID(shopInfo.getShopNumber() == 0 ? "1" : Integer.toString(shopInfo.getShopNumber()));
	}

	@Override
	public String getNameUnique() {
		return "ePay";
	}

	/**
	 * Synchronized because the cashier name lands on the one client shared by every session of
	 * this service; the other arguments are not used.
	 */
	@Override
	public synchronized void logIn(String userName, int userNumber, String userPassword, String extention, int flags)
		throws EPrepaidException {
		// potrzebujemy nazwy kasjera, aby jej uzyc przy autoryzacji zdalnej transakcji telekomunikacyjnej
		commClient.setCashier(userName);
	}

	@Override
	public synchronized void logOff() {
	}

	@Override
	public IPrepaidSession.IPrepaidSessionPrepaid createPrepaidSession() throws EPrepaidException {
		// Both session kinds use the same class, and the session reads the service type to decide
		// how it reports itself.
		return new TEPaySession(this);
	}

	@Override
	public IPrepaidSession.IPrepaidSessionBill createBillSession() throws EPrepaidException {
		return new TEPaySession(this);
	}

	@Override
	public void dispose() {
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String[] exFuncGetNames() {
		return new String[]{};
	}

	@Override
	public String exFuncExecute(int index) throws EPrepaidException {
		return "";
	}

	@Override
	public boolean isReadProductsAllowed() {
		return true;
	}

	@Override
	public IPrepaidProducts readProducts() throws EPrepaidException {
		// Wraps the prepaid entries of the list loaded in the constructor; no request goes to the
		// remote service here.
		return new TEPayPrepaidProductList(productList.getPrepaids());
	}

	@Override
	public Image getServiceIcon() {
		// Loaded from the classpath resource on the first call and cached for every later call.
		if (img == null) {
			img = new ImageIcon(TEPayService.class.getResource("/pl/com/galnolix/prepaid/devices/epay/epay.png")).getImage();
		}
		return img;
	}
}

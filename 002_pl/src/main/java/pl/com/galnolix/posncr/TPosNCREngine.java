/*
 * Connects a point-of-sale application to a self-checkout server over two TCP sockets and
 * translates between the server's framed XML messages and calls on IPOSNCRApplication.
 * Construction opens both sockets, sends a fixed handshake and starts a socket thread that polls
 * for incoming frames and dispatches each by name to a handler; each handler calls the application
 * and writes replies such as ItemSold and Totals. An optional heartbeat thread sends periodic
 * probes and compares probe and reply times. The public Show methods send DataNeeded prompts and
 * block for the matching reply: they pause the socket thread and read frames themselves, handling
 * any other message they meet on the way. Socket failures lead to reinitialize, which stops both
 * threads and reconnects.
 */
package pl.com.galnolix.posncr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.posncr.IPOSNCRApplication.DataNeededResult;
import pl.com.galnolix.posncr.IPOSNCRApplication.ItemResult;
import pl.com.galnolix.posncr.IPOSNCRApplication.TenderType;
import pl.com.galnolix.posncr.TSSCOMessage.MessageFromTB;
import pl.com.galnolix.posncr.TSSCOMessage.MessageToTB;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPosNCREngine {

	/**
	 * Port for SocketWrite, the socket that carries every frame built by sendMessage.
	 */
	static private final int PORT_WRITE = 5050;
	/**
	 * Port for SocketRead, which receives all incoming frames and also carries the one handshake
	 * written by sendInitMessage.
	 */
	static private final int PORT_READ = 5051;
	private final IEventJournal log;
	/**
	 * Both sockets are replaced on each initialize and set to null by reinitialize, so they are
	 * only usable after a successful connect.
	 */
	private java.net.Socket SocketRead = null;
	private java.net.Socket SocketWrite = null;
	private String serverIP = null;
	private final IPOSNCRApplication PosApplication;
	/**
	 * Passed straight to TTools.sleep as the gap between heartbeat probes; a value of zero or
	 * below means no heartbeat thread is started or stopped.
	 */
	int heartBeatTimeout = 0;
	String laneName = null;
	/**
	 * Becomes true only when a DataNeededReply whose Data.1 is "Cancel" goes through
	 * HandleMessage; ShowInfoCancel resets it and isDataNeededReplayCancel reports it.
	 */
	boolean lastDataNeededReply = false;
	/**
	 * Multiplies an item's weight when the Weight field is built, e.g. a weight of 1.25 with a
	 * divider of 1000 is sent as 1250.
	 */
	int scaleWeightDivider;
	Thread engineThread = null;
	/**
	 * Besides running the polling loop, this object is the monitor that isDataNeededReplayCancel
	 * and the polling loop hold while reading, so two threads never read the socket at once.
	 */
	TPosNcrEngineSocketTread engineRunnable = null;
	Thread heartBeatThread = null;
	TPosNcrEngineHeartBeatTread heartBeatRunnable = null;
	/**
	 * Updated after each outgoing heartbeat probe; heartBeatRecive is updated when the server
	 * answers one, and the heartbeat thread compares the two.
	 */
	Date heartBeatSend = null;
	Date heartBeatRecive = null;
	/**
	 * Changed by Language messages from the server; cashierLanguage is set once in the
	 * constructor.
	 */
	UILanguage customerLanguage = UILanguage.POLISH;
	UILanguage cashierLanguage = UILanguage.POLISH;
	/**
	 * When true, HideHelp=1 is added to every DataNeeded prompt except the clear-screen one.
	 */
	boolean hideHelp;


	/**
	 * Stores the settings and then connects; because initialize retries after each failure, the
	 * constructor does not return until both sockets have connected.
	 */
	TPosNCREngine(IEventJournal log, IPOSNCRApplication posApplication, String serverIP, int heartBeatTimeout, String laneName, int scaleWeightDivider,
			String cashierLanguage, boolean hideHelp) {
		this.log = log;
		this.PosApplication = posApplication;
		this.serverIP = serverIP;
		this.heartBeatTimeout = heartBeatTimeout;
		this.laneName = laneName;
		this.scaleWeightDivider = scaleWeightDivider;
		heartBeatSend = TDateTimeFactory.createDateTime().getTime();
		heartBeatRecive = TDateTimeFactory.createDateTime().getTime();

		// "0415" maps to POLISH and "0409" to ENGLISH; any other code falls back to POLISH, and a
		// null code throws NullPointerException here.
		if (cashierLanguage.equals("0415"))
			this.cashierLanguage = UILanguage.POLISH;
		else if (cashierLanguage.equals("0409"))
			this.cashierLanguage = UILanguage.ENGLISH;
		else
			this.cashierLanguage = UILanguage.POLISH;

		this.hideHelp = hideHelp;
		initialize();
	}

	/**
	 * Steps run in a fixed order: open the read socket, send the handshake on it, open the write
	 * socket, then start the socket thread and, if enabled, the heartbeat thread. The threads
	 * start only after both sockets exist, since the handlers they run write to SocketWrite. An
	 * IOException at any step is logged, followed by a 5000 sleep and a full reinitialize, so
	 * retries repeat until a connect succeeds.
	 */
	private void initialize() {
		try {

			log.logEvent(Level.INFO, "POSNCR initialize");

			SocketRead = new java.net.Socket(serverIP, PORT_READ);

			sendInitMessage();

			SocketWrite = new java.net.Socket(serverIP, PORT_WRITE);
			engineRunnable = new TPosNcrEngineSocketTread();
			engineThread = new Thread(engineRunnable, "TPosNcrEngineSocketTread");
			engineThread.start();

			if (heartBeatTimeout > 0) {
				heartBeatRunnable = new TPosNcrEngineHeartBeatTread();
				heartBeatThread = new Thread(heartBeatRunnable, "TPosNcrEngineHeartBeatTread");
				heartBeatThread.start();
			}

		} catch (java.io.IOException e) {
			log.logEvent(Level.SEVERE, "Nie można nawiązać połacznia z serwerem " + e.toString());
			TTools.sleep(5000);
			reinitialize();
			return;
		}
	}

	/**
	 * Drops both sockets, asks each thread to stop and waits up to 1000 ms for each to end before
	 * reconnecting through initialize. Interrupts during the waits are ignored, and the heartbeat
	 * thread is touched only when heartbeats are enabled.
	 */
	private void reinitialize() {
		SocketRead = null;
		SocketWrite = null;
		if (engineRunnable != null)
			engineRunnable.terminate();
		try {
		if (engineThread != null)
			engineThread.join(1000);
		} catch (InterruptedException e) {}

		if (heartBeatTimeout > 0) {
			if (heartBeatRunnable != null)
				heartBeatRunnable.terminate();
			try {
			if (heartBeatThread != null)
				heartBeatThread.join(1000);
			} catch (InterruptedException e) {}

		}
		initialize();

	}

	/**
	 * Routes a parsed message by name to its handler on the calling thread, which is either the
	 * socket thread or a thread blocked inside a prompt loop. The message Tender goes to
	 * ProcessTender and VoidItem goes to ItemVoided.
	 */
	private void HandleMessage(TSSCOMessage xmlReader) {
		switch (xmlReader.getMessageName()) {
		case ChangeItemPrice:
			ChangeItemPrice(xmlReader);
			break;
		case ChangeItemQuantity:
			ChangeItemQuantity(xmlReader);
			break;
		case Command:
			Command(xmlReader);
			break;
		case Balance:
			Balance(xmlReader);
			break;
		case DataNeededReply:
			DataNeededReply(xmlReader);
			break;
		case EnterTenderMode:
			EnterTenderMode(xmlReader);
			break;
		case ExitTenderMode:
			ExitTenderMode(xmlReader);
			break;
		case Heartbeat:
			Heartbeat(xmlReader);
			break;
		case Initialize:
			Initialize(xmlReader);
			break;
		case RequestTransaction:
			RequestTransaction(xmlReader);
			break;
		case Item:
			Item(xmlReader);
			break;
		case Language:
			Language(xmlReader);
			break;
		case Loan:
			Loan(xmlReader);
			break;
		case Pickup:
			Pickup(xmlReader);
			break;
		case RequestPosState:
			RequestPosState(xmlReader);
			break;
		case PrintReport:
			PrintReport(xmlReader);
			break;
		case SignOn:
			SignOn(xmlReader);
			break;
		case SignOff:
			SignOff(xmlReader);
			break;
		case ShuttingDown:
			ShuttingDown(xmlReader);
			break;
		case SuspendTransaction:
			SuspendTransaction(xmlReader);
			break;
		case Tender:
			ProcessTender(xmlReader);
			break;
		case ValidateUserId:
			ValidateUserId(xmlReader);
			break;
		case VoidItem:
			ItemVoided(xmlReader);
			break;
		case VoidTransaction:
			VoidTransaction(xmlReader);
			break;
		// DiscountApplied is accepted with no reply, which keeps it out of the
		// unrecognized-message log below.
		case DiscountApplied:
			break;

		// Any other name is logged with its full content and gets no reply.
		default:
			log.logEvent(Level.SEVERE, "Nierozpoznana wiadomość:\n" + xmlReader.getDataAsString());
		}

	}

	/**
	 * The application changes the price of ItemNumber; the reply echoes UPC, ItemNumber and
	 * NewPrice together with the application's message. A null customer message counts as success
	 * and triggers a list refresh. A Totals frame follows in every case, including failures.
	 */
	private void ChangeItemPrice(TSSCOMessage messageRead) {
		ItemResult result = PosApplication.processChangeItemPrice(messageRead.getValue("ItemNumber"), messageRead.getValue("NewPrice"));

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.ItemPriceChanged);
		message.addField("UPC", "string", messageRead.getValue("UPC"));
		message.addField("ItemNumber", "int", messageRead.getValue("ItemNumber"));
		message.addField("NewPrice", "int", messageRead.getValue("NewPrice"));
		message.addField("Message.1", "string", result.getCustomerMessage());
		sendMessage(message);

		if (result.getCustomerMessage() == null) {
			PosApplication.updateList();
		}

		message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Totals);
		message.addField(PosApplication.getTotals());
		sendMessage(message);

	}

	/**
	 * Same flow as ChangeItemPrice, with Quantity in place of NewPrice.
	 */
	private void ChangeItemQuantity(TSSCOMessage messageRead) {
		ItemResult result = PosApplication.processChangeItemQuantity(messageRead.getValue("ItemNumber"), messageRead.getValue("Quantity"));

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.ItemQuantityChanged);
		message.addField("UPC", "string", messageRead.getValue("UPC"));
		message.addField("ItemNumber", "int", messageRead.getValue("ItemNumber"));
		message.addField("Quantity", "int", messageRead.getValue("Quantity"));
		message.addField("Message.1", "string", result.getCustomerMessage());
		sendMessage(message);

		if (result.getCustomerMessage() == null) {
			PosApplication.updateList();
		}

		message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Totals);
		message.addField(PosApplication.getTotals());
		sendMessage(message);
	}

	/**
	 * Every command goes to the application; only "PreTenderState" gets an answer, an Event of
	 * type 4000 reporting PreTenderStateComplete.
	 */
	private void Command(TSSCOMessage messageRead) {
		PosApplication.processCommand(messageRead.getValue("Command.1"));

		if (messageRead.getValue("Command.1").equals("PreTenderState")) {
			TSSCOMessage message = new TSSCOMessage();
			message.InitMessage(MessageToTB.Event);
			message.addField("Type", "int", "4000");
			message.addField("Data.1", "string", "PreTenderStateComplete");
			sendMessage(message);
		}
	}

	/**
	 * Echoes the requested Amount back without consulting the application.
	 */
	private void Balance(TSSCOMessage messageRead) {
		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Balance);
		message.addField("Amount", "int", messageRead.getValue("Amount"));
		sendMessage(message);
	}

	/**
	 * Only records a Cancel; a DataNeededReply seen by a prompt loop returns to that prompt and
	 * never reaches this handler.
	 */
	private void DataNeededReply(TSSCOMessage messageRead) {
		if (messageRead.getValue("Data.1") != null)
			if (messageRead.getValue("Data.1").equals("Cancel"))
				lastDataNeededReply = true;
	}

	/**
	 * The application's returned text is sent as Message.1 beside the echoed amount; Pickup below
	 * follows the same pattern.
	 */
	private void Loan(TSSCOMessage messageRead) {
		String msg = PosApplication.processLoan(messageRead.getValue("Amount"));

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Loan);
		message.addField("Amount", "int", messageRead.getValue("Amount"));
		message.addField("Message.1", "string", msg);
		sendMessage(message);
	}

	private void Pickup(TSSCOMessage messageRead) {
		String msg = PosApplication.processPickup(messageRead.getValue("Amount"));

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Pickup);
		message.addField("Amount", "int", messageRead.getValue("Amount"));
		message.addField("Message.1", "string", msg);
		sendMessage(message);
	}

	/**
	 * Replies with the lane name, the application version and a fixed HeartbeatTimeout of 30000,
	 * independent of the heartBeatTimeout field.
	 */
	private void Initialize(TSSCOMessage messageRead) {
		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.InitializationComplete);
		message.addField("LaneNumber", "string", laneName);
		message.addField("Version", "string", PosApplication.getVersion());
		message.addField("HeartbeatTimeout", "int", "30000");
		sendMessage(message);
	}

	/**
	 * The reported state is the constant "inactive".
	 */
	private void RequestPosState(TSSCOMessage messageRead) {
		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.PosState);
		message.addField("State", "string", "inactive");
		sendMessage(message);
	}

	private void PrintReport(TSSCOMessage messageRead) {
		if (messageRead.getValue("Type").equals("fiscal")) {

		}
	}

	/**
	 * The application checks the credentials and returns the text for Message.1; the lane number
	 * is echoed from the request, not taken from laneName.
	 */
	private void SignOn(TSSCOMessage messageRead) {
		String msg = PosApplication.SignOn(messageRead.getValue("UserId"), messageRead.getValue("Password"));

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.SignOn);
		message.addField("LaneNumber", "string", messageRead.getValue("LaneNumber"));
		message.addField("Message.1", "string", msg);
		sendMessage(message);
	}

	private void SignOff(TSSCOMessage messageRead) {
		String msg = PosApplication.SignOff();

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.SignOff);
		message.addField("LaneNumber", "string", messageRead.getValue("LaneNumber"));
		message.addField("Message.1", "string", msg);
		sendMessage(message);
	}

	/**
	 * No reply frame is sent for a shutdown notice.
	 */
	private void ShuttingDown(TSSCOMessage messageRead) {
		PosApplication.ShuttingDown();
	}

	/**
	 * "0415", "0407", "0410" and "040C" map to the languages below; any other code selects
	 * ENGLISH, unlike the cashier mapping, which falls back to POLISH.
	 */
	private void Language(TSSCOMessage messageRead) {
		if (messageRead.getValue("CustomerLanguage").equals("0415"))
			customerLanguage = UILanguage.POLISH;
		else if (messageRead.getValue("CustomerLanguage").equals("0407"))
			customerLanguage = UILanguage.GERMAN;
		else if (messageRead.getValue("CustomerLanguage").equals("0410"))
			customerLanguage = UILanguage.ITALIAN;
		else if (messageRead.getValue("CustomerLanguage").equals("040C"))
			customerLanguage = UILanguage.FRENCH;
		else
			customerLanguage = UILanguage.ENGLISH;
	}

	public enum UILanguage {
		POLISH, ENGLISH, GERMAN, ITALIAN, FRENCH,
	}

	/**
	 * The application's returned string is sent as the integer AuthenticationLevel field.
	 */
	private void ValidateUserId(TSSCOMessage messageRead) {
		String msg = PosApplication.ValidateUserId(messageRead.getValue("UserId"), messageRead.getValue("Password"));

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.ValidateUserId);
		message.addField("UserId", "string", messageRead.getValue("UserId"));
		message.addField("AuthenticationLevel", "int", msg);
		sendMessage(message);
	}

	/**
	 * A Response of "0" is the server probing this side, answered with Response 1 and the current
	 * UTC time. Any other value answers one of this side's probes, so only its arrival time is
	 * recorded for the heartbeat thread.
	 */
	private void Heartbeat(TSSCOMessage messageRead) {
		if (messageRead.getValue("Response").equals("0")) {
			TSSCOMessage message = new TSSCOMessage();
			message.InitMessage(MessageToTB.Heartbeat);
			message.addField("Time", "string", getTime());
			message.addField("Response", "int", "1");
			sendMessage(message);
		}
		else
			heartBeatRecive = TDateTimeFactory.createDateTime().getTime();

	}

	/**
	 * Calls VoidTransaction with false, then sends TransactionVoided and EndTransaction, both
	 * carrying the Id from the request.
	 */
	private void VoidTransaction(TSSCOMessage messageRead) {
		String msg = PosApplication.VoidTransaction(false);

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.TransactionVoided);
		message.addField("Id", "string", messageRead.getValue("Id"));
		message.addField("Message.1", "string", msg);
		sendMessage(message);

		message = new TSSCOMessage();
		message.InitMessage(MessageToTB.EndTransaction);
		message.addField("Id", "string", messageRead.getValue("Id"));

		sendMessage(message);
	}

	/**
	 * Walks the application's results: the first one that raises a transaction exception voids and
	 * ends the receipt and stops the loop, and each start item announces StartTransaction. Results
	 * of any other kind send nothing here.
	 */
	private void RequestTransaction(TSSCOMessage messageRead) {
		List<ItemResult> res = PosApplication.requestTransaction(messageRead);

		for (ItemResult result : res) {
			if (result.getTransactionException()) {
				TSSCOMessage message = new TSSCOMessage();
				message.InitMessage(MessageToTB.TransactionVoided);
				message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));
				sendMessage(message);

				message = new TSSCOMessage();
				message.InitMessage(MessageToTB.EndTransaction);
				message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));
				sendMessage(message);
				break;

			} else {
				if (result.isStartItem()) {
					TSSCOMessage message = new TSSCOMessage();
					message.InitMessage(MessageToTB.StartTransaction);
					message.addField("Type", "string", "normal");
					message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));
					sendMessage(message);
				}
			}

		}
	}

	/**
	 * Main sale path. A null or empty result list sends nothing, not even Totals. For each result,
	 * a transaction exception voids and ends the receipt and stops the loop; a start item sends
	 * only StartTransaction; item exceptions send ItemException and skip Totals. Sold products,
	 * coupons, loyalty cards and unmatched item types are each followed by a Totals frame. For
	 * example, the list [start item, plain product] produces StartTransaction, ItemSold, Totals.
	 */
	private void Item(TSSCOMessage messageRead) {
		List<ItemResult> res = PosApplication.processItem(messageRead);

		if (res == null || res.size() == 0)
			return;

		for (ItemResult result : res) {
			if (result.getTransactionException()) {
				TSSCOMessage message = new TSSCOMessage();
				message.InitMessage(MessageToTB.TransactionVoided);
				message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));
				sendMessage(message);

				message = new TSSCOMessage();
				message.InitMessage(MessageToTB.EndTransaction);
				message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));

				sendMessage(message);
				break;

			} else {
				if (result.isStartItem()) {
					TSSCOMessage message = new TSSCOMessage();
					message.InitMessage(MessageToTB.StartTransaction);
					message.addField("Type", "string", "normal");
					message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));
					sendMessage(message);
				} else {
					// Not-found, inactive and missing-data cases use continue, so none of them
					// gets the Totals frame at the end of the loop body.
					if (result.getItemException()) {
						TSSCOMessage message = new TSSCOMessage();
						message.InitMessage(MessageToTB.ItemException);
						message.addField("UPC", "string", result.UPC);
						message.addField("NotFound", "int", "1");
						sendMessage(message);
						continue;
					} else if (result.isInactive()) {
						TSSCOMessage message = new TSSCOMessage();
						message.InitMessage(MessageToTB.ItemException);
						message.addField("UPC", "string", result.UPC);
						message.addField("Inactive", "int", "1");
						message.addField("InactiveReasonCode", "string", "1");
						message.addField("Message.1", "string", result.getCustomerMessage());
						message.addField("Destination.1", "string", "customer");
						sendMessage(message);
						continue;
					} else if (result.getItemType() == ItemResult.ItemType.Product) {
						// Several flags may be set in one ItemException, e.g. both PriceRequired
						// and WeightRequired for a price-embedded weighed item.
						if (result.getIsPriceRequired() || result.getIsQuantityRequired() || result.getIsWeightRequired()) {
							TSSCOMessage message = new TSSCOMessage();
							message.InitMessage(MessageToTB.ItemException);
							message.addField("UPC", "string", result.UPC);
							if (result.getIsPriceRequired())
								message.addField("PriceRequired", "int", "1");
							if (result.getIsQuantityRequired())
								message.addField("QuantityRequired", "int", "1");
							if (result.getIsWeightRequired())
								message.addField("WeightRequired", "int", "1");
							sendMessage(message);
							continue;
						} else {
							{
								TSSCOMessage message = new TSSCOMessage();
								message.InitMessage(MessageToTB.ItemSold);
								message.addField("UPC", "string", result.UPC);
								message.addField("Description", "string", result.name);
								message.addField("ItemNumber", "int", result.getItemNumber());
								message.addField("Price", "int", result.price.toStringFormatted("0"));

								if (!result.quantity.isZero())
									message.addField("Quantity", "int", result.quantity.toStringFormatted("0"));

								// ExtendedPrice is weight times price rounded through a double,
								// e.g. weight 0.5 and price 399 give 199.5, which rounds to 200.
								// Weight is scaled by scaleWeightDivider, and TareCode is copied
								// from the incoming Item message.
								if (!result.weight.isZero()) {
									message.addField("ExtendedPrice", "int", Integer.toString((int) Math.round(result.weight.multiply(result.price).asDouble())));
									message.addField("Weight", "int", result.weight.multiply(TNumbersFactory.createNumber(scaleWeightDivider)).toStringFormatted("0"));
									message.addField("TareCode", "int", messageRead.getValue("TareCode"));
								}

								if (result.getAgeRequired() > 0)
									message.addField("Age", "int", Integer.toString(result.getAgeRequired()));

								if (result.getIsVisualVerifyRequired())
									message.addField("VisualVerifyRequired", "int", "1");

								sendMessage(message);
							}

							// A linked package item, such as a deposit, is sold as a second line
							// whose LinkedItem points to the parent UPC; it takes the parent's
							// quantity.
							if (result.getItemPackage() != null) {
								TSSCOMessage message = new TSSCOMessage();
								message.InitMessage(MessageToTB.ItemSold);
								message.addField("UPC", "string", result.getItemPackage().getUPC());
								message.addField("LinkedItem", "string", result.UPC);
								message.addField("Description", "string", result.getItemPackage().name);
								message.addField("ItemNumber", "int", result.getItemPackage().getItemNumber());
								message.addField("Price", "int", result.getItemPackage().price.toStringFormatted("0"));

								if (!result.quantity.isZero())
									message.addField("Quantity", "int", result.quantity.toStringFormatted("0"));

								sendMessage(message);

							}
						}
					} else if (result.getItemType() == ItemResult.ItemType.Coupon) {
						{
							TSSCOMessage message = new TSSCOMessage();
							message.InitMessage(MessageToTB.Coupon);
							message.addField("UPC", "string", result.UPC);
							message.addField("Description", "string", result.getCouponDescription());
							// Coupons always use ItemNumber 999, the same number used below when a
							// coupon is voided after a loyalty card.
							message.addField("ItemNumber", "int", "999");
							message.addField("Amount", "int", result.getCouponAmount());

							if (result.getCustomerMessage() != null) {
								message.addField("Message.1", "string", result.getCustomerMessage());
								message.addField("Destination.1", "string", "customer");
							}

							sendMessage(message);
						}

						PosApplication.updateList();

					} else if (result.getItemType() == ItemResult.ItemType.CustomerCard) {
						{
							TSSCOMessage message = new TSSCOMessage();
							message.InitMessage(MessageToTB.LoyaltyCard);
							message.addField("AccountNumber", "string", result.getCustomerAccountNumber());
							message.addField("CardType", "string", "loyalty");

							// Status 1 means the card was accepted with no message; otherwise
							// Status 0 carries the application's message.
							if (result.getCustomerMessage() == null) {
								message.addField("Status", "int", "1");
							} else {
								message.addField("Status", "int", "0");
								message.addField("Message.1", "string", result.getCustomerMessage());
							}

							sendMessage(message);

							// When the application holds a coupon UPC, that coupon is voided on
							// the terminal and then cancelled in the application, in that order.
							if (PosApplication.getCouponUPC() != null) {
								message = new TSSCOMessage();
								message.InitMessage(MessageToTB.ItemVoided);
								message.addField("UPC", "string", PosApplication.getCouponUPC());
								message.addField("ItemNumber", "int", "999");

								sendMessage(message);

								PosApplication.cancelCoupon();
							}
						}

						PosApplication.updateList();
					}

					{
						// Reached by sold products, coupons, loyalty cards and results of any
						// other item type.
						TSSCOMessage message = new TSSCOMessage();
						message.InitMessage(MessageToTB.Totals);
						message.addField(PosApplication.getTotals());
						sendMessage(message);
					}
				}
			}
		}
	}

	/**
	 * Voids the line in the application and echoes the request. If the item count then drops to
	 * zero, the receipt is closed with TransactionVoided and EndTransaction under the
	 * application's receipt ID. A Totals frame follows either way.
	 */
	private void ItemVoided(TSSCOMessage messageRead) {
		String msg = PosApplication.processVoidItem(messageRead.getValue("ItemNumber"));

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.ItemVoided);
		message.addField("UPC", "string", messageRead.getValue("UPC"));
		message.addField("ItemNumber", "int", messageRead.getValue("ItemNumber"));
		message.addField("Message.1", "string", msg);
		sendMessage(message);

		if (PosApplication.getTotals().ItemCount == 0) {
			message = new TSSCOMessage();
			message.InitMessage(MessageToTB.TransactionVoided);
			message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));
			sendMessage(message);

			message = new TSSCOMessage();
			message.InitMessage(MessageToTB.EndTransaction);
			message.addField("Id", "string", Integer.toString(PosApplication.getReceiptID()));
			sendMessage(message);

		}

		message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Totals);
		message.addField(PosApplication.getTotals());
		sendMessage(message);

	}

	/**
	 * The application switches to tender mode before the totals are read, so the Totals frame
	 * reflects that switch.
	 */
	private void EnterTenderMode(TSSCOMessage messageRead) {
		PosApplication.processEnterTenderMode();

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Totals);
		message.addField(PosApplication.getTotals());
		sendMessage(message);
	}

	/**
	 * Leaving tender mode only resends the current totals.
	 */
	private void ExitTenderMode(TSSCOMessage messageRead) {

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Totals);
		message.addField(PosApplication.getTotals());
		sendMessage(message);
	}

	/**
	 * TenderType.valueOf requires the raw TenderType string to match an enum constant name,
	 * otherwise it throws IllegalArgumentException. A void-receipt result voids with true, closes
	 * the receipt and returns without Totals. Otherwise TenderAccepted or TenderException is sent,
	 * then Totals from the tender result, and EndTransaction once payment is finished.
	 */
	private void ProcessTender(TSSCOMessage messageRead) {
		IPOSNCRApplication.TenderResult result = PosApplication.processTender(TenderType.valueOf(messageRead.getValue("TenderType")), messageRead.getValue("Amount"));

		if (result.isVoidReceipt()) {
			PosApplication.VoidTransaction(true);

			TSSCOMessage message = new TSSCOMessage();
			message.InitMessage(MessageToTB.TransactionVoided);
			message.addField("Id", "string", Integer.toString(result.getReceiptID()));
			sendMessage(message);

			message = new TSSCOMessage();
			message.InitMessage(MessageToTB.EndTransaction);
			message.addField("Id", "string", Integer.toString(result.getReceiptID()));

			sendMessage(message);
			return;

		}

		if (result.isTenderAccepted()) {
			TSSCOMessage message = new TSSCOMessage();
			message.InitMessage(MessageToTB.TenderAccepted);
			message.addField("TenderType", "int", messageRead.getValue("TenderType"));
			message.addField("Amount", "int", result.getAmount());
			message.addField("Description", "string", null);
			sendMessage(message);
		} else {
			TSSCOMessage message = new TSSCOMessage();
			message.InitMessage(MessageToTB.TenderException);
			message.addField("TenderType", "int", messageRead.getValue("TenderType"));
			message.addField("ExceptionType", "int", "0");
			message.addField("ExceptionId", "int", "0");
			message.addField("Message.1", "string", result.getMessageError());
			sendMessage(message);
		}


		// Only Tender20, Tender22 and Tender23 trigger a list refresh after the tender reply.
		if (TenderType.valueOf(messageRead.getValue("TenderType")) == TenderType.Tender22 || TenderType.valueOf(messageRead.getValue("TenderType")) == TenderType.Tender23
				|| TenderType.valueOf(messageRead.getValue("TenderType")) == TenderType.Tender20)
			PosApplication.updateList();

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.Totals);
		message.addField(result.getTotals());
		sendMessage(message);

		if (result.isPaymentFinished()) {
			message = new TSSCOMessage();
			message.InitMessage(MessageToTB.EndTransaction);
			message.addField("Id", "string", Integer.toString(result.getReceiptID()));
			sendMessage(message);
		}

	}

	/**
	 * Suspension goes through VoidTransaction(false); a null result means success and sends
	 * TransactionSuspended and EndTransaction, while any text sends TransactionException with type
	 * 4 and id 1.
	 */
	private void SuspendTransaction(TSSCOMessage messageRead) {
		String result = PosApplication.VoidTransaction(false);

		if (result == null) {
			TSSCOMessage message = new TSSCOMessage();
			message.InitMessage(MessageToTB.TransactionSuspended);
			message.addField("Id", "string", messageRead.getValue("Id"));
			sendMessage(message);

			message = new TSSCOMessage();
			message.InitMessage(MessageToTB.EndTransaction);
			message.addField("Id", "string", messageRead.getValue("Id"));

			sendMessage(message);

		} else {
			TSSCOMessage message = new TSSCOMessage();
			message.InitMessage(MessageToTB.TransactionException);
			message.addField("Id", "string", messageRead.getValue("Id"));
			message.addField("ExceptionType", "int", "4");
			message.addField("ExceptionId", "int", "1");
			sendMessage(message);
		}
	}

	/**
	 * Called by the application to push a list of items to the terminal. Only Product and Coupon
	 * entries send anything. Compared with Item, it sends no Totals, no TareCode and no coupon
	 * message, ignores start and transaction flags, and formats ExtendedPrice with
	 * toStringFormatted instead of Math.round.
	 */
	public void UpdateItemList(ArrayList<ItemResult> items) {
		for (ItemResult result : items)
			if (result.getItemType() == ItemResult.ItemType.Product) {
				if (result.getItemException()) {
					TSSCOMessage message = new TSSCOMessage();
					message.InitMessage(MessageToTB.ItemException);
					message.addField("UPC", "string", result.UPC);
					message.addField("NotFound", "int", "1");
					sendMessage(message);
				} else if (result.isInactive()) {
					TSSCOMessage message = new TSSCOMessage();
					message.InitMessage(MessageToTB.ItemException);
					message.addField("UPC", "string", result.UPC);
					message.addField("Inactive", "int", "1");
					message.addField("InactiveReasonCode", "string", "1");
					message.addField("Message.1", "string", result.getCustomerMessage());
					message.addField("Destination.1", "string", "customer");
					sendMessage(message);
				} else {
					if (result.getIsPriceRequired() || result.getIsQuantityRequired() || result.getIsWeightRequired()) {
						TSSCOMessage message = new TSSCOMessage();
						message.InitMessage(MessageToTB.ItemException);
						message.addField("UPC", "string", result.UPC);
						if (result.getIsPriceRequired())
							message.addField("PriceRequired", "int", "1");
						if (result.getIsQuantityRequired())
							message.addField("QuantityRequired", "int", "1");
						if (result.getIsWeightRequired())
							message.addField("WeightRequired", "int", "1");
						sendMessage(message);
					} else {
						{
							TSSCOMessage message = new TSSCOMessage();
							message.InitMessage(MessageToTB.ItemSold);
							message.addField("UPC", "string", result.UPC);
							message.addField("Description", "string", result.name);
							message.addField("ItemNumber", "int", result.getItemNumber());
							message.addField("Price", "int", result.price.toStringFormatted("0"));

							if (!result.quantity.isZero())
								message.addField("Quantity", "int", result.quantity.toStringFormatted("0"));

							if (!result.weight.isZero()) {
								message.addField("ExtendedPrice", "int", result.weight.multiply(result.price).toStringFormatted("0"));
								message.addField("Weight", "int", result.weight.multiply(TNumbersFactory.createNumber(scaleWeightDivider)).toStringFormatted("0"));
							}

							if (result.getAgeRequired() > 0)
								message.addField("Age", "int", Integer.toString(result.getAgeRequired()));

							if (result.getIsVisualVerifyRequired())
								message.addField("VisualVerifyRequired", "int", "1");

							sendMessage(message);
						}

						if (result.getItemPackage() != null) {
							TSSCOMessage message = new TSSCOMessage();
							message.InitMessage(MessageToTB.ItemSold);
							message.addField("UPC", "string", result.getItemPackage().getUPC());
							message.addField("LinkedItem", "string", result.UPC);
							message.addField("Description", "string", result.getItemPackage().name);
							message.addField("ItemNumber", "int", result.getItemPackage().getItemNumber());
							message.addField("Price", "int", result.getItemPackage().price.toStringFormatted("0"));

							if (!result.quantity.isZero())
								message.addField("Quantity", "int", result.quantity.toStringFormatted("0"));

							sendMessage(message);

						}

					}

				}
			} else if (result.getItemType() == ItemResult.ItemType.Coupon) {
				TSSCOMessage message = new TSSCOMessage();
				message.InitMessage(MessageToTB.Coupon);
				message.addField("UPC", "string", result.getUPC());
				message.addField("Description", "string", result.getCouponDescription());
				message.addField("ItemNumber", "int", "999");
				message.addField("Amount", "int", result.getCouponAmount());
				sendMessage(message);
			}

	}



	/**
	 * Sends a DataNeeded with Type 0 and Id 0 and then blocks, with no timeout, until the server
	 * returns a DataNeededReply.
	 */
	public void ShowClearScreen() {
		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "0");
		message.addField("Id", "int", "0");
		sendMessage(message);

		readMessageDataNeededReplay();
	}

	/**
	 * Id is 2 when a reply is awaited and 1 otherwise, and Mode is always 0. With waitForReply the
	 * call blocks for the reply; with clearScreen it then sends the clear prompt and blocks again
	 * for that reply.
	 */
	public void ShowInfo(String topCaption, String summaryInstruction, boolean waitForReply, boolean clearScreen, String soundFile) {
		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "1");
		if (waitForReply)
			message.addField("Id", "int", "2");
		else
			message.addField("Id", "int", "1");
		message.addField("Mode", "int", "0");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);
		if (soundFile != null && soundFile.length() > 0)
			message.addField("SoundFile", "string", soundFile);
		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		message.addField("EnableSecurity", "int", "1");
		sendMessage(message);

		if (waitForReply)
			readMessageDataNeededReplay();

		if (clearScreen)
			ShowClearScreen();

	}

	/**
	 * Shows a prompt with one Cancel button and returns at once. Because the flag is cleared
	 * first, a later isDataNeededReplayCancel call reports only a Cancel pressed on this prompt.
	 */
	public void ShowInfoCancel(String topCaption, String summaryInstruction) {
		lastDataNeededReply = false;

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "3");
		message.addField("Id", "int", "1");
		message.addField("ButtonData.1", "string", "Cancel");
		message.addField("ButtonText.1", "string", "Anuluj");
		message.addField("Mode", "int", "0");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);

		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		message.addField("EnableSecurity", "int", "1");
		sendMessage(message);

	}

	/**
	 * Mode follows waitForReply, but the reply is read in both cases. An explicit Cancel or a
	 * reply without Data.1 gives -1; otherwise Data.1 is the chosen button index, e.g. buttons
	 * {"Yes","No"} with "No" pressed return 1. The screen is cleared before returning.
	 */
	public int ShowSelection(String topCaption, String summaryInstruction, boolean waitForReply, String[] buttons, String soundFile) {
		int result = -1;

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "4");
		message.addField("Id", "int", "1");
		message.addField("Mode", "int", waitForReply ? "0" : "1");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);
		// Button fields are numbered from 1, as in ShowSelectOption, while the data values start at 0.
		for (int i = 0; i < buttons.length; i++) {
			message.addField("ButtonData." + (i + 1), "string", Integer.toString(i));
			message.addField("ButtonText." + (i + 1), "string", buttons[i]);
		}

		if (soundFile != null && soundFile.length() > 0)
			message.addField("SoundFile", "string", soundFile);

		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		message.addField("EnableSecurity", "int", "1");
		sendMessage(message);

		TSSCOMessage messageReplay = readMessageDataNeededReplay();

		if ("1".equals(messageReplay.getValue("Cancel")))
			result = -1;
		else if (messageReplay.getValue("Data.1") != null)
			result = Integer.parseInt(messageReplay.getValue("Data.1"));

		ShowClearScreen();

		return result;
	}

	/**
	 * Waits without a time limit until a reply arrives or the break listener fires. It returns
	 * true only for Confirmation "1"; a null reply from a break gives false and clears the screen
	 * only when clearScreen is set.
	 */
	public boolean ShowQuestion(String topCaption, String summaryInstruction, boolean waitForReply, boolean clearScreen, ICardPaymentVisualEditorListener.IVEShouldBreakListener breakListener) {
		boolean result = false;

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "2");
		message.addField("Id", "int", "1");
		message.addField("Mode", "int", waitForReply ? "0" : "1");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);
		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		message.addField("EnableSecurity", "int", "1");
		sendMessage(message);

		TSSCOMessage messageReplay = readMessageDataNeededReplay(breakListener, 0);

		if (messageReplay != null && messageReplay.getValue("Confirmation").equals("1"))
			result = true;
		else
			result = false;

		if (clearScreen || messageReplay != null)
			ShowClearScreen();

		return result;
	}

	/**
	 * A value of -1 for keypad, hideInput or enableMSR leaves that field out. Type 1 with Id 1
	 * returns at once with noAnswer set. Otherwise the call waits up to waitForReply seconds,
	 * where 0 means no limit. A Data.1 of "Cancel" sets isCancel and any other Data.1 sets isData;
	 * Confirmation "1" or "0" gives a yes/no answer; anything else, a timeout or a break sets
	 * isCancel. This overload never clears the screen.
	 */
	public DataNeededResult ShowQuestion(int type, int id, int mode, String topCaption, String summaryInstruction, int keypad, int hideInput, int enableMSR, boolean button,
			int waitForReply, ICardPaymentVisualEditorListener.IVEShouldBreakListener breakListener) {
		DataNeededResult result = new DataNeededResult();

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", Integer.toString(type));
		message.addField("Id", "int", Integer.toString(id));
		message.addField("Mode", "int", Integer.toString(mode));
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);
		if (keypad != -1)
			message.addField("Keypad", "int", Integer.toString(keypad));
		if (hideInput != -1)
			message.addField("HideInput", "int", Integer.toString(hideInput));
		if (enableMSR != -1)
			message.addField("EnableMSR", "int", Integer.toString(enableMSR));

		if (button) {
			message.addField("ButtonData.1", "string", "Cancel");
			message.addField("ButtonText.1", "string", "Anuluj");
		}

		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		message.addField("EnableSecurity", "int", "1");

		sendMessage(message);

		if (type == 1 && id == 1) {
			result.noAnswer = true;
		} else {

			TSSCOMessage messageReplay = readMessageDataNeededReplay(breakListener, waitForReply);

			if (messageReplay != null) {
				if (messageReplay.getValue("Data.1") != null) {
					result.data = messageReplay.getValue("Data.1");

					if (result.data.equals("Cancel"))
						result.isCancel = true;
					else
						result.isData = true;
				} else {
					if (messageReplay.getValue("Confirmation").equals("1")) {
						result.isYesNo = true;
						result.yesNo = true;
					} else if (messageReplay.getValue("Confirmation").equals("0")) {
						result.isYesNo = true;
						result.yesNo = false;
					} else {
						result.isCancel = true;

					}
				}
			} else {
				result.isCancel = true;
			}
		}

		return result;
	}

	/**
	 * Same as the full overload without a sound file.
	 */
	public int ShowSelectValue(String topCaption, String summaryInstruction, boolean waitForReply, String inputMask, boolean enableSecurity) {
		return ShowSelectValue(topCaption, summaryInstruction, waitForReply, inputMask, enableSecurity, null);
	}

	/**
	 * Shows a numeric keypad with the caller's input mask and adds EnableSecurity only on request.
	 * Data.1 is parsed with Integer.parseInt, so non-numeric input throws NumberFormatException; a
	 * reply without Data.1 gives -1. The screen is always cleared afterwards.
	 */
	public int ShowSelectValue(String topCaption, String summaryInstruction, boolean waitForReply, String inputMask, boolean enableSecurity, String soundFile) {
		int result = -1;

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "3");
		message.addField("Id", "int", "2");
		message.addField("Mode", "int", waitForReply ? "0" : "1");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);
		message.addField("Keypad", "int", "1");
		message.addField("InputMask", "string", inputMask);

		if (soundFile != null && soundFile.length() > 0)
			message.addField("SoundFile", "string", soundFile);

		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		if (enableSecurity)
			message.addField("EnableSecurity", "int", "1");
		sendMessage(message);

		TSSCOMessage messageReplay = readMessageDataNeededReplay();
		if (messageReplay.getValue("Data.1") != null)
			result = Integer.parseInt(messageReplay.getValue("Data.1"));

		ShowClearScreen();

		return result;
	}

	/**
	 * Any value other than Default is sent by its enum name as ContextToDisplay.
	 */
	public enum DataNeededContex {
		Default, CmCustomDataEntryWith4Buttons, CmCustomDataEntry4ButtonsWithImage1
	}

	/**
	 * Data.1 of the reply is the zero-based index of the chosen option, or -1 when absent; unlike
	 * the other prompts, EnableSecurity is never sent.
	 */
	public int ShowSelectOption(String topCaption, String summaryInstruction, String[] options, boolean waitForReply, DataNeededContex context, boolean clearScreen) {
		int result;

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "4");
		message.addField("Id", "int", "1");
		message.addField("Mode", "int", waitForReply ? "0" : "1");
		message.addField("HideGoBack", "int", "0");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);

		for (int i = 0; i < options.length; i++) {
			message.addField("ButtonData." + (i + 1), "string", Integer.toString(i));
			message.addField("ButtonText." + (i + 1), "string", options[i]);
		}

		if (!context.equals(DataNeededContex.Default))
			message.addField("ContextToDisplay", "string", context.toString());
		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		sendMessage(message);

		TSSCOMessage messageReplay = readMessageDataNeededReplay();

		if (messageReplay.getValue("Data.1") != null)
			result = Integer.parseInt(messageReplay.getValue("Data.1"));
		else
			result = -1;

		if (clearScreen)
			ShowClearScreen();

		return result;
	}

	/**
	 * Accepts keypad or scanner input under a 22-digit mask and returns Data.1 unparsed, or null
	 * when the reply has none.
	 */
	public String ShowInputData(String topCaption, String summaryInstruction, boolean waitForReply, boolean clearScreen, String soundFile) {
		String result = null;

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "3");
		message.addField("Id", "int", "2");
		message.addField("Mode", "int", waitForReply ? "0" : "1");
		message.addField("HideGoBack", "int", "0");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);
		message.addField("Keypad", "int", "1");
		message.addField("InputMask", "string", "9999999999999999999999");
		message.addField("EnableScanner", "int", "1");

		if (soundFile != null && soundFile.length() > 0)
			message.addField("SoundFile", "string", soundFile);

		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		sendMessage(message);

		TSSCOMessage messageReplay = readMessageDataNeededReplay();

		if (messageReplay.getValue("Data.1") != null)
			result = messageReplay.getValue("Data.1");

		if (clearScreen)
			ShowClearScreen();

		return result;
	}

	/**
	 * Uses the amount mask "9999v99" with the scanner disabled, returns Data.1 unparsed or null,
	 * and always clears the screen.
	 */
	public String ShowInputValueData(String topCaption, String summaryInstruction, boolean waitForReply) {
		String result = null;

		TSSCOMessage message = new TSSCOMessage();
		message.InitMessage(MessageToTB.DataNeeded);
		message.addField("Type", "int", "3");
		message.addField("Id", "int", "2");
		message.addField("Mode", "int", waitForReply ? "0" : "1");
		message.addField("HideGoBack", "int", "0");
		message.addField("TopCaption.1", "string", topCaption);
		message.addField("SummaryInstruction.1", "string", summaryInstruction);
		message.addField("Keypad", "int", "1");
		message.addField("InputMask", "string", "9999v99");
		message.addField("EnableScanner", "int", "0");

		if (hideHelp)
			message.addField("HideHelp", "int", "1");
		sendMessage(message);

		TSSCOMessage messageReplay = readMessageDataNeededReplay();

		if (messageReplay.getValue("Data.1") != null)
			result = messageReplay.getValue("Data.1");

		ShowClearScreen();

		return result;
	}

	/**
	 * Makes one non-blocking read under the socket thread's monitor and handles whatever arrives,
	 * so a Cancel reply sets the flag. The result stays true until the next ShowInfoCancel, so
	 * callers can poll it in a loop.
	 */
	public boolean isDataNeededReplayCancel() {
		TSSCOMessage messageRead;
		synchronized (engineRunnable) {
			messageRead = readMessage();
		}
		if (messageRead != null)
			HandleMessage(messageRead);

		return lastDataNeededReply;

	}


	public UILanguage getCustomerLanguage() {
		return customerLanguage;
	}

	public UILanguage getCashierLanguage() {
		return cashierLanguage;
	}

	/**
	 * Non-blocking: returns null unless at least four bytes are already waiting. A frame is a
	 * little-endian length followed by the payload, e.g. a length of 120 means 116 payload bytes.
	 * Lengths above 999999 produce a zero-length buffer and are rejected by the size check. The
	 * first five payload bytes are skipped before the rest is parsed as XML, and a parse error
	 * returns null.
	 */
	private TSSCOMessage readMessage() {
		byte[] lenghtBuffer = new byte[4];
		byte[] messageBuffer = new byte[0];
		int lenght;
		try {
			if (SocketRead.getInputStream().available() < 4)
				return null;

			// the length prefix counts its own four bytes
			SocketRead.getInputStream().read(lenghtBuffer);
			lenght = getLenght(lenghtBuffer);
			if (lenght < 4) {
				log.logEvent(Level.SEVERE, "Przyszło zbyt mało danych w pakiecie");
				return null;
			}
			messageBuffer = new byte[lenght > 999999 ? 0 : lenght - 4];

			// The payload is read in full even when it arrives in several segments.
			if (messageBuffer.length != lenght - 4) {
				log.logEvent(Level.SEVERE, "Przyszło zbyt mało danych w pakiecie");
				return null;
			}
			new java.io.DataInputStream(SocketRead.getInputStream()).readFully(messageBuffer);

		} catch (java.io.IOException e) {
			log.logEvent(Level.SEVERE, "Błąd podczas odbioru danych: " + e.toString());
			reinitialize();
		}

		TSSCOMessage message = new TSSCOMessage();
		try {
			message.InitMessage(TTools.subTable(messageBuffer, 5, messageBuffer.length - 5));
			// messages carrying passwords are logged by name only
			if (message.getMessageName() == MessageFromTB.SignOn || message.getMessageName() == MessageFromTB.ValidateUserId)
				log.logEvent(Level.INFO, String.valueOf(message.getMessageName()));
			else
				log.logEvent(Level.INFO, message.getDataAsString());
		} catch (org.xml.sax.SAXException e) {
			log.logEvent(Level.SEVERE, "Exception: " + e.getMessage());
			return null;
		} catch (java.io.IOException e) {
			log.logEvent(Level.SEVERE, "Exception: " + e.getMessage());
			return null;
		}

		return message;
	}

	/**
	 * Pauses the socket thread, which waits for any read in progress, then polls every 100 until a
	 * DataNeededReply arrives. Other messages are handled inline so the sale keeps running during
	 * the prompt. There is no timeout, and the socket thread resumes only when the reply has
	 * arrived.
	 */
	private TSSCOMessage readMessageDataNeededReplay() {
		TSSCOMessage result = null;
		int continueFlag = 0;

		engineRunnable.pauseThread();

		while (continueFlag == 0) {
			TSSCOMessage messageRead = readMessage();

			if (messageRead != null) {
				if (messageRead.getMessageName() == MessageFromTB.DataNeededReply) {
					result = messageRead;
					continueFlag = 1;
				} else
					HandleMessage(messageRead);
			}
			TTools.sleep(100);
		}
		engineRunnable.resumeThread();

		return result;
	}

	/**
	 * Same loop as above, but it also stops when the break listener fires or the timeout passes,
	 * and it then returns null.
	 */
	private TSSCOMessage readMessageDataNeededReplay(ICardPaymentVisualEditorListener.IVEShouldBreakListener breakListener, int waitForReply) {
		TSSCOMessage result = null;
		int continueFlag = 0;
		long startTime = System.currentTimeMillis();

		// Converts seconds to milliseconds, e.g. 5 becomes 5000.
		int int_waitForReply = waitForReply * 1000;

		engineRunnable.pauseThread();

		// a zero timeout waits without limit
		while (continueFlag == 0 && (breakListener == null || !breakListener.shouldBreak())
				&& (int_waitForReply == 0 || System.currentTimeMillis() - startTime < int_waitForReply)) {
			TSSCOMessage messageRead = readMessage();

			if (messageRead != null) {
				if (messageRead.getMessageName() == MessageFromTB.DataNeededReply) {
					result = messageRead;
					continueFlag = 1;
				} else
					HandleMessage(messageRead);
			}
			TTools.sleep(100);
		}
		engineRunnable.resumeThread();

		return result;
	}

	/**
	 * The frame is the length prefix followed by seven fixed bytes, so its length is 4 + 7 = 11,
	 * encoded as 0B 00 00 00. It is written on SocketRead, not SocketWrite.
	 */
	private void sendInitMessage() throws java.io.IOException {

		byte[] inBytes = new byte[7];
		inBytes[0] = 0x02;
		inBytes[1] = 0x00;
		inBytes[2] = 0x00;
		inBytes[3] = 0x00;
		inBytes[4] = (byte) 0xFF;
		inBytes[5] = 0x00;
		inBytes[6] = (byte) 0xB1;

		byte[] str = getLenght(4 + inBytes.length);
		byte[] msg = TTools.splitTables(str, inBytes);

		SocketRead.getOutputStream().write(msg);
	}

	/**
	 * Builds a frame from the length prefix, a fixed 5-byte header and the serialized message,
	 * e.g. a 200-byte body gives a length of 4 + 5 + 200 = 209. It is called from the socket
	 * thread, the heartbeat thread and prompt callers. A write failure is logged and triggers
	 * reinitialize, and the message is logged after the attempt either way.
	 */
	private void sendMessage(TSSCOMessage message) {


		byte[] inBytes = new byte[5];
		inBytes[0] = 0x04;
		inBytes[1] = 0x00;
		inBytes[2] = 0x00;
		inBytes[3] = 0x00;
		inBytes[4] = (byte) 0xB2;

		byte[] stream = message.getDataAsOutputStream().toByteArray();

		byte[] str = getLenght((4 + inBytes.length + stream.length));

		byte[] msg = TTools.splitTables(str, inBytes, stream);

		try {
			SocketWrite.getOutputStream().write(msg);
		} catch (java.io.IOException e) {
			log.logEvent(Level.SEVERE, "Błąd podczas wysyłania danych: " + e.toString());
			reinitialize();
		}
		log.logEvent(Level.INFO, message.getDataAsString());

	}

	// little-endian 4-byte length
	private int getLenght(byte[] buffer) {
		// Each byte is masked with 0xFF so a byte such as 0x90 adds 144 rather than -112; bytes 0B
		// 00 00 00 give 11.
		int length = 0;

		length += ((int) buffer[0]) & 0xFF;
		length += (((int) buffer[1]) & 0xFF) << 8;
		length += (((int) buffer[2]) & 0xFF) << 16;
		length += (((int) buffer[3]) & 0xFF) << 24;

		return length;
	}

	/**
	 * Inverse of the reader above, e.g. 209 becomes D1 00 00 00.
	 */
	private byte[] getLenght(int length) {
		byte buffer[] = new byte[4];

		buffer[0] = (byte) (length & 0x00FF);
		buffer[1] = (byte) ((length & 0xFF00) >> 8);
		buffer[2] = (byte) ((length & 0x00FF0000) >> 16);
		buffer[3] = (byte) ((length & 0xFF000000) >> 24);

		return buffer;
	}

	/**
	 * Formats the current instant in UTC with a literal Z suffix. A new formatter on each call
	 * means the heartbeat and socket threads never share a SimpleDateFormat, which is not
	 * thread-safe.
	 */
	private String getTime() {
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		String dateTime = formatter.format(new Date());

		return dateTime;
	}

	/**
	 * Polls the read socket every 200 while not paused and hands each parsed message to
	 * HandleMessage.
	 */
	private class TPosNcrEngineSocketTread implements Runnable {
		private volatile boolean execute = true;
		/**
		 * pause is volatile, and pauseThread waits for a read in progress on the socket thread to
		 * finish.
		 */
		private volatile boolean pause = false;

		public TPosNcrEngineSocketTread() {
		}

		/**
		 * The loop checks execute once per pass, so the thread ends after the current pass.
		 */
		public void terminate() {
			execute = false;
		}

		public void pauseThread() {
			synchronized (this) {
				pause = true;
			}
		}

		public void resumeThread() {
			pause = false;
		}

		/**
		 * The second pause check inside the monitor catches a pause set between the outer check
		 * and taking the lock, so no read starts once pauseThread has returned.
		 */
		public void run() {
			while (execute) {
				if (pause == false) {
					TSSCOMessage messageRead = null;
					synchronized (this) {
						if (pause == false)
							messageRead = readMessage();
					}
					// The message is handled after the monitor is released, so the lock covers
					// only the read itself.
					if (messageRead != null)
						HandleMessage(messageRead);
					TTools.sleep(200);
				}
			}
		}
	}

	/**
	 * Each cycle checks the previous probe, sends a new probe with Response 0, records the send
	 * time and then sleeps for heartBeatTimeout.
	 */
	private class TPosNcrEngineHeartBeatTread implements Runnable {
		private volatile boolean execute = true;

		public TPosNcrEngineHeartBeatTread() {
		}

		public void terminate() {
			execute = false;
		}

		public void run() {
			while (execute) {
				// A negative difference means the last reply came before the last probe was sent,
				// i.e. the previous probe got no answer in time. The first cycle sees zero or
				// more, because the constructor sets heartBeatSend before heartBeatRecive.
				int test = (int) (heartBeatRecive.getTime() - heartBeatSend.getTime());

				if (test < 0)
					log.logEvent(Level.SEVERE, "Zerwane połaczenie z SSCO");

				{
					TSSCOMessage message = new TSSCOMessage();
					message.InitMessage(MessageToTB.Heartbeat);
					message.addField("Time", "string", getTime());
					message.addField("Response", "int", "0");
					sendMessage(message);
					heartBeatSend = TDateTimeFactory.createDateTime().getTime();
				}
				TTools.sleep(heartBeatTimeout);
			}
		}
	}

}

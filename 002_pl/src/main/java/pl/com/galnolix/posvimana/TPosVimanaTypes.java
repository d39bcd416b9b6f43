/*
 * Outgoing POS messages are built as small mutable holders: a caller creates one, fills it through
 * setters, then calls getData to turn its current fields into a TPosVimanaResponse tagged with the
 * kind that getType returns. Every field starts with an initializer, so a field that is never set
 * is still sent with its default, such as "0", "" or "false". Booleans go out as the text "true"
 * or "false", and the error display lines are length-limited, while other strings pass through
 * unchanged. Several holders have no fields and produce a response that carries only its message
 * kind.
 */
package pl.com.galnolix.posvimana;

import pl.com.galnolix.posvimana.TPosVimanaResponse.MessageOutgoing;
import pl.com.galnolix.posvimana.TPosVimanaResponse.TPosVimanaResposneField;
import pl.com.galnolix.stela.tools.TTools;

public class TPosVimanaTypes
{

	/**
	 * Shared contract for every outgoing message, so a sender can handle any holder the same way
	 * through getType and getData.
	 */
	public static interface IPosVimanaMessage
	{

		/**
		 * Each implementation returns one fixed MessageOutgoing constant and never reads its own
		 * fields here.
		 */
		public abstract MessageOutgoing getType();

		/**
		 * Each shown implementation builds a new TPosVimanaResponse on every call from the
		 * holder's current fields, so calling a setter afterwards does not change a response that
		 * was already built.
		 */
		public abstract TPosVimanaResponse getData();

	}

	/**
	 * Error report whose defaults describe a warning of unknown origin with every flag off.
	 * Setters override individual parts before getData.
	 */
	public static class TVimanaPosError implements IPosVimanaMessage
	{

		public void setErrorSeverity(String errorSeverity)
		{
			this.errorSeverity = errorSeverity;
		}

		/**
		 * Sent as given, so any severity text a caller sets reaches the peer unchanged.
		 */
		private String errorSeverity = "Warning";
		private boolean recalling = false;
		/**
		 * Constants are sent by name through toString, so renaming a constant changes the text on
		 * the wire.
		 */
		public enum OPERATON_TYPE
		{
			Unknown, RetrievingData, SellingItem, Totalling, AddingTender, Authorising, FiscalError
		};
		public void setRecalling(boolean recalling)
		{
			this.recalling = recalling;
		}

		public void setOperationType(OPERATON_TYPE operationType)
		{
			this.operationType = operationType;
		}

		/**
		 * Sent by constant name like OPERATON_TYPE, so, for example, NeedWeight goes out as
		 * "NeedWeight".
		 */
		public enum ITEM_ERROR
		{
			Unknown, Restricted, NotFound, NeedDob, NeedQuantity, NeedPrice, NeedWeight, Excise;
		}

		private OPERATON_TYPE operationType = OPERATON_TYPE.Unknown;
		private ITEM_ERROR itemError = ITEM_ERROR.Unknown;

		public void setItemError(ITEM_ERROR itemError)
		{
			this.itemError = itemError;
		}

		/**
		 * Both supervisor flags default to false and are sent as separate fields, so setting one
		 * does not change the other.
		 */
		private boolean forceSupervisor = false;
		private boolean needSupervisorVoid = false;

		public void setForceSupervisor(boolean forceSupervisor)
		{
			this.forceSupervisor = forceSupervisor;
		}

		public void setNeedSupervisorVoid(boolean needSupervisorVoid)
		{
			this.needSupervisorVoid = needSupervisorVoid;
		}

		/**
		 * The default text ends with a colon and a space. Whatever is stored here is cut to the 45
		 * limit in getData.
		 */
		private String display1 = "B\u0142\u0105d: ";
		private String display2 = "";

		public void setDisplay1(String display1)
		{
			this.display1 = display1;
		}

		public void setDisplay2(String display2)
		{
			this.display2 = display2;
		}

		/**
		 * Reported as its own field, independent of errorSeverity and the supervisor flags.
		 */
		private boolean transactionDead = false;

		public void setTransactionDead(boolean transactionDead)
		{
			this.transactionDead = transactionDead;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.POSError;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			// The type comes from getType, so the response kind always matches this class.
			TPosVimanaResponse data = new TPosVimanaResponse(getType());

			data.addField("ErrorSeverity", errorSeverity);
			// Each boolean is turned into the literal text "true" or "false" rather than relying
			// on a library conversion.
			data.addField("Recalling", recalling ? "true" : "false");
			// Enum toString is not overridden, so this yields the constant name, e.g. FiscalError
			// becomes "FiscalError".
			data.addField("OperationType", operationType.toString());
			data.addField("ItemError", itemError.toString());
			data.addField("ForceSupervisor", forceSupervisor ? "true" : "false");
			data.addField("NeedSupervisorVoid", needSupervisorVoid ? "true" : "false");
			// 45 is the limit passed to TTools.strMax. display1 itself is left unchanged, so a
			// long value is shortened again on every call.
			data.addField("Display1", TTools.strMax(display1, 45));
			// Newlines become spaces before the 60 limit is applied, e.g. "Line A\nLine B" is sent
			// as "Line A Line B". display2 must not be null, because replaceAll is called on it
			// directly.
			data.addField("Display2", TTools.strMax(display2.replaceAll("\n", " "), 60));
			data.addField("TransactionDead", transactionDead ? "true" : "false");
			return data;
		}

	}

	/**
	 * Input request with a fixed set of prompts and limits. Only the two display lines can be
	 * changed by the caller.
	 */
	public static class TVimanaInputRequestYesNo implements IPosVimanaMessage
	{

		private String display1 = "";
		private String display2 = "";

		public void setDisplay1(String display1)
		{
			this.display1 = display1;
		}

		public void setDisplay2(String display2)
		{
			this.display2 = display2;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.InputRequest;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			// InputNeeded and both prompt fields are constants, so they are the same on every
			// call.
			data.addField("InputNeeded", "FiscalRetry");
			data.addField("Display1", display1);
			data.addField("Display2", display2);
			data.addField("Prompt1", "prompt1");
			data.addField("Prompt2", "prompt2");
			// These top-level MinChars and MaxChars values (2 and 11) are separate from the
			// per-key limits of 0 and 3 built below.
			data.addField("MinChars", "2");
			data.addField("MaxChars", "11");

			// Each KeysArray entry is made from a Terminator field plus the four limit fields
			// declared here.
			TPosVimanaResposneField keyEntry;
			TPosVimanaResposneField minChars;
			TPosVimanaResposneField maxChars;
			TPosVimanaResposneField minPreset;
			TPosVimanaResposneField maxPreset;

			// The minChars, maxChars, minPreset and maxPreset objects are created once and passed
			// unchanged to all three KeysArray calls.
			minChars = new TPosVimanaResposneField();
			minChars.key = "MinChars";
			minChars.value = "0";

			maxChars = new TPosVimanaResposneField();
			maxChars.key = "MaxChars";
			maxChars.value = "3";

			// Both presets are "1", so the minimum and maximum preset are equal for every key.
			minPreset = new TPosVimanaResposneField();
			minPreset.key = "MinPreset";
			minPreset.value = "1";

			maxPreset = new TPosVimanaResposneField();
			maxPreset.key = "MaxPreset";
			maxPreset.value = "1";

			// First entry: the Cancel terminator, grouped under KeysArray as a KeyEntry element
			// together with the shared limit fields.
			keyEntry = new TPosVimanaResposneField();
			keyEntry.key = "Terminator";
			keyEntry.value = "Cancel";
			data.addField("KeysArray", "KeyEntry", keyEntry, minChars, maxChars, minPreset, maxPreset);

			// A fresh keyEntry object is made for each key instead of changing the previous one's
			// value, so no two entries share a Terminator object.
			keyEntry = new TPosVimanaResposneField();
			keyEntry.key = "Terminator";
			keyEntry.value = "Clear";
			data.addField("KeysArray", "KeyEntry", keyEntry, minChars, maxChars, minPreset, maxPreset);

			keyEntry = new TPosVimanaResposneField();
			keyEntry.key = "Terminator";
			keyEntry.value = "Enter";
			// Last entry. The three entries are added in the order Cancel, Clear, Enter, and each
			// call passes identical limit fields.
			data.addField("KeysArray", "KeyEntry", keyEntry, minChars, maxChars, minPreset, maxPreset);

			return data;
		}

	}

	/**
	 * Heartbeat whose response carries only its message kind.
	 */
	public static class TVimanaPosHeartbeat implements IPosVimanaMessage
	{

		private String signalled = "";

		public void setSignalled(String signalled)
		{
			this.signalled = signalled;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.PosHeartbeat;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			// No fields are added, so the response holds just the PosHeartbeat type.
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			return data;
		}

	}

	/**
	 * Totals message. All five amounts are plain strings defaulting to "0" and are sent without
	 * any parsing or formatting, so callers must supply them already in the expected form.
	 */
	public static class TVimanaTotals implements IPosVimanaMessage
	{

		private String transactionTotal = "0";
		private String balanceDue = "0";
		private String tenderTotal = "0";
		private String discountTotal = "0";
		private String loyaltyTotal = "0";

		public void setTransactionTotal(String transactionTotal)
		{
			this.transactionTotal = transactionTotal;
		}

		public void setBalanceDue(String balanceDue)
		{
			this.balanceDue = balanceDue;
		}

		public void setTenderTotal(String tenderTotal)
		{
			this.tenderTotal = tenderTotal;
		}

		public void setDiscountTotal(String discountTotal)
		{
			this.discountTotal = discountTotal;
		}

		public void setLoyaltyTotal(String loyaltyTotal)
		{
			this.loyaltyTotal = loyaltyTotal;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.Totals;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("TransactionTotal", transactionTotal);
			data.addField("BalanceDue", balanceDue);
			data.addField("TenderTotal", tenderTotal);
			data.addField("DiscountTotal", discountTotal);
			data.addField("LoyaltyTotal", loyaltyTotal);
			return data;
		}

	}

	/**
	 * Age check carrying one free-text information field, empty by default.
	 */
	public static class TVimanaAgeCheck implements IPosVimanaMessage
	{

		private String information = "";

		public void setInformation(String information)
		{
			this.information = information;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.AgeCheck;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("Information", information);
			return data;
		}

	}

	/**
	 * Weight confirmation. The weight string is sent as given, empty if never set.
	 */
	public static class TVimanaConfirmWeight implements IPosVimanaMessage
	{

		private String weight = "";

		public void setWeight(String weight)
		{
			this.weight = weight;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.ConfirmWeight;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("Weight", weight);
			return data;
		}

	}

	/**
	 * Item confirmation carrying only the item code.
	 */
	public static class TVimanaConfirmItem implements IPosVimanaMessage
	{

		private String itemcode = "";

		public void setItemcode(String itemcode)
		{
			this.itemcode = itemcode;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.ConfirmItem;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("Itemcode", itemcode);
			return data;
		}

	}

	/**
	 * Line-item report. Quantity defaults to "1" and weight to "0", while the unit and extended
	 * prices default to empty rather than zero, so an item sent without prices carries empty price
	 * fields.
	 */
	public static class TVimanaItemInfo implements IPosVimanaMessage
	{

		private boolean removed = false;
		private String removedDescription = "";
		private String itemCode = "";
		private String itemWeight = "0";
		private String itemQuantity = "1";
		private String itemUnitPrice = "";
		private String itemExtendedPrice = "";
		private String itemDescription = "";
		private boolean itemSold = false;
		/**
		 * The discount fields are sent even when no discount applies, with numeric defaults of "0"
		 * and an empty description.
		 */
		private boolean discIsPercent = false;
		private String discRate = "0";
		private String discUnit = "0";
		private String discExtended = "0";
		private String discDescription = "";

		public void setRemoved(boolean removed)
		{
			this.removed = removed;
		}

		public void setRemovedDescription(String removedDescription)
		{
			this.removedDescription = removedDescription;
		}

		public void setItemCode(String itemCode)
		{
			this.itemCode = itemCode;
		}

		public void setItemWeight(String itemWeight)
		{
			this.itemWeight = itemWeight;
		}

		public void setItemQuantity(String itemQuantity)
		{
			this.itemQuantity = itemQuantity;
		}

		public void setItemUnitPrice(String itemUnitPrice)
		{
			this.itemUnitPrice = itemUnitPrice;
		}

		public void setItemExtendedPrice(String itemExtendedPrice)
		{
			this.itemExtendedPrice = itemExtendedPrice;
		}

		public void setItemDescription(String itemDescription)
		{
			this.itemDescription = itemDescription;
		}

		public void setItemSold(boolean itemSold)
		{
			this.itemSold = itemSold;
		}

		public void setDiscIsPercent(boolean discIsPercent)
		{
			this.discIsPercent = discIsPercent;
		}

		public void setDiscRate(String discRate)
		{
			this.discRate = discRate;
		}

		public void setDiscUnit(String discUnit)
		{
			this.discUnit = discUnit;
		}

		public void setDiscExtended(String discExtended)
		{
			this.discExtended = discExtended;
		}

		public void setDiscDescription(String discDescription)
		{
			this.discDescription = discDescription;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.ItemInfo;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			// All fourteen fields are added on every call, whether or not the item was removed or
			// sold.
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("Removed", removed ? "true" : "false");
			data.addField("RemovedDescription", removedDescription);
			data.addField("ItemCode", itemCode);
			data.addField("ItemWeight", itemWeight);
			data.addField("ItemQuantity", itemQuantity);
			data.addField("ItemUnitPrice", itemUnitPrice);
			data.addField("ItemExtendedPrice", itemExtendedPrice);
			data.addField("ItemDescription", itemDescription);
			data.addField("ItemSold", itemSold ? "true" : "false");
			data.addField("DiscIsPercent", discIsPercent ? "true" : "false");
			data.addField("DiscRate", discRate);
			data.addField("DiscUnit", discUnit);
			data.addField("DiscExtended", discExtended);
			data.addField("DiscDescription", discDescription);

			return data;
		}

	}

	/**
	 * Price enquiry reply. All three values default to empty strings.
	 */
	public static class TVimanaPriceEnquiry implements IPosVimanaMessage
	{

		private String itemCode = "";
		private String itemDesc = "";
		private String itemPrice = "";

		public void setItemCode(String itemCode)
		{
			this.itemCode = itemCode;
		}

		public void setItemDesc(String itemDesc)
		{
			this.itemDesc = itemDesc;
		}

		public void setItemPrice(String itemPrice)
		{
			this.itemPrice = itemPrice;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.PriceEnquiryResponse;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("ItemCode", itemCode);
			data.addField("ItemDesc", itemDesc);
			data.addField("ItemPrice", itemPrice);
			return data;
		}

	}

	/**
	 * Discount reply. Success defaults to false and value to "0", so an unset reply reports a
	 * failed zero discount.
	 */
	public static class TVimanaItemDiscountResponse implements IPosVimanaMessage
	{

		private boolean success = false;
		private String value = "0";

		public void setSuccess(boolean success)
		{
			this.success = success;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.ItemDiscountResponse;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("Success", success ? "true" : "false");
			data.addField("Value", value);
			return data;
		}

	}

	/**
	 * Built the same way as the discount reply, but typed PriceOverrideResponse.
	 */
	public static class TVimanaPriceOverrideResponse implements IPosVimanaMessage
	{

		private boolean success = false;
		private String value = "0";

		public void setSuccess(boolean success)
		{
			this.success = success;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.PriceOverrideResponse;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("Success", success ? "true" : "false");
			data.addField("Value", value);
			return data;
		}

	}

	/**
	 * Loyalty card reply. Accepted defaults to false, so a card counts as rejected unless
	 * setAccepted(true) is called.
	 */
	public static class TVimanaLoyaltyCardResponse implements IPosVimanaMessage
	{

		private String cardDetails = "";
		private String message = "";
		private boolean accepted = false;

		public void setCardDetails(String cardDetails)
		{
			this.cardDetails = cardDetails;
		}

		public void setMessage(String message)
		{
			this.message = message;
		}

		public void setAccepted(boolean accepted)
		{
			this.accepted = accepted;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.LoyaltyCardResponse;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("CardDetails", cardDetails);
			data.addField("Message", message);
			data.addField("Accepted", accepted ? "true" : "false");
			return data;
		}

	}

	/**
	 * Operator report in which signedOn is the only boolean in these holders that defaults to
	 * true.
	 */
	public static class TVimanaOperatorInfo implements IPosVimanaMessage
	{

		private boolean signedOn = true;
		private String userId = "";
		private String userName = "";
		private String credUserId = "";
		private String credPassword = "";

		public void setSignedOn(boolean signedOn)
		{
			this.signedOn = signedOn;
		}

		public void setUserId(String userId)
		{
			this.userId = userId;
		}

		public void setUserName(String userName)
		{
			this.userName = userName;
		}

		public void setCredUserId(String credUserId)
		{
			this.credUserId = credUserId;
		}

		public void setCredPassword(String credPassword)
		{
			this.credPassword = credPassword;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.OperatorInfo;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			// All credential fields are added as given, including empty defaults.
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("SignedOn", signedOn ? "true" : "false");
			data.addField("UserId", userId);
			data.addField("UserName", userName);
			data.addField("CredUserId", credUserId);
			data.addField("CredPassword", credPassword);
			return data;
		}

	}

	/**
	 * Reply to a function authorisation check. Authorised is false unless set.
	 */
	public static class TVimanaFunctionResponse implements IPosVimanaMessage
	{

		private String funcChecked = "";
		private boolean authorised = false;

		public void setFuncChecked(String funcChecked)
		{
			this.funcChecked = funcChecked;
		}

		public void setAuthorised(boolean authorised)
		{
			this.authorised = authorised;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.FunctionResponse;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("FuncChecked", funcChecked);
			data.addField("Authorised", authorised ? "true" : "false");
			return data;
		}

	}

	/**
	 * Status text plus show and clear flags, both false by default and sent independently.
	 */
	public static class TVimanaStatusInfo implements IPosVimanaMessage
	{

		private boolean mustShow = false;
		private boolean mustClear = false;
		private String information = "";

		public void setMustShow(boolean mustShow)
		{
			this.mustShow = mustShow;
		}

		public void setMustClear(boolean mustClear)
		{
			this.mustClear = mustClear;
		}

		public void setInformation(String information)
		{
			this.information = information;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.StatusInfo;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("MustShow", mustShow ? "true" : "false");
			data.addField("MustClear", mustClear ? "true" : "false");
			data.addField("Information", information);
			return data;
		}

	}

	/**
	 * Marker message with no fields, only the TenderInProgress kind.
	 */
	public static class TVimanaTenderInProgress implements IPosVimanaMessage
	{

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.TenderInProgress;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			return data;
		}

	}

	/**
	 * Tender report. tenderCardLast4 defaults to "0", while every other text field defaults to
	 * empty, so a non-card tender still sends "0" there.
	 */
	public static class TVimanaTenderAccepted implements IPosVimanaMessage
	{

		private boolean removed = false;
		private String removedDescription = "";
		private String tenderValue = "";
		private String tenderType = "";
		private String tenderStyle = "";
		private String tenderDescription = "";
		private String tenderCardType = "";
		private String tenderCardMasked = "";
		private String tenderCardLast4 = "0";

		public void setRemoved(boolean removed)
		{
			this.removed = removed;
		}

		public void setRemovedDescription(String removedDescription)
		{
			this.removedDescription = removedDescription;
		}

		public void setTenderValue(String tenderValue)
		{
			this.tenderValue = tenderValue;
		}

		public void setTenderType(String tenderType)
		{
			this.tenderType = tenderType;
		}

		public void setTenderStyle(String tenderStyle)
		{
			this.tenderStyle = tenderStyle;
		}

		public void setTenderDescription(String tenderDescription)
		{
			this.tenderDescription = tenderDescription;
		}

		public void setTenderCardType(String tenderCardType)
		{
			this.tenderCardType = tenderCardType;
		}

		public void setTenderCardMasked(String tenderCardMasked)
		{
			this.tenderCardMasked = tenderCardMasked;
		}

		public void setTenderCardLast4(String tenderCardLast4)
		{
			this.tenderCardLast4 = tenderCardLast4;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.TenderAccepted;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			// All nine fields are sent on every call, including the card fields for tenders that
			// never set them.
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("Removed", removed ? "true" : "false");
			data.addField("RemovedDescription", removedDescription);
			data.addField("TenderValue", tenderValue);
			data.addField("TenderType", tenderType);
			data.addField("TenderStyle", tenderStyle);
			data.addField("TenderDescription", tenderDescription);
			data.addField("TenderCardType", tenderCardType);
			data.addField("TenderCardMasked", tenderCardMasked);
			data.addField("TenderCardLast4", tenderCardLast4);
			return data;
		}

	}

	/**
	 * Marker message with no fields, only the TenderEntered kind.
	 */
	public static class TVimanaTenderEntered implements IPosVimanaMessage
	{

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.TenderEntered;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			return data;
		}

	}

	/**
	 * Marker message with no fields, only the TransactionFinished kind.
	 */
	public static class TVimanaTransactionFinished implements IPosVimanaMessage
	{

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.TransactionFinished;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			return data;
		}

	}

	/**
	 * Marker message with no fields, only the TransactionVoided kind.
	 */
	public static class TVimanaTransactionVoided implements IPosVimanaMessage
	{

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.TransactionVoided;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			return data;
		}

	}

	/**
	 * StartedOk is kept as a string rather than a boolean, so the caller chooses its exact text,
	 * and it is empty if never set.
	 */
	public static class TVimanaTransactionStarted implements IPosVimanaMessage
	{

		private String startedOk = "";
		private String txnNumber = "";

		public void setStartedOk(String startedOk)
		{
			this.startedOk = startedOk;
		}

		public void setTxnNumber(String txnNumber)
		{
			this.txnNumber = txnNumber;
		}

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.TransactionStarted;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			data.addField("StartedOk", startedOk);
			data.addField("TxnNumber", txnNumber);
			return data;
		}

	}

	/**
	 * Placeholder holder whose response has no fields and the Unknown kind.
	 */
	public static class TVimanaEmpty implements IPosVimanaMessage
	{

		@Override
		public MessageOutgoing getType()
		{
			return MessageOutgoing.Unknown;
		}

		@Override
		public TPosVimanaResponse getData()
		{
			TPosVimanaResponse data = new TPosVimanaResponse(getType());
			return data;
		}

	}

	
}

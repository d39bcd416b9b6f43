/*
 * Holds mutable data records for the TPiSCAN exchange. Callers fill in their public fields, and
 * for most types a getData() method builds a new Ifc* object from them. Conversion nests:
 * TTPiSCANPosStatus.getData() converts its transaction, error message, customer and tender
 * descriptors, and TTPiSCANTransaction.getData() in turn converts its item, tender, tax and price
 * reduction entries, so one call on a status yields the whole object tree. Null reference fields
 * leave their setter uncalled, while nearly all primitive fields are always written. Records share
 * no state, and each getData() call creates new result objects.
 */
package pl.com.galnolix.postpiscan;

import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCrateDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCurrencyAmount;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCurrencyDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcCustomer;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDataInputOrConfirmation;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcDepartmentDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcForeignCurrencyTxAmounts;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcGlobalProperties;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemDetails;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcItemEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcLicenseSalesRestriction;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcMessage;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPOSStatus;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPictureData;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceReduction;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcPriceReductionEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTaxEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderDescriptor;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTenderEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTextEntry;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTotalOverride;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTransaction;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcTranslation;
import com.wn.retail.iscan.ifccommon_3_0.dataobjects.IfcWeighedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Zbiór klas (rekordów danych) używanych w protokole TPiSCAN.
 * <p>
 * Klasy <b>TTPiSCAN*</b> mają podobne zadanie co klasy <b>Ifc*</b>. 
 * Przechowują dane w formie modelu, a metoda getData() przekształca je
 * w odpowiadające im obiekty <b>Ifc*</b>.
 */
public class TPosTPiSCANTypes {

	/**
	 * Właściwości globalne przekazywane jako IfcGlobalProperties.
	 */
	public static class TTPiSCANGlobalProperties {
		/**
		 * Id sklepu
		 */
		public String storeId;
		/**
		 * Id kasy
		 */
		public String cashRegisterId;
		/**
		 * Converted through its own getData(); when null, the local currency setter on
		 * IfcGlobalProperties is not called at all.
		 */
		public TTPiSCANCurrencyDescriptor localCurrency;
		/**
		 * getData() turns the elements into a new list of IfcCurrencyDescriptor in the same order,
		 * calling getData() on each one, so elements must not be null.
		 */
		public List<TTPiSCANCurrencyDescriptor> foreignCurrencies;
		/**
		 * Lista obsługiwanych języków.
		 */
		public List<String> supportedLanguages;
		/**
		 * Lista progów wieku do weryfikacji.
		 */
		public List<Integer> ageVerificationLimits;
		/**
		 * Always passed on by getData(), even when left at 0, unlike the reference fields, which
		 * are skipped when null.
		 */
		public int grayHairAge = 0;
		/**
		 * Opisy działów.
		 */
		public List<IfcDepartmentDescriptor> departmentDescriptors;
		/**
		 * Jednostka wagi w kotrej sa kupowane produkty na kasie
		 */
		public String weighingUnit = "kg";
		/**
		 * Adres pod ktorym bazowo dostepne sa zdjecia.
		 */
		public String pictureAccessBase;

		/**
		 * Builds a new IfcGlobalProperties, calling each setter only for a non-null field.
		 * weighingUnit starts as "kg", so it is skipped only if a caller sets it to null. The
		 * lists supportedLanguages, ageVerificationLimits and departmentDescriptors are handed
		 * over as the same list objects, and this method makes no copy of them.
		 */
		public IfcGlobalProperties getData() {
			IfcGlobalProperties globalProperties = new IfcGlobalProperties();
			if (storeId != null)
				globalProperties.setStoreId(storeId);
			if (cashRegisterId != null)
				globalProperties.setCashRegisterId(cashRegisterId);
			if (localCurrency != null)
				globalProperties.setLocalCurrency(localCurrency.getData());
			if (supportedLanguages != null)
				globalProperties.setSupportedLanguages(supportedLanguages);
			if (ageVerificationLimits != null)
				globalProperties.setAgeVerificationLimits(ageVerificationLimits);
			// Written without a check because it is a primitive; a record that never set it sends
			// 0.
			globalProperties.setGrayHairAge(grayHairAge);
			if (departmentDescriptors != null)
				globalProperties.setDepartmentDescriptors(departmentDescriptors);
			if (weighingUnit != null)
				globalProperties.setWeighingUnit(weighingUnit);
			if (pictureAccessBase != null)
				globalProperties.setPictureAccessBase(pictureAccessBase);
			// Foreign currencies are converted last; for example, descriptors with codes "EUR"
			// then "USD" give a two-element list in that order, and an empty list still sets an
			// empty list on the result.
			if (foreignCurrencies != null) {
				List<IfcCurrencyDescriptor> list = new ArrayList<IfcCurrencyDescriptor>();
				for (TTPiSCANCurrencyDescriptor value : foreignCurrencies) {
					list.add(value.getData());
				}
				globalProperties.setForeignCurrencies(list);
			}
			return globalProperties;
		}
	}

	/**
	 * Snapshot of the point of sale state, turned into IfcPOSStatus by getData(). It holds the
	 * current transaction, the status value, an optional error reason and flags saying which
	 * operations are currently permitted.
	 */
	public static class TTPiSCANPosStatus {
		public TTPiSCANTransaction transaction;

		/**
		 * Must stay non-null, because getData() calls getStatus() on it without a check. A new
		 * record starts in the signed-off state.
		 */
		public POS_STATUS status = POS_STATUS.OPERATOR_SIGNED_OFF;

		/**
		 * Converted only when set; null leaves the error reason unset on the result.
		 */
		public TTPiSCANMessage errorStatusReason;

		/**
		 * This and the permission flags below default to false and are copied one to one by
		 * getData(), with no rule linking them to status.
		 */
		public boolean voidTransactionAllowed;

		public boolean addItemAllowed;

		public boolean addItemByDepartmentAllowed;

		public boolean addEtopupAllowed;

		public boolean preparePaymentAllowed;

		public boolean unpreparePaymentAllowed;

		public boolean customerCardAllowed;

		public boolean addCouponAllowed;

		public boolean addVoucherAllowed;

		public boolean addRefundAllowed;

		public boolean storeTransactionAllowed;

		public boolean loanAllowed;

		public boolean pickupAllowed;

		public boolean balanceChangedAllowed;

		public boolean tillReportAllowed;

		public boolean directModeAllowed;

		/**
		 * Each element is converted by its own getData(), so null elements are not allowed.
		 */
		public List<TTPiSCANTenderDescriptor> tenderDescriptors;

		/**
		 * Passed through as the same list when non-null, without conversion, like
		 * printableDocumentIds and enabledSpecialFunctions.
		 */
		public List<String> allowedBlanketDiscounts;

		public List<String> printableDocumentIds;

		public boolean offline;

		public boolean trainingMode;

		public TTPiSCANCustomer customer;

		public List<String> enabledSpecialFunctions;

		/**
		 * Builds the nested transaction first, then writes the status text, error reason and all
		 * flags, then the optional lists and customer, and finally converts the tender
		 * descriptors.
		 */
		public IfcPOSStatus getData() {
			IfcPOSStatus posStatus = new IfcPOSStatus();
			if (transaction != null)
				posStatus.setTransaction(transaction.getData());

			// Writes the enum's protocol text rather than its Java name; for example,
			// TRANSACTION_ACTIVE is sent as "TransactionActive".
			posStatus.setStatus(status.getStatus());
			if (errorStatusReason != null)
				posStatus.setErrorStatusReason(errorStatusReason.getData());

			posStatus.setVoidTransactionAllowed(voidTransactionAllowed);
			posStatus.setAddItemAllowed(addItemAllowed);
			posStatus.setAddItemByDepartmentAllowed(addItemByDepartmentAllowed);
			posStatus.setAddEtopupAllowed(addEtopupAllowed);
			posStatus.setPreparePaymentAllowed(preparePaymentAllowed);
			posStatus.setUnpreparePaymentAllowed(unpreparePaymentAllowed);
			posStatus.setCustomerCardAllowed(customerCardAllowed);
			posStatus.setAddCouponAllowed(addCouponAllowed);
			posStatus.setAddVoucherAllowed(addVoucherAllowed);
			posStatus.setAddRefundAllowed(addRefundAllowed);
			posStatus.setStoreTransactionAllowed(storeTransactionAllowed);
			posStatus.setLoanAllowed(loanAllowed);
			posStatus.setPickupAllowed(pickupAllowed);
			posStatus.setBalanceChangedAllowed(balanceChangedAllowed);
			posStatus.setTillReportAllowed(tillReportAllowed);
			posStatus.setDirectModeAllowed(directModeAllowed);
			if (allowedBlanketDiscounts != null)
				posStatus.setAllowedBlanketDiscounts(allowedBlanketDiscounts);
			if (printableDocumentIds != null)
				posStatus.setPrintableDocumentIds(printableDocumentIds);
			posStatus.setOffline(offline);
			posStatus.setTrainingMode(trainingMode);
			if (customer != null)
				posStatus.setCustomer(customer.getData());
			if (enabledSpecialFunctions != null)
				posStatus.setEnabledSpecialFunctions(enabledSpecialFunctions);
			// A null list leaves tender descriptors unset, while an empty list sets an empty one;
			// otherwise a new list of the same length and order is built.
			if (tenderDescriptors != null) {
				List<IfcTenderDescriptor> list = new ArrayList<IfcTenderDescriptor>();
				for (TTPiSCANTenderDescriptor value : tenderDescriptors) {
					list.add(value.getData());
				}
				posStatus.setTenderDescriptors(list);
			}
			return posStatus;
		}
	}

	/**
	 * Transaction totals and entry lists, converted to IfcTransaction by getData(). The long
	 * amounts are copied as given; no total is computed here or checked against the entries.
	 */
	public static class TTPiSCANTransaction {
		public String transactionId;
		public boolean cancelled;
		/**
		 * Converted into IfcItemEntry objects in the same order by each element's getData().
		 */
		public List<TTPiSCANItemEntry> itemEntries;
		/**
		 * Copied as given and not derived from the size of itemEntries.
		 */
		public int itemCount;
		public long totalWithTax;
		public long totalWithoutTax;
		public long extraTotal;
		public long remainingAmount;
		/**
		 * Already an Ifc type, so it is passed through without conversion, as are
		 * foreignCurrencyTxAmounts and textEntries.
		 */
		public List<IfcTotalOverride> totalOverrides;
		public List<IfcForeignCurrencyTxAmounts> foreignCurrencyTxAmounts;
		public long change;
		public long tax;
		public List<TTPiSCANTenderEntry> tenderEntries;
		public List<TTPiSCANTaxEntry> taxEntries;
		public List<TTPiSCANPriceReductionEntry> priceReductionEntries;
		public List<IfcTextEntry> textEntries;
		public int numberOfReceipts;
		public String selectedEntryId;

		/**
		 * Copies the scalar fields and the lists that already hold Ifc types first, then converts
		 * the four lists of TTPiSCAN entries into new lists of Ifc entries.
		 */
		public IfcTransaction getData() {
			IfcTransaction transaction = new IfcTransaction();
			if (transactionId != null)
				transaction.setTransactionId(transactionId);
			transaction.setCancelled(cancelled);
			transaction.setItemCount(itemCount);
			transaction.setTotalWithTax(totalWithTax);
			transaction.setTotalWithoutTax(totalWithoutTax);
			transaction.setExtraTotal(extraTotal);
			transaction.setRemainingAmount(remainingAmount);
			if (totalOverrides != null)
				transaction.setTotalOverrides(totalOverrides);
			if (foreignCurrencyTxAmounts != null)
				transaction.setForeignCurrencyTxAmounts(foreignCurrencyTxAmounts);
			transaction.setChange(change);
			transaction.setTax(tax);
			if (textEntries != null)
				transaction.setTextEntries(textEntries);
			transaction.setNumberOfReceipts(numberOfReceipts);
			if (selectedEntryId != null)
				transaction.setSelectedEntryId(selectedEntryId);
			// All four conversion loops follow one pattern: a null list is skipped, otherwise a
			// new ArrayList is filled in order, and a null element would throw
			// NullPointerException when getData() is called on it.
			if (itemEntries != null) {
				List<IfcItemEntry> list = new ArrayList<IfcItemEntry>();
				for (TTPiSCANItemEntry value : itemEntries) {
					list.add(value.getData());
				}
				transaction.setItemEntries(list);
			}
			if (tenderEntries != null) {
				List<IfcTenderEntry> list = new ArrayList<IfcTenderEntry>();
				for (TTPiSCANTenderEntry value : tenderEntries) {
					list.add(value.getData());
				}
				transaction.setTenderEntries(list);
			}
			if (taxEntries != null) {
				List<IfcTaxEntry> list = new ArrayList<IfcTaxEntry>();
				for (TTPiSCANTaxEntry value : taxEntries) {
					list.add(value.getData());
				}
				transaction.setTaxEntries(list);
			}
			if (priceReductionEntries != null) {
				List<IfcPriceReductionEntry> list = new ArrayList<IfcPriceReductionEntry>();
				for (TTPiSCANPriceReductionEntry value : priceReductionEntries) {
					list.add(value.getData());
				}
				transaction.setPriceReductionEntries(list);
			}

			return transaction;
		}
	}

	/**
	 * Customer card data for IfcCustomer. Text fields are copied only when non-null; the point
	 * count and both flags are always copied.
	 */
	public static class TTPiSCANCustomer {
		public String customerNumber;
		public String firstName;
		public String lastName;
		public String genderType;
		public String birthDate;
		/**
		 * Always copied, so a value never set reaches the result as 0.
		 */
		public long frequentShopperPoints;
		public String language;
		public String homestore;
		public boolean redeemable;
		public boolean staff;

		public IfcCustomer getData() {
			IfcCustomer customer = new IfcCustomer();
			if (customerNumber != null)
				customer.setCustomerNumber(customerNumber);
			if (firstName != null)
				customer.setFirstName(firstName);
			if (lastName != null)
				customer.setLastName(lastName);
			if (genderType != null)
				customer.setGenderType(genderType);
			if (birthDate != null)
				customer.setBirthDate(birthDate);
			customer.setFrequentShopperPoints(frequentShopperPoints);
			if (language != null)
				customer.setLanguage(language);
			if (homestore != null)
				customer.setHomestore(homestore);
			customer.setRedeemable(redeemable);
			customer.setStaff(staff);
			return customer;
		}
	}

	/**
	 * Weighed item data converted to IfcWeighedItem. The weights are ints and the prices longs,
	 * copied as they are without any arithmetic between them.
	 */
	public static class TTPiSCANWeight {
		public String itemId;
		/**
		 * Not computed from weight and referencePricePerUnit here; whatever the caller stores is
		 * sent.
		 */
		public long finalPrice;
		public long referencePricePerUnit;
		public int weight;
		public int tareWeight;
		public String description;
		public String checkValue;

		/**
		 * Only itemId, description and checkValue can be skipped (when null); the four numbers are
		 * always written.
		 */
		public IfcWeighedItem getData() {
			IfcWeighedItem weighedItem = new IfcWeighedItem();
			if (itemId != null)
				weighedItem.setItemId(itemId);
			weighedItem.setFinalPrice(finalPrice);
			weighedItem.setReferencePricePerUnit(referencePricePerUnit);
			weighedItem.setWeight(weight);
			weighedItem.setTareWeight(tareWeight);
			if (description != null)
				weighedItem.setDescription(description);
			if (checkValue != null)
				weighedItem.setCheckValue(checkValue);
			return weighedItem;
		}
	}

	/**
	 * Holds a final price with an amount given as text; unlike most records here it has no
	 * conversion method.
	 */
	public static class TTPiSCANPrice {
		public long finalPrice;
		public String itemAmount;
	}

	/**
	 * Payment line of a transaction, turned into IfcTenderEntry by getData(), with the amount kept
	 * as a plain number until conversion.
	 */
	public static class TTPiSCANTenderEntry {
		public int seqNr;
		public String entryId;
		public boolean isVoidable;
		public String tenderDescription;
		public List<IfcTranslation> tenderDescriptionX;
		/**
		 * A bare number here; getData() wraps it in an IfcCurrencyAmount object.
		 */
		public long currencyAmount;
		public long cashOutUponVoid;
		public String promotionText;
		public List<IfcTranslation> promotionTextX;
		public String layoutId;
		public List<String> marks;

		/**
		 * Copies the entry fields, skipping null ones, then attaches a newly built currency
		 * amount.
		 */
		public IfcTenderEntry getData() {
			IfcTenderEntry tenderEntry = new IfcTenderEntry();
			tenderEntry.setSeqNr(seqNr);
			if (entryId != null)
				tenderEntry.setEntryId(entryId);
			tenderEntry.setVoidable(isVoidable);
			if (tenderDescription != null)
				tenderEntry.setTenderDescription(tenderDescription);
			if (tenderDescriptionX != null)
				tenderEntry.setTenderDescriptionX(tenderDescriptionX);
			tenderEntry.setCashOutUponVoid(cashOutUponVoid);
			if (promotionText != null)
				tenderEntry.setPromotionText(promotionText);
			if (promotionTextX != null)
				tenderEntry.setPromotionTextX(promotionTextX);
			if (layoutId != null)
				tenderEntry.setLayoutId(layoutId);
			if (marks != null)
				tenderEntry.setMarks(marks);

			// The wrapper's currency code is always "PLN", regardless of localCurrency in the
			// global properties; for example, currencyAmount 1250 becomes amount 1250 with code
			// "PLN".
			IfcCurrencyAmount currencyAmount = new IfcCurrencyAmount();
			currencyAmount.setAmount(this.currencyAmount);
			currencyAmount.setCurrencyCode("PLN");
			tenderEntry.setCurrencyAmount(currencyAmount);
			return tenderEntry;
		}
	}

	/**
	 * Tax line of a transaction, converted to IfcTaxEntry with the null text fields skipped.
	 */
	public static class TTPiSCANTaxEntry {
		public int seqNr;
		public String taxDescription;
		public List<IfcTranslation> taxDescriptionX;
		public long amountBeforeTax;
		public long tax;
		/**
		 * Passed through unchanged; getData() does not check it against amountBeforeTax and tax.
		 */
		public double percent;
		public String layoutId;
		public List<String> marks;

		public IfcTaxEntry getData() {
			IfcTaxEntry taxEntry = new IfcTaxEntry();
			taxEntry.setSeqNr(seqNr);
			if (taxDescription != null)
				taxEntry.setTaxDescription(taxDescription);
			if (taxDescriptionX != null)
				taxEntry.setTaxDescriptionX(taxDescriptionX);
			taxEntry.setAmountBeforeTax(amountBeforeTax);
			taxEntry.setTax(tax);
			taxEntry.setPercent(percent);
			if (layoutId != null)
				taxEntry.setLayoutId(layoutId);
			if (marks != null)
				taxEntry.setMarks(marks);
			return taxEntry;
		}
	}

	/**
	 * Flat form of a price reduction line; getData() splits it into an entry object and the
	 * reduction it wraps.
	 */
	public static class TTPiSCANPriceReductionEntry {
		public int seqNr;
		public String entryId;
		public boolean isVoidable;
		public long amount;
		public String promotionText;

		/**
		 * Builds two objects: an IfcPriceReduction with id, amount and text, and an
		 * IfcPriceReductionEntry that holds it together with the sequence number and voidable
		 * flag. entryId feeds both the reduction id and the entry id, so "R7" sets both to "R7",
		 * and null sets neither.
		 */
		public IfcPriceReductionEntry getData() {
			IfcPriceReduction price = new IfcPriceReduction();
			if (entryId != null)
				price.setId(entryId);
			price.setAmount(amount);
			if (promotionText != null)
				price.setPromotionText(promotionText);
			IfcPriceReductionEntry priceReductionEntry = new IfcPriceReductionEntry();
			priceReductionEntry.setSeqNr(seqNr);
			if (entryId != null)
				priceReductionEntry.setEntryId(entryId);
			priceReductionEntry.setVoidable(isVoidable);
			priceReductionEntry.setPriceReduction(price);
			return priceReductionEntry;
		}
	}

	/**
	 * Sold item line of a transaction, converted to IfcItemEntry; the reference fields are skipped
	 * when null and the numbers and flags are always copied.
	 */
	public static class TTPiSCANItemEntry {
		public int seqNr;
		public String entryId;
		public boolean isVoidable;
		public String itemId;
		public String parentEntryId;
		public String originatingItemId;
		public String itemCode;
		public String itemDescription;
		public List<IfcTranslation> itemDescriptionX;
		public int itemQuantity;
		public long itemPrice;
		/**
		 * Text form of the amount; getData() drops it both when null and when empty, so "" leaves
		 * the setter uncalled.
		 */
		public String itemAmount;
		public String optionalAmountInfo;
		public long referencePricePerUnit;
		public String referenceUnit;
		public String taxDescription;
		public List<IfcTranslation> taxDescriptionX;
		public String securityVolumeClass;
		public String securityWeightClass;
		public int minimumCustomerAge;
		public boolean highRisk;
		public boolean priceOverrideAllowed;
		public List<String> allowedParticularDiscounts;
		public String priceReductions;
		public String promotionText;
		public List<IfcTranslation> promotionTextX;
		public List<IfcPictureData> availablePictures;
		public String layoutId;
		public List<String> marks;

		/**
		 * Copies field by field in declaration order. itemAmount has the stricter non-empty check,
		 * while every other text field is checked only for null.
		 */
		public IfcItemEntry getData() {
			IfcItemEntry itemEntry = new IfcItemEntry();
			itemEntry.setSeqNr(seqNr);
			if (entryId != null)
				itemEntry.setEntryId(entryId);
			itemEntry.setVoidable(isVoidable);
			if (itemId != null)
				itemEntry.setItemId(itemId);
			if (parentEntryId != null)
				itemEntry.setParentEntryId(parentEntryId);
			if (originatingItemId != null)
				itemEntry.setOriginatingItemId(originatingItemId);
			if (itemCode != null)
				itemEntry.setItemCode(itemCode);
			if (itemDescription != null)
				itemEntry.setItemDescription(itemDescription);
			if (itemDescriptionX != null)
				itemEntry.setItemDescriptionX(itemDescriptionX);
			itemEntry.setItemQuantity(itemQuantity);
			itemEntry.setItemPrice(itemPrice);
			// An empty string is treated here like a missing value; TTPiSCANItemDetails passes an
			// empty itemAmount through.
			if (itemAmount != null && itemAmount.length() > 0)
				itemEntry.setItemAmount(itemAmount);
			if (optionalAmountInfo != null)
				itemEntry.setOptionalAmountInfo(optionalAmountInfo);
			itemEntry.setReferencePricePerUnit(referencePricePerUnit);
			if (referenceUnit != null)
				itemEntry.setReferenceUnit(referenceUnit);
			if (taxDescription != null)
				itemEntry.setTaxDescription(taxDescription);
			if (taxDescriptionX != null)
				itemEntry.setTaxDescriptionX(taxDescriptionX);
			if (securityVolumeClass != null)
				itemEntry.setSecurityVolumeClass(securityVolumeClass);
			if (securityWeightClass != null)
				itemEntry.setSecurityWeightClass(securityWeightClass);
			itemEntry.setMinimumCustomerAge(minimumCustomerAge);
			itemEntry.setHighRisk(highRisk);
			itemEntry.setPriceOverrideAllowed(priceOverrideAllowed);
			if (allowedParticularDiscounts != null)
				itemEntry.setAllowedParticularDiscounts(allowedParticularDiscounts);
			if (promotionText != null)
				itemEntry.setPromotionText(promotionText);
			if (promotionTextX != null)
				itemEntry.setPromotionTextX(promotionTextX);
			if (availablePictures != null)
				itemEntry.setAvailablePictures(availablePictures);
			if (layoutId != null)
				itemEntry.setLayoutId(layoutId);
			if (marks != null)
				itemEntry.setMarks(marks);
			return itemEntry;
		}
	}

	/**
	 * Full product data used to build IfcItemDetails. It covers pricing, security classes, age
	 * limits and entry requirements, and all lists in it are already Ifc types passed through as
	 * is.
	 */
	public static class TTPiSCANItemDetails {
		public String itemId;
		public String itemDescription;
		public List<IfcTranslation> itemDescriptionX;
		public long itemPrice;
		public String itemAmount;
		public String optionalAmountInfo;
		public long referencePricePerUnit;
		public String referenceUnit;
		public List<IfcCrateDescriptor> crateDescriptors;
		public String securityVolumeClass;
		public int securityVolumeTolerancePermille;
		public String securityWeightClass;
		public int securityWeight;
		public int securityWeightTolerancePermille;
		public boolean allowSkipBagging;
		public String taxDescription;
		public List<IfcTranslation> taxDescriptionX;
		public int minimumCustomerAge;
		public int minimumEmployeeAge;
		public boolean highRisk;
		public List<IfcLicenseSalesRestriction> licenseSalesRestrictions;
		public int tareWeight;
		public boolean weighingRequired;
		public boolean dimensionsInputRequired;
		public boolean priceVerifyRequired;
		public boolean priceEntryRequired;
		public boolean quantityEntryRequired;
		public boolean quantityDisallowed;
		public boolean priceOverrideAllowed;
		/**
		 * Both limits are copied as given; getData() does not check that the minimum is below the
		 * maximum.
		 */
		public long minReferencePricePerUnit;
		public long maxReferencePricePerUnit;
		public boolean notForSale;
		public boolean notForScoSale;
		public boolean pharmacyItem;
		public String promotionText;
		public List<IfcTranslation> promotionTextX;
		public List<IfcPictureData> availablePictures;
		public List<IfcDataInputOrConfirmation> dataInputs;
		public String layoutId;

		/**
		 * Skips null reference fields and copies the primitives. The one exception is
		 * weighingRequired, which is written only when true.
		 */
		public IfcItemDetails getData() {
			IfcItemDetails itemDetails = new IfcItemDetails();

			if (itemId != null)
				itemDetails.setItemId(itemId);
			if (itemDescription != null)
				itemDetails.setItemDescription(itemDescription);
			if (itemDescriptionX != null)
				itemDetails.setItemDescriptionX(itemDescriptionX);
			itemDetails.setItemPrice(itemPrice);
			// Only null is skipped here, so an empty itemAmount is still set, unlike in
			// TTPiSCANItemEntry.
			if (itemAmount != null)
				itemDetails.setItemAmount(itemAmount);
			if (optionalAmountInfo != null)
				itemDetails.setOptionalAmountInfo(optionalAmountInfo);
			itemDetails.setReferencePricePerUnit(referencePricePerUnit);
			if (referenceUnit != null)
				itemDetails.setReferenceUnit(referenceUnit);
			if (crateDescriptors != null)
				itemDetails.setCrateDescriptors(crateDescriptors);
			if (securityVolumeClass != null)
				itemDetails.setSecurityVolumeClass(securityVolumeClass);
			itemDetails.setSecurityVolumeTolerancePermille(securityVolumeTolerancePermille);
			if (securityWeightClass != null)
				itemDetails.setSecurityWeightClass(securityWeightClass);
			itemDetails.setSecurityWeight(securityWeight);
			itemDetails.setSecurityWeightTolerancePermille(securityWeightTolerancePermille);
			itemDetails.setAllowSkipBagging(allowSkipBagging);
			if (taxDescription != null)
				itemDetails.setTaxDescription(taxDescription);
			if (taxDescriptionX != null)
				itemDetails.setTaxDescriptionX(taxDescriptionX);
			itemDetails.setMinimumCustomerAge(minimumCustomerAge);
			itemDetails.setMinimumEmployeeAge(minimumEmployeeAge);
			itemDetails.setHighRisk(highRisk);
			if (licenseSalesRestrictions != null)
				itemDetails.setLicenseSalesRestrictions(licenseSalesRestrictions);
			itemDetails.setTareWeight(tareWeight);
			// The setter runs only for true; with false it is never called, and the result keeps
			// whatever value IfcItemDetails holds without it.
			if (weighingRequired)
				itemDetails.setWeighingRequired(weighingRequired);
			itemDetails.setDimensionsInputRequired(dimensionsInputRequired);
			itemDetails.setPriceVerifyRequired(priceVerifyRequired);
			itemDetails.setPriceEntryRequired(priceEntryRequired);
			itemDetails.setQuantityEntryRequired(quantityEntryRequired);
			itemDetails.setQuantityDisallowed(quantityDisallowed);
			itemDetails.setPriceOverrideAllowed(priceOverrideAllowed);
			itemDetails.setMinReferencePricePerUnit(minReferencePricePerUnit);
			itemDetails.setMaxReferencePricePerUnit(maxReferencePricePerUnit);
			itemDetails.setNotForSale(notForSale);
			itemDetails.setNotForScoSale(notForScoSale);
			itemDetails.setPharmacyItem(pharmacyItem);
			if (promotionText != null)
				itemDetails.setPromotionText(promotionText);
			if (promotionTextX != null)
				itemDetails.setPromotionTextX(promotionTextX);
			if (availablePictures != null)
				itemDetails.setAvailablePictures(availablePictures);
			if (dataInputs != null)
				itemDetails.setDataInputs(dataInputs);
			if (layoutId != null)
				itemDetails.setLayoutId(layoutId);
			return itemDetails;
		}
	}

	/**
	 * Item input data: a code, an optional quantity and weight, a final price and two flags. It
	 * has no conversion method in this class.
	 */
	public static class TTPiSCANItemInfo {
		public String itemCode;
		/**
		 * Boxed Integer, so it may be null, unlike the int fields of the other records; weight has
		 * the same type.
		 */
		public Integer quantity;
		public Integer weight;
		public long finalPrice;
		public boolean forceUseOfFinalPrice;
		public boolean salesReturn;
	}

	/**
	 * Currency descriptor converted to IfcCurrencyDescriptor. conversionFactor and fractionDigits
	 * are always copied; currencyCode only when non-null.
	 */
	public static class TTPiSCANCurrencyDescriptor {
		public double conversionFactor;
		public String currencyCode;
		public int fractionDigits;

		public IfcCurrencyDescriptor getData() {
			IfcCurrencyDescriptor currencyDescriptor = new IfcCurrencyDescriptor();
			currencyDescriptor.setConversionFactor(conversionFactor);
			if (currencyCode != null)
				currencyDescriptor.setCurrencyCode(currencyCode);
			currencyDescriptor.setFractionDigits(fractionDigits);
			return currencyDescriptor;
		}
	}

	/**
	 * Payment type limits converted to IfcTenderDescriptor, with tenderType skipped when null and
	 * the rest always copied.
	 */
	public static class TTPiSCANTenderDescriptor {
		public String tenderType;
		public boolean overpayAllowed;
		public boolean underpayAllowed;
		/**
		 * Copied as given; getData() does not check minAmount against maxAmount.
		 */
		public long minAmount;
		public long maxAmount;

		public IfcTenderDescriptor getData() {
			IfcTenderDescriptor tenderDescriptor = new IfcTenderDescriptor();
			if (tenderType != null)
				tenderDescriptor.setTenderType(tenderType);
			tenderDescriptor.setOverpayAllowed(overpayAllowed);
			tenderDescriptor.setUnderpayAllowed(underpayAllowed);
			tenderDescriptor.setMinAmount(minAmount);
			tenderDescriptor.setMaxAmount(maxAmount);
			return tenderDescriptor;
		}
	}

	/**
	 * Message carrying fixed text, a text key with parameters, or both; getData() copies each part
	 * that is non-null and passes the parameter list through as is.
	 */
	public static class TTPiSCANMessage {
		public String untranslatableText;
		public String translatableTextKey;
		public List<String> translatableTextParams;

		public IfcMessage getData() {
			IfcMessage message = new IfcMessage();
			if (untranslatableText != null)
				message.setUntranslatableText(untranslatableText);
			if (translatableTextKey != null)
				message.setTranslatableTextKey(translatableTextKey);
			if (translatableTextParams != null)
				message.setTranslatableTextParams(translatableTextParams);
			return message;
		}
	}

	/**
	 * Status values, each paired with its protocol text; getStatus() returns, for example,
	 * "OperatorSignedOn" for OPERATOR_SIGNED_ON.
	 */
	public enum POS_STATUS {
		ERROR("Error"), OPERATOR_SIGNED_OFF("OperatorSignedOff"), OPERATOR_SIGNED_ON("OperatorSignedOn"),TRANSACTION_ACTIVE("TransactionActive");

		/**
		 * Text sent in place of the constant name, set once by the constructor.
		 */
		String status;

		POS_STATUS(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}

}

package pl.com.galnolix.pos72db;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TDbLibCustomer {
	/**
	 * Keeps the timestamp and sequence counter of the last event generated during one
	 * customerWrite call, together with the shop number, so that every event written in that call
	 * gets a distinct OperationDateStr.
	 */
	private static class TOperationDateStr {
		// Lokalna klasa pomocnicza, służy do nadawania zawartości pola
		// OperationDateStr

		private IDateTime lastDt = null;
		private Integer lastAdditionalCode = null;
		private int shopNumber;

		public TOperationDateStr(int shopNumber) {
			this.shopNumber = shopNumber;
		}

		/**
		 * Only meaningful after prepareOperationDateStr has run at least once; before that both
		 * lastDt and lastAdditionalCode are null.
		 */
		public String getAdditionalCode() {
			return Pos72ConsentStatus.createOperationDateStr(lastDt, lastAdditionalCode, shopNumber);
		}

		/**
		 * Must be called once before each event is stamped, and lastDt and getAdditionalCode()
		 * must both be read after the same call so the row's LastUpdate and OperationDateStr
		 * agree.
		 */
		private static void prepareOperationDateStr(TOperationDateStr os) {
			IDateTime nowDt = TDateTimeFactory.createDateTime();
			Integer addCode = 0;
			// Consecutive events stamped within the same second get an increasing counter, so each
			// one still gets a distinct operation string: the first event in a second gets 0, a
			// second event in that same second gets 1, and so on. The seconds-precision format is
			// the whole rule; a change in any field up to the second resets the counter to 0.
			if ((os.lastDt != null)
					&& (os.lastAdditionalCode != null)
					&& (nowDt.toStringFormatted("ddMMyyyyHHmmss")
							.equalsIgnoreCase(os.lastDt.toStringFormatted("ddMMyyyyHHmmss")))) {
				addCode = os.lastAdditionalCode + 1;
			}
			os.lastDt = nowDt;
			os.lastAdditionalCode = addCode;
		}

	}

	/**
	 * Writes a customer and everything attached to it (cards, accounts, license plates,
	 * descriptions, person sets, consents, and event rows) in one transaction. Any failure rolls
	 * the whole write back. The returned struct is the input merged with the assigned CustomerId
	 * and, when cards are present, with the CustomerCard table. dbres is released at the end only
	 * when release is true, including on failure.
	 */
	public static UdrStruct customerWrite(
		UdrStruct udrCustomer
		, ISqlDbResource dbres
		, String orgNIP
		, boolean fetchResultData
		, boolean release
		, final IUdrIdFactory idFactory
		, boolean fullSync
		, int shopNumber
	)
	throws ESqlDbException {

		UdrStruct ret = null;

		try {

			Pos72Customer customer = new Pos72Customer();
			Pos72Customer oldCustomer = null;

			boolean isMSSQL = dbres.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER;

			// Everything from here to the commit shares this transaction. Exceptions are rethrown
			// as ESqlDbException after a rollback, so no partial customer is left behind.
			locStartTransaction(dbres);
			try {
				boolean simplePoints = udrCustomer.hasField("LoyaltyPoints")
					&& udrCustomer.getFieldBigDecimalValue("LoyaltyPoints") != null;
				boolean converPoints = udrCustomer.hasField("DiscountRate")
					&& udrCustomer.getFieldBigDecimalValue("DiscountRate") != null;

				UdrIdentifier customerId = udrCustomer.getFieldIdentifierValue("CustomerId");
				int intCustomerId = -1;
				// A null identifier means a new customer. An existing one is loaded, and a clone
				// is kept so the person-flag transition can be detected later on.
				if (!customerId.isNull()) {
					intCustomerId = idFactory.getIntFromId(customerId);
					customer = Pos72Customer.wczytajWgId(dbres, intCustomerId, false, false);
					oldCustomer = customer.clone();
				}

				customerUpdate(customer, udrCustomer, simplePoints, converPoints, false, dbres);

				customer.store(true, false, dbres, false);

				// A new customer gets its id only from store(); every later write below depends on
				// intCustomerId being set here.
				if (intCustomerId == -1) {
					intCustomerId = customer.getCustomerId();
				}

				TBasicUdrStruct customerIdStruct = new TBasicUdrStruct();
				customerIdStruct.addIdentifierValue("CustomerId", idFactory.createFromInt(intCustomerId));
				ret = UdrFactory.combineUdrStruct(udrCustomer, customerIdStruct);

				// Identyfikatory zapisanych kart klienta wg kodu karty,
				// używane przy wpinaniu rejestracji do karty
				HashMap<String, Integer> customerCardsByCode = new HashMap<String, Integer>();

				if (ret.hasField("Cards")) {

					TBaseUdrTable resultCards = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
					UdrTable incomeCards = ret.getFieldTableValue("Cards");
					Integer customerId2 = idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId"));

					// Wcześniej sprawdzić czy jest przypisane konto, jeśli nie
					// to stworzyć je

					Integer wantedAccountId = null;
					// At most one account is created per call. Every card that arrives with a null
					// AccountId shares this single new account. A card with no AccountId field at
					// all is skipped and triggers nothing.
					for (int i = 0; i < incomeCards.getCount(); i++) {
						UdrStruct card = (UdrStruct) incomeCards.getValue(i);
						if (card.getFieldIdentifierValue("AccountId") == null) {
							continue;
						}
						if (card.getFieldIdentifierValue("AccountId").isNull()) {
							if (wantedAccountId == null) {
								Pos72CustomerAccount account = new Pos72CustomerAccount();
								account.setType(card.getFieldIntegerValue("AccountType"));
								account.setBalance(TNumbersFactory.ZERO);
								account.setInitialBalance(TNumbersFactory.ZERO);
								account.setCustomerId(customerId2);
								account.setName((String) card.getFieldStringValue("AccountName"));
								account.setIsActive(1);
								account.store(false, false, dbres, false);

								wantedAccountId = account.getAccountId();
							}
						}
					}

					// Zapisywanie kart

					// Lista kont, dla których trzeba zmienić wartość LastUpdate
					HashSet<Integer> updAccountList = new HashSet<Integer>();

					for (int i = 0; i < incomeCards.getCount(); i++) {
						UdrStruct incomeCard = (UdrStruct) incomeCards.getValue(i);

						UdrIdentifier uid = incomeCard.getFieldIdentifierValue("CustomerCardId");

						Pos72CustomerCard card = null;

						try {

							// A card id that is not found in the database, or a missing id, falls
							// through to creating a new card.
							if (uid != null && !uid.isNull()) {
								card = Pos72CustomerCard.wczytajWgId(dbres, idFactory.getIntFromId(uid), false, false);
							}

							if (card == null) {
								card = new Pos72CustomerCard();
								card.setIsActive(1);
								card.setCardCode(incomeCard.getFieldStringValue("CardCode"));
								card.setCardType(incomeCard.hasField("CardType") ? (Integer) incomeCard.getFieldIntegerValue("CardType") : 0);
								card.setCustomerId(customerId2);
								card.setIsSuspended(incomeCard.getFieldBooleanValue("Lock") == true ? 1 : 0);
								if (incomeCard.hasField("ValidFrom")){
									card.setValidFrom(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("ValidFrom")));
								} else if (!fullSync) {
									card.setValidFrom(TDateTimeFactory.createDateTime());
								}
								if (incomeCard.hasField("Date")) {
									card.setValidUntil(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("Date")));
								}

								// Ustaw konto
								Integer accountId = null;
								if (incomeCard.getFieldIdentifierValue("AccountId") != null) {
									if (incomeCard.getFieldIdentifierValue("AccountId").isNull()) {
										accountId = wantedAccountId;
									} else {
										accountId = idFactory.getIntFromId(incomeCard.getFieldIdentifierValue("AccountId"));
									}
								}
								card.setAccountId(accountId);

								card.store(false, false, dbres, false);
								// Only cards tied to an account go into resultCards and onto the
								// account list for the LastUpdate change; cards without an account
								// are still stored.
								if (card.getAccountId() != null) {
									TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(incomeCard);
									s.addIdentifierValue("CustomerCardId", idFactory.createFromInt(card.getCustomerCardId()));
									s.addIdentifierValue("AccountId", idFactory.createFromInt(card.getAccountId()));
									resultCards.addElement(s);

									updAccountList.add(accountId);
								}
							} else {
								card.setCardType(incomeCard.hasField("CardType") ? (Integer) incomeCard.getFieldIntegerValue("CardType") : 0);
								if (incomeCard.hasField("Date")) {
									card.setValidUntil(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("Date")));
								}
								card.setIsSuspended(incomeCard.getFieldBooleanValue("Lock") == true ? 1 : 0);
								if (incomeCard.hasField("Invalidated")) {
									card.setInvalidated(TDateTimeFactory.createDateTime(incomeCard.getFieldDateValue("Invalidated")));
								}
								card.update(dbres, false);

								if (card.getAccountId() != null) {
									TBasicUdrStruct s = UdrFactory.asBasicUdrStruct(incomeCard);
									s.addIdentifierValue("CustomerCardId", idFactory.createFromInt(card.getCustomerCardId()));
									s.addIdentifierValue("AccountId", idFactory.createFromInt(card.getAccountId()));
									resultCards.addElement(s);

									updAccountList.add(card.getAccountId());
								}

							}

							// Filled for both new and updated cards, so that plates further down
							// can find their card by code when no CardId is given.
							if (card != null) {
								customerCardsByCode.put(card.getCardCode(), card.getCustomerCardId());
							}

						} catch (UdrException e) {
							throw new ESqlDbException("Błąd w funkcji CustomerWrite", e);
						} catch (Exception e){
							throw new ESqlDbException("Błąd w funkcji CustomerWrite", e);
						}

						// This runs on every loop pass and adds the unmodified incoming table, not
						// resultCards. Repeated passes only replace the same field.
						if (incomeCards.getCount() > 0) {
							TBasicUdrStruct s = new TBasicUdrStruct();
							s.addTableValue("CustomerCard", incomeCards);
							ret = UdrFactory.combineUdrStruct(ret, s);
						}
					} // koniec pętli for

					// Each account gets one LastUpdate change, however many of its cards were
					// written, because the set removes duplicates.
					for (Integer accountId : updAccountList) {
						Pos72CustomerAccount.updateLastUpdate(dbres, accountId, TDateTimeFactory.createDateTime(), false);
					}

				} // koniec "if (ret.hasField("Cards"))"

				if (ret.hasField("LicensePlates")) {

					UdrTable incomingPlates = ret.getFieldTableValue("LicensePlates");
					String licencePlatesList = "";

					// Przy pełnej synchronizacji rejestracje są zapisywane
					// i usuwane pojedynczo
					if (fullSync) {

						// In full-sync mode licencePlatesList stays empty, so the combined
						// description of type 1 is never written on this path.
						UdrIdentifier customerId2 = ret.getFieldIdentifierValue("CustomerId");

						for (int i = 0; i < incomingPlates.getCount(); i++) {
							UdrStruct plate = (UdrStruct) incomingPlates.getValue(i);

							String numberFormat = (String)plate.getFieldStringValue("NumberFormat");

							// An empty NumberFormat aborts the whole write, because the exception
							// rolls back the transaction.
							if (numberFormat.equals("")) {
								throw new ESqlDbException("Nieprawidłowo sformatowany numer rejestracyjny kontrahenta");
							}
							// For a deleted plate, any card link is removed before the plate
							// itself.
							if (plate.getFieldBooleanValue("IsDeleted")){
								if (plate.getFieldObjectValue("CustomerCardId") != null) {
									Pos72LicensePlateCard.deleteLicensePlateCard(dbres,
											idFactory.getIntFromId(customerId2),
											numberFormat,
											(int) plate.getFieldIntegerValue("CustomerCardId"),
											false);

								}
								Pos72LicensePlate.deleteLicensePlate(dbres,
										idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
										numberFormat,
										false);
							} else {

								// A saved plate that carries OldLicensePlate counts as a
								// renumbering: the old plate and its card link are deleted, and
								// the plate is inserted again under its new number.
								boolean hasOldPlateToRemove = (plate.getFieldBooleanValue("IsSaved") && plate.hasField("OldLicensePlate"));

								if (hasOldPlateToRemove){
									UdrStruct oldPlateToRemove = plate.getFieldStructValue("OldLicensePlate");
									final String oldNumberFormat = (String)oldPlateToRemove.getFieldStringValue("NumberFormat");

									if (oldPlateToRemove.getFieldObjectValue("CustomerCardId") != null) {
										Pos72LicensePlateCard.deleteLicensePlateCard(dbres,
												idFactory.getIntFromId(customerId2),
												oldNumberFormat,
												(int) oldPlateToRemove.getFieldIntegerValue("CustomerCardId"),
												false);

									}
									Pos72LicensePlate.deleteLicensePlate(dbres,
											idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
											oldNumberFormat,
											false);
								}

								// A plate that is already saved and has no old plate to replace
								// needs no write.
								if (!plate.getFieldBooleanValue("IsSaved") || hasOldPlateToRemove){
									Integer plateType = plate.getFieldIntegerValue("PlateType");
									Pos72LicensePlate licensePlate = new Pos72LicensePlate();
									licensePlate.setCustomerId(idFactory.getIntFromId(customerId2));
									licensePlate.setPlateType(plateType);
									licensePlate.setNumberFormat(numberFormat);
									licensePlate.setNumberOrg((String) plate.getFieldStringValue("NumberOrg"));
									licensePlate.store(true,  dbres, false);

									// Only plate type 1 is linked to a card. An explicit
									// CustomerCardId takes priority; otherwise the card is looked
									// up by code among the cards written in this call, and the
									// result may be null.
									if (plateType == 1) {
										// Wpięcie rejestracji do karty

										Pos72LicensePlateCard plCard = new Pos72LicensePlateCard();
										plCard.setCustomerId(idFactory.getIntFromId(customerId2));
										plCard.setNumberFormat(numberFormat);

										Integer cardId = (Integer) plate.getFieldIntegerValue("CustomerCardId");
										if (cardId == null) {
											cardId = customerCardsByCode.get((String) plate.getFieldStringValue("CustomerCardCode"));
										}
										plCard.setCustomerCardId(cardId);
										plCard.store(false, dbres, false);
									}
								}
							}
						}

					} else {

						// Sklejenie numerów rejestracyjnych w jeden ciąg
						// rozdzielony średnikami

						for (int i = 0; i < incomingPlates.getCount(); i++) {
							// Semicolons are removed from each value because they separate
							// entries. An entry whose value ends up empty gets no separator before
							// it, but an empty first entry still lets the second value follow
							// without a leading ";".
							final String numberOrg = ((UdrStruct) incomingPlates.getValue(i)).getFieldStringValue("NumberOrg").replace(";", "");
							if ((i > 0) && (numberOrg.length() > 0)){
								licencePlatesList += ";";
							}
							licencePlatesList += numberOrg;
						}
					}

					// An empty list writes nothing, so an existing description is left as it is
					// rather than cleared.
					if (licencePlatesList.length() > 0){
						TDbLibCustomerDescription.write(dbres, idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
								1,
								licencePlatesList,
								true,
								false);
					}

				}

				if (ret.hasField("CarDriverNames")) {
					UdrTable incomingCarDrivers = ret.getFieldTableValue("CarDriverNames");
					String carDriversList = "";
					for (int i = 0; i < incomingCarDrivers.getCount(); i++) {
						final String carDriverName = ((String) incomingCarDrivers.getValue(i)).replace(";", "");
						if ((i > 0) && (carDriverName.length() > 0)) {
							carDriversList += ";";
						}
						carDriversList += carDriverName;
					}
					if (carDriversList.length() > 0) {
						TDbLibCustomerDescription.write(dbres, idFactory.getIntFromId(ret.getFieldIdentifierValue("CustomerId")),
								2,
								carDriversList,
								true,
								false);
					}
				}

				ArrayList<Integer> CDFieldsToLoadInt = new ArrayList<Integer>();
				CDFieldsToLoadInt.add(6); // IsCustomerIsTaxPayer
				CDFieldsToLoadInt.add(9); // Zgoda na przetwarzanie
				CDFieldsToLoadInt.add(13); // Czynny podatnik VAT
				CDFieldsToLoadInt.add(15); // Data "Czynny podatnik VAT"
				// These description types are read once, before any of them is written below, so
				// each lookup in CDextras reflects the state before this call.
				HashMap<Integer, Pos72CustomerDescription> CDextras = Pos72CustomerDescription.readByTypes(dbres, intCustomerId, CDFieldsToLoadInt, false);

				if (ret.hasField("IsCustomerIsTaxPayer")){
					boolean incomingCustomerIsTaxPayer = ret.getFieldBooleanValue("IsCustomerIsTaxPayer");
					String descDataText = incomingCustomerIsTaxPayer ? "1" : "0";
					Pos72CustomerDescription databaseDesc = CDextras.get(6);

					// A false flag with no stored row creates nothing. A stored row is only
					// rewritten when its text differs.
					boolean needToAddDataRecord = (databaseDesc == null) && incomingCustomerIsTaxPayer;
					boolean needToUpdateDataRecord = (databaseDesc != null) && !databaseDesc.getDescription().equals(descDataText);

					if (needToAddDataRecord || needToUpdateDataRecord) {
						if (databaseDesc == null){
							// dodać
							Pos72CustomerDescription cd = new Pos72CustomerDescription();
							cd.setCustomerId(intCustomerId);
							cd.setDescType(6);
							cd.setDescription(descDataText);
							cd.setOrdinal(0);
							cd.insert(dbres);
						} else {
							databaseDesc.setDescription(descDataText);
							databaseDesc.update(dbres);
						}
					}
				}

				if (ret.hasField("ZgodaPrzetwarzania")) {
					boolean gp = ret.getFieldBooleanValue("ZgodaPrzetwarzania") == true;
					String gpd = gp ? "1" : "0";
					Pos72CustomerDescription databaseDesc = CDextras.get(9);

					boolean needToAddDataRecord = (databaseDesc == null) && gp;
					boolean needToUpdateDataRecord = (databaseDesc != null) && !databaseDesc.getDescription().equals(gpd);

					if (needToAddDataRecord || needToUpdateDataRecord) {
						if (databaseDesc == null){
							// dodać
							Pos72CustomerDescription cd = new Pos72CustomerDescription();
							cd.setCustomerId(intCustomerId);
							cd.setDescType(9);
							cd.setDescription(gpd);
							cd.setOrdinal(0);
							cd.insert(dbres);
						} else {
							databaseDesc.setDescription(gpd);
							databaseDesc.update(dbres);
						}
					}
				}

				// Unlike the two flags above, this status is always inserted when no row exists,
				// including a 0 value.
				if (ret.hasField("CzynnyPodatnikVAT")) {
					int status = ret.getFieldIntegerValue("CzynnyPodatnikVAT");
					Pos72CustomerDescription databaseDesc = CDextras.get(13);
					if (databaseDesc == null){
						Pos72CustomerDescription cd = new Pos72CustomerDescription();
						cd.setCustomerId(intCustomerId);
						cd.setDescType(13);
						cd.setDescription(String.valueOf(status));
						cd.setOrdinal(0);
						cd.insert(dbres);
					} else if (!databaseDesc.getDescription().equals(String.valueOf(status))){
						databaseDesc.setDescription(String.valueOf(status));
						databaseDesc.update(dbres);
					}

				}

				final String ifield2 = "CzynnyPodatnikVatDataSpr";
				if (ret.hasField(ifield2) && ret.getFieldDateValue(ifield2) != null) {
					IDateTime d = TDateTimeFactory.createDateTime(ret.getFieldDateValue(ifield2));
					String di = d.toStringFormatted("yyyyMMdd");
					// The date 19800101 is skipped and never written.
					if (!di.equalsIgnoreCase("19800101")) {

						Pos72CustomerDescription databaseDesc = CDextras.get(15);
						if (databaseDesc == null){
							Pos72CustomerDescription cd = new Pos72CustomerDescription();
							cd.setCustomerId(intCustomerId);
							cd.setDescType(15);
							cd.setDescription(di);
							cd.setOrdinal(0);
							cd.insert(dbres);
						} else {
							// An existing row whose stored text is "0" is kept as it is and not
							// overwritten by a date.
							if (!databaseDesc.getDescription().equals("0")) {
								databaseDesc.setDescription(di);
								databaseDesc.update(dbres);
							}
						}
					}
				}

				TOperationDateStr os = new TOperationDateStr(shopNumber);

				// Obsługa zdarzeń: zmiana na "osoba prywatna"
				Integer ea = null;
				// An event is raised only for a new customer created as a person, or for a change
				// from not-person (null or 0) to person. A change in the other direction raises no
				// event.
				if (oldCustomer == null) { // nowy
					if ((customer.isPerson() != null) && (customer.isPerson() == 1)) {
						ea = 81;
					}
				} else { // aktualizacja
					if (((oldCustomer.isPerson() == null) || (oldCustomer.isPerson() == 0))
							&& ((customer.isPerson() != null) && (customer.isPerson() == 1))) {
						ea = 82;
					}
				}

				if (ea != null) {
					Pos72EventPerson evCust = new Pos72EventPerson();

					evCust.setCustomerId(intCustomerId);
					evCust.setAction(ea);

					TOperationDateStr.prepareOperationDateStr(os);
					evCust.setLastUpdate(os.lastDt);
					evCust.setOperationDateStr(os.getAdditionalCode());

					evCust.insert(dbres);

				}

				// Obsługa zdarzeń (akcji) wkładania i usuwania kontrahenta ze
				// zbiorów personalnych
				final String ifield3 = "CustomerPersonTypes";
				if (ret.hasField(ifield3)) {

					UdrTable incomeSets = ret.getFieldTableValue(ifield3);
					List<Pos72CustomerPersonType> existElem = Pos72CustomerPersonType.wczytaj(dbres, intCustomerId);

					List<Pos72CustomerPersonType> toInsertElem = new ArrayList<>();

					// Zebranie informacji o tym co jest nowe
					for (int i = 0; i < incomeSets.getCount(); i++) {

						UdrStruct incomeSet = (UdrStruct) incomeSets.getValue(i);

						Pos72CustomerPersonType pt = new Pos72CustomerPersonType();
						pt.setCustomerId(intCustomerId);
						pt.setPersonTypeId(idFactory.getIntFromId(incomeSet.getFieldIdentifierValue("PersonTypeId")));

						boolean exists = false;
						// A matched row is removed from existElem. Whatever is left after the loop
						// is exactly the set of links to delete, and an id repeated in the input
						// matches only once.
						for (Pos72CustomerPersonType pt2 : existElem) {
							if (Pos72CustomerPersonType.equalsPrimaryKey(pt, pt2)) {
								exists = true;
								existElem.remove(pt2);
								break;
							}
						}
						if (!exists) {
							toInsertElem.add(pt);
						}
					}

					// Usunięcie tego co nie musi być przywiązane do kontrahenta
					for (Pos72CustomerPersonType pt : existElem) {
						Pos72CustomerPersonType.usun(dbres, pt.getCustomerId(), pt.getPersonTypeId());

						Pos72EventPerson ev = new Pos72EventPerson();

						ev.setCustomerId(intCustomerId);
						ev.setPersonTypeId(pt.getPersonTypeId());
						ev.setAction(85);
						TOperationDateStr.prepareOperationDateStr(os);
						ev.setLastUpdate(os.lastDt);
						ev.setOperationDateStr(os.getAdditionalCode());

						ev.insert(dbres);
					}

					// Wpięcie nowego przywiązania
					for (Pos72CustomerPersonType pt : toInsertElem) {
						pt.insert(dbres);

						Pos72EventPerson ev = new Pos72EventPerson();

						ev.setCustomerId(intCustomerId);
						ev.setPersonTypeId(pt.getPersonTypeId());
						ev.setAction(84);
						TOperationDateStr.prepareOperationDateStr(os);
						ev.setLastUpdate(os.lastDt);
						ev.setOperationDateStr(os.getAdditionalCode());

						ev.insert(dbres);
					}

				}

				// Zgody kontrahenta
				final String ifield4 = "CustomerConsents";
				if (ret.hasField(ifield4)) {

					List<Pos72ConsentStatus> existElem = Pos72ConsentStatus.readByCustomerId(dbres, intCustomerId);

					UdrTable incomeConsents = ret.getFieldTableValue(ifield4);
					for (int i = 0; i < incomeConsents.getCount(); i++) {

						UdrStruct incomeConsent = (UdrStruct) incomeConsents.getValue(i);

						Pos72ConsentStatus cons = new Pos72ConsentStatus();

						cons.setConsentId(idFactory.getIntFromId(incomeConsent.getFieldIdentifierValue("consentId")));
						cons.setCustomerId(intCustomerId);
						cons.setVersion(incomeConsent.getFieldStringValue("Version"));
						cons.setStatus(incomeConsent.getFieldIntegerValue("Status"));

						Pos72ConsentStatus presentRow = null;
						for (Pos72ConsentStatus cs:existElem) {
							if (Pos72ConsentStatus.equalsPrimaryKey(cs, cons) == true) {
								presentRow = cs;
								break;
							}
						}

						Pos72EventPerson ev = new Pos72EventPerson();

						ev.setCustomerId(intCustomerId);
						ev.setConsentId(idFactory.getIntFromId(incomeConsent.getFieldIdentifierValue("consentId")));
						ev.setAction(101);
						ev.setStatusNew(incomeConsent.getFieldIntegerValue("Status"));
						ev.setVersion(incomeConsent.getFieldStringValue("Version"));

						// The event and the consent row share one stamp, so they carry the same
						// LastUpdate and OperationDateStr.
						TOperationDateStr.prepareOperationDateStr(os);
						ev.setLastUpdate(os.lastDt);
						ev.setOperationDateStr(os.getAdditionalCode());

						cons.setLastUpdate(os.lastDt);
						cons.setOperationDateStr(os.getAdditionalCode());

						if (presentRow == null){
							cons.insert(dbres);
						} else {
							// ExternalId przejmowany z istniejącego wiersza
							cons.setExternalId(presentRow.getExternalId());
							cons.update(dbres);
						}

						ev.insert(dbres);
					}
				}

			} catch (UdrException e) {
				throw new ESqlDbException("Błąd w funkcji customerWrite", e);
			}

			locCommitTransaction(dbres);

		} catch (SqlDbNoneTransactionException e) {
			locRollbackTransaction(dbres);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite", e);

		} catch (Throwable e) {
			e.printStackTrace();
			locRollbackTransaction(dbres);
			throw new ESqlDbException("Błąd w funkcji TSqlDbFactoryCustomer.CustomerWrite" + e.getMessage(), e);

		} finally {
			if (release) {
				dbres.release();
			}
		}

		return ret;

	}

}

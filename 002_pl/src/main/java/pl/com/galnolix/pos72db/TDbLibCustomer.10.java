package pl.com.galnolix.pos72db;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbNoneTransactionException;
import pl.com.galnolix.sqldb.SqlDbOutOfResourcesException;
import pl.com.galnolix.sqldb.TSqlDbFactory;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrRowConverter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrStruct.FieldType;
import pl.com.galnolix.udridfactory.IUdrIdFactory;
import pl.com.galnolix.utilities.datetime.EInvalidDateTimeException;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;

public class TDbLibCustomer {

	private static IUdrIdFactory locIdFactory = null;

	/**
	 * Returns customers whose card, customer and account rows are all active and whose card has
	 * not been invalidated at the current moment. With aSkipValidy set, the ValidFrom and
	 * ValidUntil bounds are ignored.
	 */
	public static UdrClosableIterator getCustomerWithAccountByCardNo(String aCardNo, Integer customerAccountIden,boolean aSkipValidy, IUdrIdFactory aIdFactory, ISqlDbResource aDbRes,
			boolean aAutoRelease) throws ESqlDbException {
		try {
			
			StringBuilder sqlCode = new StringBuilder();
			sqlCode.append("SELECT Customer.CustomerId,CustomerCard.CardType AS CustomerCardType FROM Customer ");
			sqlCode.append("JOIN CustomerAccount ON (CustomerAccount.CustomerId=Customer.CustomerId) ");
			sqlCode.append("JOIN CustomerCard on(CustomerCard.AccountId=CustomerAccount.AccountId AND CustomerCard.CustomerId=Customer.CustomerId) ");
			sqlCode.append("AND CustomerCard.CardCode=:cardCode ");
			sqlCode.append("AND Customer.IsActive=:customeractive AND CustomerCard.IsActive=:cardactive AND CustomerAccount.IsActive=:customerAccountActive ");
			sqlCode.append("AND CustomerAccount.AccountId=:customerAccountId ");
			sqlCode.append("AND (CustomerCard.Invalidated IS NULL OR  (CustomerCard.Invalidated IS NOT NULL AND CustomerCard.Invalidated>:Invalidated )) ");

			if (!aSkipValidy) {
				// ValidFrom is compared with the full current timestamp, while ValidUntil is
				// compared with today's date only, so a card stays valid through its whole last
				// day.
				sqlCode.append("AND (CustomerCard.ValidFrom IS NULL OR  (CustomerCard.ValidFrom IS NOT NULL AND CustomerCard.ValidFrom <= :validFrom )) ");
				sqlCode.append("AND (CustomerCard.ValidUntil IS NULL OR  (CustomerCard.ValidUntil IS NOT NULL AND :validUntil <= CustomerCard.ValidUntil )) ");
			}

			// One timestamp is shared by all date parameters so every bound is checked against the
			// same instant.
			IDateTime lDateTime = TDateTimeFactory.createDateTime();
			ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
			lParams.add(TSqlDbNamedFactory.createParam("cardCode", aCardNo));
			lParams.add(TSqlDbNamedFactory.createParam("cardactive", 1));
			lParams.add(TSqlDbNamedFactory.createParam("customerActive", 1));
			lParams.add(TSqlDbNamedFactory.createParam("customerAccountActive", 1));
			lParams.add(TSqlDbNamedFactory.createParam("Invalidated", lDateTime));
			lParams.add(TSqlDbNamedFactory.createParam("customerAccountId", customerAccountIden));
			// These parameters are added only together with the matching SQL conditions, so both
			// checks of aSkipValidy must stay in step.
			if (!aSkipValidy) {
				lParams.add(TSqlDbNamedFactory.createParam("validFrom", lDateTime));
				lParams.add(TSqlDbNamedFactory.createParam("validUntil", lDateTime.asDateOnly()));
			}

			return TSqlDbNamedFactory.readIteratorWithRowConv(aDbRes, sqlCode.toString(), lParams, new TLocCardWithAccountByCardNumberConverter(aIdFactory), false);

		} catch (EInvalidDateTimeException lEx) {
			lEx.printStackTrace();
		} finally {
			if (aAutoRelease) {
				aDbRes.release();
			}
		}
		// Reached only after a date creation failure, which is printed; callers receive null
		// instead of an iterator.
		return null;

	}

	/**
	 * Returns the customer whose NIP equals the given text either as written or with hyphens
	 * removed, e.g. "123-456-78-90" also matches "1234567890". When nothing is found a null
	 * identifier is returned rather than null.
	 */
	public static UdrIdentifier readCustomerIdByNip(final String aNip, final IUdrIdFactory aIdFactory, final ISqlDbResource aDbRes, boolean aAutoRelease) throws ESqlDbException {
		try {

			// zwraca klienta
			final String lSql = "SELECT CustomerId FROM Customer WHERE  Nip=:Nip1 OR Nip=:Nip2";
			ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
			lParams.add(TSqlDbNamedFactory.createParam("Nip1", aNip));
			// Nip bez myslnikow
			lParams.add(TSqlDbNamedFactory.createParam("Nip2", aNip.replace("-", "")));

			UdrRowConverter lConv = new UdrRowConverter() {

				@Override
				public UdrColumnMap convertColumnMap(UdrColumnMap aBaseMap) {
					UdrColumnMap lMapFull = UdrFactory.createColumnMap();
					lMapFull.put("customerid", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
					return lMapFull;
				}

				@Override
				public Object[] convertRow(UdrColumnMap aMap, Object[] aRow) throws UdrException {
					UdrIdentifier lJmIden = aIdFactory.createFromInt(UdrFactory.getValueAsInteger(aRow[aMap.get("customerid").getColumnNumber()]));
					Object ret[] = new Object[1];
					ret[0] = lJmIden;
					return ret;
				}

			};
			// The row converter maps only column 0 as the identifier, which is then read back as
			// CustomerId.
			UdrStruct lCustomerRecord = TSqlDbNamedFactory.readStructOrNullWithRowConv(aDbRes, lSql, lParams, lConv, false);

			// obsluga rekordu
			if (lCustomerRecord == null) {
				// nie ma : pusty identyfikator
				return aIdFactory.createNullIdentifier();
			} else {
				// jest
				return lCustomerRecord.getFieldIdentifierValue("CustomerId");
			}

		} catch (UdrException le) {
			le.printStackTrace();
			throw new ESqlDbException(le.getLocalizedMessage(), le);
		} finally {
			if (aAutoRelease == true) {
				aDbRes.release();
			} // end if
		} // end try
	}

	public static void writeDiscountRateByCard(String aCardNumber, INumber aDiscountRate, boolean aUpdateAllCardsByAccountNumber, IUdrIdFactory aIdFactory, ISqlDbResource aDbRes,
			boolean aAutoRelease) throws ESqlDbException {
		try {
			// Without the account flag the lookup goes by card number alone; with it, the account
			// query runs with validity dates checked.
			UdrClosableIterator lCustomerIterator = (!aUpdateAllCardsByAccountNumber) ? getCustomerByCardNo(aCardNumber, aIdFactory, aDbRes, false) : getCustomerWithAccountByCardNo(aCardNumber,
					null, false, aIdFactory, aDbRes, false);
			int cnt = 0;
			UdrIdentifier lFoundCustomerId = null;
			// The iterator is drained completely so cnt is the full match count; lFoundCustomerId
			// keeps the last row, which is only used when there is a single row.
			while (lCustomerIterator.next()) {
				cnt += 1;
				lFoundCustomerId = lCustomerIterator.getCurrentValue().getFieldIdentifierValue("customerid");
			}
			lCustomerIterator.close();

			// The discount is written only when exactly one customer matches the card; no match,
			// or several matches, leave every row unchanged and raise no error.
			switch (cnt) {
			case 0:
				break;
			case 1:
				int iCust = aIdFactory.getIntFromId(lFoundCustomerId);
				// lastupdate is set by the database clock, not by the client time.
				String sqlOrder = "UPDATE Customer SET discountrate = :drate ,lastupdate = getdate() WHERE customerid = :custid";
				ArrayList lParams = TSqlDbNamedFactory.createEmptyParamList();
				lParams.add(TSqlDbNamedFactory.createParam("custid", iCust));
				lParams.add(TSqlDbNamedFactory.createParam("drate", aDiscountRate.asBigDecimal()));

				TSqlDbNamedFactory.write(aDbRes, sqlOrder, lParams, "", false);
				break;
			default:
				break;
			}

		} catch (ESqlDbException e) {
			throw new ESqlDbException("Update rabatu na karcie klienta", e);
		} catch (UdrException e) {
			throw new ESqlDbException("Update rabatu na karcie klienta", e);
		} finally {
			if (aAutoRelease) {
				aDbRes.release();
			}
		}

	}

	/**
	 * Resource exhaustion on start is reported as a missing transaction, so callers deal with one
	 * exception type.
	 */
	private static void locStartTransaction(ISqlDbResource aDbRes) throws SqlDbNoneTransactionException {
		try {
			aDbRes.startTransaction();
		} catch (SqlDbOutOfResourcesException e) {
			throw new SqlDbNoneTransactionException(e.getMessage(), e);
		}
	}

	/**
	 * Commit failures are only printed and never propagated, so callers cannot tell whether the
	 * commit succeeded.
	 */
	private static void locCommitTransaction(ISqlDbResource aDbRes) {
		try {
			aDbRes.commitTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rollback failures are only printed, so a failed rollback does not hide the original error.
	 */
	private static void locRollbackTransaction(ISqlDbResource aDbRes) {
		try {
			aDbRes.rollbackTransaction();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (SqlDbOutOfResourcesException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the account first and then reads its owning customer. Every failure, including a
	 * missing account, reaches the caller as ESqlDbException.
	 */
	public static UdrStruct customerReadByAccountId(UdrIdentifier aAccountId, IUdrIdFactory aIdFactory, ISqlDbResource aDbRes, boolean aAutoRelease) throws ESqlDbException {
		try {
			Pos72CustomerAccount lAccount = Pos72CustomerAccount.wczytajWgId(aDbRes, Integer.valueOf(aIdFactory.getIntFromId(aAccountId)), false, false);
			if (lAccount == null) {
				throw new ESqlDbException("Nie znaleziono klienta posiadaj\u0105cego konto : " + aIdFactory.getIntFromId(aAccountId));
			}
			// The nested read is told not to release, so only this method's aAutoRelease decides
			// release.
			return customerReadById(aIdFactory.createFromInt(lAccount.getCustomerId()), aDbRes, aIdFactory, true, false);
		} catch (Throwable lEx) {
			throw new ESqlDbException(lEx.getMessage(), lEx);
		} finally {
			if (aAutoRelease) {
				aDbRes.release();
			}
		}
	}

	/**
	 * Turns a row into a pair of customer identifier and card type, in the column order of the
	 * card and account query.
	 */
	private static class TLocCardWithAccountByCardNumberConverter implements UdrRowConverter {

		private IUdrIdFactory idFactory = null;

		public TLocCardWithAccountByCardNumberConverter(IUdrIdFactory aIdFactory) {
			idFactory = aIdFactory;
		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aBaseMap) {
			UdrColumnMap lMapFull = UdrFactory.createColumnMap();
			lMapFull.put("customerid", TSqlDbFactory.createColumnMapItem(0, FieldType.IDENTIFIER));
			lMapFull.put("CustomerCardType", TSqlDbFactory.createColumnMapItem(1, FieldType.INTEGER));
			return lMapFull;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aMap, Object[] aRow) throws UdrException {

			UdrIdentifier cust = idFactory.createFromInt(UdrFactory.getValueAsInteger(aRow[aMap.get("customerid").getColumnNumber()]));
			// Card type goes through toString and Integer.valueOf, so a null value in that column
			// throws here.
			Integer lCardType = Integer.valueOf(aRow[aMap.get("CustomerCardType").getColumnNumber()].toString());

			Object ret[] = new Object[2];
			ret[0] = cust;
			ret[1] = lCardType;

			return ret;
		}

	}

	private static class TOperationDateStr {

		private IDateTime lastDt = null;
		private Integer lastAdditionalCode = null;
		private int shopNumber = 0;

		public TOperationDateStr(int aShopNumber) {
			shopNumber = aShopNumber;
		}

		/**
		 * Combines the last prepared timestamp, its counter and the shop number;
		 * prepareOperationDateStr has to run first, otherwise both time values are still null.
		 */
		public String getAdditionalCode() {
			return Pos72ConsentStatus.createOperationDateStr(lastDt, lastAdditionalCode, shopNumber);
		}

		/**
		 * Gives successive calls within the same second distinct codes: the counter starts at 0
		 * and rises by one while the timestamp formatted to seconds is unchanged, e.g. three calls
		 * in one second yield 0, 1, 2, and the next second starts again at 0.
		 */
		private static void prepareOperationDateStr(TOperationDateStr aOperationDateStr) {
			IDateTime dt = TDateTimeFactory.createDateTime();
			Integer lTmpAdditionalCode = 0;
			// Comparison runs on the formatted string, so only second precision counts; a first
			// call, with no previous state, always yields 0.
			if ((aOperationDateStr.lastDt != null) && (aOperationDateStr.lastAdditionalCode != null) && (dt.toStringFormatted("ddMMyyyyHHmmss").equalsIgnoreCase(aOperationDateStr.lastDt.toStringFormatted("ddMMyyyyHHmmss")))) {

				lTmpAdditionalCode = aOperationDateStr.lastAdditionalCode + 1;
			} else {
				lTmpAdditionalCode = 0;
			}
			aOperationDateStr.lastDt = dt;
			aOperationDateStr.lastAdditionalCode = lTmpAdditionalCode;
		}

	}

	/**
	 * Returns ExternalId as text; a missing column or a null value gives an empty string instead
	 * of null.
	 */
	private static class TCustomerExternalIdRowConverter implements UdrRowConverter {

		TCustomerExternalIdRowConverter() {
			super();

		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aOld) {

			UdrColumnMap lMap = UdrFactory.createColumnMap();
			lMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(0, FieldType.INTEGER));

			return lMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aMap, Object[] aOldRow) throws UdrException {

			Object[] ret = new Object[1];

			String lExtId = "";
			if ((aMap.get("ExternalId") != null) && (aOldRow[aMap.get("ExternalId").getColumnNumber()] != null)) {
				lExtId = aOldRow[aMap.get("ExternalId").getColumnNumber()].toString();
			}

			ret[0] = lExtId;
			return ret;
		}
	}

	/**
	 * Passes LastUpdate through as a java.util.Date; the cast fails if the driver returns another
	 * type.
	 */
	private static class TLastUpdateConverter implements UdrRowConverter {

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aOld) {

			UdrColumnMap lMap = UdrFactory.createColumnMap();
			lMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(0, FieldType.DATE));

			return lMap;
		}

		@Override
		public Object[] convertRow(UdrColumnMap aMap, Object[] aOldRow) throws UdrException {

			Object[] ret = new Object[1];

			Date lLast = (Date) aOldRow[aMap.get("LastUpdate").getColumnNumber()];

			ret[0] = lLast;
			return ret;

		}

	}

	private static class TMultisetCustomerConverter extends TMultisetRowConverter {

		private IUdrIdFactory locIdFactory = null;
		private ISqlDbResource locDbRes = null;
		private UdrColumnMap locInnerMap = null;
		private boolean isSupportCustomerAccount = false;
		private boolean addCustomerAccountSynch = false;

		public TMultisetCustomerConverter(ISqlDbResource aDbRes, IUdrIdFactory aIdFactory, boolean isSupportCustomerAccount, boolean addCustomerAccountSynch) {
			super();
			locIdFactory = aIdFactory;
			locDbRes = aDbRes;
			this.isSupportCustomerAccount = isSupportCustomerAccount;
			this.addCustomerAccountSynch = addCustomerAccountSynch;

		}

		@Override
		public UdrColumnMap convertColumnMap(UdrColumnMap aMap) {
			// The base multiset mapping is kept in locInnerMap before the flat customer map is
			// built, so later row conversion can still reach the inner column layout.
			locInnerMap = super.convertColumnMap(aMap);

			UdrColumnMap lMap = UdrFactory.createColumnMap();

			int lIdx = 0;
			lMap.put("CustomerId", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.IDENTIFIER));
			lIdx++;
			lMap.put("IsDeleted", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("Name", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("City", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("ZIPCode", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Street", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("House", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("BankName", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("BankAccount", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("NIP", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("PhoneNumber", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Email", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Cards", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;
			lMap.put("Creation", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.DATE));
			lIdx++;
			lMap.put("LastUpdate", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.DATE));
			lIdx++;
			lMap.put("DiscountLevel", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("LoyaltyPoints", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BIGDECIMAL));
			lIdx++;
			lMap.put("DiscountRate", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BIGDECIMAL));
			lIdx++;
			lMap.put("IsRetailCustomer", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsCustomer", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsManufacturer", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsSupplier", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsShop", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("IsCentralStore", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;
			lMap.put("AbbrevName", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("DefaultPaymentForm", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("ExternalId", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("LicensePlates", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;
			lMap.put("CarDriverNames", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;
			lMap.put("DefaultPriceLevel", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("DefaultPaymentTerm", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;
			lMap.put("Apartment", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Poczta", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Wojewodztwo", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Powiat", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("Gmina", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("CountryId", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.IDENTIFIER));
			lIdx++;
			lMap.put("KrajKod", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;
			lMap.put("KrajNazwa", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;

			lMap.put("ShopNumber", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.INTEGER));
			lIdx++;

			// kolumny kont klienta tylko przy synchronizacji kont
			if ((addCustomerAccountSynch) && (isSupportCustomerAccount)) {
				lMap.put("CustomerAccountSynch", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerAccountMother", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerAccountChild", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerPersonTypeSynch", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;

				lMap.put("CustomerConsentSynch", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
				lIdx++;
			} // end if

			lMap.put("CustomerDescription", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.TABLE));
			lIdx++;

			lMap.put("NameOntransfer1", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;

			lMap.put("NameOntransfer2", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.STRING));
			lIdx++;

			lMap.put("IsPerson", TSqlDbFactory.createColumnMapItem(lIdx, FieldType.BOOLEAN));
			lIdx++;

			return lMap;
		}

	}

}

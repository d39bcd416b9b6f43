/*
 * Maps one CashierClearing row, keyed by CCId, CashierId and ShiftId, onto the name-to-value map
 * inherited from SqlDbTable. A row enters through wczytaj or a constructor. Both go through
 * updateStructure, which rebuilds the map from a UdrStruct and sets the change flag. The typed
 * getters and setters then read and write single columns by name. store writes the object back as
 * an update or an insert, clears the change flag and may adopt a generated CCId, while clone
 * copies the map into a fresh instance.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 *
 * Klasa Pos72CashierClearing implementuje różnego rodzaju operacje na
 * danych tabeli CashierClearing (odczyt z istniejącego rekordu, wkładanie nowych
 * rekordów, aktualizacja istniejących rekordów)
 *
 *
 */
public class Pos72CashierClearing extends SqlDbTable implements Cloneable {

	/**
	 * Timestamp columns handed to the insert builder on both insert paths in store; updates use
	 * only tsFldsUpdate.
	 */
	private String[] tsFlds = { "LastUpdate", "Creation" }; // zmienne typu ts, czyli ostatnia
														// modyfikacja i
													// data dodania
	private String[] idFlds = { "CCId", "CashierId", "ShiftId" }; // pola id
																// tabeli
																// CashierClearing
	private String[] autoIdFlds = { "CCId" }; // pola identyfikujące autoId
	/**
	 * idFlds is the three-column key for the update, autoIdFlds narrows the MS SQL Server
	 * identity-insert prefix to CCId on the checked insert path, and updates refresh only
	 * LastUpdate.
	 */
	private String[] tsFldsUpdate = { "LastUpdate" }; // pola aktualizowane dla
													// ts
	private static String tableName = "CashierClearing";

	/**
	 *
	 * Statyczna metoda pomocnicza, która na podstawie podanych danych odnajduje
	 * rekord w tabeli CashierClearing i tworzy przefiltrowany obiekt
	 * Pos72CashierClearing, zawierający dane jednego rekordu według id
	 *
	 */
	public static Pos72CashierClearing wczytaj(ISqlDbResource db_resource, int cc_id, int cashier_id, int shift_id, boolean bCloseConn)
			throws ESqlDbException {
		// Stays null when no row matches all three ids, so callers get null rather than an empty
		// object.
		Pos72CashierClearing cashierCl = null;
		try {
			String sql = "select * from CashierClearing where "
					+ "CCId = :dCCId and CashierId = :dCashierId and ShiftId = :dShiftId";
			ArrayList par_list = TSqlDbNamedFactory.createEmptyParamList();

			par_list.add(TSqlDbNamedFactory.createParam("dCCId", cc_id));
			par_list.add(TSqlDbNamedFactory.createParam("dCashierId", cashier_id));
			par_list.add(TSqlDbNamedFactory.createParam("dShiftId", shift_id));

			// readStructOrNullWithRowConv returns null when nothing matches; a found row is copied
			// into a new object through the UdrStruct constructor.
			UdrStruct struct = TSqlDbNamedFactory.readStructOrNullWithRowConv(db_resource, sql, par_list, null, false);
			if (struct != null)
				cashierCl = new Pos72CashierClearing(struct);
		} catch (Throwable e) {
			// Any failure, runtime errors included, is rethrown as ESqlDbException carrying the
			// original message and cause.
			throw new ESqlDbException(e.getMessage(), e);
		} finally {
			// Runs on success and failure alike, so with bCloseConn true the resource is released
			// even when the query throws; with false the caller keeps it open and must release it.
			if (bCloseConn)
				db_resource.release();
		}

		return cashierCl;
	}

	/**
	 *
	 * Pusty, domyślny konstruktor plus implementacja konstruktora, który tworzy
	 * obiekt Pos72CashierClearing na podstawie istniejącej już struktury
	 * UdrStruct
	 *
	 */
	public Pos72CashierClearing() {
		// An empty TBasicUdrStruct gives a blank record to be filled by setters and then inserted
		// by store.
		updateStructure(new TBasicUdrStruct());
	}

	public Pos72CashierClearing(UdrStruct udr) {
		updateStructure(udr);
	}

	/**
	 *
	 * Settery i gettery do wszystkich pól tabeli CashierClearing:
	 *
	 */
	public void setCCId(Integer value) {
		// Each setter writes one entry of the inherited map under its column name, which must
		// match the name used in updateStructure and in the table.
		setInteger("CCId", value);
	}

	public int getCCId() {
		return getInteger("CCId");
	}

	public void setCashierId(Integer value) {
		setInteger("CashierId", value);
	}

	public int getCashierId() {
		return getInteger("CashierId");
	}

	public void setShiftId(Integer value) {
		setInteger("ShiftId", value);
	}

	public int getShiftId() {
		return getInteger("ShiftId");
	}

	public void setOperatorId(Integer value) {
		setInteger("OperatorId", value);
	}

	public int getOperatorId() {
		return getInteger("OperatorId");
	}

	public void setOperationTime(IDateTime value) {
		setDateTime("OperationTime", value);
	}

	public IDateTime getOperationTime() {
		return getDateTime("OperationTime");
	}

	public void setIsActive(Integer value) {
		setInteger("IsActive", value);
	}

	public Integer getIsActive() {
		return getInteger("IsActive");
	}

	public void setType(Integer value) {
		setInteger("Type", value);
	}

	public Integer getType() {
		return getInteger("Type");
	}

	public void setShiftStart(IDateTime value) {
		setDateTime("ShiftStart", value);
	}

	public IDateTime getShiftStart() {
		return getDateTime("ShiftStart");
	}

	public void setShiftStop(IDateTime value) {
		setDateTime("ShiftStop", value);
	}

	public IDateTime getShiftStop() {
		return getDateTime("ShiftStop");
	}

	public void setTotalCashIn(INumber value) {
		setDecimal("TotalCashIn", value);
	}

	public INumber getTotalCashIn() {
		return getDecimal("TotalCashIn");
	}

	public void setTotalCashOut(INumber value) {
		setDecimal("TotalCashOut", value);
	}

	public INumber getTotalCashOut() {
		return getDecimal("TotalCashOut");
	}

	public void setTotalDiscount(INumber value) {
		setDecimal("TotalDiscount", value);
	}

	public INumber getTotalDiscount() {
		return getDecimal("TotalDiscount");
	}

	public void setTotalReceiptCount(Integer value) {
		setInteger("TotalReceiptCount", value);
	}

	public Integer getTotalReceiptCount() {
		return getInteger("TotalReceiptCount");
	}

	public void setTotalCanceledReceiptCount(Integer value) {
		setInteger("TotalCanceledReceiptCount", value);
	}

	public Integer getTotalCanceledReceiptCount() {
		return getInteger("TotalCanceledReceiptCount");
	}

	public void setTotalCanceledReceiptValue(INumber value) {
		setDecimal("TotalCanceledReceiptValue", value);
	}

	public INumber getTotalCanceledReceiptValue() {
		return getDecimal("TotalCanceledReceiptValue");
	}

	public void setTotalStornoCount(Integer value) {
		setInteger("TotalStornoCount", value);
	}

	public Integer getTotalStornoCount() {
		return getInteger("TotalStornoCount");
	}

	public void setTotalStornoValue(INumber value) {
		setDecimal("TotalStornoValue", value);
	}

	public INumber getTotalStornoValue() {
		return getDecimal("TotalStornoValue");
	}

	public void setTotalDeposit(INumber value) {
		setDecimal("TotalDeposit", value);
	}

	public INumber getTotalDeposit() {
		return getDecimal("TotalDeposit");
	}

	public void setTotalDepositReturned(INumber value) {
		setDecimal("TotalDepositReturned", value);
	}

	public INumber getTotalDepositReturned() {
		return getDecimal("TotalDepositReturned");
	}

	public void setTotalDrawerOpenCount(Integer value) {
		setInteger("TotalDrawerOpenCount", value);
	}

	public Integer getTotalDrawerOpenCount() {
		return getInteger("TotalDrawerOpenCount");
	}

	public void setTotalBreakInSec(INumber value) {
		setDecimal("TotalBreakInSec", value);
	}

	public INumber getTotalBreakInSec() {
		return getDecimal("TotalBreakInSec");
	}

	public void setTotalReceiptCouponCount(Integer value) {
		setInteger("TotalReceiptCouponCount", value);
	}

	public Integer getTotalReceiptCouponCount() {
		return getInteger("TotalReceiptCouponCount");
	}

	public void setTotalReceiptCardCount(Integer value) {
		setInteger("TotalReceiptCardCount", value);
	}

	public Integer getTotalReceiptCardCount() {
		return getInteger("TotalReceiptCardCount");
	}

	public void setTotalReceiptCashCount(Integer value) {
		setInteger("TotalReceiptCashCount", value);
	}

	public Integer getTotalReceiptCashCount() {
		return getInteger("TotalReceiptCashCount");
	}

	public void setTotalBillCount(Integer value) {
		setInteger("TotalBillCount", value);
	}

	public Integer getTotalBillCount() {
		return getInteger("TotalBillCount");
	}

	public void setTotalBillValue(INumber value) {
		setDecimal("TotalBillValue", value);
	}

	public INumber getTotalBillValue() {
		return getDecimal("TotalBillValue");
	}

	public void setTotalPrepaidCount(Integer value) {
		setInteger("TotalPrepaidCount", value);
	}

	public Integer getTotalPrepaidCount() {
		return getInteger("TotalPrepaidCount");
	}

	public void setTotalPrepaidValue(INumber value) {
		setDecimal("TotalPrepaidValue", value);
	}

	public INumber getTotalPrepaidValue() {
		return getDecimal("TotalPrepaidValue");
	}

	public void setTotalPercentDiscount(INumber value) {
		setDecimal("TotalPercentDiscount", value);
	}

	public INumber getTotalPercentDiscount() {
		return getDecimal("TotalPercentDiscount");
	}

	public void setTotalValueDiscount(INumber value) {
		setDecimal("TotalValueDiscount", value);
	}

	public INumber getTotalValueDiscount() {
		return getDecimal("TotalValueDiscount");
	}

	public void setTotalReceiptItemsSaleCount(INumber value) {
		setDecimal("TotalReceiptItemsSaleCount", value);
	}

	public INumber getTotalReceiptItemsSaleCount() {
		return getDecimal("TotalReceiptItemsSaleCount");
	}

	public void setTotalDiscountedReceiptCount(Integer value) {
		setInteger("TotalDiscountedReceiptCount", value);
	}

	public Integer getTotalDiscountedReceiptCount() {
		return getInteger("TotalDiscountedReceiptCount");
	}

	public void setExternalId(String value) {
		setString("ExternalId", value);
	}

	public String getExternalId() {
		return getString("ExternalId");
	}

	public void setAutoShiftClearingType(Integer value) {
		setInteger("AutoShiftClearingType", value);
	}

	public Integer getAutoShiftClearingType() {
		return getInteger("AutoShiftClearingType");
	}

	public void setCreation(IDateTime value) {
		setDateTime("Creation", value);
	}

	public IDateTime getCreation() {
		return getDateTime("Creation");
	}

	public void setLastUpdate(IDateTime value) {
		setDateTime("LastUpdate", value);
	}

	public IDateTime getLastUpdate() {
		return getDateTime("LastUpdate");
	}

	// zwroty do paragonu, faktury do paragonu, faktury rozliczone z pulą VAT
	public void setTotalRefundToReceiptCount(Integer value) {
		setInteger("TotalRefundToReceiptCount", value);
	}

	public Integer getTotalRefundToReceiptCount() {
		return getInteger("TotalRefundToReceiptCount");
	}

	public void setTotalInvoiceToReceiptCount(Integer value) {
		setInteger("TotalInvoiceToReceiptCount", value);
	}

	public Integer getTotalInvoiceToReceiptCount() {
		return getInteger("TotalInvoiceToReceiptCount");
	}

	public void setTotalInvoiceToReceiptValue(INumber value) {
		setDecimal("TotalInvoiceToReceiptValue", value);
	}

	public INumber getTotalInvoiceToReceiptValue() {
		return getDecimal("TotalInvoiceToReceiptValue");
	}

	public void setTotalInvoiceVATCount(Integer value) {
		setInteger("TotalInvoiceVATCount", value);
	}

	public Integer getTotalInvoiceVATCount() {
		return getInteger("TotalInvoiceVATCount");
	}

	public void setTotalInvoiceVATValue(INumber value) {
		setDecimal("TotalInvoiceVATValue", value);
	}

	public INumber getTotalInvoiceVATValue() {
		return getDecimal("TotalInvoiceVATValue");
	}

	/**
	 *
	 * Metoda pobiera wszystkie dane z podanej struktury i aktualizuje nimi
	 * strukturę w bieżącej referencji Pos72CashierClearing
	 *
	 */
	private void updateStructure(UdrStruct udr) {
		// The map is rebuilt only from the list below, so a new column needs an entry here as well
		// as a getter and setter pair.
		elements = new HashMap<>();
		putInteger("CCId", udr);
		putInteger("CashierId", udr);
		putInteger("ShiftId", udr);
		putInteger("OperatorId", udr);
		putDateTime("OperationTime", udr);
		putInteger("IsActive", udr);
		putInteger("Type", udr);
		putDateTime("ShiftStart", udr);
		putDateTime("ShiftStop", udr);
		putDecimal("TotalCashIn", udr);
		putDecimal("TotalCashOut", udr);
		putDecimal("TotalDiscount", udr);
		putInteger("TotalReceiptCount", udr);
		putInteger("TotalCanceledReceiptCount", udr);
		putDecimal("TotalCanceledReceiptValue", udr);
		putInteger("TotalStornoCount", udr);
		putDecimal("TotalStornoValue", udr);
		putDecimal("TotalDeposit", udr);
		putDecimal("TotalDepositReturned", udr);
		putInteger("TotalDrawerOpenCount", udr);
		putDecimal("TotalBreakInSec", udr);
		putInteger("TotalReceiptCouponCount", udr);
		putInteger("TotalReceiptCardCount", udr);
		putInteger("TotalReceiptCashCount", udr);
		putInteger("TotalBillCount", udr);
		putDecimal("TotalBillValue", udr);
		putInteger("TotalPrepaidCount", udr);
		putDecimal("TotalPrepaidValue", udr);
		putDecimal("TotalPercentDiscount", udr);
		putDecimal("TotalValueDiscount", udr);
		putDecimal("TotalReceiptItemsSaleCount", udr);
		putInteger("TotalDiscountedReceiptCount", udr);
		// ExternalId alone is copied with the three-argument putString; every other string-free
		// column uses the typed two-argument helpers.
		putString("ExternalId", udr, true);
		putInteger("AutoShiftClearingType", udr);
		putDateTime("Creation", udr);
		putDateTime("LastUpdate", udr);

		// zwroty do paragonu, faktury do paragonu, faktury rozliczone z pulą
		// VAT
		putInteger("TotalRefundToReceiptCount", udr);
		putInteger("TotalInvoiceToReceiptCount", udr);
		putDecimal("TotalInvoiceToReceiptValue", udr);
		putInteger("TotalInvoiceVATCount", udr);
		putDecimal("TotalInvoiceVATValue", udr);

		// Set last, after every column is in the map; store clears it again once a write has gone
		// through.
		super.setChangeFlag();
	}

	/**
	 *
	 * Metoda wykonuje wszystkie potrzebne instrukcje dla zapisu obiektu
	 * Pos72CashierClearing w medium danych (zarówno aktualizacja jak i
	 * dodawanie nowego rekordu)
	 *
	 */
	public void store(boolean bCheckExisting, ISqlDbResource db_resource, boolean bCloseConn) throws ESqlDbException {
		try {
			// -1 means no insert returned an id; the update path never assigns it, so CCId is then
			// left as it was.
			int id = -1;
			if (bCheckExisting) {
				// Built with true for the lookup and reused unchanged for the update; the insert
				// branches build their own list with false.
				ArrayList par_list = prepareParams(true);
				String sql = "select CCId from " + tableName + " where CCId = :dCCId "
						+ "and CashierId = :dCashierId and ShiftId = :dShiftId";

				boolean bExists = false;
				// Existence is checked on the full three-part key, so a missing row sends the
				// object to the insert branch even when CCId is already set.
				UdrStruct curr_rst = TSqlDbNamedFactory.readStructOrNullWithRowConv(db_resource, sql, par_list, null, false);
				if (curr_rst != null)
					bExists = true;

				if (bExists) {
					// Creation's change flag is cleared before the update SQL is built, and
					// tsFldsUpdate names LastUpdate as the timestamp to refresh.
					clearChangeFlag("Creation");
					sql = prepareUpdateSql(true, tableName, idFlds, tsFldsUpdate);
					// An empty last-id query is passed and the returned value is ignored, since
					// the key is already known.
					TSqlDbNamedFactory.write(db_resource, sql, par_list, "", false);
				} else {
					String identityInsert = "";
					// Only MS SQL Server gets an identity-insert prefix, built here from CCId;
					// other engines run the bare insert.
					if (db_resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
						identityInsert = prepareIdentityInsert(tableName, autoIdFlds, true);

					sql = identityInsert + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);

					// Passing the engine's last-added-id query makes write return the generated
					// key, e.g. 57, which is copied into CCId after the try body finishes.
					id = TSqlDbNamedFactory.write(db_resource, sql, prepareParams(false), db_resource.getLastAddedIdSql(), false);
				}
			} else {
				// Without the check the object is always inserted, so callers must pass true
				// whenever the row may already exist.
				String identityInsert = "";
				if (db_resource.getEngineType() == ISqlDatabase.SqlEngineType.MS_SQL_SERVER)
					identityInsert = prepareIdentityInsert(tableName, idFlds, true);
				String sql = identityInsert + prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);

				id = TSqlDbNamedFactory.write(db_resource, sql, prepareParams(false), db_resource.getLastAddedIdSql(), false);
			}

			// Reached only when the write did not throw; all change flags are cleared before an
			// inserted id is copied in.
			clearChangeFlag();
			if (id != -1)
				setCCId(id);
		} finally {
			// Releases the resource even when the write throws, but only when bCloseConn is true.
			if (bCloseConn)
				db_resource.release();
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		// The copy starts from an empty struct, and copyTo then fills its map from this object's
		// entries.
		Pos72CashierClearing cl = new Pos72CashierClearing();
		super.copyTo(cl.elements);

		return cl;
	}
}

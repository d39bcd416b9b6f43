/*
 * Maps one DocItemExt row, keyed by PosId, ReceiptId and ReceiptItemId, onto an object with
 * retail, purchase, original and corrected price and total decimals plus five integer flags, all
 * kept in the element map inherited from SqlDbTable. Both constructors go through updateStructure,
 * which rebuilds the map from a UdrStruct and sets the change flag. store writes the object: with
 * pForceUpdate it first probes the three-part key and then updates or inserts, otherwise it
 * inserts at once. On success it clears the flag, and when pOnce is true it releases the resource
 * whichever way the write ended.
 */
package pl.com.galnolix.pos72db;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.SqlDbTable;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class Pos72DocItemExt extends SqlDbTable implements Cloneable {

	/**
	 * Empty list, passed as the last argument to the update and insert SQL builders.
	 */
	private String[] tsFlds = new String[] {};
	/**
	 * The three key columns, used as the key list of the update and as the third argument of the
	 * skip-identity insert builder.
	 */
	private String[] idFlds = new String[] { "PosId", "ReceiptId", "ReceiptItemId" };
	private String tableName = "DocItemExt";
	
	/**
	 * An empty TBasicUdrStruct goes through the same filling path as a loaded row, so both
	 * constructors yield the same set of keys.
	 */
	public Pos72DocItemExt() {
		super();
		updateStructure( new TBasicUdrStruct() );
	}

	public Pos72DocItemExt(UdrStruct struct) {
		super();
		updateStructure(struct);
	}

	/**
	 * Each accessor pair reads and writes one map key under the same string that updateStructure
	 * fills, so renaming a column means changing both places.
	 */
	public void setPosId(Integer pPosId) {
		this.setInteger("PosId", pPosId);
	}

	public Integer getPosId() {
		return this.getInteger("PosId");
	}

	public void setReceiptId(Integer pReceiptId) {
		this.setInteger("ReceiptId", pReceiptId);
	}

	/**
	 * Unlike Pos72DocExt, all three key getters here return Integer, so no unboxing takes place.
	 */
	public Integer getReceiptId() {
		return this.getInteger("ReceiptId");
	}

	public void setReceiptItemId(Integer pReceiptItemId) {
		this.setInteger("ReceiptItemId", pReceiptItemId);
	}

	public Integer getReceiptItemId() {
		return this.getInteger("ReceiptItemId");
	}

	/**
	 * The old, current, corrected, default and plain price groups each have Brutto and Netto
	 * variants under separate keys; this class never computes one from the other.
	 */
	public void setOldRetailPriceBrutto(INumber pOldRetailPriceBrutto) {
		this.setDecimal("OldRetailPriceBrutto", pOldRetailPriceBrutto);
	}

	public INumber getOldRetailPriceBrutto() {
		return this.getDecimal("OldRetailPriceBrutto");
	}

	public void setOldRetailPriceNetto(INumber pOldRetailPriceNetto) {
		this.setDecimal("OldRetailPriceNetto", pOldRetailPriceNetto);
	}

	public INumber getOldRetailPriceNetto() {
		return this.getDecimal("OldRetailPriceNetto");
	}

	public void setRetailPriceBrutto(INumber pRetailPriceBrutto) {
		this.setDecimal("RetailPriceBrutto", pRetailPriceBrutto);
	}

	public INumber getRetailPriceBrutto() {
		return this.getDecimal("RetailPriceBrutto");
	}

	public void setRetailPriceNetto(INumber pRetailPriceNetto) {
		this.setDecimal("RetailPriceNetto", pRetailPriceNetto);
	}

	public INumber getRetailPriceNetto() {
		return this.getDecimal("RetailPriceNetto");
	}

	public void setCorrectedPurchasePriceBrutto(INumber pCorrectedPurchasePriceBrutto) {
		this.setDecimal("CorrectedPurchasePriceBrutto", pCorrectedPurchasePriceBrutto);
	}

	public INumber getCorrectedPurchasePriceBrutto() {
		return this.getDecimal("CorrectedPurchasePriceBrutto");
	}

	public void setCorrectedPurchasePriceNetto(INumber pCorrectedPurchasePriceNetto) {
		this.setDecimal("CorrectedPurchasePriceNetto", pCorrectedPurchasePriceNetto);
	}

	public INumber getCorrectedPurchasePriceNetto() {
		return this.getDecimal("CorrectedPurchasePriceNetto");
	}

	public void setDefaultPurchasePriceNetto(INumber pDefaultPurchasePriceNetto) {
		this.setDecimal("DefaultPurchasePriceNetto", pDefaultPurchasePriceNetto);
	}

	public INumber getDefaultPurchasePriceNetto() {
		return this.getDecimal("DefaultPurchasePriceNetto");
	}

	public void setDefaultPurchasePriceBrutto(INumber pDefaultPurchasePriceBrutto) {
		this.setDecimal("DefaultPurchasePriceBrutto", pDefaultPurchasePriceBrutto);
	}

	public INumber getDefaultPurchasePriceBrutto() {
		return this.getDecimal("DefaultPurchasePriceBrutto");
	}

	public void setPurchasePriceNetto(INumber pPurchasePriceNetto) {
		this.setDecimal("PurchasePriceNetto", pPurchasePriceNetto);
	}

	public INumber getPurchasePriceNetto() {
		return this.getDecimal("PurchasePriceNetto");
	}

	public void setPurchasePriceBrutto(INumber pPurchasePriceBrutto) {
		this.setDecimal("PurchasePriceBrutto", pPurchasePriceBrutto);
	}

	public INumber getPurchasePriceBrutto() {
		return this.getDecimal("PurchasePriceBrutto");
	}

	/**
	 * The Original and Corrected totals and OriginalQuantity are plain stored decimals; nothing in
	 * this class keeps them in line with the prices above.
	 */
	public void setOriginalTotalRetailBrutto(INumber pOriginalTotalRetailBrutto) {
		this.setDecimal("OriginalTotalRetailBrutto", pOriginalTotalRetailBrutto);
	}

	public INumber getOriginalTotalRetailBrutto() {
		return this.getDecimal("OriginalTotalRetailBrutto");
	}

	public void setOriginalTotalRetailNetto(INumber pOriginalTotalRetailNetto) {
		this.setDecimal("OriginalTotalRetailNetto", pOriginalTotalRetailNetto);
	}

	public INumber getOriginalTotalRetailNetto() {
		return this.getDecimal("OriginalTotalRetailNetto");
	}

	public void setOriginalTotalPurchaseBrutto(INumber pOriginalTotalPurchaseBrutto) {
		this.setDecimal("OriginalTotalPurchaseBrutto", pOriginalTotalPurchaseBrutto);
	}

	public INumber getOriginalTotalPurchaseBrutto() {
		return this.getDecimal("OriginalTotalPurchaseBrutto");
	}

	public void setOriginalTotalPurchaseNetto(INumber pOriginalTotalPurchaseNetto) {
		this.setDecimal("OriginalTotalPurchaseNetto", pOriginalTotalPurchaseNetto);
	}

	public INumber getOriginalTotalPurchaseNetto() {
		return this.getDecimal("OriginalTotalPurchaseNetto");
	}

	public void setOriginalQuantity(INumber pOriginalQuantity) {
		this.setDecimal("OriginalQuantity", pOriginalQuantity);
	}

	public INumber getOriginalQuantity() {
		return this.getDecimal("OriginalQuantity");
	}

	public void setCorrectedTotalRetailBrutto(INumber pCorrectedTotalRetailBrutto) {
		this.setDecimal("CorrectedTotalRetailBrutto", pCorrectedTotalRetailBrutto);
	}

	public INumber getCorrectedTotalRetailBrutto() {
		return this.getDecimal("CorrectedTotalRetailBrutto");
	}

	public void setCorrectedTotalRetailNetto(INumber pCorrectedTotalRetailNetto) {
		this.setDecimal("CorrectedTotalRetailNetto", pCorrectedTotalRetailNetto);
	}

	public INumber getCorrectedTotalRetailNetto() {
		return this.getDecimal("CorrectedTotalRetailNetto");
	}

	public void setCorrectedTotalPurchaseBrutto(INumber pCorrectedTotalPurchaseBrutto) {
		this.setDecimal("CorrectedTotalPurchaseBrutto", pCorrectedTotalPurchaseBrutto);
	}

	public INumber getCorrectedTotalPurchaseBrutto() {
		return this.getDecimal("CorrectedTotalPurchaseBrutto");
	}

	public void setCorrectedTotalPurchaseNetto(INumber pCorrectedTotalPurchaseNetto) {
		this.setDecimal("CorrectedTotalPurchaseNetto", pCorrectedTotalPurchaseNetto);
	}

	public INumber getCorrectedTotalPurchaseNetto() {
		return this.getDecimal("CorrectedTotalPurchaseNetto");
	}

	/**
	 * The Is flags are stored as Integer, not boolean, and this class gives no meaning to their
	 * values.
	 */
	public void setIsActive(Integer pIsActive) {
		this.setInteger("IsActive", pIsActive);
	}

	public Integer getIsActive() {
		return this.getInteger("IsActive");
	}

	public void setIsSourcePurchaseValueBrutto(Integer pIsSourcePurchaseValueBrutto) {
		this.setInteger("IsSourcePurchaseValueBrutto", pIsSourcePurchaseValueBrutto);
	}

	public Integer getIsSourcePurchaseValueBrutto() {
		return this.getInteger("IsSourcePurchaseValueBrutto");
	}

	public void setIsSourceRetailValueBrutto(Integer pIsSourceRetailValueBrutto) {
		this.setInteger("IsSourceRetailValueBrutto", pIsSourceRetailValueBrutto);
	}

	public Integer getIsSourceRetailValueBrutto() {
		return this.getInteger("IsSourceRetailValueBrutto");
	}

	public void setIsSourcePriceValueQuantity(Integer pIsSourcePriceValueQuantity) {
		this.setInteger("IsSourcePriceValueQuantity", pIsSourcePriceValueQuantity);
	}

	public Integer getIsSourcePriceValueQuantity() {
		return this.getInteger("IsSourcePriceValueQuantity");
	}

	public void setIsPriceRetailPurchase(Integer pIsPriceRetailPurchase) {
		this.setInteger("IsPriceRetailPurchase", pIsPriceRetailPurchase);
	}

	public Integer getIsPriceRetailPurchase() {
		return this.getInteger("IsPriceRetailPurchase");
	}

	private void updateStructure(UdrStruct struct) {
		this.elements = new HashMap<>();
		// The three key columns use the two-argument putInteger.
		this.putInteger("PosId", struct);
		this.putInteger("ReceiptId", struct);
		this.putInteger("ReceiptItemId", struct);
		// Every decimal column passes true as the third argument.
		this.putDecimal("OldRetailPriceBrutto", struct, true);
		this.putDecimal("OldRetailPriceNetto", struct, true);
		this.putDecimal("RetailPriceBrutto", struct, true);
		this.putDecimal("RetailPriceNetto", struct, true);
		this.putDecimal("CorrectedPurchasePriceBrutto", struct, true);
		this.putDecimal("CorrectedPurchasePriceNetto", struct, true);
		this.putDecimal("DefaultPurchasePriceNetto", struct, true);
		this.putDecimal("DefaultPurchasePriceBrutto", struct, true);
		// PurchasePriceBrutto is filled before PurchasePriceNetto here, the reverse of the
		// accessor order; lookup is by key, so the order does not matter.
		this.putDecimal("PurchasePriceBrutto", struct, true);
		this.putDecimal("PurchasePriceNetto", struct, true);
		this.putDecimal("OriginalTotalRetailBrutto", struct, true);
		this.putDecimal("OriginalTotalRetailNetto", struct, true);
		this.putDecimal("OriginalTotalPurchaseBrutto", struct, true);
		this.putDecimal("OriginalTotalPurchaseNetto", struct, true);
		this.putDecimal("OriginalQuantity", struct, true);
		this.putDecimal("CorrectedTotalRetailBrutto", struct, true);
		this.putDecimal("CorrectedTotalRetailNetto", struct, true);
		this.putDecimal("CorrectedTotalPurchaseBrutto", struct, true);
		this.putDecimal("CorrectedTotalPurchaseNetto", struct, true);
		// The five flags use the two-argument putInteger, like the keys, not the three-argument
		// form used for the decimals.
		this.putInteger("IsActive", struct);
		this.putInteger("IsSourcePurchaseValueBrutto", struct);
		this.putInteger("IsSourceRetailValueBrutto", struct);
		this.putInteger("IsSourcePriceValueQuantity", struct);
		this.putInteger("IsPriceRetailPurchase", struct);
		// Cleared by store only after its write returns normally.
		this.setChangeFlag();
	}

	public void store(boolean pForceUpdate, ISqlDbResource db2Res, boolean pOnce) throws ESqlDbException {
		try {
			if (pForceUpdate) {
				// prepareParams gets only true here, with no field list, unlike Pos72DocExt.store;
				// the same list feeds both the probe and the update.
				ArrayList fParams = prepareParams(true);
				String fSql = "select ReceiptItemId FROM " + tableName
						+ " WHERE PosId = :dPosId AND ReceiptId = :dReceiptId  AND ReceiptItemId =:dReceiptItemId ";
				// Any non-null row means the full key exists. Example: with a stored row for PosId
				// 1, ReceiptId 40 and ReceiptItemId 2, the update branch runs; if any one part
				// differs, the insert branch runs.
				boolean exists = (TSqlDbNamedFactory.readStructOrNullWithRowConv(db2Res, fSql, fParams, null, false) != null);
				if (exists) {
					String fUpdSql = prepareUpdateSql(true, tableName, idFlds, tsFlds);
					TSqlDbNamedFactory.write(db2Res, fUpdSql, fParams, "", false);
				} else {
					// Uses the skip-identity builder with idFlds, like the non-forced branch, so
					// both insert paths build the same SQL.
					String fInsSql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
					TSqlDbNamedFactory.write(db2Res, fInsSql, prepareParams(false), "", false);
				}
			} else {
				// Without pForceUpdate there is no probe, so an existing key still goes straight
				// to an insert.
				String fSql = prepareInsertSqlSkipIdentityFields(tableName, tsFlds, idFlds);
				TSqlDbNamedFactory.write(db2Res, fSql, prepareParams(false), "", false);
			}
			// Skipped when any write throws, so a failed store leaves the change flag set.
			this.clearChangeFlag();
		} finally {
			// Runs after success or failure alike, so pOnce true gives this call the release of
			// db2Res.
			if (pOnce)
				db2Res.release();
		}
	}
	
	@Override
	public Object clone() {
		// The copy starts from the constructor's empty structure, then copyTo fills its map from
		// this object's elements.
		Pos72DocItemExt res = new Pos72DocItemExt();
		super.copyTo(res.elements);
		return res;
	}

}

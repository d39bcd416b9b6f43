/*
 * Gives a read view of a shop's data built from a UdrStruct: sklepId, MagId, MagazynNazwa and
 * ShopInfo are copied when present. Apart from these, only the has-POS flag is held, and it is set
 * after construction.
 */
package pl.com.galnolix.retail.storechainstatus.element;

import pl.com.galnolix.retail.pos.IPos;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.retail.shopinfo.TShopInfoFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TShopAdvance implements IPos.IShopAdvance {

	private Integer locSklepId = null;

	private Integer locMagazynId = null;

	private String stockName = null;

	private IShopInfo shopInfo = null;

	/**
	 * Not read from the struct; it stays false until setHasPos changes it.
	 */
	private boolean hasPos = false; // czy dla sklepu jest pos/y
	
	public TShopAdvance(UdrStruct udr) throws UdrException {
		if (udr.hasField("sklepId")) {
			locSklepId = udr.getFieldIntegerValue("sklepId");
		}
		// MagId is stored only when the field exists and is non-null, so a missing field and a
		// null value both leave locMagazynId null.
		if (udr.hasField("MagId") && udr.getFieldIntegerValue("MagId") != null) {
			locMagazynId = udr.getFieldIntegerValue("MagId");
		}
		if (udr.hasField("MagazynNazwa") && udr.getFieldStringValue("MagazynNazwa") != null) {
			stockName = udr.getFieldStringValue("MagazynNazwa");
		}
		if (udr.hasField("ShopInfo")) {
			shopInfo = TShopInfoFactory.createShopInfo(udr.getFieldStructValue("ShopInfo"));
		}
	}

	@Override
	public IShopInfo getShopInfo() {
		return shopInfo;
	}

	@Override
	public void setShopInfo(IShopInfo shopInfo) {
	}

	@Override
	public Integer getSklepId() {
		return locSklepId;
	}

	@Override
	public Integer getMagId() {
		return locMagazynId;
	}

	@Override
	public String getStockName() {
		return stockName;
	}

	@Override
	public boolean isNotSetMagazyn() {
		// True when MagId was missing or null in the source struct, because the constructor leaves
		// the field null in both cases.
		if (locMagazynId != null)
			return false;
		return true;
	}

	@Override
	public boolean hasPos() {
		return hasPos;
	}

	@Override
	public void setHasPos(boolean posValue) {
		hasPos = posValue;
	}

}

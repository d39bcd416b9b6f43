/*
 * Holds a customer's sale limits (daily, weekly and monthly value limits plus per-product monthly
 * quantity limits) together with the sales counted so far. The first constructor reads everything
 * from a UDR structure, turning each external product id into an identifier through the mapper;
 * the identifier's hash code keys both product maps. The second constructor builds a projected
 * view over another limit info: it copies the limits, adds a new sale sum to each period total and
 * takes a new product sale table. It keeps that source, so per-product limit queries go to it and
 * per-product sales are summed with it.
 */
package pl.com.galnolix.retail.storechainclient;

import java.util.HashMap;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TStoreChainCustomerLimitInfo implements IStoreChainSaleLimitInfo {
	TStoreChainCustomerLimitInfo(UdrStruct pStruct,
			IStoreChainLimitIdMapper pLimitIdMapper) throws Exception {
		super();
		// Pobranie limitu dziennego
		try {
			// Period limits and totals are optional: a missing field keeps the ZERO default, and a
			// read error is printed and also keeps ZERO, so construction carries on.
			if (pStruct.hasField("DailyLimit"))
				locDailyLimit = TNumbersFactory.createNumber(pStruct
						.getFieldBigDecimalValue("DailyLimit"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		// Pobranie limitu tygodnia
		try {
			if (pStruct.hasField("WeeklyLimit"))
				locWeeklyLimit = TNumbersFactory.createNumber(pStruct
						.getFieldBigDecimalValue("WeeklyLimit"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		// Pobranie limitu miesiąca
		try {
			if (pStruct.hasField("MonthlyLimit"))
				locMonthlyLimit = TNumbersFactory.createNumber(pStruct
						.getFieldBigDecimalValue("MonthlyLimit"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		// Pobranie dzisiejszej sprzedaży
		try {
			if (pStruct.hasField("TodaysSale"))
				locTodaysSale = TNumbersFactory.createNumber(pStruct
						.getFieldBigDecimalValue("TodaysSale"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		// Pobranie sprzedaży z tego tygodnia
		try {
			if (pStruct.hasField("ThisWeekSale"))
				locThisWeekSale = TNumbersFactory.createNumber(pStruct
						.getFieldBigDecimalValue("ThisWeekSale"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		// Pobranie sprzedaży z tego miesiąca
		try {
			if (pStruct.hasField("ThisMonthSale"))
				locThisMonthSale = TNumbersFactory.createNumber(pStruct
						.getFieldBigDecimalValue("ThisMonthSale"));
		} catch (UdrException e) {
			e.printStackTrace();
		}
		// Pobranie miesięcznej ilości sprzedanych towarów
		try {
			// Unlike the period fields, the monthly product quantity table is required: its
			// absence throws, and a UDR read error is rethrown as a plain Exception that keeps the
			// cause.
			if (pStruct.hasField("ThisMonthQuantitySale")) {
				locProdSale = new HashMap<>();
				UdrTable prodSaleTable = pStruct
						.getFieldTableValue("ThisMonthQuantitySale");
				for (int i = 0; i < prodSaleTable.getCount(); i++) {
					UdrStruct prodLimit = (UdrStruct) prodSaleTable.getValue(i);
					UdrIdentifier identifier = pLimitIdMapper
							.getProductIdByExternalId(prodLimit
									.getFieldObjectValue("ProductId")
									.toString());
					// The key is the mapped identifier's hash code string, the same key the
					// product getters look up. For example, external id "A1" with Quantity 5 is
					// stored under the hash code of the identifier that "A1" maps to.
					locProdSale.put(
							identifier.getHashCode(),
							TNumbersFactory.createNumber(prodLimit
									.getFieldBigDecimalValue("Quantity")));
				}
			} else {
				throw new Exception("Brak pola z danymi o ilo\u015bci sprzeda\u017cy towar\u00f3w");
			}
		} catch (UdrException e) {
			throw new Exception(e.getMessage(), e);
		}

		// Pobranie limitów sprzedaży towarów (ilości)
		try {
			// An absent SaleLimits field leaves locProdLimit null, which isProductQuantityLimit
			// reports as no per-product limit.
			if (pStruct.hasField("SaleLimits")) {
				locProdLimit = new HashMap<>();
				UdrTable prodLimitTable = pStruct
						.getFieldTableValue("SaleLimits");
				// The mapper is only demanded when there are rows. An empty table with a null
				// mapper gives an empty map, so isProductQuantityLimit returns true and every
				// product's limit reads as ZERO.
				if (prodLimitTable.getCount() > 0 && pLimitIdMapper == null)
					throw new Exception(
							"Obiekt mapowania identyfikator\u00f3w przy ustalaniu limit\u00f3w towar\u00f3w nie zosta\u0142 zdefiniowany");
				for (int i = 0; i < prodLimitTable.getCount(); i++) {
					UdrStruct prodLimit = (UdrStruct) prodLimitTable
							.getValue(i);
					UdrIdentifier identifier = pLimitIdMapper
							.getProductIdByExternalId(prodLimit
									.getFieldObjectValue("ProductId")
									.toString());
					locProdLimit.put(
							identifier.getHashCode(),
							TNumbersFactory.createNumber(prodLimit
									.getFieldBigDecimalValue("Quantity")));
				}
			} else {
				locProdLimit = null;
			}
		} catch (UdrException e) {
			throw new Exception(e.getMessage(), e);
		}
	}

	/**
	 * Builds the state after a pending sale. For example, a source with today's sale 100 and
	 * pNewSaleSum 20 gives getTodaysSale 120, and the week and month totals grow by the same 20.
	 */
	TStoreChainCustomerLimitInfo(IStoreChainSaleLimitInfo pAdditionalLimitInfo,
			INumber pNewSaleSum, HashMap<String, INumber> pProductSaleTable) {
		super();

		// Pobranie limitu dziennego
		locDailyLimit = TNumbersFactory.createNumber(pAdditionalLimitInfo
				.getDailyLimit());
		// Pobranie limitu tygodnia
		locWeeklyLimit = TNumbersFactory.createNumber(pAdditionalLimitInfo
				.getWeeklyLimit());
		// Pobranie limitu miesiąca
		locMonthlyLimit = TNumbersFactory.createNumber(pAdditionalLimitInfo
				.getMonthlyLimit());

		// Pobranie dzisiejszej sprzedaży
		locTodaysSale = pAdditionalLimitInfo
				.getTodaysSale().add(pNewSaleSum);
		// Pobranie sprzedaży z tego tygodnia
		locThisWeekSale = pAdditionalLimitInfo
				.getThisWeekSale().add(pNewSaleSum);
		// Pobranie sprzedaży z tego miesiąca
		locThisMonthSale = pAdditionalLimitInfo
				.getThisMonthSale().add(pNewSaleSum);
		// Pobranie miesięcznej ilości sprzedanych towarów
		locProdSale = pProductSaleTable;
		// Keeping the source makes the per-product limit methods delegate to it, because
		// locProdLimit is never filled on this path.
		locAddLimit = pAdditionalLimitInfo;
	}

	/**
	 * Non-null only for a projected instance made by the second constructor.
	 */
	private IStoreChainSaleLimitInfo locAddLimit = null;
	private HashMap<String, INumber> locProdSale = null;
	private HashMap<String, INumber> locProdLimit = null;
	/**
	 * ZERO defaults stand for fields that are absent from, or unreadable in, the structure.
	 */
	private INumber locDailyLimit = TNumbersFactory.ZERO;
	private INumber locMonthlyLimit = TNumbersFactory.ZERO;
	private INumber locThisMonthSale = TNumbersFactory.ZERO;
	private INumber locThisWeekSale = TNumbersFactory.ZERO;
	private INumber locTodaysSale = TNumbersFactory.ZERO;
	private INumber locWeeklyLimit = TNumbersFactory.ZERO;

	@Override
	public INumber getDailyLimit() {
		return locDailyLimit;
	}

	@Override
	public INumber getMonthlyLimit() {
		return locMonthlyLimit;
	}

	@Override
	public INumber getThisMonthSale() {
		return locThisMonthSale;
	}

	@Override
	public INumber getThisWeekSale() {
		return locThisWeekSale;
	}

	@Override
	public INumber getTodaysSale() {
		return locTodaysSale;
	}

	@Override
	public INumber getWeeklyLimit() {
		return locWeeklyLimit;
	}

	@Override
	public boolean isProductQuantityLimit() {
		// A projected instance answers from its source. Otherwise, the presence of the SaleLimits
		// map alone decides the answer, even when that map is empty.
		if (locAddLimit != null)
			return locAddLimit.isProductQuantityLimit();
		if (locProdLimit == null)
			return false;
		else
			return true;
	}

	@Override
	public INumber getMonthlyProductQuantityLimit(UdrIdentifier pProductId) {
		if (locAddLimit != null)
			return locAddLimit.getMonthlyProductQuantityLimit(pProductId);
		// ZERO comes back both when there are no product limits and when the product has no entry;
		// use isProductQuantityLimit to tell these cases apart.
		INumber val = TNumbersFactory.ZERO;
		if (locProdLimit != null) {
			val = locProdLimit.get(pProductId.getHashCode());
			if (val == null)
				val = TNumbersFactory.ZERO;
		}
		return val;
	}

	@Override
	public INumber getMonthlyProductQuantitySale(UdrIdentifier pProductId) {
		// Expects locProdSale to be set. The first constructor always sets it, and the second
		// takes it from its caller.
		INumber val = locProdSale.get(pProductId.getHashCode());
		if (val == null)
			val = TNumbersFactory.ZERO;
		// A projected instance adds the source's figure to its own. For example, 3 in the new
		// table plus 7 from the source gives 10.
		if (locAddLimit != null)
			val = val.add(locAddLimit
					.getMonthlyProductQuantitySale(pProductId));
		return val;
	}
}

/*
 * Keeps gross, net and VAT sums per VAT rate for a receipt and spreads an optional whole-receipt
 * amount discount over them. Each add call updates the entry whose rate compares equal, or appends
 * a new one. It then re-sorts the list and recomputes the stored discount, so a discount set
 * earlier is spread again over the new amounts. Entries keep an undiscounted base gross apart from
 * the current gross; discounting rewrites only the current gross and derives net and VAT from it.
 * Total getters cache their sums in fields that every change resets to null. Whether a lone added
 * value is gross or net is fixed at construction.
 */
package pl.com.galnolix.retail.vatrate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.retail.roundup.TDiscountRoundup.DiscountRoundupMethod;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TVatRateValuesTab implements IVatRateValuesTab {

	// tablica stawek vat
	private ArrayList<TSingleVatLevelInfo> tab = new ArrayList<TSingleVatLevelInfo>();

	// prywatne
	private INumber locTotalBrutto = null;
	/**
	 * Cached totals; null means stale, and the matching getter rebuilds them from the entries.
	 */
	private INumber locTotalVat = null;
	private INumber locTotalNetto = null;
	/**
	 * Whole-receipt discount amount; zero means each entry's gross equals its base gross.
	 */
	private INumber locValueDiscount = TNumbersFactory.ZERO;
	/**
	 * Lowest gross total allowed after discount; doCalculateDiscount never uses less than 0.01.
	 */
	private INumber locValueMin = TNumbersFactory.ZERO;
	private DiscountRoundupMethod locRoundupMethod = DiscountRoundupMethod.DISCOUNT_IN_VALUE_1;
	/**
	 * True: a single value passed to the two-argument add is gross; false: it is net.
	 */
	private boolean locIsBaseBrutto = true;

	public TVatRateValuesTab(boolean isBaseBrutto) {
		super();
		this.locIsBaseBrutto = isBaseBrutto;
	}

	// odwzorowanie zasady kopii
	public IVatRateValuesTab duplicate() {
		TVatRateValuesTab result = new TVatRateValuesTab(locIsBaseBrutto);
		// tablica rozchodow na stawki
		for (int i = 0; i < tab.size(); i++) {
			result.tab.add(tab.get(i).duplicate());
		}
		// prywatne
		if (locTotalBrutto != null) {
			result.locTotalBrutto = TNumbersFactory.createNumber(locTotalBrutto);
		}
		if (locTotalVat != null) {
			result.locTotalVat = TNumbersFactory.createNumber(locTotalVat);
		}
		if (locTotalNetto != null) {
			result.locTotalNetto = TNumbersFactory.createNumber(locTotalNetto);
		}
		result.locValueDiscount = TNumbersFactory.createNumber(locValueDiscount);
		return result;
	}

	// ====== rabat kwotowo ======

	public void setValueDiscount(INumber valueDiscount, DiscountRoundupMethod roundupMethod, INumber valueMin) throws VatRateInvalidParameterException {
		// A negative amount is rejected before any field changes. A zero amount is accepted and
		// restores every rate to its base gross.
		if (valueDiscount.compareTo(TNumbersFactory.ZERO) < 0) {
			throw new VatRateInvalidParameterException(Messages.getInstance().getString("TVatRateValuesTab.Kwota_rabatu_nie_moze_byc_ujemna"));
		}
		locValueDiscount = valueDiscount;
		locRoundupMethod = roundupMethod;
		locValueMin = valueMin;
		// DISCOUNT_IN_PRICE is swapped for DISCOUNT_IN_VALUE_1, so the spread never runs with the
		// per-price method.
		if (locRoundupMethod == DiscountRoundupMethod.DISCOUNT_IN_PRICE) {
			locRoundupMethod = DiscountRoundupMethod.DISCOUNT_IN_VALUE_1;
		}
		doCalculateDiscount();
	}

	/**
	 * Sums undiscounted gross over all entries; gives zero for an empty list.
	 */
	private INumber getTotalBaseBrutto() {
		INumber result = TNumbersFactory.ZERO;
		for (int i = 0; i < tab.size(); i++) {
			result = result.add(tab.get(i).getBaseBrutto());
		}
		return result;
	}

	/**
	 * Spreads a whole-receipt amount discount over the rates: it applies one common percent to
	 * each rate's base gross, then moves single cents until the gross amounts sum exactly to base
	 * total minus discount. Zero discount restores each rate's base gross; zero base total leaves
	 * the rates as they are.
	 */
	private void doCalculateDiscount() throws VatRateInvalidParameterException {
		// Zero discount: each entry whose current gross differs is moved back by exactly the
		// difference, and adjustBrutto recomputes its net and VAT. Caches are cleared only if an
		// entry changed.
		if (locValueDiscount.isZero()) {
			for (int i = 0; i < tab.size(); i++) {
				TSingleVatLevelInfo info = tab.get(i);
				if (info.getBrutto().compareTo(info.getBaseBrutto()) != 0) {
					info.adjustBrutto(info.getBaseBrutto().subtract(info.getBrutto()));
					locTotalBrutto = null;
					locTotalNetto = null;
					locTotalVat = null;
				}
			}
			return;
		}
		// Floor for the discounted total: 0.01, or locValueMin when that is larger.
		INumber valueMin = TNumbersFactory.createNumber("0.01");
		if (locValueMin.compareTo(valueMin) > 0) {
			valueMin = locValueMin;
		}
		INumber totalBrutto = getTotalBaseBrutto();
		if (totalBrutto.isZero()) {
			return;
		}
		// Common percent is discount × 100 / base total, with 2 passed as the scale. For example,
		// 10.00 off 123.45 gives about 8.10. It is capped at 100.
		INumber discountPercent = locValueDiscount.multiply(TNumbersFactory.HUNDRED).divideStd(totalBrutto, 2);
		if (discountPercent.compareTo(TNumbersFactory.HUNDRED) > 0) {
			discountPercent = TNumbersFactory.HUNDRED;
		}
		// Exact target for the summed gross. For example, 150.00 off 100.00 would be negative, so
		// the target becomes the floor.
		INumber totalDiscounted = totalBrutto.subtract(locValueDiscount);
		if (totalDiscounted.compareTo(valueMin) < 0) {
			totalDiscounted = valueMin;
		}
		// Each entry is discounted from its own base gross with the rounding method; rounding can
		// leave the sum a few cents off the target.
		INumber sumTotal = TNumbersFactory.ZERO;
		for (int i = 0; i < tab.size(); i++) {
			tab.get(i).setDiscountRate(discountPercent, locRoundupMethod);
			sumTotal = sumTotal.add(tab.get(i).getBrutto());
		}

		// wyrownaj
		int iter = 0;
		// Sum too high: takes one cent from each entry in list order, largest gross first,
		// re-summing after each step and stopping on exact equality. Matching is exact only, so
		// more than 10000 full passes throws.
		if (sumTotal.compareTo(totalDiscounted) > 0) {
			INumber substrPenny = TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2).negate();
			while (true) {
				for (int i = 0; i < tab.size(); i++) {
					tab.get(i).adjustBrutto(substrPenny);
					sumTotal = TNumbersFactory.ZERO;
					for (int j = 0; j < tab.size(); j++) {
						sumTotal = sumTotal.add(tab.get(j).getBrutto());
					}
					if (sumTotal.compareTo(totalDiscounted) == 0) {
						break;
					}
				}
				if (sumTotal.compareTo(totalDiscounted) == 0) {
					break;
				}
				iter = iter + 1;
				if (iter > 10000) {
					throw new VatRateInvalidParameterException(
							Messages.getInstance().getString("TVatRateValuesTab.Nie_udalo_sie_obliczyc_rabatu_przekroczono_maksymalna_ilosc_prob_dopasowania"));
				}
			}
		}
		else if (sumTotal.compareTo(totalDiscounted) < 0) {
			// Sum too low: adds one cent per entry from the end of the list, smallest gross first,
			// with the same exact-match stop and pass limit.
			INumber addPenny = TNumbersFactory.ONE.divideStd(TNumbersFactory.HUNDRED, 2);
			while (true) {
				for (int i = tab.size() - 1; i >= 0; i--) {
					tab.get(i).adjustBrutto(addPenny);
					sumTotal = TNumbersFactory.ZERO;
					for (int j = 0; j < tab.size(); j++) {
						sumTotal = sumTotal.add(tab.get(j).getBrutto());
					}
					if (sumTotal.compareTo(totalDiscounted) == 0) {
						break;
					}
				}
				if (sumTotal.compareTo(totalDiscounted) == 0) {
					break;
				}
				iter = iter + 1;
				if (iter > 10000) {
					throw new VatRateInvalidParameterException(
							Messages.getInstance().getString("TVatRateValuesTab.Nie_udalo_sie_obliczyc_rabatu_przekroczono_maksymalna_ilosc_prob_dopasowania"));
				}
			}
		}
		// Entry amounts changed, so cached totals must be rebuilt.
		locTotalBrutto = null;
		locTotalNetto = null;
		locTotalVat = null;
	}

	// ====== funkcje do zarzadzania tablica vat

	// posortowanie tablicy
	private void sortVatRateTab() {
		// Sorts descending by current gross; ties are broken by the numeric rate, also descending.
		// Entry indices therefore shift after each add.
		Collections.sort(tab, new Comparator<TSingleVatLevelInfo>() {
			@Override
			public int compare(TSingleVatLevelInfo o1, TSingleVatLevelInfo o2) {
				int r = o1.getBrutto().compareTo(o2.getBrutto());
				if (r == 0) {
					r = (o1.getVatRate().getNumericValue()).compareTo(o2.getVatRate().getNumericValue());
				}
				return -1 * r;
			}
		});
	}

	// dodanie kwoty (brutto lub netto) do stawki VAT
	public void addVatLevelValue(IVatRate vatRate, INumber value) throws VatRateInvalidParameterException {
		// Caches are cleared before the search, since both the found and the new-entry paths
		// change amounts.
		locTotalBrutto = null;
		locTotalNetto = null;
		locTotalVat = null;
		for (int i = 0; i < tab.size(); i++) {
			if (vatRate.compareTo(tab.get(i).getVatRate()) == 0) {
				if (locIsBaseBrutto) {
					tab.get(i).addBrutto(value);
				}
				else {
					tab.get(i).addNetto(value);
				}
				sortVatRateTab();
				doCalculateDiscount();
				return;
			}
		}
		tab.add(new TSingleVatLevelInfo(vatRate, value));
		sortVatRateTab();
		doCalculateDiscount();
	}

	/**
	 * Adds ready-made net, VAT and gross without recomputing them; base and current gross both
	 * grow by totalBrutto.
	 */
	public void addVatLevelValue(IVatRate vatRate, INumber totalNetto, INumber totalVat, INumber totalBrutto) throws VatRateInvalidParameterException {
		locTotalBrutto = null;
		locTotalNetto = null;
		locTotalVat = null;
		for (int i = 0; i < tab.size(); i++) {
			if (vatRate.compareTo(tab.get(i).getVatRate()) == 0) {
				tab.get(i).addValues(totalBrutto, totalNetto, totalVat);
				sortVatRateTab();
				doCalculateDiscount();
				return;
			}
		}
		tab.add(new TSingleVatLevelInfo(vatRate, totalNetto, totalVat, totalBrutto));
		sortVatRateTab();
		doCalculateDiscount();
	}

	/**
	 * Same merge as the four-value add, taking the amounts from the given info object.
	 */
	public void addSingleVatRateInfo(ISingleVatRateInfo singleVatRateInfo) throws VatRateInvalidParameterException {
		locTotalBrutto = null;
		locTotalNetto = null;
		locTotalVat = null;
		for (int i = 0; i < tab.size(); i++) {
			if (singleVatRateInfo.getVatRate().compareTo(tab.get(i).getVatRate()) == 0) {
				tab.get(i).addValues(singleVatRateInfo.getBrutto(), singleVatRateInfo.getNetto(), singleVatRateInfo.getVat());
				sortVatRateTab();
				doCalculateDiscount();
				return;
			}
		}
		tab.add(new TSingleVatLevelInfo(singleVatRateInfo));
		sortVatRateTab();
		doCalculateDiscount();
	}
	
	// zresetowanie tablicy stawek
	public void clearVatLevelsTab() {
		// Drops entries, caches and the discount; the rounding method and minimum keep their last
		// values.
		tab.clear();
		locTotalBrutto = null;
		locTotalNetto = null;
		locTotalVat = null;
		locValueDiscount = TNumbersFactory.ZERO;
	}

	// pobranie liczby stawek w tablicy
	public int getVatLevelsCount() {
		return tab.size();
	}

	// pobranie danych stawki vat na danej pozycji
	public ISingleVatRateInfo getVatLevelInfo(int idx) throws VatRateInvalidParameterException {
		// The index is a position in the sorted list, so it is only meaningful until the next add.
		if (idx < 0 || idx >= getVatLevelsCount()) {
			throw new VatRateInvalidParameterException(
					Messages.getInstance().getString("TVatRateValuesTab.Stawka_vat_na_poziomie") + idx + Messages.getInstance().getString("TVatRateValuesTab.nie_zostala_znaleziona"));
		}

		// Reads the entry's values once; the returned object keeps these references and does not
		// follow later reassignments of the entry's fields.
		final IVatRate vr = tab.get(idx).getVatRate();
		final INumber br = tab.get(idx).getBrutto();
		final INumber net = tab.get(idx).getNetto();
		final INumber vat = tab.get(idx).getVat();
		ISingleVatRateInfo result = new ISingleVatRateInfo() {

			public IVatRate getVatRate() {
				return vr;
			}

			public INumber getBrutto() {
				return br;
			}

			public INumber getVat() {
				return vat;
			}

			public INumber getNetto() {
				return net;
			}
		};
		return result;
	}

	/**
	 * Linear search by rate equality; the result is the same snapshot as getVatLevelInfo.
	 */
	public ISingleVatRateInfo getVatLevelInfoByVatRate(IVatRate vatRate) throws VatRateInvalidParameterException {
		for (int i = 0; i < tab.size(); i++) {
			if (vatRate.compareTo(tab.get(i).getVatRate()) == 0) {
				return getVatLevelInfo(i);
			}
		}
		throw new VatRateInvalidParameterException(
				Messages.getInstance().getString("TVatRateValuesTab.Stawka_vat") + vatRate.toString() + Messages.getInstance().getString("TVatRateValuesTab.nie_zostala_znaleziona"));
	}

	// pobranie lacznej kwoty brutto
	public INumber getTotalBrutto() {
		// Built on first call after a change; a value seeded through setTotalBrutto is returned
		// instead until the next add, discount change or clear.
		if (locTotalBrutto == null) {
			locTotalBrutto = TNumbersFactory.createNumber(0);
			for (int i = 0; i < tab.size(); i++) {
				locTotalBrutto = locTotalBrutto.add(tab.get(i).getBrutto());
			}
		}
		return locTotalBrutto;
	}

	// pobranie lacznego vat
	public INumber getTotalVat() {
		if (locTotalVat == null) {
			locTotalVat = TNumbersFactory.createNumber(0);
			for (int i = 0; i < tab.size(); i++) {
				locTotalVat = locTotalVat.add(tab.get(i).getVat());
			}
		}
		return locTotalVat;
	}

	// Pobranie lacznej kwoty netto
	public void setTotalNetto(INumber totalNetto) {
		// Overrides the cached net total; the next getTotalNetto returns it unchanged until an
		// add, discount recalculation or clear resets the cache.
		locTotalNetto = totalNetto;
	}

	public void setTotalBrutto(INumber totalBrutto) {
		locTotalBrutto = totalBrutto;
	}

	public INumber getTotalNetto() {
		if (locTotalNetto == null) {
			locTotalNetto = TNumbersFactory.createNumber(0);
			for (int i = 0; i < tab.size(); i++) {
				locTotalNetto = locTotalNetto.add(tab.get(i).getNetto());
			}
		}
		return locTotalNetto;
	}

	/**
	 * Non-static inner class, so the constructors read the outer locIsBaseBrutto.
	 */
	private class TSingleVatLevelInfo {

		/**
		 * Sum of added gross before discount; discounting always starts from this value, never
		 * from locBrutto.
		 */
		private INumber locBaseBrutto = TNumbersFactory.ZERO; // baza
		private INumber locBrutto = TNumbersFactory.ZERO; // baza +/- rabat
		private INumber locNetto = TNumbersFactory.ZERO;
		private INumber locVat = TNumbersFactory.ZERO;
		private IVatRate locVatRate = null;

		public TSingleVatLevelInfo(IVatRate vatRate, INumber value) {
			super();
			// The rate is duplicated, and getVatRate hands out further duplicates, so callers
			// never hold the stored instance.
			locVatRate = vatRate.duplicate(true);
			if (locIsBaseBrutto) {
				addBrutto(value);
			}
			else {
				addNetto(value);
			}
		}
		
		public TSingleVatLevelInfo(ISingleVatRateInfo singleVatRateInfo) {
			super();
			locVatRate = singleVatRateInfo.getVatRate().duplicate(true);
			// Base and current gross start equal; the given net and VAT are taken as they are.
			locBaseBrutto = singleVatRateInfo.getBrutto();
			locBrutto = singleVatRateInfo.getBrutto();
			locNetto = singleVatRateInfo.getNetto();
			locVat = singleVatRateInfo.getVat();
		}

		public TSingleVatLevelInfo(IVatRate vatRate, INumber totalNetto, INumber totalVat, INumber totalBrutto) {
			super();
			locVatRate = vatRate.duplicate(true);
			locBaseBrutto = totalBrutto;
			locBrutto = totalBrutto;
			locNetto = totalNetto;
			locVat = totalVat;
		}

		// odwzorowanie zasady duplikacji
		TSingleVatLevelInfo duplicate() {
			// The two-argument constructor runs addBrutto or addNetto once, then every amount is
			// overwritten with a copy of this entry's value.
			TSingleVatLevelInfo result = new TSingleVatLevelInfo(locVatRate, locBrutto);
			result.locBaseBrutto = TNumbersFactory.createNumber(locBaseBrutto);
			result.locBrutto = TNumbersFactory.createNumber(locBrutto);
			result.locNetto = TNumbersFactory.createNumber(locNetto);
			result.locVat = TNumbersFactory.createNumber(locVat);
			return result;
		}

		// dodanie do ewidencji wybranej stawki vat
		public void addBrutto(INumber addedValue) {
			// Grows both base and current gross, then derives VAT from the whole current gross
			// rounded to 2 places. Net is the remainder, so net + VAT equals gross exactly.
			locBaseBrutto = locBaseBrutto.add(addedValue);
			locBrutto = locBrutto.add(addedValue);
			INumber locNewVat = locVatRate.computeVatFromBrutto(locBrutto).round(2);
			locNetto = locBrutto.subtract(locNewVat);
			locVat = locNewVat;
		}

		public void addNetto(INumber addedValue) {
			locNetto = locNetto.add(addedValue);
			// VAT is recomputed from the full new net and rounded to 2 places; gross is net + VAT.
			INumber locNewVat = locVatRate.computeVatFromNetto(locNetto).round(2);
			INumber locNewBrutto = locNetto.add(locNewVat);
			// In net mode the base grows by the difference between the new and the previous
			// gross.
			locBaseBrutto = locBaseBrutto.add(locNewBrutto.subtract(locBrutto));
			locBrutto = locNewBrutto;
			locVat = locNewVat;
		}

		public void addValues(INumber addedBrutto, INumber addedNetto, INumber addedVat) {
			// Plain addition with no recomputation; the caller decides whether the three amounts
			// are consistent.
			locBaseBrutto = locBaseBrutto.add(addedBrutto);
			locBrutto = locBrutto.add(addedBrutto);
			locNetto = locNetto.add(addedNetto);
			locVat = locVat.add(addedVat);
		}

		// pobranie kwot
		public INumber getBrutto() {
			return locBrutto;
		}

		INumber getBaseBrutto() {
			return locBaseBrutto;
		}

		public INumber getNetto() {
			return locNetto;
		}

		public INumber getVat() {
			return locVat;
		}

		public IVatRate getVatRate() {
			return locVatRate.duplicate(true);
		}

		private void calculate() {
			// Net comes from gross rounded to 2 places and VAT is the remainder. After a discount,
			// net + VAT still equals the new gross.
			INumber locNewNetto = locVatRate.computeNettoFrom(locBrutto).round(2);
			INumber locNewVat = locBrutto.subtract(locNewNetto);
			locNetto = locNewNetto;
			locVat = locNewVat;
		}

		// korekta kwoty brutto o podana wartosc
		void adjustBrutto(INumber adjustmentValue) {
			locBrutto = locBrutto.add(adjustmentValue);
			// Clamped at zero, so an entry already at zero absorbs no cent in the downward fitting
			// loop.
			if (locBrutto.compareTo(TNumbersFactory.ZERO) < 0) {
				locBrutto = TNumbersFactory.ZERO;
			}
			calculate();
		}

		// naliczenie rabatu procentowego
		void setDiscountRate(INumber discountPercent, DiscountRoundupMethod roundupMethod) {
			// Always computed from the base gross, so repeated discount calls replace the earlier
			// result instead of compounding it.
			locBrutto = TDiscountRoundup.calculateDiscountedBrutto(discountPercent, locBaseBrutto, roundupMethod).getValueAfterDiscount();
			if (locBrutto.compareTo(TNumbersFactory.ZERO) < 0) {
				locBrutto = TNumbersFactory.ZERO;
			}
			calculate();
		}
	}

}

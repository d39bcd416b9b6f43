package pl.com.galnolix.retail.loyalty.x.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.IDiscount.DiscountType;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TDaneObliczonePrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TPozycjaDoRabWyzw;
import pl.com.galnolix.retail.loyalty.pcl.calculate.TRabatObliczonyPrzezRegule;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TPCLoyaltyRuleTools;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TProductList;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TProductPosition;
import pl.com.galnolix.retail.loyalty.pcl.offline.rule.TWebLoyalty.TTRansactionProductGroupManager;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TXPromocjaCenowaPakietowa {
	
	/**
	 * Returns the value discounts together with every receipt position taken for the package. The
	 * result is empty when the receipt holds too few items.
	 */
	public static TDaneObliczonePrzezRegule calculateRule(IWebLoyaltyDiscountRule xRegulaRabatowa, ILoyaltyDiscountSetter aSetter,
			TPCLPruductUsedController aProductUsed, IEventJournal aEventJournal) throws ELoyaltyException {

		// Pozycje paragonu w formacie wymaganym przez obliczenia lojalnościowe
		ArrayList itemProductList = TPCLoyaltyRuleTools.prepareProductList(aSetter, aProductUsed, true);
		
		// Rozbicie paragonu po grupach towarowych w formacie wymaganym przez obliczenia lojalnościowe
		TTRansactionProductGroupManager productGroupManager = new TTRansactionProductGroupManager(
				aSetter.getValueDiscountPriceRoundupMethod(), itemProductList, aSetter.getItemsCount());
		
		// Lista grup towarowych objętych promocją
		ArrayList<TProductList> prodList = new ArrayList<TWebLoyalty.TProductList>();
		
		// Suma ilości artykułów z repertuaru promocji
		INumber sumOfQuantity = TNumbersFactory.ZERO;
		for (TWebProductDiscountRule prodRegul : xRegulaRabatowa.getProductList()) {
			String itemCode = prodRegul.getProductCode();
			// Rule products missing from the receipt are skipped. Only groups present on the
			// receipt count toward the total.
			TProductList prodListI = productGroupManager.getProductMap().get(itemCode);
			if (prodListI != null) {
				sumOfQuantity = sumOfQuantity.add(prodListI.getTotalQuantity());
				prodList.add(prodListI);
			}
		}
	
		// Sprawdź, czy wystarczająco artykułów aby rozpocząć nalicznie rabatu (pakietu).
		INumber pkt3ZlozonyPrzezKlienta = sumOfQuantity.divideAndRemainder(TNumbersFactory.createNumber(xRegulaRabatowa.getInt1()))[0];
		
		// Only whole packages count: 7 items with getInt1() = 3 give 2 packages, and fewer than 3
		// items return an empty result. Unless getInt3() is 1, the count is then cut to a single
		// package.
		if (pkt3ZlozonyPrzezKlienta.isZero())
			return new TDaneObliczonePrzezRegule(
					new ArrayList<TRabatObliczonyPrzezRegule>(),
					new ArrayList<TPozycjaDoRabWyzw>(), 0, 0);
		
		// Pakiety mogą być naliczane wielokrotnie, po przekroczeniu danej ilości zakupów
		// lub tylko raz.
		if (xRegulaRabatowa.getInt3() != 1) {
			// Naliczanie rabatu na pakiet raz
			// Sztywno przyjmujemy, że jeśli jest pakiet to jeden raz
			pkt3ZlozonyPrzezKlienta = TNumbersFactory.ONE;
		}
		
		// całkowita ilość artykułów w pakietach
		INumber iloscPakietow = pkt3ZlozonyPrzezKlienta
				.multiply(TNumbersFactory.createNumber(xRegulaRabatowa
						.getInt1()));
		
		// całkowita ilość artykułów do rabatowania
		INumber iloscRabatow = pkt3ZlozonyPrzezKlienta
				.multiply(TNumbersFactory.createNumber(xRegulaRabatowa
						.getInt2()));

		// Sortujemy grupy towarowe od najtańszej do najdroższej (średnia cena)
		Collections.sort(prodList, new Comparator<TProductList>() {
			// Ascending average price, so the cheapest groups fill the package and take the
			// discount first.
			@Override
			public int compare(TProductList o1, TProductList o2) {
				return o1.getPriceAvg().compareTo(o2.getPriceAvg());
			}
		});
		
		// Example: 2 packages with getInt1() = 3 and getInt2() = 1 take up to 6 items, and 2 of
		// them are discounted.
		HashSet<Object> discountExceptions = new HashSet<Object>();
		ArrayList<TRabatObliczonyPrzezRegule> discounts = new ArrayList<TRabatObliczonyPrzezRegule>();
		ArrayList<TProductPosition> productsForDiscountsExport = new ArrayList<TProductPosition>();
	
		// Ilość pozostałych artykułów w pakiecie
		INumber iloscPozPakiet = iloscPakietow;
		// Ilość pozostałych artykułów do rabatowania
		INumber iloscPozRabat = iloscRabatow;

		// Groups are used in price order until the package count runs out.
		for (TProductList int1 : prodList) {
			// Pobranie pakietu artykułów
			ArrayList<TProductPosition> pakietArt = int1.getProductListToUse(iloscPozPakiet);
			// Every position taken into the package is exported, whether it is discounted or not.
			productsForDiscountsExport.addAll(pakietArt);

			// Only the first iloscPozRabat items are discounted across all groups. Once it reaches
			// zero, later groups get no discount entry.
			if (iloscPozRabat.isPositive()) {
				// Filtrowanie pobranych artykułów
				// pozostawiane są tylko pozycje do objęcia rabatem
				ArrayList<TProductPosition> pakietArtRab = TProductList.getProductListToUse(iloscPozRabat, pakietArt);
								
				ArrayList<TPozycjaDoRabWyzw> pozycjeRab = new ArrayList<TPozycjaDoRabWyzw>();
				INumber iloscObjetaRab = TNumbersFactory.ZERO;
				INumber wartoscRabatu = TNumbersFactory.ZERO;
				for (TProductPosition int2 : pakietArtRab) {
					// The discount per item is the price minus getNumber1(). For example, price
					// 10.00, getNumber1() 7.00 and 2 items give 6.00.
					INumber pomReal = int2.price.subtract(xRegulaRabatowa
							.getNumber1());
					INumber iloscPozycji = TNumbersFactory.ZERO;

					// A position larger than the remaining count is split, and only the remainder
					// is discounted.
					if (int2.quantity.compareTo(iloscPozRabat) >= 0) {
						iloscPozycji = iloscPozRabat;
						iloscPozRabat = TNumbersFactory.ZERO;
					} else {
						iloscPozycji = int2.quantity;
						iloscPozRabat = iloscPozRabat.subtract(int2.quantity);
					}
					// Holds only the last position's quantity. It is used below when the group has
					// a single discounted position.
					iloscObjetaRab = iloscPozycji;
		
					INumber wartoscRabaturealWynikowy = pomReal
							.multiply(iloscPozycji);
					// Sprawdzamy czy obliczona wartość rabatu jest dodatnia
					if (!wartoscRabaturealWynikowy.isPositive()) {
						// A non-positive value is only logged, and processing of this position
						// continues.
						aEventJournal.logEvent(
								Level.INFO,
								"Cena pozycji: [" + int2.indexOnReceipt
										+ "] jest zbyt mała do nałożenia rabatu. Obliczony rabat na tą pozycję: "
										+ wartoscRabaturealWynikowy
												.toStringFormatted("0.00")
										+ ". Rabat nie zostanie nałożony.");
					}
									
					// Aktualizuj wartość rabatu
					if (wartoscRabaturealWynikowy.isPositive()) {
						wartoscRabatu = wartoscRabatu.add(wartoscRabaturealWynikowy);
					}
					TPozycjaDoRabWyzw pozycja = new TPozycjaDoRabWyzw(
							int2.indexOnReceipt, iloscObjetaRab,
							int2.uuid);
					pozycjeRab.add(pozycja);
					discountExceptions.add(int2.indexOnReceipt);
					if (iloscPozRabat.isZero()) {
						break;
					}
				}

				// One value discount per group, summed over that group's discounted positions.
				IDiscount rabat = TDiscountFactory.createDiscountAdapter(DiscountType.VALUE, wartoscRabatu);
				TRabatObliczonyPrzezRegule rabObliczRegul = new TRabatObliczonyPrzezRegule(
						rabat, pozycjeRab);
				// With a single position the discounted quantity is passed on, since it may cover
				// only part of that position.
				if (pozycjeRab.size() == 1) {
					rabObliczRegul.setIloscDoRozbicia(iloscObjetaRab);
				}
				discounts.add(rabObliczRegul);
			}

			// Pomniejszamy listę artykułów do pobrania w pakiecie o
			// już pobrane.
			for (TProductPosition pp : pakietArt) {
				// An equal quantity completes the package; otherwise the taken quantity is
				// deducted.
				if (pp.quantity.compareTo(iloscPozPakiet) == 0) {
					// Pobraliśmy wszystkie pozostałe artykuły
					iloscPozPakiet = TNumbersFactory.ZERO;
				} else {
					iloscPozPakiet = iloscPozPakiet.subtract(pp.quantity);
				}
			}

			// Sprawdzamy czy nie pobraliśmy wszystkich artykułów
			// W takim przypadku wychodzimy z pętli
			if (iloscPozPakiet.isZero()) {
				// The package is complete: cheaper groups supplied all the items, so dearer groups
				// are not touched.
				break;
			}
		}
		
		// Lista pozycji paragonu objętych pakietem
		ArrayList<TPozycjaDoRabWyzw> regDaneDoRabatu = new ArrayList<TPozycjaDoRabWyzw>();
		// Full quantities of all positions taken for the package, including the ones that were not
		// discounted.
		for(TProductPosition pp: productsForDiscountsExport) {
			TPozycjaDoRabWyzw pozycja = new TPozycjaDoRabWyzw(
					pp.indexOnReceipt, pp.quantity,
					pp.uuid);
			regDaneDoRabatu.add(pozycja);
		}

		return new TDaneObliczonePrzezRegule(discounts, regDaneDoRabatu, 0, 0);
	}
}

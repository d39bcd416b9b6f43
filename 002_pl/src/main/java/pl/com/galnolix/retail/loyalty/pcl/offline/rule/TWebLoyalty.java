/*
 * Models the receipt positions that the loyalty rules work on and decides which positions, and how
 * much of each, take part in a discount. TTRansactionProductGroupManager takes a flat list of
 * TProductPosition, groups it by product code into TProductList objects, and offers lookups by
 * receipt index as well as price-ordered views. TProductList picks subsets of positions that cover
 * a required buy quantity. Its getProductByQuantity hands out quantity and records it in each
 * original position's quantityUsed, so repeated calls on the same list keep taking what is still
 * left. The remaining classes hold a discount together with its quantity, or a product with its
 * price and quantity.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.roundup.TDiscountRoundup;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * The outer class holds no state of its own; it only contains the nested static types.
 */
public class TWebLoyalty {

	/**
	 * Orders by quantity ascending, and uses price ascending only to break ties; it returns 0 only
	 * when both quantity and price are equal.
	 */
	static class TPozycjaDoRabatuKwotowegoComparator implements Comparator<TPozycjaDoRabatuKwotowego>
	{
		public int compare(TPozycjaDoRabatuKwotowego o1, TPozycjaDoRabatuKwotowego o2)
		{
			int result = o1.quantity.compareTo(o2.quantity);
			if (result == 0)
			{
				result = o1.price.compareTo(o2.price);
			}
			return result;
		}
		
	}
	
	/**
	 * klasa przechowująca informacje na temat pozycji transakcji
	 */
	public static class TProductPosition
	{
		/**
		 * Every lookup in TProductList and in the group manager matches on this value and returns
		 * the first position found, so a repeated index hides the later positions.
		 */
		public int indexOnReceipt;
		public String code = "";
		public INumber quantity = TNumbersFactory.ZERO;
		/**
		 * Counts how much of quantity getProductByQuantity has already handed out; it starts at
		 * zero and equals quantity once the position is used up.
		 */
		public INumber quantityUsed = TNumbersFactory.ZERO;
		public INumber price = TNumbersFactory.ZERO;
		public INumber basePrice = TNumbersFactory.ZERO;
		public INumber basePriceMin = TNumbersFactory.ZERO;
		public INumber value = TNumbersFactory.ZERO;
		public INumber baseValue = TNumbersFactory.ZERO;
		public UUID uuid;
		public boolean isVirtual = false; // kiedy zmieniamy liczbę pozycji tworzymy wirtualne pozycje dla lojalki
		public boolean isQuantityChanged = false;// ilosc na pozycji zostala zmieniona na potrzeby lojalki
		public boolean forceStorno = false;
		public boolean isItemPriceOpenOrOnlyDiscountFromCard = false; // cenę tej pozycji ustala klient (pole @Otwarta=1) lub kartą zdefiniowany jest tylko rabat dla klienta
		
		/**
		 * Stores each argument reference as given; quantityUsed stays ZERO and isVirtual,
		 * isQuantityChanged and forceStorno stay false.
		 */
		public TProductPosition(String code, int indexOnReceipt, INumber quantity, INumber price, INumber basePrice, INumber basePriceMin, INumber value, INumber baseValue, UUID uuid, boolean isItemPriceOpen ) 
		{
			this.code = code;
			this.indexOnReceipt = indexOnReceipt;
			this.quantity = quantity;
			this.price = price;
			this.basePrice = basePrice;
			this.basePriceMin = basePriceMin;
			this.value = value;
			this.baseValue = baseValue;
			this.uuid = uuid;
			this.isItemPriceOpenOrOnlyDiscountFromCard = isItemPriceOpen;
		}
		
		public TProductPosition duplicate() 
		{
			
			// Numeric fields get new INumber instances from createNumber and the code gets a new
			// String, while uuid stays the same reference; quantityUsed is not passed in, so the
			// copy starts at ZERO.
			TProductPosition newPosition = new TProductPosition(new String(this.code), this.indexOnReceipt, TNumbersFactory.createNumber(this.quantity), 
					TNumbersFactory.createNumber(this.price),TNumbersFactory.createNumber(this.basePrice),
					TNumbersFactory.createNumber(this.basePriceMin),TNumbersFactory.createNumber(this.value),
					TNumbersFactory.createNumber(this.baseValue),this.uuid, this.isItemPriceOpenOrOnlyDiscountFromCard);
			
			// These flags are set after construction because the constructor takes no parameters
			// for them.
			newPosition.isVirtual = this.isVirtual;
			newPosition.forceStorno = this.forceStorno;
			newPosition.isQuantityChanged = this.isQuantityChanged;
			
			return newPosition;
		}
		
		public INumber getQuantity() { return this.quantity; }
		public INumber getPrice() { return this.price; }
		public int getIndexOnReceipt() { return this.indexOnReceipt; }
		//metoda debuggująca
		public void debug()
		{
			System.out.println("isQuantityChanged = " + this.isQuantityChanged);
			System.out.println("isVirtual         = " + this.isVirtual);
			System.out.println("uuid              = " + this.uuid);
		}
	}
	
	/**
	 * A group of positions; the package-private constructor starts it empty, and the group manager
	 * fills it by adding to productList directly.
	 */
	public static class TProductList {
		
		private ArrayList<TProductPosition> productList = new ArrayList<TProductPosition>();
		
		TProductList() { }

		/**
		 * Weighted average price, sum of price times quantity over sum of quantity; e.g. 2.00 x 3
		 * and 5.00 x 1 give 11.00 / 4 = 2.75.
		 */
		public INumber getPriceAvg() {
			// suma wartości dzielona przez sume ilości daje cenę avg
			INumber value    = TNumbersFactory.ZERO;
			INumber quantity = TNumbersFactory.ZERO;
			
			// uwzględnij wirtualne pozycje - sprkowanie ma wpływ na średnią cenę
			for (TProductPosition pp : this.productList)
			{
				// The running total is rounded to two decimals after each addition.
				value = (value.add(pp.price.multiply(pp.quantity))).round(2);
				quantity = quantity.add(pp.quantity);
			}
			
			// Passes 2 as the precision argument of divideStd.
			return value.divideStd(quantity, 2);
		}

		/**
		 * Returns the live list, so any change a caller makes also changes this group.
		 */
		public ArrayList<TProductPosition> getProductList() {
			return productList;
		}

		/**
		 * Replaces the backing list by reference rather than copying it.
		 */
		public void setProductList(ArrayList<TProductPosition> productList) {
			this.productList = productList;
		}
		
		/**
		 * Linear scan; returns null when no position has this index, and the getters below follow
		 * the same pattern for single fields.
		 */
		public TProductPosition  getProduct(int indexOnReceipt) 
		{
			for (TProductPosition pp : this.productList)
			{
				if(pp.indexOnReceipt == indexOnReceipt)
				{
					return pp;
				}
			}
			
			return null;
		}
		
		public String  getProductCode(int indexOnReceipt) 
		{
			for (TProductPosition pp : this.productList)
			{
				if(pp.indexOnReceipt == indexOnReceipt)
				{
					return pp.code;
				}
			}
			
			return null;
		}
		
		public INumber  getProductQuantity(int indexOnReceipt) 
		{
			for (TProductPosition pp : this.productList)
			{
				if(pp.indexOnReceipt == indexOnReceipt)
				{
					return pp.quantity;
				}
			}
			
			return null;
		}
		
		public INumber  getProductPrice(int indexOnReceipt) 
		{
			for (TProductPosition pp : this.productList)
			{
				if(pp.indexOnReceipt == indexOnReceipt)
				{
					return pp.price;
				}
			}
			
			return null;
		}
		
		public INumber  getProductBasePrice(int indexOnReceipt) 
		{
			for (TProductPosition pp : this.productList)
			{
				if(pp.indexOnReceipt == indexOnReceipt)
				{
					return pp.basePrice;
				}
			}
			
			return null;
		}
		
		public INumber  getProductBaseValue(int indexOnReceipt) 
		{
			for (TProductPosition pp : this.productList)
			{
				if(pp.indexOnReceipt == indexOnReceipt)
				{
					return pp.baseValue;
				}
			}
			
			return null;
		}
		
		public UUID getProductUUID(int indexOnReceipt) 
		{
			for (TProductPosition pp : this.productList)
			{
				if(pp.indexOnReceipt == indexOnReceipt)
				{
					return pp.uuid;
				}
			}
			
			return null;
		}
		
		/**
		 * Sums the full quantity of each position and ignores quantityUsed.
		 */
		public INumber getTotalQuantity()
		{
			INumber totalQuantity = TNumbersFactory.ZERO;
			for(TProductPosition ppQ :this.productList)
			{
				totalQuantity = totalQuantity.add(ppQ.quantity);
			}
			return totalQuantity;
		}
		
		public INumber getTotalBaseValue()
		{
			INumber totalValue = TNumbersFactory.ZERO;
			for(TProductPosition ppQ :this.productList)
			{
				totalValue = totalValue.add(ppQ.baseValue);
			}
			return totalValue;
		}
		
		/**
		 * Stable partition: positions whose quantity equals buyQuantityInt come first, in list
		 * order, followed by the rest; e.g. quantities 2,1,3,1 with 1 give 1,1,2,3.
		 */
		public ArrayList<TProductPosition> getProductListSorted(INumber buyQuantityInt)
		{
			//Posortuj tak, żeby zacząć pierw rabatować pozycje, w których ilość pozycji zakupu jest równa 1 (bo te wartości będą się najczęściej powtarzać)
			ArrayList<TProductPosition> pListSorted = new ArrayList<TProductPosition>();
			ArrayList<TProductPosition> pListSortedBack = new ArrayList<TProductPosition>();
			for(TProductPosition ppQ : productList)
			{
				if(ppQ.quantity.compareTo(buyQuantityInt) == 0)
				{
					pListSorted.add(ppQ);
				}
				else
				{
					pListSortedBack.add(ppQ);
				}
			}
			pListSorted.addAll(pListSortedBack);
			
			return pListSorted;
		}
		
		/**
		 * Wybór pozycji z podanej listy tak jak {@link #getProductListToUse(INumber)}.
		 */
		public static ArrayList<TProductPosition> getProductListToUse(INumber buyQuantity, ArrayList<TProductPosition> positions)
		{
			// Wraps the given positions in a temporary group so that the instance method can run
			// on them.
			TProductList list = new TProductList();
			list.productList.addAll(positions);
			return list.getProductListToUse(buyQuantity);
		}

		/**
		 * Chooses positions that cover buyQuantity, trying in turn: unit positions that add up to
		 * it exactly; unit positions plus one position equal to the remainder; dropping one
		 * position equal to the excess; dropping positions from the largest down that fit within
		 * the excess. If none of these works it returns all positions.
		 */
		public ArrayList<TProductPosition> getProductListToUse(INumber buyQuantity)
		{
			INumber totalQuantity = getTotalQuantity();
			// A single position is returned as the live list, even when its quantity differs from
			// buyQuantity.
			if(this.productList.size() == 1) return this.productList;
			
			//Pozycje posortowane rosnąco wg ilości, pierwszeństwo mają pozycje z ilością 1
			ArrayList<TProductPosition> analyzedProductList = new ArrayList<TProductPosition>();
			analyzedProductList.addAll(this.productList);
			// Collections.sort is stable, so positions with equal quantity keep their list order.
			Collections.sort(analyzedProductList,new Comparator<TProductPosition>() {
				public int compare(TProductPosition o1, TProductPosition o2) {
					return o1.quantity.compareTo(o2.quantity);
				}
			});
			
			// diff is the excess of the total over the request; when it is zero or negative, every
			// position is used.
			INumber diff = totalQuantity.subtract(buyQuantity);
			if(diff.isPositive())//Jesli jest jakaś różnica w ilościach, to usuń wszystkie które nie powinny uczestniczyć w rabacie
			{
				ArrayList<TProductPosition> ppListToUse_tmp = new ArrayList<TProductPosition>();
				//Dodaj teraz na liste produkty, które mają ilość równą 1
				INumber quantity = TNumbersFactory.ZERO;
				// Collects quantity-1 positions until buyQuantity is reached; e.g. buy 3 with
				// 1,1,1,2 returns the first three. With a fractional buy such as 2.5 it stops at
				// 2.
				for(TProductPosition pp : analyzedProductList)
				{
					if(pp.quantity.compareTo(TNumbersFactory.ONE )==0)
					{						
						if(quantity.add(pp.quantity).compareTo(buyQuantity)<=0)
						{
							quantity = quantity.add(pp.quantity);
							ppListToUse_tmp.add(pp);
							if(quantity.compareTo(buyQuantity )==0)
							{
								return ppListToUse_tmp;
							}
						}
						else
						{
							break;
						}
					}
				}
				// Remainder still missing; e.g. buy 3 with quantities 1,2,5 takes the 1, leaves 2,
				// and the position of 2 completes the set.
				INumber quantityDiff = buyQuantity.subtract(quantity);
				//Sprawdz czy jest jakiś produkt o ilości takiej samej jak brakująca ilość
				for(TProductPosition pp : analyzedProductList)
				{
					if(pp.quantity.compareTo(TNumbersFactory.ONE)==0)
					{
						continue;
					}
					else if(pp.quantity.compareTo(quantityDiff)==0)
					{
						ppListToUse_tmp.add(pp);
						return ppListToUse_tmp;
					}
				}
				//Koleją czynnością jest odrzucenie pozycji, którą możemy odrzucić, nie niszcząc rabatu
				INumber productQuantityDiff = diff;
				ArrayList<TProductPosition> ppListToReject = new ArrayList<TProductPosition>();
				//Odrzuc pozycję o ilości równej nadmiarowi
				for(int position = analyzedProductList.size()-1; position>=0;position--)
				{
					TProductPosition pp = analyzedProductList.get(position);
					if(pp.quantity.compareTo(productQuantityDiff)==0)
					{
						ppListToReject.add(pp);
						break;
					}
				}
				if(ppListToReject.size()>0)
				{
					for(TProductPosition pp:ppListToReject)
					{
						analyzedProductList.remove(pp);
					}
					return analyzedProductList;
				}
				//Jeśli nie udało się, to odrzucaj od końca pozycje mieszczące się w nadmiarze
				for(int position = analyzedProductList.size()-1; position>=0;position--)
				{
					TProductPosition pp = analyzedProductList.get(position);
					if(pp.quantity.compareTo(productQuantityDiff)<=0)
					{
						productQuantityDiff = productQuantityDiff.subtract(pp.quantity);
						ppListToReject.add(pp);
					}
					if(productQuantityDiff.isZero())
					{
						break;
					}
				}
				if(ppListToReject.size()>0)
				{
					for(TProductPosition pp:ppListToReject)
					{
						analyzedProductList.remove(pp);
					}
					return analyzedProductList;
				}
				// Reached when no position fits the excess, so all positions come back and their
				// total still exceeds buyQuantity.
				return analyzedProductList;
			}
			else
			{
				return analyzedProductList;
			}
		}
		/**
		 * Takes quantity across positions in list order and returns copies whose quantityUsed
		 * holds the part taken from each; e.g. quantities 2 and 3 with request 4 give copies using
		 * 2 and 2. A later request of 1 skips the first and takes 1 from the second. When less is
		 * available than requested, it returns whatever remains.
		 */
		public ArrayList<TProductPosition> getProductByQuantity(INumber quantity)
		{
			ArrayList<TProductPosition> productPositionList = new ArrayList<TProductPosition>();
			for(TProductPosition ppQ:this.getProductList())
			{
				INumber quantityAvailable = ppQ.quantity.subtract(ppQ.quantityUsed);
				if(!quantityAvailable.isZero())
				{
					TProductPosition newPp = ppQ.duplicate();
					if(quantityAvailable.compareTo(quantity)>=0)  //Jesli mamy taka ilosc, to ją weź
					{
						newPp.quantityUsed = TNumbersFactory.createNumber(quantity);
						// The original records the consumption, so the next call starts from what
						// is left.
						ppQ.quantityUsed = ppQ.quantityUsed.add(quantity);
					}
					else								     //Jesli nie, to weź tyle, ile jest - I tak zejdziemy do zera, bo quantitity>quantitityAvailable
					{
						newPp.quantityUsed = quantityAvailable;
						// Marks the original as used up with a new number instance equal to its
						// quantity.
						ppQ.quantityUsed = TNumbersFactory.createNumber(ppQ.quantity);
					}
					productPositionList.add(newPp);
					// The loop stops as soon as the request is met, so later positions keep their
					// remaining quantity.
					quantity = quantity.subtract(newPp.quantityUsed);
					if(quantity.isZero()) break;
				}
			}
			return productPositionList;
		}
		
	}
	
	/**
	 * 
	 * klasa grupująca produkty analizowane w lojalce, która daje wygodny dostęp do pozycji nawet jeżeli zmieniono liste z racji nalożenia promki na pozycji przed
	 */
	public static class TTRansactionProductGroupManager
	{
		/**
		 * Keyed by product code; this field is public and getProductMap returns the same map, so
		 * outside changes affect every lookup.
		 */
		public HashMap<String, TProductList> productMap = new HashMap<String, TProductList>();
		/**
		 * Receipt item count given by the caller; getProductCount adds the virtual positions to
		 * it.
		 */
		private int itemsCount;
		
		private TDiscountRoundup.ValueDiscountPriceRoundup valueDiscountPriceRoundupMethod = null;
		
		/**
		 * Groups positions by code and keeps input order within each group; putting an existing
		 * group back only replaces it with the same instance.
		 */
		public TTRansactionProductGroupManager( TDiscountRoundup.ValueDiscountPriceRoundup priceRoundupMethod, ArrayList<TProductPosition> ppList, int receiptItemsCount)
		{
			this.valueDiscountPriceRoundupMethod = priceRoundupMethod;
			this.itemsCount = receiptItemsCount;
			
			for(TProductPosition ppQ : ppList)
			{
				TProductList pL = null;
				
				if(productMap.containsKey(ppQ.code))
				{
					pL = productMap.get(ppQ.code);
				}
				else
				{
					pL = new TProductList();
				}
				pL.productList.add(ppQ);
				productMap.put(ppQ.code, pL);				
			}
		}
		
		public TDiscountRoundup.ValueDiscountPriceRoundup getValueDiscountPriceRoundupMethod() {
			return valueDiscountPriceRoundupMethod;
		}

		public int getProductCount()
		{
			int count = 0;
			
			//zlicz pozycje wirtualne
			for(TProductList pList: productMap.values())
			{
				ArrayList<TProductPosition> pListQ = pList.getProductList();
				for(TProductPosition pp : pListQ)
				{
					if (pp.isVirtual)
						++count;
				}
			}
			
			// Only positions flagged isVirtual are added to the receipt count.
			return (this.itemsCount + count);
		}
		/**
		 * Searches every group; HashMap iteration order is unspecified, so if two groups hold the
		 * same index, which one wins is not fixed.
		 */
		public TProductPosition getProduct(int indexOnRceipt)
		{
			TProductPosition pp = null;
			for(TProductList pList: productMap.values())
			{
				pp = pList.getProduct(indexOnRceipt);
				if(pp != null)
				{
					return pp;
				}
			}
			return null;
		}
		
		public String   getCode(int indexOnRceipt) 
		{
			for(TProductList pList: productMap.values())
			{
				String productCode = pList.getProductCode(indexOnRceipt);
				if(productCode != null)
				{
					return productCode;
				}
			}
			return null;
		}
		
		public INumber   getQuantity(int indexOnRceipt) 
		{
			for(TProductList pList: productMap.values())
			{
				INumber quantity = pList.getProductQuantity(indexOnRceipt);
				if(quantity != null)
				{
					return quantity;
				}
			}
			return null;
		}
		
		public INumber   getPrice(int indexOnRceipt) 
		{
			for(TProductList pList: productMap.values())
			{
				INumber price = pList.getProductPrice(indexOnRceipt);
				if(price != null)
				{
					return price;
				}
			}
			return null;
		}
		
		public INumber   getBasePrice(int indexOnRceipt) 
		{
			for(TProductList pList: productMap.values())
			{
				INumber basePrice = pList.getProductBasePrice(indexOnRceipt);
				if(basePrice != null)
				{
					return basePrice;
				}
			}
			return null;
		}
		
		public INumber   getBaseValue(int indexOnRceipt) 
		{
			for(TProductList pList: productMap.values())
			{
				INumber baseValue = pList.getProductBaseValue(indexOnRceipt);
				if(baseValue != null)
				{
					return baseValue;
				}
			}
			return null;
		}
		
		public UUID  getUUID(int indexOnRceipt) 
		{
			for(TProductList pList: productMap.values())
			{
				UUID productUUID = pList.getProductUUID(indexOnRceipt);
				if(productUUID != null)
				{
					return productUUID;
				}
			}
			return null;
		}

		public HashMap<String, TProductList> getProductMap() 
		{
			return productMap;
		}
		
		/**
		 * Groups sorted by ascending average price; getPriceAvg is recomputed on every comparison.
		 */
		public ArrayList<TProductList> getProductListOrderByPrice()
		{
			//Utworze liste list, żeby posortować
			ArrayList<TProductList> pLists = new ArrayList<TProductList>();

			for(TProductList pL:this.productMap.values())
			{
				pLists.add(pL);
			}
			
			Collections.sort(pLists,new Comparator<TProductList>() {

				@Override
				public int compare(TProductList o1, TProductList o2) {
					return o1.getPriceAvg().compareTo(o2.getPriceAvg());
				} 
			});
			
			return pLists;
		}
		
		/**
		 * Copies every position, sorts the copies by price ascending with equal prices by quantity
		 * descending, then reorders each price block as quantity 1, above 1, below 1. For example
		 * (1.00,2), (2.00,0.5), (2.00,3), (2.00,1) become (1.00,2), (2.00,1), (2.00,3),
		 * (2.00,0.5). The originals are untouched.
		 */
		public List<TProductPosition> getProductPositionListOrderByPrice()
		{
			//Utworze liste pozycji, żeby posortować
			ArrayList<TProductPosition> pLists = new ArrayList<TProductPosition>();

			for(TProductList pL : this.productMap.values())
			{
				for(TProductPosition ppL : pL.getProductList())
				{
					TProductPosition newPpL = ppL.duplicate(); //Zrób nową kopie pozycji, żeby nic nie nadpisać
					pLists.add(newPpL);
				}
			}
			
			Collections.sort(pLists,new Comparator<TProductPosition>() {
				
				@Override
				public int compare(TProductPosition o1, TProductPosition o2) {
					
					int sortByPrice =  o1.price.compareTo(o2.price);
					if (sortByPrice == 0)
					{
						return o2.quantity.compareTo(o1.quantity);
					}
					else
					{
						return o1.price.compareTo(o2.price);
					}
				}
			});
			
			List<TProductPosition> sortedPP = new ArrayList<TProductPosition>();
			
			//W ramach tej samej ceny pozycje z ilością 1 wchodzą do rabatu jako pierwsze, potem z ilością większą, na końcu z ilością mniejszą od 1
			List<TProductPosition> tmpSortedPP = new ArrayList<TProductPosition>();
			List<TProductPosition> tmpSortedPPQIsOne = new ArrayList<TProductPosition>();
			List<TProductPosition> tmpSortedPPQIsEnough = new ArrayList<TProductPosition>();
			List<TProductPosition> tmpSortedPPQIsNotEnough = new ArrayList<TProductPosition>();
			// A price change flushes the previous block's buckets; with a starting price of zero,
			// a first position priced zero simply joins the empty buckets.
			INumber priceCheck = TNumbersFactory.ZERO;
			
			for(TProductPosition p:pLists)
			{
				if(p.price.compareTo(priceCheck)!=0)
				{
					priceCheck = p.price;
					tmpSortedPP.addAll(tmpSortedPPQIsOne);
					tmpSortedPP.addAll(tmpSortedPPQIsEnough);
					tmpSortedPP.addAll(tmpSortedPPQIsNotEnough);
					tmpSortedPPQIsOne.clear();
					tmpSortedPPQIsEnough.clear();
					tmpSortedPPQIsNotEnough.clear();
				}
				if(p.quantity.compareTo(TNumbersFactory.ONE) == 0)
				{
					tmpSortedPPQIsOne.add(p);
				}
				else if(p.quantity.compareTo(TNumbersFactory.ONE) == 1)
				{
					tmpSortedPPQIsEnough.add(p);
				}
				else if(p.quantity.compareTo(TNumbersFactory.ONE) == -1)
				{
					tmpSortedPPQIsNotEnough.add(p);
				}

			}
			tmpSortedPP.addAll(tmpSortedPPQIsOne);
			tmpSortedPP.addAll(tmpSortedPPQIsEnough);
			
			
			// Below-one positions of the last price block are appended from the end of their list,
			// which puts the smallest quantity first.
			for(int i = tmpSortedPPQIsNotEnough.size()-1; i>=0; i--)
			{
				tmpSortedPP.add(tmpSortedPPQIsNotEnough.get(i));
				
			}
			sortedPP = tmpSortedPP;
			
			return sortedPP;
		}
		
		/**
		 * code must be a key in productMap; otherwise get returns null and the call throws
		 * NullPointerException. Consumption is recorded in that group's positions.
		 */
		public ArrayList<TProductPosition> getProductByQuantity(String code, INumber quantity)
		{
			return productMap.get(code).getProductByQuantity(quantity);
		}
	};
		
	/**
	 * Klasa przechowująca promocję procentową do nałożenia
	 */
	public static class TRabatProcentowyDoNalozenia
	{
		TPCLDiscount discount = null; //informacja o promocji
		INumber quantity; //ilość o ile jest dostępna
		int index = 0; //pozycja w tabeli promocji procentowej
		
		public TRabatProcentowyDoNalozenia(int index, TPCLDiscount discount, INumber quantity)
		{
			this.discount = discount;
			this.index = index;
			this.quantity = quantity;
		}
	}
	
	/**
	 * Pairs an amount-based position discount with the value to discount and the quantity still
	 * available for it; the constructor stores quantityLeft in quantity.
	 */
	public static class TRabatKwotowyDoNalozenia
	{
		public TPositionDiscount posDiscount = null;
		
		public INumber expectedValue = null; // Wartość jaką będziemy rabatowali
	    public INumber quantity = null; //Ilosc o ile jest zestaw
	    
	    public TRabatKwotowyDoNalozenia(TPositionDiscount posDiscount, INumber expectedValue, INumber quantityLeft)
	    {
	    	this.posDiscount = posDiscount;
	    	this.expectedValue = expectedValue;
	    	this.quantity = quantityLeft;
	    }
	}
	
	/**
	 * klasa posrednia, zapewniająca wygodny dostep do wartości ilości, indeksu, ceny i id produktu
	 */
	static class TLoyaltyProduct {
		/**
		 * Stays -1 when a constructor without a position is used; type likewise stays -1 unless
		 * given.
		 */
		private int productPosition = -1;
		private INumber price = null;
		private UdrIdentifier productId = null;
		INumber quantity = null;
		/**
		 * Null until setQuantityDiscounted is called; nothing in this class uses it beyond storing
		 * it.
		 */
		private INumber quantityDiscounted = null;
		private int type = -1;
		INumber rulePrice = null;
		private INumber quantityRequired = null; // tu możemy przechować w zależności od litery liczbę sztuk, które muszą pojawić się na kwicie
		
		/**
		 * Chains to the basic constructor and then sets type and quantityRequired, which the basic
		 * constructors leave at their defaults.
		 */
		TLoyaltyProduct(UdrIdentifier productId, int productPosition, INumber price, INumber quantity, INumber rulePrice, int type, INumber quantityRequired)
		{
			this(productId, productPosition, price, quantity, rulePrice);
			this.type = type;
			this.quantityRequired = quantityRequired;
		}
		
		TLoyaltyProduct(UdrIdentifier productId, INumber price, INumber quantity, INumber rulePrice, int type, INumber quantityRequired)
		{
			this(productId, price, quantity, rulePrice);
			this.type = type;
			this.quantityRequired = quantityRequired;
		}
		TLoyaltyProduct(UdrIdentifier productId, int productPosition, INumber price, INumber quantity, INumber rulePrice)
		{
			this.productPosition = productPosition;
			this.price = price;
			this.productId = productId;
			this.quantity = quantity;
			this.rulePrice = rulePrice;
		}
		
		TLoyaltyProduct(UdrIdentifier productId, INumber price, INumber quantity, INumber rulePrice)
		{
			this.price = price;
			this.productId = productId;
			this.quantity = quantity;			
			this.rulePrice = rulePrice;
		}
		
		INumber getRulePrice() {
			return rulePrice;
		}


		INumber getQuantity() {
			return quantity;
		}
		
		void setQuantity(INumber quantity) {
			this.quantity = quantity;
		}

		UdrIdentifier getProductId() {
			return productId;
		}


		int getProductPosition()
		{
			return productPosition;
		}
		
		INumber getPrice()
		{
			return price;
		}


		INumber getQuantityDiscounted() {
			return quantityDiscounted;
		}


		void setQuantityDiscounted(INumber quantityDiscounted) {
			this.quantityDiscounted = quantityDiscounted;
		}


		int getType() {
			return type;
		}

		public INumber getQuantityRequired() {
			return quantityRequired;
		}

		public void settQuantityRequired(INumber quantityRequired) {
			this.quantityRequired = quantityRequired;
		}

		/**
		 * Replaces quantity with the difference; nothing here keeps it from going below zero.
		 */
		void substractQuantity(INumber q)
		{
			this.quantity = this.quantity.subtract(q);
		}
		
		// funkcja sprawdzająca czy dana pozycja spełnia warunek na lini danego typu (określonego literą), oraz czy jest odpowiednio dużo sztuk na kwicie (pełen zestaw).
		// funkcja stworzona by móc precyzyjnie określić czy dana linia powinna być jeszcze uwzględniana, czy już wycofana, z racji braku "pełnego zestawu", czy nie
		public boolean checkPozycjaSpelniona(int lineTypeInt)
		{
			// jak linia ma przypisany typ (literkę), sprawdzamy czy dana linia jest zgodna z poszukiwanym typem
			if ( (this.type == lineTypeInt) && 
			     (this.quantityRequired != null) && this.quantityRequired.isPositive()
			   ) 
			{ 
				// jeżeli znajdujemy się na liscie to dla porządku sprawdźmy jeszcze czy jest wystarczająco dużo sztuk na liście
				if (this.quantity.compareTo(this.quantityRequired) >= 0)
					return true;
				else
					return false;
			}
			else
			{
				// Reached when type differs from lineTypeInt or quantityRequired is null or not
				// positive; e.g. type 2, quantityRequired 3 and quantity 4 give true for line type
				// 2 but false for line type 1.
				return false;
			}
		}

	}
}

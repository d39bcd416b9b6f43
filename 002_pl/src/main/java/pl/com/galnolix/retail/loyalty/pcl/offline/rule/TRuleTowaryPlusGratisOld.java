/*
 * Computes a "goods plus free items" discount for one web loyalty rule across the lines of a
 * receipt held by an ILoyaltyDiscountSetter. check validates the rule and should be called first.
 * calculate matches receipt lines against the rule's product list and sorts them into trigger,
 * discounted and dual-role lists. It counts how many times the trigger condition (number1) is met
 * and gives number2 free units per fulfilment, cheapest products first. It then turns the per-line
 * free quantities into rate or value discounts, registers them on the discount setter, and zeroes
 * the consumed quantities in the shared TPCLPruductUsedController, so later rules see only what is
 * left.
 */
package pl.com.galnolix.retail.loyalty.pcl.offline.rule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.discount.TDiscountFactory;
import pl.com.galnolix.retail.loyalty.ELoyaltyException;
import pl.com.galnolix.retail.loyalty.ILoyaltyDiscountSetter;
import pl.com.galnolix.retail.loyalty.IWebLoyaltyDiscountRule;
import pl.com.galnolix.retail.loyalty.TLoyaltyRuleCalculated;
import pl.com.galnolix.retail.loyalty.TPozycjaDoRabatuKwotowego;
import pl.com.galnolix.retail.loyalty.TRoznicaWWartosciRabatu;
import pl.com.galnolix.retail.loyalty.TWebProductDiscountRule;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLDiscountFactory;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLPruductUsedController;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPCLoyaltyDefaultFunction;
import pl.com.galnolix.retail.loyalty.pcl.rule.TPositionDiscount;
import pl.com.galnolix.retail.loyalty.pcl.rule.TWebLoyaltyFactory;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Holds only static members and is package-private, so the rule logic is reached solely through
 * check and calculate from this package.
 */
class TRuleTowaryPlusGratisOld {
	
    /**
     * Returns false when number1 or number2 is missing or zero, or when the rule lists no
     * products. calculate uses number1 as a modulo divisor through asInt(), and number2 as the
     * count of free units per fulfilment.
     */
    public static boolean check( IWebLoyaltyDiscountRule webRule, IEventJournal eventJournal ) {
    	
		boolean result = true;
		
		// This failure only clears result instead of returning, so the product-list check below
		// still runs and can log its own warning for the same rule.
		if ( webRule.getNumber1() == null || webRule.getNumber1().isZero() || webRule.getNumber2() == null || webRule.getNumber2().isZero() ) {
			eventJournal.logEvent( Level.SEVERE, 
					"Błędna definicja reguły o id = " + webRule.getRuleId() );
			result = false;
		}

		// An empty product list returns at once, because no receipt line could match and calculate
		// would have nothing to count.
		if ( webRule.getProductList().size() == 0 ) {
			eventJournal.logEvent( Level.WARNING, "Brak zdefiniowanych towarów dla reguły o id: " + webRule.getRuleId() );
			return false;
		}
		
    	return result;
    }
    
	/**
	 * getInt1() == 1 selects the package-counting path; any other value selects the iterative
	 * path. getInt2() == 1 enables the extra reallocation stage, unless getInt3() is 0. getInt3()
	 * picks the discount form: 0 gives a rate, 1 and 2 give value discounts. Returns an empty
	 * TLoyaltyRuleCalculated when the lists cannot form a fulfilment. Otherwise it returns one
	 * holding a single description if any line was discounted.
	 */
	public static TLoyaltyRuleCalculated calculate( 
			IWebLoyaltyDiscountRule webRule, 
			ILoyaltyDiscountSetter discountSetter, 
			TPCLPruductUsedController productUsedController, 
			IEventJournal eventJournal ) throws UdrException, ELoyaltyException {

		// Receives at most one description, added only when flaga is set after the per-line stage.
		ArrayList ruleDescriptions = new ArrayList();
		
		// Collects rounding differences reported by obliczRozniceWRabatachKwotowych for value
		// discounts, filled only when the reallocation stage is off.
		ArrayList<TRoznicaWWartosciRabatu> differences = new ArrayList<TRoznicaWWartosciRabatu>();
		
		boolean podzielPrzezIlosci = (webRule.getInt1() == 1);
		boolean stosujPrzydzielonyRabat = (webRule.getInt2() == 1);
		// package2 is the number of free units handed out per fulfilment of the trigger condition.
		INumber package2 = webRule.getNumber2();
		// rulePackage is how many trigger slots one fulfilment needs: distinct product codes on
		// the iterative path, or trigger packages on the counting path.
		INumber rulePackage = webRule.getNumber1();
		ArrayList<TWebProductDiscountRule> productList = webRule.getProductList();
		
		// With the rate form (getInt3() == 0) the reallocation stage is always switched off,
		// whatever getInt2() says.
		if ( webRule.getInt3() == 0 ) {
			stosujPrzydzielonyRabat = false;
		}
		
		// Each list gets one entry per matching line. The entry carries the line index, base
		// price, available quantity from productUsedController, rule price, type and the required
		// trigger quantity.
		ArrayList<TWebLoyalty.TLoyaltyProduct> triggerList = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
		ArrayList<TWebLoyalty.TLoyaltyProduct> reduceValueList = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
		ArrayList<TWebLoyalty.TLoyaltyProduct> bothList = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
		
		for( int i = 0; i < discountSetter.getItemsCount(); i++ ) {
			
			// Towary wyzwalające i upustowe
			if ( !productUsedController.isMoreThanZero( i ) ) {
				// Lines whose remaining quantity in productUsedController is not above zero are
				// skipped, so units consumed by an earlier rule are not counted again.
				continue;
			}
			
			// Cancelled (storno) lines never take part as triggers or as discounted goods.
			if( discountSetter.isItemStorno( i ) ) {
				continue;
			}
			
			// The inner loop does not break on a match, so a product code listed twice in the rule
			// adds the same line to the lists twice.
			for (int z = 0; z < productList.size(); z++) {
				if (discountSetter.getItemProductCode(i).compareUdr(productList.get(z).getProductId()) == 0) {
					
					TWebProductDiscountRule discountRule = productList.get(z);
					// The base price stored here drives the price ordering used to pick which
					// products become free.
					INumber productPrice = discountSetter.getItemBasePrice(i);
					
					// A missing required quantity is treated as zero rather than null, because the
					// aggregation helpers and comparisons below need a number.
					INumber requiredQuantity = TNumbersFactory.ZERO;
					if (discountRule.getQuantity() != null) {
						requiredQuantity = discountRule.getQuantity();
					}
					
					// Types other than the three constants of LoyaltyProductType fall through the
					// switch and the line is ignored for that rule entry.
					switch( discountRule.getType() ) {
					
					
					// Trigger entries carry a zero rule price because they are only counted, never
					// discounted directly.
					case LoyaltyProductType.TRIGER:
						triggerList.add(new TWebLoyalty.TLoyaltyProduct( discountRule.getProductId(), 
								i, 
								productPrice, 
								TNumbersFactory.createNumber( productUsedController.get(i) ), 
								TNumbersFactory.ZERO, 
								discountRule.getType(),
								requiredQuantity ));
						break;
						
					case LoyaltyProductType.DISCOUNTED: 
							if( !discountSetter.isItemPriceOpenOrOnlyDiscountFromCard( i ) ) {
								// This continue resumes the loop over rule products, not the line
								// loop, so a line that cannot take a card discount is simply not
								// added for this entry.
								continue;
							}
							reduceValueList.add(new TWebLoyalty.TLoyaltyProduct( discountRule.getProductId(), 
									i, 
									productPrice, 
									TNumbersFactory.createNumber( productUsedController.get(i) ), 
									discountRule.getPrice(), 
									discountRule.getType(),
									requiredQuantity ));
						break;
						
					// A product that can be both trigger and discounted defaults its rule price to
					// zero when the rule gives none.
					case LoyaltyProductType.BOTH:
						INumber price =  TNumbersFactory.ZERO;
						
						if ( discountRule.getPrice() != null ) {
							price = discountRule.getPrice();
						}
						
						// A dual-role line that cannot take a card discount is still useful as a
						// trigger, so it is re-typed TRIGER with a zero rule price.
						if (!discountSetter.isItemPriceOpenOrOnlyDiscountFromCard(i)) {
							
							triggerList.add(new TWebLoyalty.TLoyaltyProduct( discountRule.getProductId(), 
									i, 
									productPrice, 
									TNumbersFactory.createNumber( productUsedController.get(i) ), 
									TNumbersFactory.ZERO, 
									LoyaltyProductType.TRIGER,
									requiredQuantity ));
							
						} else {
							
							// Lines that can be discounted keep their BOTH type, which later lets
							// them fill trigger slots and also receive free units.
							bothList.add(new TWebLoyalty.TLoyaltyProduct( discountRule.getProductId(), 
									i, 
									productPrice, 
									TNumbersFactory.createNumber( productUsedController.get(i) ), 
									price, 
									discountRule.getType(),
									requiredQuantity ));
							
						}
						
						break;
					}
					
				}
			}
			
		}
		
		// Without dual-role lines, a fulfilment needs at least one trigger line and at least one
		// discounted line; otherwise an empty result is returned and nothing on the receipt
		// changes.
		if ( bothList.isEmpty() ) {
			if ( reduceValueList.isEmpty() ) {
				return new TLoyaltyRuleCalculated();
			} else if ( triggerList.isEmpty() ) {
				return new TLoyaltyRuleCalculated();
			}
		}
				
		// Product code to quantity actually discounted, filled while spreading free units back
		// onto individual lines.
		HashMap<String, INumber> ilosciUpustzoneDlaProduktow = new HashMap<String, INumber>();
		// Product code to trigger units consumed by fulfilments; it decides which trigger lines
		// are later marked used and zeroed.
		HashMap<String, INumber> ilosciUzyteDlaProduktow = new HashMap<String, INumber>();
		// Product code to free units allocated, summed across all fulfilments before being spread
		// over lines.
		HashMap<String, INumber> ilosciKtoreBranoDoZliczeniaDlaProduktow = new HashMap<String, INumber>();
		// Per-line copies of discounted and dual-role entries that keep the line position; free
		// units per code are later distributed over them in list order.
		ArrayList<TWebLoyalty.TLoyaltyProduct> produktyKtoreBranoDoWyliczenia = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
		
		// Iterative path: each pass of the loop below claims one fulfilment by consuming trigger
		// quantities and allocating up to package2 free units, and it stops when neither condition
		// can be met.
		if ( !podzielPrzezIlosci ) { // standardowo
			
			// Trigger lines are merged per product code. The first line's object itself becomes
			// the aggregate and has later quantities added into it.
			HashMap<String, TWebLoyalty.TLoyaltyProduct> triggerProducts = new HashMap<String, TWebLoyalty.TLoyaltyProduct>();
			for( int i = 0; i < triggerList.size(); i++ ) {
				TWebLoyalty.TLoyaltyProduct product = triggerList.get( i );
				dodajIloscDoMapy( triggerProducts, product, product.getProductId().getHashCode() );	
			}		
			
			HashMap<String, TWebLoyalty.TLoyaltyProduct> discountedProductsMap = new HashMap<String, TWebLoyalty.TLoyaltyProduct>();
						
			for( int i = 0; i < reduceValueList.size(); i++ ) {
				TWebLoyalty.TLoyaltyProduct product = reduceValueList.get( i );
				dodajIloscDoMapy( discountedProductsMap, product, product.getProductId().getHashCode() );
				// The copy is taken right after the merge call, so it holds this line's own
				// quantity and position, not the growing aggregate.
				produktyKtoreBranoDoWyliczenia.add(new TWebLoyalty.TLoyaltyProduct(product.getProductId(), 
						product.getProductPosition(), 
						product.getPrice(), 
						product.quantity, 
						product.rulePrice, 
						product.getType(),
						product.getQuantityRequired()));
			}
			
			for( int i = 0; i < bothList.size(); i++ ) {
				TWebLoyalty.TLoyaltyProduct product = bothList.get( i );
				dodajIloscDoMapy( discountedProductsMap, product, product.getProductId().getHashCode() );
				produktyKtoreBranoDoWyliczenia.add(new TWebLoyalty.TLoyaltyProduct(product.getProductId(), 
						product.getProductPosition(), 
						product.getPrice(), 
						product.quantity, 
						product.rulePrice, 
						product.getType(),
						product.getQuantityRequired()));
			}
			
			// These position-less copies of the aggregates are what the loops consume, so the
			// per-line copies above keep their original quantities.
			ArrayList<TWebLoyalty.TLoyaltyProduct> discountedProducts = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
			for( TWebLoyalty.TLoyaltyProduct product : discountedProductsMap.values() ) {
				discountedProducts.add(new TWebLoyalty.TLoyaltyProduct(product.getProductId(), 
						product.getPrice(), 
						product.quantity, 
						product.rulePrice, 
						product.getType(), 
						product.getQuantityRequired()));
			}
			
			// Sorts by price descending, and every allocation loop walks from the end, so free
			// units go to the cheapest products first. Example: prices 8, 3 and 5 sort to 8, 5, 3
			// and allocation starts at 3.
			Collections.sort( discountedProducts, new Comparator<TWebLoyalty.TLoyaltyProduct>(){
				@Override
				public int compare(TWebLoyalty.TLoyaltyProduct arg0, TWebLoyalty.TLoyaltyProduct arg1) {
					return arg1.getPrice().compareTo( arg0.getPrice() );
				}
			} );
			
			// Each pass either continues after a successful fulfilment or breaks, so the loop ends
			// once no condition holds or no free units remain.
			boolean jestJakisWarunek = true;
			while(jestJakisWarunek) {
				
				// For this pass, maps each chosen code to the required quantity that the
				// fulfilment will deduct.
				HashMap<String, INumber> ilosciTriggeraDoOdjeciaUzyteWWarunku = new HashMap<String, INumber>();
				
				for( TWebLoyalty.TLoyaltyProduct triggerProduct : triggerProducts.values() ) {
					// Collects up to rulePackage distinct trigger codes that pass
					// checkPozycjaSpelniona. HashMap iteration order decides which codes are
					// picked when more qualify.
					if ( !triggerProduct.checkPozycjaSpelniona( LoyaltyProductType.TRIGER ) ) {
						continue;
					}
					
					ilosciTriggeraDoOdjeciaUzyteWWarunku.put(triggerProduct.getProductId().getHashCode(), 
							triggerProduct.getQuantityRequired());
					
					if ( ilosciTriggeraDoOdjeciaUzyteWWarunku.size() == rulePackage.asInt() ) {
						break;
					}
				}

				// Trigger-only fulfilment: package2 units are taken from the cheapest positive
				// aggregates, spilling over to the next product when one runs short. Example:
				// package2 = 3, the cheapest has 2 and the next has 5, so 2 units come from the
				// first and 1 from the second, which keeps 4.
				if ( ilosciTriggeraDoOdjeciaUzyteWWarunku.size() == rulePackage.asInt() ) {
			
					boolean znalezionoGratis = false;
					
					INumber ilosc = TNumbersFactory.createNumber( package2 );
					for( int i = discountedProducts.size() - 1; i >= 0; i-- ) {
						TWebLoyalty.TLoyaltyProduct product = discountedProducts.get( i );
						INumber quant = product.getQuantity();
						if ( !quant.isPositive() ) {
							continue;
						}
						
						// Set as soon as any positive quantity exists, so a fulfilment counts even
						// when fewer than package2 free units remain.
						znalezionoGratis = true;

						int porownanie = quant.compareTo( ilosc );
						
						if ( porownanie >= 0 ) {
							dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, ilosc, product.getProductId().getHashCode() );
							product.substractQuantity( ilosc );
							ilosc = TNumbersFactory.ZERO;
							break;
						} else {
							dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, quant, product.getProductId().getHashCode() );
							ilosc = ilosc.subtract( quant );
							product.setQuantity( TNumbersFactory.ZERO );
						}
						
					}
					
					// Trigger quantities are deducted and recorded only when a free unit was
					// actually given, so an unfulfilled pass consumes no triggers.
					if ( znalezionoGratis ) {
						
						Set<Map.Entry<String, INumber>> entrySet = ilosciTriggeraDoOdjeciaUzyteWWarunku.entrySet();
						for( Map.Entry<String, INumber> single : entrySet ) {
							dodajIloscDoMapy( ilosciUzyteDlaProduktow, single.getValue(), single.getKey() );
							
							TWebLoyalty.TLoyaltyProduct loyProd = triggerProducts.get( single.getKey() );
							loyProd.substractQuantity( single.getValue() );
						}
						
						continue;
					} else { // nie znaleziono gratisów
						// No discounted units are left, so further passes could not grant
						// anything.
						break;
					}
					
				}
				
				for( TWebLoyalty.TLoyaltyProduct discountedProduct : discountedProducts ) { //sprawdzamy czy zostaly gratisy i czy zostal minimalnie jeden produkt

					// The map may already hold fewer than rulePackage trigger codes; dual-role
					// aggregates passing the check fill the remaining slots.
					if ( !discountedProduct.checkPozycjaSpelniona( LoyaltyProductType.BOTH ) ) {
						continue;
					}
					
					ilosciTriggeraDoOdjeciaUzyteWWarunku.put(discountedProduct.getProductId().getHashCode(), 
							discountedProduct.getQuantityRequired());
					
					if ( ilosciTriggeraDoOdjeciaUzyteWWarunku.size() == rulePackage.asInt() ) {
						break;
					}
				}
								
				// Mixed fulfilment: at least one free unit must exist beyond what the trigger
				// slots consume. A dual-role product qualifies only with a surplus; for example,
				// quantity 4 with requirement 3 leaves 1 and qualifies, while quantity 3 leaves 0
				// and does not. A DISCOUNTED product qualifies with any positive quantity.
				if ( ilosciTriggeraDoOdjeciaUzyteWWarunku.size() == rulePackage.asInt() ) {
				
					boolean znalezionoWyzwalacz = false;
					for( int i = discountedProducts.size()-1; i >= 0; i-- ) {
						
						TWebLoyalty.TLoyaltyProduct discountedProduct = discountedProducts.get( i );
						
						if ( !discountedProduct.getQuantity().isPositive() ) {
							continue;
						}
						
						if ( discountedProduct.getType() == LoyaltyProductType.BOTH ) {
							INumber reqQuant = ilosciTriggeraDoOdjeciaUzyteWWarunku.get( discountedProduct.getProductId().getHashCode() );
							if( reqQuant == null ) {
								reqQuant = TNumbersFactory.ZERO;
							}
							INumber substract = discountedProduct.getQuantity().subtract( reqQuant );
							if ( substract.isPositive() ) { 
								znalezionoWyzwalacz = true;
								break;
							}
						} else if (discountedProduct.getType() == LoyaltyProductType.DISCOUNTED ) {
							znalezionoWyzwalacz = true;
							break;
						}
						
					}
					
					// Each slot's requirement is deducted from the trigger aggregate, or, when the
					// code is not a trigger, from the dual-role aggregate in discountedProducts
					// matched by code. The requirement is deducted before free units are
					// allocated, so a dual-role product cannot give away the units it uses as a
					// trigger.
					if ( znalezionoWyzwalacz ) {	
											
						Set<Map.Entry<String, INumber>> entrySet = ilosciTriggeraDoOdjeciaUzyteWWarunku.entrySet();
						for( Map.Entry<String, INumber> single : entrySet ) {
							
							TWebLoyalty.TLoyaltyProduct product = triggerProducts.get(single.getKey());
							
							TWebLoyalty.TLoyaltyProduct discountedProduct = null;
							if ( product == null ) {
								for( TWebLoyalty.TLoyaltyProduct prod : discountedProducts ) {
									if ( prod.getProductId().getHashCode().compareTo( single.getKey() ) == 0 ) {
										discountedProduct = prod;
										break;
									}
								}
							}
							
							if ( discountedProduct != null ) {
								product = discountedProduct;
							}
							
							if ( product != null ) {
								product.substractQuantity( single.getValue() );
							}
														
							dodajIloscDoMapy( ilosciUzyteDlaProduktow, single.getValue(), single.getKey() );
						}
						
						// Same cheapest-first allocation as in the trigger-only case, now run
						// after the slot quantities were deducted.
						INumber ilosc = TNumbersFactory.createNumber( package2 );
						for( int i = discountedProducts.size() - 1; i >= 0; i-- ) {
							
							TWebLoyalty.TLoyaltyProduct product = discountedProducts.get( i );
							INumber quant = product.getQuantity();
							if ( !quant.isPositive() ) {
								continue;
							}
							
							int porownanie = quant.compareTo( ilosc );
							
							if ( porownanie >= 0 ) {
								dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, ilosc, product.getProductId().getHashCode() );
								product.substractQuantity( ilosc );
								ilosc = TNumbersFactory.ZERO;
								break;
							} else {
								dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, quant, product.getProductId().getHashCode() );
								ilosc = ilosc.subtract( quant );
								product.setQuantity( TNumbersFactory.ZERO );
							}
							
						}
						
						continue;
					} else { // nie znaleziono gratisów
						break;
					}					
				}
				
				// Reached only when neither the trigger-only nor the mixed condition could be
				// filled in this pass.
				break;
			}
			
		} else {
			
			// Counting path: whole trigger packages are counted per code, fulfilments are computed
			// by division, and leftover packages can be completed with dual-role product packages.
			HashMap<String, TWebLoyalty.TLoyaltyProduct> triggerProducts = new HashMap<String, TWebLoyalty.TLoyaltyProduct>();
			for( int i = 0; i < triggerList.size(); i++ ) {
				TWebLoyalty.TLoyaltyProduct product = triggerList.get( i );
				dodajIloscDoMapy( triggerProducts, product, product.getProductId().getHashCode() );	
			}
			
			for( int i = 0; i < bothList.size(); i++ ) { // liste bothList tez wliczamy
				TWebLoyalty.TLoyaltyProduct product = bothList.get( i );
				// Dual-role entries are appended only after triggerProducts was built, so they are
				// not counted as triggers here. They are still covered by the later
				// trigger-marking loops and are reallocation targets.
				triggerList.add( product );
			}
			
			// Insertion order matters: it decides in which order packages are consumed when
			// trigger units are finally marked used.
			LinkedHashMap<String, TProduktyJeszczeNieWyzwolone> produktyJeszczeNieWyzwolone = new LinkedHashMap<String, TProduktyJeszczeNieWyzwolone>();
			
			INumber quantInt = TNumbersFactory.ZERO;
			INumber sztuki = TNumbersFactory.ZERO;
			// For each trigger aggregate, the number of whole packages is its quantity divided by
			// the rule quantity, and the remainder is ignored. Example: 7 units with rule quantity
			// 3 give 2 packages covering 6 units. Dual-role lines re-typed TRIGER are counted here
			// as well.
			for( TWebLoyalty.TLoyaltyProduct loyProd : triggerProducts.values() ) {
				for (int i = 0; i < productList.size(); i++) {
					if (loyProd.getProductId().getHashCode().equals(productList.get(i).getProductId().getHashCode())
							&& loyProd.getType() == LoyaltyProductType.TRIGER) {
						INumber ilosc = TNumbersFactory.createNumber(productList.get(i).getQuantity());
						
						INumber ileZmiesci[] = loyProd.getQuantity().divideAndRemainder(ilosc);
						
						quantInt = quantInt.add(ileZmiesci[0]);
						
						produktyJeszczeNieWyzwolone.put(loyProd.getProductId().getHashCode(), new TProduktyJeszczeNieWyzwolone(loyProd.getProductId().getHashCode(), 
								ileZmiesci[0], ileZmiesci[0].multiply(ilosc), ilosc));
						
						break;
					}
				}
				
			}
			
			// Example: 5 packages with rulePackage 2 and package2 1 give 2 fulfilments and 2 free
			// units, and 1 package is carried in quantInt to combine with dual-role packages
			// later.
			INumber sztukiWyzwolone[] = quantInt.divideAndRemainder(rulePackage); // sztukiWyzwolone[0] - ile razy zostal wyzwolony warunek
			sztuki = sztukiWyzwolone[0].multiply(package2);
			quantInt = sztukiWyzwolone[1];
			
			HashMap<String, TWebLoyalty.TLoyaltyProduct> discountedProductsMap =  new HashMap<String, TWebLoyalty.TLoyaltyProduct>();
			produktyKtoreBranoDoWyliczenia = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
			for( int i = 0; i < reduceValueList.size(); i++ ) {
				TWebLoyalty.TLoyaltyProduct product = reduceValueList.get( i );
				dodajIloscDoMapy( discountedProductsMap, product, product.getProductId().getHashCode() );
				produktyKtoreBranoDoWyliczenia.add(new TWebLoyalty.TLoyaltyProduct(product.getProductId(), 
						product.getProductPosition(), 
						product.getPrice(), 
						product.quantity, 
						product.rulePrice, 
						product.getType(),
						product.getQuantityRequired()));
			}
			
			for( int i = 0; i < bothList.size(); i++ ) {
				TWebLoyalty.TLoyaltyProduct product = bothList.get( i );
				dodajIloscDoMapy( discountedProductsMap, product, product.getProductId().getHashCode() );
				produktyKtoreBranoDoWyliczenia.add(new TWebLoyalty.TLoyaltyProduct(product.getProductId(), 
						product.getProductPosition(), 
						product.getPrice(), 
						product.quantity, 
						product.rulePrice, 
						product.getType(),
						product.getQuantityRequired()));
			}
			
			ArrayList<TWebLoyalty.TLoyaltyProduct> discountedProducts = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
			for( TWebLoyalty.TLoyaltyProduct product : discountedProductsMap.values() ) {
				discountedProducts.add(new TWebLoyalty.TLoyaltyProduct(product.getProductId(), 
						product.getPrice(), 
						product.quantity, 
						product.rulePrice, 
						product.getType(),
						product.getQuantityRequired()));
			}
			
			Collections.sort( discountedProducts, new Comparator<TWebLoyalty.TLoyaltyProduct>(){
				@Override
				public int compare(TWebLoyalty.TLoyaltyProduct arg0, TWebLoyalty.TLoyaltyProduct arg1) {
					return arg1.getPrice().compareTo( arg0.getPrice() );
				}
			} );
			
			
			// Running total of free units granted; it later decides how many trigger packages are
			// marked consumed.
			INumber ileGratisJuzPrzydzielonych = TNumbersFactory.ZERO;
			// Allocates the counted free units cheapest first. Units beyond the total discounted
			// quantity are not carried further.
			if ( !sztuki.isZero() ) {
				for( int i = discountedProducts.size() - 1; i >= 0; i-- ) {
					
					TWebLoyalty.TLoyaltyProduct product = discountedProducts.get( i );
					
					int porownanie = product.quantity.compareTo( sztuki );
					if ( porownanie >= 0 ) {
						product.setQuantity( product.getQuantity().subtract( sztuki ) );
						dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, sztuki, product.getProductId().getHashCode() );
						ileGratisJuzPrzydzielonych = ileGratisJuzPrzydzielonych.add( sztuki );
						sztuki = TNumbersFactory.ZERO;
						break;
					} else {
						INumber przydzielona = TNumbersFactory.createNumber( product.getQuantity() );
						dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, przydzielona, product.getProductId().getHashCode() );
						ileGratisJuzPrzydzielonych = ileGratisJuzPrzydzielonych.add( przydzielona );
						product.setQuantity( TNumbersFactory.ZERO );
						sztuki = sztuki.subtract( przydzielona );
					}
						
				}
			}
			
			// Maps each product code to its rule definition; when a code appears twice, the later
			// definition wins.
			HashMap<String, TWebProductDiscountRule> mapWszystkichDefinicjiReguly = new HashMap<String, TWebProductDiscountRule>();
			
			for( int i = 0; i < productList.size(); i++ ) {
				
				mapWszystkichDefinicjiReguly.put(productList.get(i).getProductId().getHashCode(), productList.get( i ));
			}
			
			// Leftover dual-role quantity is turned into extra trigger packages one at a time.
			// Each time quantInt reaches a multiple of rulePackage, package2 more free units are
			// allocated and the counter restarts. Free units may come from the same product, which
			// shrinks the quantity the while condition checks. Example: quantInt 1, rulePackage 2
			// and a dual-role product with 4 units and requirement 2: the first package makes
			// quantInt 2 and triggers an allocation, and the second package leaves quantInt at 1.
			for( int i = 0; i < discountedProducts.size(); i++ ) {
				
				TWebLoyalty.TLoyaltyProduct product = discountedProducts.get( i );	
				
				if ( product.getQuantity().isZero() ) {
					continue;
				}
				
				if ( product.getType() == LoyaltyProductType.TRIGER ) {
					continue;
				}
				
				if ( product.getType() == LoyaltyProductType.BOTH ) {
					
					if (mapWszystkichDefinicjiReguly.containsKey(product.getProductId().getHashCode())) {	
					
						TWebProductDiscountRule ilosciReguly = mapWszystkichDefinicjiReguly.get(product.getProductId().getHashCode());
						INumber requiredTriggerQuantity = ilosciReguly.getQuantity();
						
						while ( product.getQuantity().subtract( requiredTriggerQuantity ).isPositive() || 
								product.getQuantity().subtract( requiredTriggerQuantity ).isZero() ) {
							product.setQuantity( product.getQuantity().subtract( requiredTriggerQuantity ) );
							
							
							quantInt = quantInt.add( TNumbersFactory.ONE ); 
							
							dodajProduktyDoMapyJeszczeNieWyzwolonych(produktyJeszczeNieWyzwolone, product, TNumbersFactory.ONE, requiredTriggerQuantity);
							
							if ( quantInt.asInt() != 0 && (quantInt.asInt() % rulePackage.asInt() == 0) ) {
								
								INumber ilosc = TNumbersFactory.createNumber( package2 );
								for( int j = discountedProducts.size()-1; j >= 0; j-- ) {
									TWebLoyalty.TLoyaltyProduct product4gratis = discountedProducts.get( j );
									if ( product4gratis.getQuantity().isZero() ) {
										continue;
									}
									
									int porownanie = product4gratis.getQuantity().compareTo( ilosc );
									if ( porownanie >= 0 ) {
										dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, TNumbersFactory.createNumber( ilosc ), product4gratis.getProductId().getHashCode());
										product4gratis.setQuantity( product4gratis.getQuantity().subtract( ilosc ) );
										ileGratisJuzPrzydzielonych = ileGratisJuzPrzydzielonych.add( ilosc );
										ilosc = TNumbersFactory.ZERO;
										break;
									} else {
										ilosc = ilosc.subtract( product4gratis.getQuantity() );
										dodajIloscDoMapy( ilosciKtoreBranoDoZliczeniaDlaProduktow, product4gratis.getQuantity(), product4gratis.getProductId().getHashCode());
										ileGratisJuzPrzydzielonych = ileGratisJuzPrzydzielonych.add( product4gratis.getQuantity() );
										product4gratis.setQuantity( TNumbersFactory.ZERO );
									}
										
								}
								
								quantInt = TNumbersFactory.ZERO;
							}
														
							
						}
						
					}
				}
			}
			
			
			
			// Trigger packages to consume equal the free-unit groups, rounded up, times
			// rulePackage. Example: 5 free units with package2 2 give 2 groups with remainder 1,
			// so 3 groups; with rulePackage 3 that is 9 packages. Fewer free units than package2
			// still consume rulePackage packages.
			INumber sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo = TNumbersFactory.ZERO;
			
			if ( ileGratisJuzPrzydzielonych.isPositive() ) {
				INumber ileGratisow[] = ileGratisJuzPrzydzielonych.divideAndRemainder( package2 );
				if( ileGratisow[0].isPositive() ) {
					if ( ileGratisow[1].isPositive() ) {
						sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo = ileGratisow[0].add( TNumbersFactory.ONE ).multiply( rulePackage );
					} else if ( ileGratisow[1].isZero() ) {
						sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo = ileGratisow[0].multiply( rulePackage );
					}
				} else if ( ileGratisow[0].isZero() ) {
					sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo = rulePackage;
				}
				
				INumber iloscUzyteDoNaliczeniaUpustu = TNumbersFactory.ZERO;
				// Packages are consumed in insertion order, and each consumed package records its
				// rule quantity of units as used. Example: 3 packages needed and the first entry
				// has 2 packages of 3 units, giving 6 units used; the next entry, with rule
				// quantity 2, then gives 2 units for the last package.
				for( TProduktyJeszczeNieWyzwolone single : produktyJeszczeNieWyzwolone.values() ) {
				
					if ( single.getIloscPaczek().compareTo( sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo ) >= 0 ) {
						
						iloscUzyteDoNaliczeniaUpustu = sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo.multiply( single.getQuantityFromRule() );
						single.setIloscPaczek( single.getIloscPaczek().subtract( sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo ) );
						single.setQuantity( single.getQuantity().subtract( iloscUzyteDoNaliczeniaUpustu ) );
						
						dodajIloscDoMapy( ilosciUzyteDlaProduktow, iloscUzyteDoNaliczeniaUpustu, single.getHashCode() );
						sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo = TNumbersFactory.ZERO;
						
						break;
					} else {
						
						iloscUzyteDoNaliczeniaUpustu = single.getIloscPaczek().multiply( single.getQuantityFromRule() );
						sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo = sztukiJeszczeNieWyzwoloneMoznaPrzydzielicGratisowo.subtract( single.getIloscPaczek());
						dodajIloscDoMapy( ilosciUzyteDlaProduktow, iloscUzyteDoNaliczeniaUpustu, single.getHashCode() );
						single.setQuantity( TNumbersFactory.ZERO );
						single.setIloscPaczek( TNumbersFactory.ZERO );
					}
					
				}
			}
				
		}
		
		// Spreads each code's free units over that code's lines in list order, giving each line
		// the lesser of its quantity and what remains. Example: 3 free units over lines of 2 and 4
		// units give 2 and then 1.
		ArrayList<TWebLoyalty.TLoyaltyProduct> discountedProducts = new ArrayList<TWebLoyalty.TLoyaltyProduct>();
		Set<Map.Entry<String, INumber>> setPoBadaniuStanowZuzyciaIstarychMap = ilosciKtoreBranoDoZliczeniaDlaProduktow.entrySet();
		for( Map.Entry<String, INumber> entry : setPoBadaniuStanowZuzyciaIstarychMap ) {
			String code = entry.getKey();
			INumber quant = entry.getValue();
			for( int i = 0; i < produktyKtoreBranoDoWyliczenia.size(); i++ ) {
				if( code.equals(produktyKtoreBranoDoWyliczenia.get( i ).getProductId().getHashCode())) {
					TWebLoyalty.TLoyaltyProduct product = produktyKtoreBranoDoWyliczenia.get( i );
					// When the line quantity equals the remainder, the line quantity is taken,
					// which equals the remainder anyway.
					INumber quantity = produktyKtoreBranoDoWyliczenia.get( i ).getQuantity().subtract( quant ).isPositive() ? quant : produktyKtoreBranoDoWyliczenia.get( i ).getQuantity();
					product.setQuantityDiscounted( quantity );
					discountedProducts.add(product);
					dodajIloscDoMapy( ilosciUpustzoneDlaProduktow, quantity, code );
					quant = quant.subtract( quantity );
					if ( quant.isZero() || quant.isNegative() ) {
						break;
					}
				}
			}
		}
		
		// Shortfall between requested and actually realised value discounts, later added to the
		// amount reallocated over trigger lines.
		INumber sumPrzydzielonychRabatow = TNumbersFactory.ZERO;
		// Line position to the discount it will receive; a later entry for the same position
		// replaces the earlier one.
		HashMap<Integer, IDiscount> liniowePrzydzielonePozycje = new HashMap<Integer, IDiscount>();
		// Per code, the amount that the reallocation stage spreads over remaining trigger lines.
		HashMap<String, INumber> nieskorygowanyRabatKwotowyPrzydzielonyProduktom = new HashMap<String, INumber>();
		boolean flaga = false;
		
		HashSet<Integer> jakieIndeksySieWyzwolily = new HashSet<Integer>();
		
		// Target total: price times discounted quantity over all discounted lines, compared later
		// with what was actually given.
		INumber sumaRabatowJezeliWyzwolilySie = TNumbersFactory.ZERO; 
		
		for ( int i = 0; i < discountedProducts.size(); i++ ) {
			
			INumber quantDiscounted = TNumbersFactory.ZERO;
			if (ilosciUpustzoneDlaProduktow.containsKey(discountedProducts.get(i).getProductId().getHashCode())) {
				quantDiscounted = discountedProducts.get(i).getQuantityDiscounted();
			}
			
			// Lines whose share of free units came out as zero are not touched and are not marked
			// used.
			if( quantDiscounted.isZero() ) { // ile rabatowanych powinno 0 w niektorych przypadkach
				continue;
			}
			
			// Separates lines whose entire quantity is free from lines where only part of the
			// units are free.
			boolean trueEqualsDiscounted = quantDiscounted.subtract( discountSetter.getItemQuantity(
					discountedProducts.get( i ).getProductPosition() ) ).isZero();
			if ( trueEqualsDiscounted ) {
				
				INumber rulePriceToDiscount = TNumbersFactory.ZERO;
				// Per-unit amount produced by TPCLoyaltyRuleTools.calculatePrice for this line,
				// shared by the value forms.
				INumber priceToDiscount = TPCLoyaltyRuleTools.calculatePrice(webRule, discountSetter, discountedProducts, i);
				
				IDiscount iDiscount = null;
				
				switch (webRule.getInt3()) {
				
				// The rate form uses the entry's rule price directly as the rate.
				case 0:
					rulePriceToDiscount = discountedProducts.get( i ).getRulePrice();
					liniowePrzydzielonePozycje.put( discountedProducts.get( i).getProductPosition(),
							TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.RATE, rulePriceToDiscount ) );
					break;
					
				// The value is the price minus the calculated amount, times the entry's quantity.
				// Example: price 10, amount 2 and quantity 3 give 24. Form 2 below computes the
				// same value for whole lines.
				case 1:
					INumber newPrice = discountedProducts.get( i ).getPrice().subtract( priceToDiscount ).multiply( discountedProducts.get( i ).getQuantity());
					iDiscount = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, newPrice );
					liniowePrzydzielonePozycje.put( discountedProducts.get( i).getProductPosition(), iDiscount );
					break;
					
				case 2:
					INumber discountToApply = discountedProducts.get( i ).getPrice().subtract( priceToDiscount ).multiply( discountedProducts.get( i ).getQuantity());
					iDiscount = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, discountToApply );
					liniowePrzydzielonePozycje.put( discountedProducts.get( i).getProductPosition(), iDiscount );
					break;
				}
				
				
				// In reallocation mode the calculated amount times the free units is queued for
				// spreading over triggers, and the full price times the free units goes into the
				// target total.
				if (stosujPrzydzielonyRabat) {
					INumber iloscRobocza = priceToDiscount.multiply(quantDiscounted);
					dodajIloscDoMapy(nieskorygowanyRabatKwotowyPrzydzielonyProduktom, iloscRobocza, discountedProducts.get( i ).getProductId().getHashCode() );
					
					sumaRabatowJezeliWyzwolilySie = sumaRabatowJezeliWyzwolilySie.add( discountedProducts.get( i ).getPrice().multiply( quantDiscounted ) );
				}
				
				// The whole line is consumed, so no later rule can reuse its units.
				productUsedController.setAvailableQuantity( discountedProducts.get( i ).getProductPosition(), TNumbersFactory.ZERO );
				
			} else {
			
				// Partial line: only quantDiscounted of its units are free, so the discount is
				// spread over all units of the line.
				boolean isTypeTrigAndBase = discountedProducts.get( i ).getType() == LoyaltyProductType.BOTH ? true :false;
				
				INumber kwotaRabatuPrzydzielonaPozycji = TPCLoyaltyRuleTools.calculatePrice(webRule, 
						discountSetter, discountedProducts, i);
				
				INumber priceOroginal = discountSetter.getPrice( discountedProducts.get( i ).getProductPosition() );
				INumber ileJestSzuktPrzyProdukcie = discountSetter.getItemQuantity(discountedProducts.get( i ).getProductPosition());
				
				// For a dual-role line in reallocation mode that has more units than are free, the
				// per-unit amount switches to the current line price.
				if (stosujPrzydzielonyRabat && isTypeTrigAndBase && 
						ileJestSzuktPrzyProdukcie.compareTo(quantDiscounted) > 0) {
					if (webRule.getInt3() == 1 ||
							webRule.getInt3() == 2 ) {
						kwotaRabatuPrzydzielonaPozycji = TNumbersFactory.createNumber(priceOroginal);
					} else if (webRule.getInt3() == 0 ) {
						kwotaRabatuPrzydzielonaPozycji = TNumbersFactory.ZERO;
					}
				}
				
				// New unit price once the free units are removed and the rest is spread over the
				// whole line, rounded down to two decimals. Example: price 10, 3 units, 1 free and
				// amount 0 give (30 − 10) / 3 = 6.66.
				INumber przypiszPrzeliczonaKwote2 = priceOroginal.multiply(ileJestSzuktPrzyProdukcie)
						.subtract(discountedProducts.get( i ).getPrice().subtract(kwotaRabatuPrzydzielonaPozycji).multiply(quantDiscounted))
						.divide(discountSetter.getItemQuantity(
						discountedProducts.get( i ).getProductPosition()), 2, INumber.ROUNDING_MODE.DOWN);
				
				switch ( webRule.getInt3() ) {
				
				// The rate is the reduction from the base price as a percentage, rounded to four
				// decimals before scaling. Example: base 10 and new price 6.66 give 0.334, a rate
				// of 33.4.
				case 0:
					INumber cena = TNumbersFactory.ZERO;						
					INumber itemBasePrice = discountSetter.getItemBasePrice( discountedProducts.get( i ).getProductPosition() );		
					INumber ustaloanaCena = itemBasePrice.subtract(przypiszPrzeliczonaKwote2);
					INumber pol = ustaloanaCena.divide( itemBasePrice, 4, INumber.ROUNDING_MODE.HALF_UP);
					INumber rabat = pol.multiply( TNumbersFactory.HUNDRED );
					cena = rabat;
					liniowePrzydzielonePozycje.put( discountedProducts.get( i).getProductPosition(),
							TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.RATE, cena ) );
					
					break;
					
				case 1:

					INumber kwotaPrzydzielonego = null;
					
					// A dual-role line with units left over gets the spread unit price times the
					// free units. Other cases use price minus amount times the free units.
					if (stosujPrzydzielonyRabat && isTypeTrigAndBase) {
						
						if (ileJestSzuktPrzyProdukcie.compareTo(quantDiscounted) > 0) {
							kwotaPrzydzielonego = quantDiscounted.multiply(przypiszPrzeliczonaKwote2);
						} else {
							kwotaPrzydzielonego = discountedProducts.get( i ).getPrice().subtract(kwotaRabatuPrzydzielonaPozycji)
									.multiply(TNumbersFactory.createNumber(quantDiscounted));
						}
						
					} else {
						kwotaPrzydzielonego =  discountedProducts.get( i ).getPrice().subtract(kwotaRabatuPrzydzielonaPozycji)
								.multiply(TNumbersFactory.createNumber(quantDiscounted));
					}
					
					liniowePrzydzielonePozycje.put( discountedProducts.get( i).getProductPosition(),
							TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, kwotaPrzydzielonego ) );
				
					break;
				
				case 2:
					
					INumber kwotaPrzydzielonego2 = null;
					
					// Unlike form 1, the spread unit price is subtracted instead of the calculated
					// amount, and the result is multiplied by the entry's full quantity.
					if (stosujPrzydzielonyRabat && isTypeTrigAndBase) {
						
						if (ileJestSzuktPrzyProdukcie.compareTo(quantDiscounted) > 0) {
							kwotaPrzydzielonego2 = quantDiscounted.multiply(przypiszPrzeliczonaKwote2);
						} else {
							kwotaPrzydzielonego2 =  discountedProducts.get( i ).getPrice().subtract(przypiszPrzeliczonaKwote2)
									.multiply(discountedProducts.get( i ).getQuantity());
						}
					} else {
						kwotaPrzydzielonego2 =  discountedProducts.get( i ).getPrice().subtract(przypiszPrzeliczonaKwote2)
								.multiply(discountedProducts.get( i ).getQuantity());
					}
					
					liniowePrzydzielonePozycje.put( discountedProducts.get( i).getProductPosition(),
							TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, kwotaPrzydzielonego2 ) );
				
					break;
				}
				

				// Only non-dual-role lines feed the reallocation amounts here; dual-role lines
				// were already reset to the current price above.
				if ( stosujPrzydzielonyRabat && !isTypeTrigAndBase) {
					INumber iloscrobocza = kwotaRabatuPrzydzielonaPozycji.multiply(quantDiscounted);
					dodajIloscDoMapy( nieskorygowanyRabatKwotowyPrzydzielonyProduktom, iloscrobocza, discountedProducts.get( i ).getProductId().getHashCode() );
				}
				if (stosujPrzydzielonyRabat) {
					sumaRabatowJezeliWyzwolilySie = sumaRabatowJezeliWyzwolilySie.add(discountedProducts.get(i).getPrice()
							.multiply(quantDiscounted).round(2));
				}
				
				// The line's units that did not become free are subtracted from the used trigger
				// units recorded for the code, because they stay on this already-consumed line.
				if(ilosciUzyteDlaProduktow.containsKey(discountedProducts.get( i ).getProductId().getHashCode())) {
					odejmijIlosciZMapy(ilosciUzyteDlaProduktow, discountSetter.getItemQuantity(discountedProducts.get( i ).getProductPosition()).subtract(quantDiscounted), 
						discountedProducts.get( i ).getProductId().getHashCode());
				}

				// Even a partly free line is consumed entirely, so its remaining units cannot
				// trigger another rule.
				productUsedController.setAvailableQuantity( discountedProducts.get( i ).getProductPosition(), TNumbersFactory.ZERO );
			}
			
			// Every discounted line is flagged as used by a web rule, and its position is recorded
			// so it can be dropped from the trigger list.
			int productPosition = discountedProducts.get( i ).getProductPosition();
			discountSetter.setUsedWebRule(productPosition, true);
			
			jakieIndeksySieWyzwolily.add(productPosition);
			flaga = true;
		}
		
		// Drops the first trigger-list entry found at each discounted position. The break right
		// after remove avoids a ConcurrentModificationException from the enhanced for loop.
		for( Integer in : jakieIndeksySieWyzwolily ) {
			
			for( TWebLoyalty.TLoyaltyProduct product : triggerList ) {
				
				if ( in.compareTo( product.getProductPosition() ) == 0 ) {
					triggerList.remove( product );
					break;
				}
				
			}
			
		}
		
		// Each remaining trigger line whose code has recorded used units is marked used and
		// zeroed, and the line's available quantity is deducted from the record. Example: 5 units
		// recorded and 3 available leave 2 for the next line of that code.
		for (TWebLoyalty.TLoyaltyProduct product : triggerList) {
			
			if (ilosciUzyteDlaProduktow.containsKey(product.getProductId().getHashCode())) {
				INumber uzyteDokupienia = ilosciUzyteDlaProduktow.get(product.getProductId().getHashCode());	
				INumber dostepneWyzwalajace = productUsedController.get(product.getProductPosition()); 

				if (uzyteDokupienia.isPositive() && dostepneWyzwalajace.isPositive()) {
					discountSetter.setUsedWebRule(product.getProductPosition(), true);
					
					if ( dostepneWyzwalajace.compareTo( uzyteDokupienia ) >= 0 ) {
						odejmijIlosciZMapy( ilosciUzyteDlaProduktow, uzyteDokupienia, product.getProductId().getHashCode() );
					} else {
						odejmijIlosciZMapy( ilosciUzyteDlaProduktow, dostepneWyzwalajace, product.getProductId().getHashCode() );
					}
					
					productUsedController.setAvailableQuantity( product.getProductPosition(), TNumbersFactory.ZERO);
				}
				
			}
		}
	 
		// On the iterative path, dual-role lines were never appended to triggerList, so their
		// trigger use is settled here with the same logic.
		if( !podzielPrzezIlosci ) {
			for( TWebLoyalty.TLoyaltyProduct bothProduct : bothList ) {
				
				if (ilosciUzyteDlaProduktow.containsKey(bothProduct.getProductId().getHashCode())) {
					INumber uzyteDokupienia = ilosciUzyteDlaProduktow.get(bothProduct.getProductId().getHashCode());	
					INumber dostepneWyzwalajace = productUsedController.get(bothProduct.getProductPosition()); 

					if (uzyteDokupienia.isPositive() && dostepneWyzwalajace.isPositive()) {
						discountSetter.setUsedWebRule(bothProduct.getProductPosition(), true);
						
						if ( dostepneWyzwalajace.compareTo( uzyteDokupienia ) >= 0 ) {
							odejmijIlosciZMapy( ilosciUzyteDlaProduktow, uzyteDokupienia, bothProduct.getProductId().getHashCode() );
						} else {
							odejmijIlosciZMapy( ilosciUzyteDlaProduktow, dostepneWyzwalajace, bothProduct.getProductId().getHashCode() );
						}
						
						productUsedController.setAvailableQuantity( bothProduct.getProductPosition(), TNumbersFactory.ZERO);
					}
					
				}
				
			}
		}
		
		
		
		// oblicz rabat kwotowy
		INumber sumPrzydzielonychRabatow2 = TNumbersFactory.ZERO;
		
		// Applies the collected line discounts and sums what was actually granted, which becomes
		// the value reported in the rule description.
		Set<Map.Entry<Integer, IDiscount>> setLiniowychPrzydzielonychPozycji = liniowePrzydzielonePozycje.entrySet();
		
		for( Map.Entry<Integer, IDiscount> single : setLiniowychPrzydzielonychPozycji ) {
			Integer numerPozycji = single.getKey();
			IDiscount discount = single.getValue();
			
			switch ( discount.getType() ) {

			case RATE: 
				
				// A rate discount is applied directly, and the granted value is read back as base
				// value minus current value.
				TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule( webRule.getRuleId(),
						TNumbersFactory.ZERO, 
						discount, 
						"",
						ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED, 
						IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis); 

				discountSetter.addDiscount( numerPozycji, pclDiscount, true, true, true );
				sumPrzydzielonychRabatow2 = sumPrzydzielonychRabatow2.add( discountSetter.getItemBaseValue( numerPozycji ).subtract(discountSetter.getItemValue( numerPozycji )) );
				
				break;
				
			case VALUE: 
				
				// A value discount is split per unit over its single position by
				// obliczRabatKwotowyDoPozycji, using the setter's rounding method.
				ArrayList<TPozycjaDoRabatuKwotowego> listajednaPozycja = new ArrayList<TPozycjaDoRabatuKwotowego>();
				listajednaPozycja.add(new TPozycjaDoRabatuKwotowego(discountSetter, true, numerPozycji ));
				
				ArrayList<TPositionDiscount> positionsDiscount = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji( 
						listajednaPozycja, new ArrayList<>(), discount.getValue(), 
						discountSetter.getValueDiscountPriceRoundupMethod(), true );	
				
				INumber sumPrzydzielonychRabatow4 = TNumbersFactory.ZERO;
							
				for( TPositionDiscount rabatPozycji : positionsDiscount ) {
					INumber aktualnaCenasprPrzedDodaniaRabatu = discountSetter.getPrice(rabatPozycji.getIndex()).round( 2 );
					INumber bazowaCenaSprzedazy = discountSetter.getItemBasePrice(rabatPozycji.getIndex()).round( 2 );
					if (rabatPozycji.getValueDiscount().isZero()) {
						continue;
					}
					IDiscount iDisx = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, rabatPozycji.getValueDiscount() ); 

					pclDiscount = TPCLDiscountFactory.createItemRule( webRule.getRuleId(),
							rabatPozycji.getValueDiscount(), 
							iDisx, 
							"",
							ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
							IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
					
					discountSetter.addDiscount( rabatPozycji.getIndex(), pclDiscount, true, false, true );
					// Counts the rounded per-unit discount times the line quantity toward the
					// reported total.
					sumPrzydzielonychRabatow2 = sumPrzydzielonychRabatow2.add( rabatPozycji.getValueDiscount().multiply( discountSetter.getItemQuantity(
							rabatPozycji.getIndex())).round( 2 ) );
					sumPrzydzielonychRabatow4 = sumPrzydzielonychRabatow4.add(TPCLoyaltyRuleTools.calculateRealDiscountedValue(discountSetter, rabatPozycji.getIndex(),
							rabatPozycji.getQuantity(), aktualnaCenasprPrzedDodaniaRabatu, bazowaCenaSprzedazy));
					
				}
				
				// Without reallocation, any gap between the requested and realised amount is kept
				// as a difference record instead of being spread elsewhere.
				if ( !stosujPrzydzielonyRabat) {
					TRoznicaWWartosciRabatu roznica = TPCLoyaltyDefaultFunction.obliczRozniceWRabatachKwotowych(discountSetter.isSplitItemsByDiscountValue(), 
							sumPrzydzielonychRabatow4, discount.getValue(), listajednaPozycja);
					
					if (roznica != null) {
						differences.add(roznica);
					}
					
				}
				
				// A positive gap between requested and realised value is queued for reallocation.
				// Example: 10 requested and 9.99 realised add 0.01.
				INumber rabatKwotowyDoSystemu = discount.getValue().subtract(sumPrzydzielonychRabatow4);
				if (rabatKwotowyDoSystemu.isPositive()) {
					sumPrzydzielonychRabatow = sumPrzydzielonychRabatow.add(rabatKwotowyDoSystemu);
				}
				
				break;
			}
			
		}
		
		// CZESC DO PRZYDZIELENIA ' PRZYDZIELONEGO' RABATU
		
		if ( stosujPrzydzielonyRabat ) {
			
			// Total to reallocate: the queued per-code amounts plus the value gaps left by the
			// line discounts.
			INumber sumaIlosciUzytychProduktowDoPrzydzieleniaRabatu = TNumbersFactory.ZERO;
			Set<Map.Entry<String, INumber>> entrySetIterator = nieskorygowanyRabatKwotowyPrzydzielonyProduktom.entrySet();
			for ( Map.Entry<String, INumber> single : entrySetIterator ) {
				sumaIlosciUzytychProduktowDoPrzydzieleniaRabatu = sumaIlosciUzytychProduktowDoPrzydzieleniaRabatu.add( single.getValue() );
			}
			
			
			INumber sumarabatuDlaSystemu = sumaIlosciUzytychProduktowDoPrzydzieleniaRabatu.add(sumPrzydzielonychRabatow);
			ArrayList<TPozycjaDoRabatuKwotowego> listKwotowychRabatow = new ArrayList<TPozycjaDoRabatuKwotowego>();
			
			if( sumarabatuDlaSystemu.isPositive() ) {
			
				// Only remaining trigger lines that accept card discounts can absorb the
				// reallocated amount; with none, nothing is reallocated.
				for ( TWebLoyalty.TLoyaltyProduct good : triggerList ) {
					if ( discountSetter.isItemPriceOpenOrOnlyDiscountFromCard( good.getProductPosition()) ) {
						listKwotowychRabatow.add(new TPozycjaDoRabatuKwotowego( discountSetter, true, good.getProductPosition()));
					}
				}

				if( listKwotowychRabatow.size() > 0 ) {
				
					// Spreads the total over the target lines, applies each non-zero per-unit
					// discount and sums the rounded values.
					ArrayList<TPositionDiscount> rabaty = TPCLoyaltyRuleTools.obliczRabatKwotowyDoPozycji( 
							listKwotowychRabatow, new ArrayList<>(), 
							sumarabatuDlaSystemu, 
							discountSetter.getValueDiscountPriceRoundupMethod(), 
							true );	
					
					INumber sum = TNumbersFactory.ZERO;
					for (TPositionDiscount rabatPozycji : rabaty) {
						if (rabatPozycji.getValueDiscount().isZero()) {
							continue;
						}
						IDiscount iDisx = TDiscountFactory.createDiscountAdapter(IDiscount.DiscountType.VALUE, rabatPozycji.getValueDiscount());

						TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule(webRule.getRuleId(),
								rabatPozycji.getValueDiscount(),
								iDisx,
								"",
								ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
								IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);

						discountSetter.addDiscount(rabatPozycji.getIndex(), pclDiscount, true, false, true);
						INumber wartoscRabatu = rabatPozycji.getValueDiscount().multiply(discountSetter.getItemQuantity(rabatPozycji.getIndex())).round(2);

						sumPrzydzielonychRabatow2 = sumPrzydzielonychRabatow2.add(wartoscRabatu);
						sum = sum.add(wartoscRabatu);
					}
					
					// For the value forms, the target total is compared with the linear discount
					// values plus the reallocated sum; when they differ, one target line is
					// adjusted cent by cent.
					if ( webRule.getInt3() != 0 ) {
					
						INumber sumaRabatowDokladnie = TNumbersFactory.ZERO;
						Set<Map.Entry<Integer, IDiscount>> liniowePrzydzielonePozycjeKtoraDajemy = liniowePrzydzielonePozycje.entrySet();
						for(Map.Entry<Integer, IDiscount> singleJednakowy : liniowePrzydzielonePozycjeKtoraDajemy) {
							sumaRabatowDokladnie = sumaRabatowDokladnie.add(singleJednakowy.getValue().getValue());
						}
						
						sumaRabatowDokladnie = sumaRabatowDokladnie.add(sum);
						
						if ( sumaRabatowJezeliWyzwolilySie.compareTo(sumaRabatowDokladnie) != 0) {
							// Snapshot of discounted non-dual-role positions: quantity, current
							// price and getPriceChanged, the last stored in the basePrice field.
							HashMap<Integer, TProductInfo> nadcenyPierdlePuch = new HashMap<Integer, TProductInfo>();
						
							for (Map.Entry<Integer, IDiscount> singleJednakowy : liniowePrzydzielonePozycjeKtoraDajemy) {
								
								Integer indexPozycji = singleJednakowy.getKey();
								
								boolean czyTowarBylWyzwalajacy = false;
								for( TWebLoyalty.TLoyaltyProduct product : bothList ) {
									if ( product.getProductPosition() == indexPozycji ) {
										czyTowarBylWyzwalajacy = true;
										break;
									}
								}
								
								if( czyTowarBylWyzwalajacy ) {
									continue;
								}
								
								INumber sztuczilosc = discountSetter.getItemQuantity(indexPozycji);
								INumber cena = discountSetter.getPrice(indexPozycji);
								INumber cenaZmieniona = discountSetter.getPriceChanged(indexPozycji);
								nadcenyPierdlePuch.put(indexPozycji, new TProductInfo(indexPozycji, sztuczilosc, cena, cenaZmieniona));
							}
							 
							// roznicaJestUjemna becomes true for zero as well as negative
							// differences.
							INumber roznicaKTOerka = sumaRabatowJezeliWyzwolilySie.subtract(sumaRabatowDokladnie);
							boolean roznicaJestUjemna = false;
							
							if ( roznicaKTOerka.isPositive() ) {
								roznicaJestUjemna = false;
							} else {
								roznicaJestUjemna = true;
							}
							
							boolean isChanged = false;
							
							for( TPositionDiscount rabatPozycji : rabaty) {
								
								Integer indexPozycji = rabatPozycji.getIndex();
								
								boolean czyTowarBylWyzwalajacy = false;
								
								for( TWebLoyalty.TLoyaltyProduct product : bothList ) {
									if ( product.getProductPosition() == indexPozycji ) {
										czyTowarBylWyzwalajacy = true;
										break;
									}
								}
								
								if( czyTowarBylWyzwalajacy ) {
									continue;
								}
								
								INumber roznicaKTOerkaRobocza = TNumbersFactory.createNumber( roznicaKTOerka );
								
								INumber cena = discountSetter.getPrice(indexPozycji);
								INumber sztuki = discountSetter.getItemQuantity(indexPozycji); 								
								INumber rabatDlaTowaru = rabatPozycji.getValueDiscount();
								INumber rabaDoAkceptacji = discountSetter.getItemDiscountedValue(indexPozycji);
								
								
								// Holds whenever the working difference is non-zero.
								if ( !roznicaJestUjemna || !roznicaKTOerkaRobocza.isZero())
								{
									
								
									// If the target's current discount plus the difference would
									// go negative, that discount is reset to zero and folded into
									// the working difference. Example: difference −3 and discount
									// 2 give a working difference of −1.
									INumber dodajDoProduktu = roznicaKTOerkaRobocza.add(rabaDoAkceptacji);
									if ( rabaDoAkceptacji.isPositive() && dodajDoProduktu.isNegative() ) { // zmieniamy rabat dla tego towaru tak zeby sie rownal
										
										IDiscount iDisx = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, TNumbersFactory.ZERO );
										TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule( webRule.getRuleId(),
												TNumbersFactory.ZERO,
												iDisx,
												"",
												ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
												IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
										
										discountSetter.addDiscount(rabatPozycji.getIndex(), pclDiscount, true, true, true);
										rabatDlaTowaru = TNumbersFactory.ZERO;
										roznicaKTOerkaRobocza = roznicaKTOerkaRobocza.add(rabaDoAkceptacji);
										rabaDoAkceptacji = TNumbersFactory.ZERO;
										// The price is re-read because resetting the discount
										// changes it.
										cena = discountSetter.getPrice(rabatPozycji.getIndex());
										
										
									}
									
									
									
									Set<Map.Entry<Integer, TProductInfo>> punktyPrzeliczeniaOglos = nadcenyPierdlePuch.entrySet();
									boolean czyNaliczyc = false;
									
									// Raises a snapshot position's unit price one cent at a time,
									// up to a cent below its changed price. It looks for a raise
									// where the raise times quantity, plus the working difference,
									// in cents, divides evenly by the target's quantity. Example:
									// quantity 2, difference 0.05 and target quantity 3: 0.01
									// gives 7 cents, remainder 1; 0.02 gives 9 cents, remainder 0,
									// so the target gains 0.03 per unit.
									for ( Map.Entry<Integer, TProductInfo> single2 : punktyPrzeliczeniaOglos ) {
										Integer pozycjaTowaru = single2.getKey();
										INumber cenaJednostkowa = single2.getValue().price;
										
										INumber zaokraglonaCenaJednostkowa = TNumbersFactory.createNumber( cenaJednostkowa );
										INumber cenaStaraJednostkowa = TNumbersFactory.createNumber( cenaJednostkowa);
										INumber cenaBazowa = single2.getValue().basePrice;
										INumber cenaBazowaMinusGrosz = TNumbersFactory.createNumber( cenaBazowa.subtract( TNumbersFactory.createNumber( "0.01" ) ));
										
										while ( zaokraglonaCenaJednostkowa.compareTo( cenaBazowaMinusGrosz ) < 0 ) 
										{
											zaokraglonaCenaJednostkowa = zaokraglonaCenaJednostkowa.add( TNumbersFactory.createNumber( "0.01" ) );
											INumber zostalaDoRozdzialuZroznica = zaokraglonaCenaJednostkowa.subtract(cenaStaraJednostkowa);
											INumber kwotaRabatuDeDoAkceptacjiJakBy = zostalaDoRozdzialuZroznica.multiply(single2.getValue().quantity).add(roznicaKTOerkaRobocza);
											
											
											// Stops raising once the raise reaches the target's
											// current unit price.
											if ( zostalaDoRozdzialuZroznica.compareTo( cena ) >= 0 ) {
												break;
											}
											
											INumber roswartoscCena = kwotaRabatuDeDoAkceptacjiJakBy.multiply(TNumbersFactory.HUNDRED);
											INumber reszta = roswartoscCena.divideAndRemainder( sztuki )[1];
											
											
											if ( reszta.isZero() ) { // wartosci rabatu rozdzieja sie bez reszty
												czyNaliczyc = true;
												
												// The snapshot position's discount becomes its
												// changed price minus the raised unit price.
												INumber cenaKtoraBedePrzydzielal = single2.getValue().basePrice.subtract( zaokraglonaCenaJednostkowa );
												
												IDiscount iDisx = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, cenaKtoraBedePrzydzielal );
												
												TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule( webRule.getRuleId(),
														iDisx.getValue(),
														iDisx,
														"",
														ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
														IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
												
												discountSetter.addDiscount(pozycjaTowaru, pclDiscount, true, true, true);
												
												
												
												// The per-unit share for the target, at two
												// decimals, is added to its existing discount.
												INumber sprzedaz = kwotaRabatuDeDoAkceptacjiJakBy.divideStd(sztuki, 2);
												
												rabatDlaTowaru = rabatDlaTowaru.add( sprzedaz );
												
												iDisx = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, rabatDlaTowaru );
												
												pclDiscount = TPCLDiscountFactory.createItemRule( webRule.getRuleId(),
														iDisx.getValue(),
														iDisx,
														"",
														ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
														IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
												discountSetter.addDiscount(indexPozycji, pclDiscount, true, true, true);
												
												break;
											}
											
											
										}
										
										if ( czyNaliczyc ) {
											isChanged = true;
											break;
										}
									}
									// After the first successful adjustment, the reported total is
									// set to the target total and no other target is changed.
									if ( isChanged ) {
										sum = sumaRabatowJezeliWyzwolilySie;
										break;
									}
									
									// No evenly dividing raise was found for this target, so the
									// next one is tried.
									continue;
								}
								
								roznicaKTOerkaRobocza.add(rabaDoAkceptacji);
								// Sets this target's discount to a zero value and reports the
								// target total.
								IDiscount iDisx = TDiscountFactory.createDiscountAdapter( IDiscount.DiscountType.VALUE, TNumbersFactory.ZERO );
								TPCLDiscount pclDiscount = TPCLDiscountFactory.createItemRule( webRule.getRuleId(),
										TNumbersFactory.ZERO,
										iDisx,
										"",
										ILoyaltyDiscountSetter.DiscountModeType.DISCOUNTED,
										IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis);
								discountSetter.addDiscount(indexPozycji, pclDiscount, true, true, true);
								isChanged = true;
								sum = sumaRabatowJezeliWyzwolilySie;
								break;
							}
							
							// Only a successful adjustment replaces the summed granted value with
							// the target total.
							if (isChanged) {
								sumPrzydzielonychRabatow2 = sum;
							}

						}
					}
					
				}
				
			}
			
		}
		
		
		// The description is added only when at least one line received free units, so a rule that
		// consumed no lines returns an empty list.
		if( flaga ) {
			ruleDescriptions.add(TWebLoyaltyFactory.createRuleDescDiscount( webRule, sumPrzydzielonychRabatow2, 
					null, null, TNumbersFactory.ZERO, 
					IWebLoyaltyDiscountRule.WebLoyaltyRuleType.Regula_Towary_plus_gratis, 
					new ArrayList<>(), 1, 0 ) );
		}
		
		return new TLoyaltyRuleCalculated( ruleDescriptions, false );	
	}
	
	/**
	 * Reports whether any entry in the list sits at the given receipt line index.
	 */
	private static boolean czyTowarJestWyzwalajacyIRabatowany( ArrayList<TWebLoyalty.TLoyaltyProduct> listaProduktowWyzwalajacychIRabatowanych, int indexPozycji ) {
		
		for( TWebLoyalty.TLoyaltyProduct single : listaProduktowWyzwalajacychIRabatowanych ) {
			if ( single.getProductPosition() == indexPozycji ) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Adds packages for a code and grows its unit total by one package's units per call. This
	 * matches calculate, which always passes a single package. A new entry starts with quantity
	 * equal to the per-package units.
	 */
	private static void dodajProduktyDoMapyJeszczeNieWyzwolonych( LinkedHashMap<String, TProduktyJeszczeNieWyzwolone> map, 
			TWebLoyalty.TLoyaltyProduct prod, 
			INumber sztuki,
			INumber quantForOneSztuka ) {
		
		if( map.containsKey( prod.getProductId().getHashCode() ) ) {
			TProduktyJeszczeNieWyzwolone product = map.get( prod.getProductId().getHashCode() );
			product.setIloscPaczek( product.getIloscPaczek().add( sztuki ) );
			product.setQuantity( product.getQuantity().add( quantForOneSztuka ) );
		} else {
			map.put( prod.getProductId().getHashCode(), new TProduktyJeszczeNieWyzwolone( prod.getProductId().getHashCode(), 
					sztuki, quantForOneSztuka, quantForOneSztuka ) );
		}
	}
	
	/**
	 * Sums quantities per code; the first value for a code is stored directly.
	 */
	private static void dodajIloscDoMapy( HashMap<String, INumber> mapa, INumber iloscKtoraChceDodac, String kod ) {
		if ( mapa.containsKey( kod ) ) {
			INumber istnejaca = mapa.get( kod );
			mapa.put( kod, istnejaca.add( iloscKtoraChceDodac ) );
		} else {
			mapa.put( kod, iloscKtoraChceDodac );
		}
	}
	
	/**
	 * Subtracts from an existing code. A missing code gets the given value stored unchanged.
	 */
	private static void odejmijIlosciZMapy( HashMap<String, INumber> mapa, INumber iloscKtoraChceDodac, String kod ) {
		if ( mapa.containsKey( kod ) ) {
			INumber istnejaca = mapa.get( kod );
			mapa.put( kod, istnejaca.subtract( iloscKtoraChceDodac ) );
		} else {
			mapa.put( kod, iloscKtoraChceDodac );
		}
	}

	/**
	 * Merges product entries by code. The first object is stored and later quantities are added
	 * into it, so that list element changes. A required quantity is copied from a later entry only
	 * when the stored one has none.
	 */
	private static void dodajIloscDoMapy( HashMap<String, TWebLoyalty.TLoyaltyProduct> mapa, TWebLoyalty.TLoyaltyProduct prod, String kod ) {
		if ( mapa.containsKey( kod ) ) {
			TWebLoyalty.TLoyaltyProduct istnejaca = mapa.get( kod );
			
			if (istnejaca.getQuantityRequired() == null && prod.getQuantityRequired() != null) {
				istnejaca.settQuantityRequired(prod.getQuantityRequired());
			}
			
			istnejaca.setQuantity( istnejaca.getQuantity().add( prod.getQuantity() ) );
		} else {
			mapa.put( kod, prod );
		}
	}
	
	/**
	 * Integer values matched against TWebProductDiscountRule.getType() and TLoyaltyProduct types
	 * in calculate.
	 */
	private static class LoyaltyProductType {
		public static final int TRIGER = 0;
		public static final int DISCOUNTED = 1;
		public static final int BOTH = 2;
	}
	
	/**
	 * Per product code on the counting path: whole trigger packages not yet consumed, the units
	 * they cover, and the rule quantity per package.
	 */
	private static class TProduktyJeszczeNieWyzwolone {
		
		private String code;
		/**
		 * Count of whole packages still available to mark as consumed.
		 */
		private INumber iloscPaczek;
		/**
		 * Units covered by those packages.
		 */
		private INumber quantity;
		/**
		 * Units in one package, from the rule definition; multiplied by consumed packages to get
		 * used units.
		 */
		private INumber quantityFromRule;
		
		public TProduktyJeszczeNieWyzwolone( String code, INumber iloscPaczek, INumber quantity, INumber quantityFromRule ) {
			this.code = code;
			this.iloscPaczek = iloscPaczek;
			this.quantity = quantity;
			this.quantityFromRule = quantityFromRule;
		}
		
		/**
		 * Returns the stored product code string, not Object.hashCode.
		 */
		public String getHashCode() {
			return code;
		}
		
		public INumber getIloscPaczek() {
			return iloscPaczek;
		}
		
		public INumber getQuantity() {
			return quantity;
		}
		
		public INumber getQuantityFromRule() {
			return quantityFromRule;
		}
		
		public void setIloscPaczek( INumber iloscPaczek ) {
			this.iloscPaczek = iloscPaczek;
		}
		
		public void setQuantity( INumber quantity ) {
			this.quantity = quantity;
		}
		
	}
	
	/**
	 * Snapshot of one discounted line used when adjusting prices cent by cent.
	 */
	private static class TProductInfo {
		
		private Integer position;
		private INumber quantity;
		private INumber price;
		/**
		 * Holds the value of getPriceChanged, the upper bound for the cent-by-cent price raise.
		 */
		private INumber basePrice;		
		
		public TProductInfo( Integer index, INumber quant, INumber price, INumber basePrice ) {
			this.position = index;
			this.quantity = quant;
			this.price = price;
			this.basePrice = basePrice;
		}
		
	}
	
}

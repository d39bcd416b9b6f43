/*
 * Turns every stored formula into a structure that lists one produced packet good and its
 * ingredient items, scaled to one unit of that good. readIngredient loads each formula with
 * czytajWzorzec and wraps it in an Ingredient, which builds one IngredientItem per "Pozycje" row.
 * When asked, it swaps item prices for shop-specific ones. It then serialises everything with
 * toUdr. A formula whose Ingredient construction throws ArithmeticException is skipped with a
 * console message, and the database resource is released at the end only when release is true.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.pcm72db.TPcmReceptury;
import pl.com.galnolix.pcm72db.TPcmTowar;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmRecepturyToPosIngredient {

	/**
	 * shopId is unboxed to int when readPriceForShop is true, so it must then be non-null. Every
	 * inner call gets release=false so the shared resource survives the whole loop.
	 */
	static UdrStruct[] readIngredient( int wzcId,
			boolean readPriceForShop, Integer shopId, ISqlDbResource res,
			boolean release )
			throws ESqlDbException, UdrException {

		ArrayList< UdrStruct > ingredientList = new ArrayList< UdrStruct >();
		try {
			// find all formulas
			HashMap< Integer, TPcmReceptury.TPcmFormulaParam > formulas = TPcmReceptury
					.findFormulaAll( true, res, false );
			// The result follows HashMap key order, so the order of ingredients in the returned
			// array is not defined.
			for ( Integer wzid : formulas.keySet() ) {
				TPcmReceptury.TPcmFormulaParam formula = formulas.get( wzid );

				// load the formulas
				if ( formula != null ) {
					// read the basic formula structure
					UdrStruct udr = TPcmReceptury.czytajWzorzec( formula
							.getWzid(), wzcId, res, false );
					// load the ingredient details
					try {
						// The try is per formula: a failing formula is dropped and the loop goes
						// on with the next one.
						Ingredient ingredient = new Ingredient( udr );
						// read the independent prices if required
						if ( readPriceForShop )
							ingredient.setIndependentPriceForShop( shopId, res );
						// collect the ingredient
						ingredientList.add( ingredient.toUdr() );
					} catch ( ArithmeticException ae ) {
						System.out
								.println( "Ilość towaru przychodowego na recepturze jest równa 0! - wzorzec nie zostanie zaimpotrowany" );
					}
				}
			}

			UdrStruct[] ingerdients = new UdrStruct[ ingredientList.size() ];
			ingredientList.toArray( ingerdients );
			return ingerdients;

		} catch ( UdrException e ) {
			throw e;
		} catch ( ESqlDbException e ) {
			throw e;
		} finally {
			// The resource is freed on both success and exception, but only if the caller handed
			// over ownership.
			if ( release ) {
				res.release();
			}
		}

	}

	/**
	 * One ingredient row of a formula, holding its quantity with the sign flipped, its "CenaDet"
	 * price and the "towid" goods id.
	 */
	private static class IngredientItem {
		private INumber quantity;
		private INumber price;
		private int ingredientExtId;

		IngredientItem(UdrStruct udr)
			throws UdrException
		{
			quantity = TNumbersFactory.createNumber( udr
					.getFieldBigDecimalValue( "quantity" ) ).negate();
			price = TNumbersFactory.createNumber( udr
					.getFieldBigDecimalValue( "CenaDet" ) );
			ingredientExtId = udr.getFieldIntegerValue( "towid" );
		}
		
		/**
		 * Scales the quantity by the packet coefficient and rounds it to four decimals. For
		 * example, 2.5 with coeff 0.5 gives 1.25.
		 */
		void quantityCoeff(INumber coeff) {
			quantity = coeff.multiply( quantity );
			quantity.round(4);
		}
		
		INumber getPrice() {
			return price;
		}
		
		int getTowid() {
			return ingredientExtId;
		}
		
		void setPrice(INumber newprice) {
			price = TNumbersFactory.createNumber(newprice);
		}
		
		/**
		 * The line value is price times quantity rounded to two decimals and forced non-negative.
		 * For example, price 3.20 and quantity -0.125 give -0.40, stored as 0.40.
		 */
		UdrStruct toUdr() {
			INumber value = price.multiply(quantity).round( 2 );
			if ( value.compareTo( TNumbersFactory.ZERO ) < 0 ) {
				value = value.negate();
			}

			// create the structure
			TBasicUdrStruct udr = new TBasicUdrStruct();
			udr.addBigDecimalValue( "quantity", quantity.asBigDecimal() );
			udr.addBigDecimalValue( "value", value.asBigDecimal() );
			udr.addIntegerValue( "IngredientExtId", ingredientExtId );
			return udr;
		}
	}
	
	/**
	 * A formula: the produced good ("TowarPrzych") with its quantity, id and name, plus the
	 * ingredient rows.
	 */
	private static class Ingredient {
		private INumber quantity;
		private int packetExtId;
		private ArrayList<IngredientItem> items;
		private String nazwa = "";
		
		Ingredient( UdrStruct udr )
			throws UdrException, ArithmeticException
		{
			UdrStruct towarPrzych = udr.getFieldStructValue("TowarPrzych");
			UdrTable pozycje = udr.getFieldTableValue("Pozycje");
			quantity = TNumbersFactory.createNumber(towarPrzych.getFieldBigDecimalValue("quantity"));
			packetExtId = towarPrzych.getFieldIntegerValue("Towid");
			nazwa = towarPrzych.getFieldStringValue( "nazwa" );
			items = new ArrayList<IngredientItem>();
			// initialize items
			for ( int i = 0, count = pozycje.getCount(); i < count; i++ ) {
				items.add( new IngredientItem( (UdrStruct) pozycje.getValue( i ) ) );
			}
			
			// compute quantity coeff
			if ( quantity.compareTo( TNumbersFactory.ONE ) != 0 ) {
				INumber coeff = TNumbersFactory.ONE.divideStd( quantity, 4 );
				for ( IngredientItem item : items ) {
					item.quantityCoeff( coeff );
				}
			}
		}
		
		UdrStruct toUdr()
			throws UdrException
		{
			TBasicUdrStruct ingredient = new TBasicUdrStruct();
			ingredient.addIntegerValue("PacketExtId", packetExtId);
			ingredient.addStringValue("name", nazwa);
			TBaseUdrTable ingredientItems = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
			for (IngredientItem item : items) {
				ingredientItems.addElement(item.toUdr());
			}
			ingredient.addTableValue( "IngredientItems", ingredientItems );
			
			return ingredient;
		}
		
		/**
		 * Each item's current price goes to readIndependentPriceForShop and is replaced by the
		 * returned value. The resource is not released here.
		 */
		void setIndependentPriceForShop( int shopId, ISqlDbResource res )
				throws ESqlDbException, UdrException {
			for ( IngredientItem item : items ) {
				item.setPrice(TPcmTowar.readIndependentPriceForShop(shopId, item.getTowid(), item.getPrice(), res, false));
			}
		}
	}
	
}

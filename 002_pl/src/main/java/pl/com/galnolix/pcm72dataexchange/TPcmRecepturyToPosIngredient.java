/*
 * Turns every stored formula into a UDR ingredient structure. readIngredient loads all formula
 * parameters and reads each template with the requested price type. For templates whose TypWzorca
 * is 0 it builds an Ingredient, whose item quantities are scaled to one unit of product and whose
 * prices can be replaced by a shop's independent price. Ingredient and IngredientItem each
 * serialize themselves with toUdr, and the results are returned as an array.
 */
package pl.com.galnolix.pcm72dataexchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import pl.com.galnolix.eventlog.IEventJournal;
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

/**
 * Klasa odczytująca receptury i tworząca z nich struktury UDRowe składników.
 */
public class TPcmRecepturyToPosIngredient {

    /**
     * Output order follows HashMap key iteration, not formula order, and an empty collection
     * yields an empty array. shopId is dereferenced only when independentPrice is true and must
     * then be non-null.
     */
    static UdrStruct[] readIngredient(
            int typCeny,

            boolean independentPrice,
            Integer shopId,

            IEventJournal journal,

            ISqlDbResource resource,
            boolean beginTran
                 ) throws ESqlDbException, UdrException {

        ArrayList<UdrStruct> receptury  = new  ArrayList<UdrStruct>();
        try {

            HashMap<Integer, TPcmReceptury.TPcmFormulaParam> formulaParamColection
                    = TPcmReceptury.findFormulaAll(resource, false);

            TPcmReceptury.TPcmFormulaParam receptura;

            Set<Integer> receptutyKeySet =  formulaParamColection.keySet();
            for ( Integer classKey : receptutyKeySet ) {
                receptura = formulaParamColection.get(classKey);

                // Null entries in the formula map are skipped silently.
                if ( receptura != null) {

                    UdrStruct udrOfProduct = TPcmReceptury.czytajWzorzec(
                            receptura.getWzid(), typCeny, resource, false);

                    // Stays 0 when the template has no TypWzorca field, so such templates are
                    // treated as plain formulas and converted.
                    int typWzorca = 0;
                    try {
                        if (udrOfProduct != null
                         && udrOfProduct.hasField("TypWzorca") ) {
                            typWzorca = udrOfProduct.getFieldIntegerValue("TypWzorca");
                        }

                        if (typWzorca == 0 && udrOfProduct != null) { //formuła bez udziału szablonów dla PM
                            // A null product is skipped here; an
                            // ArithmeticException is handled below.
                            Ingredient ingredient = new Ingredient(udrOfProduct);
                             if (  independentPrice ) {
                                 // niezależność ceny
                                 ingredient.setIndependentPriceForShop(shopId.intValue(), resource);
                             }
                            receptury.add(ingredient.toUdr());
                        }
                    }
                    catch (ArithmeticException e) { //obsługa wyjątku towaru przychodowego o ilości zero
                        // Only the current template is dropped; the loop continues with the
                        // remaining formulas.
                        if (journal != null)   journal.logEvent(Level.INFO, "Ilość towaru przychodowego na recepturze jest równa 0! - wzorzec nie zostanie zaimportowany");
                    }

                }
            }
            //konwersja tablicy na UdrStruct[]
            UdrStruct[] recepturyUdr = new UdrStruct[receptury.size()];
            receptury.toArray(recepturyUdr);

            return recepturyUdr;

        }
        catch ( UdrException ue) {
            throw ue;
        }
        catch  ( ESqlDbException se ) {
            throw se;

        }
        finally  {
            // Releases the resource on every exit, including rethrown exceptions, but only when
            // the caller passed beginTran.
            if (beginTran) resource.release();
        }
    }



    /**
     * Klasa reprezentujaca pozycje skladnika
     */
    private static class IngredientItem {

        /**
         * Quantity per unit of product, negative after construction. Its sign is kept in the
         * output UDR.
         */
        private INumber quantity;
        private INumber price;
        private int ingredientExtId;

        IngredientItem(UdrStruct itemUdr) throws UdrException {
            quantity = TNumbersFactory.createNumber(itemUdr.getFieldBigDecimalValue("quantity"));
            quantity = quantity.negate(); //wydawany do produkcji
            price = TNumbersFactory.createNumber(itemUdr.getFieldBigDecimalValue("CenaDet"));
            ingredientExtId = itemUdr.getFieldIntegerValue("towid");
        }

        /**
         * Multiplies the item quantity by the normalization coefficient computed in Ingredient.
         */
        void quantityCoeff( INumber coeff  ) {
            quantity = coeff.multiply(quantity);
            quantity.round(4);
        }

        INumber getPrice() {
            return price;
        }

        int getTowid() {
            return ingredientExtId;
        }

        /**
         * Stores a copy built by createNumber rather than the passed reference.
         */
        void setPrice(INumber aPrice) {
            price = TNumbersFactory.createNumber(aPrice);
        }

        UdrStruct toUdr() {
            TBasicUdrStruct udr;
            // Line value is price times quantity, rounded to 2 places, and made non-negative.
            // Price 1.20 with quantity -0.5 gives -0.60, stored as 0.60.
            INumber value = price.multiply(quantity);
            value = value.round(2);

            if (value.compareTo(TNumbersFactory.ZERO) < 0) {
                value = value.negate();
            }

            udr = new TBasicUdrStruct();

            udr.addBigDecimalValue("quantity", quantity.asBigDecimal());
            udr.addBigDecimalValue("value", value.asBigDecimal());
            udr.addIntegerValue("IngredientExtId", ingredientExtId);
            return udr;
        }
    }

    /**
     * Klasa reprezentująca szczegółowe informacje o formule
     */
    private static class Ingredient {

        private INumber quantity;
        private int packetExtId;

        private int automatyczny;

        private ArrayList<IngredientItem> items;
        private String nazwa = "";
        private String nazwaWzorca = "";


        Ingredient( UdrStruct recepturaUdr ) throws UdrException, ArithmeticException {

            // The template must provide TowarPrzych, Automatyczny and Pozycje; each item in
            // Pozycje must provide quantity, CenaDet and towid.
            UdrStruct towarPrzychodUdr = recepturaUdr.getFieldStructValue("TowarPrzych");
            automatyczny = recepturaUdr.getFieldIntegerValue("Automatyczny");
            UdrTable pozycjeRecepturyUdr  = recepturaUdr.getFieldTableValue("Pozycje");

            quantity = TNumbersFactory.createNumber(towarPrzychodUdr.getFieldBigDecimalValue("quantity"));
            packetExtId = towarPrzychodUdr.getFieldIntegerValue("Towid");
            nazwa = towarPrzychodUdr.getFieldStringValue("nazwa");
            nazwaWzorca = recepturaUdr.getFieldStringValue("nazwa");
            items = new ArrayList<IngredientItem>();

            //Zbierz koszty
            for ( int i = 0; i < pozycjeRecepturyUdr.getCount(); i++) {
                items.add( new IngredientItem(
                        (UdrStruct) pozycjeRecepturyUdr.getValue(i) ) );
            }

            //normalizacja wartości w pozycjach
            if (quantity.compareTo(TNumbersFactory.ONE) != 0) {
                INumber quantityCoeff =  TNumbersFactory.ONE.divideStd(quantity, 4);
                for ( IngredientItem item : items ) {
                    item.quantityCoeff(quantityCoeff);
                }
            }
        }

        /**
         * True only when Automatyczny equals 1.
         */
        boolean isAutomatyczny() {
            if (automatyczny == 1)
                    return true;
            else
                    return false;
        }

        /**
         * Emits the product id, product name, template name and the raw Automatyczny flag, plus
         * one IngredientItems row per item.
         */
        UdrStruct toUdr() throws UdrException {
            TBasicUdrStruct udr;
            udr = new TBasicUdrStruct();

            udr.addIntegerValue("PacketExtId", packetExtId);
            udr.addStringValue("name", nazwa);
            udr.addStringValue("IngredientName", nazwaWzorca);
            udr.addIntegerValue("IsAuto", automatyczny);

            TBaseUdrTable udrItems = new TBaseUdrTable(  UdrStruct.FieldType.STRUCT );

            for ( IngredientItem item : items ) {
                udrItems.addElement(item.toUdr());
            }

            udr.addTableValue("IngredientItems", udrItems);

            return udr;
        }

        /**
         * Replaces each item's price with the shop price read for its towId, passing the current
         * price along to the lookup.
         */
        void setIndependentPriceForShop(int shopId, ISqlDbResource resource)
                        throws ESqlDbException, UdrException {
            for ( IngredientItem item : items ) {
                item.setPrice(
                    TPcmTowar.readIndependentPriceForShop(shopId, item.getTowid(), item.getPrice(),
                                   resource, false ) );
            }
        }

    }

}

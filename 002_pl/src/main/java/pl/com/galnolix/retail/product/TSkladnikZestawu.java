/*
 * Holds one item of a set: a name, a type, a quantity, a price, a different-price flag and a list
 * of product editors. It converts to and from a UdrStruct and can deep-copy itself for the editor
 * that keeps saved and working versions. The UDR constructor reads only the fields that are
 * present and leaves the rest at their defaults. asUdr writes only non-null values, plus the flag,
 * which it always writes.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Plain holder with no validation. Setters store whatever they get, null included, and the UDR
 * form and duplicate are the only places values are transformed.
 */
public class TSkladnikZestawu implements ISkladnikZestawu {

    private String locNazwa = null;
    private ISkladnikZestawu.TypSkladnika locTyp = null;
    private INumber locIlosc = null;
    private INumber locCena = null;
    private boolean locIsDifferentPrice = false;
    /**
     * Starts as an empty list, so getProdukty is non-null unless setProdukty is given null.
     */
    private List<IProduktSkladnikaZestawuEditor> locProdukty = new ArrayList();

    @Override
    public void setNazwa(String nazwa) {
        locNazwa = nazwa;
    }

    @Override
    public String getNazwa() {
        return locNazwa;
    }

    @Override
    public void setTyp(ISkladnikZestawu.TypSkladnika typ) {
        locTyp = typ;
    }
    @Override
    public ISkladnikZestawu.TypSkladnika getTyp() {
        return locTyp;
    }

    @Override
    public void setIlosc(INumber ilosc) {
        locIlosc = ilosc;
    }

    @Override
    public INumber getIlosc() {
        return locIlosc;
    }

    @Override
    public void setCena(INumber cena){
        locCena = cena;
    }

    @Override
    public INumber getCena(){
        return locCena;
    }

    @Override
    public Boolean isAnyProductSelected(){
      boolean isSelected = false;
      // The null check guards against a list cleared by setProdukty. A null or empty list gives
      // false, and the loop stops at the first selected product.
      for(int i=0;locProdukty != null && i<locProdukty.size();i++){
          if( locProdukty.get(i).isSelected()){
              isSelected = true;
              break;}
      }
      return new Boolean(isSelected);
    }

    @Override
    public void setProdukty(List<IProduktSkladnikaZestawuEditor> produkty){
        locProdukty = produkty;
    }
    @Override
    public List<IProduktSkladnikaZestawuEditor> getProdukty(){
        return locProdukty;
    }

    public TSkladnikZestawu() {
        setTyp(ISkladnikZestawu.TypSkladnika.ONE_OBLIG); /* jest to domyślny typ nowego, tworzonego składnika */
    }

    /**
     * Unlike the no-argument constructor, this one sets no default type. Without a Type field,
     * locTyp stays null.
     */
    public TSkladnikZestawu(UdrStruct udr) throws UdrException {
      if (udr.hasField("Name"))
          locNazwa = udr.getFieldStringValue("Name");
      if (udr.hasField("Type")){
          // If the stored value is null, intValue throws inside the try, and that
          // NullPointerException is wrapped in the UdrException just like an unknown code.
          Integer typ = udr.getFieldIntegerValue("Type");
          try {
            locTyp = dekodujTypSkladnika(typ.intValue());
          }catch(Exception e){
            throw new UdrException("Błąd dekodowania typu składnika", e);
          }
      }
      if (udr.hasField("Quantity"))
          locIlosc = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Quantity"));
      if (udr.hasField("Price"))
          locCena = TNumbersFactory.createNumber(udr.getFieldBigDecimalValue("Price"));
      // Must be read before Produkty, because each product editor below receives
      // locIsDifferentPrice when it is built.
      if (udr.hasField("isdifferentprice")){
          if(udr.getFieldIntegerValue("isdifferentprice") != null){
              int isDifferent =  udr.getFieldIntegerValue("isdifferentprice").intValue();
              if(isDifferent == 1){
                  locIsDifferentPrice = true;
              }
          }
      }
      if (udr.hasField("Produkty")){
        locProdukty = new ArrayList();
        UdrTable produkty = udr.getFieldTableValue("Produkty");
        // Entries that are null are skipped, so the resulting list can be shorter than the stored
        // table.
        for(int i=0; i<produkty.getCount(); i++){
            UdrStruct produktUDR = (UdrStruct)produkty.getValue(i);
            if(produktUDR != null){
                locProdukty.add(new TProduktSkladnikaZestawuEditor(produktUDR,locIsDifferentPrice));
            }
        }
      }
    }

    @Override
    public UdrStruct asUdr() {
        TBasicUdrStruct udr = new TBasicUdrStruct();
        if (locNazwa != null)
           udr.addStringValue("Name", locNazwa);
        // "Type" is written whenever it is set, independently of the quantity.
        if (locTyp != null){
            int typ = -1;
            try {
                // If encoding fails, the stack trace is printed and -1 is written as the Type.
                typ = kodujTypSkladnika(locTyp);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            udr.addIntegerValue("Type", new Integer(typ));
        }
        if (locIlosc != null)
          udr.addBigDecimalValue("Quantity", locIlosc.asBigDecimal());
        if (locCena != null)
          udr.addBigDecimalValue("Price", locCena.asBigDecimal());
        if( locProdukty != null && locProdukty.size() >0 ){
            TBaseUdrTable utable = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            // If one product's asUdr fails, the loop stops, the stack trace is printed, and the
            // table is still stored with only the products converted before it.
            try{
                for(int i=0; i<locProdukty.size(); i++){
                    utable.addElement(locProdukty.get(i).asUdr());
                }
            }catch(UdrException ue){
                ue.printStackTrace();
            }
            udr.addTableValue("Produkty", utable);
        }
        
        // Written on every call, as 1 or 0, even when every other field is null.
        udr.addIntegerValue("IsDifferentPrice",locIsDifferentPrice?1:0);
        return udr;
    }

    @Override
    public TSkladnikZestawu duplicate() {
        // Starts from the no-argument constructor, so a source with a null type yields a clone
        // typed ONE_OBLIG. A null product list leaves the clone with its own empty list.
        TSkladnikZestawu clone = new TSkladnikZestawu();
        if (locNazwa != null)
            clone.locNazwa = new String(locNazwa);
        if( locTyp != null )
            clone.locTyp = locTyp;
        if (locIlosc != null)
          clone.locIlosc = TNumbersFactory.createNumber(locIlosc);
        if (locCena != null)
          clone.locCena = TNumbersFactory.createNumber(locCena);
        if (locProdukty != null){
            clone.locProdukty = new ArrayList();
            for(int i=0; i<locProdukty.size(); i++){
                // Each product editor is duplicated, so changes to the clone's list or products do
                // not reach this object.
                clone.locProdukty.add( locProdukty.get(i).duplicate());
            }
        }
        
        clone.locIsDifferentPrice = locIsDifferentPrice;
        return clone;
    }

    /**
    * Rzutuje wyliczeniowy typ składnika na liczbowy
    */
    public static int kodujTypSkladnika(ISkladnikZestawu.TypSkladnika typ) throws Exception{
        // Codes: MANY_OBLIG 0, ONE 1, ONE_OBLIG 2, MANY 3. dekodujTypSkladnika reverses them, and
        // a null type throws NullPointerException at the switch.
        switch(typ){
            case MANY_OBLIG:
                return 0;
            case ONE:
                return 1;
            case ONE_OBLIG:
                return 2;
            case MANY:
                return 3;
        }
        //...to się nie powinno nigdy zdarzyć ale lepiej to obsłużyć
        throw new Exception("Kodowanie typu składnika: nieobsługiwany typ składnika (wartość enum)");
    }

    /**
    * Rzutuje liczbowy (int) typ składnika na typ wyliczeniowy
    */
    public static ISkladnikZestawu.TypSkladnika dekodujTypSkladnika(int wartoscTystSkladnika) throws Exception{
        switch(wartoscTystSkladnika){
            case 0:
                return ISkladnikZestawu.TypSkladnika.MANY_OBLIG;
            case 1:
                return ISkladnikZestawu.TypSkladnika.ONE;
            case 2:
                return ISkladnikZestawu.TypSkladnika.ONE_OBLIG;
            case 3:
                return ISkladnikZestawu.TypSkladnika.MANY;
        }
        throw new Exception("Dekodowanie typu składnika: nieobsługiwany typ składnika (wartość int)");
    }

    @Override
    public void setRozneCenyTowarowWSkladniku(boolean different){
        // Changes only this object's flag. Products already in the list keep the value they were
        // given, while asUdr and duplicate carry the new one.
        locIsDifferentPrice = different;
    }
}

/*
 * Edits one item of a set through two TSkladnikZestawu copies: a saved one and a working one.
 * Every getter and setter acts on the working copy, while asUdr serializes only the saved copy.
 * acceptChanges copies working into saved, and cancelChanges copies saved back into working, each
 * through duplicate, so the two never share lists or numbers. Edits therefore reach the UDR output
 * only after acceptChanges.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.numbers.INumber;

public class TSkladnikZestawuEditor implements ISkladnikZestawuEditor {

    private ISkladnikZestawu locSkladnikSaved = null;
    /**
     * Always created by TSkladnikZestawu.duplicate, so getProdukty returns this copy's own
     * ArrayList, and changes made to it through the methods below edit the working copy directly.
     */
    private ISkladnikZestawu locSkladnikTemp = null;

    @Override
    public void setNazwaSkladnika(String nazwa){
        locSkladnikTemp.setNazwa(nazwa);
    }

    @Override
    public String getNazwaSkladnika(){
        return locSkladnikTemp.getNazwa();
    }

    @Override
    public void setIloscSkladnika(INumber ilosc){
        locSkladnikTemp.setIlosc(ilosc);
    }

    @Override
    public INumber getIloscSkladnika(){
        return locSkladnikTemp.getIlosc();
    }

    @Override
    public void setCenaSkladnika(INumber cena){
        locSkladnikTemp.setCena(cena);
    }

    @Override
    public INumber getCenaSkladnika(){
        return locSkladnikTemp.getCena();
    }

    @Override
    public Integer calculateMaxStawkaVat(){
        // Starts at 0, so an empty list, or one with only zero or negative rates, gives 0. For
        // rates 5, 23 and 8 the result is 23.
        Integer maxStawkaVat = new Integer(0);
        List<IProduktSkladnikaZestawuEditor> produkty = locSkladnikTemp.getProdukty();
        for(int i=0; i<produkty.size(); i++){
            if( produkty.get(i).getStawkaVat().intValue() > maxStawkaVat.intValue())
            {
                maxStawkaVat = new Integer(produkty.get(i).getStawkaVat().intValue());
            }
        }
        return maxStawkaVat;
    }

    @Override
    public Boolean isAnyProductSelected(){
        return locSkladnikTemp.isAnyProductSelected();
    }

    @Override
    public List<IProduktSkladnikaZestawuEditor> getListaTowarow(){
        return locSkladnikTemp.getProdukty();
    }

    /**
     * Adds to the working list only; the saved copy keeps the old list until acceptChanges.
     */
    @Override
    public void addTowar(IProduktSkladnikaZestawuEditor bean){
      locSkladnikTemp.getProdukty().add(bean);
    }

    @Override
    public void deleteTowar(int nrWiersza){
       // The index is a position in the working list. Removing shifts later items down, and an
       // index outside the list throws IndexOutOfBoundsException.
       locSkladnikTemp.getProdukty().remove(nrWiersza);
    }

    public TSkladnikZestawuEditor(){
        locSkladnikSaved = new TSkladnikZestawu();
        locSkladnikTemp = locSkladnikSaved.duplicate();
    }

    public TSkladnikZestawuEditor(UdrStruct udr) throws UdrException {
        locSkladnikSaved = new TSkladnikZestawu(udr);
        locSkladnikTemp = locSkladnikSaved.duplicate();
    }

    @Override
    public UdrStruct asUdr() throws UdrException {
        // Uses the saved copy, so unaccepted edits are left out.
        return locSkladnikSaved.asUdr();
    }

    @Override
    public ISkladnikZestawuEditor duplicate() {
        // The default constructor builds its own pair first; both are then replaced by deep copies
        // of this editor's saved and working items.
        TSkladnikZestawuEditor klon = new TSkladnikZestawuEditor();
        klon.locSkladnikSaved = locSkladnikSaved.duplicate();
        klon.locSkladnikTemp = locSkladnikTemp.duplicate();
        return klon;
    }

    @Override
    public void acceptChanges() {
        locSkladnikSaved = locSkladnikTemp.duplicate();
    }

    @Override
    public void cancelChanges() {
        locSkladnikTemp = locSkladnikSaved.duplicate();
}

    @Override
    public void setTypSkladnika(ISkladnikZestawu.TypSkladnika typ) {
        locSkladnikTemp.setTyp(typ);
    }

    @Override
    public ISkladnikZestawu.TypSkladnika getTypSkladnika() {
        return locSkladnikTemp.getTyp();
    }

    @Override
    public List<IProduktSkladnikaZestawuEditor> getDefaultProducts() {
        List<IProduktSkladnikaZestawuEditor> retVal = new ArrayList();
            // With exactly one product and an obligatory type (ONE_OBLIG or MANY_OBLIG), that
            // product is returned even if it is not marked as default. Otherwise, only the
            // products flagged isDefault are returned, in list order.
            if (  (locSkladnikTemp.getProdukty().size() == 1) &&
                ( (locSkladnikTemp.getTyp() == ISkladnikZestawu.TypSkladnika.ONE_OBLIG )
                    || (locSkladnikTemp.getTyp()==ISkladnikZestawu.TypSkladnika.MANY_OBLIG)) )
            {
                retVal.add(locSkladnikTemp.getProdukty().get(0));
            }else{
                for( IProduktSkladnikaZestawuEditor produktSkladnikaZestawuEditor: locSkladnikTemp.getProdukty()){
                    if(produktSkladnikaZestawuEditor.isDefault()){
                        retVal.add(produktSkladnikaZestawuEditor);
                    }
                }
            }
        return retVal;
    }

    @Override
    public List<IProduktSkladnikaZestawuEditor> getSelectedProducts(){
        // Returns a new list holding the selected products in list order; it is empty when none
        // are selected.
        List<IProduktSkladnikaZestawuEditor> retVal = new ArrayList();
        for(IProduktSkladnikaZestawuEditor prod : locSkladnikTemp.getProdukty() ){
          if( prod.isSelected()){
            retVal.add(prod);
          }
        }
        return retVal;
    }

    @Override
    public void setRozneCenyTowarowWSkladniku(boolean isDifferentPrice){
        locSkladnikTemp.setRozneCenyTowarowWSkladniku(isDifferentPrice);
    }
}

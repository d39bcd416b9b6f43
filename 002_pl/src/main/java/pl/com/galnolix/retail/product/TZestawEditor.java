/*
 * Edits a component set through two copies. Every read and change goes to the working copy, while
 * the saved copy keeps the last accepted state. acceptChanges copies working into saved and
 * cancelChanges restores working from saved, each through duplicate, so the two copies never share
 * component objects. On the working list the editor also sets default selections, checks selection
 * counts per component type and gathers the selected products.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TZestawEditor implements IZestawEditor {

    private IZestaw locZestawSaved = null;
    private IZestaw locZestawTemp = null;

    public List<ISkladnikZestawuEditor> getListaSkladnikow() {
        return locZestawTemp.getSkladniki();
    }

    public void addSkladnik(ISkladnikZestawuEditor aSkladnik) {
        locZestawTemp.getSkladniki().add(aSkladnik);
    }

    public void deleteSkladnik(int aIndex) {
        locZestawTemp.getSkladniki().remove(aIndex);
    }

    /**
     * Takes the largest calculateMaxStawkaVat over all components, starting from 0. For results 2,
     * 5 and 3 it returns 5, and an empty list or only negative results give 0.
     */
    public Integer calculateMaxStawkaVatAsIndex() {
        Integer locMax = new Integer(0);
        List locSkladniki = locZestawTemp.getSkladniki();
        for (int i = 0; i < locSkladniki.size(); i++) {
            Integer locStawka = ((ISkladnikZestawuEditor) locSkladniki.get(i)).calculateMaxStawkaVat();
            if (locStawka.intValue() > locMax.intValue()) {
                locMax = new Integer(locStawka.intValue());
            }
        }
        return locMax;
    }

    public TZestawEditor() {
        locZestawSaved = new TZestaw();
        locZestawTemp = locZestawSaved.duplicate();
    }

    public TZestawEditor(UdrStruct aUdr, String aWspolczynnikVat) throws UdrException {
        locZestawSaved = new TZestaw(aUdr, aWspolczynnikVat);
        locZestawTemp = locZestawSaved.duplicate();
    }

    public boolean isStalaCena() {
        return locZestawTemp.isStalaCena();
    }

    public boolean isReceptura() {
        return locZestawTemp.isReceptura();
    }

    public UdrStruct asUdr() {
        return locZestawTemp.asUdr();
    }

    public void acceptChanges() {
        locZestawSaved = locZestawTemp.duplicate();
    }

    public void cancelChanges() {
        locZestawTemp = locZestawSaved.duplicate();
    }

    /**
     * The no-argument constructor first builds empty states, and these are then replaced by copies
     * of this editor's two states, so the new editor shares no components with this one.
     */
    public IZestawEditor duplicate() {
        TZestawEditor locNewEditor = new TZestawEditor();
        locNewEditor.locZestawSaved = locZestawSaved.duplicate();
        locNewEditor.locZestawTemp = locZestawTemp.duplicate();
        return locNewEditor;
    }

    /**
     * Marks each default product of each component as selected and copies the component price onto
     * it only when that price is positive. Products that were already selected stay selected.
     */
    public void setByDefaultValues() {
        List<ISkladnikZestawuEditor> locSkladniki = getListaSkladnikow();
        for (ISkladnikZestawuEditor skladnik : locSkladniki) {
            List<IProduktSkladnikaZestawuEditor> locProdukty = skladnik.getDefaultProducts();
            for (IProduktSkladnikaZestawuEditor produkt : locProdukty) {
                produkt.setSelected(true);
                if (skladnik.getCenaSkladnika().isPositive()) {
                    produkt.setCena(skladnik.getCenaSkladnika());
                }
            }
        }
    }

    /**
     * Stops at the first failing component, and an empty list is valid. Allowed selected counts
     * are: MANY any number, ONE 0 or 1, ONE_OBLIG exactly 1, MANY_OBLIG at least 1, and any other
     * type fails. For example, a ONE_OBLIG component with 2 selected products makes the result
     * false.
     */
    public boolean isValidForSave() {
        boolean isValid = true;
        List<ISkladnikZestawuEditor> locSkladniki = getListaSkladnikow();
        for (ISkladnikZestawuEditor skladnik : locSkladniki) {
            int locCount = skladnik.getSelectedProducts().size();
            switch (skladnik.getTypSkladnika()) {
                case MANY:
                    break;
                case ONE:
                    if (locCount > 1) {
                        isValid = false;
                    }
                    break;
                case ONE_OBLIG:
                    if (locCount != 1) {
                        isValid = false;
                    }
                    break;
                case MANY_OBLIG:
                    if (locCount == 0) {
                        isValid = false;
                    }
                    break;
                default:
                    isValid = false;
                    break;
            }
            if (!isValid) {
                break;
            }
        }
        return isValid;
    }

    /**
     * Returns a new list with components in order and each component's selected products in the
     * order that component returns them.
     */
    public List<IProduktSkladnikaZestawuEditor> getSelectedProducts() {
        List<IProduktSkladnikaZestawuEditor> locSelected = new ArrayList<IProduktSkladnikaZestawuEditor>();
        List<ISkladnikZestawuEditor> locSkladniki = getListaSkladnikow();
        for (ISkladnikZestawuEditor skladnik : locSkladniki) {
            locSelected.addAll(skladnik.getSelectedProducts());
        }
        return locSelected;
    }
}

/*
 * Holds an ordered, mutable list of component editors and two boolean flags, and converts that
 * state to and from a UdrStruct. The UdrStruct constructor reads the "Skladniki" table into
 * editors and takes both flags from a three-character string. asUdr writes back only the component
 * table. duplicate makes a deep copy, which TZestawEditor uses to keep separate saved and working
 * states.
 */
package pl.com.galnolix.retail.product;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;

public class TZestaw implements IZestaw {

    /**
     * Starts empty, so the no-argument constructor and a UdrStruct without "Skladniki" both give
     * an empty list rather than null.
     */
    private List<ISkladnikZestawuEditor> locSkladniki = new ArrayList<ISkladnikZestawuEditor>();
    private boolean isReceptura = false;
    private boolean isStalaCena = false;

    /**
     * Returns the live list, not a copy; TZestawEditor adds and removes components through it.
     */
    public List<ISkladnikZestawuEditor> getSkladniki() {
        return locSkladniki;
    }

    public void addSkladnik(ISkladnikZestawuEditor aSkladnik) {
        locSkladniki.add(aSkladnik);
    }

    /**
     * The index must be within 0..size-1, otherwise ArrayList throws IndexOutOfBoundsException.
     */
    public void deleteSkladnik(int aIndex) {
        locSkladniki.remove(aIndex);
    }


    public TZestaw() {
    }

    public TZestaw(UdrStruct aUdr, String aWspolczynnikVat) throws UdrException {

        if (aUdr.hasField("Skladniki")) {
            locSkladniki = new ArrayList<ISkladnikZestawuEditor>();
            UdrTable tab = aUdr.getFieldTableValue("Skladniki");
            for (int i = 0; i < tab.getCount(); i++) {
                UdrStruct udr = (UdrStruct) tab.getValue(i);
                // Null table entries are skipped, so the list can end up shorter than
                // tab.getCount().
                if (udr != null) {
                    ISkladnikZestawuEditor edi = new TSkladnikZestawuEditor(udr);
                    locSkladniki.add(edi);
                }
            }
        }
        // Only a string of exactly three characters sets flags; any other length leaves both
        // false, and the middle character is never read. For example "101" sets both flags, while
        // "100" sets only isReceptura. The argument must not be null.
        if ((aWspolczynnikVat.length() == 3)) {
            if (aWspolczynnikVat.substring(0, 1).equalsIgnoreCase("1")) {
                isReceptura = true;
            }
            if (aWspolczynnikVat.substring(2, 3).equalsIgnoreCase("1")) {
                isStalaCena = true;
            }
        }
    }

    public boolean isStalaCena() {
        return isStalaCena;
    }

    public boolean isReceptura() {
        return isReceptura;
    }

    public UdrStruct asUdr() {
        TBasicUdrStruct udr = new TBasicUdrStruct();
        // With no components the returned struct has no "Skladniki" field at all, which the
        // constructor reads back as an empty list.
        if ((locSkladniki != null) && (locSkladniki.size() > 0)) {
            TBaseUdrTable tab = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
            try {
                for (int i = 0; i < locSkladniki.size(); i++) {
                    tab.addElement(locSkladniki.get(i).asUdr());
                }
            } catch (UdrException ex) {
                ex.printStackTrace();
            }
            udr.addTableValue("Skladniki", tab);
        }
        return udr;
    }

    public IZestaw duplicate() {
        TZestaw locNewZestaw = new TZestaw();
        if (locSkladniki != null) {
            locNewZestaw.locSkladniki = new ArrayList<ISkladnikZestawuEditor>();
            for (int i = 0; i < locSkladniki.size(); i++) {
                locNewZestaw.locSkladniki.add(locSkladniki.get(i).duplicate());
            }
        }
        locNewZestaw.isReceptura = isReceptura;
        locNewZestaw.isStalaCena = isStalaCena;
        return locNewZestaw;
    }
}

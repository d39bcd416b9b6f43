/*
 * Keeps the set of chosen row identifiers with a SelectionType and optional per-identifier
 * AdditionalParam flags. The identifier list and the flag map are separate, and remove and clear
 * update both. duplicate makes an independent copy, and compareTo orders selections by type,
 * count, identifiers and then flags.
 */
package pl.com.galnolix.appbasegui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

/**
 * Lista wierszy wybranych na liście lub wskazanych indywidualnie.
 *
 */
public class Selection implements Comparable<Selection>{
    /**
     * Extra flag stored per identifier, and NONE is what getAdditional reports when an identifier
     * has no entry.
     */
    public static enum AdditionalParam{
        NONE, RECEIPT_INSIDE_STORNO, RECEIPT_OUTSIDE_STORNO
    }
    /**
     * Typ zaznaczenia: ALL, ALMOST_ALL, ALMOST_NONE lub NONE.
     */
    public static enum SelectionType {

        ALL,
        ALMOST_ALL,
        ALMOST_NONE,
        NONE;

    }
    /**
     * Lista identyfikatorów zaznaczonych wierszy na liście.
     */
    private ArrayList<String> list=new ArrayList<String>();
    /**
     * Flags keyed by identifier. setAdditional does not check that the key is in the list, so keys
     * can exist here without a matching list entry.
     */
    private HashMap<String,AdditionalParam> listParam=new HashMap<String,AdditionalParam>();
    /**
     * Typ zaznaczenia.
     */
    private SelectionType type=null;

    /**
     * aType is stored as given, including null.
     */
    public Selection(SelectionType aType) {
        type=aType;
    }

    public Selection() {
        // A selection created without a type starts as ALL.
        this(SelectionType.ALL);
    }

    /**
     * Dodanie do listy w jednym ruchu.
     */
    public boolean add(Collection<String> aList) {
        // Appends every item through addAll, and unlike add(String) it does not skip identifiers
        // already present.
        return list.addAll(aList);
    }

    public boolean add(String aItem) {
        // Single items are added only when absent, so calling this twice with "A" leaves one "A"
        // and the second call returns false.
        if (!list.contains(aItem)) {
            return list.add(aItem);
        }
        return false;
    }

    public void clear() {
        // Both collections are emptied so that no stale flags survive for later identifiers.
        listParam.clear();
        list.clear();
    }

    public Collection<String> getCollecttion() {
        // Returns the internal list itself, so changes made through it alter this selection and do
        // not touch the flag map.
        return list;
    }

    public boolean remove(String aObject) {
        // The flag is dropped along with the identifier, so a later re-add starts at NONE.
        listParam.remove(aObject);
        return list.remove(aObject);
    }

    public SelectionType getType() {
        return type;
    }

    public void setType(SelectionType aType) {
        type=aType;
    }

    public Selection duplicate() {
        
        // The copy gets the same type, new String objects for every identifier and key, and the
        // same enum values, so later changes to either selection do not affect the other.
        Selection retValue=new Selection(type);
        
        Iterator<String> list_iter=list.iterator();
        while(list_iter.hasNext())
            retValue.list.add(new String(list_iter.next()));
        
        Iterator<Entry<String, AdditionalParam>> listParam_iter=listParam.entrySet().iterator();
        Entry<String, AdditionalParam> entry;
        while(listParam_iter.hasNext()){
            entry=listParam_iter.next();
            retValue.listParam.put(new String(entry.getKey()), entry.getValue());
                    
        }
        return retValue;
    }

    /**
     * Compares type first, then list size, then the keys in sorted order; equal content gives 0,
     * and a difference in params gives 1, never -1.
     */
    @Override
    public int compareTo(Selection aO) {
        // Enum order is declaration order, so ALL sorts before ALMOST_ALL, ALMOST_NONE and NONE.
        // For example, ALL against NONE gives a negative result.
        int retValue=type.compareTo(aO.type);
        if(0==retValue){
            // With equal types the smaller list sorts first, so 2 identifiers against 3 gives -1.
            retValue=(new Integer(list.size())).compareTo(aO.list.size());
        }
        if(0==retValue){
            // Sizes are equal here; the keys are compared in sorted order, so both directions agree.
            ArrayList<String> a=new ArrayList<String>(list), b=new ArrayList<String>(aO.list);
            Comparator<String> order=Comparator.nullsFirst(Comparator.<String>naturalOrder());
            Collections.sort(a, order);
            Collections.sort(b, order);
            // The loop stops at the first unequal pair. For example, sorted [a, c] against [a, d]
            // gives a negative result at index 1, and null identifiers sort first.
            for(int i=0;0==retValue && i<a.size();i++) retValue=order.compare(a.get(i), b.get(i));
        }        
        if(0==retValue){
            // Only the other selection's flags are walked. A flag present only in this selection
            // leaves the result at 0.
            Iterator<Entry<String, AdditionalParam>> listParam_iter=aO.listParam.entrySet().iterator();
            Entry<String, AdditionalParam> entry;
            while(listParam_iter.hasNext()){
                entry=listParam_iter.next();
                if(!this.listParam.containsKey(entry.getKey())) return 1;
                // Enum constants are singletons, so identity comparison is enough. The preceding
                // containsKey check keeps a missing key from reading as a null value.
                if(this.listParam.get(entry.getKey())!=entry.getValue()) return 1;
            }
        }
        return retValue;
    }

    public AdditionalParam getAdditional(String identifier){
        AdditionalParam retValue=listParam.get(identifier);
        // A missing entry yields NONE instead of null.
        return null==retValue?AdditionalParam.NONE:retValue;
    }
    public void setAdditional(String identifier,AdditionalParam additionalParam){
        // A repeated call for the same identifier replaces the earlier flag.
        listParam.put(identifier,additionalParam);
    }
}

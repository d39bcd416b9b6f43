package pl.com.galnolix.stela.tools;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Klasa udostępniająca metody operujące na polimorficznych kolekcjach niedostępne w klasie Collections.
 */
public class CollectionsExtended {
    /**
     * Dodaje przedmiot do posortowanej listy.
     * @param aList lista przedmiotów
     * @param aObj przedmiot do dodania
     * @param comp porównywacz
     * @param <T> klasa przedmiotów
     * @return true gdy przedmiot został dodany lub false gdy przedmiot już występuje
     */
    public static<T> boolean addToSortedList(List<T> aList, T aObj, Comparator<? super T> comp)
    {
        // The list must already be sorted by comp; if not, binarySearch is undefined and the
        // insert point may be wrong.
        int index = Collections.binarySearch(aList, aObj, comp);
        if(index < 0)
        {
            // A miss returns -(insertion point)-1, so -index-1 is the insertion slot. Example: -3
            // means position 2; when it equals size the branch appends.
            if(index * (-1) > aList.size())
                aList.add(aObj);
            else
                aList.add(index * (-1) - 1, aObj);
            return true;
        }
        // An element comparing equal to an existing one is not added, so the list holds no
        // duplicates under comp.
        return false;
    }

    /**
     * Dodaje listę przedmiotów do posortowanej listy.
     * @param aList lista przedmiotów
     * @param aObjects lista przedmiotów do dodania
     * @param comp porównywacz
     * @param <T> klasa przedmiotów
     * @return liczba dodanych przedmiotów
     */
    public static<T> int addListToSortedList(List<T> aList, List<T> aObjects, Comparator<? super T> comp)
    {
        int retVal = 0;
        // Each element is inserted on its own, so duplicates in aObjects are added only once.
        for(int index = 0; index < aObjects.size(); index++)
        {
            if(addToSortedList(aList, aObjects.get(index), comp))
                retVal++;
        }
        return retVal;
    }
}

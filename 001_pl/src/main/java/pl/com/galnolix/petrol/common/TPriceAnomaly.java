/*
 * Groups distinct hose numbers under one number, which getInfo labels as a dispenser. It turns
 * them into a text line or into one TChangeFuelPrice per hose at a given price. A HashSet drops
 * duplicates, and every output goes through getFailHoseNumber, so hoses always come out in
 * ascending order.
 */
package pl.com.galnolix.petrol.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pl.com.galnolix.utilities.numbers.INumber;

public class TPriceAnomaly {

    private int number = 0;
    private HashSet<Integer> hoses = new HashSet<Integer>();

    public TPriceAnomaly(int aNumber) {

        number = aNumber;
    }

    public int getNumber() {

        return number;
    }

    /**
     * Returns false, leaving the set unchanged, when the hose is already recorded.
     */
    public boolean add(int aFailHose) {

        return (hoses.add(aFailHose));
    }

    public Integer[] getFailHoseNumber() {

        Integer[] list = hoses.toArray(new Integer[hoses.size()]);
        Arrays.sort(list);
        return (list);
    }

    public boolean contains(int aNumber) {

        return (hoses.contains(aNumber));
    }

    /**
     * Example: number 5 with hoses added as 3, 1, 3 gives "Dystrybutor nr: 5, wąż/węże nr: 1, 3";
     * with no hoses the text ends right after the label.
     */
    public String getInfo() {
        String info = "Dystrybutor nr: " + number + ", wąż/węże nr: ";

        boolean first = true;
        for (int nb : getFailHoseNumber()) {
            info += (first ? "" : ", ") + nb;
            first = false;
        }

        return (info);
    }

    /**
     * Every entry shares the same price object and the list is empty when no hose was added.
     */
    public List<TChangeFuelPrice> getAsListChangeInHoseFuelPrice(INumber aFuelPrice) {

        List<TChangeFuelPrice> list = new ArrayList<TChangeFuelPrice>();
        for (int nb : getFailHoseNumber()) {
            list.add(new TChangeFuelPrice(number, nb, aFuelPrice));
        }
        return (list);
    }
}

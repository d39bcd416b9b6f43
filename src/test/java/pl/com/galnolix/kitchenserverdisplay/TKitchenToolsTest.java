package pl.com.galnolix.kitchenserverdisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

class TKitchenToolsTest {

    private static IDocDisplay.IDocDisplayItem soup(int quantity, String comment) {
        return new TDocDisplayItem(1, false, false, false, TNumbersFactory.createNumber(quantity), "Soup", "Soup",
                new String[0], false, "", TNumbersFactory.createNumber("5.00"), "", "", "", "", "", "",
                UUID.randomUUID(), null, 1, comment, IDocDisplay.IDocDisplayItem.DocDisplayItemState.NONE, false, "",
                IDocDisplay.IDocDisplayItem.DocDisplayItemType.Product);
    }

    @Test
    void itemMatchingOneOfTwoLinesIsCountedOnce() throws Exception {
        ArrayList<IDocDisplay.IDocDisplayItem> items = new ArrayList<>();
        items.add(soup(1, "mild"));
        items.add(soup(2, "hot"));
        items.add(soup(1, "hot"));
        IDocDisplay doc = TDocDisplayFactory.createDocDisplay(items, 1, "1;05;1", "105", "User", "7",
                IDocDisplay.DokumentDisplayType.DOC_WRITE_NORMAL, TDateTimeFactory.createDateTime(), "Order",
                8, TUdrIdFactory.createIdFactory().createFromInt(17), "", 10, true);

        IDocDisplay merged = TKitchenTools.mergeItems(doc);

        assertEquals(2, merged.getItemCount());
        INumber total = TNumbersFactory.ZERO;
        for (int i = 0; i < merged.getItemCount(); i++) {
            total = total.add(merged.getItem(i).getQuantity());
        }
        assertEquals(0, total.compareTo(TNumbersFactory.createNumber(4)), "total quantity " + total);
    }
}

/*
 * Merges repeated lines of a kitchen display document into one line with a summed quantity.
 * mergeItems rebuilds a copy of the document from its UDR form, copies the change flags, then
 * walks the copy's items once. It puts each item into a group in an insertion-ordered map and
 * finally replaces the copy's items with the groups flattened in first-seen order. Gastro sets and
 * formula runs are kept together as blocks under numbered keys and are not merged with anything,
 * while other items merge when compareItems finds their comments and order equal. compare adds a
 * name check on top of compareItems.
 */
package pl.com.galnolix.kitchenserverdisplay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;

import pl.com.galnolix.udr.UdrException;

/**
 * Narzêdzia do operowania na obiektach danych obs³uguj¹cych wyœwietlacz kuchenny
 */

public class TKitchenTools {

	public static IDocDisplay mergeItems(IDocDisplay doc) throws EKitchenDocException{

		TDocDisplay d;
		try {
			// The input is only read; all edits go to d, a document rebuilt from doc's UDR form,
			// whose change flags are then copied over one by one.
			d = (TDocDisplay) TDocDisplayFactory.createDocDisplay(doc.toUdr());
			if(doc.isChanged()) {
				d.setChanges();
			}

			d.setGastroTableChange(doc.isGastroTableChange());

			d.setKitchenCommentChanged(doc.isKitchenCommentChanged());

		} catch (UdrException e) {
			throw new EKitchenDocException(e.getMessage(), e);
		}


		ArrayList<TDocDisplayItem> newItems = new ArrayList<>(
				d.getItemCount());

		// Keys map to item groups, and LinkedHashMap keeps the order in which each key first
		// appeared, which becomes the output order.
		LinkedHashMap<String,ArrayList<TDocDisplayItem>> items = new LinkedHashMap<>();

		for (int i=0;i<d.getItemCount();i++) {
			TDocDisplayItem item = d.getItem(i);

			TDocDisplayItem nextItem = null;
			if(i+1<d.getItemCount()) {
				nextItem = d.getItem(i+1);
			}

			class TItemsGroup {
				ArrayList<TDocDisplayItem> items = new ArrayList<TDocDisplayItem>();
			}

			// A gastro set name absorbs every directly following gastro set item into one block.
			if(item.getItemType() == IDocDisplay.IDocDisplayItem.DocDisplayItemType.GastroSetName) {

				TItemsGroup gastroSetItems = new TItemsGroup();
				gastroSetItems.items.add(item);

				if(nextItem != null && nextItem.isGastroSetItem()) {

					int j=1;
					while (nextItem != null && nextItem.isGastroSetItem()) {
						gastroSetItems.items.add(nextItem);
						j++;
						if(i+j< d.getItemCount()) {
							nextItem = d.getItem(i+j);
						} else {
							nextItem=null;
						}
					}

					// j ends one past the last absorbed item; e.g. a name at index 3 with set
					// items at 4 and 5 ends with j=3, so i becomes 5 and the outer i++ resumes at
					// 6.
					i += j-1;
				}

				String key = "keyForGastroSet";
				// Picks the first unused numbered key (keyForGastroSet1, then 2, and so on) so
				// each set stays a separate block.
				for(int j=1;;j++) {
					String tmpKey = key + j;
					ArrayList<TDocDisplayItem> foundItems = items.get(tmpKey);
					if(foundItems == null) {
						key = tmpKey;
						break;
					}
				}

				items.put(key, gastroSetItems.items);

			} else if(nextItem != null && nextItem.isFormulaItem()) {

				// Any other item directly followed by formula items starts a formula block,
				// consumed and skipped over the same way as a gastro set.
				TItemsGroup formulaItems = new TItemsGroup();
				formulaItems.items.add(item);

				int j=1;
				while (nextItem != null && nextItem.isFormulaItem()) {
					formulaItems.items.add(nextItem);
					j++;
					if(i+j< d.getItemCount()) {
						nextItem = d.getItem(i+j);
					} else {
						nextItem=null;
					}
				}

				String key = "keyForFormula";
				for(int k=1;;k++) {
					String tmpKey = key + k;
					ArrayList<TDocDisplayItem> foundItems = items.get(tmpKey);
					if(foundItems == null) {
						key = tmpKey;
						break;
					}
				}

				items.put(key, formulaItems.items);

				i += j-1;
			}else {
				// Plain items are bucketed by name glued to order and gastro comments, e.g. name
				// Soup, order 2, comments spicy and hot give key Soup2,spicy,hot.
				ArrayList<TDocDisplayItem> foundItems = items.get(item.getName()+join(",", new String[] {""+item.getItemOrder()}, item.getSelectedGastroComments()));

				if(foundItems == null){
					ArrayList<TDocDisplayItem> tmp = new ArrayList<>();
					final TDocDisplayItem newItem = item;
					tmp.add(newItem);
					items.put(item.getName()+join(",", new String[] {""+item.getItemOrder()}, item.getSelectedGastroComments()), tmp);
				}else {
					ArrayList<TDocDisplayItem> newToAdd = new ArrayList<>();
					boolean merged = false;
					for(TDocDisplayItem i2:foundItems) {
						if(compareItems(item, i2)) {
							// a normal storno of the merged item leaves the quantity untouched
							if(!item.isItemStorno() || !"Normal".equals(item.getStornoType())) {
								// An existing Normal storno line is revived and takes the new
								// quantity instead of adding to it; otherwise quantities add, e.g.
								// 2 plus 1 gives 3.
								if(i2.isItemStorno() && "Normal".equals(i2.getStornoType())) {
									i2.setStorno(false);
									i2.setStornoType("");
									i2.setQuantity(item.getQuantity());
								}else {
									i2.setQuantity(i2.getQuantity().add(item.getQuantity()));
								}
							}

							// Change marks of the absorbed item carry over to the line that is
							// kept.
							if(item.isChanged()) {
								i2.setChanged();
							}
							if(item.isChangedOnlyGastroComment()) {
								i2.setChangedOnlyGastroComment();
							}

							if(item.isChangedOnlyGastroComment()) {
								i2.setChangedOnlyGastroComment();
							}

							merged = true;
							break;
						}else {
							newToAdd.add(item);
						}
					}
					// When nothing in the bucket matched, the item is added to the bucket rather
					// than merged.
					if(!merged) foundItems.addAll(newToAdd);
				}
			}
		}

		for(ArrayList<TDocDisplayItem> i:items.values()) {
			newItems.addAll(i);
		}
		d.setItems(newItems);
		return d;
	}

	/**
	 * Items match when their item comments are equal, their gastro comments hold the same strings
	 * in any order (null counts as none) and their order numbers are equal; names are not compared
	 * here.
	 */
	private static boolean compareItems(IDocDisplay.IDocDisplayItem item0, IDocDisplay.IDocDisplayItem item1) {
		//one of item contains comments while other don't have
		if(!item0.getCommentsToItem().equals(item1.getCommentsToItem())) return false;

		String gastroCommentsFromItem0[] = item0.getSelectedGastroComments() == null ? new String[0] : item0.getSelectedGastroComments();
		String gastroCommentsFromItem1[] = item1.getSelectedGastroComments() == null ? new String[0] : item1.getSelectedGastroComments();

		//one item doesn't have elements while other do
		if(gastroCommentsFromItem0.length != gastroCommentsFromItem1.length) return false;

		// retainAll returns true when it removes something, that is when the other list lacks one
		// of the strings; checking both directions rejects e.g. [a,a] against [a,b], which pass
		// the length check.
		Collection<String> c0 = new ArrayList<>(Arrays.asList(gastroCommentsFromItem0));
		Collection<String> c1 = new ArrayList<>(Arrays.asList(gastroCommentsFromItem1));

		// at least one element from c0 is not in c1
		if(c0.retainAll(c1)) return false;

		// at least one element from c1 is not in c0
		if(c1.retainAll(c0)) return false;

		if(item0.getItemOrder() != item1.getItemOrder()) return false;



		return true;
	}

	public static boolean compare(IDocDisplay.IDocDisplayItem item0, IDocDisplay.IDocDisplayItem item1) {
		if(!item0.getName().equals(item1.getName())) return false;

		return compareItems(item0, item1);
	}

	/**
	 * Flattens all given arrays in sequence, putting the joiner between consecutive elements.
	 */
	private static String join(String aJoiner, String[]... aArray){
		StringBuilder s = new StringBuilder();

		for(String[] r:aArray) {
			for(String out:r) {
		        if (s.length() > 0) {
		        	s.append(aJoiner);
		        }
		        s.append(out);
			}
		}
		return s.toString();
	}
}

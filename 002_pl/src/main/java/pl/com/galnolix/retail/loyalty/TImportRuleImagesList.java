/*
 * Compares the images a rule needs now with those already stored, to decide which images to add
 * and which to remove.
 */
package pl.com.galnolix.retail.loyalty;

import java.util.ArrayList;

public class TImportRuleImagesList {

    private ArrayList<TImportRuleImage> ruleToDo = new ArrayList<>();
    private ArrayList<TImportRuleImage> ruleSaved = new ArrayList<>();

    public TImportRuleImagesList(ArrayList<TImportRuleImage> ruleToDo, ArrayList<TImportRuleImage> ruleSaved) {
        this.ruleToDo = ruleToDo;
        this.ruleSaved = ruleSaved;
    }

    /**
     * Returns a new list holding every to-do item, so callers can change it without altering
     * ruleToDo.
     */
    public ArrayList<TImportRuleImage> getImageToAdd()  {
        ArrayList<TImportRuleImage> toAdd = new ArrayList<>();
        for ( final TImportRuleImage item: ruleToDo ) {
            toAdd.add(item);
        }
        return toAdd;
    }

    /**
     * For example, with saved images A (saved) and B (saved) and to-do image A, only B is
     * returned. Names are compared exactly.
     */
    public ArrayList<TImportRuleImage> getImageToRemove() {
        ArrayList<TImportRuleImage> remove = new ArrayList<>();
        for ( final TImportRuleImage ruleSavedItem: ruleSaved ) {
            // Images whose flag is false or unknown are never offered for removal.
            if ( !ruleSavedItem.isSaved() ) continue;
            boolean stillNecessary = false;
            for ( final TImportRuleImage ruleToDoItem: ruleToDo ) {
                if ( ruleToDoItem.getName().equals(ruleSavedItem.getName()) ) {
                    stillNecessary = true;
                    break;
                }
            }
            if ( !stillNecessary ) {
                remove.add(ruleSavedItem);
            }
        }
        return remove;
    }

    /**
     * True if either list has entries, even when nothing would be added or removed.
     */
    public boolean isNotEmpty() {
        if ( ruleToDo.size() > 0 || ruleSaved.size() > 0 ) return true;
        return false;
    }
}

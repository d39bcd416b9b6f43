/*
 * Callback interface whose only method, takeToEdit, takes no arguments and returns nothing.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

public interface ITakeToEditActionListener {

    void takeToEdit();
}

/*
 * Callback interface whose only method, giveBackFinished, takes no arguments and returns nothing.
 */
package eu.galnolix.pccenniki.cennikpodst.data;

public interface IGiveBackFinishedListener {

    void giveBackFinished();
}

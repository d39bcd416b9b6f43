/*
 * Adds nothing to TViewTowaryPartLookup; its constructor only runs the parent's.
 */
package eu.galnolix.pccenniki.pcm.ui;

public class TViewTowarySimpleLookup extends TViewTowaryPartLookup {

    private static final long serialVersionUID = 1L;

    public TViewTowarySimpleLookup() {
        super();
    }

}

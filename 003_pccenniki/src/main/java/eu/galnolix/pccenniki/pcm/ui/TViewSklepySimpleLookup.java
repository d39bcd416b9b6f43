/*
 * Adds nothing, so it behaves exactly like the multi-selection shop lookup.
 */
package eu.galnolix.pccenniki.pcm.ui;

public class TViewSklepySimpleLookup extends TViewSklepyPartLookup
{
    private static final long serialVersionUID = 1L;
}

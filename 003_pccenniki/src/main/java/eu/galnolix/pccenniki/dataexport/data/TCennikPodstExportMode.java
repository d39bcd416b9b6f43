/*
 * Two export modes, each pairing a fixed short code, 0 or 1, with a display label. getValue
 * returns the code boxed as Short for the entity layer, and toString returns the label instead of
 * the constant name.
 */
package eu.galnolix.pccenniki.dataexport.data;

import eu.galnolix.jpadb.model.TEntity;

public enum TCennikPodstExportMode implements TEntity.IEnumType
{
    SPLITTED_BY_MARKETS((short) 0, "Sklepy na osobnych arkuszach"),
    SPLITTED_BY_PARAMS((short) 1, "Parametry na osobnych arkuszach");

    private short value;
    private String stringValue;

    TCennikPodstExportMode(short value, String stringValue)
    {
        this.value = value;
        this.stringValue = stringValue;
    }

    @Override
    public Short getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return stringValue;
    }
}

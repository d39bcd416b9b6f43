/*
 * Holds one tile field entry: the field it shows, its name, its alignment and whether the name is
 * shown. It also converts that entry to and from the four-part "type/name/Y or N/align" text
 * stored in the zone settings. The text constructor parses the parts split out by
 * TConfigScStatusTiles, matching enum constants case-insensitively. asStringToWrite emits the
 * parts in that same order.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

class TStatusTilesElement implements ITilesElement
{

    /**
     * Stays null when the text constructor's type string matches no constant. In that case
     * asStringToWrite throws NullPointerException on type.toString().
     */
    ScStatusTilesField type = null;
    String  name = null;
    /**
     * CENTER is overwritten by every constructor except the private one, and duplicate overwrites
     * it there too. The text constructor stores null when the alignment string matches nothing.
     */
    ScStatusTilesFieldAlign justify = ScStatusTilesFieldAlign.CENTER;
    /**
     * Stays false under the enum constructor, so default elements serialise with "N".
     */
    boolean isShowName = false;

    //---------------------------------------------------------------------------------------------------------------------------------
    TStatusTilesElement(ScStatusTilesField type, String name, ScStatusTilesFieldAlign justyfi)
    {
        this.type = type;
        this.name = name;
        this.justify = justyfi;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    private TStatusTilesElement()
    {
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    TStatusTilesElement(String type, String name, String showName, String justyfi)
    {
        this.name = name;
        this.type = strToTilesField(type);
        this.justify = strToTilesFieldAlign(justyfi);

        // Only "Y" or "y" sets the flag; any other value, including "N", leaves it false. showName
        // must be non-null.
        if (showName.equalsIgnoreCase("Y"))
            isShowName = true;

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public ScStatusTilesField getType()
    {
        return type;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public String getName()
    {
        return name;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public ScStatusTilesFieldAlign getJustyfi()
    {
        return justify;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setName(String name)
    {
        this.name = name;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setJustify(ScStatusTilesFieldAlign justyfi)
    {
        this.justify = justyfi;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public ITilesElement duplicate()
    {
        // Copies every field: the enum values are shared, and the name is copied into a new
        // String, so name must be non-null here.
        TStatusTilesElement dup = new TStatusTilesElement();
        dup.type = this.type;
        dup.name = new String(this.name);
        dup.justify = this.justify;
        dup.isShowName = this.isShowName;

        return dup;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public String getTypeName()
    {
        return TConfigScStatusTiles.getTypeToName(type);
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public String asStringToWrite()
    {
        // Produces the same part order the text constructor reads back. A name containing '/' or
        // '|' would split differently when reparsed, so names must avoid those characters.
        return type.toString() + "/" + name + "/" + (isShowName?"Y":"N") + "/" + justify.toString();
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public boolean isShowName()
    {
        return isShowName;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void setShowName(boolean showName)
    {
        this.isShowName = showName;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    static private ScStatusTilesField  strToTilesField(String val)
    {
    	// Compares case-insensitively with each constant's toString, the same text asStringToWrite
    	// emits, so a written entry maps back to its constant.
    	for (ScStatusTilesField t : ScStatusTilesField.values())
    	{
    		if (val.equalsIgnoreCase(t.toString()))
    			return t;
    	}
    	return null;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    static private ScStatusTilesFieldAlign strToTilesFieldAlign(String val)
    {
    	// Same lookup for alignment; null when no constant matches.
    	for (ScStatusTilesFieldAlign t : ScStatusTilesFieldAlign.values())
    	{
    		if (val.equalsIgnoreCase(t.toString()))
    			return t;
    	}
    	return null;
    }

}

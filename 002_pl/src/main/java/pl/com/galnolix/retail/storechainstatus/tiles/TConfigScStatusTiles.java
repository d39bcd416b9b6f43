/*
 * Reads and writes the status-tile settings of one configuration section: the fields shown in the
 * Top, Center and Bottom zones, the tile width and the colours. The tile kind passed to the
 * constructor decides which default fields apply. Each zone is stored as one string of
 * '|'-separated entries, and each entry has four '/'-separated parts. The read methods split that
 * string and build one element per entry through TStatusTilesElementFactory. The default-writing
 * path goes the other way: it joins each element's asStringToWrite with '|'. prepareDefaultFields
 * writes a default zone or width only when reading that key throws, so the read methods then see
 * those defaults instead of their "" or 200 fallbacks.
 */
package pl.com.galnolix.retail.storechainstatus.tiles;

import java.awt.Color;
import java.util.ArrayList;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.appconfig.ISIngleSectionConfigParams;
import pl.com.galnolix.retail.storechainstatus.tiles.ITilesElement.ScStatusTilesField;
import pl.com.galnolix.retail.storechainstatus.tiles.ITilesElement.ScStatusTilesFieldAlign;
import pl.com.galnolix.retail.storechainstatus.tiles.StatusButton.BTN_STATUS_TYPE;

public class TConfigScStatusTiles
{
    /**
     * Configuration section that every read and write goes through; it is set once in the
     * constructor and shared by all instance methods.
     */
    ISIngleSectionConfigParams      config = null;
    /**
     * Tile kind, used only by the instance default lists. POS gets POS name and type on Top and
     * one Bottom field; any other kind gets shop fields on Top and an empty Bottom.
     */
    BTN_STATUS_TYPE type = null;

    //---------------------------------------------------------------------------------------------------------------------------------
    public TConfigScStatusTiles(ISIngleSectionConfigParams config, BTN_STATUS_TYPE type)
    {
        this.config = config;
        this.type = type;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    public ArrayList<ITilesElement> readFieldsOnFrameTop()
    {
        String              sCfg = "";
        String[]            fields = null;
        ArrayList<ITilesElement> fieldTabs = null;

        // With the fallback "" the split yields a single blank entry, which prepareTilesField
        // skips, so the result is an empty list rather than null.
        sCfg = config.readParamAsStringWithDefault("Top", "");
        // String.split takes a regular expression, so the pipe is wrapped in a character class to
        // be matched literally; a bare "|" would be an empty alternation.
        fields = sCfg.split("[|]");
        fieldTabs = prepareTilesField(fields);

        return (fieldTabs);
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public Integer readFieldsWidth()
    {
        // 200 is the fallback when no width is read; prepareDefaultFields writes the same 200, so
        // both paths agree.
        return config.readParamAsIntWithDefault("Width", 200);
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public ITilesElement[] readFieldsOnFrameTopAsTab()
    {
        ArrayList<ITilesElement>   fieldTabs = null;
        ITilesElement              tab[] = null;

        fieldTabs = readFieldsOnFrameTop();
        // Passing an array already sized to the list lets toArray fill and return that array, so
        // its length equals the number of non-blank entries.
        tab = fieldTabs.toArray(new ITilesElement[fieldTabs.size()]);

        return (tab);

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public ArrayList<ITilesElement> readFieldsOnFrameCenter()
    {
        String              sCfg = "";
        String[]            fields = null;
        ArrayList<ITilesElement> fieldTabs = null;

        sCfg = config.readParamAsStringWithDefault("Center", "");
        // Same parsing as the Top zone, under the "Center" key.
        fields = sCfg.split("[|]");
        fieldTabs = prepareTilesField(fields);

        return (fieldTabs);
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public ITilesElement[] readFieldsOnFrameCenterAsTab()
    {
        ArrayList<ITilesElement>   fieldTabs = null;
        ITilesElement              tab[] = null;

        fieldTabs = readFieldsOnFrameCenter();
        tab = fieldTabs.toArray(new ITilesElement[fieldTabs.size()]);

        return (tab);

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public ArrayList<ITilesElement> readFieldsOnFrameBottom()
    {
        String              sCfg = "";
        String[]            fields = null;
        ArrayList<ITilesElement> fieldTabs = null;

        sCfg = config.readParamAsStringWithDefault("Bottom", "");
        // Same parsing as the Top zone, under the "Bottom" key; an empty setting gives an empty
        // list.
        fields = sCfg.split("[|]");
        fieldTabs = prepareTilesField(fields);

        return (fieldTabs);
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public ITilesElement[] readFieldsOnFrameBottomAsTab()
    {
        ArrayList<ITilesElement>   fieldTabs = null;
        ITilesElement              tab[] = null;

        fieldTabs = readFieldsOnFrameBottom();
        tab = fieldTabs.toArray(new ITilesElement[fieldTabs.size()]);

        return (tab);

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    // each entry has the form type/name/showName(Y|N)/align
    private ArrayList<ITilesElement> prepareTilesField(String[] fields)
    {
        ArrayList<ITilesElement>       fieldTabs = new ArrayList<ITilesElement>();

        for (int i = 0; i < fields.length; i++)
        {
            // An entry "a/b/c/d" gives type a, name b, show flag c and alignment d, which are
            // passed to the factory in that order.
            String[] details = fields[i].split("[/]");

            // Blank entries, such as the middle one in "A||B" or an empty setting, are skipped.
            // Every non-blank entry needs at least four '/'-parts, because details[3] is read
            // without a length check and fewer parts throw ArrayIndexOutOfBoundsException.
            if (fields[i].trim().length() > 0)
                fieldTabs.add(TStatusTilesElementFactory.createStatusTilesElement(details[0], details[1], details[2], details[3]));
        }
        return (fieldTabs);
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void prepareDefaultFields()
    {
        try
        {
            // The value read is not used. The read only probes for EAppConfigException, which
            // leads to a default being written; when the read succeeds, the stored value stays as
            // it is.
            String cfg = config.readParamAsString("Top");
        }
        catch (EAppConfigException e)
        {
            String cfg = "";
            // Joins each default element's asStringToWrite with '|' and puts no separator after
            // the last, so two elements give "e1|e2".
            ArrayList<ITilesElement>      field = getDefaultFieldListOnFrameTop();

            for (int i = 0; i < field.size(); i++)
            {
                cfg += field.get(i).asStringToWrite();
                if (i < field.size() - 1)
                    cfg += "|";
            }
            writeFieldsOnFrameTop(cfg);
       }
        try
        {
            String cfg = config.readParamAsString("Center");
        }
        catch (EAppConfigException e)
        {
            String cfg ="";
            // The Center default is a single SHOP_CITY element for every tile kind, so the loop
            // adds no separator.
            ArrayList<ITilesElement>      field = getDefaultFieldListOnFrameCenter();

            for (int i = 0; i < field.size(); i++)
            {
                cfg += field.get(i).asStringToWrite();
                if (i < field.size() - 1)
                    cfg += "|";
            }

            writeFieldsOnFrameCenter(cfg);
        }
        try
        {
            String cfg = config.readParamAsString("Bottom");
        }
        catch (EAppConfigException e)
        {
            String cfg = "";
            // For a non-POS tile the default list is empty, the loop does nothing, and an empty
            // string is written as Bottom.
            ArrayList<ITilesElement>      field = getDefaultFieldListOnFrameBottom();

            for (int i = 0; i < field.size(); i++)
            {
                cfg += field.get(i).asStringToWrite();

                if (i < field.size() - 1)
                    cfg += "|";
            }

            writeFieldsOnFrameBottom(cfg);
        }
        try
        {
            // Same probe pattern for the integer width: a failed read leads to 200 being written.
            int cfg = config.readParamAsInt("Width");
        }
        catch (EAppConfigException e)
        {
            writeFieldsWidth(200);
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void writeFieldsWidth(Integer width)
    {

        try
        {
            // A failed write is only printed; the caller gets no result or exception.
            config.writeParamAsInt("Width", width);
        }
        catch (EAppConfigException e)
        {
            e.printStackTrace();
        }

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void writeFieldsOnFrameTop(String cfg)
    {

        try
        {
            config.writeParamAsString("Top", cfg);
        }
        catch (EAppConfigException e)
        {
            e.printStackTrace();
        }

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void writeFieldsOnFrameCenter(String cfg)
    {

        try
        {
            config.writeParamAsString("Center", cfg);
        }
        catch (EAppConfigException e)
        {
            e.printStackTrace();
        }

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void writeFieldsOnFrameBottom(String cfg)
    {

        try
        {
            config.writeParamAsString("Bottom", cfg);
        }
        catch (EAppConfigException e)
        {
            e.printStackTrace();
        }

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void writeColors(TILE_ELEMENT type, String colors)
    {
        try
        {
            // The enum constant's name, for example "Frame1Border", is used directly as the key;
            // readColors with a TILE_ELEMENT reads that same key.
            config.writeParamAsString(type.toString(), colors);
        }
        catch (EAppConfigException e)
        {
            e.printStackTrace();
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public void writeColors(ScStatusTilesField type, String colors)
    {
        try
        {
            // A field without a colour key makes toColorParamString throw a plain Exception. The
            // second handler catches it, so nothing is written for that field.
            config.writeParamAsString(toColorParamString(type), colors);
        }
        catch (EAppConfigException e)
        {
            e.printStackTrace();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

    }
    //---------------------------------------------------------------------------------------------------------------------------------
    private String toColorParamString(ScStatusTilesField type) throws Exception
    {
        // Maps only eight fields to colour keys. Every other field, such as SHOP_CITY or
        // LAST_COMMUNICATION_SUCCESS, falls through the switch to the throw below.
        switch(type)
        {
            case POS_APPLICATION_TYPE: return "PosApplicationType";
            case POS_APPLICATION_VERSION: return "PosApplicationVersion";
            case POS_NAME: return "PosName";
            case POS_TYPE: return "PosType";
            case SHOP_SHORT_NAME: return "ShopShortName";
            case STOCK_NAME: return "StockName";
            case STOCK_ID: return "StockId";
            case SHOP_TYPE: return "ShopType";
        }

        throw new Exception("Not implemented yet toColorParamString");
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public Color[] readColors(TILE_ELEMENT type, Color[] defaults)
    {
        // TILE_ELEMENT needs no mapping step: its toString is passed as the key.
        return readColors(defaults, type.toString());
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public Color[] readColors(ScStatusTilesField type, Color[] defaults)
    {
        try
        {
            // A field without a colour key lands in this catch and returns the caller's defaults
            // unchanged. The catch also takes any NumberFormatException raised while parsing the
            // stored hex.
            return readColors(defaults, toColorParamString(type));
        }
        catch (Exception e)
        {
            return defaults;
        }
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    // colors are stored as RRGGBB hex values separated by '|'
    private Color[] readColors(Color[] defaults, String type)
    {
        try
        {
            // If the key cannot be read, EAppConfigException jumps to the handler below, which
            // returns the defaults.
            String colors = config.readParamAsString(type);
            String[] cls = colors.split("[|]");
            // The result holds as many colours as there are stored parts, and that count need not
            // match defaults.length.
            Color[] result = new Color[cls.length];

            for (int i = 0; i < cls.length; i++)
            {
                // A part of any length other than 6 returns null, not the defaults, so callers of
                // this path must accept a null array.
                if (cls[i].length() != 6)
                    return (null);

                // Two hex digits per channel: "FF8000" gives r=255, g=128 and b=0. A non-hex
                // character throws NumberFormatException, which is not caught in this method.
                int r = Integer.parseInt(cls[i].substring(0, 2), 16);
                int g = Integer.parseInt(cls[i].substring(2, 4), 16);
                int b = Integer.parseInt(cls[i].substring(4, 6), 16);

                result[i] = new Color(r, g, b);
            }
            return result;

        }
        catch (EAppConfigException e)
        {
        }
        // Reached only after EAppConfigException; a successful parse has already returned.
        return defaults;
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    private ArrayList<ITilesElement> getDefaultFieldListOnFrameTop()
    {
        ArrayList<ITilesElement> result = new ArrayList<ITilesElement>();

        // Both branches add two RIGHT-aligned fields labelled by getTypeToName. The enum
        // constructor leaves their show-name flag false, so they serialise with "N".
        if (type == BTN_STATUS_TYPE.POS)
        {
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.POS_NAME, getTypeToName(ScStatusTilesField.POS_NAME), ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.POS_TYPE, getTypeToName(ScStatusTilesField.POS_TYPE), ScStatusTilesFieldAlign.RIGHT));
        }
        else
        {
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_SHORT_NAME, getTypeToName(ScStatusTilesField.SHOP_SHORT_NAME), ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_TYPE, getTypeToName(ScStatusTilesField.SHOP_TYPE), ScStatusTilesFieldAlign.RIGHT));
        }
        return result;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    private ArrayList<ITilesElement> getDefaultFieldListOnFrameCenter()
    {
        ArrayList<ITilesElement> result = new ArrayList<ITilesElement>();

        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_CITY, getTypeToName(ScStatusTilesField.SHOP_CITY), ScStatusTilesFieldAlign.RIGHT));

        return result;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    private ArrayList<ITilesElement> getDefaultFieldListOnFrameBottom()
    {
        ArrayList<ITilesElement> result = new ArrayList<ITilesElement>();

        // Only POS adds a field. SHOP and any other kind get an empty list, which is written as an
        // empty Bottom setting.
        switch (type)
        {
        case POS:
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.LAST_COMMUNICATION_SUCCESS, getTypeToName(ScStatusTilesField.LAST_COMMUNICATION_SUCCESS),
                            ScStatusTilesFieldAlign.CENTER));
         break;

        }
        return result;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public static ArrayList<ITilesElement> getAvailableFieldListOnFrameTop(BTN_STATUS_TYPE type)
    {
        // Static list of the fields offered for the Top zone of a given kind, independent of what
        // is stored. POS offers five fields, SHOP four, and any other kind an empty list.
        ArrayList<ITilesElement> result = new ArrayList<ITilesElement>();

        switch (type)
        {
        case POS:
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.POS_APPLICATION_TYPE, getTypeToName(ScStatusTilesField.POS_APPLICATION_TYPE),
                            ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.POS_APPLICATION_VERSION, getTypeToName(ScStatusTilesField.POS_APPLICATION_VERSION),
                            ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.POS_NAME, getTypeToName(ScStatusTilesField.POS_NAME), ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.POS_TYPE, getTypeToName(ScStatusTilesField.POS_TYPE), ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.STOCK_NAME, getTypeToName(ScStatusTilesField.STOCK_NAME), ScStatusTilesFieldAlign.RIGHT));
            break;
        case SHOP:
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_SHORT_NAME, getTypeToName(ScStatusTilesField.SHOP_SHORT_NAME), ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.STOCK_NAME, getTypeToName(ScStatusTilesField.STOCK_NAME), ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.STOCK_ID, getTypeToName(ScStatusTilesField.STOCK_ID), ScStatusTilesFieldAlign.RIGHT));
            result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_TYPE, getTypeToName(ScStatusTilesField.SHOP_TYPE), ScStatusTilesFieldAlign.RIGHT));
            break;
        }
        return result;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public static ArrayList<ITilesElement> getAvailableFieldListOnFrameCenter(BTN_STATUS_TYPE type)
    {
        // The same seven shop fields are offered for the Center zone whatever the kind.
        ArrayList<ITilesElement> result = new ArrayList<ITilesElement>();

        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_SHORT_NAME, getTypeToName(ScStatusTilesField.SHOP_SHORT_NAME), ScStatusTilesFieldAlign.RIGHT));
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_CITY, getTypeToName(ScStatusTilesField.SHOP_CITY), ScStatusTilesFieldAlign.RIGHT));
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_EMAIL, getTypeToName(ScStatusTilesField.SHOP_EMAIL), ScStatusTilesFieldAlign.RIGHT));
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_FAX, getTypeToName(ScStatusTilesField.SHOP_FAX), ScStatusTilesFieldAlign.RIGHT));
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_PHONE_NUMBER, getTypeToName(ScStatusTilesField.SHOP_PHONE_NUMBER), ScStatusTilesFieldAlign.RIGHT));
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_STREET, getTypeToName(ScStatusTilesField.SHOP_STREET), ScStatusTilesFieldAlign.RIGHT));
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SHOP_ZIP_CODE, getTypeToName(ScStatusTilesField.SHOP_ZIP_CODE), ScStatusTilesFieldAlign.RIGHT));

        return result;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public static ArrayList<ITilesElement> getAvailableFieldListOnFrameBottom(BTN_STATUS_TYPE type)
    {
        ArrayList<ITilesElement> result = new ArrayList<ITilesElement>();

        // Only POS offers Bottom fields: two, both centred. Every other kind gets an empty list.
        switch (type)
        {
        case POS:
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.LAST_COMMUNICATION_SUCCESS, getTypeToName(ScStatusTilesField.LAST_COMMUNICATION_SUCCESS),
                        ScStatusTilesFieldAlign.CENTER));
        result.add(TStatusTilesElementFactory.createStatusTilesElement(ScStatusTilesField.SCSERVER_NAME, getTypeToName(ScStatusTilesField.SCSERVER_NAME), ScStatusTilesFieldAlign.CENTER));

            break;
        }
        return result;
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public static String getTypeToName(ScStatusTilesField type)
    {
        // Display label for each field, used as the element name in the default and offered lists
        // and by getTypeName. Any field not listed gets the fallback label below.
        switch (type)
        {
            case POS_NAME: return "Nazwa kasy";
            case POS_TYPE: return "Typ kasy";
            case POS_APPLICATION_TYPE: return "Typ aplikacji";
            case POS_APPLICATION_VERSION: return "Wersja aplikacji";
            case STOCK_NAME: return "Nazwa magazynu";
            case SHOP_SHORT_NAME: return "Nazwa skr";
            case SHOP_NAME: return "Nazwa";
            case SHOP_CITY: return "Miasto";
            case SHOP_EMAIL: return "Email";
            case SHOP_FAX: return "Fax";
            case SHOP_PHONE_NUMBER: return "Numer telefonu";
            case SHOP_STREET: return "Ulica";
            case SHOP_ZIP_CODE: return "Kod pocztowy";
            case LAST_COMMUNICATION_SUCCESS: return "Ostatnie połączenie prawidłowe";
            case SHOP_TYPE: return "Typ sklepu";
            case SCSERVER_NAME: return "Nazwa serwera";
            case STOCK_ID: return "Numer magazynu";
        }
        return "Niezdefiniowany";
    }
    //---------------------------------------------------------------------------------------------------------------------------------
    public static enum                 TILE_ELEMENT
    {
        /**
         * Each constant name is the configuration key under which writeColors and
         * readColors(TILE_ELEMENT, ...) store that part's colours.
         */
        Background, BackgroundBorder, Frame1, Frame1Border, Frame2, Frame2Border, FrameTopLeft, FrameTopRight,
    }
}

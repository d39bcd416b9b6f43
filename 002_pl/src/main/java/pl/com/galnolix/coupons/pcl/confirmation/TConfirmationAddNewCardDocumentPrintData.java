/*
 * Flattens a new-card confirmation and shop info into one string map, keyed by section and
 * element, that a document printing template reads through IDocumentPrintData. The constructor
 * does all the work. It fills the general section with shop fields, the creation time and the card
 * number. It then word-wraps the header, content and footer at four widths each, giving twelve
 * repeatable sections. Each section's counter records how many wrapped lines it holds, so
 * getSectionRepetitionY tells the template how many rows to ask for, and getFieldRepeatable
 * returns the row at a given Y index. Keys that are absent read as empty strings.
 */
package pl.com.galnolix.coupons.pcl.confirmation;

import java.util.HashMap;

import pl.com.galnolix.androshared.JavaAwt_Image;
import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.documentprinting.templates.TShopInfoFormat;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TConfirmationAddNewCardDocumentPrintData implements IDocumentPrintData {

    /**
     * Width used for the unsuffixed sections ds_HeaderTab, ds_ContentTab and ds_FooterTab.
     */
    private static final int MAX_LINE_LEN = 33;
    /**
     * The 40 and 73 widths feed the sections ending in 40 and 73; the 99 width feeds the A4
     * sections.
     */
    private static final int MAX_LINE_TEXT_40 = 40;
    private static final int MAX_LINE_TEXT_73 = 73;
    private static final int MAX_LINE_SYS_A4 = 99;

    /**
     * Each section name is both the key prefix in valMap and the name matched in
     * getSectionRepetitionY, so renaming one changes both.
     */
    private String ds_General = "ds_General";
    private String ds_HeaderTab = "ds_HeaderTab";
    /**
     * Each counter starts at zero and is incremented once per wrapped line. After the constructor
     * it equals that section's row count, and it was the row index used for each key.
     */
    private int ds_HeaderTabCount = 0;
    private String ds_HeaderTabA4 = "ds_HeaderTabA4";
    private int ds_HeaderTabA4Count = 0;
    private String ds_HeaderTab40 = "ds_HeaderTab40";
    private int ds_HeaderTab40Count = 0;
    private String ds_HeaderTab73 = "ds_HeaderTab73";
    private int ds_HeaderTab73Count = 0;
    private String ds_ContentTab = "ds_ContentTab";
    private int ds_ContentTabCount = 0;
    private String ds_ContentTabA4 = "ds_ContentTabA4";
    private int ds_ContentTabCountA4 = 0;
    private String ds_ContentTab40 = "ds_ContentTab40";
    private int ds_ContentTab40Count = 0;
    private String ds_ContentTab73 = "ds_ContentTab73";
    private int ds_ContentTab73Count = 0;
    private String ds_FooterTab = "ds_FooterTab";
    private int ds_FooterTabCount = 0;
    private String ds_FooterTabA4 = "ds_FooterTabA4";
    private int ds_FooterTabCountA4 = 0;
    private String ds_FooterTab40 = "ds_FooterTab40";
    private int ds_FooterTab40Count = 0;
    private String ds_FooterTab73 = "ds_FooterTab73";
    private int ds_FooterTab73Count = 0;

    /**
     * Mapa z wartościami.
     */
    private HashMap<String, String> valMap = new HashMap<String, String>();

    /**
     * Builds the whole map at once; no later call adds or changes entries.
     */
    public TConfirmationAddNewCardDocumentPrintData(IConfirmationAddNewCardPrintData printData, IShopInfo shopInfo) {
        // Shop fields are stored under the ds_General prefix; the exact element names come from
        // TShopInfoFormat.
        TShopInfoFormat.fillFields(ds_General, valMap, shopInfo);
        // The timestamp is taken once here, so every later read returns the construction time,
        // formatted like 05.03.2024 14:07.
        valMap.put(ds_General + "_uf_CardCreateDate", TDateTimeFactory.createDateTime().toStringFormatted("dd.MM.yyyy HH:mm"));
        // Read back by getField("ds_General", "uf_CardCode").
        valMap.put(ds_General + "_uf_CardCode", printData.getCardNumber());
        String header = printData.getHeader();
        String content = printData.getContent();
        String footer = printData.getFooter();
        // If the header wraps into two 33-column lines, keys ds_HeaderTab_0_if_HeaderText and
        // ds_HeaderTab_1_if_HeaderText are stored and ds_HeaderTabCount ends at 2.
        String[] tableLines = TTools.wrapWordsToStrings(header, MAX_LINE_LEN);
        for (int i = 0; i < tableLines.length; i++) {
            String itemData = tableLines[i];
            valMap.put(ds_HeaderTab + "_" + ds_HeaderTabCount + "_if_HeaderText", itemData);
            ds_HeaderTabCount++;
        }
        // The same header is wrapped again at each width with its own counter, so the row counts
        // of the width variants can differ; a longer width usually yields fewer rows.
        String[] tableLines40 = TTools.wrapWordsToStrings(header, MAX_LINE_TEXT_40);
        for (int i = 0; i < tableLines40.length; i++) {
            String itemData = tableLines40[i];
            valMap.put(ds_HeaderTab40 + "_" + ds_HeaderTab40Count + "_if_HeaderText", itemData);
            ds_HeaderTab40Count++;
        }
        String[] tableLines73 = TTools.wrapWordsToStrings(header, MAX_LINE_TEXT_73);
        for (int i = 0; i < tableLines73.length; i++) {
            String itemData = tableLines73[i];
            valMap.put(ds_HeaderTab73 + "_" + ds_HeaderTab73Count + "_if_HeaderText", itemData);
            ds_HeaderTab73Count++;
        }
        String[] tableLinesA4 = TTools.wrapWordsToStrings(header, MAX_LINE_SYS_A4);
        for (int i = 0; i < tableLinesA4.length; i++) {
            String itemData = tableLinesA4[i];
            valMap.put(ds_HeaderTabA4 + "_" + ds_HeaderTabA4Count + "_if_HeaderText", itemData);
            ds_HeaderTabA4Count++;
        }
        // The 33-column content pass fills ds_ContentTab under the element if_ContentText,
        // whatever the array is called.
        String[] contentLinesA4 = TTools.wrapWordsToStrings(content, MAX_LINE_LEN);
        for (int i = 0; i < contentLinesA4.length; i++) {
            String itemData = contentLinesA4[i];
            valMap.put(ds_ContentTab + "_" + ds_ContentTabCount + "_if_ContentText", itemData);
            ds_ContentTabCount++;
        }
        String[] contentLinesA440 = TTools.wrapWordsToStrings(content, MAX_LINE_TEXT_40);
        for (int i = 0; i < contentLinesA440.length; i++) {
            String itemData = contentLinesA440[i];
            valMap.put(ds_ContentTab40 + "_" + ds_ContentTab40Count + "_if_ContentText", itemData);
            ds_ContentTab40Count++;
        }
        String[] contentLinesA473 = TTools.wrapWordsToStrings(content, MAX_LINE_TEXT_73);
        for (int i = 0; i < contentLinesA473.length; i++) {
            String itemData = contentLinesA473[i];
            valMap.put(ds_ContentTab73 + "_" + ds_ContentTab73Count + "_if_ContentText", itemData);
            ds_ContentTab73Count++;
        }
        // The 99-column content goes to ds_ContentTabA4, counted by ds_ContentTabCountA4.
        String[] contentLinesSysA4 = TTools.wrapWordsToStrings(content, MAX_LINE_SYS_A4);
        for (int i = 0; i < contentLinesSysA4.length; i++) {
            String itemData = contentLinesSysA4[i];
            valMap.put(ds_ContentTabA4 + "_" + ds_ContentTabCountA4 + "_if_ContentText", itemData);
            ds_ContentTabCountA4++;
        }
        // The footer repeats the same four-width pattern under the element if_FooterText.
        String[] footerLines = TTools.wrapWordsToStrings(footer, MAX_LINE_LEN);
        for (int i = 0; i < footerLines.length; i++) {
            String itemData = footerLines[i];
            valMap.put(ds_FooterTab + "_" + ds_FooterTabCount + "_if_FooterText", itemData);
            ds_FooterTabCount++;
        }
        String[] footerLines40 = TTools.wrapWordsToStrings(footer, MAX_LINE_TEXT_40);
        for (int i = 0; i < footerLines40.length; i++) {
            String itemData = footerLines40[i];
            valMap.put(ds_FooterTab40 + "_" + ds_FooterTab40Count + "_if_FooterText", itemData);
            ds_FooterTab40Count++;
        }
        String[] footerLines73 = TTools.wrapWordsToStrings(footer, MAX_LINE_TEXT_73);
        for (int i = 0; i < footerLines73.length; i++) {
            String itemData = footerLines73[i];
            valMap.put(ds_FooterTab73 + "_" + ds_FooterTab73Count + "_if_FooterText", itemData);
            ds_FooterTab73Count++;
        }
        String[] footerLinesA4 = TTools.wrapWordsToStrings(footer, MAX_LINE_SYS_A4);
        for (int i = 0; i < footerLinesA4.length; i++) {
            String itemData = footerLinesA4[i];
            valMap.put(ds_FooterTabA4 + "_" + ds_FooterTabCountA4 + "_if_FooterText", itemData);
            ds_FooterTabCountA4++;
        }
    }

    /**
     * Builds the key as section + "_" + element and returns "" for any missing key, so templates
     * never receive null.
     */
    public String getField(String sectionName, String elementName) {
        String key = sectionName + "_" + elementName;
        String result = valMap.get(key);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * Always null: this document supplies no images.
     */
    public JavaAwt_Image getImage(String sectionName, String elementName) {
        return null;
    }

    /**
     * indexX is ignored because every section has exactly one column. For example,
     * ("ds_FooterTab40", 2, 0, "if_FooterText") reads ds_FooterTab40_2_if_FooterText. A row at or
     * beyond the section's count yields "".
     */
    public String getFieldRepeatable(String sectionName, int indexY, int indexX, String elementName) {
        String key = sectionName + "_" + indexY + "_" + elementName;
        String result = valMap.get(key);
        if (result == null) {
            result = "";
        }
        return result;
    }

    /**
     * One column for every section, matching the ignored indexX in getFieldRepeatable.
     */
    public int getSectionRepetitionX(String sectionName) {
        return 1;
    }

    /**
     * Every subsection is always shown.
     */
    public boolean isSubsectionVisible(String subsectionName) {
        return true;
    }

    /**
     * Section names match ignoring case here, but the map lookups in getField and
     * getFieldRepeatable use the exact case. ds_General always has one row.
     */
    public int getSectionRepetitionY(String sectionName) {
        if (sectionName.compareToIgnoreCase(ds_General) == 0) {
            return 1;
        } else if (sectionName.compareToIgnoreCase(ds_HeaderTab) == 0) {
            return ds_HeaderTabCount;
        } else if (sectionName.compareToIgnoreCase(ds_HeaderTab40) == 0) {
            return ds_HeaderTab40Count;
        } else if (sectionName.compareToIgnoreCase(ds_HeaderTab73) == 0) {
            return ds_HeaderTab73Count;
        } else if (sectionName.compareToIgnoreCase(ds_HeaderTabA4) == 0) {
            return ds_HeaderTabA4Count;
        } else if (sectionName.compareToIgnoreCase(ds_ContentTab) == 0) {
            return ds_ContentTabCount;
        } else if (sectionName.compareToIgnoreCase(ds_ContentTab40) == 0) {
            return ds_ContentTab40Count;
        } else if (sectionName.compareToIgnoreCase(ds_ContentTab73) == 0) {
            return ds_ContentTab73Count;
        } else if (sectionName.compareToIgnoreCase(ds_ContentTabA4) == 0) {
            return ds_ContentTabCountA4;
        } else if (sectionName.compareToIgnoreCase(ds_FooterTab) == 0) {
            return ds_FooterTabCount;
        } else if (sectionName.compareToIgnoreCase(ds_FooterTab40) == 0) {
            return ds_FooterTab40Count;
        } else if (sectionName.compareToIgnoreCase(ds_FooterTab73) == 0) {
            return ds_FooterTab73Count;
        } else if (sectionName.compareToIgnoreCase(ds_FooterTabA4) == 0) {
            return ds_FooterTabCountA4;
        }
        // An unknown section name gets zero rows.
        return 0;
    }
}

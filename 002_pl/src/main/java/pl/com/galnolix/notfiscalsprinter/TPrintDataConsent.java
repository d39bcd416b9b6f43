/*
 * Supplies a document template with the text of a customer consent printout, built from one
 * consent record and the shop's details. The renderer asks getSectionRepetitionY how many rows a
 * section gets, then fetches text with getField or, for wrapped text, getFieldRepeatable with a
 * row index y. Section names join a kind (shop name, consent, consent text, consent name,
 * separator line, version) to a width variant (Txt_A4, A4, 80, 40) and often a numeric consent
 * index. Long text is wrapped to the variant's width, and the wrapped line count becomes the row
 * count. A row count of 0 hides a section whose data is empty or whose index is past the last
 * consent. Both fields are set once in the constructor and are only read afterwards.
 */
package pl.com.galnolix.notfiscalsprinter;

import java.awt.Image;

import pl.com.galnolix.documentprinting.interfaces.IDocumentPrintData;
import pl.com.galnolix.fiscalprinter.IFiscalPrinter;
import pl.com.galnolix.retail.shopinfo.IShopInfo;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

public class TPrintDataConsent implements IDocumentPrintData {

    /**
     * The consent record read by every consent and customer section; it is replaced by the
     * constructor's argument, so all methods except the constant ones dereference it and expect it
     * to be non-null.
     */
    private IFiscalPrinter.IFPCustomerConsent customerConsent = null;
    /**
     * Character widths passed to TTools.wrapWordsToStrings, one per layout. This 100-character
     * width serves the A4 sections and is also the fallback width for the shop name.
     */
    private static final int MAX_LINE_LEN_SYS_A4 = 100;
    private static final int MAX_LINE_LEN_TXT_A4 = 78;
    private static final int MAX_LINE_LEN_SYS_80 = 50;
    /**
     * Width used for every "_40" section variant.
     */
    private static final int MAX_LINE_LEN_SYS_TXT_57 = 38;
    /**
     * Shop details for the header sections; its string getters must return non-null values, since
     * the emptiness checks below call length() on them.
     */
    private IShopInfo shopInfo;

    public TPrintDataConsent(IFiscalPrinter.IFPCustomerConsent customerConsent, IShopInfo shopInfo) {
        this.customerConsent = customerConsent;
        this.shopInfo = shopInfo;
    }

    @Override
    public Image getImage(String sectionName, String imageName) {
        // No section gets an image, so the printout is text only.
        return null;
    }

    @Override
    public int getSectionRepetitionY(String sectionName) {

        // The shop name is wrapped to the section's width, and the row count equals the number of
        // wrapped lines. ds_ShopName and ds_ShopNameA4 share the 100-character width.
        if (sectionName.equals("ds_ShopName_Txt_A4")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(), MAX_LINE_LEN_TXT_A4).length;
        } else if (sectionName.equals("ds_ShopName") || sectionName.equals("ds_ShopNameA4")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(), MAX_LINE_LEN_SYS_A4).length;
        } else if (sectionName.equals("ds_ShopName_80")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(), MAX_LINE_LEN_SYS_80).length;
        } else if (sectionName.equals("ds_ShopName_40")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(), MAX_LINE_LEN_SYS_TXT_57).length;
        }

        // The trailing underscore in "ds_Consent_" keeps these prefixes from matching
        // ds_ConsentText, ds_ConsentName, ds_ConsentLine or ds_ConsentVersion sections, so those
        // reach their own branches further down.
        if (sectionName.startsWith("ds_Consent_Txt_A4") || sectionName.startsWith("ds_Consent_A4") || sectionName.startsWith("ds_Consent_80") || sectionName.startsWith("ds_Consent_40")) {

            // With no consents, every consent section is hidden before the suffix is parsed.
            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            // The index is the numeric suffix left after the prefix is removed, e.g.
            // "ds_Consent_80_2" becomes "2", then 2. A suffix that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException.
            Integer consentIndex = 0;
            if (sectionName.startsWith("ds_Consent_Txt_A4")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_Txt_A4_", ""));
            }
            // This is a fresh if, not else-if, yet a Txt_A4 name is not changed by it, since
            // "ds_Consent_Txt_A4" does not start with "ds_Consent_A4".
            if (sectionName.startsWith("ds_Consent_A4")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_A4_", ""));
            } else if (sectionName.startsWith("ds_Consent_80")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_80_", ""));
            } else if (sectionName.startsWith("ds_Consent_40")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_40_", ""));
            }

            // A template may declare more consent slots than the record holds. With 2 consents,
            // "ds_Consent_A4_2" gives 0 rows, while indexes 0 and 1 give 1 row each.
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }

            return 1;
        }

        if (sectionName.startsWith("ds_ConsentText_Txt_A4")) {

            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            // As above, the suffix after this prefix is the consent index, e.g.
            // "ds_ConsentText_Txt_A4_0" is the first consent.
            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_Txt_A4_", ""));
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
            // Rows equal the wrapped line count of the consent text at 78 characters. A text that
            // wraps into 4 lines gives 4 rows, and getFieldRepeatable then serves rows 0 to 3.
            return TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_TXT_A4).length;
        }

        if (sectionName.startsWith("ds_ConsentText_A4")) {

            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_A4_", ""));
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
            // Same as the Txt_A4 text count, but wrapped at 100 characters.
            return TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_SYS_A4).length;
        }

        if (sectionName.startsWith("ds_ConsentText_80")) {

            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_80_", ""));
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
            // Consent text wrapped at 50 characters for the 80 layout.
            return TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_SYS_80).length;
        }

        if (sectionName.startsWith("ds_ConsentText_40")) {
            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_40_", ""));
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
            // Consent text wrapped at 38 characters for the 40 layout.
            return TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_SYS_TXT_57).length;
        }

        if (sectionName.startsWith("ds_ConsentName_80")) {

            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentName_80_", ""));
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
            // Consent names are wrapped like texts. The row count is the number of name lines at
            // 50 characters.
            return TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getConsentName(), MAX_LINE_LEN_SYS_80).length;
        }

        if (sectionName.startsWith("ds_ConsentName_Txt_A4")) {

            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentName_Txt_A4_", ""));
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
            // Consent name wrapped at 78 characters.
            return TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getConsentName(), MAX_LINE_LEN_TXT_A4).length;
        }

        if (sectionName.startsWith("ds_ConsentName_40")) {

            if (customerConsent.getConsents().length == 0) {
                return 0;
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentName_40_", ""));
            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
            // Consent name wrapped at 38 characters.
            return TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getConsentName(), MAX_LINE_LEN_SYS_TXT_57).length;
        }

        // separator line is printed only between consents, not after the last one
        if (sectionName.startsWith("ds_ConsentLine_")) {
            // A name that matches none of the three variants keeps index 0. With 3 consents the
            // limit is 2, so separators 0 and 1 fall through to the default single row and
            // separator 2 gets 0. With 0 or 1 consent, every separator is hidden.
            Integer consentIndex = 0;
            if (sectionName.startsWith("ds_ConsentLine_80_")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentLine_80_", ""));
            } else if (sectionName.startsWith("ds_ConsentLine_40_")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentLine_40_", ""));
            } else if (sectionName.startsWith("ds_ConsentLine_Txt_A4")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentLine_Txt_A4_", ""));
            }

            if (consentIndex >= customerConsent.getConsents().length - 1) {
                return 0;
            }
        }

        if (sectionName.startsWith("ds_ConsentVersion_")) {
            // Version sections return 0 only for an index past the last consent. In-range ones
            // fall through to the default of 1 row. A name matching none of the variants keeps
            // index 0.
            Integer consentIndex = 0;

            if (sectionName.startsWith("ds_ConsentVersion_40_")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentVersion_40_", ""));
            } else if (sectionName.startsWith("ds_ConsentVersion_80_")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentVersion_80_", ""));
            } else if (sectionName.startsWith("ds_ConsentVersion_Txt_A4")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentVersion_Txt_A4_", ""));
            }

            if (consentIndex >= customerConsent.getConsents().length) {
                return 0;
            }
        }

        if (sectionName.equals("ds_ShopAddress")) {
            // Shop and customer detail sections below are hidden when their value is an empty
            // string. When the value is present they fall through to the final return 1.
            if (shopInfo.getUlicaDomLokal().length() == 0) {
                return 0;
            }
        }

        if (sectionName.equals("ds_ShopAddress2")) {
            if (shopInfo.getMiastoPoczta().length() == 0) {
                return 0;
            }
        }

        if (sectionName.equals("ds_ShopPhoneNumber")) {
            if (shopInfo.getPhoneNumber().length() == 0) {
                return 0;
            }
        }

        if (sectionName.equals("ds_ShopNip")) {
            if (shopInfo.getNip().length() == 0) {
                return 0;
            }
        }

        if (sectionName.equals("ds_ShopBankAccount")) {
            if (shopInfo.getBankAccount().length() == 0) {
                return 0;
            }
        }

        if (sectionName.equals("ds_County")) {
            if (customerConsent.getCounty().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_Gmina")) {
            if (customerConsent.getGmina().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_City")) {
            if (customerConsent.getCity().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_Street")) {
            if (customerConsent.getStreet().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_HouseNumberApartment")) {
            // House number and apartment share one section, which is hidden only when both are
            // empty.
            if (customerConsent.getHouse().length() == 0 && customerConsent.getApartment().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_ZipCode")) {
            if (customerConsent.getZIPCode().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_PostOffice")) {
            if (customerConsent.getPostOffice().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_Province")) {
            if (customerConsent.getProvince().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_Nip")) {
            if (customerConsent.getNip().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_Email")) {
            if (customerConsent.getEmail().length() == 0) {
                return 0;
            }
        }
        if (sectionName.equals("ds_PhoneNumber")) {
            if (customerConsent.getPhoneNumber().length() == 0) {
                return 0;
            }
        }

        // One row for any section not named above, and for named sections whose data is present or
        // whose index is in range.
        return 1;
    }

    @Override
    public int getSectionRepetitionX(String sectionName) {
        // Sections never repeat horizontally; all repetition is vertical rows.
        return 1;
    }

    @Override
    public boolean isSubsectionVisible(String subsectionName) {
        // No subsection is hidden here; hiding is done by giving sections 0 rows.
        return true;
    }

    @Override
    public String getFieldRepeatable(String sectionName, int y, int x, String fieldName) {

        // These branches index the wrapped array directly, so y must stay below the count from
        // getSectionRepetitionY for the same width.
        if (sectionName.equals("ds_ShopName_Txt_A4") && fieldName.equals("uf_ShopName")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(),
                    MAX_LINE_LEN_TXT_A4)[y];

        } else if (sectionName.equals("ds_ShopName_A4") && fieldName.equals("uf_ShopName")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(),
                    MAX_LINE_LEN_SYS_A4)[y];

        } else if (sectionName.equals("ds_ShopName_80") && fieldName.equals("uf_ShopName")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(),
                    MAX_LINE_LEN_SYS_80)[y];

        } else if (sectionName.equals("ds_ShopName_40") && fieldName.equals("uf_ShopName")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(),
                    MAX_LINE_LEN_SYS_TXT_57)[y];

        } else if (fieldName.equals("uf_ShopName")) {
            return TTools.wrapWordsToStrings(shopInfo.getName(),
                    MAX_LINE_LEN_SYS_A4)[y];
        }

        if (sectionName.startsWith("ds_ConsentText_Txt_A4")) {

            // Without consents, an empty string is returned instead of parsing the index.
            if (customerConsent.getConsents().length == 0) {
                return "";
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_Txt_A4_", ""));
            // Unlike the count method, this does not compare the index with the consent count. It
            // relies on out-of-range sections having been given 0 rows.
            String[] lines = TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_TXT_A4);
            // A row past the wrapped text's end yields an empty line instead of an array index
            // error.
            if (y >= lines.length) {
                return "";
            }
            return lines[y];
        }

        if (sectionName.startsWith("ds_ConsentText_A4")) {

            if (customerConsent.getConsents().length == 0) {
                return "";
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_A4_", ""));
            // Same lookup as the Txt_A4 branch, with the 100-character width. The width must match
            // the one used for the row count, or rows and lines would not line up.
            String[] lines = TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_SYS_A4);
            if (y >= lines.length) {
                return "";
            }
            return lines[y];
        }

        if (sectionName.startsWith("ds_ConsentText_80")) {

            if (customerConsent.getConsents().length == 0) {
                return "";
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_80_", ""));
            // Consent text line y at 50 characters.
            String[] lines = TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_SYS_80);
            if (y >= lines.length) {
                return "";
            }
            return lines[y];
        }

        if (sectionName.startsWith("ds_ConsentText_40")) {

            if (customerConsent.getConsents().length == 0) {
                return "";
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentText_40_", ""));
            // Consent text line y at 38 characters.
            String[] lines = TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getText(), MAX_LINE_LEN_SYS_TXT_57);
            if (y >= lines.length) {
                return "";
            }
            return lines[y];
        }

        if (sectionName.startsWith("ds_ConsentName_80")) {

            if (customerConsent.getConsents().length == 0) {
                return "";
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentName_80_", ""));
            // Consent name lines are served the same way as text lines, at 50 characters.
            String[] lines = TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getConsentName(), MAX_LINE_LEN_SYS_80);
            if (y >= lines.length) {
                return "";
            }
            return lines[y];
        }

        if (sectionName.startsWith("ds_ConsentName_Txt_A4")) {

            if (customerConsent.getConsents().length == 0) {
                return "";
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentName_Txt_A4_", ""));
            // Consent name line y at 78 characters.
            String[] lines = TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getConsentName(), MAX_LINE_LEN_TXT_A4);
            if (y >= lines.length) {
                return "";
            }
            return lines[y];
        }

        if (sectionName.startsWith("ds_ConsentName_40")) {

            if (customerConsent.getConsents().length == 0) {
                return "";
            }

            Integer consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentName_40_", ""));
            // Consent name line y at 38 characters.
            String[] lines = TTools.wrapWordsToStrings(customerConsent.getConsents()[consentIndex].getConsentName(), MAX_LINE_LEN_SYS_TXT_57);
            if (y >= lines.length) {
                return "";
            }
            return lines[y];
        }

        // An unmatched field prints as a visible marker, e.g. "uf_Foo" gives "%uf_Foo?". The "%"
        // tells it apart from getField's "@" marker.
        return "%" + fieldName + "?";
    }

    @Override
    public String getField(String sectionName, String fieldName) {

        // Field names are matched first, whatever the section, so these shop and customer fields
        // print the same wherever they appear. The shop name here is the short name and is not
        // wrapped.
        if (fieldName.equals("uf_ShopName")) {
            return shopInfo.getShortName();
        } else if (fieldName.equals("uf_ShopAddress")) {
            return shopInfo.getUlicaDomLokal();
        } else if (fieldName.equals("uf_ShopAddress2")) {
            return shopInfo.getMiastoPoczta();
        } else if (fieldName.equals("uf_ShopPostalCode")) {
            return shopInfo.getZIPCode();
        } else if (fieldName.equals("uf_ShopCity")) {
            return shopInfo.getCity();
        } else if (fieldName.equals("uf_ShopNip")) {
            return shopInfo.getNip();
        } else if (fieldName.equals("uf_ShopBankAccount")) {
            return shopInfo.getBankAccount();
        } else if (fieldName.equals("uf_ShopPhoneNumber")) {
            return shopInfo.getPhoneNumber();
        } else if (fieldName.equals("uf_DatePrintOut")) {
            // Formats the current time at each call as a two-digit year, month and day joined by
            // hyphens.
            return TDateTimeFactory.createDateTime().toStringFormatted("yy-MM-dd");
        } else if (fieldName.equals("uf_Name")) {
            return customerConsent.getCustomerName();
        } else if (fieldName.equals("uf_County")) {
            return customerConsent.getCounty();
        } else if (fieldName.equals("uf_Gmina")) {
            return customerConsent.getGmina();
        } else if (fieldName.equals("uf_City")) {
            return customerConsent.getCity();
        } else if (fieldName.equals("uf_Street")) {
            return customerConsent.getStreet();
        } else if (fieldName.equals("uf_HouseNumber")) {
            return customerConsent.getHouse();
        } else if (fieldName.equals("uf_Apartment")) {
            return customerConsent.getApartment();
        } else if (fieldName.equals("uf_ZipCode")) {
            return customerConsent.getZIPCode();
        } else if (fieldName.equals("uf_PostOffice")) {
            return customerConsent.getPostOffice();
        } else if (fieldName.equals("uf_Province")) {
            return customerConsent.getProvince();
        } else if (fieldName.equals("uf_Nip")) {
            return customerConsent.getNip();
        } else if (fieldName.equals("uf_Email")) {
            return customerConsent.getEmail();
        } else if (fieldName.equals("uf_PhoneNumber")) {
            return customerConsent.getPhoneNumber();
        }

        if (sectionName.startsWith("ds_Consent_Txt_A4") || sectionName.startsWith("ds_Consent_A4") || sectionName.startsWith("ds_Consent_80") || sectionName.startsWith("ds_Consent_40")) {
            // Each of the four prefixes in the condition has a matching branch, so consentIndex is
            // always set before use.
            Integer consentIndex = null;
            if (sectionName.startsWith("ds_Consent_Txt_A4")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_Txt_A4_", ""));
            } else if (sectionName.startsWith("ds_Consent_A4")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_A4_", ""));
            } else if (sectionName.startsWith("ds_Consent_80")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_80_", ""));
            } else if (sectionName.startsWith("ds_Consent_40")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_Consent_40_", ""));
            }

            // The printed number is 1-based, e.g. "ds_Consent_80_0" prints "1".
            if (fieldName.equalsIgnoreCase("uf_consent_index")) {
                return String.valueOf(consentIndex.intValue() + 1);
            }

            // The index is used directly on the array, so it must be below the consent count.
            // getSectionRepetitionY gives 0 rows to sections past that count.
            IFiscalPrinter.IFPConsent consent = customerConsent.getConsents()[consentIndex.intValue()];
            if (fieldName.equalsIgnoreCase("uf_consent_required")) {
                // Required consents get a fixed label. Optional ones print blank.
                if (consent.isRequired()) {
                    return "Wymagana";
                } else {
                    return "";
                }
            } else if (fieldName.equalsIgnoreCase("uf_consent_nameAndVersion")) {
                // Joins the consent name with its version in a fixed bracketed label, e.g. name
                // "Marketing" and version 2 give "Marketing (wersja tekstu: 2)".
                return consent.getConsentName() + " (wersja tekstu: " + consent.getVersion() + ")";
            } else if (fieldName.equalsIgnoreCase("uf_consent_data")) {
                return consent.getTimeAsString();
            } else if (fieldName.equalsIgnoreCase("uf_consent_statusName")) {
                return consent.getStatusAsString();
            } else if (fieldName.equalsIgnoreCase("uf_consent_statusValue")) {
                // Status 1 prints an "X" mark. Every other status value prints blank.
                if (consent.getStatus() == 1) {
                    return "X";
                } else {
                    return "";
                }
            } else if (fieldName.equalsIgnoreCase("uf_consent_statusName")) {
                return consent.getStatusAsString();
            }
            // An unknown field inside a consent section prints blank rather than a marker.
            return "";
        }

        // Each of the three prefixes leads to a return, so a matching section always prints only
        // the bracketed version label of the consent at its index.
        if (sectionName.startsWith("ds_ConsentVersion_Txt_A4") || sectionName.startsWith("ds_ConsentVersion_40") || sectionName.startsWith("ds_ConsentVersion_80")) {

            Integer consentIndex = null;
            if (sectionName.startsWith("ds_ConsentVersion_Txt_A4")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentVersion_Txt_A4_", ""));
                IFiscalPrinter.IFPConsent consent = customerConsent.getConsents()[consentIndex.intValue()];
                return "(wersja tekstu: " + consent.getVersion() + ")";
            }

            if (sectionName.startsWith("ds_ConsentVersion_40")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentVersion_40_", ""));
                IFiscalPrinter.IFPConsent consent = customerConsent.getConsents()[consentIndex.intValue()];
                return "(wersja tekstu: " + consent.getVersion() + ")";
            }

            if (sectionName.startsWith("ds_ConsentVersion_40")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentVersion_40_", ""));
                IFiscalPrinter.IFPConsent consent = customerConsent.getConsents()[consentIndex.intValue()];
                return "(wersja tekstu: " + consent.getVersion() + ")";
            }

            if (sectionName.startsWith("ds_ConsentVersion_80")) {
                consentIndex = Integer.valueOf(sectionName.replace("ds_ConsentVersion_80_", ""));
                IFiscalPrinter.IFPConsent consent = customerConsent.getConsents()[consentIndex.intValue()];
                return "(wersja tekstu: " + consent.getVersion() + ")";
            }
        }

        // Fields not handled above print as "@" plus the field name plus "?", e.g. "uf_Foo" gives
        // "@uf_Foo?".
        return "@" + fieldName + "?";
    }

    private String getDlugiTekst() {
        String text = "";
        for (int i = 0; i < 50; i++) {
            text += "W";
        }
        return text;
    }

}

/*
 * Wraps a single IBarcodeFormat so an editing screen can change it. Plain properties (name,
 * prefix, price-verifier flag) and the barcode queries pass straight through to the wrapped
 * format. The four enumerated properties are exposed as IPropertyEnumDef objects that translate
 * between list indices and the format's enum values. Each definition is built on its first request
 * and cached in a field, so repeated calls return the same object, whose labels are read from
 * Messages when it is created. Every setter, including those reached through the definitions,
 * writes to the wrapped format at once. The Modified flag is only set by acceptChanges and cleared
 * by cancelChanges, and it never undoes edits.
 */
package pl.com.galnolix.retail.barcode;

import pl.com.galnolix.retail.enumproperty.IEnumValueList;
import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * The <code>TBarcodeFormatEditor</code> class is an implementation of <code>IBarcodeFormatEditor</code> interface. 
 */
class TBarcodeFormatEditor implements IBarcodeFormatEditor {

    /**
     * Wewnętrzny obiekt implementujący interfejs <code>IBarcodeFormat</code>.
     */
    private IBarcodeFormat barFormat = null;
    /**
     * Wskaźnik modyfikacji formatu.
     */
    private boolean Modified = false;
    /**
     * Słownik wyliczeniowy długości numeru artykułu.
     */
    private IPropertyEnumDef articleDef = null;
    /**
     * Słownik wyliczeniowy numeru grupy plu.
     */
    private IPropertyEnumDef PLUDef = null;
    /**
     * Słownik wyliczeniowy sposobu interpretacji wagi.
     */
    private IPropertyEnumDef InterpretationDef = null;
    /**
     * Słownik wyliczeniowy dokładności części ważonej.
     */
    private IPropertyEnumDef PrecisionDef = null;

    /**
     * Konstruktor klasy <code>TBarcodeFormatEditor</code> ustawiający wewnętrzny obiekt <code>IBarcodeFormat</code>.
     *
     * @param barFormat obiekt rzeczywistego formatu kodu do edycji.
     */
    TBarcodeFormatEditor(IBarcodeFormat barFormat) {
        // The format is held by reference, not copied, so every change made through this editor is
        // visible to any other holder of the same IBarcodeFormat.
        this.barFormat = barFormat;
    }

    @Override
    public String getName() {
        return barFormat.getName();
    }

    @Override
    public void setName(String name) {
        // Writes through to the wrapped format at once; cancelChanges below does not restore the
        // previous name, and the same holds for setPrefix and setPriceVerifier.
        barFormat.setName(name);
    }

    @Override
    public String getPrefix() {
        return barFormat.getPrefix();
    }

    @Override
    public void setPrefix(String prefix) {
        barFormat.setPrefix(prefix);
    }

    @Override
    public IPropertyEnumDef getArticleNumberLengthDefinition() {
        // Built on the first call and kept in articleDef, so later calls return the same
        // definition object and its labels are looked up from Messages only once.
        if (articleDef == null) {
            articleDef = new IPropertyEnumDef() {
                // Eight localized labels for lengths one to eight, stored at array indices 0 to 7,
                // so getCount reports 8.
                String[] tab = {Messages.getInstance().getString("TBarcodeFormatEditor.jeden"),
                        Messages.getInstance().getString("TBarcodeFormatEditor.dwa"),
                        Messages.getInstance().getString("TBarcodeFormatEditor.trzy"),
                        Messages.getInstance().getString("TBarcodeFormatEditor.cztery"),
                        Messages.getInstance().getString("TBarcodeFormatEditor.piec"),
                        Messages.getInstance().getString("TBarcodeFormatEditor.szesc"),
                        Messages.getInstance().getString("TBarcodeFormatEditor.siedem"),
                        Messages.getInstance().getString("TBarcodeFormatEditor.osiem")};

                @Override
                public IEnumValueList getPropertyDomain() {
                    // A new list object is returned on each call, but all of them read the same
                    // tab array held by the definition.
                    return new IEnumValueList() {
                        @Override
                        public int getCount() {
                            return tab.length;
                        }

                        @Override
                        public String getValueAt(int index) {
                            // There is no bounds check here, so an index outside 0 to tab.length-1
                            // ends in ArrayIndexOutOfBoundsException.
                            return tab[index];
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // Turns the current length into a number equal to the length itself: ONE gives
                    // 1 and so on up to EIGTH giving 8, so the result runs from 1 to 8, while the
                    // other three definitions in this class start at 0.
                    switch (barFormat.getArticleNumberLength()) {
                        case ONE:
                            return 1;
                        case TWO:
                            return 2;
                        case THREE:
                            return 3;
                        case FOUR:
                            return 4;
                        case FIVE:
                            return 5;
                        case SIX:
                            return 6;
                        case SEVEN:
                            return 7;
                        case EIGTH:
                            return 8;
                        default:
                            // Any other enum value reads back as 1, the same as ONE.
                            return 1;
                    }
                }

                @Override
                public void setValueAsDomainIndex(
                        int index) {
                    // Inverse of getValueAsDomainIndex: for example 3 sets THREE and 8 sets EIGTH.
                    switch (index) {
                        case 1:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.ONE);
                            break;
                        case 2:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.TWO);
                            break;
                        case 3:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.THREE);
                            break;
                        case 4:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.FOUR);
                            break;
                        case 5:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.FIVE);
                            break;
                        case 6:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.SIX);
                            break;
                        case 7:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.SEVEN);
                            break;
                        case 8:
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.EIGTH);
                            break;
                        default:
                            // Any value outside 1 to 8, including 0, sets ONE, so this setter
                            // never throws and never leaves the length unchanged.
                            barFormat.setArticleNumberLength(IBarcodeFormat.ArticleNumberLength.ONE);
                            break;
                    }
                }
            };
        }
        return articleDef;
    }

    @Override
    public IPropertyEnumDef getPluGroupIdentifierDefinition() {

        // Created on first use and cached the same way as articleDef.
        if (PLUDef == null) {
            PLUDef = new IPropertyEnumDef() {
                // Three labels: index 0 stands for NONE, 1 for ONE_DIGIT and 2 for TWO_DIGITS,
                // matching both switches below.
                String[] tab = {Messages.getInstance().getString("TBarcodeFormatEditor.brak"), 
                    Messages.getInstance().getString("TBarcodeFormatEditor.1_cyfra"), 
                    Messages.getInstance().getString("TBarcodeFormatEditor.2_cyfry")};

                @Override
                public IEnumValueList getPropertyDomain() {
                    return new IEnumValueList() {
                        @Override
                        public int getCount() {
                            return tab.length;
                        }

                        @Override
                        public String getValueAt(int index) {
                            return tab[index];
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // Zero-based mapping: NONE gives 0, and an unlisted value also falls back to
                    // 0.
                    switch (barFormat.getPluGroupIdentifier()) {
                        case NONE:
                            return 0;
                        case ONE_DIGIT:
                            return 1;
                        case TWO_DIGITS:
                            return 2;
                        default:
                            return 0;
                    }
                }

                @Override
                public void setValueAsDomainIndex(
                        int index) {
                    // An out-of-range index such as 5 or -1 sets NONE, the same value as index 0.
                    switch (index) {
                        case 0:
                            barFormat.setPluGroupIdentifier(IBarcodeFormat.PluGroupIdentifier.NONE);
                            break;
                        case 1:
                            barFormat.setPluGroupIdentifier(IBarcodeFormat.PluGroupIdentifier.ONE_DIGIT);
                            break;
                        case 2:
                            barFormat.setPluGroupIdentifier(IBarcodeFormat.PluGroupIdentifier.TWO_DIGITS);
                            break;
                        default:
                            barFormat.setPluGroupIdentifier(IBarcodeFormat.PluGroupIdentifier.NONE);
                            break;
                    }
                }

            };
        }
        return PLUDef;
    }

    @Override
    public boolean isPriceVerifier() {
        return barFormat.isPriceVerifier();
    }

    @Override
    public void setPriceVerifier(boolean priceVerifier) {
        barFormat.setPriceVerifier(priceVerifier);
    }

    @Override
    public IPropertyEnumDef getWeighedPartInterpretationDefinition() {

        // Created on first use and cached, like the other definitions.
        if (InterpretationDef == null) {
            InterpretationDef = new IPropertyEnumDef() {
                // Two labels: index 0 for QUANTITY and index 1 for VALUE.
                String[] tab = {Messages.getInstance().getString("TBarcodeFormatEditor.ilosc_lub_waga"), 
                    Messages.getInstance().getString("TBarcodeFormatEditor.wartosc")};

                @Override
                public IEnumValueList getPropertyDomain() {
                    return new IEnumValueList() {
                        @Override
                        public int getCount() {
                            return tab.length;
                        }

                        @Override
                        public String getValueAt(int index) {
                            return tab[index];
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // An unlisted interpretation reads back as 0, that is QUANTITY.
                    switch (barFormat.getWeighedPartInterpretation()) {
                        case QUANTITY:
                            return 0;
                        case VALUE:
                            return 1;
                        default:
                            return 0;
                    }
                }

                @Override
                public void setValueAsDomainIndex(
                        int index) {
                    // An index other than 0 or 1 sets VALUE, whereas the getter's fallback is 0
                    // (QUANTITY).
                    switch (index) {
                        case 0:
                            barFormat.setWeighedPartInterpretation(IBarcodeFormat.WeighedPartInterpretation.QUANTITY);
                            break;
                        case 1:
                            barFormat.setWeighedPartInterpretation(IBarcodeFormat.WeighedPartInterpretation.VALUE);
                            break;
                        default:
                            barFormat.setWeighedPartInterpretation(IBarcodeFormat.WeighedPartInterpretation.VALUE);
                            break;
                    }

                }

            };
        }
        return InterpretationDef;
    }

    @Override
    public IPropertyEnumDef getWeighedPartPrecisionDefinition() {

        if (PrecisionDef == null) {
            PrecisionDef = new IPropertyEnumDef() {
                // Literal labels, not looked up in Messages; each is the step of the weighed part,
                // from index 0 ("1") for INTEGRAL to index 3 ("0.001") for THOUSANDTH.
                String[] tab = {"1", "0.1", "0.01", "0.001"};

                @Override
                public IEnumValueList getPropertyDomain() {
                    return new IEnumValueList() {
                        @Override
                        public int getCount() {
                            return tab.length;
                        }

                        @Override
                        public String getValueAt(int index) {
                            return tab[index];
                        }
                    };
                }

                @Override
                public int getValueAsDomainIndex() {
                    // For example a HUNDREDTH format yields 2, which getValueAt turns into the
                    // label "0.01".
                    switch (barFormat.getWeighedPartPrecision()) {
                        case INTEGRAL:
                            return 0;
                        case TENTH:
                            return 1;
                        case HUNDREDTH:
                            return 2;
                        case THOUSANDTH:
                            return 3;
                        default:
                            return 0;
                    }
                }

                @Override
                public void setValueAsDomainIndex(int index) {
                    // Any index other than 1 to 3 selects INTEGRAL, the same value as index 0.
                    switch (index) {
                        case 0:
                            barFormat.setWeighedPartPrecision(IBarcodeFormat.WeighedPartPrecision.INTEGRAL);
                            break;
                        case 1:
                            barFormat.setWeighedPartPrecision(IBarcodeFormat.WeighedPartPrecision.TENTH);
                            break;
                        case 2:
                            barFormat.setWeighedPartPrecision(IBarcodeFormat.WeighedPartPrecision.HUNDREDTH);
                            break;
                        case 3:
                            barFormat.setWeighedPartPrecision(IBarcodeFormat.WeighedPartPrecision.THOUSANDTH);
                            break;
                        default:
                            barFormat.setWeighedPartPrecision(IBarcodeFormat.WeighedPartPrecision.INTEGRAL);
                            break;
                    }
                }

            };
        }
        return PrecisionDef;
    }

    @Override
    public String getDisplayFormat() {
        // Computed by the wrapped format; this editor offers only a getter for it.
        return barFormat.getDisplayFormat();
    }

    @Override
    public boolean isWeighedBarcode(String code) {
        // These barcode queries are answered by the wrapped format, so they already reflect edits
        // made through this editor before acceptChanges is called.
        return barFormat.isWeighedBarcode(code);
    }

    @Override
    public String getNormalizedCode(String code) throws EBarcodeException {
        return barFormat.getNormalizedCode(code);
    }

    @Override
    public INumber getWeighedPart(String code) throws EBarcodeException {
        return barFormat.getWeighedPart(code);
    }

    @Override
    public void cancelChanges() {
        // Only clears the flag; values already written to the wrapped format stay as they are.
        Modified = false;
    }

    @Override
    public void acceptChanges() throws EBarcodeException {
        // Sets the flag without validating or storing anything, so as written it never throws the
        // declared EBarcodeException.
        Modified = true;
    }

    @Override
    public boolean isModified() {
        // True after acceptChanges until the next cancelChanges; the setters alone never change
        // it.
        return Modified;
    }
}

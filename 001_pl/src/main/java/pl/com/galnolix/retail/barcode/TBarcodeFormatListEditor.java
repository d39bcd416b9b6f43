/*
 * Keeps an in-memory working copy of the barcode formats read from an IBarcodeFormatDS and lets a
 * caller edit, add and delete entries before saving them back in one step. The constructor loads
 * the list and sorts it by display format. getItemEditor and createNewItemEditor hand out editors
 * that wrap a format through TBarcodeFactory; on their acceptChanges they check that prefixes stay
 * unique regardless of case, re-sort the list and mark it modified. deleteItem moves formats that
 * already have an identifier to a deletion list, and the list's acceptChanges then deletes those
 * and writes every remaining entry through the data source. Mutating calls are refused when the
 * data source reports the list as read-only.
 */
package pl.com.galnolix.retail.barcode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import pl.com.galnolix.retail.enumproperty.IPropertyEnumDef;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Klasa <code>TBarcodeFormatListEditor</code> jest implementacją interfejsu <code>IBarcodeFormatListEditor</code>.
 * Edycja pojedynczych formatów kodów kreskowych odbywa się przez interfejs <code>IBarcodeFormatEditor</code>.
 */
class TBarcodeFormatListEditor implements IBarcodeFormatListEditor {

    /**
     * Źródło danych formatów kodów, służące do ich odczytu, zapisu i usuwania.
     */
    private IBarcodeFormatDS barMgr = null;
    /**
     * Wskaźnik modyfikacji zbioru formatów.
     */
    private boolean locIsModified = false;
    /**
     * Tablica roboczego zestawu formatów kodu kreskowego.
     */
    private ArrayList<IBarcodeFormat> tmpTab = new ArrayList<>();
    /**
     * Tablica usuwanych formatów kodu kreskowego.
     */
    private ArrayList<IBarcodeFormat> delTab = new ArrayList<>();

    /**
     * Konstruktor klasy <code>TBarcodeFormatListEditor</code> ustawiający wewnetrzny obiekt <code>IBarcodeFormatDS</code>.
     *
     * @param barMgr źródło danych formatów kodów.
     * @throws EBarcodeException jeśli źródło danych jest null lub odczyt formatów się nie powiódł
     */
    TBarcodeFormatListEditor(IBarcodeFormatDS barMgr) throws EBarcodeException {
        // Checked before the try block so a null source is reported with its own message rather
        // than as a read failure.
        if (barMgr == null) {
            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.IBarcodeFormatManager_nie_moze_byc_null"));
        }
        this.barMgr = barMgr;

        try {
            // Any exception from reading or sorting, including a null array reaching tab.length,
            // is wrapped into one EBarcodeException with the cause attached.
            IBarcodeFormat[] tab = this.barMgr.getBarcodeFormats();
            for (int i = 0; i < tab.length; i++) {
                tmpTab.add(tab[i]);
            }
            // Sorted by display format ignoring case, the order the editors restore after each
            // accepted change; indices passed to the other methods refer to this order.
            Collections.sort(tmpTab, new FormatComparator());
        } catch (Exception e) {
            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Blad_odczytu_formatow_kodow_z_bazy"), e);
        }
    }

    @Override
    public IBarcodeFormatEditor getItemEditor(int index, boolean asNew) throws EBarcodeException {
        // The read-only test comes before the index test, so on a read-only list even a bad index
        // reports the read-only message.
        if (isListReadOnly()) {
            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Lista_kodow_kreskowych_nie_moze_byc_modyfikowana"));
        } else if (index >= 0 && index < tmpTab.size()) {
            // The returned editor wraps the list entry itself, not a copy, so its setters change
            // tmpTab immediately; only its acceptChanges adds the prefix check, the re-sort and
            // the list-level modified flag.
            return new IBarcodeFormatEditor() {
                IBarcodeFormat barFormat = tmpTab.get(index);
                IBarcodeFormatEditor formatEditor = TBarcodeFactory.createBarcodeFormatEditor(barFormat);

                @Override
                public void acceptChanges() throws EBarcodeException {
                    for (int i = 0; i < tmpTab.size(); i++) {
                        // Prefixes are compared case-insensitively with every other entry,
                        // skipping the captured index; for example editing the entry at index 2 to
                        // prefix "2a" fails if index 0 already holds "2A".
                        if (i != index && tmpTab.get(i).getPrefix().compareToIgnoreCase(barFormat.getPrefix()) == 0) {
                            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Format_kodu_o_podanym_przedrostku_nie_istnieje"));
                        }
                    }
                    // The inner editor is marked accepted only after the prefix check has passed.
                    formatEditor.acceptChanges();
                    // Re-sorting can move entries, so indices held by callers may point to
                    // different formats afterwards.
                    Collections.sort(tmpTab, new FormatComparator());
                    locIsModified = true;
                }

                @Override
                public void cancelChanges() {
                    // Clears the list-level flag, not the format's own one, and does not undo
                    // edits already applied to the entry.
                    locIsModified = false;
                }

                @Override
                public IPropertyEnumDef getArticleNumberLengthDefinition() {
                    return formatEditor.getArticleNumberLengthDefinition();
                }

                @Override
                public String getDisplayFormat() {
                    return formatEditor.getDisplayFormat();
                }

                @Override
                public String getName() {
                    return formatEditor.getName();
                }

                @Override
                public String getNormalizedCode(String code) throws EBarcodeException {
                    return formatEditor.getNormalizedCode(code);
                }

                @Override
                public IPropertyEnumDef getPluGroupIdentifierDefinition() {
                    return formatEditor.getPluGroupIdentifierDefinition();
                }

                @Override
                public String getPrefix() {
                    return formatEditor.getPrefix();
                }

                @Override
                public INumber getWeighedPart(String code) throws EBarcodeException {
                    return formatEditor.getWeighedPart(code);
                }

                @Override
                public IPropertyEnumDef getWeighedPartInterpretationDefinition() {
                    return formatEditor.getWeighedPartInterpretationDefinition();
                }

                @Override
                public IPropertyEnumDef getWeighedPartPrecisionDefinition() {
                    return formatEditor.getWeighedPartPrecisionDefinition();
                }

                @Override
                public boolean isModified() {
                    // Reports the inner editor's flag, which becomes true once acceptChanges has
                    // passed the prefix check.
                    return formatEditor.isModified();
                }

                @Override
                public boolean isPriceVerifier() {
                    return formatEditor.isPriceVerifier();
                }

                @Override
                public boolean isWeighedBarcode(String code) {
                    return formatEditor.isWeighedBarcode(code);
                }

                @Override
                public void setName(String name) {
                    formatEditor.setName(name);
                }

                @Override
                public void setPrefix(String prefix) {
                    formatEditor.setPrefix(prefix);
                }

                @Override
                public void setPriceVerifier(boolean priceVerifier) {
                    formatEditor.setPriceVerifier(priceVerifier);
                }
            };
        } else {
            // Reached for a negative index or one at or beyond getCount, which covers every index
            // on an empty list.
            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Zaden_format_kodu_nie_zostal_wybrany"));
        }
    }

    @Override
    public void deleteItem(int index) throws EBarcodeException {
        if (isListReadOnly()) {
            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Lista_kodow_kreskowych_nie_moze_byc_modyfikowana"));
        } else if (index >= 0 && index < tmpTab.size()) {

            // Only formats that already have an identifier are queued for deletion from the data
            // source; a format added in this session and never saved is simply dropped from the
            // working list.
            if (!tmpTab.get(index).getId().isNull()) {
                delTab.add(tmpTab.get(index));
            }
            tmpTab.remove(index);
            locIsModified = true;
        } else {
            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Zaden_format_kodu_nie_zostal_wybrany"));
        }
    }

    @Override
    public int getCount() {
        return tmpTab.size();
    }

    @Override
    public UdrIdentifier getIdAt(int index) throws EBarcodeException {
        // The same bounds check as getItemEditor, but these read methods work even when the list
        // is read-only; each returns data of the working list, not of the data source.
        if (index >= 0 && index < tmpTab.size()) {
            return tmpTab.get(index).getId();
        }
        throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Zaden_format_kodu_nie_zostal_wybrany"));
    }

    @Override
    public String getNameAt(int index) throws EBarcodeException {
        if (index >= 0 && index < tmpTab.size()) {
            return new String(tmpTab.get(index).getName());
        }
        throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Zaden_format_kodu_nie_zostal_wybrany"));
    }

    @Override
    public String getDisplayFormatAt(int index) throws EBarcodeException {
        if (index >= 0 && index < tmpTab.size()) {
            return new String(tmpTab.get(index).getDisplayFormat());
        }
        throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Zaden_format_kodu_nie_zostal_wybrany"));
    }

    @Override
    public String getWeighedPartInterpretationAt(int index) throws EBarcodeException {
        if (index >= 0 && index < tmpTab.size()) {
            // VALUE and any unlisted interpretation both give the
            // "TBarcodeFormatListEditor.wartosc" label; only QUANTITY gives the other one.
            switch (tmpTab.get(index).getWeighedPartInterpretation()) {
                case VALUE:
                    return new String(Messages.getInstance().getString("TBarcodeFormatListEditor.wartosc"));
                case QUANTITY:
                    return new String(Messages.getInstance().getString("TBarcodeFormatListEditor.ilosc_waga"));
                default:
                    return new String(Messages.getInstance().getString("TBarcodeFormatListEditor.wartosc"));
            }
        }
        throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Zaden_format_kodu_nie_zostal_wybrany"));
    }

    @Override
    public String getWeighedPartPrecisionAt(int index) throws EBarcodeException {
        if (index >= 0 && index < tmpTab.size()) {

            // Fixed three-decimal strings, for example HUNDREDTH gives "0.010", unlike the "0.01"
            // label of the format editor's precision definition; unlisted values give "1.000".
            switch (tmpTab.get(index).getWeighedPartPrecision()) {
                case INTEGRAL:
                    return new String("1.000");
                case TENTH:
                    return new String("0.100");
                case HUNDREDTH:
                    return new String("0.010");
                case THOUSANDTH:
                    return new String("0.001");
                default:
                    return new String("1.000");
            }
        }
        throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Zaden_format_kodu_nie_zostal_wybrany"));
    }

    @Override
    public IBarcodeFormatEditor createNewItemEditor() throws EBarcodeException {
        if (isListReadOnly()) {
            throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Lista_kodow_kreskowych_nie_moze_byc_modyfikowana"));
        }
        return new IBarcodeFormatEditor() {
            // A fresh format from the factory, kept outside tmpTab until acceptChanges succeeds,
            // so abandoning this editor leaves the list untouched.
            IBarcodeFormat format = TBarcodeFactory.createBarcodeFormat();
            IBarcodeFormatEditor formatEditor = TBarcodeFactory.createBarcodeFormatEditor(format);

            @Override
            public void acceptChanges() throws EBarcodeException {
                // The inner editor is marked accepted before the prefix check, so its isModified
                // stays true even when the check below throws and the format is not added.
                formatEditor.acceptChanges();
                for (int i = 0; i < tmpTab.size(); i++) {
                    // No index is skipped because the new format is not yet in the list; the
                    // comparison ignores case.
                    if (tmpTab.get(i).getPrefix().compareToIgnoreCase(format.getPrefix()) == 0) {
                        throw new EBarcodeException(Messages.getInstance().getString("TBarcodeFormatListEditor.Format_kodu_o_podanym_przedrostku_juz_istnieje"));
                    }

                }
                // A second acceptChanges on the same editor would find this format's own prefix in
                // the list and throw, so the format cannot be added twice.
                tmpTab.add(format);
                Collections.sort(tmpTab, new FormatComparator());
                locIsModified = true;
            }

            @Override
            public void cancelChanges() {
                // As in the item editor, only the list-level flag is cleared and the new format's
                // values are kept.
                locIsModified = false;
            }

            @Override
            public IPropertyEnumDef getArticleNumberLengthDefinition() {
                return formatEditor.getArticleNumberLengthDefinition();
            }

            @Override
            public String getDisplayFormat() {
                return formatEditor.getDisplayFormat();
            }

            @Override
            public String getName() {
                return formatEditor.getName();
            }

            @Override
            public String getNormalizedCode(String code) throws EBarcodeException {
                return formatEditor.getNormalizedCode(code);
            }

            @Override
            public IPropertyEnumDef getPluGroupIdentifierDefinition() {
                return formatEditor.getPluGroupIdentifierDefinition();
            }

            @Override
            public String getPrefix() {
                return formatEditor.getPrefix();
            }

            @Override
            public INumber getWeighedPart(String code) throws EBarcodeException {
                return formatEditor.getWeighedPart(code);
            }

            @Override
            public IPropertyEnumDef getWeighedPartInterpretationDefinition() {
                return formatEditor.getWeighedPartInterpretationDefinition();
            }

            @Override
            public IPropertyEnumDef getWeighedPartPrecisionDefinition() {
                return formatEditor.getWeighedPartPrecisionDefinition();
            }

            @Override
            public boolean isModified() {
                return formatEditor.isModified();
            }

            @Override
            public boolean isPriceVerifier() {
                return formatEditor.isPriceVerifier();
            }

            @Override
            public boolean isWeighedBarcode(String code) {
                return formatEditor.isWeighedBarcode(code);
            }

            @Override
            public void setName(String name) {
                formatEditor.setName(name);
            }

            @Override
            public void setPrefix(String prefix) {
                formatEditor.setPrefix(prefix);
            }

            @Override
            public void setPriceVerifier(boolean priceVerifier) {
                formatEditor.setPriceVerifier(priceVerifier);
            }
        };
    }

    @Override
    public boolean isModified() {
        return locIsModified;
    }

    @Override
    public void acceptChanges() throws EBarcodeException {
        int i;

        // Deletions run before writes, one data-source call at a time; if one throws, the
        // exception propagates and the deletions or writes already made are not rolled back here.
        for (i = 0; i < delTab.size(); i++) {
            barMgr.deleteBarcodeFormat(delTab.get(i).getId());
            // Setting the flag inside the loops means it ends true whenever at least one format
            // was deleted or written, and keeps its previous value when both lists are empty.
            locIsModified = true;
        }
        // Every remaining entry is written, whether it was edited or not.
        for (i = 0; i < tmpTab.size(); i++) {
            barMgr.writeBarcodeFormat(tmpTab.get(i));
            locIsModified = true;
        }
        dispose();

    }

    @Override
    public void cancelChanges() {
        // Drops the flag but keeps tmpTab and delTab as they are; the working list is not reloaded
        // from the data source.
        locIsModified = false;
        dispose();
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isListReadOnly() {
        // Asked of the data source on each call and never cached, so the editing methods see its
        // current answer.
        return barMgr.isListReadOnly();
    }

    /**
     * Orders formats by display format ignoring case; two formats whose display formats differ
     * only in case compare equal and keep their relative order, since Collections.sort is stable.
     */
    private class FormatComparator implements Comparator<IBarcodeFormat> {

        @Override
        public int compare(IBarcodeFormat format, IBarcodeFormat other) {
            return (format.getDisplayFormat().compareToIgnoreCase(other.getDisplayFormat()));
        }

    }
}

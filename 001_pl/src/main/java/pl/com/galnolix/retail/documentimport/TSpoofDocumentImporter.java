/*
 * Implements the importer interface without any source: it never shows a selector or a config
 * editor, yet hands out an empty document whenever asked. getImportData needs no prior
 * selectSource and returns a fresh TEmptyData each time. Its header getters give null, empty
 * strings, false or a null identifier object. The document reports zero items, but getItem still
 * returns a blank item for any index.
 */
package pl.com.galnolix.retail.documentimport;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.ISelector;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Package-private; outside code reaches it through DocumentImportFactory.
 */
class TSpoofDocumentImporter implements IDocumentImporter {

    /**
     * Klasa pustego dokumentu importu.
     */
    private class TEmptyData implements IDocumentEdiData{

        public TEmptyData(){
        }

        public String getAuthorExternalId() {
            return "";
        }

        /**
         * Nothing is opened, so closing has no effect and may be called any number of times.
         */
        public void close() {
        }

        /**
         * Returns a null identifier object rather than a null reference, as the file importer
         * does.
         */
        public UdrIdentifier getCustomerId() {
            return UdrFactory.createNullIdentifier();
        }

        public IDateTime getDocumentDate() {
            return null;
        }

        public String getDocumentDescription() {
            return "";
        }

        public String getClearedDocumentNumber() {
            return null;
        }

        public String getDocumentNumber() {
            return null;
        }

        public String getEdiOrginalClearedDocumentNumber(){
            return null;
        }

        public String getRecipientBankingAccount() {
            return null;
        }

        public String getSenderBankingAccount() {
            return null;
        }

        /**
         * The index is not checked: any value, including negatives, yields a new blank item even
         * though getItemCount reports 0, so staying in range depends on the caller reading
         * getItemCount.
         */
        public IDocumentEdiItem getItem(int index) throws EDocumentEdiException {
            // In the blank item, barcode and product id are empty strings and getDbId is a null
            // identifier object. Every other getter, including quantities, prices, discount and
            // VAT rate, returns null, so code computing with them has to test for null first.
            return new IDocumentEdiItem(){

                public String getBarcode() {
                    return "";
                }

                public IDiscount getDiscount() {
                    return null;
                }

                public INumber getQuantity() {
                    return null;
                }

                public String getPkwiu() {
                    return null;
                }

                public String getProductGroup() {
                    return null;
                }

                public String getProductId() {
                    return "";
                }

                public String getProductName() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getPurchaseValue() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getPurchaseValueAfterDiscount() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getRetailValue() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getRetailValueAfterDiscount() {
                    return null;
                }

                public String getUnitName() {
                    return null;
                }

                public IVatRate getVatRate() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getOriginalPurchaseValue() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getOriginalPurchaseValueAfterDiscount() {
                    return null;
                }

                public INumber getOriginalQuantity() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getOriginalRetailValue() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getOrignalRetailValueAfterDiscount() {
                    return null;
                }

                public IDocumentEdiItem.IPriceValueInfo getRetailPirceValue() {
                    return null;
                }

                public UdrIdentifier getDbId() {
                    return UdrFactory.createNullIdentifier();
                }

            };
        }

        /**
         * Zero items, so a loop bounded by this count never reaches getItem.
         */
        public int getItemCount() {
            return 0;
        }

        public IDateTime getLastUpdateTime() {
            return null;
        }

        public IDateTime getPaymentDate() {
            return null;
        }

        public IPaymentForm.PaymentType getPaymentType() {
            return null;
        }

        public String getRecipientName() {
            return null;
        }

        public String getRecipientNip() {
            return null;
        }

        public String getRecipientPhoneNumber() {
            return null;
        }

        public String getRecipientPostalCode() {
            return null;
        }

        public String getRecipientStoreChainNuber() {
            return null;
        }

        public String getRecipientStreet() {
            return null;
        }

        public String getRecipientTown() {
            return null;
        }

        public String getSenderName() {
            return null;
        }

        public String getSenderNip() {
            return null;
        }

        public String getSenderPhoneNumber() {
            return null;
        }

        public String getSenderPostalCode() {
            return null;
        }

        public String getSenderStoreChainNuber() {
            return null;
        }

        public String getSenderStreet() {
            return null;
        }

        public String getSenderTown() {
            return null;
        }

        /**
         * The type is null rather than the edtFaktura fallback TEdiModuleFactory uses; passing it
         * to ediDocumentTypeToInt throws NullPointerException.
         */
        public IDocumentEdiData.EdiDocumentType getType() {
            return null;
        }

        /**
         * Both flags are false for the empty document.
         */
        public boolean isActive() {
            return false;
        }

        public boolean isChangedByFifo() {
            return false;
        }


    }

    /**
     * A new empty document on every call, whether or not selectSource was called.
     */
    public IDocumentEdiData getImportData() throws EDocumentEdiException {
        return new TEmptyData();
    }

    /**
     * The selector is never used and no source is recorded; getImportData works regardless.
     */
    public boolean selectSource(ISelector selector) {
        return false;
    }

    /**
     * Reports no change; the editor is never opened.
     */
    public boolean configure(IConfigEditor configEditor) throws EAppConfigException {
        return false;
    }

    /**
     * Fixed name, unlike the descriptive name returned by the file importer.
     */
    public String getName() {
        return "SpoofDocumentImporter";
    }

}

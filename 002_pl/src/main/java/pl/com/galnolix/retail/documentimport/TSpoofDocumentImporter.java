/*
 * Supplies a document importer that never reads a source: it reports no selectable source and no
 * configuration, and hands out import data describing an empty document. getImportData builds a
 * fresh TEmptyData on each call. That data reports zero items and null or empty header fields, and
 * any item requested from it is a blank placeholder. Callers that loop up to getItemCount never
 * reach getItem, but a caller that asks for an item directly still gets an object instead of an
 * exception.
 */
package pl.com.galnolix.retail.documentimport;

import java.util.HashMap;

import pl.com.galnolix.appconfig.EAppConfigException;
import pl.com.galnolix.configurable.IConfigEditor;
import pl.com.galnolix.configurable.ISelector;
import pl.com.galnolix.retail.discount.IDiscount;
import pl.com.galnolix.retail.paymentform.IPaymentForm;
import pl.com.galnolix.retail.vatrate.IVatRate;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;

/**
 * Package-private, so it can only be created from within this package; it holds no fields, so an
 * instance carries no state between calls.
 */
class TSpoofDocumentImporter implements IDocumentImporter {


  private class TEmptyData implements IDocumentEdiData {

    @Override
    public void close() {
    }

    @Override
    public IDocumentEdiItem getItem(int i) throws EDocumentEdiException {
      // The index is not checked: any value, negative ones included, yields a new anonymous item
      // with the same blank values, even though getItemCount reports zero.
      return new IDocumentEdiItem() {
        public int isPriceValueQuantity() {
          return 0;
        }

        // Barcode, saved barcode, product id and serial number return empty strings, while names,
        // prices, quantities, discount and VAT rate return null, so callers must null-check those
        // before use.
        public String getBarcode() {
          return "";
        }

        public String getSavedBarcode() {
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

        public Integer getPriceLevel() {
          return null;
        }

        public String getProductName() {
          return null;
        }

        public IPriceInfo getRetailValue() {
          return null;
        }

        public String getUnitName() {
          return null;
        }

        public IVatRate getVatRate() {
          return null;
        }

        public String getSerialNumber() {
          return "";
        }

        public INumber getOriginalQuantity() {
          return null;
        }

        public IPriceInfo getRetailPriceValue() {
          return null;
        }

        // Returns the factory's null identifier object instead of a null reference, unlike
        // getDocumentId in the header, which returns a plain null.
        public UdrIdentifier getDbId() {
          return UdrFactory.createNullIdentifier();
        }

        // A new, empty table of STRUCT fields on every call; getLotId likewise returns a
        // zero-length array rather than null.
        public UdrTable getLotInfo() {
          return new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
        }

        public INumber getOldRetailPriceNetto() {
          return null;
        }

        public INumber getPurchasePriceNetto() {
          return null;
        }

        public INumber getRetailPriceNetto() {
          return null;
        }

        public INumber getPurchasePriceBrutto() {
          return null;
        }

        public INumber getRetailPriceBrutto() {
          return null;
        }

        public INumber getOrginalPurchaseTotalBrutto() {
          return null;
        }

        public INumber getOrginalPurchaseTotalNetto() {
          return null;
        }

        // None marks the placeholder as having no record type.
        public EdiItemRecordType getRecordType() {
          return IDocumentEdiItem.EdiItemRecordType.None;
        }

        @Override
        public Integer getOrdinal() {
          return null;
        }

        @Override
        public UdrIdentifier[] getLotId() {
          return new UdrIdentifier[0];
        }

      };
    }

    /**
     * Zero items means a normal loop over this data performs no getItem calls.
     */
    public int getItemCount() {
      return 0;
    }

    public IDateTime getDocumentDate() {
      return null;
    }
    public IDateTime getDeliveryDateTime() {
      return null;
    }

    public Integer getPriceLevel() {
      return null;
    }

    public String getClearedDocumentNumber() {
      return null;
    }
    
    public String getDocumentNumber() {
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

    public String getRecipientPostalCode() {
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

    public String getSenderPostalCode() {
      return null;
    }

    public String getSenderStreet() {
      return null;
    }

    public String getSenderTown() {
      return null;
    }

    /**
     * The document type is null, so code that switches on it must handle a missing type first.
     */
    public EdiDocumentType getType() {
      return null;
    }

    public String getRecipientBankingAccount() {
      return null;
    }

    public String getSenderBankingAccount() {
      return null;
    }

    @Override
    public String getRecipientPhoneNumber() {
      return null;
    }

    @Override
    public String getRecipientStoreChainNuber() {
      return null;
    }

    @Override
    public String getSenderPhoneNumber() {
      return null;
    }

    @Override
    public String getSenderStoreChainNuber() {
      return null;
    }

    @Override
    public IDateTime getLastUpdateTime() {
      return null;
    }

    @Override
    public String getEdiOrginalClearedDocumentNumber() {
      return null;
    }

    @Override
    public String getRecipientNip() {
      return null;
    }

    @Override
    public String getSenderNip() {
      return null;
    }

    /**
     * Both flags are false, so the placeholder is reported as inactive and as not changed by FIFO.
     */
    @Override
    public boolean isChangedByFifo() {
      return false;
    }

    @Override
    public boolean isActive() {
      return false;
    }

    /**
     * The customer id is the factory null identifier, while getDocumentId below returns a plain
     * null, so the two need different checks.
     */
    @Override
    public UdrIdentifier getCustomerId() {
      return UdrFactory.createNullIdentifier();
    }

    @Override
    public String getAuthorExternalId() {
      return "";
    }

    @Override
    public String getDocumentDescription() {
      return "";
    }

    @Override
    public IDateTime getIssueDate() {
      return null;
    }

    @Override
    public boolean isSourcePurchaseValueBrutto() {
      return false;
    }

    @Override
    public boolean isSourceRetailValueBrutto() {
      return false;
    }

    @Override
    public Integer getPriceRetailPurchase() {
      return null;
    }

    /**
     * The descriptions map is null, not an empty map.
     */
    @Override
    public HashMap<Integer, String> getDescriptions() {
      return null;
    }

    @Override
    public UdrIdentifier getDocumentId() {
      return null;
    }
  }


  /**
   * Each call returns a new empty-data object, and its close method does nothing.
   */
  @Override
  public IDocumentEdiData getImportData() throws EDocumentEdiException {
    return new TEmptyData();
  }

  /**
   * False tells the caller that no source was chosen; the selector is not used.
   */
  @Override
  public boolean selectSource(ISelector selector) {
    return false;
  }

  /**
   * Returns false without touching the editor and never throws the declared exception.
   */
  @Override
  public boolean configure(IConfigEditor configEditor)
          throws EAppConfigException {
    return false;
  }

  /**
   * Fixed name identifying this importer.
   */
  public String getName() {
    return "SpoofDocumentImporter";
  }
}

package pl.com.galnolix.documentprinting.interfaces;

/**
 * Field lookups are keyed by section name plus a field identifier, with an extra index for
 * repeated sections.
 */
public interface IDocumentPrintData {

    public enum EDocUnindexedFields {

        uf_None,
        uf_ShopName,
        uf_ShopStreet,
        uf_ShopPostalCode,
        uf_ShopCity,
        uf_ShopNip,
        uf_ShopBankName,
        uf_ShopBankAccountNo,
        uf_ShopPhone,
        uf_CustomerName,
        uf_CustomerStreet,
        uf_CustomerPostalCode,
        uf_CustomerCity,
        uf_CustomerNip,
        uf_TaxPayerName,
        uf_TaxPayerAddress,
        uf_TaxPayerNip,
        uf_DocNumber,
        uf_DocDate,
        uf_DocDateOfSale,
        uf_DocPosName,
        uf_DocValueTotal,
        uf_DocValueTotalVerbal,
        uf_DocValuePaid,
        uf_DocValueRemains,
        uf_DocPaymentDate,
        uf_DocRightPersonName,
        uf_DocRightCashierName,
        uf_SumLinesNet,
        uf_SumLinesVat,
        uf_SumLinesBrt,
        uf_SumVatNet,
        uf_SumVatVat,
        uf_SumVatBrt

    }

    public enum EDocIndexedFields {

        if_LineProductName,
        if_LineUnitName,
        if_LineQuantity,
        if_LinePriceBrt,
        if_LineAmountBrt,
        if_LineAmountNet,
        if_LineVatRate,
        if_LineAmountVat,
        if_LinePkwiu,
        if_LineLp,
        if_VatRate,
        if_VatNet,
        if_VatVat,
        if_VatBrt
    }

    public enum EDocSection {

        ds_General,
        ds_ProductLine,
        ds_VatLine
    }

    // [section name] + [decimal section index if exist] + [field identyfier]
    String getField(String sectionName, String fieldIdentyfier);

    // [section name] + [decimal section index] + [decimal section index if exist] + [field identyfier]
    String getFieldRepeatable(String sectionName, int sectionIndex, int repetInSectIndex, String fieldIdentyfier);

    // zwraca ilość powtórzeń podatku lub pozycji w sekcji EDocSection.ds_ProductLine lub EDocSection.ds_VatLine
    int getSectionRepetitionY(String sectionName);

    //zwraca ilość powtórzeń jeśli sekcja wiersza pozycji dokumentu ma ialbo podsekcje z wieloma wierszami lub jest zdefiniowana podsekcja z rekordami
    //powtórzenie opisuje sekcja EDocSection.ds_ProductLine jeśli width to opisana tu podsekcja jest ze zmienną szerokością
    int getSectionRepetitionX(String sectionName);

    boolean isSubsectionVisible(String subsectionName);

    //[section name] + [field identyfier]
    Object getImage(String sectionName, String imageName);
}

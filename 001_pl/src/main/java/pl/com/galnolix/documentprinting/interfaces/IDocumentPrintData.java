package pl.com.galnolix.documentprinting.interfaces;

import java.awt.Image;

/**
 * Interfejs do odczytywania wartosci poszczegolnych pol KONKRETNEGO dokumentu
 */


public interface IDocumentPrintData
{
	/**
	 * Groups of print data: general fields, and the repeated product and VAT lines.
	 */
	public enum EDocSection
	{
		ds_General,
		ds_ProductLine,
		ds_VatLine
	}

	// Pola ogolne dokumentu (niepowtarzalne)
	public enum EDocUnindexedFields
	{
		/**
		 * uf_None lets a field be left without a data source.
		 */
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

	// Pola powtarzalnych linii dokumentu (linie towarowe i linie VAT)
	public enum EDocIndexedFields
	{
		/**
		 * Indexed fields come in pairs: if_Line* belong to product lines, if_Vat* to VAT summary
		 * lines, each addressed by row.
		 */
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

	/**
	 * Zwraca ile razy powtorzyc dana sekcje w pionie
	 */
	public int getSectionRepetitionY( String SectionName );

	/**
	 * Zwraca ile razy powtorzyc dana sekcje w poziomie
	 */
	public int getSectionRepetitionX( String sectionName );

	/**
	 * Czy podsekcja o nazwie 'SubsectionName' jest widoczna?
	 */
	public boolean isSubsectionVisible( String subsectionName );

	/**
	 * Zwraca wartosc pola danej sekcji
	 */
	public String getField( String sectionName, String fileName );

	/**
	 * Dynamiczny dostep do danej z dokumentu na podstawie numerow wierszy w 2 wymiarach - pion X poziom.
	 * Dotyczy multilinii.
	 */
	public String getFieldRepeatable( String sectionName, int y, int x, String fieldName );

	/**
	 * Zwraca dynamicznie obraz
	 */
	public Image getImage( String sectionName, String fileName );
}

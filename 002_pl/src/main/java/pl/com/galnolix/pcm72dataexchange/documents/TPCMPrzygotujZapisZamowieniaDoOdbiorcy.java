/*
 * Builds a customer-order document from the incoming MM record by overriding steps of the generic
 * document-preparation base class. Each override first lets the base class fill its shared state
 * (insupdDok, insupdPozycjaDokumentu, tmpTekstDokList, tmpDokKontr), then adjusts it for this
 * document type. Item prices are derived from the gross retail price rather than taken from the
 * price record. The document total is recomputed from net plus tax, and the approval flag is
 * stored as a document text. After saving, getDanePoZapisaniu reports the stored document id and
 * the order number of each item.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.math.BigDecimal;
import java.util.HashMap;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72db.Pcm72DokKontr;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udridfactory.TUdrIdFactory;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPCMPrzygotujZapisZamowieniaDoOdbiorcy extends TPCMPrzygotujZapisDokumentu {

	private Integer sklepId = null;
	private Integer posDocType = null;

	public TPCMPrzygotujZapisZamowieniaDoOdbiorcy( int typDok, UdrStruct udrFromMM, UdrStruct udrFromPM,
		HashMap<Integer, UdrStruct> pozycjeById, HashMap<Integer, UdrStruct> cenyById, PcmMmDocAspects aspects,
		Integer sklepId, Integer posDocType )
	{
		super( typDok, udrFromMM, udrFromPM, pozycjeById, cenyById, aspects, false );
		this.sklepId = sklepId;
		this.posDocType = posDocType;
	}

	@Override
	public void przygotujDanePodstawowe() throws UdrException {
		super.przygotujDanePodstawowe();
		// posDocType is unboxed here, so it must be set when this runs; only types 33 and 1003
		// carry the MM Status into opcja1.
		if ( (this.posDocType == 33 || this.posDocType == 1003) && this.udrFromMM.hasField( "Status" ) ) {
			Integer status = this.udrFromMM.getFieldIntegerValue( "Status" );
			this.insupdDok.setOpcja1( status );
		}
	}

	@Override
	protected void przygotujZapisDokumentu() throws Exception {
		super.przygotujZapisDokumentu();
		// Runs after the base class has filled net and tax, so the total always equals their sum
		// regardless of what the base class set.
		this.insupdDok.setRazem( this.insupdDok.getNetto().add( this.insupdDok.getPodatek() ) );
	}

	@Override
	protected TPCMPrzygotujCenyPozycji przygotujCenyPozycjiDokumentu( UdrStruct udrPozycji, UdrStruct udrCeny,
		UdrStruct udrCenyMag, int nrPoz, int poziomCen ) throws UdrException
	{
		// The warehouse price comes from the warehouse price record when one is given, otherwise
		// from the cenaew field of the price record.
		BigDecimal poziomCenaMag = udrCenyMag != null ? udrCenyMag.getFieldBigDecimalValue( "cenamag" ) : udrCeny
			.getFieldBigDecimalValue( "cenaew" );
		INumber qty = TNumbersFactory.createNumber( udrPozycji.getFieldBigDecimalValue( "correcteddeliveryquantity" ) );
		INumber vat = TNumbersFactory.createNumber( udrPozycji.getFieldBigDecimalValue( "VatRateValue" ) );
		// VAT rate as a percentage plus 100 gives the gross multiplier in percent, for example 23
		// becomes 123.
		vat = vat.add( TNumbersFactory.HUNDRED );
		INumber poziomCenaDet = TNumbersFactory.createNumber( udrCeny.getFieldBigDecimalValue( "CenaDet" ) );
		INumber poziomRabatProc = TNumbersFactory.ZERO;
		INumber poziomCenaPrzedRab = TNumbersFactory.ZERO;
		INumber poziomCenaPoRab = TNumbersFactory.ZERO;
		INumber poziomWartosc = TNumbersFactory.ZERO;
		INumber poziomCenaDetTmp = TNumbersFactory.createNumber( udrPozycji.getFieldBigDecimalValue( "RetailPriceBrutto" ) );
		// Net unit price equals gross times 100 divided by (rate + 100), to 4 decimals. For
		// example, a gross price of 123 at 23% gives 12300 / 123 = 100.0000, and a quantity of 2
		// gives a value of 200.0000.
		poziomCenaDetTmp = poziomCenaDetTmp.multiply( TNumbersFactory.HUNDRED );
		poziomCenaDetTmp = poziomCenaDetTmp.divideStd( vat, 4 );
		poziomCenaPrzedRab = poziomCenaDetTmp;
		// No discount is applied, so the prices before and after discount are equal and rabatProc
		// stays zero.
		poziomCenaPoRab = poziomCenaPrzedRab;
		poziomWartosc = poziomCenaPoRab.multiply( qty ).round( 4 );
		poziomCenaPrzedRab = TNumbersFactory.createNumber( poziomCenaPoRab );
		TPCMPrzygotujCenyPozycji result = new TPCMPrzygotujCenyPozycji();
		result.metodaWprowadzania = 3;
		result.poziomCen = this.insupdDok.getPoziomCen();
		result.rabatProc = poziomRabatProc;
		result.cenaPrzedRab = poziomCenaPrzedRab;
		result.cenaPoRab = poziomCenaPoRab;
		result.wartosc = poziomWartosc;
		result.cenaDet = poziomCenaDetTmp;
		result.cenaMag = TNumbersFactory.createNumber( poziomCenaMag );
		result.cenaDomyslna = poziomCenaDet;
		return result;
	}

	@Override
	public TBasicUdrStruct getDanePoZapisaniu( int typDok ) throws UdrException {
		TBasicUdrStruct result = new TBasicUdrStruct();
		result.addIntegerValue( "Aktywny", this.insupdDok.getAktywny() );
		// DocId and ExtDokId both carry the same stored document id.
		result.addStringValue( "DocId", String.valueOf( this.insupdDok.getDokid() ) );
		result.addStringValue( "ExtDokId", String.valueOf( this.insupdDok.getDokid() ) );
		result.addIntegerValue( "TypDok", typDok );
		TBaseUdrTable table = new TBaseUdrTable( UdrStruct.FieldType.STRUCT );
		for ( TPCMPozycjaDokumentu pozycjaDokumentu : this.insupdPozycjaDokumentu ) {
			TBasicUdrStruct po = new TBasicUdrStruct();
			po.addStringValue( "ExtId", String.valueOf( pozycjaDokumentu.pozDok.getKolejnosc() ) );
			po.addIdentifierValue( "ReceiptItemId",
				TUdrIdFactory.createIdFactory().createFromInt( pozycjaDokumentu.pozDok.getReceiptItemId() ) );
			po.addIntegerValue( "Kolejnosc", pozycjaDokumentu.pozDok.getKolejnosc() );
			table.addElement( po );
		}
		result.addTableValue( "DocItems", table );
		return result;
	}

	@Override
	protected TPCMPozycjaDokumentu createPozycjaDokumentu( UdrStruct udrPozycji, UdrStruct udrCeny, UdrStruct udrCenyMag,
		int nrPoz, int poziomCen ) throws UdrException
	{
		// The price level passed in is ignored and level 0 is always used for items.
		return super.createPozycjaDokumentu( udrPozycji, udrCeny, udrCenyMag, nrPoz, 0 );
	}

	@Override
	protected void przygotujZapisTekstDok() throws UdrException {
		super.przygotujZapisTekstDok();
	}

	@Override
	protected void przygotujZapisTekstDokAkceptacjaDokumentu() throws UdrException {
		String dokZatwier = "";
		// An explicit description of type 52 decides approval: "1" approves and any other value
		// does not. Without that description, IsPending values 0, 2 and 4 count as approved.
		if ( this.hasDescriptionType( 52 ) ) {
			if ( this.getDescriptionType( 52 ).equals( "1" ) ) {
				dokZatwier = "1";
			} else {
				dokZatwier = "0";
			}
		} else {
			int isPendingValue = this.udrFromMM.getFieldIntegerValue( "IsPending" );
			if ( isPendingValue == 0 || isPendingValue == 2 || isPendingValue == 4 ) {
				dokZatwier = "1";
			} else {
				dokZatwier = "0";
			}
		}
		Pcm72TekstDok tekst = new Pcm72TekstDok();
		// The approval flag is saved as a document text with meaning 119.
		tekst.setZnaczenie( 119 );
		tekst.setTekst( dokZatwier );
		this.tmpTekstDokList.add( tekst );
	}

	@Override
	protected void przygotujZapisDokKontr() throws UdrException {
		if ( this.udrFromMM.hasField( "ExtType" ) && this.udrFromMM.getFieldIntegerValue( "ExtType" ) == 1 ) {
			this.tmpDokKontr = new Pcm72DokKontr();
			// CustomerExternalId must be numeric text, otherwise Integer.valueOf throws
			// NumberFormatException.
			tmpDokKontr.setKontrId( Integer.valueOf( this.udrFromMM.getFieldStringValue( "CustomerExternalId" ) ) );
		}
		// The shop id is applied second, so it replaces the contractor taken from
		// CustomerExternalId. If neither applies, tmpDokKontr is left as it was.
		if ( this.sklepId != null ) {
			this.tmpDokKontr = new Pcm72DokKontr();
			tmpDokKontr.setKontrId( sklepId );
		}
	}
}

/*
 * Prepares a WZ document for saving on top of TPCMPrzygotujZapisDokumentu, with a register id used
 * for the document-register record and a caller-supplied usunDaneDokumentu flag. From the package
 * it marks gross sale prices on new documents created from a VAT invoice, and it collects
 * dependencies and linked-document texts from ConnectedFormulaTable and loyalty rules from
 * LoyaltyPointsTable. After the base class assigns the document id, uzupelnijDokId writes that id
 * into the meaning-105 linked texts and into every collected rule. Preparation of rozliczaDok
 * records is switched off.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.util.HashMap;
import java.util.Iterator;

import pl.com.galnolix.pcm72dataexchange.PcmMmDocAspects;
import pl.com.galnolix.pcm72dataexchange.TPcmZapisPunktowLojalnosciowych121;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/**
 * Przygotuj dane do Zapis Dokumentu WZ
 */
public class TPCMPrzygotujZapisDokumentuWZ extends TPCMPrzygotujZapisDokumentu {

	/**
	 * The register id is -1 until the constructor overwrites it; przygotujZapisDokKasa copies it
	 * into insUpdDokKasa.
	 */
	private int kasaId = -1;

	/**
	 * Konstruktor klasy TPCMPrzygotujZapisDokumentuWZ
	 * 
	 * @param typDok
	 * @param udrFromMM
	 * @param udrTowaru
	 * @param pozycjeUdr
	 * @param cenyUdr
	 * @param aspects
	 * @param kasaId
	 * @param usunDaneDokumentu
	 */
	public TPCMPrzygotujZapisDokumentuWZ(int typDok, UdrStruct udrFromMM, UdrStruct udrTowaru, HashMap<Integer, UdrStruct> pozycjeUdr, HashMap<Integer, UdrStruct> cenyUdr,
			PcmMmDocAspects aspects, int kasaId, boolean usunDaneDokumentu) {
		super(typDok, udrFromMM, udrTowaru, pozycjeUdr, cenyUdr, aspects, usunDaneDokumentu);
		this.kasaId = kasaId;
	}

	/**
	 * Przygotuj z paczki dane podstawowe dokumentu.
	 * 
	 * @throws UdrException
	 */
	@Override
	public void przygotujDanePodstawowe() throws UdrException {
		super.przygotujDanePodstawowe();

		// A dokId of -1 after the base step marks a new document; existing documents keep their
		// stored gross-price setting.
		if (dokId == -1) {
			// nowy dokument
			// ceny sprzedazy brutto ustawiamy tylko gdy dokument powstal z faktury VAT
			String str = "WZCreatedBySaveAsInvoiceVat";
			// The field is checked for presence before it is read, and gross sale prices are set
			// only when it is true.
			if (udrFromMM.hasField(str) && udrFromMM.getFieldBooleanValue(str))
				insupdDok.setCenySpBrutto(1);
		}
	}

	@Override
	protected void przygotujZapisDokumentu() throws Exception {
		super.przygotujZapisDokumentu();
		// Runs after the base step so that razem = netto + podatek uses the amounts it filled.
		insupdDok.setRazem(insupdDok.getNetto().add(insupdDok.getPodatek()));
	}

	/**
	 * An empty override, so a WZ writes no rozliczaDok records.
	 */
	@Override
	protected void przygotujZapisRozliczaDok() throws UdrException {
	}

	/**
	 * Przygotuj zaleznosci od powiazanych dokumentow (id dokumentu).
	 * 
	 * @throws UdrException
	 */
	@Override
	protected void przygotujZapisZaleznosc() throws UdrException {
		String str = "ConnectedFormulaTable";
		// A missing or empty table adds no dependencies.
		if (!udrFromMM.hasField(str) || udrFromMM.getFieldTableValue(str).getCount() == 0)
			return;

		UdrTable udrTabela = udrFromMM.getFieldTableValue(str);
		for (int i = 0; i < udrTabela.getCount(); i++) {
			UdrStruct tmpUdrFormula = (UdrStruct) udrTabela.getValue(i);
			// Rows without ExtDokId are skipped; ExtDokId is text parsed by Integer.valueOf, so a
			// non-numeric value throws NumberFormatException.
			if (tmpUdrFormula.hasField("ExtDokId")) {
				Pcm72Zaleznosc pcm72Zaleznosc = new Pcm72Zaleznosc();
				pcm72Zaleznosc.setDokId(Integer.valueOf(tmpUdrFormula.getFieldStringValue("ExtDokId")));
				tmpZaleznoscListUzupPoprzDokId.add(pcm72Zaleznosc);
			}
		}
	}

	@Override
	protected void przygotujZapisTekstDok() throws UdrException {
		super.przygotujZapisTekstDok();
		// Text order is base texts, then fuelling texts, then the creation timestamp.
		super.przygotujZapisTekstDokDaneOTankowaniu();

		Pcm72TekstDok pcm72TekstDok = new Pcm72TekstDok();
		pcm72TekstDok.setZnaczenie(186);
		// CreationDateTime is stored as a meaning-186 text in yyyyMMddHHmmss form, 14 digits with
		// no separators.
		pcm72TekstDok.setTekst(TDateTimeFactory.createDateTime(udrFromMM.getFieldDateValue("CreationDateTime")).toStringFormatted("yyyyMMddHHmmss"));
		tmpTekstDokList.add(pcm72TekstDok);

	}

	@Override
	protected void przygotujZapisTekstDokDoInnychDokumentow() throws UdrException {
		String str = "ConnectedFormulaTable";
		if (!udrFromMM.hasField(str) || udrFromMM.getFieldTableValue(str).getCount() == 0)
			return;

		UdrTable udrTabela = udrFromMM.getFieldTableValue(str);
		for (int i = 0; i < udrTabela.getCount(); i++) {
			UdrStruct udrTekstDok = (UdrStruct) udrTabela.getValue(i);

			// Each linked document gets two texts: a meaning-105 text left empty until
			// uzupelnijDokId fills it with this document's id, and a meaning-28 text holding this
			// document's number, which insupdDok must already carry.
			if (udrTekstDok.hasField("ExtDokId")) {
				Pcm72TekstDok pcm72TekstDokTmp1 = new Pcm72TekstDok();
				pcm72TekstDokTmp1.setDokid(Integer.valueOf(udrTekstDok.getFieldStringValue("ExtDokId")));
				pcm72TekstDokTmp1.setZnaczenie(105);
				tmpTekstDokPowiazanyDokumentList.add(pcm72TekstDokTmp1);

				Pcm72TekstDok pcm72TekstDokTmp2 = new Pcm72TekstDok();
				pcm72TekstDokTmp2.setDokid(Integer.valueOf(udrTekstDok.getFieldStringValue("ExtDokId")));
				pcm72TekstDokTmp2.setZnaczenie(28);
				pcm72TekstDokTmp2.setTekst(insupdDok.getNrDok());
				tmpTekstDokPowiazanyDokumentList.add(pcm72TekstDokTmp2);
			}
		}
	}

	/**
	 * Metoda przygotowuje liste obiektów dod. reguł dla dokumentu.
	 * 
	 * @throws UdrException
	 */
	@Override
	protected void przygotujZapisRegulaDok() throws UdrException {
		String str = "LoyaltyPointsTable";
		if (!udrFromMM.hasField(str) || udrFromMM.getFieldTableValue(str).getCount() == 0)
			return;

		UdrTable udrTabela = udrFromMM.getFieldTableValue(str);
		for (int i = 0; i < udrTabela.getCount(); i++) {
			UdrStruct person = (UdrStruct) udrTabela.getValue(i);

			if (person.hasField("RuleExtId")) {
				String regulaExtIdStr = person.getFieldStringValue("RuleExtId");
				// Rules with a null id or an id starting with P or L are skipped; any other id
				// must parse as an integer at the asPCLRule call.
				if (regulaExtIdStr == null || regulaExtIdStr.startsWith("P") || regulaExtIdStr.startsWith("L"))
					continue;

				Integer ordinal = person.getFieldIntegerValue("Ordinal");
				Integer accountId = null;
				// The account id is set only when AcccountExternalId is present and non-empty,
				// otherwise it stays null.
				if (person.hasField("AcccountExternalId") && person.getFieldStringValue("AcccountExternalId").length() > 0)
					accountId = Integer.valueOf(person.getFieldStringValue("AcccountExternalId"));

				// The rule is built with document id -1, and the real id is written in
				// uzupelnijDokId; its item details come from the same row.
				Pcm72RegulaDok regulaDok = TPcmZapisPunktowLojalnosciowych121.PrepareRegulaDok.asPCLRule(-1, person, Integer.valueOf(regulaExtIdStr), ordinal, accountId);
				regulaDok.setRegulaPozDokList(TPcmZapisPunktowLojalnosciowych121.PrepareRegulaPozDokSzczeg.asPozDokSzczegList(person));
				tmpRegulaDok.add(regulaDok);
			}
		}
	}

	@Override
	protected void przygotujZapisDokKasa() {
		insUpdDokKasa.setKasaId(kasaId);
	}

	@Override
	protected void uzupelnijDokId() {
		// The base step sets dokId first. Only meaning-105 linked texts receive it as text, and
		// meaning-28 texts keep the document number.
		super.uzupelnijDokId();

		Iterator<Pcm72TekstDok> pcm72TekstDokIterator = tmpTekstDokPowiazanyDokumentList.iterator();
		while (pcm72TekstDokIterator.hasNext()) {
			Pcm72TekstDok tmp = pcm72TekstDokIterator.next();
			if (tmp.getZnaczenie() == 105) {
				tmp.setTekst(String.valueOf(dokId));
			}
		}

		for (Pcm72RegulaDok pcm72RegulaDok : tmpRegulaDok) {
			pcm72RegulaDok.setDokId(dokId);
		}
	}

}

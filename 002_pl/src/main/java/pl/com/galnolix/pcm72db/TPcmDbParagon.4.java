package pl.com.galnolix.pcm72db;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import pl.com.galnolix.pcm72dataexchange.PcmRetailDocAspects;
import pl.com.galnolix.pcm72dataexchange.TPcmZapisParagonu;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.stela.tools.TTools;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrGetter;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.datetime.IDateTime;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

public class TPcmDbParagon {

	/**
	 * Builds a correcting invoice from the customer invoice docIdFaktura, which must be type 36,
	 * and the return docIdParagon, which must be type 8. Any other type throws before anything is
	 * written. Saves the correction as type 37, then a copy of the invoice as type 38, and links
	 * the two. Returns the id of the correction.
	 */
	public static int zapiszFaktureKorygujaca(UdrStruct uzBillInfo, int docIdParagon, int docIdFaktura,
		PcmRetailDocAspects retailDocAspects, boolean maPrawoDoAtrybutuKlasyfikacja, ISqlDbResource zas)
		throws ESqlDbException, UdrException {
		try {
			Pcm72Dok paragon = new Pcm72Dok();
			paragon.setLastAddedSqlId(retailDocAspects.getLastAddedIdSql());
			paragon.setTypDok(37);
			Pcm72Dok fakturaOdbiorcy = new Pcm72Dok();
			fakturaOdbiorcy.setLastAddedSqlId(retailDocAspects.getLastAddedIdSql());
			fakturaOdbiorcy.fill(docIdFaktura, zas, false);
			if (fakturaOdbiorcy.getTypDok() != 36) {
				throw new ESqlDbException("[" + docIdFaktura + "] Dokument do wystawienia faktury korygującej nie jest fakturą odbiorcy");
			}
			fakturaOdbiorcy.setTypDok(38);

			Pcm72Dok zwrot = new Pcm72Dok();
			zwrot.setLastAddedSqlId(retailDocAspects.getLastAddedIdSql());
			zwrot.fill(docIdParagon, zas, false);

			if (zwrot.getTypDok() != 8) {
				throw new ESqlDbException("[" + docIdParagon + "] Dokument do wystawienia faktury korygującej nie jest zwrotem do paragonu");
			}

			PozycjeFakturyKorygujacej orgKsiegowa = new PozycjeFakturyKorygujacej();

			// Positions of both source documents are read, and each carries its text of meaning 11
			// when one exists. That text is later written again beside each new position.
			ArrayList<Pcm72PozDok> kolekcjaOrg = Pcm72PozDok.readAllDocumentPositions(fakturaOdbiorcy.getDokid(), zas, false);
			ArrayList<PozycjeFakturyKorygujacej.Pcm72PozDokExt> orgPozycje = new ArrayList<>();

			for (Pcm72PozDok pozDok : kolekcjaOrg) {
				Pcm72TekstPoz nrPozOrgParagonu = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(pozDok.getDokId(), pozDok.getKolejnosc(), 11, zas, false);
				PozycjeFakturyKorygujacej.Pcm72PozDokExt paragonKopia = new PozycjeFakturyKorygujacej.Pcm72PozDokExt(pozDok);
				if (nrPozOrgParagonu != null) {
					paragonKopia.danePozycjiParagonu = nrPozOrgParagonu.getTekst();
				}
				orgPozycje.add(paragonKopia);
			}
			orgKsiegowa.setKopiaPozycje(orgPozycje);

			kolekcjaOrg = Pcm72PozDok.readAllDocumentPositions(zwrot.getDokid(), zas, false);

			ArrayList<PozycjeFakturyKorygujacej.Pcm72PozDokExt> zwrotPozycje = new ArrayList<>();
			for (Pcm72PozDok pozDok : kolekcjaOrg) {
				Pcm72TekstPoz nrPozOrgParagonu = Pcm72TekstPoz.readByDokIdAndKolejnoscAndZnaczenie(pozDok.getDokId(), pozDok.getKolejnosc(), 11, zas, false);
				PozycjeFakturyKorygujacej.Pcm72PozDokExt korygowanyParagon = new PozycjeFakturyKorygujacej.Pcm72PozDokExt(pozDok);
				if (nrPozOrgParagonu != null) {
					korygowanyParagon.danePozycjiParagonu = nrPozOrgParagonu.getTekst();
				}
				zwrotPozycje.add(korygowanyParagon);
			}
			orgKsiegowa.setZwrotPozycje(zwrotPozycje);

			List<Pcm72RozbicieDok> rozbicieDokParagonu = new ArrayList<>();
			// Keyed by rate so each input tax row finds the invoice summary at the same rate. With
			// two summaries at one rate, the later one wins.
			Map<INumber, Pcm72RozbicieDok> stawkaVatRozbicie = new TreeMap<>();
			for (Pcm72RozbicieDok rozb : Pcm72RozbicieDok.select(fakturaOdbiorcy.getDokid(), zas, false)) {
				stawkaVatRozbicie.put(rozb.getStawka(), rozb);
			}

			String dokTableColName = "DokId";

			// When the input carries a DokId, data around that document is cleared and the id is
			// reused, so a repeated save replaces the earlier document.
			if (uzBillInfo.hasField(dokTableColName)) {
				Integer dokIdFromJson = uzBillInfo.getFieldIntegerValue(dokTableColName);
				clearAroundDokTable(dokIdFromJson, zas, true, Pcm72TekstPoz.isExistsTable(), true, false);
				paragon.setDokid(dokIdFromJson);
			}

			UdrStruct kasaInfo = TPcmDbParagon.getKasaInfo(retailDocAspects, zas);
			int magId = kasaInfo.getFieldIntegerValue("MagId");
			int kasaId = kasaInfo.getFieldIntegerValue("Numer");

			int uzId = retailDocAspects.getKeyMapping().getPcmUzId(uzBillInfo.getFieldStringValue("OperatorExtId"));
			int kontrId = 0;
			// An empty or blank customer id leaves kontrId at 0. Then no customer link is written
			// for either document.
			if (uzBillInfo.getFieldStringValue("CustomerExtId") != null
				&& uzBillInfo.getFieldStringValue("CustomerExtId").trim().length() > 0) {
				kontrId = retailDocAspects.getKeyMapping().getPcmKontrId(uzBillInfo.getFieldStringValue("CustomerExtId"));
			}

			IDateTime dt = UdrGetter.getFieldAsDateTime(uzBillInfo, "DateTime");
			IDateTime dtDzienGodz = TTools.asDateOnly(dt);

			UdrStruct paymentPlan = uzBillInfo.getFieldStructValue("PaymentPlan");
			int typeFormaPlatnosci = paymentPlan.getFieldIntegerValue("PaymentFormType");

			UdrTable docItems = uzBillInfo.getFieldTableValue("DocItems");
			UdrTable docItemsTax = uzBillInfo.getFieldTableValue("VatRateInfo");

			INumber totalDiscount = UdrGetter.getFieldAsNumber(uzBillInfo, "TotalDiscount");
			INumber udzialVatValueDiscount = UdrGetter.getFieldAsNumber(uzBillInfo, "ValueDiscount");

			HashMap mapNettoMag = null;

			// Warehouse net prices are read only when the classification right is granted;
			// otherwise a null map is passed on.
			if (maPrawoDoAtrybutuKlasyfikacja == true) {
				mapNettoMag = TPcmZapisParagonu.wczytajCeneMag(docItems, maPrawoDoAtrybutuKlasyfikacja, magId, retailDocAspects.getKeyMapping(), zas);
			}

			orgKsiegowa.pobierzPozycjePos(docItems, retailDocAspects, getPriceValueDiscountForInvoice(uzBillInfo), mapNettoMag);

			// The payment term is the number of days from the document time to the due date. It is
			// set only when a due date is given.
			if (paymentPlan.getFieldDateValue("PaymentToDate") != null) {
				IDateTime paymentToDate = UdrGetter.getFieldAsDateTime(paymentPlan, "PaymentToDate");
				int termPlat = paymentToDate.diffInDays(dt);
				paragon.setTerminPlat(termPlat);
			}

			for (int rowNumber = 0; rowNumber < docItemsTax.getCount(); rowNumber++) {
				UdrStruct row = (UdrStruct) docItemsTax.getValue(rowNumber);
				Pcm72RozbicieDok rozbicieDok = new Pcm72RozbicieDok();
				rozbicieDok.setStawka(retailDocAspects.getKeyMapping()
					.getPcmStawka(row.getFieldStringValue("VatRateExtId")));
				rozbicieDok.setNetto(UdrGetter.getFieldAsNumber(row, "netto").negate());
				rozbicieDok.setPodatek(UdrGetter.getFieldAsNumber(row, "vat").negate());
				rozbicieDok.setNettoDet(UdrGetter.getFieldAsNumber(row, "netto").negate());
				// Tax rows from the input are negated, so they enter as reductions, and any
				// summary of the invoice at the same rate is added. Example: invoice rate row
				// 100.00 net and input 30.00 net give 70.00 net for that rate.
				rozbicieDok.setPodatekDet(UdrGetter.getFieldAsNumber(row, "vat").negate());
				Pcm72RozbicieDok orgRozbicie = stawkaVatRozbicie.get(rozbicieDok.getStawka());
				if (orgRozbicie != null) {
					rozbicieDok.addNetto(orgRozbicie.getNetto());
					rozbicieDok.addPodatek(orgRozbicie.getPodatek());
					rozbicieDok.addNettoDet(orgRozbicie.getNettoDet());
					rozbicieDok.addPodatekDet(orgRozbicie.getPodatekDet());
				}
				rozbicieDokParagonu.add(rozbicieDok);
			}
			if (totalDiscount.isZero() == false || udzialVatValueDiscount.isZero() == false) {
			}

			// The document number is taken before the write, using the id set from DokId; when no
			// DokId is present, the id is whatever the new document starts with.
			String nrKsiegowy = getNrDokUpdateCounter(uzBillInfo, zas, paragon.getTypDok(), magId, dtDzienGodz, kasaId, paragon.getDokid());

			INumber brutto = zwrot.getRazem();
			paragon.setAllDate(dt);
			paragon.setParam3(TPcmDbParagon.createParam3(dt));
			paragon.setParam6(TPcmDbParagon.createParam3(dt));
			paragon.setMagid(magId);
			paragon.setUzid(uzId);
			paragon.setNrDok(nrKsiegowy);
			paragon.setFormaPlat(typePaymentFormPosToMarket(typeFormaPlatnosci));
			// The new document's totals are the invoice totals minus the return totals. Example:
			// invoice 200.00 net and return 50.00 net give 150.00.
			paragon.setNetto(fakturaOdbiorcy.getNetto().subtract(zwrot.getNetto()));
			paragon.setPodatek(fakturaOdbiorcy.getPodatek().subtract(zwrot.getPodatek()));
			paragon.setNettoDet(fakturaOdbiorcy.getNettoDet().subtract(zwrot.getNettoDet()));
			paragon.setPodatekDet(fakturaOdbiorcy.getPodatekDet().subtract(zwrot.getPodatekDet()));
			paragon.setKwota1(TNumbersFactory.ZERO);
			paragon.setKwota2(TNumbersFactory.ZERO);
			paragon.setKwota3(TNumbersFactory.ZERO);
			paragon.setKwota4(TNumbersFactory.ZERO);
			paragon.setKwota5(TNumbersFactory.ZERO);
			paragon.setKwota6(TNumbersFactory.ZERO);
			paragon.setKwota7(TNumbersFactory.ZERO);
			paragon.setKwota8(TNumbersFactory.ZERO);
			paragon.setKwota9(TNumbersFactory.ZERO);
			paragon.setKwota10(TNumbersFactory.ZERO);
			paragon.setKwota11(TNumbersFactory.ZERO);
			paragon.setKwota12(TNumbersFactory.ZERO);
			paragon.setRazem(fakturaOdbiorcy.getRazem().subtract(brutto));
			// The amount due is the return total with its sign flipped. It counts as paid only for
			// payment form type 0; every other type leaves paid at zero.
			paragon.setDoZaplaty(brutto.negate());
			paragon.setZaplacono(typeFormaPlatnosci == 0 ? brutto.negate() : TNumbersFactory.ZERO);

			String aktywnyCol = "IsActive";
			if (uzBillInfo.hasField(aktywnyCol)) {
				paragon.setAktywny(uzBillInfo.getFieldIntegerValue(aktywnyCol));
			}

			// The document must be written first so it has an id; the positions, links, tax rows
			// and texts below all use that id.
			paragon.write(retailDocAspects.isGenerateNextInDay(), zas, false, retailDocAspects.getLogger());

			// Positions are recalculated against the return, then stored under the new document's
			// id.
			for (PozycjeFakturyKorygujacej.Pcm72PozDokExt pozDok : orgKsiegowa.przeliczPozycje()) {
				pozDok.pozDok.setDokId(paragon.getDokid());
				pozDok.pozDok.store(zas, retailDocAspects.getLogger());
				if (pozDok.danePozycjiParagonu != null) {
					Pcm72TekstPoz pozParagonu = new Pcm72TekstPoz();
					pozParagonu.setDokId(paragon.getDokid());
					pozParagonu.setKolejnosc(pozDok.pozDok.getKolejnosc());
					pozParagonu.setZnaczenie(11);
					pozParagonu.setTekst(pozDok.danePozycjiParagonu);
					pozParagonu.store(true, zas, false);
				}
			}

			//kontrdok
			if (kontrId > 0) {
				TPcmDokKontr.writeDokKontr(paragon.getDokid(), kontrId, zas, false);
			}

			writeToDokKasa(paragon.getDokid(), retailDocAspects.getKasaId(), zas, false);
			TPcmZaleznosc.writeZaleznosc(paragon.getDokid(), docIdFaktura, zas, false);

			// Marks the correction as settling the return document.
			Pcm72Rozlicza roz = new Pcm72Rozlicza(paragon.getDokid());
			roz.setRozliczanyDokId(docIdParagon);
			roz.persist(zas);

			for (Pcm72RozbicieDok val : rozbicieDokParagonu) {
				val.setDokid(paragon.getDokid());
				val.insert(zas, false, retailDocAspects.getLogger(), false);
			}

			String strPetroDescription = "PetroDescription";

			if (uzBillInfo.hasField(strPetroDescription)) {
				Object objPetroDescription = uzBillInfo.getFieldObjectValue(strPetroDescription);

				if (objPetroDescription != null && objPetroDescription instanceof UdrStruct) {
					addPetrolStationInfo(paragon.getDokid(), kontrId, uzBillInfo.getFieldStructValue(strPetroDescription), zas);
				}
			}

			String tekstKorekty = "";

			// The correction text is written only when exttype is present and equals 0.
			if (uzBillInfo.hasField("exttype") && uzBillInfo.getFieldIntegerValue("exttype").intValue() == 0) {
				tekstKorekty = "korekta ilości(zwrot)";
			}

			if (tekstKorekty.length() > 0) {
				writeTekstDok(zas, paragon.getDokid(), 17, tekstKorekty);
			}

			if (uzBillInfo.hasField("TextComment") && uzBillInfo.getFieldObjectValue("TextComment") != null) {
				String textComment = uzBillInfo.getFieldStringValue("TextComment");

				if (textComment.length() > 0) {
					writeTekstDok(zas, paragon.getDokid(), 72, textComment);
				}
			}

			Integer posDocKey = uzBillInfo.getFieldIntegerValue("PosId");
			Integer numberDocKey = uzBillInfo.getFieldIntegerValue("SystemNumber");

			StringBuilder klucz = new StringBuilder();
			klucz.append("KRT").append(';')
				.append(posDocKey).append(';')
				.append(numberDocKey).append(';')
				.append(dt.getTime().getTime());

			// Looks up an earlier save of the same correction by register, system number and time.
			// If one exists, its data is cleared and the id is reused, so a repeated run
			// overwrites it instead of adding another.
			int docId = TPcmTekstDok.getDokidFromParam("KRT", posDocKey.intValue(), dt, numberDocKey.intValue(), zas, false, -1);

			if (docId > 0) {
				clearAroundDokTable(docId, zas, true, Pcm72TekstPoz.isExistsTable(), true, false);
			} else {
				docId = 0;
			}

			// An id of 0 makes the write below create a new record; otherwise the id found above
			// is reused. The type was already changed to 38, so the copy of the customer invoice
			// is saved as a new document and the source stays as it was.
			fakturaOdbiorcy.setDokid(docId);
			fakturaOdbiorcy.write(retailDocAspects.isGenerateNextInDay(), zas, false, retailDocAspects.getLogger());

			for (Pcm72RozbicieDok val : stawkaVatRozbicie.values()) {
				val.setDokid(fakturaOdbiorcy.getDokid());
				val.insert(zas, false, retailDocAspects.getLogger(), false);
			}

			for (PozycjeFakturyKorygujacej.Pcm72PozDokExt pozDokKsiegowa : orgKsiegowa.getKopiaPozycje()) {
				pozDokKsiegowa.pozDok.setDokId(fakturaOdbiorcy.getDokid());
				pozDokKsiegowa.pozDok.store(zas, retailDocAspects.getLogger());
			}

			writeToDokKasa(fakturaOdbiorcy.getDokid(), retailDocAspects.getKasaId(), zas, false);

			if (kontrId > 0) {
				TPcmDokKontr.writeDokKontr(fakturaOdbiorcy.getDokid(), kontrId, zas, false);
			}

			TPcmZaleznosc.writeZaleznosc(fakturaOdbiorcy.getDokid(), paragon.getDokid(), zas, false);
			// The "KRT;register;number;millis" key is stored on the invoice copy, which is the
			// record the duplicate lookup above finds on a later run.
			TPcmTekstDok.save(fakturaOdbiorcy.getDokid(),
				16,
				klucz.toString(), zas, false);

			if (uzBillInfo.hasField("taxpayerextid") && uzBillInfo.getFieldStringValue("taxpayerextid") != null) {

				String strKontrId = String.valueOf(kontrId);
				String strKontrExtId = uzBillInfo.getFieldStringValue("taxpayerextid");
				// Compares the customer id as text with the external taxpayer id. A row is added
				// only when they differ, and the external id must parse as an integer, or
				// Integer.valueOf throws.
				if (strKontrId.equals(strKontrExtId) == false) {
					Pcm72DokDodKth dokDokKth = new Pcm72DokDodKth();
					dokDokKth.setZnaczenie(1);
					dokDokKth.setKontrId(Integer.valueOf(strKontrExtId));
					dokDokKth.setDokId(paragon.getDokid());
					dokDokKth.store(true, zas, false);
				}
			}
			return paragon.getDokid();
		} catch (UdrException e) {
			throw e;
		} catch (ESqlDbException e) {
			throw e;
		}
	}
}

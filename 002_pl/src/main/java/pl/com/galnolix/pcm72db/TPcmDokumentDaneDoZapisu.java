package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.List;

import pl.com.galnolix.pcm72dataexchange.TPcmPowiazaniaReceptur;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Dane dokumentu przygotowane do zapisu w bazie Pcm72 (TPcmDokumentZapis.zapiszDokument):
 * nagłówek, pozycje, teksty, płatności, punkty, rachunki i dane storna.
 */
public class TPcmDokumentDaneDoZapisu {

    /**
     * Pozycja dokumentu z jej tekstami, partią i regułami.
     */
    public static class TDanePozycjiDokumentu {
        public Pcm72PozDok pozDok = null;
        public Pcm72PozDok pozDokZestawu = null;
        public ArrayList<Pcm72TekstPoz> tekstPoz = new ArrayList<>();
        public Pcm72TekstPoz tekstPozIdZestawu = null;
        public Pcm72TekstPoz tekstPozPowiazanieWieluPozycji = null;
        public ArrayList<Pcm72RegulaPozDok> regulaPozDok = new ArrayList<>();
        public Pcm72Partia partia = null;
        public String barcode = null;
        public Integer receiptItemId = null;
        public INumber ilosc = TNumbersFactory.ZERO;
        public boolean czyAutoRozlPartii = false;
    }

    /**
     * Rachunek zapisywany razem z dokumentem.
     */
    public static class TDaneRachunku {
        public Pcm72Dok rachunek = new Pcm72Dok();
        public TPcmDbParagon.TPlatnosciZaRachunki tFormaPlatnosciEdytor = null;
        public List<Pcm72TekstDok> tdFormyPlatnosciList = new ArrayList<>();
        public String powod1 = null;
        public String powod2 = null;
        public String kasjer = null;
    }

    public Pcm72Dok dok = new Pcm72Dok();
    public String nrDok = null;
    public int nrKasy = -1;
    public int nrSystemowy = -1;
    public int kasaId = -1;
    public int magId = -1;
    public boolean traktowacJakNowy = false;
    public boolean wycofacStany = false;
    public boolean isFromMM = false;
    public boolean aktualizowacCeneEw = false;
    public boolean automatyczneRecepturyAktualizujaCeneEw = false;
    public Boolean czyGotowka = null;
    public int frozenDokId = -1;

    public Integer KontrId = null;
    public Integer PlatnikId = null;
    public Integer KontoId = null;
    public Integer idDokZamOdb = null;
    public Integer idOrgFakturyDoSkopiowania = null;
    public Integer typDokSkopiowanejFaktury = null;
    public Integer zaleznoscPoprzedniDokId = null;

    public Pcm72TekstDok idLink = null;
    public Pcm72TekstDok tekstDokZamOdb28 = null;
    public Pcm72TekstDok tekstDokZamOdb29 = null;
    public Pcm72TekstDok tekstNrRejestracyjny = null;
    public Pcm72TekstDok tekstDokDaneKierowcy = null;
    public Pcm72ParagonWrite par = null;

    public ArrayList<TDanePozycjiDokumentu> pozycjeDok = new ArrayList<>();
    public ArrayList<Pcm72TekstDok> tekstyDok = new ArrayList<>();
    public ArrayList<Pcm72DokWaluta> dokWaluta = new ArrayList<>();
    public ArrayList<Pcm72DokKurs> dokKurs = new ArrayList<>();
    public ArrayList<Pcm72DokPunkty> dokPunkty = new ArrayList<>();
    public ArrayList<Pcm72DokBon> bony = new ArrayList<>();
    public ArrayList<Pcm72RegulaDok> regulaDok = new ArrayList<>();
    public ArrayList<Pcm72RozbicieDok> rozbicieDok = new ArrayList<>();
    public ArrayList<Pcm72Rozlicza> rozlicza = null;
    public ArrayList<Pcm72Dok> paragonyDoFaktForm = new ArrayList<>();
    public ArrayList<TPcmPowiazaniaReceptur> powiazanePodReceptury = new ArrayList<>();
    public ArrayList<Pcm72TekstDok> powiazaneReceptury = new ArrayList<>();
    public ArrayList<Pcm72PrtMag> partieUtworzonePrzezReceptury = new ArrayList<>();
    public ArrayList<TDaneRachunku> rachunki = new ArrayList<>();

    public Pcm72Dok stornoDok = null;
    public ArrayList<Pcm72PozDok> stornoPozycjeDok = new ArrayList<>();
    public ArrayList<Pcm72RozbicieDok> stornoRozbicieDok = new ArrayList<>();
    public INumber stornoButto = TNumbersFactory.ZERO;
    public int stornoPozIlosc = 0;

    public INumber totalLoyaltyPts = TNumbersFactory.ZERO;
    public INumber totalBillValue = TNumbersFactory.ZERO;
    public int totalBillCount = 0;
    public INumber totalPrepaidValue = TNumbersFactory.ZERO;
    public int totalPCLCouponUsed = 0;
    public INumber totalPCLCouponValue = TNumbersFactory.ZERO;
    public INumber totalItemQuantity = TNumbersFactory.ZERO;
}

package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import pl.com.galnolix.pcm72db.Pcm72KonfigCentrala;
import pl.com.galnolix.pcm72db.Pcm72KontrOpis;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72KontrahentReplikowanePola;
import pl.com.galnolix.pcm72db.Pcm72KthTypOs;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.TBaseUdrTable;
import pl.com.galnolix.udr.TBasicUdrStruct;
import pl.com.galnolix.udr.TMultisetRowConverter;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.utilities.datetime.IDateTime;

// Reads complete customer data

public class TKK1Db {

	// An object describing which additional customer fields are replicated
	private Pcm72KontrahentReplikowanePola locPolaKontr = null;

	// Database PCM context used in current replication
	private ISqlDatabase locDb = null;

	// Returns struct containing requested customers up to 500 with necessary related data
	private UdrStruct odczytajKontrahentow(
			// Only customers changed after this time are read
			IDateTime zmiana,
			// That function is used in both reading all customers and single one - if only a single one it should be true
			boolean oJednego,
			// The last processed KontrId, or the id of the single customer to read
			int dOstKontrId, 
			// Id of currently read store
			int dSklepId, 
			// Add logistics data if it is true
			boolean czyDaneLogistyczne,
			// Add address data if it is true
			boolean czyAdresy,
			// A blocking method for replicating customers
			Pcm72KonfigCentrala.BlokadaReplikacjiKth blokadaReplikacjiKth) throws ESqlDbException {
		// Batch size shared by the main query, every extra query and the read loop. A full batch
		// of 500 rows marks the result as not last, so the caller must ask again from the last
		// KontrId read.
		int locIloscMaxKontr = 500;
		UdrClosableIterator kontrahenci = null;
		ISqlDbResource kontrResource = null;
		try {			
			
			// Resource used for the main customer query and for limitSql dialect handling. It is
			// released in finally.
			kontrResource = locDb.getSingleResource();
			String locZapytanieKodKraju = ""; // Query fragment reading the customer's country code
			// The country code column is selected only when Kontrahent has a KontrKrajId field.
			// When it does not, the query carries no KodKraju column.
			if (Pcm72Kontrahent.isFieldKontrKrajId())
				locZapytanieKodKraju = " (select Kod from Kraj kr where K.KontrKrajId=kr.KrajId) as KodKraju, ";
			String locZapytanieKontrahent = "";

			// Each KontrOpis subquery returns the Tekst stored under one meaning code, bound later
			// by name, as a column of the customer row.
			String locZapytanieBazowe = "select K.*, "
						 +  locZapytanieKodKraju 
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataUr) as DataUr, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieWiek) as Wiek, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieKartaMatka) as KartaMatka, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNaszeKonto) as NaszeKonto, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNumerObcySklepu) as NumerObcySklepu, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieOpcje) as Opcje, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePunkty) as PunktyInicjacja, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNieReplikowacDoPos) as NieReplikowacDoPos, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDostPlatnik) as DostPlatnik, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieOdbPlatnik) as OdbPlatnik, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieNrCentraliMM) as NrSeryjnyCentraliMM, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieCentralnyIdentyfikatorFlotowy) as CentralnyIdentyfikatorFlotowy, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieBlokadaSprzedazy) as BlokadaSprzedazy, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePotwierdzenieWsad) as PotwierdzenieWsad, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataSprStatusuVat) as DataSprStatusuVat, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataSprStatusuUE) as DataSprStatusuUE, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDataSprStatusuNonUE) as DataSprStatusuNonUE, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDomyslnieZobowDost) as DomyslnieZobowDost, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczenieDomyslnieZobowOdb) as DomyslnieZobowOdb, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePracownik) as Pracownik, "
						 +  "(select Tekst from KontrOpis where KontrOpis.KontrId = K.KontrId and Znaczenie = :dZnaczeniePesel) as Pesel, "
						 +  "(" 
						 +  TSqlDbNamedFactory.limitSql(
									kontrResource, 
									1, 
									"select SklepKontrId from SklepKontr where SklepKontr.KontrId = K.KontrId and SklepKontr.SklepId = " + Integer.toString(dSklepId) + " order by SklepKontrId")
						 + ") as SklepKontrId "
						 + " from Kontrahent K ";
			String locSortowanieKontr = " order by KontrId ";
			// Keyset paging. Rows come in KontrId order and the next call passes the last KontrId
			// it got. Only customers changed after zmiana are read, so a call returning 500 rows
			// up to KontrId 1234 is followed by a call with dOstKontrId 1234.
			String locWarunekKontr = " Zmiana > :dZmiana and KontrId > :dOstKontrId ";
			// Single-customer mode drops the Zmiana filter, so the customer is read whatever its
			// change time. The query then has no :dZmiana, which is why that parameter is added
			// only when paging.
			if (oJednego)
				locWarunekKontr = " KontrId = :dOstKontrId ";
									
			String locKontrahenciZapytanie      = "";
			// Each extra query reads KontrOpis rows for a fixed set of meaning codes. The main
			// query's filter is appended after "exists (" in the switch below.
			String locZapytanieLogistyka        = "select * from KontrOpis KL where Znaczenie in (63,64,65,66,67,68,69,70,71,72,73,74,75,76,77) and exists (";
			// Address rows cover codes 61 and 62 plus the whole range from 8000 to 9999 inclusive.
			String locZapytanieAdresy           = "select * from KontrOpis KL where (Znaczenie in (61,62) or (Znaczenie>=8000 and Znaczenie<=9999)) and exists (";
			String locZapytanieAdresyDod        = "select * from KontrOpis KL where Znaczenie in (115,116,117) and exists (";
			String locZapytanieCzynnyPodatnik   = "select * from KontrOpis KL where Znaczenie in (127, 129, 130) and exists (";
			// Loyalty cards are reached through their account. The account's KontrId is selected
			// so the converter can join cards to customers.
			String locZapytanieKarty            = "select KR.*, KL.KontrId from KartaLoj KR join KontoLoj KL on (KR.KontoId=KL.KontoId) where exists (";
			String locZapytanieImportFtp        = "select * from KontrOpis KL where Znaczenie in (1,2,3,4) and exists (";
			String locZapytanieEksportFtp       = "select * from KontrOpis KL where Znaczenie in (106,107,108,109) and exists (";
			String locZapytanieTypOs            = "select * from KthTypOs KL where exists (";
			// Correlated subquery. KL is the alias of the outer extra query, so each outer row is
			// tested against the customer filter.
			String locZapytaniePodKontr         = "select KontrId from Kontrahent where KL.KontrId=KontrId and ";
			// Correlated subquery for the Sklep query. A store row is kept when a customer with
			// KontrId equal to SklepId passes the filter.
			String locZapytaniePodSklep         = "select KontrId from Kontrahent where S.SklepId=KontrId and ";
			switch (blokadaReplikacjiKth) {
				case  BezBlokady :
					locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + locSortowanieKontr;
					// No blocking means return all customers within conditions
					locZapytanieKontrahent =  "select S.SklepId as KontrId, S.* from Sklep S where exists ("
													+ TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodSklep + locWarunekKontr + locSortowanieKontr)
													+ ") order by SklepId";
					// Each extra query keeps only rows whose KontrId is in the same limited and
					// ordered set of up to 500 customers as the main query. This keeps the extra
					// iterators aligned with the batch the converter is merging.
					locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + locSortowanieKontr) + ") " + locSortowanieKontr;
					break;
					
				case TylkoNarzucaniDostawcy : 
					// Read only customers narrowed for the given store
					if (locPolaKontr.czyNrSklepu()) {
						// With the store number field present, customers that are stores, those
						// whose KontrId appears as a SklepId, are read as well as the suppliers
						// narrowed to this store.
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) " + locSortowanieKontr;
						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieKontrahent =  "select S.SklepId as KontrId, S.* from Sklep S where exists ("
								+ TSqlDbNamedFactory.limitSql(
								   kontrResource,
								   locIloscMaxKontr,
								   "select KontrId from Kontrahent where S.SklepId=KontrId and " 
								   + locWarunekKontr + locSortowanieKontr)
									 + ") order by SklepId";
						}
					else {
					   // Without the store number field return customers narrowed only to the given store
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + locSortowanieKontr;
						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId") + ") " + locSortowanieKontr;
						}
					break;
				case NarzucaniDostawcyIStaliKlienci : 
					// Read only customers narrowed for the given store or customers having a loyalty card
					if (locPolaKontr.czyNrSklepu()) {
						// Customers with a non-empty KodKarty are included alongside the narrowed
						// suppliers and stores.
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep))" + locSortowanieKontr;

						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieKontrahent =  "select S.SklepId as KontrId, S.* from Sklep S where exists (select KontrId from Kontrahent where S.SklepId=KontrId and " + locWarunekKontr + ") order by SklepId";

						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or KontrId in (select SklepId from Sklep)) order by KontrId") + ") " + locSortowanieKontr;
						}
					else {
						// Without the store number field return customers narrowed to the given store or customers having a loyalty card
						locKontrahenciZapytanie = locZapytanieBazowe + " where " + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" + locSortowanieKontr;
						locZapytanieKarty += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieLogistyka += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieCzynnyPodatnik += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresyDod += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieAdresy += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieImportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieEksportFtp += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
						locZapytanieTypOs += TSqlDbNamedFactory.limitSql(
									kontrResource, 
									locIloscMaxKontr, 
									locZapytaniePodKontr + locWarunekKontr + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'') order by KontrId") + ") " + locSortowanieKontr;
					}
					break;
				default :
					break;
			}
			
		// The converter joins each extra iterator to customer rows by KontrId. Every extra query
		// therefore ends with order by KontrId, the same order as the main query.
		String[] locKeyFieldList = new String[1];
		locKeyFieldList[0] = "KontrId"; // Key field joining the extra iterators with customer rows

		TMultisetRowConverter locKonwerter = new TMultisetRowConverter();
		locKonwerter.setKeyFields(locKeyFieldList);
		ArrayList locParamSql = TSqlDbNamedFactory.createEmptyParamList();
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataUr", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataUrodzenia.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieWiek", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoWiek.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieKartaMatka", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoKartaMatka.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNaszeKonto", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNaszeKonto.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNumerObcySklepu", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNumerObcySklepu.getWartosc()));
		// PunktyInicjacja is read from the znkoRezerwa8 meaning, so the column name and the
		// meaning differ.
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePunkty", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoRezerwa8.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieOpcje", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOpcje.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNieReplikowacDoPos", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNieReplikowacDoPOS.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDostPlatnik", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDostPlatnik.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieOdbPlatnik", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoOdbPlatnik.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieNrCentraliMM", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoNrSeryjnyCentraliMM.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieCentralnyIdentyfikatorFlotowy", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoCentralnyIdentyfikatorFlotowy.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieBlokadaSprzedazy", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoBlokadaSprzedazy.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePotwierdzenieWsad", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPotwierdzenieWSAD.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataSprStatusuVat", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuVat.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataSprStatusuUE", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuUE.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDataSprStatusuNonUE", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDataSprStatusuNonUE.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDomyslnieZobowDost", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDomyslnieZobowDost.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczenieDomyslnieZobowOdb", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoDomyslnieZobowOdb.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePracownik", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPracownik.getWartosc()));
		locParamSql.add(TSqlDbNamedFactory.createParam("dZnaczeniePesel", Pcm72KontrOpis.TPCMZnaczenieKontrOpis.znkoPesel.getWartosc()));
		// dZmiana is bound only in paging mode. In single-customer mode zmiana is never read, so
		// it may be null there.
		if (!oJednego) {
			locParamSql.add(TSqlDbNamedFactory.createParam("dZmiana", zmiana.getTime()));
		}
		locParamSql.add(TSqlDbNamedFactory.createParam("dOstKontrId", dOstKontrId));
		locParamSql.add(TSqlDbNamedFactory.createParam("dSklepId", dSklepId));
		
		// Reads store rows of customers that are stores
		if (locZapytanieKontrahent.length() > 0) {
			// Each extra iterator reads through its own resource taken from locDb. Only
			// kontrResource is released in this method.
			locKonwerter.addExtIterator("Sklep", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieKontrahent, locParamSql, null, true));
			}
		// Reads loyalty cards
		if (isObslugaKontLoj()) {
			locKonwerter.addExtIterator("KartyLoj", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieKarty, locParamSql, null, true));
		}
		// Reads logistics data
			if (czyDaneLogistyczne) 
			   locKonwerter.addExtIterator("DaneLogistyczne", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieLogistyka, locParamSql, null, true));
		// Reads customers address data
			if (czyAdresy) {
				locKonwerter.addExtIterator("Adresy", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieAdresy, locParamSql, null, true));
			}
		// Reads active taxpayer data
		locKonwerter.addExtIterator("CzynnyPodatnik", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieCzynnyPodatnik, locParamSql, null, true));
		// Reads optional FTP import data
		if (locPolaKontr.czyReplImportFtp())
			   locKonwerter.addExtIterator("ImportFtp", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieImportFtp, locParamSql, null, true));
		// Reads optional FTP export data
		if (locPolaKontr.czyReplEksportFtp())
			   locKonwerter.addExtIterator("EksportFtp", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieEksportFtp, locParamSql, null, true));
		// Reads additional customer address data
		locKonwerter.addExtIterator("AdresDod", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieAdresyDod, locParamSql, null, true));
		// Reads KthTypOs rows when that table exists
		if (Pcm72KthTypOs.isExistsTable()) {
			// KthTypOs is queried only when that table exists in this database.
			locKonwerter.addExtIterator("KthTypOs", TSqlDbNamedFactory.readIteratorWithRowConv(locDb.getSingleResource(), locZapytanieTypOs, locParamSql, null, true));
			}

		// Reads the customers themselves
			kontrahenci = TSqlDbNamedFactory.readIteratorWithRowConv(
															kontrResource, 
															TSqlDbNamedFactory.limitSql(
																				kontrResource, 
																				locIloscMaxKontr, 
																				locKontrahenciZapytanie), 
															locParamSql, 
															locKonwerter, 
															false);

		// The result holds CzyOstatnia and the Kontrahenci table of customer structs.
		TBasicUdrStruct locStruct = new TBasicUdrStruct();
		TBaseUdrTable locKontrahenciTabela = new TBaseUdrTable(UdrStruct.FieldType.STRUCT);
			while (kontrahenci.next()) {
				locKontrahenciTabela.addElement(kontrahenci.getCurrentValue());
				// Stops at the batch size even if the iterator would yield more rows.
				if (locKontrahenciTabela.getCount() >= locIloscMaxKontr) 
					break;
			}
		// Closed and cleared here so the finally block does not close it a second time.
		kontrahenci.close();
		kontrahenci = null;
		boolean czyOstatnia = false;
		// Fewer than 500 rows means the filter has no further customers. Exactly 500 is reported
		// as not last even if no more rows exist, and the next call then returns an empty, last
		// batch.
		if (locKontrahenciTabela.getCount() < locIloscMaxKontr) {
			czyOstatnia = true;
		}
		locStruct.addBooleanValue("CzyOstatnia", czyOstatnia);
		locStruct.addTableValue("Kontrahenci", locKontrahenciTabela);
		return locStruct;

	} catch (Throwable e) {
			throw new ESqlDbException(e.getMessage(), e);
	} finally {
			// On failure the customer iterator is closed here. kontrResource is always released,
			// whether or not an exception occurred.
			if (kontrahenci != null) {
				kontrahenci.close();
			}
			if (kontrResource != null) {
					kontrResource.release();
			}
		}
	}

}

/*
 * Writes the changes prepared by an ATPCMPrzygotujZapisDokumentu to the database through one
 * ISqlDbResource, in a fixed order. The order is: items with their texts, settlements, contractor
 * link, document texts, payment-form texts for type 33, split rows, dependencies, extra contractor
 * data, rules for type 5, cash records for types 5 and 33, and finally the document header update.
 * zapiszPustyDok only inserts a bare header when no document id exists yet, and stores the
 * generated id back into the preparer.
 */
package pl.com.galnolix.pcm72dataexchange.documents;

import java.util.HashMap;

import pl.com.galnolix.pcm72db.Pcm72DokKasa;
import pl.com.galnolix.pcm72db.Pcm72RegulaDok;
import pl.com.galnolix.pcm72db.Pcm72RegulaPozDokSzczeg;
import pl.com.galnolix.pcm72db.Pcm72RozbicieDok;
import pl.com.galnolix.pcm72db.Pcm72Rozlicza;
import pl.com.galnolix.pcm72db.Pcm72TekstDok;
import pl.com.galnolix.pcm72db.Pcm72TekstPoz;
import pl.com.galnolix.pcm72db.Pcm72Zaleznosc;
import pl.com.galnolix.pcm72db.TPcmDok;
import pl.com.galnolix.pcm72db.TPcmRozbicieDok;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrException;

public class TPCMZapisDokumentu {

	private ISqlDbResource dbRes = null;
	private ATPCMPrzygotujZapisDokumentu przygotujZapis = null;

	public TPCMZapisDokumentu( ISqlDbResource dbRes, ATPCMPrzygotujZapisDokumentu przygotujZapis ) {
		this.dbRes = dbRes;
		this.przygotujZapis = przygotujZapis;
	}

	public void zapisz() throws UdrException, ESqlDbException {

		// Maps each item's receipt item id, as text, to its order number. It is filled in the item
		// loop and read later when rule details are linked for type 5, so it must be built first.
		HashMap<String, Integer> mapKolejnoscByReceiptItemId = new HashMap<String, Integer>();

		for ( TPCMPozycjaDokumentu p : this.przygotujZapis.insupdPozycjaDokumentu ) {
			p.pozDok.store( true, dbRes, false );
			for ( Pcm72TekstPoz t : p.tekstPozList ) {
				t.store( true, dbRes, false );
			}
			mapKolejnoscByReceiptItemId.put( String.valueOf( p.pozDok.getReceiptItemId() ), p.pozDok.getKolejnosc() );

		}
		for ( Pcm72Rozlicza rozlicza : this.przygotujZapis.insRozliczaList ) {
			rozlicza.insert( dbRes );
		}
		for ( Pcm72Rozlicza rozlicza : this.przygotujZapis.updRozliczaList ) {
			rozlicza.update( dbRes );
		}
		// Only one contractor-link action runs, and insert takes priority over update.
		if ( this.przygotujZapis.insDokKontr != null ) {
			this.przygotujZapis.insDokKontr.insert( dbRes );
		} else if ( this.przygotujZapis.updDokKontr != null ) {
			this.przygotujZapis.updDokKontr.update( dbRes );
		}
		// Deletions run before inserts, so texts with a replaced meaning are removed before their
		// new rows are written.
		for ( Pcm72TekstDok tekstDok : this.przygotujZapis.delTekstDokList ) {
			Pcm72TekstDok.delete( dbRes, tekstDok.getDokid(), tekstDok.getZnaczenie(), false );
		}
		for ( Pcm72TekstDok d : this.przygotujZapis.insTekstDokList ) {
			d.insert( dbRes );
		}
		for ( Pcm72TekstDok d : this.przygotujZapis.updTekstDokList ) {
			d.update( dbRes );
		}
		for ( Pcm72TekstDok d : this.przygotujZapis.insupdTekstDokPowiazanyDokumentList ) {
			d.insert( dbRes );
			// Inserting an approval text (meaning 119) also marks the document as changed.
			if ( d.getZnaczenie() == 119 ) {
				TPcmDok.updateDokZmianaById( d.getDokid(), dbRes, false );
			}
		}
		if ( this.przygotujZapis.insupdDok.getTypDok() == 33 ) {
			for ( Pcm72TekstDok tekstDok : this.przygotujZapis.delTekstDokFormyPlatnosciList ) {
				Pcm72TekstDok.delete( dbRes, tekstDok.getDokid(), tekstDok.getZnaczenie(), false );
			}
			for ( Pcm72TekstDok d : this.przygotujZapis.insTekstDokFormyPlatnosciList ) {
				d.insert( dbRes );
			}
		}
		// Existing split rows are replaced only when new ones exist; an empty list leaves the
		// stored rows untouched.
		if ( this.przygotujZapis.insupdRozbicieDokList.size() > 0 ) {
			TPcmRozbicieDok.deleteRozbicieDok( this.przygotujZapis.insupdDok.getDokid(), dbRes, false );
			for ( Pcm72RozbicieDok d : this.przygotujZapis.insupdRozbicieDokList ) {
				d.insert( dbRes, false, null, false );
			}
		}
		for ( Pcm72Zaleznosc zaleznosc : this.przygotujZapis.insupdZaleznosc ) {
			zaleznosc.store( true, dbRes, false );
		}
		// The first non-null of insert, update and delete is the only one performed.
		if ( this.przygotujZapis.insDokDodKth != null ) {
			this.przygotujZapis.insDokDodKth.insert( dbRes );
		} else if ( this.przygotujZapis.updDokDodKth != null ) {
			this.przygotujZapis.updDokDodKth.update( dbRes );
		} else if ( this.przygotujZapis.delDokDodKth != null ) {
			this.przygotujZapis.delDokDodKth.delete( dbRes );
		}
		if ( this.przygotujZapis.insupdDok.getTypDok() == 5 ) {
			// For type 5 all existing rules and their details are deleted, then the prepared rules
			// are reinserted.
			Pcm72RegulaDok.deleteRegulaDok( this.przygotujZapis.insupdDok.getDokid(), dbRes );
			if ( Pcm72RegulaPozDokSzczeg.isExistsTable() ) {
				Pcm72RegulaPozDokSzczeg.usun( dbRes, this.przygotujZapis.insupdDok.getDokid().intValue() );
			}
			for ( Pcm72RegulaDok d : this.przygotujZapis.insRegulaDokList ) {
				d.insert( dbRes );
				if ( Pcm72RegulaPozDokSzczeg.isExistsTable() ) {
					for ( Pcm72RegulaPozDokSzczeg szczeg : d.getRegulaPozDokList() ) {
						szczeg.setDokId( this.przygotujZapis.insupdDok.getDokid() );
						// Each detail is linked to its document item through the receipt item id
						// mapped in the item loop.
						szczeg.setKolejnosc( mapKolejnoscByReceiptItemId.get( szczeg.getReceiptItemId().toString() ) );
						szczeg.setKolejnoscRegulaDok( d.getKolejnosc() );
						szczeg.setRegulaId( d.getRegulaId() );
						szczeg.store( true, dbRes, false );
					}
				}
			}
		}
		if ( this.przygotujZapis.insupdDok.getTypDok() == 5 || this.przygotujZapis.insupdDok.getTypDok() == 33 ) {
			// The cash record is deleted and then stored again rather than updated in place.
			Pcm72DokKasa.usun( dbRes, this.przygotujZapis.insupdDok.getDokid() );
			this.przygotujZapis.insUpdDokKasa.store( false, dbRes, false );
		}
		// The header is updated last, after all dependent rows have been written.
		this.przygotujZapis.insupdDok.update( dbRes, false, null );
	}

	public void zapiszPustyDok() throws ESqlDbException {
		// A dokId of -1 means no document row exists yet; otherwise nothing is written.
		if ( this.przygotujZapis.dokId == -1 ) {
			this.przygotujZapis.insupdDok.insert( false, dbRes, false, null );
			this.przygotujZapis.dokId = this.przygotujZapis.insupdDok.getDokid();
		}

	}
}

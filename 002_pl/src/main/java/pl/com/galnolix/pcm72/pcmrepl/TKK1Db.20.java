package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import pl.com.galnolix.pcm72db.Pcm72KontoLoj;
import pl.com.galnolix.pcm72db.Pcm72Kontrahent;
import pl.com.galnolix.pcm72db.Pcm72SklepDokPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepKontoLoj;
import pl.com.galnolix.pcm72db.Pcm72SklepParBon;
import pl.com.galnolix.pcm72db.Pcm72SklepParPunkty;
import pl.com.galnolix.pcm72db.Pcm72SklepParWaluta;
import pl.com.galnolix.pcm72db.Pcm72SklepParagon;
import pl.com.galnolix.pcm72db.Pcm72SklepPozPar;
import pl.com.galnolix.pcm72db.Pcm72SklepPozParSzczeg;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPar;
import pl.com.galnolix.pcm72db.Pcm72SklepRegulaPozParSzczeg;
import pl.com.galnolix.sqldb.ISqlDatabase;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrFactory;
import pl.com.galnolix.udr.UdrStruct;
import pl.com.galnolix.udr.UdrTable;
import pl.com.galnolix.utilities.numbers.INumber;
import pl.com.galnolix.utilities.numbers.TNumbersFactory;

/**
 * Imports receipts sent from a shop into the central database, rewriting shop keys to central ones
 * and syncing the receipt's lines, points and rule rows.
 */
public class TKK1Db {
    
    private HashMap<Integer, TRecMapaSklepow> locMapaSklepow = null;

    private boolean locIsObslugaKontLoj = false;
    
    private ISqlDatabase locDb = null;
    
    /**
     * Syncs a receipt's points rows when loyalty accounts are off; the customer balance is
     * adjusted by the difference between the new and the previously stored point totals.
     */
    private void zapiszParPunktyZeSklepu( 
            ISqlDbResource db, 
            boolean czyWczytacPozycje, 
            Pcm72SklepParagon inPcm72SklepParagon,
            UdrStruct inStruct ) throws Exception {
    	ArrayList<Pcm72SklepParPunkty> stiParPunktyLst = new ArrayList<Pcm72SklepParPunkty>();
    	Pcm72SklepParPunkty parPunkty;
    	@SuppressWarnings("unchecked")
		HashMap<String, Pcm72SklepParPunkty> hashParPunkty = new HashMap<String, Pcm72SklepParPunkty>();
    	int czyJestCentrala;
    	// When czyWczytacPozycje is false the old list stays empty, so every incoming row counts
    	// as new and nothing is deleted.
    	if( czyWczytacPozycje ) {
    		stiParPunktyLst = Pcm72SklepParPunkty.wczytajPunktyParagonu( db, inPcm72SklepParagon.getSklepId(), 
    				inPcm72SklepParagon.getSklepParId(), false );
    	}
    	czyJestCentrala = 0;
    	INumber wartoscStd = TNumbersFactory.ZERO;
    	INumber wartoscDod = TNumbersFactory.ZERO;
    	// wartoscStd sums the points already stored, so re-sending the same receipt yields a zero
    	// difference and no double booking.
    	for( int i = 0; i < stiParPunktyLst.size(); i++ ) {
    		parPunkty = stiParPunktyLst.get( i );
    		wartoscStd = wartoscStd.add( parPunkty.getKwota() );
    		hashParPunkty.put( parPunkty.getIdAsHash(), parPunkty );
    		if( parPunkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala ) {
    			czyJestCentrala = 1;
    		}
     	}
    	// If any stored row was written at the central site, the shop's version is ignored
    	// entirely and no balance change is made.
    	if( !( czyJestCentrala == 1 ) ) {
    		UdrTable table = inStruct.getFieldTableValue("ParPunkty");
    		INumber wartoscNowa = TNumbersFactory.ZERO;
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				parPunkty = new Pcm72SklepParPunkty( elem );
				
				parPunkty.setSklepId( inPcm72SklepParagon.getSklepId() );
				parPunkty.setSklepParId( inPcm72SklepParagon.getSklepParId() );
				parPunkty.setGdzie( Pcm72SklepDokPunkty.sdpGdzieSklep );
				
				parPunkty.store( true, db, false );
				
				// Rows still left in the map after this loop existed before but are absent from
				// the new data; they are deleted below.
				hashParPunkty.remove( parPunkty.getIdAsHash() );
				
				wartoscNowa = wartoscNowa.add( parPunkty.getKwota() );
			}
			
			for( Pcm72SklepParPunkty punkty : hashParPunkty.values() ) {
				Pcm72SklepParPunkty.usunPunkty( db, punkty.getSklepId(), punkty.getSklepParId(), 
					punkty.getTyp(), punkty.getGdzie(), false );
			}
			
			// Balances change only for receipts of type 0 or 1 with a card code, and only when the
			// sale date is not a points initiation date.
			if( !czyDataSprzedInicjacjiPunktow( inPcm72SklepParagon.getDataCzas() ) &&
				(inPcm72SklepParagon.getKodKarty().length() != 0) &&
				((inPcm72SklepParagon.getTypPar() == 0) || (inPcm72SklepParagon.getTypPar() == 1)) ) {
				
				// Example: stored 10, incoming 15 gives +5; incoming 0 gives -10, taking back
				// points from a shop-side removal.
				INumber wartosc = wartoscNowa.subtract( wartoscStd );
				Integer kontrahentId = Pcm72Kontrahent.checkByKodKarty( db, inPcm72SklepParagon.getKodKarty(), false, false, null );
				
				// wartoscDod is never set above zero here, so only the wartosc branch can run as
				// the code stands.
				if( ((kontrahentId != null)) && ((!wartosc.isZero()) || (!wartoscDod.isZero()))) {
					int dataInt;
					// Seconds since midnight of the sale time, e.g. 13:05:20 gives 47120.
					dataInt = inPcm72SklepParagon.getDataCzas().getHour() * 3600 +
							inPcm72SklepParagon.getDataCzas().getMinute() * 60 +
							inPcm72SklepParagon.getDataCzas().getSecond();
	
					// Depending on this check the difference goes either to ordinary points or to
					// the opening points balance.
					boolean czyPrWykorzLoj = czyDodawacPunktyLoj( db, kontrahentId, 
							inPcm72SklepParagon.getDataCzas().asDateOnly(), dataInt );
					
					if( !wartosc.isZero() ) {
						if( czyPrWykorzLoj )
							Pcm72Kontrahent.dodajPunkty( db, kontrahentId, wartosc, false );
						else
							Pcm72Kontrahent.dodajStanPoczPunktow( db, kontrahentId, wartosc, false );
					}
					
					if( !wartoscDod.isZero() ) {
						wartoscDod = wartoscDod.negate();
						if( czyPrWykorzLoj )
							Pcm72Kontrahent.dodajPunkty( db, kontrahentId, wartoscDod, false );
						else
							Pcm72Kontrahent.dodajStanPoczPunktow( db, kontrahentId, wartoscDod, false );
					}
				}
			}
		}
    }
    
    /**
     * Loyalty-account variant: syncs points rows as above, then syncs rule rows and books
     * per-account point differences.
     */
    private void zapiszParPunktyZeSklepuKontaLoj( 
            ISqlDbResource db, 
            boolean czyWczytacPozycje, 
            Pcm72SklepParagon inPcm72SklepParagon,
            UdrStruct inStruct ) throws Exception {
    	ArrayList<Pcm72SklepParPunkty> stiParPunktyLst = new ArrayList<Pcm72SklepParPunkty>();
    	Pcm72SklepParPunkty parPunkty;
    	@SuppressWarnings("unchecked")
		HashMap<String, Pcm72SklepParPunkty> hashParPunkty = new HashMap<String, Pcm72SklepParPunkty>();
    	int czyJestCentrala;
    	if( czyWczytacPozycje ) {
    		stiParPunktyLst = Pcm72SklepParPunkty.wczytajPunktyParagonu( 
    				db, inPcm72SklepParagon.getSklepId(), inPcm72SklepParagon.getSklepParId(), 
    				false );
    	}
    	czyJestCentrala = 0;
    	for( int i = 0; i < stiParPunktyLst.size(); i++ ) {
    		parPunkty = (Pcm72SklepParPunkty )stiParPunktyLst.get( i );
    		hashParPunkty.put( parPunkty.getIdAsHash(), parPunkty );
    		if( parPunkty.getGdzie() == Pcm72SklepDokPunkty.sdpGdzieCentrala ) {
    			czyJestCentrala = 1;
    		}
     	}
    	// As in the plain variant, rows written at the central site block the shop's points rows;
    	// rule rows below are still processed.
    	if( !( czyJestCentrala == 1 ) ) {
    		UdrTable table = inStruct.getFieldTableValue("ParPunkty");
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				parPunkty = new Pcm72SklepParPunkty( elem );
				
				parPunkty.setSklepId( inPcm72SklepParagon.getSklepId() );
				parPunkty.setSklepParId( inPcm72SklepParagon.getSklepParId() );
				parPunkty.setGdzie( Pcm72SklepDokPunkty.sdpGdzieSklep );
				
				parPunkty.store( true, db, false );
				
				hashParPunkty.remove( parPunkty.getIdAsHash() );
			}
			
			for( Pcm72SklepParPunkty punkty : hashParPunkty.values() ) {
				Pcm72SklepParPunkty.usunPunkty( db, punkty.getSklepId(), punkty.getSklepParId(), 
					punkty.getTyp(), punkty.getGdzie(), false );
			}
    	}
    	// Rule syncing needs the RegulaPar field in the input, the table present, and a sale date
    	// that is not a points initiation date.
    	if( inStruct.hasField("RegulaPar") && 
            Pcm72SklepRegulaPar.isExistsTable() &&
            !czyDataSprzedInicjacjiPunktow( inPcm72SklepParagon.getDataCzas().asDateOnly() ) ) {
    		ArrayList<Pcm72SklepRegulaPar> stiRegulaParLst;
    		Pcm72SklepRegulaPar regulaPar;
    		@SuppressWarnings("unchecked")
			HashMap<String, Pcm72SklepRegulaPar> hashRegulaPar = new HashMap<String, Pcm72SklepRegulaPar>();
    		@SuppressWarnings("unchecked")
			HashMap<Integer, INumber> hashWartoscWKontach = new HashMap<Integer, INumber>();
    		@SuppressWarnings("unchecked")
			HashMap<Integer, INumber> hashWartoscWKontachSklep = new HashMap<Integer, INumber>();
    		Integer kontoId;
    		boolean czyJestRegulaBezPunktow = false;
    		
    		if( czyWczytacPozycje ) {
    			stiRegulaParLst = Pcm72SklepRegulaPar.wczytajDlaDok( 
    					db, inPcm72SklepParagon.getSklepId(), 
    					inPcm72SklepParagon.getSklepParId(), false );
    			String key;
    			
    			for( int i = 0; i < stiRegulaParLst.size(); i++ ) {
    				regulaPar = stiRegulaParLst.get( i );
    				// A stored points rule with opcja 2 or a negative shop rule id, or any type 18
    				// rule, marks the receipt as having a rule without points; then no account
    				// balances are touched.
    				if( (czyRegulaPunktowaPcm( regulaPar.getTypReguly() ) ||
    					 ((regulaPar.getTypReguly() != null) && (regulaPar.getTypReguly().intValue() == 18))) && 
    					 ((regulaPar.getOpcja().intValue() == 2) || (regulaPar.getSklepRegulaId().intValue() < 0)) ) {
    					czyJestRegulaBezPunktow = true;
    				}
    				// Key format is "ruleId:sequence", e.g. "7:2"; incoming rows are matched
    				// against stored ones by this key.
    				key = Integer.toString( regulaPar.getSklepRegulaId().intValue() ) + ":" + 
    					Integer.toString( regulaPar.getKolejnosc().intValue() );
    				hashRegulaPar.put( key, regulaPar );
    				
    				// Only central points rules on type 0 or 1 receipts with an account contribute
    				// to the previously booked totals.
    				if( regulaPar.getCentrRegulaId() == null ||
    				    (inPcm72SklepParagon.getTypPar() != 0) && (inPcm72SklepParagon.getTypPar() != 1) ||
    				    !czyRegulaPunktowaPcm( regulaPar.getTypReguly() ) ) {
    					continue;
    				}
    				
    				kontoId = regulaPar.getKontoId();
        			if( kontoId == null )
    					continue;
        			
    				INumber suma = hashWartoscWKontach.get( kontoId );
        			if (suma == null) {
        				suma = TNumbersFactory.ZERO;
        			}
        			INumber sumaPoDod = suma.add( regulaPar.getWartosc() );
        			
        			hashWartoscWKontach.put( kontoId, sumaPoDod );
    			}
    		}
    		
    		UdrTable table = inStruct.getFieldTableValue("RegulaPar");
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				regulaPar = new Pcm72SklepRegulaPar( elem );
				 
				Integer regulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "RegulaId" ) );
				Integer centrRegulaId = null;
				if( elem.getFieldObjectValue("CentrRegulaId") != null ) {
					centrRegulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "CentrRegulaId" ) );
				}
				int stiCzyRegulaPunktowaPCM = 0;
				if( elem.hasField("TypReguly") ) {
					if( elem.getFieldObjectValue("TypReguly") != null ) {
						if( czyRegulaPunktowaPcm( elem.getFieldIntegerValue("TypReguly") ) ) {
							stiCzyRegulaPunktowaPCM = 1;
						}
					}
				}
				// The shop account id is mapped to the central one; if no matching account is
				// found, the central id stays null and the row earns no account points.
				regulaPar.setKontoId( null );
				kontoId = null;
    			if( elem.getFieldObjectValue("KontoId") != null ) {
    				kontoId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "KontoId" ) );
    				Pcm72SklepKontoLoj kontoLoj = Pcm72SklepKontoLoj.wczytajWgId( 
    						db, inPcm72SklepParagon.getSklepId(), kontoId, false );
					if( kontoLoj != null ) {
						regulaPar.setKontoId( kontoLoj.getKontoId() );
					}
    			}
				regulaPar.setSklepRegulaId( regulaId );
				regulaPar.setSklepId( inPcm72SklepParagon.getSklepId() );
				regulaPar.setSklepParId( inPcm72SklepParagon.getSklepParId() );
				regulaPar.setCentrRegulaId( centrRegulaId );
				regulaPar.setSklepKontoId( kontoId );
				
				// Points rules are not stored when a rule without points exists, so the kept
				// stored rows are not overwritten.
				if( (stiCzyRegulaPunktowaPCM != 1) || !czyJestRegulaBezPunktow ) {
					// skip sequence numbers already held by kept points rules
					int kolejnosc = regulaPar.getKolejnosc();
					// Moves the sequence forward past slots held by kept points rules (negative id
					// or opcja 2), trying at most 1000 slots; if all are taken, the original
					// sequence is left as it is.
					for( int aktKol = 0 ; aktKol < 1000 ; aktKol++) {
						String key = Integer.toString( regulaPar.getSklepRegulaId() ) + ":" + Integer.toString( kolejnosc );
						Pcm72SklepRegulaPar parSasiad = hashRegulaPar.get( key );
						if( parSasiad == null || !czyRegulaPunktowaPcm( parSasiad.getTypReguly() ) || 
    						((parSasiad.getSklepRegulaId().intValue() >= 0) && (parSasiad.getOpcja().intValue() != 2)) ) {
							regulaPar.setKolejnosc( kolejnosc );
							break;
						}
						kolejnosc++;
					}
					
					regulaPar.store( true, db, false );
				}
				
				// Per-account totals from the shop; compared below with the stored totals.
				if( (czyJestRegulaBezPunktow != true) && 
				    ((inPcm72SklepParagon.getTypPar() == 0) || (inPcm72SklepParagon.getTypPar() == 1)) &&
				    (regulaPar.getKontoId() != null) ) {
					INumber suma = hashWartoscWKontachSklep.get( regulaPar.getKontoId() );
					if( suma == null ) {
						suma = TNumbersFactory.ZERO;
					}
					INumber sumaPoDod = suma.add( regulaPar.getWartosc() );
					hashWartoscWKontachSklep.put( regulaPar.getKontoId(), sumaPoDod );
				}

				// Removed after any sequence shift so the row it now occupies is not deleted.
				String key = Integer.toString( regulaPar.getSklepRegulaId().intValue() ) + ":" + 
					Integer.toString( regulaPar.getKolejnosc().intValue() );
				
				hashRegulaPar.remove( key );
			}
			
			// Stored rows not sent again are deleted, except kept points rules, which hold their
			// place.
			for( Pcm72SklepRegulaPar regula : hashRegulaPar.values() ) {
				if( czyRegulaPunktowaPcm(regula.getTypReguly()) && 
				    ((regula.getSklepRegulaId().intValue() < 0) || (regula.getOpcja().intValue() == 2)) ) {
					continue;
				}
				Pcm72SklepRegulaPar.usun( db, regula.getSklepId(), regula.getSklepParId(), 
					regula.getSklepRegulaId(), regula.getKolejnosc(), false );
			}
			
			if( (czyJestRegulaBezPunktow != true) && 
				(inPcm72SklepParagon.getKodKarty().length() != 0) && 
				((inPcm72SklepParagon.getTypPar() == 0) || (inPcm72SklepParagon.getTypPar() == 1)) ) {
				// Books incoming minus stored per account, e.g. stored 20, shop 25 gives +5;
				// accounts missing from the shop data get a negative amount.
				for( Integer kontoLojId : hashWartoscWKontach.keySet() ) {
					INumber suma = hashWartoscWKontach.get( kontoLojId );
					INumber sumaInSklep = hashWartoscWKontachSklep.get( kontoLojId );
					if( sumaInSklep == null ) {
						sumaInSklep = TNumbersFactory.ZERO;
					}
					if( !suma.equals(sumaInSklep) ) {
						INumber sumaWKontoLoj = sumaInSklep.subtract( suma );
						Pcm72KontoLoj.dodajPunkty( db, kontoLojId, sumaWKontoLoj, false );
					}
					// Removing here leaves only accounts that are new in the shop data, and these
					// are booked in full below.
					hashWartoscWKontachSklep.remove( kontoLojId );
				}
				for( Integer kontoLoj : hashWartoscWKontachSklep.keySet() ) {
					INumber sumaInSklep = hashWartoscWKontachSklep.get( kontoLoj );
					Pcm72KontoLoj.dodajPunkty( db, kontoLoj, sumaInSklep, false );
				}
			}
		}
    }
    
    /**
     * Stores one shop receipt and all its child tables in one transaction; any failure rolls all
     * of it back.
     */
    public void zapiszParagonZeSklepu( int aSklepId, UdrStruct inStructPar ) throws Exception {
    	Pcm72SklepParagon inPcmSklepParagonRow;
    	int destSklepId = aSklepId;
    	
    	inPcmSklepParagonRow = new Pcm72SklepParagon( inStructPar );
    	Integer sklepId = getIntFieldSafe( inStructPar, "SklepId" );
    	if( sklepId != null ) {
	    	// Without a shop map the caller's aSklepId is used even when the receipt names its own
	    	// shop.
	    	if( locMapaSklepow != null ) {
	    		destSklepId = getSklepWgSklepu( sklepId.intValue() ).getSklepId();
	    	}
    	}
    	inPcmSklepParagonRow.setSklepId( destSklepId );
    	inPcmSklepParagonRow.setCentrEksportFK( 0 );
    	inPcmSklepParagonRow.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
    	inPcmSklepParagonRow.setSklepKasaId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "KasaId" ) ) );
		if( inStructPar.hasField("WalId") && (inStructPar.getFieldObjectValue("WalId") != null) )
			inPcmSklepParagonRow.setSklepWalId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "WalId" ) ) );
		else
			inPcmSklepParagonRow.setSklepWalId( null );

		ISqlDbResource res = locDb.getSingleResource();
		try {
			res.startTransaction();
			// The result tells whether the receipt already existed; it controls whether old child
			// rows are read, compared or deleted.
			boolean czyWczytacPozycje = inPcmSklepParagonRow.store( true, res, false );
			
			@SuppressWarnings("unchecked")
			HashMap<Integer, String> hashPozPar = new HashMap<Integer, String>();
			// Collects the sequences of stored lines; those not sent again are deleted after the
			// loop.
			UdrClosableIterator iterPar = Pcm72SklepPozPar.wczytajPozycje( res, 
					destSklepId, inPcmSklepParagonRow.getSklepParId(), false );
			while( iterPar.next() ) {
				UdrStruct struct = iterPar.getCurrentValue();
				hashPozPar.put( struct.getFieldIntegerValue( "Kolejnosc" ), "1" );
			}
			iterPar.close();
			
			UdrTable table = inStructPar.getFieldTableValue("PozPar");
			for( int i = 0 ; i < table.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )table.getValue(i);
				Pcm72SklepPozPar assignee = new Pcm72SklepPozPar( elem );
				
				assignee.setSklepId( destSklepId );
				assignee.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
				assignee.setSklepTowId( UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "TowId" ) ) );
				
				assignee.store( czyWczytacPozycje, res, false );
				
				hashPozPar.remove( assignee.getKolejnosc() );
			}
			
			Iterator<Integer> iter = hashPozPar.keySet().iterator();
			while( iter.hasNext() ) {
				Integer kolejnosc = iter.next();
				Pcm72SklepPozPar.usunPozycje( res, destSklepId, inPcmSklepParagonRow.getSklepParId(), kolejnosc, false );
			}
			
			// Loyalty-account mode decides which points sync runs.
			if( locIsObslugaKontLoj ) {
				zapiszParPunktyZeSklepuKontaLoj( res, czyWczytacPozycje, inPcmSklepParagonRow, inStructPar );
			} else {
				zapiszParPunktyZeSklepu( res, czyWczytacPozycje, inPcmSklepParagonRow, inStructPar );
			}

			// Currency, voucher and detail tables are replaced as a whole: old rows are cleared
			// for an existing receipt, then all incoming rows are inserted.
			if(inStructPar.hasField("ParWaluta")) {
				UdrTable tabela = inStructPar.getFieldTableValue("ParWaluta");
				if( czyWczytacPozycje ) {
					Pcm72SklepParWaluta.usunWszystkoDlaParagonu( res, destSklepId,
							UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
				}
				for( int i = 0 ; i < tabela.getCount() ; i++ ) {
					UdrStruct elem = (UdrStruct )tabela.getValue(i);
					Pcm72SklepParWaluta assignee = new Pcm72SklepParWaluta( elem );
					assignee.setSklepId(destSklepId);
					assignee.setSklepParId(UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
					assignee.setSklepWalId(UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "WalId" ) ) );
					
					assignee.store( false, res, false );
				}
			}

			if(inStructPar.hasField("ParBon")) {
				UdrTable tabela = inStructPar.getFieldTableValue("ParBon");
				if( czyWczytacPozycje ) {
					Pcm72SklepParBon.usunWszystkoDlaParagonu( res, destSklepId,
							UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
				}
				for( int i = 0 ; i < tabela.getCount() ; i++ ) {
					UdrStruct elem = (UdrStruct )tabela.getValue(i);
					Pcm72SklepParBon assignee = new Pcm72SklepParBon( elem );
					assignee.setSklepId(destSklepId);
					assignee.setSklepParId(UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
					
					assignee.store( false, res, false );
				}
			}
			
			UdrTable tabela = inStructPar.getFieldTableValue("PozParSzczeg");
			if( czyWczytacPozycje ) {
				Pcm72SklepPozParSzczeg.usunWszystkoDlaParagonu( res, destSklepId, 
						UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
			}
			for( int i = 0 ; i < tabela.getCount() ; i++ ) {
				UdrStruct elem = (UdrStruct )tabela.getValue(i);
				Pcm72SklepPozParSzczeg assignee = new Pcm72SklepPozParSzczeg( elem );
				assignee.setSklepId( destSklepId );
				assignee.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
				assignee.store( false, res, false );
			}
			
			if( inStructPar.hasField("RegulaPozParSzczeg") && Pcm72SklepRegulaPozParSzczeg.isExistsTable() ) {
				UdrTable regulePozParSzczeg;
				if( czyWczytacPozycje ) {
					Pcm72SklepRegulaPozParSzczeg.usunWszystkie( res, destSklepId, 
							UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ), false);
				}
				
				regulePozParSzczeg = inStructPar.getFieldTableValue("RegulaPozParSzczeg");
				for( int i = 0 ; i < regulePozParSzczeg.getCount() ; i++ ) {
					UdrStruct elem = (UdrStruct )regulePozParSzczeg.getValue(i);
					Integer centrRegulaId = null;
					Integer sklepRegulaId = null;
					
					if( elem.hasField("RegulaId") ) {
						if( elem.getFieldObjectValue("RegulaId") != null ) {
							sklepRegulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "RegulaId" ) );
						}
					}
					
					if( elem.hasField("CentrRegulaId") ) {
						if( elem.getFieldObjectValue("CentrRegulaId") != null ) {
							centrRegulaId = UdrFactory.getKeyIdAsInt( elem.getFieldObjectValue( "CentrRegulaId" ) );
						}
					}
					
					Pcm72SklepRegulaPozParSzczeg assignee = new Pcm72SklepRegulaPozParSzczeg( elem );
					assignee.setSklepId( destSklepId );
					assignee.setSklepParId( UdrFactory.getKeyIdAsInt( inStructPar.getFieldObjectValue( "ParId" ) ) );
					assignee.setSklepRegulaId( sklepRegulaId );
					assignee.setCentrRegulaId( centrRegulaId );
					
					assignee.store( czyWczytacPozycje, res, false );
				}
			}
			
			res.commitTransaction();

			// Runs only after a successful commit, so the last receipt id never moves past data
			// that was rolled back.
			zapiszLastSklepParId(inPcmSklepParagonRow.getSklepId(), inPcmSklepParagonRow.getSklepParId());
		} 
		catch( Throwable inEx ) {
			res.rollbackTransaction();
			// Any Throwable, including Errors, is wrapped in an Exception after the rollback.
			throw new Exception(inEx.getMessage(), inEx );
		} finally {
			res.release();
		}
    }

}

package eu.galnolix.pcmdb.service;

import eu.galnolix.jpadb.TJPADatabase;
import eu.galnolix.jpadb.TJPASession;
import eu.galnolix.pcmdb.enums.TTypNumeru;
import eu.galnolix.pcmdb.model.TNumDok;

import pl.com.galnolix.docnumberformatter.IDocumentNumberFormatData;
import pl.com.galnolix.docnumberformatter.TDocumentNumberFormatter;
import pl.com.galnolix.utilities.datetime.TDateTimeFactory;

/** Numery dokumentów z numeracji NumDok: licznik typu zwiększany i zapisywany w osobnej transakcji. */
public class TNumDokService {

	private final TJPADatabase db;

	public TNumDokService(TJPADatabase db) {
		this.db = db;
	}

	/** Następny numer dokumentu danego typu (według formatu numeracji, z bieżącą datą). */
	public String generateTexNumber(TTypNumeru typ) {
		TJPASession se = db.createJPASession();
		try {
			se.startTransaction();
			TNumDok nd = se.getEntity(TNumDok.class, Integer.valueOf(typ.getValue().intValue()));
			nd.setLicznik(nd.getLicznik() + 1);
			se.updateEntity(nd);
			se.commit();
			IDocumentNumberFormatData data = TDocumentNumberFormatter.createDocumentFormatData();
			data.setDocumentCounter(nd.getLicznik());
			data.setDocumentDate(TDateTimeFactory.createDateTime());
			return TDocumentNumberFormatter.createDocumentNumber(nd.getFormat(), data);
		} finally {
			se.close();
		}
	}
}

/*
 * Reads and writes KontrOpis rows, which are texts keyed by a KontrId and a numeric Znaczenie,
 * through the sqldb named-parameter helpers. Lookups go both ways: id and Znaczenie to text, and
 * text and Znaczenie to id. A range read returns one id's rows ordered by Znaczenie, and
 * readCarsRegNo joins the texts in Znaczenie 31..60 into one string. writeKontrOpis first reads
 * the current text to choose between UPDATE and INSERT, and KontrOpis.write goes through it. Each
 * method that takes a resource releases it in finally when its flag is true, and the nested calls
 * inside readCarsRegNo and writeKontrOpis pass false so the resource stays held until the outer
 * method ends.
 */
package pl.com.galnolix.pcm72db;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.com.galnolix.kk20db.DbFactory;
import pl.com.galnolix.sqldb.ESqlDbException;
import pl.com.galnolix.sqldb.ISqlDbResource;
import pl.com.galnolix.sqldb.TSqlDbNamedFactory;
import pl.com.galnolix.udr.UdrClosableIterator;
import pl.com.galnolix.udr.UdrException;
import pl.com.galnolix.udr.UdrStruct;

public class TPcmKontrOpis {
    /**
     * One KontrOpis row held in memory; write stores it through the same insert-or-update path as
     * writeKontrOpis.
     */
    public static class KontrOpis {
        private int kontrId;
        private int znaczenie;
        private String tekst;

        /**
         * Znaczenie defaults to NrRejestracyjnyStart (31) and the text to an empty string, so an
         * object left unchanged writes an empty text at Znaczenie 31.
         */
        public KontrOpis(int kontrId) {
            this.kontrId = kontrId;
            this.znaczenie = NrRejestracyjnyStart;
            this.tekst = "";
        }

        public KontrOpis(int kontrId, int znaczenie, String tekst) {
            this.kontrId = kontrId;
            this.znaczenie = znaczenie;
            this.tekst = tekst;
        }

        public int getKontrId() {
            return kontrId;
        }

        public String getTekst() {
            return tekst;
        }

        public int getZnaczenie() {
            return znaczenie;
        }

        public void setKontrId(int kontrId) {
            this.kontrId = kontrId;
        }

        public void setTekst(String tekst) {
            this.tekst = tekst;
        }

        public void setZnaczenie(int znaczenie) {
            this.znaczenie = znaczenie;
        }

        /**
         * Any failure, including an ESqlDbException from writeKontrOpis, is wrapped in a new
         * ESqlDbException with the same message; release is passed on, so writeKontrOpis frees the
         * resource.
         */
        public void write(ISqlDbResource resource, boolean release)
                throws ESqlDbException {
            try {
                writeKontrOpis(getKontrId(), getZnaczenie(), getTekst(),
                        resource, release);
            } catch (Exception e) {
                throw new ESqlDbException(e.getMessage(), e);
            }
        }
    }

    public static final String znkoCentrIdJedenDrugiemu = "9";
    /**
     * Inclusive Znaczenie range 31..60 that readCarsRegNo reads as registration numbers.
     */
    public static final int NrRejestracyjnyKoniec = 60;
    public static final int NrRejestracyjnyStart = 31;
    public static final int IdCentralneKontrahentaWpisywanePrzezUzytkownika = 79;

    /**
     * Returns the text of the row for this id and Znaczenie, or null when no row matches.
     */
    public static String getTekst(int kontrId, int znaczenie,
            ISqlDbResource resource, boolean release) throws ESqlDbException,
            UdrException {
        try {
            final String sql = "SELECT ko.Tekst AS Tekst FROM KontrOpis ko WHERE ko.KontrId = :kontrId AND ko.Znaczenie = :znaczenie";

            ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
            paramList
                    .add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
            paramList
                    .add(TSqlDbNamedFactory.createParam("znaczenie",znaczenie));

            UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(
                    resource, sql, paramList, null, false);

            // No matching row gives null, which writeKontrOpis takes as the signal to INSERT.
            if (udrStruct == null) {
                return null;
            }

            return udrStruct.getFieldStringValue("Tekst");
        } finally {
            if (release) {
                resource.release();
            }
        }
    }

    /** Lokalizuje kontrahenta o podanym znaczeniu */
    public static String getKontrId(String tekst, int znaczenie,
			ISqlDbResource resource, boolean release) throws ESqlDbException,
			UdrException {

		try {
	        final String sql = "SELECT K.KontrId FROM KontrOpis K WHERE K.Tekst = :Tekst AND K.Znaczenie = :znaczenie";

	        ArrayList paramList = TSqlDbNamedFactory.createEmptyParamList();
	        paramList.add(TSqlDbNamedFactory.createParam("Tekst", tekst) );
	        paramList.add(TSqlDbNamedFactory.createParam("znaczenie",znaczenie));

			// The single-field converter types KontrId as INTEGER, so it is read back with
			// getFieldIntegerValue.
			UdrStruct udrStruct = TSqlDbNamedFactory.readStructOrNullWithRowConv(resource, sql, paramList,DbFactory.createSingleFieldRowConverter("KontrId", UdrStruct.FieldType.INTEGER), false);

			if (udrStruct == null) {
				return null;
			}

			// Null both when no row matches and when the matching row has a null KontrId;
			// otherwise the id comes back as decimal text, e.g. 1205 becomes "1205".
			Integer kontrId = udrStruct.getFieldIntegerValue("KontrId");
			return kontrId == null ? null : kontrId.toString();
		} finally {
			if (release) {
				resource.release();
			}
		}
    }

    
    
    /**
     * Returns one KontrId's rows whose Znaczenie lies in the inclusive range
     * znaczenieOd..znaczenieDo, ordered by Znaczenie; rows with an empty text are kept only when
     * przekazPustePola is true.
     */
    public static List<KontrOpis> getTekst(int kontrId, int znaczenieOd,
                                           int znaczenieDo, boolean przekazPustePola, ISqlDbResource zasob,
                                           boolean odblokujZasob) throws ESqlDbException {
        final String sql = "SELECT Znaczenie,Tekst FROM KontrOpis "
                + "WHERE KontrId=:kontrId AND Znaczenie>:z1 AND Znaczenie<:z2 "
                + "ORDER BY Znaczenie";

        ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
        parList.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
        // The SQL compares strictly, so both bounds are widened by one: 31..60 becomes Znaczenie >
        // 30 AND Znaczenie < 61, which includes 31 and 60. A znaczenieDo of Integer.MAX_VALUE
        // wraps to Integer.MIN_VALUE and then no row matches.
        znaczenieOd--;
        parList.add(TSqlDbNamedFactory.createParam("z1", znaczenieOd));
        znaczenieDo++;
        parList.add(TSqlDbNamedFactory.createParam("z2", znaczenieDo));

        ArrayList lista = new ArrayList(); // List<KontrOpis>
        try {
            UdrClosableIterator iterator = TSqlDbNamedFactory
                    .readIteratorWithRowConv(zasob, sql, parList, null, false);

            KontrOpis kontrOpis;

            while (iterator.next()) {
                // Each object gets the requested kontrId, not a value read back, since the WHERE
                // clause already fixes it.
                kontrOpis = new KontrOpis(kontrId,
                        iterator.getCurrentValue().getFieldIntegerValue(
                                "Znaczenie"), iterator.getCurrentValue()
                        .getFieldStringValue("Tekst"));

                if (kontrOpis.getTekst().length() > 0) {
                    lista.add(kontrOpis);
                } else if (przekazPustePola) {
                    lista.add(kontrOpis);
                }
            }
            iterator.close();
            return lista;
        } catch (Exception e) {
            // Any failure while reading, from the iterator or from the row fields, surfaces as one
            // ESqlDbException with a fixed message.
            throw new ESqlDbException(
                    "Nie można odczytać listy tekstów w KontrOpis", e);
        } finally {
            if (odblokujZasob) {
                zasob.release();
            }
        }
    }

    /** Czyta nr rejestracyjne samochodu */
    public static String readCarsRegNo(int kontrId, ISqlDbResource zasob,
                                       boolean odblokujZasob) throws ESqlDbException {
        try {
            // Reads Znaczenie 31..60 without empty texts and with release false, so the resource
            // stays held until this method's finally decides.
            List opisy = getTekst(kontrId, NrRejestracyjnyStart,
                    NrRejestracyjnyKoniec, false, zasob, false);

            StringBuilder nrRejestracyjne = new StringBuilder();
            KontrOpis akt;
            Iterator pos = opisy.iterator();

            while (pos.hasNext()) {
                akt = (KontrOpis) pos.next();

                // The separator goes only between entries: "WA123" at 31 and "KR9" at 35 give
                // "WA123;KR9", and no rows give an empty string.
                if (nrRejestracyjne.length() > 0) {
                    nrRejestracyjne.append(';');
                }
                nrRejestracyjne.append(akt.getTekst());
            }

            return nrRejestracyjne.toString();
        } catch (Exception e) {
            throw new ESqlDbException(
                    "Nie można odczytać listy nr rejestracyjnych samochdów", e);
        } finally {
            if (odblokujZasob) {
                zasob.release();
            }
        }
    }

    /**
     * Insert-or-update. The existing row is probed first on the same resource, with release false
     * so the resource is still there for the write.
     */
    public static void writeKontrOpis(int kontrId, int znaczenie, String tekst,
            ISqlDbResource zasob, boolean odblokujZasob)
            throws ESqlDbException, UdrException {
        try {
            final String sql;

            String staryTekst = TPcmKontrOpis.getTekst(kontrId, znaczenie,
                    zasob, false);

            // A non-null text from the probe means the row exists, so only its Tekst is changed;
            // otherwise a new row is inserted.
            if (staryTekst != null) {
                sql = "UPDATE KontrOpis SET Tekst = :tekst WHERE KontrId = :kontrId AND Znaczenie = :znaczenie";
            } else {
                sql = "INSERT INTO KontrOpis(KontrId, Znaczenie, Tekst) VALUES (:kontrId, :znaczenie, :tekst)";
            }

            // Both statements use the same three named parameters, so one list serves either.
            ArrayList parList = TSqlDbNamedFactory.createEmptyParamList();
            parList.add(TSqlDbNamedFactory.createParam("kontrId", kontrId));
            parList.add(TSqlDbNamedFactory.createParam("znaczenie", znaczenie));

            parList.add(TSqlDbNamedFactory.createParam("tekst", tekst));

            TSqlDbNamedFactory.write(zasob, sql, parList, "", false);
        } finally {
            if (odblokujZasob) {
                zasob.release();
            }
        }
    }
}

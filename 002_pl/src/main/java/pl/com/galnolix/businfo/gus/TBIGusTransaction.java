/*
 * Reads a record from the GUS service in one sequence on the service's comm client: log in,
 * search, fetch a report, log out. The search by nip yields a type and a silo id, and these choose
 * which full report to fetch. For type F, a person report is fetched first and passed into the
 * activity report. For type P, a single legal-entity report is fetched. The method returns null
 * when the search finds nothing or no report type is chosen.
 */
package pl.com.galnolix.businfo.gus;

import java.util.logging.Level;

import pl.com.galnolix.businfo.EBIException;
import pl.com.galnolix.businfo.IBIDataRecord;
import pl.com.galnolix.businfo.IBIIsActiveTaxPayerVATRecord;
import pl.com.galnolix.businfo.IBIService;
import pl.com.galnolix.businfo.IBITransaction;
import pl.com.galnolix.businfo.gus.TBIGusCommClient.EGusReport;
import pl.com.galnolix.stela.tools.TTools;

class TBIGusTransaction implements IBITransaction {

    private final TBIGusService gusService;

    TBIGusTransaction(TBIGusService gusService) {
        this.gusService = gusService;
    }

    @Override
    public IBIService getService() {
        return gusService;
    }

    @Override
    public IBIDataRecord readData(String nip) throws EBIException {
        // The session opens here, and funWyloguj closes it after the report calls.
        gusService.commClient.funZaloguj();
        nip= TTools.strDelAnyOtherChar(nip, TTools.DIGITS);
        TBIGusResultDaneSzukaj daneSzukaj= gusService.commClient.funDaneSzukajPoNip(nip);
        IBIDataRecord dr= null;
        if( daneSzukaj != null ) {
            IBIDataRecord dza= null;
            EGusReport reportType= null;
            if( daneSzukaj.resTyp.equals("F") ) {
                // The person report is fetched first and passed as the third argument to the
                // activity report below; for example, silo 2 leads to
                // PublDaneRaportDzialalnoscFizycznejRolnicza.
                dza= gusService.commClient.funDanePobierzPelnyRaport(daneSzukaj.resRegon, EGusReport.PublDaneRaportFizycznaOsoba, null);
                // A silo id outside 1..4 leaves reportType null, so no activity report is fetched
                // and dr stays null even though dza was loaded.
                switch(daneSzukaj.resSilosId) {
                    case 1:
                        reportType= EGusReport.PublDaneRaportDzialalnoscFizycznejCeidg;
                        break;
                    case 2:
                        reportType= EGusReport.PublDaneRaportDzialalnoscFizycznejRolnicza;
                        break;
                    case 3:
                        reportType= EGusReport.PublDaneRaportDzialalnoscFizycznejPozostala;
                        break;
                    case 4:
                        reportType= EGusReport.PublDaneRaportDzialalnoscFizycznejWKrupgn;
                        break;
                    }
                }
            else if( daneSzukaj.resTyp.equals("P") ) {
                reportType= EGusReport.PublDaneRaportPrawna;
                }
            if( reportType != null )
                dr= gusService.commClient.funDanePobierzPelnyRaport(daneSzukaj.resRegon, reportType, dza);
            }
        gusService.commClient.funWyloguj();
        if( dr != null )
            gusService.log.logEvent(Level.FINEST, dr.toString());
        return dr;
    }

    @Override
    public IBIIsActiveTaxPayerVATRecord isActiveVatPayer(String nip) {
        return null;
    }

    @Override
    public IBIIsActiveTaxPayerVATRecord isBankSubaccount(String nip, String bankAccount) throws EBIException {
        return null;
    }

}

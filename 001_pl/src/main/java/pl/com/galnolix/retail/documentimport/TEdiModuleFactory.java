/*
 * Translates between the integer document-type codes 1 to 11 and EdiDocumentType. The two switches
 * mirror each other, so every code in range survives a round trip, e.g. 7 to edtDostawaZewnetrzna
 * and back to 7. Unknown codes become edtFaktura, and edtInwentaryzator has no code, so it is
 * written as 1 and read back as edtFaktura.
 */
package pl.com.galnolix.retail.documentimport;

public class TEdiModuleFactory {

    public static IDocumentEdiData.EdiDocumentType intToEdiDocumentType(int pDocType) {
        switch(pDocType){
            case 1: return IDocumentEdiData.EdiDocumentType.edtFaktura;
            case 2: return IDocumentEdiData.EdiDocumentType.edtMagazynWyda;
            case 3: return IDocumentEdiData.EdiDocumentType.edtWydanieZewnetrzne;
            case 4: return IDocumentEdiData.EdiDocumentType.edtZwrotDoDostawcy;
            case 5: return IDocumentEdiData.EdiDocumentType.edtParagon;
            case 6: return IDocumentEdiData.EdiDocumentType.edtDostawaWewnetrzna;
            case 7: return IDocumentEdiData.EdiDocumentType.edtDostawaZewnetrzna;
            case 8: return IDocumentEdiData.EdiDocumentType.edtRozbieznoscDostawaWewnetrzna;
            case 9: return IDocumentEdiData.EdiDocumentType.edtRozbieznoscDostawaZewnetrzna;
            case 10: return IDocumentEdiData.EdiDocumentType.edtZamowienieWewnetrzne;
            case 11: return IDocumentEdiData.EdiDocumentType.edtZamowienieZewnetrzne;
        }
        // Fallback for 0, negatives and values above 11, so such a code reads as edtFaktura and is
        // written back as 1.
        return IDocumentEdiData.EdiDocumentType.edtFaktura;
    }

    public static int ediDocumentTypeToInt(IDocumentEdiData.EdiDocumentType pEdiDocType) {
        switch (pEdiDocType){
            case edtFaktura : return 1;
            case edtMagazynWyda : return 2;
            case edtWydanieZewnetrzne : return 3;
            case edtZwrotDoDostawcy : return 4;
            case edtParagon : return 5;
            case edtDostawaWewnetrzna : return 6;
            case edtDostawaZewnetrzna : return 7;
            case edtRozbieznoscDostawaWewnetrzna : return 8;
            case edtRozbieznoscDostawaZewnetrzna : return 9;
            case edtZamowienieWewnetrzne : return 10;
            case edtZamowienieZewnetrzne : return 11;
        }
        // Reached only for edtInwentaryzator; a null argument throws NullPointerException at the
        // switch instead.
        return 1;
    }


}

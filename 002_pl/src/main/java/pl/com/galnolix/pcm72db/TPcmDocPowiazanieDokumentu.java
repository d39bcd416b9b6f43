package pl.com.galnolix.pcm72db;

/**
 * Klasa, w której gromadzone są potrzebne informacje do jednego rekordu łączenia
 * dokumentów w jeden.
 * 
 */
public class TPcmDocPowiazanieDokumentu {
    /**
     * connectedType defaults to 0. All three fields are set once in the constructor and never
     * change afterwards.
     */
    private int connectedType=0;
    private String dokId=null;
    private String dokNr=null;

    /**
     * 
     * @param dokId Id dokumentu
     * @param dokNr Nr documentu
     * @param connectedType Typ powiązania dokumentu
     */
    public TPcmDocPowiazanieDokumentu(String dokId, String dokNr, int connectedType) {
        this.dokId =dokId;
        this.dokNr = dokNr;
        this.connectedType=connectedType;
    }

    public int getConnectedType() {
        return connectedType;
    }

    
    public String getDokId() {
        return dokId;
    }

    public String getDokNr() {
        return dokNr;
    }
    
}

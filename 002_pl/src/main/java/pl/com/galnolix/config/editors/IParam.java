package pl.com.galnolix.config.editors;

import java.awt.Component;

/**
 * Element struktury edycji konfiguracji
 */
public interface IParam {

    /**
     * HTML label shown in place of a value for parameters that open a separate editor. The text is
     * resolved once, when the interface is initialised.
     */
    public static final String STR_OPEN_EDITOR
            = "<HTML><p align=\"right\"><b>"
            + "<font color=\"000000\">["
            + Messages.getInstance().getString("Iparam.Otworz_edytor")
            + "]</font></b></p></HTML>";

    // Opis elementu
    public String getCaption();

    // Komponent edytora
    public Component getEditor();

    // Wartosc edytora do wyswietlenia
    public String getValueDescription();

    // Przywrocenie wartosci domyslnej
    public void setDefault();

    // Wpisanie wartosci do edytora z obiektu Config
    public void readFromManager();

    // Zapisanie edytora do obiektu Config
    public void writeToManager() throws Exception;

    // true - jesli element umozliwia edycje
    public boolean isEditing();

    // true - jesli edytor do edycji grup
    public boolean isHeader();

    // Wywolywane po zmianie wartosci komponentu
    public void wasChanged();
}

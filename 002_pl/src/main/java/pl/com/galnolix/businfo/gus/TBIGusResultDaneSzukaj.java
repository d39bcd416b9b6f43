package pl.com.galnolix.businfo.gus;

/**
 * Wynik wyszukiwania podmiotu (DaneSzukaj): REGON, typ podmiotu ("P" - osoba prawna,
 * "F" - osoba fizyczna) i identyfikator silosu działalności osoby fizycznej (1-4).
 */
class TBIGusResultDaneSzukaj {

    final String resRegon;
    final String resTyp;
    final int resSilosId;

    TBIGusResultDaneSzukaj(String resRegon, String resTyp, int resSilosId) {
        this.resRegon = resRegon;
        this.resTyp = resTyp;
        this.resSilosId = resSilosId;
    }
}

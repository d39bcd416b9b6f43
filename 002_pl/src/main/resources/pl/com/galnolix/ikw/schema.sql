-- Tabele bazy PC-Market czytane i zapisywane przez import kursow walut
-- (pl.com.galnolix.ikw.main.ImportKursowWalutAsServiceEntry). MariaDB i PostgreSQL.
-- Znaczenie: bit 4 - aktualizacja kursu, bit 5 - aktualizacja kursu zakupu, bit 0 - pominiecie.

CREATE TABLE Waluta (
    WalId NUMERIC(9,0) NOT NULL PRIMARY KEY,
    Kod VARCHAR(10) NOT NULL,
    Nazwa VARCHAR(60),
    Spread NUMERIC(15,6),
    Kurs NUMERIC(15,6),
    SpreadZak NUMERIC(15,6),
    KursZak NUMERIC(15,6),
    Znaczenie INTEGER NOT NULL DEFAULT 0,
    Aktywny INTEGER NOT NULL DEFAULT 1
);

CREATE TABLE KursWaluty (
    WalId NUMERIC(9,0) NOT NULL,
    Data TIMESTAMP NOT NULL,
    KursZr NUMERIC(15,6),
    Spread NUMERIC(15,6),
    Kurs NUMERIC(15,6),
    KursZakZr NUMERIC(15,6),
    SpreadZak NUMERIC(15,6),
    KursZak NUMERIC(15,6),
    NrTabeli VARCHAR(30),
    NrTabeliZak VARCHAR(30),
    PRIMARY KEY (WalId, Data)
);

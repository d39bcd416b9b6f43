-- Tabele bazy PC-Market czytane i zapisywane przez naprawe powiazan dokumentow z kontrahentami
-- (pl.com.galnolix.pcm72.pcmrepl.napr.PcmReplNapr1MainEntry). MariaDB i PostgreSQL.
-- Numer sklepu: Konfig, ParGrupa 'Firma', ParNazwa 'NrSklepu'.

CREATE TABLE Konfig (
    ParGrupa VARCHAR(50) NOT NULL,
    ParNazwa VARCHAR(50) NOT NULL,
    ParWartosc VARCHAR(255) NOT NULL DEFAULT '',
    PRIMARY KEY (ParGrupa, ParNazwa)
);

CREATE TABLE Kontrahent (
    KontrId NUMERIC(9,0) NOT NULL PRIMARY KEY,
    CentrKontrId NUMERIC(9,0),
    KodKarty VARCHAR(20) NOT NULL DEFAULT '',
    TermWaznKarty TIMESTAMP NULL
);

CREATE TABLE Dok (
    DokId NUMERIC(9,0) NOT NULL PRIMARY KEY,
    Data TIMESTAMP NOT NULL,
    Zmiana TIMESTAMP NULL
);

CREATE TABLE DokKontr (
    DokId NUMERIC(9,0) NOT NULL,
    KontrId NUMERIC(9,0) NOT NULL,
    PRIMARY KEY (DokId, KontrId)
);

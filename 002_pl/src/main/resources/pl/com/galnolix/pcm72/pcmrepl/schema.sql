-- Tabele bazy PC-Market potrzebne klientowi replikacji (pl.com.galnolix.pcm72.pcmrepl.PcmReplClientMainEntry)
-- do rozpoczecia sesji: konfiguracja sklepu (Konfig, ParGrupa 'Firma': NrSklepu, NrSeryjnyCentrali;
-- ParGrupa '_Serial': SerialNo), magazyny
-- oraz encje podstawowe z identyfikatorami centrali (TPcmDb.upgradeStructure dopisuje je tylko
-- w PostgreSQL, MS SQL i Sybase). MariaDB i PostgreSQL.

CREATE TABLE Konfig (
    ParGrupa VARCHAR(50) NOT NULL,
    ParNazwa VARCHAR(50) NOT NULL,
    ParWartosc VARCHAR(255) NOT NULL DEFAULT '',
    PRIMARY KEY (ParGrupa, ParNazwa)
);

CREATE TABLE Magazyn (MagId NUMERIC(9,0) NOT NULL PRIMARY KEY, Nazwa VARCHAR(40) NOT NULL DEFAULT '', Numer NUMERIC(9,0) NOT NULL DEFAULT 0);

CREATE TABLE JM (JMId NUMERIC(9,0) NOT NULL PRIMARY KEY, Nazwa VARCHAR(10) NOT NULL DEFAULT '', CentrJMId NUMERIC(9,0) NULL);
CREATE TABLE Waluta (WalId NUMERIC(9,0) NOT NULL PRIMARY KEY, Nazwa VARCHAR(10) NOT NULL DEFAULT '', CentrWalId NUMERIC(9,0) NULL);
CREATE TABLE KodWazony (KWId NUMERIC(9,0) NOT NULL PRIMARY KEY, CentrKWId NUMERIC(9,0) NULL);
CREATE TABLE Asort (AsId NUMERIC(9,0) NOT NULL PRIMARY KEY, Nazwa VARCHAR(40) NOT NULL DEFAULT '', CentrAsId NUMERIC(9,0) NULL);
CREATE TABLE Parametr (ParId NUMERIC(9,0) NOT NULL PRIMARY KEY, CentrParId NUMERIC(9,0) NULL);
CREATE TABLE Kategoria (KatId NUMERIC(9,0) NOT NULL PRIMARY KEY, CentrKatId NUMERIC(9,0) NULL);
CREATE TABLE Artykul (ArtId NUMERIC(9,0) NOT NULL PRIMARY KEY, CentrArtId NUMERIC(9,0) NULL);
CREATE TABLE Uzytkownik (UzId NUMERIC(9,0) NOT NULL PRIMARY KEY, CentrUzId NUMERIC(9,0) NULL);
CREATE TABLE Polityka (PolId NUMERIC(9,0) NOT NULL PRIMARY KEY, CentrPolId NUMERIC(9,0) NULL);
CREATE TABLE Wzorzec (WzId NUMERIC(9,0) NOT NULL PRIMARY KEY, CentrWzId NUMERIC(9,0) NULL);
-- dokumenty: sesja czyta najnowszy bilans otwarcia punktow (TypDok 89)
CREATE TABLE Dok (DokId NUMERIC(9,0) NOT NULL PRIMARY KEY, TypDok NUMERIC(9,0) NOT NULL, Data TIMESTAMP NOT NULL, KolejnyWDniu NUMERIC(9,0) NOT NULL DEFAULT 0);

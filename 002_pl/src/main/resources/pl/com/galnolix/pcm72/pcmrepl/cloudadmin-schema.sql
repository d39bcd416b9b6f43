-- Baza administracyjna chmury dla klienta replikacji chmury (pl.com.galnolix.pcm72.pcmrepl.PcmReplCloudClientMainEntry,
-- sekcja CloudAdminDb): bazy sklepow (BazyDanych, RdbmsId = NrKlastra z konfiguracji), serwery baz (Rdbms: Typ 1 MySQL,
-- 2 MS SQL; Url host[:port]), subskrypcje i ich opcje dodatkowe (replikowane sa bazy z aktywna subskrypcja z opcja 70).
-- MariaDB.

CREATE FUNCTION getdate() RETURNS DATETIME RETURN NOW();

CREATE TABLE Rdbms (RdbmsId INT NOT NULL PRIMARY KEY, Nazwa VARCHAR(50) NOT NULL DEFAULT '', Url VARCHAR(255) NOT NULL DEFAULT '', Typ INT NOT NULL);

CREATE TABLE BazyDanych (
    DbId INT NOT NULL PRIMARY KEY,
    TaskAgent INT NULL,
    NrSeryjny VARCHAR(50) NOT NULL,
    HasloScs VARCHAR(50) NULL,
    RdbmsId INT NOT NULL,
    ZmianaSerial DATETIME NULL,
    Aktywny INT NOT NULL DEFAULT 1,
    Aktywowany DATETIME NULL,
    ScsId INT NULL,
    AppsId INT NULL,
    Nazwa VARCHAR(100) NULL,
    KlientId INT NULL
);

CREATE TABLE Subskrypcje (
    SubsId INT NOT NULL PRIMARY KEY,
    DbId INT NOT NULL,
    Data DATETIME NULL,
    DataPocz DATETIME NOT NULL,
    DataKonc DATETIME NOT NULL,
    IloscMies INT NULL,
    IloscKas INT NULL,
    Demo INT NULL,
    Status INT NOT NULL
);

CREATE TABLE SubsOpcjeDod (SubsOpcjaDodId INT NOT NULL PRIMARY KEY, SubsId INT NOT NULL, OpcjaDod INT NOT NULL, Status INT NOT NULL, Rezygnacja INT NULL);

-- Tabele bazy PC-Market czytane i zapisywane przez linker etykiet Pricer
-- (pl.com.galnolix.pricer.TAppPricer). MariaDB i PostgreSQL.
-- KasPar: Pricer_i1_dir, Pricer_m1_dir, Pricer_r7_dir - katalogi plikow PFI;
-- Procer_link_value - 0..3: kolumna Opis1..Opis4 towaru z lista powiazanych etykiet.

CREATE TABLE KasPar (
    ParNazwa VARCHAR(40) NOT NULL PRIMARY KEY,
    ParWartosc VARCHAR(255) NOT NULL DEFAULT ''
);

CREATE TABLE Towar (
    Kod VARCHAR(20) NOT NULL PRIMARY KEY,
    Opis1 VARCHAR(255) NOT NULL DEFAULT '',
    Opis2 VARCHAR(255) NOT NULL DEFAULT '',
    Opis3 VARCHAR(255) NOT NULL DEFAULT '',
    Opis4 VARCHAR(255) NOT NULL DEFAULT ''
);

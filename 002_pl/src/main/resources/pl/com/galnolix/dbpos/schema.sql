-- Tabela bazy PC-Market czytana przez okno DbPos (pl.com.galnolix.dbpos.DbposMainEntry):
-- numer seryjny (ParNazwa = 'SerialNo'). MariaDB i PostgreSQL.

CREATE TABLE konfig (
    ParNazwa VARCHAR(60) NOT NULL PRIMARY KEY,
    ParWartosc VARCHAR(255)
);

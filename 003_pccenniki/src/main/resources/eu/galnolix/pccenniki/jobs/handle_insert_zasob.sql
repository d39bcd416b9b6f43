-- nowe zasoby towarów (zmiany tabeli Zasob): pozycje cennika podstawowego tych towarów oznaczone
-- jako zmienione, do ponownego wysłania do sklepów
update CennikPodstTow set Zmiana = CURRENT_TIMESTAMP
where CennikPodstId = 1 and TowId in (select zs.Id from Zasob zs where zs.Id in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Zasob'));

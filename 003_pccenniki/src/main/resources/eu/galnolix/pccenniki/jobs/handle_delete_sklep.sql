-- sklepy usunięte (zmiany tabeli Sklep, brak sklepu): ich przydziały, pozycje cennika
-- podstawowego, flagi i dane pozycji
delete from CennikPodstAsort where SklepId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Sklep')
and not exists (select 1 from Sklep s where s.SklepId = CennikPodstAsort.SklepId);
delete from CennikPodstTow where SklepId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Sklep')
and not exists (select 1 from Sklep s where s.SklepId = CennikPodstTow.SklepId);
delete from SklepFlagi where SklepId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Sklep')
and not exists (select 1 from Sklep s where s.SklepId = SklepFlagi.SklepId);
delete from CennikPodstPozExt where SklepId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Sklep')
and not exists (select 1 from Sklep s where s.SklepId = CennikPodstPozExt.SklepId);

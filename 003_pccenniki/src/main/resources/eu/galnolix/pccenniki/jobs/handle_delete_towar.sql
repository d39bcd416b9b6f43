-- towary usunięte z kartoteki (zmiany tabeli Towar, brak towaru): ich pozycje cennika
-- podstawowego, flagi sklepów i dane pozycji
delete from CennikPodstTow where TowId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Towar')
and not exists (select 1 from Towar t where t.TowId = CennikPodstTow.TowId);
delete from SklepFlagi where TowId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Towar')
and not exists (select 1 from Towar t where t.TowId = SklepFlagi.TowId);
delete from CennikPodstPozExt where TowId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Towar')
and not exists (select 1 from Towar t where t.TowId = CennikPodstPozExt.TowId);

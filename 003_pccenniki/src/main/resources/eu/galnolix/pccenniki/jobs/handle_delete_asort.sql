-- asortymenty usunięte (zmiany tabeli Asort, brak asortymentu): ich przydziały w cennikach
delete from CennikPodstAsort where AsId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Asort')
and not exists (select 1 from Asort a where a.AsId = CennikPodstAsort.AsId);

-- towary przywrócone do kartoteki (zmiany tabeli Towar, towar znów aktywny): przydział do sklepów
-- w cenniku podstawowym (1) i flagach sklepów, gdy parametr ?setAutoPrzydzial = 1
update CennikPodstTow set Aktywny = 1, PoprzAktywny = 1, Zmiana = CURRENT_TIMESTAMP, ZmianaIstotna = CURRENT_TIMESTAMP
where ?setAutoPrzydzial = 1 and CennikPodstId = 1 and UzId is null and (Aktywny is null or Aktywny = 0)
and TowId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Towar')
and exists (select 1 from Towar t where t.TowId = CennikPodstTow.TowId and t.Aktywny = 1);
update SklepFlagi set Aktywny = 1, Zmiana = CURRENT_TIMESTAMP, ZmianaIstotna = CURRENT_TIMESTAMP
where ?setAutoPrzydzial = 1 and (Aktywny is null or Aktywny = 0)
and TowId in (select z.ObiektId from PCDBZmiana z where z.Tabela = 'Towar')
and exists (select 1 from Towar t where t.TowId = SklepFlagi.TowId and t.Aktywny = 1);

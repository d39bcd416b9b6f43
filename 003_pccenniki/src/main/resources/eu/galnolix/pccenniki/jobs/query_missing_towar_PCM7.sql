-- towary, których brak w cenniku podstawowym (1) dla sklepu przydziału ich asortymentu
select distinct t.TowId from Towar t, CennikPodstAsort cpa
where cpa.AsId = t.AsId and cpa.CennikPodstId = 1
and not exists (select 1 from CennikPodstTow cpt where cpt.TowId = t.TowId and cpt.SklepId = cpa.SklepId)

-- towary z kodem kreskowym, których brak w cenniku podstawowym (1) dla sklepu przydziału ich asortymentu
select distinct t.TowId from Towar t, CennikPodstAsort cpa
where t.Cku is not null and t.Cku <> '' and cpa.AsId = t.AsId and cpa.CennikPodstId = 1
and not exists (select 1 from CennikPodstTow cpt where cpt.TowId = t.TowId and cpt.SklepId = cpa.SklepId)

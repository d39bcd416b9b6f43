package eu.galnolix.ui.views;

import eu.galnolix.ui.TAbstractViewModule;

/**
 * Panel grup sklepów dla bazy sklepu (PCM7, poza centralą): grupy według tej samej klasyfikacji,
 * ograniczone do sklepów aktywnych.
 */
public class TVerticalGrupySklepowFilterPCM7 extends TVerticalGrupySklepowFilter {

	private static final long serialVersionUID = 1L;

	public TVerticalGrupySklepowFilterPCM7(TAbstractViewModule view) {
		super(view);
	}

	@Override
	protected void readGrupy() {
		if (klasyfikacja == null) {
			return;
		}
		java.util.TreeSet<String> sorted = new java.util.TreeSet<String>();
		for (eu.galnolix.pcmdb.model.TSklep s : view.getDb().getEntityList(eu.galnolix.pcmdb.model.TSklep.class,
				eu.galnolix.jpadb.TJPQLFilterFactory.equal(eu.galnolix.pcmdb.model.TSklep.class, "aktywny", eu.galnolix.jpadb.model.TEntity.TBoolean.TAK.getValue()), null)) {
			Object v = s.getPropertyValue(klasyfikacja);
			if (v != null && !v.toString().trim().isEmpty() && sorted.add(v.toString())) {
				grupy.add(v);
			}
		}
	}
}

/*
 * Adds an optional export button and an export description to a view module. createToolbar appends
 * the button, built by TSimpleUtil.createExportPopupButton with this module as its source, only if
 * exportButtonVisible is true at that moment. setExportButtonVisible must therefore run before the
 * toolbar is created. getExportParams names the report and the file after getName() and exports
 * the single table from getTable().
 */
package eu.galnolix.pccenniki.pcm.ui;

import com.vaadin.ui.Table;

import eu.galnolix.export.IExportableView;
import eu.galnolix.export.TExportParams;
import eu.galnolix.jpadb.model.TEntity;
import eu.galnolix.ui.TAbstractViewModule;
import eu.galnolix.ui.TSimpleUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * podstawowa implementacja modułu eksportowania
 */
public abstract class TAbstractExportableViewModule extends TAbstractViewModule
		implements IExportableView {
	private static final long serialVersionUID = 1L;
	/**
	 * False by default, so a subclass gets no export button unless it turns one on.
	 */
	private boolean exportButtonVisible;

	public TAbstractExportableViewModule(Class<? extends TEntity> cls) {
		super(cls);
	}

	@Override
	protected void createToolbar() {
		super.createToolbar();
		if (isExportButtonVisible()) {
			toolbar.getToolbar().addComponent(
					TSimpleUtil.createExportPopupButton("Eksport", this));
		}
	}

	@Override
	public TExportParams getExportParams() {
		Table table = getTable();

		return new TExportParams().setReportTitle(getName())
				.setFileName(getName())
				.setTables(new ArrayList<TExportParams.TTableData>(
						Arrays.asList(TExportParams.TTableData
								.createFromVaadinTable(table))));
	}

	public boolean isExportButtonVisible() {
		return exportButtonVisible;
	}

	/**
	 * Returns this so it can be chained after construction.
	 */
	public TAbstractExportableViewModule setExportButtonVisible(
			boolean exportButtonVisible) {
		this.exportButtonVisible = exportButtonVisible;
		return this;
	}

	abstract public String getName();

	/**
	 * Returns true here; subclasses may override it to refuse export.
	 */
	public boolean isExportPossible() {
		return true;
	}
}

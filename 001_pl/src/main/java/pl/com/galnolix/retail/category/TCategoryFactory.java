/*
 * Static factory that returns new implementation objects for category editors, tables, table
 * models and the buffer, typed by the interfaces callers use. Each method constructs one new
 * object from its arguments and keeps no state of its own. The two-argument createCategoryEditor
 * overloads differ only in the manager type: a list manager is adapted into editor actions, while
 * an editor manager is passed on unchanged.
 */
package pl.com.galnolix.retail.category;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import javax.swing.table.TableModel;

import pl.com.galnolix.eventlog.IEventJournal;
import pl.com.galnolix.udr.UdrStruct;

public class TCategoryFactory {
	/**
	 * Creates a category editor that saves through the given category list manager.
	 */
	public static ICategoryEditor createCategoryEditor(ICategory source, final ICategoryListEditor.ICategoryListEditorActions manager) {
		// The anonymous adapter forwards only image support and writeCategory to the list manager,
		// so saving a single category goes through the same manager that owns the list. A call
		// with an ICategoryListEditorActions argument, as in TCategoryListEditor, resolves to this
		// overload.
		return new TCategoryEditor(source, new ICategoryEditor.ICategoryEditorActions() {

			public boolean isImageForCategorySupported() {
				return manager.isImageForCategorySupported();
			}

			public void writeCategory(ICategory category) throws CategoryInvalidParameterException {
				manager.writeCategory(category);
			}
		});
	}

	public static ICategory createCategory(IEventJournal locLog) {
		return new TCategory(locLog);
	}

	public static ICategory createCategory(UdrStruct source) throws CategoryPropertyNotFoundException {
		return new TCategory(source);
	}

	public static ICategoryEditor createCategoryEditor(ICategory source) {
		return new TCategoryEditor(source);
	}

	public static ICategoryListEditor createCategoryListEditor(final ICategoryListEditor.ICategoryListEditorActions manager, IEventJournal locLog)
		throws CategoryInvalidParameterException {

			// The list editor's constructor throws CategoryInvalidParameterException when manager
			// is null.
			return new TCategoryListEditor(manager, locLog);

		}

	public static ICategoryEditor createCategoryEditor(ICategory source, ICategoryEditor.ICategoryEditorActions manager) {
		return new TCategoryEditor(source, manager);
	}

	public static ICategoryTable createNonDisposableAdapter(ICategoryTable source) {
		return new TNonDisposableCategoryTableAdapter(source);
	}

	public static TableModel createCategoryTableModel(final ICategoryTable source) {
		return new TCategoryTableModel(source);
	}

	public static ICategoryBuffer createCategorBuffer(final IEventJournal eventJournal, final ExecutorService executor) {
		return new TCategoryBuffer(eventJournal, executor);
	}

	public static ICategoryTable createCategoryTable(final ICategoryBuffer categories, final boolean checkable) {
		return new TCategoryTable(categories, checkable);
	}

	public static ICategoryValueTable createCategoryValueTable(final ArrayList<ICategoryValue> source) {
		return new TCategoryValueTable(source);
	}

	public static TableModel createCategoryValueTableModel(final ICategoryValueTable source) {
		return new TCategoryValueTableModel(source);
	}

}

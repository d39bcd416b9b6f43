/*
 * Contract for a step that picks one IGwarancja: doActionGwarancja reads entries through
 * IWorkflowActionGwarancjaDS, asks the UI to choose one from a list and keeps it for
 * getOutputGwarancja. Listeners added with addChangeListener are told which entry was chosen.
 */
package pl.com.galnolix.crm.workflow.gwarancje;

import java.util.Iterator;

import pl.com.galnolix.appbasegui.TVEList;
import pl.com.galnolix.udr.UdrIdentifier;
import pl.com.galnolix.utilities.numbers.INumber;

public interface IWorkflowActionGwarancja {
	public static interface IWorkflowActionGwarancjaDS {
		public Iterator<IGwarancja> readGwarancje();
		
		public static interface IGwarancja {
			public String getNazwaGwarancji();
			public UdrIdentifier getIdGwarancji();
			public INumber  getKwotaDoplaty();
		}
	}
	
	public static interface IWorkflowActionGwarancjaUi {
		/**
		 * Returns the chosen row index; TWorkflowActionGwarancja treats -1 as no choice.
		 */
		public int selectFromList(TVEList.IVEListDS dataSource);
	}
	
	public static interface GwarancjaValueChangeListener {
		public void notifyGwarancja(IWorkflowActionGwarancjaDS.IGwarancja gwarepGw);
	}

	public void addChangeListener(GwarancjaValueChangeListener listener);
	
	public void removeChangeListener(GwarancjaValueChangeListener listener);
	
	/*
	 * Ten impementator akcji dziala synchronicznie - zadanie wykonuje
	 * natychmiast, a nie asynchronicznie.
	 */
	public void doActionGwarancja(IWorkflowActionGwarancjaUi ui) throws Exception;
	
	public IWorkflowActionGwarancjaDS.IGwarancja getOutputGwarancja() throws Exception;
}

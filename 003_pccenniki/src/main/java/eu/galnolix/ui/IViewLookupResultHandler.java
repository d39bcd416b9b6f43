package eu.galnolix.ui;

/** Odbiorca wyniku wyboru z widoku (lookup). */
public interface IViewLookupResultHandler {

	void handleViewLookupAccept(IViewModule m);

	void handleViewLookupCancel(IViewModule m);
}

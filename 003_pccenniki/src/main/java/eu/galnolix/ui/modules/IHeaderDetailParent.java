package eu.galnolix.ui.modules;

/** Moduł nadrzędny widoku nagłówek-szczegóły: zna wybraną pozycję nagłówka. */
public interface IHeaderDetailParent {

	Object getSelectorItemId();

	void setSelectorItemId(Object selectorItemId);
}

/*
 * Callbacks and settings that a document selection dialog reads. They cover the list to show, the
 * dialog and button titles, print options, close-on-click behaviour, and callbacks for single,
 * additional-button and multiple selection.
 */
package pl.com.galnolix.appbasegui;

/**
 * Wybór dokumentu na liście zapośredniczony jest obiektem akceptującym
 */
public interface IDocumentListSelectionAccepter {
    public void onSelected(int state);
    public void onSelectedAdditionalButton(int state);
    public String getTitleDialog();
    public String getTitleAcceptButton();
    public IDocumentList getList();
    public void onMultiSelect(TDocumentSelected[] selected);
    public String getPrintTitle();
    public boolean isPrintAvailable();
    public boolean isCloseOnClick();
    public boolean isReplaceOkButtonPrintButton();
    public String getTitleAdditionalButton();
}

package eu.galnolix.export;

/** Widok, którego dane można wyeksportować. */
public interface IExportableView {

	TExportParams getExportParams();

	boolean isExportPossible();
}

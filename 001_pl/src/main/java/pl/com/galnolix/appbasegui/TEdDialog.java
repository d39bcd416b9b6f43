package pl.com.galnolix.appbasegui;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FocusTraversalPolicy;
import java.awt.Point;
import java.util.logging.Level;

import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * Klasa okna wykorzystywanego przez edytory
 * 
 * @see TBaseDialog
 * @see IVisualEditor
 */
class TEdDialog extends TBaseDialog {
	/**
	 * referencja do edytora przekazanego w konstruktorze
	 */
	IVisualEditor locViEditor = null;
	
	private static final long serialVersionUID = 1L;

	// listener na fokus, utworzony przy konstrukcji
	private TWindowFocusListenerAdapter locListener = null;

	/**
	 * Tworzy okno dla edytora, zwalniane przy zamknieciu
	 * 
	 * @param toolkit
	 *            toolkit do logowania i komunikatow o bledach
	 * @param parent
	 *            okno nadrzedne
	 * @param aEditor
	 *            edytor, z danymi ktorego ma skonstruowac komponent
	 * @see TWindowFocusListenerAdapter
	 */
	static TEdDialog createDisposeOnClose(IUiToolkit toolkit, JFrame parent, IVisualEditor aEditor) {
		return new TEdDialog(toolkit, parent, aEditor);
	}
	
	/**
	 * Same as the dispose-on-close variant, but the close button does not dispose the window. The
	 * constructor sets DISPOSE_ON_CLOSE, so this override must come after construction.
	 */
	static TEdDialog createDoNothingOnClose(IUiToolkit toolkit, JFrame parent, IVisualEditor aEditor) {
		TEdDialog retVal = new TEdDialog(toolkit, parent, aEditor);
		
		retVal.setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);

		return retVal;
	}
	
	private TEdDialog(IUiToolkit toolkit, JFrame parent, IVisualEditor aEditor) {
		super(parent);

		this.locViEditor = aEditor;

		// Decoration is changed only when the toolkit enables the hint. Otherwise the dialog keeps
		// its default. setUndecorated must run before the window is first shown.
		if (toolkit.isHintUndecoretedInUse()) {
			if (this.locViEditor.getHintUndecorated()) {
				this.setUndecorated(true);
			} else {
				this.setUndecorated(false);
			}
		}

		// edytor sam wstawia swoj komponent do kontenera
		try {
			// If the editor fails to build its component, the error is logged and shown, but
			// construction continues. The dialog may then be empty.
			locViEditor.create(new TDefaultContainer());
		} catch (EVisualEditingException ex) {
			toolkit.getLog().logEvent(Level.INFO, "", ex);
			toolkit.showErrorMessage(Messages.getInstance().getString("TEdDialog.Blad"), Messages.getInstance().getString("TEdDialog.Blad_podczas_konstruowania_okna"), ex);
		}

		try {
			// If the editor cannot supply the hint, the dialog falls back to modal and
			// non-resizable.
			this.setModal(locViEditor.getHintModal());
		} catch (EVisualEditingException ex) {
			this.setModal(true);
		}

		try {
			this.setResizable(locViEditor.getHintResizable());
		} catch (EVisualEditingException ex) {
			this.setResizable(false);
		}

		// hint rozmiaru; w razie bledu rozmiar nie jest ustawiany
		try {
			this.setPreferredSize(locViEditor.getHintSize());
		} catch (EVisualEditingException ex) {
		}

		// utworz listener na fokus
		locListener = new TWindowFocusListenerAdapter(this, locViEditor);
		this.addWindowFocusListener(locListener);

		this.setDefaultCloseOperation(javax.swing.JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * okno jest zamykane (x, escape itp.); anuluje edycje
	 */
	protected void windowClosing() throws EVisualEditingException {
		if (locViEditor != null) {
			locViEditor.cancel(false);
		}
	}

	/**
	 * Notifies the editor through invokeLater, so the callback runs after this call returns. The
	 * task captures the editor now, so a later close() that nulls locViEditor does not affect it.
	 */
	public void setVisible(final boolean _visible) {
		Runnable locTask = new Runnable() {
			final IVisualEditor ve = locViEditor;
			
			public void run() {
				if (ve != null) {
					ve.onVisibilitySet(_visible);
				}
			}
		};
		javax.swing.SwingUtilities.invokeLater(locTask);

		if (_visible) {
			// pack runs first, so the placement below uses the final size.
			pack();

			try {
				Component locFocusedComponent = locViEditor.getFocusedComponent();
				if (locFocusedComponent != null) {
					locFocusedComponent.requestFocusInWindow();
				}
			} catch (EVisualEditingException ex) {
				// do nothing
			}

			// Placement priority: an explicit location, then sticking to a component, then
			// centering on the screen.
			Point locPoint = locViEditor.getHintLocation();
			if (locPoint == null) {
				// do jakiegos komponentu?
				Component locComponent = locViEditor.getHintStickyComponent();
				if (locComponent != null) {
					stickToComponent(locComponent);
				} else {
					// wysrodkuj na ekranie
					centerOnScreen();
				}
			} else {
				// w specjalnym miejscu?
				setLocation(locPoint);
			}
		}
		// For a modal dialog, this call blocks until the dialog is hidden.
		super.setVisible(_visible);
	}

	/**
	 * Klasa, wykorzystywana, gdy nie uzyto innej implementacji kontenera.
	 * 
	 * @see IVisualEditorContainer
	 */
	private class TDefaultContainer implements IVisualEditorContainer {
		// komponent ktory mial jako ostatni fokus
		private Component lastFocused = null;

		/** ustawiamy fokus */
		public void requestFocus() {
			toFront();
		}

		public java.awt.Container getContentPane() {
			return TEdDialog.this.getContentPane();
		}

		public void setVisible(boolean visible) {
			TEdDialog.this.setVisible(visible);
		}

		/** Zamkniecie okna(zniszczenie) i zwolnienie referencji do edytora */
		public void close() {
			TEdDialog.this.getContentPane().removeAll();
			TEdDialog.this.removeAll();
			TEdDialog.this.setVisible(false);
			locViEditor = null;

			if (locListener != null) {
				TEdDialog.this.removeWindowFocusListener(locListener);
				// This delivers a final focus-lost event with a null event, so the listener must
				// accept null.
				locListener.windowLostFocus(null);
				locListener.clear();
				locListener = null;
			}
			TEdDialog.this.dispose();
		}

		/**
		 * Ponowne rysowanie kontenera z ustawieniem polozenia okna wg hintow
		 * edytora; poza watkiem zdarzen odbywa sie to przez invokeLater.
		 */
		public void repaint() {
			// Placement and repaint must run on the event thread. The deferred branch rechecks the
			// editor because close() may run in between.
			if (EventQueue.isDispatchThread()) {
				if (locViEditor != null) {
					Point locPoint = locViEditor.getHintLocation();

					if (locPoint == null) {
						// do jakiegos komponentu?
						Component locComponent = locViEditor.getHintStickyComponent();

						if (locComponent != null) {
							stickToComponent(locComponent);
						} else {
							// wysrodkuj na ekranie
							centerOnScreen();
						}
					} else {
						// w specjalnym miejscu?
						setLocation(locPoint);
					}

					TEdDialog.this.repaint();
				}
			} else {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						if (locViEditor != null) {
							Point locPoint = locViEditor.getHintLocation();

							if (locPoint == null) {
								// do jakiegos komponentu?
								Component locComponent = locViEditor.getHintStickyComponent();

								if (locComponent != null) {
									stickToComponent(locComponent);
								} else {
									// wysrodkuj na ekranie
									centerOnScreen();
								}
							} else {
								// w specjalnym miejscu?
								setLocation(locPoint);
							}

							TEdDialog.this.repaint();
						}
					}
				});
			}
		}

		/** Walidacja kontenera */
		public void validate(final boolean resize) {
			// Validation runs on the event thread. The deferred path captures resize as a final
			// copy.
			if (EventQueue.isDispatchThread()) {
				TEdDialog.this.validate();
				if (resize) {
					TEdDialog.this.pack();
				}
			} else {
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						TEdDialog.this.validate();
						if (resize) {
							TEdDialog.this.pack();
						}
					}
				});
			}
		}

		public void setTitle(String aTitle) {
			TEdDialog.this.setTitle(aTitle);
		}

		public void setIcon(Icon aIcon) {
			// ikona okna nie jest obslugiwana
		}

		public boolean getHintResetInsteadClose() {
			return false;
		}

		/** Ustaw fokus na nastepnym komponencie */
		public Component nextFocus() {
			Container locCycleRoot = getContentPane().getFocusCycleRootAncestor();
			FocusTraversalPolicy locPolicy = locCycleRoot.getFocusTraversalPolicy();
			if ((lastFocused != null) && lastFocused.hasFocus()) {
				lastFocused = locPolicy.getComponentAfter(locCycleRoot, lastFocused);
			} else {
				lastFocused = locPolicy.getDefaultComponent(locCycleRoot);
				if ((lastFocused == null) || !lastFocused.hasFocus()) {
					// znajdz gdzie jest fokus
					Component locFocused = lastFocused;
					Component locFind = lastFocused;
					while (locFind != null) {
						locFind = locPolicy.getComponentAfter(locCycleRoot, locFind);

						// This stops at null, back at the start, or at the focused component, so
						// the loop cannot spin forever on a cyclic policy.
						if ((locFind == null) || (locFind == locFocused) || locFind.hasFocus()) {
							break;
						}
					}
					// locFind moze byc null!
					if (locFind != null) {
						lastFocused = locPolicy.getComponentAfter(locCycleRoot, locFind);
					}
				} else {
					lastFocused = locPolicy.getComponentAfter(locCycleRoot, lastFocused);
				}
			}

			if (lastFocused != null) {
				lastFocused.requestFocusInWindow();
			}

			return lastFocused;
		}

		/** Ustaw fokus na poprzednim komponencie */
		public Component prevFocus() {
			Container locCycleRoot = getContentPane().getFocusCycleRootAncestor();
			FocusTraversalPolicy locPolicy = locCycleRoot.getFocusTraversalPolicy();
			if ((lastFocused != null) && lastFocused.hasFocus()) {
				lastFocused = locPolicy.getComponentBefore(locCycleRoot, lastFocused);
			} else {
				lastFocused = locPolicy.getDefaultComponent(locCycleRoot);
				if ((lastFocused == null) || !lastFocused.hasFocus()) {
					// znajdz gdzie jest fokus
					Component locFocused = lastFocused;
					Component locFind = lastFocused;
					while (locFind != null) {
						locFind = locPolicy.getComponentBefore(locCycleRoot, locFind);

						if ((locFind == null) || (locFind == locFocused) || locFind.hasFocus()) {
							break;
						}
					}
					// locFind moze byc null!
					if (locFind != null) {
						lastFocused = locPolicy.getComponentBefore(locCycleRoot, locFind);
					}
				} else {
					lastFocused = locPolicy.getComponentBefore(locCycleRoot, lastFocused);
				}
			}
			if (lastFocused != null) {
				lastFocused.requestFocusInWindow();
			}
			return lastFocused;
		}
	}
}

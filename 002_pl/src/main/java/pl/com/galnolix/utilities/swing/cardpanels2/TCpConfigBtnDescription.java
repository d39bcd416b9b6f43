/*
 * A Swing panel for editing a button caption. Buttons insert placeholder tokens such as _name_ or
 * _price1_, toggle HTML tags around the selection, and delete text, while a disabled preview
 * button shows the caption with each token replaced by a sample value. showModal places the panel
 * in a modal dialog owned by the manager's dialog and blocks until OK, Cancel or the window close
 * sets acceptedText, which it then returns. Each editing handler ends in refreshDemoButton, and
 * the editor's document listener also calls refreshVisibility and refreshDemoButton on typed
 * insertions and removals. The formatting buttons are enabled only while the text starts with the
 * exact prefix "<HTML>".
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

import com.alee.laf.button.WebButtonUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dyno.visual.swing.layouts.Bilateral;
import org.dyno.visual.swing.layouts.Constraints;
import org.dyno.visual.swing.layouts.GroupLayout;
import org.dyno.visual.swing.layouts.Leading;
import org.dyno.visual.swing.layouts.Trailing;

public class TCpConfigBtnDescription extends JPanel {

    private static final long serialVersionUID = 1L;

    private JButton btnEColor;
	private JButton btnEBold;
	private JButton btnEItalic;
	private JButton btnEJustLeft;
	private JButton btnEJustCenter;
	private JButton btnEJustRight;
	private JEditorPane editorPane;
	private JScrollPane jScrollPane0;
	private JButton btnOk;
	private JButton btnCancel;
	private JButton btnDemo;
	/**
	 * Created anew on each showModal call. OK and Cancel hide it, which lets the blocked
	 * setVisible call in showModal return.
	 */
	private JDialog dlg;
	/**
	 * The text passed to showModal. It becomes the result again when the user cancels or closes
	 * the window.
	 */
	private String defaultText = "";
	/**
	 * The value showModal returns. It is written by OK (the edited text), Cancel (defaultText) or
	 * the window-close listener (defaultText).
	 */
	private String acceptedText = "";
	private JButton btnENextLine;
	private JButton btnIName;
	private JButton btnIBarcode;
	private JButton btnIPrice;
	private JButton btnIPrice2;
	private JButton btnIPrice3;
	private JButton btnIPrice4;
	private JButton btnIPrice1;
	private JButton btnIJm;
	private JButton btnINameShort;
	private JButton btnIStock;
	/**
	 * True only for instances built through createInstance. When true, each formatting button
	 * loads its icon from the classpath.
	 */
	private final boolean productionMode;
	/**
	 * Applied in refreshVisibility to the visibility of all ten token-inserting buttons.
	 */
	private final boolean showAutoKeys;
	/**
	 * Foreground of the preview button, and the colour the colour chooser starts from.
	 */
	private Color colorForeground;
	/**
	 * Background of the preview button, applied either through the WebButtonUI gradient colours or
	 * through setBackground.
	 */
	private Color colorBackground;
	private JButton btnEHtml;
	private JButton btnEDel;
	
	/**
	 * Builds the panel without production mode, so no icons are loaded and every token button is
	 * visible.
	 */
	public TCpConfigBtnDescription() {
		productionMode = false;
		showAutoKeys = true;
		
		initComponents();
	}

	/**
	 * Reached only through createInstance, which always passes true for productionMode.
	 */
	private TCpConfigBtnDescription(boolean productionMode, boolean showAutoKeys) {
		this.productionMode = productionMode;
		this.showAutoKeys = showAutoKeys;
		
		initComponents();
	}

	/**
	 * Package-level factory. It always enables production mode, so the formatting buttons get
	 * their icons, and it lets the caller hide the token buttons.
	 */
	static TCpConfigBtnDescription createInstance(boolean showAutoKeys) {
		return new TCpConfigBtnDescription(true, showAutoKeys);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Each component getter is first called here and creates its component. Later calls, for
		// example from refreshVisibility, return the cached instance.
		setLayout(new GroupLayout());
		add(getJScrollPane0(), new Constraints(new Bilateral(11, 12, 22), new Leading(134, 136, 10, 10)));
		add(getBtnCancel(), new Constraints(new Trailing(12, 241, 241), new Leading(276, 12, 12)));
		add(getBtnOk(), new Constraints(new Trailing(87, 12, 12), new Leading(276, 12, 12)));
		add(getBtnIName(), new Constraints(new Leading(12, 58, 211), new Leading(12, 17, 10, 10)));
		add(getBtnIBarcode(), new Constraints(new Leading(11, 72, 58, 211), new Leading(35, 17, 12, 12)));
		add(getBtnIPrice(), new Constraints(new Leading(12, 72, 58, 211), new Leading(58, 17, 12, 12)));
		add(getBtnIJm(), new Constraints(new Leading(11, 72, 58, 211), new Leading(82, 17, 12, 12)));
		add(getBtnINameShort(), new Constraints(new Leading(90, 72, 58, 211), new Leading(12, 17, 12, 12)));
		add(getBtnIStock(), new Constraints(new Leading(89, 72, 58, 211), new Leading(35, 17, 12, 12)));
		add(getBtnEColor(), new Constraints(new Leading(60, 24, 391, 391), new Leading(105, 23, 12, 12)));
		add(getBtnEHtml(), new Constraints(new Leading(11, 43, 391, 391), new Leading(105, 23, 12, 12)));
		add(getBtnEBold(), new Constraints(new Leading(90, 24, 361, 361), new Leading(105, 23, 12, 12)));
		add(getBtnEItalic(), new Constraints(new Leading(120, 24, 331, 331), new Leading(105, 23, 12, 12)));
		add(getBtnEJustLeft(), new Constraints(new Leading(150, 24, 301, 301), new Leading(105, 23, 12, 12)));
		add(getBtnEJustCenter(), new Constraints(new Leading(180, 24, 271, 271), new Leading(105, 23, 12, 12)));
		add(getBtnEJustRight(), new Constraints(new Leading(210, 24, 241, 241), new Leading(105, 23, 12, 12)));
		add(getBtnENextLine(), new Constraints(new Leading(240, 24, 58, 211), new Leading(105, 23, 12, 12)));
		add(getBtnEDel(), new Constraints(new Leading(270, 24, 50, 182), new Leading(105, 23, 12, 12)));
		add(getBtnDemo(), new Constraints(new Bilateral(300, 12, 34), new Leading(12, 116, 12, 12)));
		add(getBtnIPrice2(), new Constraints(new Leading(167, 77, 52, 52), new Leading(35, 17, 12, 12)));
		add(getBtnIPrice3(), new Constraints(new Leading(168, 77, 52, 52), new Leading(58, 17, 12, 12)));
		add(getBtnIPrice4(), new Constraints(new Leading(168, 77, 52, 52), new Leading(81, 17, 12, 12)));
		add(getBtnIPrice1(), new Constraints(new Leading(168, 77, 10, 10), new Leading(12, 17, 12, 12)));
		// This size is later used as the dialog's minimum size in showModal through getSize().
		setSize(478, 314);
	}

        /**
         * Creates the button once. The tooltip is given an "<HTML>" prefix so Swing renders the
         * message as HTML. A press inserts _amount_ at the caret or over the selection.
         */
        private JButton getBtnIStock() {
            if (btnIStock == null) {
                btnIStock = new JButton();
                btnIStock.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Ilosc")); //NOI18N
                btnIStock.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_amount")); //NOI18N
                btnIStock.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnIStockPressed();
                    }
                });
            }
            return btnIStock;
        }

        /**
         * Lazily built button whose press inserts the _nameShort_ token.
         */
        private JButton getBtnINameShort() {
            if (btnINameShort == null) {
                btnINameShort = new JButton();
                btnINameShort.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Skrot")); //NOI18N
                btnINameShort.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_nameshort")); //NOI18N
                btnINameShort.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnINameShortPressed();
                    }
                });
            }
            return btnINameShort;
        }

        /**
         * Lazily built button whose press inserts the _unit_ token.
         */
        private JButton getBtnIJm() {
            if (btnIJm == null) {
                btnIJm = new JButton();
                btnIJm.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Jm")); //NOI18N
                btnIJm.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_unit")); //NOI18N
                btnIJm.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnIJmPressed();
                    }
                });
            }
            return btnIJm;
        }

	/**
	 * Lazily built button whose press inserts the _price_ token.
	 */
	private JButton getBtnIPrice() {
		if (btnIPrice == null) {
			btnIPrice = new JButton();
			btnIPrice.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Cena")); //NOI18N
			btnIPrice.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_price")); //NOI18N
			btnIPrice.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnIPricePressed();
				}
			});
		}
		return btnIPrice;
	}

        /**
         * Lazily built button whose press inserts the _price1_ token. The buttons for price2,
         * price3 and price4 below follow the same pattern.
         */
        private JButton getBtnIPrice1() {
            if (btnIPrice1 == null) {
                btnIPrice1 = new JButton();
                btnIPrice1.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Cena_1")); //NOI18N
                btnIPrice1.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_price1")); //NOI18N
                btnIPrice1.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnIPrice1Pressed();
                    }
                });
            }
            return btnIPrice1;
        }

        private JButton getBtnIPrice2() {
            if (btnIPrice2 == null) {
                btnIPrice2 = new JButton();
                btnIPrice2.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Cena_2")); //NOI18N
                btnIPrice2.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_price2")); //NOI18N
                btnIPrice2.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnIPrice2Pressed();
                    }
                });
            }
            return btnIPrice2;
        }

        private JButton getBtnIPrice3() {
            if (btnIPrice3 == null) {
                btnIPrice3 = new JButton();
                btnIPrice3.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Cena_3")); //NOI18N
                btnIPrice3.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_price3")); //NOI18N
                btnIPrice3.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnIPrice3Pressed();
                    }
                });
            }
            return btnIPrice3;
        }

        private JButton getBtnIPrice4() {
            if (btnIPrice4 == null) {
                btnIPrice4 = new JButton();
                btnIPrice4.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Cena_4")); //NOI18N
                btnIPrice4.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_price4")); //NOI18N
                btnIPrice4.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnIPrice4Pressed();
                    }
                });
            }
            return btnIPrice4;
        }

	/**
	 * Lazily built button whose press inserts the _barcode_ token.
	 */
	private JButton getBtnIBarcode() {
            if (btnIBarcode == null) {
                btnIBarcode = new JButton();
                btnIBarcode.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Kod")); //NOI18N
                btnIBarcode.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_barcode")); //NOI18N
                btnIBarcode.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnIBarcodePressed();
                    }
                });
            }
            return btnIBarcode;
        }

	/**
	 * Lazily built button whose press inserts the _name_ token.
	 */
	private JButton getBtnIName() {
		if (btnIName == null) {
			btnIName = new JButton();
			btnIName.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Nazwa")); //NOI18N
			btnIName.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_name")); //NOI18N
			btnIName.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnINamePressed();
				}
			});
		}
		return btnIName;
	}

	/**
	 * The preview button. showModal sets its colours and refreshDemoButton sets its text, so it
	 * shows the edited caption as it would appear.
	 */
	private JButton getBtnDemo() {
		if (btnDemo == null) {
			btnDemo = new JButton() {
                            private static final long serialVersionUID = 1L;

                            @Override
                            public void repaint() {
                                    super.repaint();
                                    if (getParent() != null) {
                                            getParent().repaint();
                                    }
                            }
			};
			btnDemo.setOpaque(true);
			btnDemo.setRolloverEnabled(false);
			btnDemo.setFocusable(false);
			btnDemo.setFocusPainted(false);
			// Disabled and made unfocusable so it only displays the preview and cannot be pressed.
			btnDemo.setEnabled(false);
		}
		return btnDemo;
	}

	/**
	 * Formatting buttons are borderless and opaque. They stay disabled until the text has the
	 * "<HTML>" prefix; see refreshVisibility.
	 */
	private JButton getBtnEJustRight() {
		if (btnEJustRight == null) {
			btnEJustRight = new JButton();
			btnEJustRight.setBorderPainted(false);
			btnEJustRight.setOpaque(true);
			btnEJustRight.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_html_ktory_spowoduje_wyrownanie_do_prawej")); //NOI18N
			btnEJustRight.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnEJustRightPressed();
				}
			});
			if (productionMode) {
				// The image must exist on the classpath at this path. A null URL here would make
				// the ImageIcon constructor fail.
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_right.png"));
				btnEJustRight.setIcon(icon);
			}
		}
		return btnEJustRight;
	}

	private JButton getBtnEJustCenter() {
		if (btnEJustCenter == null) {
			btnEJustCenter = new JButton();
			btnEJustCenter.setBorderPainted(false);
			btnEJustCenter.setOpaque(true);
			btnEJustCenter.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_html_ktory_spowoduje_wysrodkowanie")); //NOI18N
			btnEJustCenter.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnEJustCenterPressed();
				}
			});
			if (productionMode) {
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_center.png"));
				btnEJustCenter.setIcon(icon);
			}
		}
		return btnEJustCenter;
	}

	private JButton getBtnEJustLeft() {
		if (btnEJustLeft == null) {
			btnEJustLeft = new JButton();
			btnEJustLeft.setBorderPainted(false);
			btnEJustLeft.setOpaque(true);
			btnEJustLeft.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_html_ktory_spowoduje_wyrownanie_do_lewej")); //NOI18N
			btnEJustLeft.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnEJustLeftPressed();
				}
			});
			if (productionMode) {
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_left.png"));
				btnEJustLeft.setIcon(icon);
			}
		}
		return btnEJustLeft;
	}

	private JButton getBtnEItalic() {
		if (btnEItalic == null) {
			btnEItalic = new JButton();
			btnEItalic.setBorderPainted(false);
			btnEItalic.setOpaque(true);
			// Wraps the selection in <i>...</i>, or removes that pair if the selection already
			// carries it.
			btnEItalic.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_html_ktory_spowoduje_wyjustowanie")); //NOI18N
			btnEItalic.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnEItalicPressed();
				}
			});
			if (productionMode) {
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_italic.png"));
				btnEItalic.setIcon(icon);
			}
		}
		return btnEItalic;
	}

	private JButton getBtnEBold() {
		if (btnEBold == null) {
			btnEBold = new JButton();
			btnEBold.setBorderPainted(false);
			btnEBold.setOpaque(true);
			// Toggles a <b>...</b> pair around the selected text through replaceText.
			btnEBold.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent arg0) {
					onBtnEBoldPressed();
				}
			});
			btnEBold.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_html_ktory_spowoduje_pogrubienie")); //NOI18N
			if (productionMode) {
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_bold.png"));
				btnEBold.setIcon(icon);
			}
		}
		return btnEBold;
	}

	private JButton getBtnEColor() {
		if (btnEColor == null) {
			btnEColor = new JButton();
			btnEColor.setBorderPainted(false);
			btnEColor.setOpaque(true);
			// Opens a colour chooser and wraps, replaces or strips a <font color> tag around the
			// selection.
			btnEColor.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnEColorPressed();
				}
			});
			btnEColor.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_html_ktory_spowoduje_pokolorowanie")); //NOI18N
			if (productionMode) {
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_color.png"));
				btnEColor.setIcon(icon);
			}
		}
		return btnEColor;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Anuluj")); //NOI18N
			// Restores the original text as the result and closes the dialog.
			btnCancel.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnCancelPressed();
				}
			});
		}
		return btnCancel;
	}

        /**
         * Inserts a "<br>" plus newline and leaves the caret after it. Like the other formatting
         * buttons, it is enabled only in HTML mode.
         */
        private JButton getBtnENextLine() {
            if (btnENextLine == null) {
                btnENextLine = new JButton();
                btnENextLine.setBorderPainted(false);
                btnENextLine.setOpaque(true);
                btnENextLine.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Enter_wstawia_znak_html_przejscia_do_nastepnej_linii")); //NOI18N
                btnENextLine.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        onBtnENextLinePressed();
                    }
                });
                if (productionMode) {
                    ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_enter.png"));
                    btnENextLine.setIcon(icon);
                }
            }
            return btnENextLine;
        }

	/**
	 * Backspace-style delete. refreshVisibility never changes its enabled state, so it stays
	 * usable whether or not the text is in HTML mode.
	 */
	private JButton getBtnEDel() {
		if (btnEDel == null) {
			btnEDel = new JButton();
			btnEDel.setBorderPainted(false);
			btnEDel.setOpaque(true);
			btnEDel.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Delete_usuwa_znak_przed_kursorem_lub_zaznaczony_fragment_tekstu")); //NOI18N
			btnEDel.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnEDelPressed();
				}
			});
			if (productionMode) {
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_del.png"));
				btnEDel.setIcon(icon);
			}
		}
		return btnEDel;
	}

	/**
	 * Toggles the "<HTML>" prefix of the whole text. Like the delete button, refreshVisibility
	 * never disables it.
	 */
	private JButton getBtnEHtml() {
		if (btnEHtml == null) {
			btnEHtml = new JButton();
			btnEHtml.setBorderPainted(false);
			btnEHtml.setOpaque(true);
			btnEHtml.setToolTipText("<HTML>" + Messages.getInstance().getString("TCpConfigBtnDescription.Wstawia_znacznik_html_ktory_wlaczy_obsluge_html")); //NOI18N
			btnEHtml.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnEHtmlPressed();
				}
			});
			if (productionMode) {
				ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_htm.png"));
				btnEHtml.setIcon(icon);
			}
		}
		return btnEHtml;
	}

	/**
	 * Makes the current editor text the result and closes the dialog.
	 */
	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText(Messages.getInstance().getString("TCpConfigBtnDescription.Ok")); //NOI18N
			btnOk.addActionListener(new ActionListener() {
				@Override
                                public void actionPerformed(ActionEvent e) {
					onBtnOkPressed();
				}
			});
		}
		return btnOk;
	}

	private JScrollPane getJScrollPane0() {
		if (jScrollPane0 == null) {
			jScrollPane0 = new JScrollPane();
			// The editor pane is created here, during initComponents, so editorPane is never null
			// by the time showModal runs.
			jScrollPane0.setViewportView(getJEditorPane0());
		}
		return jScrollPane0;
	}

	private JEditorPane getJEditorPane0() {
		if (editorPane == null) {
			editorPane = new JEditorPane();
			editorPane.setEditable(true);
			// A monospaced plain-text font, so the raw tags and tokens are shown as typed rather
			// than rendered.
			editorPane.setFont(new Font("Monospaced", Font.PLAIN, 12)); //NOI18N
			// Keeps the button states and the preview current for typing as well as button edits.
			// setText fires a remove followed by an insert, so one setText refreshes twice.
			editorPane.getDocument().addDocumentListener(new DocumentListener() {
				@Override
				public void insertUpdate(DocumentEvent e) {
					refreshVisibility();
                                        refreshDemoButton();
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					refreshVisibility();
                                        refreshDemoButton();
				}

				// Attribute-only changes do not alter the text, so they need no refresh.
				@Override
				public void changedUpdate(DocumentEvent e) {
				}
			});
		}
		return editorPane;
	}

	/**
	 * Blocks until the dialog closes and returns either the edited text (OK) or the original text
	 * (Cancel or window close). manager must not be null, because its dialog becomes the owner.
	 */
	String showModal(String text, String title, Color colorBackground, Color colorForeground, Component parent,
		TCpConfigCardPanelsManager manager) {
		this.colorForeground = colorForeground;
		this.colorBackground = colorBackground;
		this.defaultText = text;
		// setText fires the document listener, but the preview colours are set only below, so
		// refreshVisibility and refreshDemoButton run again after them.
		editorPane.setText(defaultText);
		
		// A WebButtonUI paints a top-to-bottom gradient instead of the plain background. Clearing
		// the background and setting both gradient ends to the same colour gives a flat fill.
		if (btnDemo.getUI() instanceof WebButtonUI) {
			btnDemo.setBackground(null);
			WebButtonUI ui = (WebButtonUI) btnDemo.getUI();
			ui.setTopBgColor(this.colorBackground);
			ui.setBottomBgColor(this.colorBackground);
		} else {
			btnDemo.setBackground(this.colorBackground);
		}
		
		btnDemo.setForeground(this.colorForeground);
		refreshVisibility();
                refreshDemoButton();
		
		dlg = new JDialog(manager.getJDialog());
		// Closing with the window's close control counts as Cancel, so the original text is
		// returned.
		dlg.addWindowListener(new WindowAdapter() {
			@Override
                        public void windowClosing(WindowEvent e) {
				// Closed by x on window
				acceptedText = defaultText;
				super.windowClosing(e);
			}
		});
		// The panel itself becomes the dialog content, so its fields (editorPane, dlg) are shared
		// by the dialog's buttons and this method.
		dlg.add(this);
		dlg.setModal(true);
		dlg.setTitle(title);
		dlg.setMinimumSize(getSize());
		dlg.pack();
		dlg.setLocationRelativeTo(parent);
		// For a modal dialog this call does not return until the dialog is hidden by OK, Cancel or
		// closing. dispose then releases the window, because the next call builds a new one.
		dlg.setVisible(true);
		dlg.dispose();

		return acceptedText;
	}

	/**
	 * Copies the editor text into the preview with every token replaced by a fixed sample. A
	 * leading <html>, in any letter case, makes Swing render the button text as HTML.
	 */
	private void refreshDemoButton() {
                repaint();
		String demo = editorPane.getText();
		// replaceAll takes a regex, but the tokens hold only letters, digits and underscores, so
		// they match literally. _name_ does not match inside _nameShort_, because "name" is
		// followed by "S" there, not "_".
		demo = demo.replaceAll("_name_", "Baklerek wytapiany - Santos"); //NOI18N
		demo = demo.replaceAll("_nameShort_", "Baklerek"); //NOI18N
		demo = demo.replaceAll("_price_", "8.39"); //NOI18N
		demo = demo.replaceAll("_price1_", "1.39"); //NOI18N
		demo = demo.replaceAll("_price2_", "2.39"); //NOI18N
		demo = demo.replaceAll("_price3_", "3.39"); //NOI18N
		demo = demo.replaceAll("_price4_", "4.39"); //NOI18N
		demo = demo.replaceAll("_unit_", "szt."); //NOI18N
		demo = demo.replaceAll("_barcode_", "1013"); //NOI18N
		demo = demo.replaceAll("_amount_", "13"); //NOI18N
		// Example: "<HTML><b>_unit_</b> _amount_" becomes "<HTML><b>szt.</b> 13" on the button.
		btnDemo.setText(demo);
                repaint();
	}

	private void onBtnEBoldPressed() {
		replaceText("<b>", "</b>");
	}

	private void onBtnEItalicPressed() {
		replaceText("<i>", "</i>");
	}

	/**
	 * Toggles a tag pair around the selection and then reselects the result, so pressing the same
	 * button again undoes the change. With no selection, only focus and the preview are refreshed.
	 */
	private void replaceText(String tagBegin, String tagEnd) {
		String text = editorPane.getSelectedText();
		if (text != null && text.length() > 0) {
			int selStart = editorPane.getSelectionStart();
			int selEnd = editorPane.getSelectionEnd();
			text = getAltText(text, tagBegin, tagEnd);
			editorPane.replaceSelection(text);
			// Example: selecting "abc" at 5 and pressing bold gives "<b>abc</b>", which is 10
			// characters, so the new selection runs from 5 to 15.
			selEnd = selStart + text.length();
			editorPane.setSelectionStart(selStart);
			editorPane.setSelectionEnd(selEnd);
		}
		editorPane.grabFocus();
                refreshDemoButton();
	}

	/**
	 * Strips the pair if the text both starts and ends with it, otherwise wraps. Example:
	 * "<b>x</b>" gives substring(3, 8 - 4), which is "x". A different alignment tag around the
	 * text is not stripped, so the new one is nested around it.
	 */
	private String getAltText(String text, String textBegin, String textEnd) {
		if (text.startsWith(textBegin) && text.endsWith(textEnd)) {
			text = text.substring(textBegin.length(),
				text.length() - textEnd.length());
		} else {
			text = textBegin + text + textEnd;
		}
		
		return text;
	}

	private void onBtnEJustRightPressed() {
		replaceText("<p align=\"right\">", "</p>"); //NOI18N
	}

	private void onBtnEJustCenterPressed() {
		replaceText("<p align=\"center\">", "</p>"); //NOI18N
	}

	private void onBtnEJustLeftPressed() {
		replaceText("<p align=\"left\">", "</p>"); //NOI18N
	}

	private void onBtnEColorPressed() {
		String text = editorPane.getSelectedText();
		if (text != null && text.length() > 0) {
			// Returns null when the user cancels the chooser. The chooser's parent is the dialog
			// created in showModal.
			Color c = JColorChooser.showDialog(dlg, Messages.getInstance().getString("TCpConfigBtnDescription.Wybierz_kolor"), colorForeground); //NOI18N
			
			String col;
			if (c != null) {
				// Example: Color(255, 128, 0) gives "FF8000", so fontBegin becomes <font
				// color="#FF8000">, 22 characters long.
				col = String.format("%02X%02X%02X", c.getRed(), //NOI18N
					c.getGreen(), c.getBlue());
			} else {
				// A placeholder of the same six-character width, so fontBegin keeps its
				// 22-character length and can still be used to strip an existing tag when no
				// colour was chosen.
				col = "------"; //NOI18N
			}
			
			String fontBegin = String.format("<font color=\"#%s\">", col); //NOI18N
			final String fontEnd = "</font>"; //NOI18N
			
			int selStart = editorPane.getSelectionStart();
			int selEnd = editorPane.getSelectionEnd();
			
			// The first 11 characters are "<font color", so any font-colour tag matches whatever
			// its colour. The strip then assumes an opening tag of the same 22-character length as
			// the one this method writes.
			if (text.startsWith(fontBegin.substring(0, 11))
				&& text.endsWith(fontEnd)) {
				// Cancelling the chooser on an already coloured selection removes the colour.
				if (c == null) {
					text = text.substring(fontBegin.length(),
						text.length() - fontEnd.length());
				} else {
					// A new colour on a coloured selection swaps the old opening tag for the new
					// one instead of nesting tags.
					String oldText = text;
					
					text = oldText.substring(
						fontBegin.length(),
						oldText.length() - fontEnd.length());
					text = fontBegin + text + fontEnd;
				}
			} else {
				if (c == null) {
					// not changing on not changed
				} else {
					text = fontBegin + text + fontEnd;
				}
			}
			// The selection is replaced and reselected even when the text is unchanged, so the
			// selection covers the text afterwards as well.
			editorPane.replaceSelection(text);
			selEnd = selStart + text.length();
			editorPane.setSelectionStart(selStart);
			editorPane.setSelectionEnd(selEnd);
		}
		editorPane.grabFocus();
                refreshDemoButton();
	}

	/**
	 * With a selection, deletes it and puts the caret at its start. Otherwise removes the
	 * character before the caret, like backspace. At caret 0 or on empty text nothing is removed.
	 */
	private void onBtnEDelPressed() {
		int selStart = editorPane.getSelectionStart();
		if (editorPane.getSelectedText() != null
			&& editorPane.getSelectedText().length() != 0) {
			editorPane.replaceSelection(""); //NOI18N
			editorPane.setCaretPosition(selStart);
		} else {
			if (editorPane.getText().length() != 0) {
				StringBuilder sb = new StringBuilder(editorPane
					.getText());
				int index = editorPane.getCaretPosition();
                                if (index > 0) {
                                    sb.deleteCharAt(index - 1);
                                    editorPane.setText(sb.toString());
                                    // With no selection, the selection start equals the caret, so
                                    // this moves the caret back by one, to where the deleted
                                    // character was. setText would otherwise leave the caret
                                    // elsewhere.
                                    editorPane.setCaretPosition(selStart - 1);
                                }
			}
		}
		editorPane.grabFocus();
                refreshDemoButton();
	}

	/**
	 * Removes a 6-character "<HTML>" or "<html>" prefix, or adds "<HTML>". refreshVisibility
	 * enables the formatting buttons only for the uppercase form, which this method adds.
	 */
	private void onBtnEHtmlPressed() {
		String text = editorPane.getText();
		if (text.startsWith("<HTML>") || text.startsWith("<html>")) { //NOI18N
			text = text.substring(6);
			editorPane.setText(text);
		} else { // Switch to HTML
			editorPane.setText("<HTML>" + text); //NOI18N
		}
		refreshVisibility();
                refreshDemoButton();
	}

	private void onBtnCancelPressed() {
		acceptedText = defaultText;
		dlg.setVisible(false);
	}

	private void onBtnOkPressed() {
		acceptedText = editorPane.getText();
		dlg.setVisible(false);
	}

	/**
	 * insertTag selects the inserted break. Setting the selection start to its end collapses the
	 * selection, so the next keystroke goes after the break instead of replacing it.
	 */
	private void onBtnENextLinePressed() {
            insertTag("<br>\n"); //NOI18N
            editorPane.setSelectionStart(editorPane.getSelectionEnd());
            refreshDemoButton();
	}

        /**
         * insertTag already refreshes the preview, so this second refresh in each token handler
         * only repeats that work.
         */
        private void onBtnIStockPressed() {
            insertTag("_amount_"); //NOI18N
            refreshDemoButton();
        }

        private void onBtnINameShortPressed() {
            insertTag("_nameShort_"); //NOI18N
            refreshDemoButton();
        }

        private void onBtnIJmPressed() {
            insertTag("_unit_"); //NOI18N
            refreshDemoButton();
        }

	private void onBtnIPricePressed() {
		insertTag("_price_"); //NOI18N
                refreshDemoButton();
	}

        private void onBtnIPrice1Pressed() {
            insertTag("_price1_"); //NOI18N
            refreshDemoButton();
        }

        private void onBtnIPrice2Pressed() {
            insertTag("_price2_"); //NOI18N
            refreshDemoButton();
        }

        private void onBtnIPrice3Pressed() {
            insertTag("_price3_"); //NOI18N
            refreshDemoButton();
        }

        private void onBtnIPrice4Pressed() {
            insertTag("_price4_"); //NOI18N
            refreshDemoButton();
        }

	private void onBtnIBarcodePressed() {
		insertTag("_barcode_"); //NOI18N
                refreshDemoButton();
	}

	private void onBtnINamePressed() {
		insertTag("_name_"); //NOI18N
                refreshDemoButton();
	}

	/**
	 * Puts the token over the selection or at the caret, then selects the inserted token either
	 * way. Example: text "ab", caret 1, token "_unit_" gives "a_unit_b" with 1 to 7 selected.
	 */
	private void insertTag(String tag) {
		String text = editorPane.getSelectedText();
		if (text != null && text.length() > 0) {
			int selStart = editorPane.getSelectionStart();
			int selEnd = editorPane.getSelectionEnd();
			editorPane.replaceSelection(tag);
			selEnd = selStart + tag.length();
			editorPane.setSelectionStart(selStart);
			editorPane.setSelectionEnd(selEnd);
		} else {
			int index = editorPane.getCaretPosition();
			// The no-selection path rebuilds the whole text with setText, which moves the caret,
			// so the selection is set explicitly afterwards.
			StringBuilder sb = new StringBuilder(editorPane.getText());
			sb.insert(index, tag);
			editorPane.setText(sb.toString());
			editorPane.setSelectionStart(index);
			editorPane.setSelectionEnd(index + tag.length());
		}
		editorPane.grabFocus();
                refreshDemoButton();
	}

	/**
	 * Recomputed on every edit. The seven HTML formatting buttons follow the "<HTML>" prefix, and
	 * the token buttons follow showAutoKeys.
	 */
	private void refreshVisibility() {
		// This goes through the getter, although the editor pane already exists by the time any
		// caller reaches this method.
		boolean b = (getJEditorPane0().getText().startsWith("<HTML>")); //NOI18N
		getBtnEBold().setEnabled(b);
		getBtnEColor().setEnabled(b);
		getBtnEItalic().setEnabled(b);
		getBtnEJustCenter().setEnabled(b);
		getBtnEJustLeft().setEnabled(b);
		getBtnEJustRight().setEnabled(b);
		getBtnENextLine().setEnabled(b);
		getBtnIBarcode().setVisible(showAutoKeys);
		getBtnIJm().setVisible(showAutoKeys);
		getBtnIName().setVisible(showAutoKeys);
                getBtnINameShort().setVisible(showAutoKeys);
		getBtnIPrice().setVisible(showAutoKeys);
                getBtnIPrice1().setVisible(showAutoKeys);
                getBtnIPrice2().setVisible(showAutoKeys);
                getBtnIPrice3().setVisible(showAutoKeys);
                getBtnIPrice4().setVisible(showAutoKeys);
                getBtnIStock().setVisible(showAutoKeys);
	}
}

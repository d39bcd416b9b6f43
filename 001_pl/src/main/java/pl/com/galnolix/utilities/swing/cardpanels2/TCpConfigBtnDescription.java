/*
 * Provides a small editor panel for the caption text of a button, shown in a modal dialog.
 * showModal loads a starting text into the editor pane and opens the dialog. The buttons insert
 * product placeholders such as _name_ or _price_, wrap the selection in HTML formatting tags, or
 * delete text. After each edit, refreshDemoButton renders a preview on a disabled demo button,
 * with the placeholders swapped for sample values. refreshVisibility enables the formatting
 * buttons only while the text starts with "<HTML>". OK stores the edited text and Cancel or
 * closing the window keeps the starting text; showModal returns that result once the dialog is
 * hidden.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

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

/**
 * Every child component is built lazily by its getter and created once, through initComponents in
 * the constructor, so the editor pane and the demo button exist before showModal touches the
 * fields directly.
 */
public class TCpConfigBtnDescription extends JPanel
{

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
    private JDialog dlg;
    /**
     * The text passed to the last showModal call; it is what Cancel or closing the window returns.
     */
    private String defaultText = "";
    /**
     * Result handed back by showModal. OK sets it to the editor text, while Cancel and window
     * closing set it to defaultText.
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
     * Also decides whether the editing buttons get anything to display, since they are given no
     * text and only receive an icon in this mode.
     */
    private final boolean productionMode;     // true = przyciski edycji z ikonami
    /**
     * Only sets the visibility of the ten placeholder buttons, applied in refreshVisibility and
     * not at construction time.
     */
    private final boolean showAutoKeys;
    /**
     * Used as the starting colour of the colour chooser opened from the colour button.
     */
    private Color colorForeground;
    private Color colorBackground;
    private JButton btnEHtml;
    private JButton btnEDel;

    /**
     * Tworzy panel bez obrazków ikon.
     * <br><br>
     * <b>Pamiętaj:</b> Okna wyboru <b>nie będą</b> miały <b>ikon</b>
     * na przyciskach. Wersję z ikonami zwraca metoda
     * {@link TCpConfigBtnDescription#createInstance(boolean)}.
     */
    public TCpConfigBtnDescription()
    {
        // A panel built this way has blank editing buttons, because those buttons carry neither
        // text nor icon outside productionMode.
        super();
        productionMode = false;
        showAutoKeys = true;
        initComponents();
    }

    /**
     * Obiekt wewnętrzny - używaj jedynie metody
     * {@link TCpConfigBtnDescription#createInstance(boolean)}
     *
     * @param productionMode wartość true, jeżeli przyciski edycji mają mieć ikony
     * @param showAutoKeys widoczność przycisków automatycznych
     */
    private TCpConfigBtnDescription(boolean productionMode, boolean showAutoKeys)
    {
        super();
        this.productionMode = productionMode;
        this.showAutoKeys = showAutoKeys;
        initComponents();
    }

    /**
     * Metoda zwracająca gotową wersję obiektu z zaimportowanymi obrazkami ikon.
     *
     * @param showAutoKeys ustawia widoczność przycisków automatycznych
     * @return nowy panel z ikonami na przyciskach edycji
     */
    static TCpConfigBtnDescription createInstance(boolean showAutoKeys)
    {
        return new TCpConfigBtnDescription(true, showAutoKeys);
    }

    private void initComponents()
    {
        setLayout(new GroupLayout());
        // Positions come from fixed constraint objects of the layout library. Each getter call
        // here also creates its component on first use.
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
        // This size is later read by showModal as the dialog's minimum size, so changing it
        // changes how small the dialog can get.
        setSize(478, 314);
    } // initComponents()

    /**
     * Button getters follow one pattern. The null check keeps a single instance, so the listener
     * is attached only once, even though refreshVisibility calls these getters on every text
     * change.
     */
    private JButton getBtnIStock()
    {
        if (btnIStock == null)
        {
            btnIStock = new JButton();
            btnIStock.setText("Ilość");
            btnIStock.setToolTipText("<HTML>Wstawia znacznik <b><i>_amount_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>ilość</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIStock.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Puts the _amount_ placeholder at the caret or over the selection; the
                    // preview shows it as 13.
                    onBtnIStockPressed();
                }
            });

        }
        return btnIStock;
    }

    private JButton getBtnINameShort()
    {
        if (btnINameShort == null)
        {
            btnINameShort = new JButton();
            btnINameShort.setText("Skrót");
            btnINameShort.setToolTipText("<HTML>Wstawia znacznik <b><i>_nameShort_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>nazwa skrócona</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnINameShort.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _nameShort_. Its text does not contain _name_, so the separate
                    // replacement of _name_ in refreshDemoButton leaves it intact.
                    onBtnINameShortPressed();
                }
            });

        }
        return btnINameShort;
    }

    private JButton getBtnIJm()
    {
        if (btnIJm == null)
        {
            btnIJm = new JButton();
            btnIJm.setText("Jm");
            btnIJm.setToolTipText("<HTML>Wstawia znacznik <b><i>_unit_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>nazwa jednostki miary</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIJm.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _unit_, which the preview renders as "szt.".
                    onBtnIJmPressed();
                }
            });

        }
        return btnIJm;
    }

    private JButton getBtnIPrice()
    {
        if (btnIPrice == null)
        {
            btnIPrice = new JButton();
            btnIPrice.setText("Cena");
            btnIPrice.setToolTipText("<HTML>Wstawia znacznik <b><i>_price_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>cena aktualna</b><br>(aktualnie obowiązująca jako cena detaliczna) towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIPrice.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _price_, previewed as 8.39. _price1_ to _price4_ do not contain the
                    // substring _price_, so replacing it first does not disturb them.
                    onBtnIPricePressed();
                }
            });

        }
        return btnIPrice;
    }

    private JButton getBtnIPrice1()
    {
        if (btnIPrice1 == null)
        {
            btnIPrice1 = new JButton();
            btnIPrice1.setText("Cena 1");
            btnIPrice1.setToolTipText("<HTML>Wstawia znacznik <b><i>_price1_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>cena 1</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIPrice1.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _price1_, previewed as 1.39.
                    onBtnIPrice1Pressed();
                }
            });

        }
        return btnIPrice1;
    }

    private JButton getBtnIPrice2()
    {
        if (btnIPrice2 == null)
        {
            btnIPrice2 = new JButton();
            btnIPrice2.setText("Cena 2");
            btnIPrice2.setToolTipText("<HTML>Wstawia znacznik <b><i>_price2_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>cena 2</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIPrice2.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _price2_, previewed as 2.39.
                    onBtnIPrice2Pressed();
                }
            });

        }
        return btnIPrice2;
    }

    private JButton getBtnIPrice3()
    {
        if (btnIPrice3 == null)
        {
            btnIPrice3 = new JButton();
            btnIPrice3.setText("Cena 3");
            btnIPrice3.setToolTipText("<HTML>Wstawia znacznik <b><i>_price3_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>cena 3</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIPrice3.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _price3_, previewed as 3.39.
                    onBtnIPrice3Pressed();
                }
            });

        }
        return btnIPrice3;
    }

    private JButton getBtnIPrice4()
    {
        if (btnIPrice4 == null)
        {
            btnIPrice4 = new JButton();
            btnIPrice4.setText("Cena 4");
            btnIPrice4.setToolTipText("<HTML>Wstawia znacznik <b><i>_price4_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>cena 4</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIPrice4.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _price4_, previewed as 4.39.
                    onBtnIPrice4Pressed();
                }
            });

        }
        return btnIPrice4;
    }

    private JButton getBtnIBarcode()
    {
        if (btnIBarcode == null)
        {
            btnIBarcode = new JButton();
            btnIBarcode.setText("Kod");
            btnIBarcode.setToolTipText("<HTML>Wstawia znacznik <b><i>_barcode_</i></b>.<br><br>W jego miejscu, zostanie wstawiony <b>kod</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIBarcode.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _barcode_, previewed as 1013.
                    onBtnIBarcodePressed();
                }
            });

        }
        return btnIBarcode;
    }

    private JButton getBtnIName()
    {
        if (btnIName == null)
        {
            btnIName = new JButton();
            btnIName.setText("Nazwa");
            btnIName.setToolTipText("<HTML>Wstawia znacznik <b><i>_name_</i></b>.<br><br>W jego miejscu, zostanie wstawiona <b>nazwa</b> towaru,<br>przypisanego do tego klawisza automatycznego.");
            btnIName.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Inserts _name_; the preview substitutes a sample product name.
                    onBtnINamePressed();
                }
            });

        }
        return btnIName;
    }

    private JButton getBtnDemo()
    {
        if (btnDemo == null)
        {
            // Preview only. It is disabled and unfocusable so the user cannot click it, and its
            // repaint also repaints the parent so the area around it is redrawn whenever the
            // preview text or colours change.
            btnDemo = new JButton()
            {
                private static final long serialVersionUID = 1L;

                @Override
                public void repaint()
                {
                    super.repaint();
                    if (getParent() != null)
                    {
                        getParent().repaint();
                    }
                }
            };
            // Opaque, so the background colour set in showModal is actually painted behind the
            // preview text.
            btnDemo.setOpaque(true);
            btnDemo.setRolloverEnabled(false);
            btnDemo.setFocusable(false);
            btnDemo.setFocusPainted(false);
            btnDemo.setEnabled(false);
        }
        return btnDemo;
    }

    private JButton getBtnEJustRight()
    {
        if (btnEJustRight == null)
        {
            btnEJustRight = new JButton();
            // Editing buttons are borderless and opaque; in production mode the icon is the only
            // visible content.
            btnEJustRight.setBorderPainted(false);
            btnEJustRight.setOpaque(true);
            btnEJustRight.setToolTipText("<HTML>Wstawia znacznik HTML, który spowoduje<br>wyrównanie zaznaczonego tekstu do prawej krawędzi.");
            btnEJustRight.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnEJustRightPressed();
                }
            });
            // Outside production mode no icon is loaded, and the button stays without a label.
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_right.png"));
                btnEJustRight.setIcon(icon);
            }
        }
        return btnEJustRight;
    }

    private JButton getBtnEJustCenter()
    {
        if (btnEJustCenter == null)
        {
            btnEJustCenter = new JButton();
            btnEJustCenter.setBorderPainted(false);
            btnEJustCenter.setOpaque(true);
            btnEJustCenter.setToolTipText("<HTML>Wstawia znacznik HTML, który spowoduje<br>wyśrodkowanie zaznaczonego tekstu.");
            btnEJustCenter.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Wraps the selection in a centred paragraph tag, or unwraps it if it is
                    // already wrapped in that exact tag.
                    onBtnEJustCenterPressed();
                }
            });
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_center.png"));
                btnEJustCenter.setIcon(icon);
            }
        }
        return btnEJustCenter;
    }

    private JButton getBtnEJustLeft()
    {
        if (btnEJustLeft == null)
        {
            btnEJustLeft = new JButton();
            btnEJustLeft.setBorderPainted(false);
            btnEJustLeft.setOpaque(true);
            btnEJustLeft.setToolTipText("<HTML>Wstawia znacznik HTML, który spowoduje<br>wyrównanie zaznaczonego tekstu do lewej krawędzi.");
            btnEJustLeft.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Wraps or unwraps the selection with a left-aligned paragraph tag.
                    onBtnEJustLeftPressed();
                }
            });
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_left.png"));
                btnEJustLeft.setIcon(icon);
            }
        }
        return btnEJustLeft;
    }

    private JButton getBtnEItalic()
    {
        if (btnEItalic == null)
        {
            btnEItalic = new JButton();
            btnEItalic.setBorderPainted(false);
            btnEItalic.setOpaque(true);
            // The tooltip advises using this tag only for part of the caption and choosing an
            // italic font in the previous window for a whole button.
            btnEItalic.setToolTipText("<HTML>Wstawia znacznik HTML, który spowoduje,<br>że tekst nim otoczony będzie drukowany <b><i>czcionką pochyłą</i></b>.<br><br><br><i><b>Uwaga!</b><br>Znacznika używaj, jeśli chcesz pochylić tylko fragment tekstu na klawiszu.<br>Jeśli chcesz, aby zmiana dotyczyła całego klawisza, to lepiej będzie<br>wybrać odpowiednią czcionkę w poprzednim oknie i wyłączyć formatowanie<br>tekstu przy pomocy HTML.");
            btnEItalic.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnEItalicPressed();
                }
            });
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_italic.png"));
                btnEItalic.setIcon(icon);
            }
        }
        return btnEItalic;
    }

    private JButton getBtnEBold()
    {
        if (btnEBold == null)
        {
            btnEBold = new JButton();
            btnEBold.setBorderPainted(false);
            btnEBold.setOpaque(true);
            // Toggles a bold tag around the selection through replaceText.
            btnEBold.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnEBoldPressed();
                }
            });
            btnEBold.setToolTipText("<HTML>Wstawia znacznik HTML, który spowoduje,<br>że tekst nim otoczony będzie drukowany <b>czcionką pogrubioną</b>.<br><br><br><i><b>Uwaga!</b><br>Znacznika używaj, jeśli chcesz pogrubić tylko fragment tekstu na klawiszu.<br>Jeśli chcesz, aby zmiana dotyczyła całego klawisza, to lepiej będzie<br>wybrać odpowiednią czcionkę w poprzednim oknie i wyłączyć formatowanie<br>tekstu przy pomocy HTML.");
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_bold.png"));
                btnEBold.setIcon(icon);
            }
        }
        return btnEBold;
    }

    private JButton getBtnEColor()
    {
        if (btnEColor == null)
        {
            btnEColor = new JButton();
            btnEColor.setBorderPainted(false);
            btnEColor.setOpaque(true);
            btnEColor.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // Asks for a colour and wraps, recolours or unwraps the selected text; nothing
                    // happens to the text without a selection.
                    onBtnEColorPressed();
                }
            });
            btnEColor.setToolTipText("<HTML>Wstawia znacznik HTML, który spowoduje,<br>że tekst nim otoczony będzie drukowany <font color=\"red\"><b>wybranym kolorem</b></font>.<br><br><br><i><b>Uwaga!</b><br>Znacznika używaj, jeśli chcesz pokolorować tylko fragment tekstu na klawiszu.<br>Jeśli chcesz, aby zmiana dotyczyła całego klawisza, to lepiej będzie<br>wybrać odpowiedni kolor napisu w poprzednim oknie i wyłączyć formatowanie<br>tekstu przy pomocy HTML.");
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_color.png"));
                btnEColor.setIcon(icon);
            }
        }
        return btnEColor;
    }

    private JButton getBtnCancel()
    {
        if (btnCancel == null)
        {
            btnCancel = new JButton();
            btnCancel.setText("Anuluj");
            btnCancel.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnCancelPressed();
                }
            });
        }
        return btnCancel;
    }

    private JButton getBtnENextLine()
    {
        if (btnENextLine == null)
        {
            btnENextLine = new JButton();
            btnENextLine.setBorderPainted(false);
            btnENextLine.setOpaque(true);
            // Inserts a line-break tag plus a newline and puts the caret after it.
            btnENextLine.setToolTipText("<HTML><b>Enter</b>. Wstawia znak HTML przejścia do nastepnej linii.");
            btnENextLine.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnENextLinePressed();
                }
            });
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_enter.png"));
                btnENextLine.setIcon(icon);
            }
        }
        return btnENextLine;
    }

    private JButton getBtnEDel()
    {
        if (btnEDel == null)
        {
            btnEDel = new JButton();
            btnEDel.setBorderPainted(false);
            btnEDel.setOpaque(true);
            // With no selection it removes one character before the caret; with a selection it
            // removes the selection.
            btnEDel.setToolTipText("<HTML><b>Delete</b>. Usuwa znak przed kursorem lub zaznaczony fragment tekstu.");
            btnEDel.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnEDelPressed();
                }
            });
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_del.png"));
                btnEDel.setIcon(icon);
            }
        }
        return btnEDel;
    }

    private JButton getBtnEHtml()
    {
        if (btnEHtml == null)
        {
            btnEHtml = new JButton();
            btnEHtml.setBorderPainted(false);
            btnEHtml.setOpaque(true);
            // Toggles the leading "<HTML>" marker, which also enables or disables the formatting
            // buttons through refreshVisibility.
            btnEHtml.setToolTipText("<HTML>Wstawia znacznik HTML, który włączy obsługę tagów HTML<br>do edycji tekstu na klawiszu.<br><br><i><b>Uwaga!</b><br>Włączenie HTML spowoduje, że klawisze są odrysowywane wolniej.<br>Jeśli na panelu będzie bardzo dużo klawiszy, to odświeżanie panelu<br>może trwac zbyt długo.</i>");
            btnEHtml.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnEHtmlPressed();
                }
            });
            if (productionMode)
            {
                // ustaw obrazek ikony
                ImageIcon icon = new ImageIcon(TCpConfigBtnDescription.class.getResource("/pl/com/galnolix/utilities/swing/cardpanels2/d_htm.png"));
                btnEHtml.setIcon(icon);
            }
        }
        return btnEHtml;
    }

    private JButton getBtnOk()
    {
        if (btnOk == null)
        {
            btnOk = new JButton();
            btnOk.setText("OK");
            btnOk.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    onBtnOkPressed();
                }
            });
        }
        return btnOk;
    }

    private JScrollPane getJScrollPane0()
    {
        if (jScrollPane0 == null)
        {
            jScrollPane0 = new JScrollPane();
            // The editor pane is created here, inside the scroll pane getter, so initComponents
            // builds it when it adds the scroll pane.
            jScrollPane0.setViewportView(getJEditorPane0());
        }
        return jScrollPane0;
    }

    private JEditorPane getJEditorPane0()
    {
        if (editorPane == null)
        {
            editorPane = new JEditorPane();
            editorPane.setEditable(true);
            // Style value 0 is Font.PLAIN, so the editor uses a plain 12-point monospaced font to
            // show raw tags and placeholders.
            editorPane.setFont(new Font("Monospaced", 0, 12));
            // Keeps the button states and the preview in step with every insertion or removal,
            // including those caused by setText and replaceSelection.
            editorPane.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
                public void insertUpdate(DocumentEvent e)
                {
                    refreshVisibility();
                    refreshDemoButton();
                }

                @Override
                public void removeUpdate(DocumentEvent e)
                {
                    refreshVisibility();
                    refreshDemoButton();
                }

                // Attribute changes do not alter the text, so there is nothing to refresh.
                @Override
                public void changedUpdate(DocumentEvent e)
                {
                }
            });
        }
        return editorPane;
    }

    /**
     * Metoda wyświetlająca okno modalne
     *
     * @param defaultText tekst domyślny na przycisku
     * @param title tytuł okna
     * @param colorBackground kolor tła
     * @param colorForeground kolor tekstu
     * @param parent komponent rodzica
     * @return tekst zaakceptowany przez użytkownika lub tekst domyślny po anulowaniu
     */
    String showModal(String defaultText, String title, Color colorBackground, Color colorForeground, Component parent)
    {
        // Only colorForeground is read again later, as the starting colour of the colour chooser;
        // the demo button takes both colours from the parameters below.
        this.colorForeground = colorForeground;
        this.colorBackground = colorBackground;

        this.defaultText = defaultText;
        // setText fires document events, so the listener already refreshes once; the explicit
        // calls below repeat it for the new colours.
        editorPane.setText(this.defaultText);
        btnDemo.setBackground(colorBackground);
        btnDemo.setForeground(colorForeground);
        refreshVisibility();
        refreshDemoButton();
        // A new dialog is created on every call. Adding this panel to it moves the panel out of
        // any earlier dialog, because a Swing component has only one parent.
        dlg = new JDialog();
        dlg.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing the window counts as cancel: the starting text is returned. The dialog's
                // default close action hides it, which ends the modal wait.
                acceptedText = TCpConfigBtnDescription.this.defaultText;
                super.windowClosing(e);
            }
        });
        dlg.add(this);
        // Modal, so setVisible(true) blocks until OK, Cancel or closing hides the dialog.
        dlg.setModal(true);
        dlg.setTitle(title);
        dlg.setMinimumSize(getSize());
        dlg.pack();
        dlg.setLocationRelativeTo(parent);
        dlg.setVisible(true);
        // tu czeka, dopóki trwa proces wyboru            
        dlg.dispose();
        // zwróć zaakceptowany tekst
        return acceptedText;
    }

    /**
     * The editor text, with each placeholder replaced by a fixed sample value, becomes the demo
     * button's text. Swing renders text beginning with "<html>" as HTML, so the preview shows the
     * formatting. replaceAll treats its first argument as a regular expression, but these
     * placeholders contain only letters, digits and underscores, so they match literally. For
     * example, "_price1_ zł" previews as "1.39 zł".
     */
    private void refreshDemoButton()
    {
        repaint();
        String demoText = editorPane.getText()
                .replaceAll("_name_", "Baklerek wytapiany - Santos")
                .replaceAll("_nameShort_", "Baklerek")
                .replaceAll("_price_", "8.39")
                .replaceAll("_price1_", "1.39")
                .replaceAll("_price2_", "2.39")
                .replaceAll("_price3_", "3.39")
                .replaceAll("_price4_", "4.39")
                .replaceAll("_unit_", "szt.")
                .replaceAll("_barcode_", "1013")
                .replaceAll("_amount_", "13");
        btnDemo.setText(demoText);
        repaint();
    }

    /**
     * Toggles <b> and </b> around the selection.
     */
    private void onBtnEBoldPressed()
    {
        replaceText("<b>", "</b>");
    }

    private void onBtnEItalicPressed()
    {
        replaceText("<i>", "</i>");
    }

    /**
     * Does nothing to the text without a non-empty selection, though focus and the preview are
     * still refreshed. Otherwise it swaps the selection for its toggled form and reselects the
     * result. For example, "abc" selected from position 4 becomes "<b>abc</b>" and the selection
     * becomes 4 to 14.
     */
    private void replaceText(String openTag, String closeTag)
    {
        String selectedText = editorPane.getSelectedText();
        if ((selectedText != null) && (selectedText.length() > 0))
        {
            int selectionStart = editorPane.getSelectionStart();
            int selectionEnd = editorPane.getSelectionEnd();
            String altText = getAltText(selectedText, openTag, closeTag);
            // wykonaj zamianę tekstów
            editorPane.replaceSelection(altText);
            // oblicz nową pozycję selekcji
            selectionEnd = selectionStart + altText.length();
            // przywróć selekcję
            editorPane.setSelectionStart(selectionStart);
            editorPane.setSelectionEnd(selectionEnd);
        }
        // Focus returns to the editor so the restored selection stays visible and typing can
        // continue after a button click.
        editorPane.grabFocus();
        refreshDemoButton();
    }

    /**
     * Unwraps only when the text begins with exactly openTag and ends with closeTag, so
     * "<b>abc</b>" gives "abc"; anything else is wrapped, so "abc" gives "<b>abc</b>".
     */
    private String getAltText(String text, String openTag, String closeTag)
    {
        if (text.startsWith(openTag) && text.endsWith(closeTag))
        {
            return text.substring(openTag.length(), text.length() - closeTag.length());
        }
        else
        {
            return openTag + text + closeTag;
        }

    }

    private void onBtnEJustRightPressed()
    {
        // Uses the same toggle as bold, with a right-aligned paragraph tag.
        replaceText("<p align=\"right\">", "</p>");
    }

    private void onBtnEJustCenterPressed()
    {
        replaceText("<p align=\"center\">", "</p>");
    }

    private void onBtnEJustLeftPressed()
    {
        replaceText("<p align=\"left\">", "</p>");
    }

    private void onBtnEColorPressed()
    {
        String selectedText = editorPane.getSelectedText();
        if ((selectedText != null) && (selectedText.length() > 0))
        {
            String colorCode;
            // Returns null when the chooser is cancelled; the branches below then leave plain text
            // as it is or strip an existing font tag.
            Color color = JColorChooser.showDialog(dlg, "Wybierz kolor", colorForeground);
            if (color != null)
            {
                // Each channel becomes two uppercase hex digits; for example red 255, green 128
                // and blue 0 give "FF8000" and the tag <font color="#FF8000">.
                colorCode = String.format("%02X%02X%02X", color.getRed(), color.getGreen(), color.getBlue());
            }
            else
            {
                // Six characters, like a real code, so openTag stays 22 characters long; that
                // length is used below to cut off an existing tag.
                colorCode = "------";
            }
            String openTag = String.format("<font color=\"#%s\">", colorCode);
            String closeTag = "</font>";
            int selectionStart = editorPane.getSelectionStart();
            int selectionEnd = editorPane.getSelectionEnd();

            String replacement;
            // The first 11 characters of openTag are "<font color", so any selection starting with
            // a font colour tag and ending with </font> counts as already coloured.
            if (selectedText.startsWith(openTag.substring(0, 11)) && selectedText.endsWith(closeTag))
            {
                // tekst zaznaczony zawiera kod HTML-owy w postaci: <font color="#COLOR">xxx</font>
                // (będziemy zmieniać tylko kolor, podmieniając <font color="#anything">
                if (color == null)
                {
                    // wycofaj do domyślnego (wysuń z tagu <font color="#..."> ... </font>
                    replacement = selectedText.substring(openTag.length(), selectedText.length() - closeTag.length());
                }
                else
                {
                    // zamień na nowy kolor
                    String replacedText = selectedText.substring(openTag.length(), selectedText.length() - closeTag.length());
                    replacement = openTag + replacedText + closeTag;
                }
            }
            else
            {
                // zaznaczony zwykły tekst
                if (color == null)
                {
                    // Cancelling the chooser on uncoloured text leaves it unchanged, but the
                    // replacement below still runs and reselects it.
                    replacement = selectedText;
                }
                else
                {
                    replacement = openTag + selectedText + closeTag;
                }
            }
            // wykonaj zamianę tekstów
            editorPane.replaceSelection(replacement);
            // oblicz nową pozycję selekcji
            selectionEnd = selectionStart + replacement.length();
            // przywróć selekcję
            editorPane.setSelectionStart(selectionStart);
            editorPane.setSelectionEnd(selectionEnd);
        }
        editorPane.grabFocus();
        refreshDemoButton();
    }

    private void onBtnEDelPressed()
    {
        // Taken before any change; with no selection it equals the caret position.
        int colStart = editorPane.getSelectionStart();
        if (editorPane.getSelectedText() == null || editorPane.getSelectedText().length() == 0)
        {
            if (editorPane.getText().length() != 0)
            {
                // brak selekcji - usuń jeden znak przed kursorem
                StringBuilder sb = new StringBuilder(editorPane.getText());
                // At caret 0 there is no preceding character, so nothing is deleted. For example,
                // at caret 5 the character at index 4 is removed and the caret moves to 4.
                int selected = editorPane.getCaretPosition();
                if (selected > 0)
                {
                    sb.deleteCharAt(selected - 1);
                    editorPane.setText(sb.toString());
                    editorPane.setCaretPosition(colStart - 1);
                }
            }
        }
        else
        {
            // Removes the whole selection and leaves the caret where the selection began.
            editorPane.replaceSelection("");
            editorPane.setCaretPosition(colStart);

        }
        editorPane.grabFocus();
        refreshDemoButton();
    }

    private void onBtnEHtmlPressed()
    {
        String text = editorPane.getText();
        // Both cases of the marker are recognised here, and the first 6 characters (the length of
        // "<HTML>") are cut off. refreshVisibility checks only the uppercase form, so text added
        // here always enables the formatting buttons.
        if (text.startsWith("<HTML>") || text.startsWith("<html>"))
        {
            // znaczniki zostaną usunięte - uwaga - to zmienia widok przycisków
            editorPane.setText(text.substring(6));
        }
        else
        {
            // dorób znacznik <HTML> - uwaga - to zmienia widok przycisków
            editorPane.setText("<HTML>" + text);
        }
        refreshVisibility();
        refreshDemoButton();
    }

    private void onBtnCancelPressed()
    {
        // Discards the edits; hiding the dialog lets showModal continue past setVisible(true) and
        // return this value.
        acceptedText = defaultText;
        // zamknij okno   
        dlg.setVisible(false);
    }

    private void onBtnOkPressed()
    {
        // Takes the editor text exactly as written, placeholders and tags included.
        acceptedText = editorPane.getText();
        // zamknij okno   
        dlg.setVisible(false);
    }

    private void onBtnENextLinePressed()
    {
        // insertTag leaves the inserted "<br>\n" selected.
        insertTag("<br>\n");
        // Setting the start to the end collapses the selection, so the caret sits after the break
        // and later typing does not overwrite it.
        editorPane.setSelectionStart(editorPane.getSelectionEnd());
        refreshDemoButton();
    }

    private void onBtnIStockPressed()
    {
        // The placeholder replaces the selection or is inserted at the caret.
        insertTag("_amount_");
        refreshDemoButton();
    }

    private void onBtnINameShortPressed()
    {
        insertTag("_nameShort_");
        refreshDemoButton();
    }

    private void onBtnIJmPressed()
    {
        insertTag("_unit_");
        refreshDemoButton();
    }

    private void onBtnIPricePressed()
    {
        insertTag("_price_");
        refreshDemoButton();
    }

    private void onBtnIPrice1Pressed()
    {
        insertTag("_price1_");
        refreshDemoButton();
    }

    private void onBtnIPrice2Pressed()
    {
        insertTag("_price2_");
        refreshDemoButton();
    }

    private void onBtnIPrice3Pressed()
    {
        insertTag("_price3_");
        refreshDemoButton();
    }

    private void onBtnIPrice4Pressed()
    {
        insertTag("_price4_");
        refreshDemoButton();
    }

    private void onBtnIBarcodePressed()
    {
        insertTag("_barcode_");
        refreshDemoButton();
    }

    private void onBtnINamePressed()
    {
        insertTag("_name_");
        refreshDemoButton();
    }

    /**
     * With a selection, the tag replaces it and stays selected. Without one, the tag is inserted
     * at the caret by rebuilding the whole text and is then selected. For example, inserting
     * "_unit_" at caret 3 selects 3 to 9.
     */
    private void insertTag(String Tag)
    {
        String selectedText = editorPane.getSelectedText();
        if ((selectedText != null) && (selectedText.length() > 0))
        {
            int selectionStart = editorPane.getSelectionStart();
            int selectionEnd = editorPane.getSelectionEnd();

            // wykonaj zamianę tekstów
            editorPane.replaceSelection(Tag);
            // oblicz nową pozycję selekcji
            selectionEnd = selectionStart + Tag.length();
            // przywróć selekcję
            editorPane.setSelectionStart(selectionStart);
            editorPane.setSelectionEnd(selectionEnd);
        }
        else
        {
            int selected = editorPane.getCaretPosition();
            StringBuilder sb = new StringBuilder(editorPane.getText());
            // The caret position is always between 0 and the text length, so the insert index is
            // valid.
            sb.insert(selected, Tag);
            // setText replaces the whole document and fires the document listener, which refreshes
            // the buttons and preview.
            editorPane.setText(sb.toString());
            editorPane.setSelectionStart(selected);
            editorPane.setSelectionEnd(selected + Tag.length());
        }
        editorPane.grabFocus();
        refreshDemoButton();
    }

    private void refreshVisibility()
    {
        // Only the exact uppercase prefix "<HTML>" counts. Without it the formatting and
        // line-break buttons are disabled, while the HTML toggle and delete buttons stay enabled.
        boolean isHtml = getJEditorPane0().getText().startsWith("<HTML>");
        getBtnEBold().setEnabled(isHtml);
        getBtnEColor().setEnabled(isHtml);
        getBtnEItalic().setEnabled(isHtml);
        getBtnEJustCenter().setEnabled(isHtml);
        getBtnEJustLeft().setEnabled(isHtml);
        getBtnEJustRight().setEnabled(isHtml);
        getBtnENextLine().setEnabled(isHtml);
        // Visibility is applied on every refresh, even though showAutoKeys is final and never
        // changes after construction.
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
} // class TCpConfigBtnDescription

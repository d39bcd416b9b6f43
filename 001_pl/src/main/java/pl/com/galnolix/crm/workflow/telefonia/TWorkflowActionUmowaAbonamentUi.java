package pl.com.galnolix.crm.workflow.telefonia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import pl.com.galnolix.appbasegui.IUiToolkit;
import pl.com.galnolix.appbasegui.IVirtualIcon;
import pl.com.galnolix.crm.workflow.base.IWorkflowActionUi;
import pl.com.galnolix.progress.TUiBlockingListener;
import pl.com.galnolix.utilities.swing.fields.TIconedKeyButton;

/**
 * Komponent graficzny do generowania umowy na abonament.
 *
 */
public class TWorkflowActionUmowaAbonamentUi implements IWorkflowActionUi {
   //**************************************************************************
   //*** Pola
   //**************************************************************************

   //Etykieta z informacją o wygenerowanych umowach.
   private JLabel locUmowa = null;

   //Czcionka dla przycisków
   private Font locBtnFont = null;

   //Czcionka dla etykiet.
   private Font locLblFont = null;

   //Przycisk oznaczony ikoną.
   private TIconedKeyButton actionBtn = null;

   //Gadżet umożliwiający tworzenie komponentów Swing.
   private IUiToolkit locUiToolkit = null;

   //Ikona akcji.
   private IVirtualIcon locActionIcon = null;

   //Obiekt wykonujący akcję generowania umowy.
   private IWorkflowActionUmowaAbonament locAction = null;

   //Kontener kreatora operacji dla wybranego klienta.
   private IWorkflowActionUiContainer locCont = null;

   //Ikona informująca o poprawnym wykonaniu akcji.
   private IVirtualIcon locOkIcon = null;

   //Ikona informująca o oczekiwaniu na wykonanie akcji.
   private IVirtualIcon locWaitIcon = null;

   //Etykieta informująca o poprawnym wykonaniu akcji.
   private JLabel locStatusLbl = null;

   //**************************************************************************
   //*** Metody
   //**************************************************************************

   @Override
   public JPanel create(IWorkflowActionUiContainer aCont) throws Exception {

      GridBagConstraints cs;

      locCont = aCont;

      JPanel result = new JPanel(new GridBagLayout());

      //**************** Generuj umowę **************************
      cs = createCs(
         GridBagConstraints.VERTICAL, 0, 0,
         0, 1.0,
         GridBagConstraints.LINE_START,
         new Insets(10, 10, 10, 10),
         0, 0, 1, 1);

      // Button with the icon above the text; 90 is the scale passed to the toolkit.
      actionBtn =
         locUiToolkit.createIconedKeyButtonWithScale(
            locActionIcon,
            TIconedKeyButton.ButtonAlignment.ICON_ON_TOP,
            90);

      actionBtn.setFont(locBtnFont);

      // Fixed at 140x90 so the button keeps its size in the 100-pixel-high panel.
      actionBtn.setPreferredSize(new Dimension(140, 90));
      actionBtn.setMinimumSize(new Dimension(140, 90));

      actionBtn.setText("Generuj umowę");
      actionBtn.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent ae) {
            if (
               locUiToolkit.showQuestion(
                  "Pytanie",
                  "Czy wygenerować umowy ?") != IUiToolkit.AnswerType.YES) {
               return;
            }

            // Exceptions from dialog setup or from reading the result are shown to the user;
            // failures inside doAction never reach here because the action reports them to the
            // progress dialog.
            try {
               //Okno informujące o postępie operacji.
               TUiBlockingListener pd =
                  locUiToolkit.createBlockingProgressDialog(
                     "Generowanie umowów",
                     0,
                     true,
                     false,
                     false,
                     true);

               //Wykonanie akcji z informowaniem o postępie operacji.
               Runnable run = new Runnable() {
                  // Runs off the Event Dispatch Thread, so the progress dialog can repaint while
                  // documents are generated.
                  public void run() {
                     try {
                        // doAction reports failures through the listener itself; anything it still
                        // throws is ignored here.
                        locAction.doAction(pd);
                     } catch (Exception ex) {
                        //Błąd został już przekazany do okna postępu.
                     }
                  }
               };

               //Uruchamianie operacji w osobnym wątku.
               new Thread(run).start();

               //Oczekiwanie na zakończenie operacji.
               pd.block();

               //Uzyskanie nazw wygenerowanych umów.
               String[] umowaName = locAction.getOutputUmowa();

               //Ustawianie etykiety i ikony.
               locUmowa.setText("Ilość dokumentów: " + umowaName.length);

               // The success icon is set even if generation ended with an error.
               locStatusLbl.setIcon(locOkIcon.getIcon(100, false));

               //Walidacja kontenera.
               locCont.validate();
            } catch (Exception ex) {
               ex.printStackTrace();
               locUiToolkit.showErrorMessage("Błąd", ex.getMessage(), ex);
            }
         }
      });

      // Column 0 with weightx 0, so the button does not widen.
      result.add(actionBtn, cs);

      //**************** Ustawianie nazwy umowy **************************
      cs = createCs(
         GridBagConstraints.VERTICAL, 0, 0,
         1.0, 1.0,
         GridBagConstraints.LINE_START,
         new Insets(10, 10, 10, 10),
         1, 0, 1, 1);

      // The only component with weightx 1.0, so it takes the spare width between the button and
      // the status icon.
      locUmowa = new JLabel("Umowa:");
      locUmowa.setFont(locLblFont);

      result.add(locUmowa, cs);

      //**************** Ikona statusu **************************
      locStatusLbl = new JLabel();

      //Gdy jeszcze nie ma dokumentu to jest ikona oczekiwania na dokument.
      locStatusLbl.setIcon(locWaitIcon.getIcon(100, false));

      // Column 2, at the right of the label.
      cs = createCs(
         GridBagConstraints.VERTICAL, 0, 0,
         0, 1.0,
         GridBagConstraints.LINE_START,
         new Insets(10, 10, 10, 10),
         2, 0, 1, 1);

      result.add(locStatusLbl, cs);

      result.setBackground(Color.white);
      // Fixed 700x100 size so each action panel has the same height in the container.
      result.setPreferredSize(new Dimension(700, 100));
      result.setMaximumSize(new Dimension(700, 100));
      result.setBorder(BorderFactory.createLineBorder(Color.blue));

      return result;
   }

   //**************************************************************************
   //*** Konstruktory
   //*****************************

   /**
    * Obsługa graficzna generowania umowy na abonament.
    *
    * @param aAction = akcja generowania umowy na abonament.
    * @param aUiToolkit = gadżet umożliwiający tworzenie komponentów Swing.
    * @param aActionIcon = ikona akcji.
    * @param aBtnFont = czcionka dla przycisków.
    * @param aLblFont = czcionka dla etykiet.
    * @param aWaitIcon = ikona informująca o oczekiwaniu na wykonanie akcji.
    * @param aOkIcon = ikona informująca o poprawnym wykonaniu akcji.
    */
   public TWorkflowActionUmowaAbonamentUi(
      IWorkflowActionUmowaAbonament aAction,
      IUiToolkit aUiToolkit,
      IVirtualIcon aActionIcon,
      Font aBtnFont,
      Font aLblFont,
      IVirtualIcon aWaitIcon,
      IVirtualIcon aOkIcon
   ) {
      locUiToolkit = aUiToolkit;
      locAction = aAction;
      locBtnFont = aBtnFont;
      locLblFont = aLblFont;

      locActionIcon = aActionIcon;
      locWaitIcon = aWaitIcon;
      locOkIcon = aOkIcon;
   }

   //Tworzy strukturę ograniczeń dla kontrolki.
   private GridBagConstraints createCs(
         int aFill,
         int aIpadx,
         int aIpady,
         double aWeightx,
         double aWeighty,
         int aAnchor,
         Insets aInsets,
         int aGridx,
         int aGridy,
         int aGridwidth,
         int aGridheight
   ) {
      GridBagConstraints result = new GridBagConstraints();

      result.fill = aFill;
      result.ipadx = aIpadx;
      result.ipady = aIpady;
      result.weightx = aWeightx;
      result.weighty = aWeighty;
      result.anchor = aAnchor;
      result.insets = aInsets;
      result.gridx = aGridx;
      result.gridy = aGridy;
      result.gridwidth = aGridwidth;
      result.gridheight = aGridheight;

      return result;
   }
}

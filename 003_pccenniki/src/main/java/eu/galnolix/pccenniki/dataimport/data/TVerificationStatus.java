/*
 * Lists the outcomes of verifying imported price-list data. Each outcome carries a ready-made HTML
 * message with inline styles, which getMessage returns for display. The nested
 * TVerificationMessages holds the same texts as string constants, but the enum constants carry
 * their own literal copies instead of referring to them, so a text change has to be made in both
 * places.
 */
package eu.galnolix.pccenniki.dataimport.data;

public enum TVerificationStatus {

	/**
	 * The ALL_OK and SOME_OK texts point the user to the Dalej button to continue, while NO_ONE_OK
	 * and NO_DATA offer only Zakończ or Anuluj.
	 */
	ALL_OK("<span style='color: green;margin-left: 3px;'>Dane gotowe do wprowadzenia do cennika.<br/><span style='margin-left: 3px'>Kliknij <b>Dalej</b> aby wprowadzić dane do cennika i zobaczyć podsumowanie,"+
    				   "<b>Anuluj</b> aby zrezygnować.</span></span>"), 
    SOME_OK("<span style='color: #000000;margin-left: 3px;'>Nie wszystkie pozycje mogą być wprowadzone do cennika. <br/>  " +
    		   "<span style='margin-left: 3px'>Klinij <b>Dalej</b> aby wprowadzić do cennika poprawne pozycje i zobaczyć podsumowanie, " +
    				   "<b>Anuluj</b> aby zrezygnować</span> </span> "),
	NO_ONE_OK("<span style='color: red'>Dane nie mogą zostać wprowadzone do cennika. <br/><span style='margin-left: 3px'>Kliknij <b>Zakończ</b> lub <b>Anuluj</b> aby zrezygnować.<br/></span></span> "),
	NO_DATA("<span style='color: red;margin-left: 3px;'>Nie zaimportowano żadnych danych.<br/><span style='margin-left: 3px'>Kliknij <b>Zakończ</b> lub <b>Anuluj</b> aby zrezygnować.</span></span>"),
	/**
	 * IN_PROGRESS has no text, only styled spacing and a line break.
	 */
	IN_PROGRESS("<span style='color: green;margin-left: 3px;'><br/><span style='margin-left: 3px'></span></span>");

    TVerificationStatus(String message) {
    	this.message = message;
	}

   	private String message;

    public String getMessage() {
    	return message;
    }

    static class TVerificationMessages {
        public static final String ALL_OK = "<span style='color: green;margin-left: 3px;'>Dane gotowe do wprowadzenia do cennika.<br/><span style='margin-left: 3px'>Kliknij <b>Dalej</b> aby wprowadzić dane do cennika i zobaczyć podsumowanie,"+
       				   "<b>Anuluj</b> aby zrezygnować.</span></span>";
        public static final String SOME_OK = "<span style='color: #000000;margin-left: 3px;'>Nie wszystkie pozycje mogą być wprowadzone do cennika. <br/>  " +
        		   "<span style='margin-left: 3px'>Klinij <b>Dalej</b> aby wprowadzić do cennika poprawne pozycje i zobaczyć podsumowanie, " +
        				   "<b>Anuluj</b> aby zrezygnować</span> </span> ";
        public static final String NO_ONE_OK = "<span style='color: red'>Dane nie mogą zostać wprowadzone do cennika. <br/><span style='margin-left: 3px'>Kliknij <b>Zakończ</b> lub <b>Anuluj</b> aby zrezygnować.<br/></span></span> ";
		/**
		 * NO_NO_DATA holds the same text as the enum's NO_DATA.
		 */
		public static final String NO_NO_DATA = "<span style='color: red;margin-left: 3px;'>Nie zaimportowano żadnych danych.<br/><span style='margin-left: 3px'>Kliknij <b>Zakończ</b> lub <b>Anuluj</b> aby zrezygnować.</span></span>";
		public static final String IN_PROGRESS = "<span style='color: green;margin-left: 3px;'><br/><span style='margin-left: 3px'></span></span>";
    }
}

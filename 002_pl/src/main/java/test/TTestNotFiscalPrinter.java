package test;

 public class TTestNotFiscalPrinter {

   /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        new TTestNotFiscalPrinter().run();
    }

    /**
     * Empty, so running this class starts and exits without doing anything.
     */
    private void run() {
    }

}

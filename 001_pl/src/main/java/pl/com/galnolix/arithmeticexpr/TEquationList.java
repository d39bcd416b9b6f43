package pl.com.galnolix.arithmeticexpr;

import pl.com.galnolix.utilities.numbers.INumber;

/**
 *  Klasa przechowujaca liste skladowych wyrazenia matematycznego
 *  */
class TEquationList
   {

    TEquationListItem Pocz  = null;
    TEquationListItem Ost   = null;
    TEquationListItem Biez  = null;

    /**
     * Czysci wszystkie wskazniki obiektu i indeksy
     */
    void Kasuj()
      {
        Pocz = null;
        Ost  = null;
        Biez = null;
      }
    /**
     * Dodaje symbol na koniec listy symboli
     * @param nazwa - nazwa nowego obiektu
     * @param typOper - typ operatora
     * @param wartosc - wartosc stalej
     */
    void Dodaj( String nazwa, TEquationListItem.ArithmeticItem typOper, INumber wartosc, String classMethodName)
       {
        TEquationListItem nowy = new TEquationListItem(); ;    //TEquationListItem
        nowy.nazwa        = nazwa;
        nowy.typOper      = typOper ;
        nowy.wartosc      = wartosc ;
        nowy.classMethodName      = classMethodName;
        // Appends in O(1) by keeping the tail; an empty list has Ost null, so the new node becomes
        // head and tail.
        if ( Ost == null )
          {
            Pocz = nowy;
            Ost  = nowy;
          }
         else
          {
            Ost.Nast = nowy;
            Ost      = nowy;
          }

       }

    /**
     * Ustawia wewnetrzny wskaznik na pierwszy wezez i zwraca jego wartosc
     * @return referencja na pierwszy wezel
     */
    public TEquationListItem Pierwszy()
     {
      // Resets the single shared cursor, so two concurrent walks over one list disturb each other.
      Biez = Pocz;
      return Biez;
     }

 /**
  * Ustawia wewnetrzny wskaznik na nastepny wezel jesli istnieje, inaczej pozostawia
  * wartosc niezmieniona
  * @return referencja na nastepny wezel lub null jesli nie istnieje nastepny
  */
    public TEquationListItem Nastepny()
     {
      TEquationListItem zwrot;
      // Requires that Pierwszy() was called before and returned a node; on an empty list Biez is
      // null and this throws. At the end the cursor stays on the last node.
      zwrot = Biez.Nast;
      if (zwrot!=null)
          Biez = zwrot;
      return zwrot;
     }

   }

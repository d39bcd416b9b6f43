/*
 * Holds one component's grid placement, its cell position and its size in cells, which TVCpLayout
 * turns into pixel bounds. The setters change that placement in place.
 */
package pl.com.galnolix.utilities.swing.cardpanels2;

class TVCpLayoutConstraints {

  private int posXGr;
  private int posYGr;
  private int sizeXGr;
  private int sizeYGr;

  TVCpLayoutConstraints(int _posXGr, int _posYGr, int _sizeXGr, int _sizeYGr) {
    this.posXGr = _posXGr;
    this.posYGr = _posYGr;
    this.sizeXGr = _sizeXGr;
    this.sizeYGr = _sizeYGr;
  }

  int getPosXGr() {
    return posXGr;
  }

  int getPosYGr() {
    return posYGr;
  }

  int getSizeXGr() {
    return sizeXGr;
  }

  int getSizeYGr() {
    return sizeYGr;
  }

    /**
     * Changes made through these setters apply at the next layout pass, because TVCpLayout reads
     * the same object.
     */
    void setPosXGr(int posXGr) {
        this.posXGr = posXGr;
    }

    void setPosYGr(int posYGr) {
        this.posYGr = posYGr;
    }

    void setSizeXGr(int sizeXGr) {
        this.sizeXGr = sizeXGr;
    }

    void setSizeYGr(int sizeYGr) {
        this.sizeYGr = sizeYGr;
    }

}

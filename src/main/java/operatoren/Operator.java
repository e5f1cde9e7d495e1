package operatoren;

import compiler.DatenTerm;

import grafik.GrafikDaten;

/* Operator als Funktor */
public interface Operator {

  /* Rückgabewert: gleicher Wert wie beim letzten Mal? */
  public boolean ausführen(DatenTerm d, GrafikDaten gD);

}

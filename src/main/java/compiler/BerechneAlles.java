/*
 * Evaluates against GrafikDaten, giving either text or a double that may be NaN.
 */
package compiler;

import grafik.GrafikDaten;

public interface BerechneAlles {
  String berechnenAllesString(GrafikDaten gD);

  double berechnenAllesNaNErlaubt(GrafikDaten gD);
}

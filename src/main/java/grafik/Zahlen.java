/*
 * Number formatting and parsing helpers built on German-locale formats, so decimals print with a
 * comma. The two significant-digit methods share the static OhnePunkte format and set its
 * fraction-digit limits on each call before formatting. The other helpers round values, snap tiny
 * values to zero, parse a number through QuelltextUndObjekte, and map between hex characters and
 * their values.
 */
package grafik;

import compiler.QuelltextUndObjekte;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class Zahlen {

    public static final DecimalFormat Std = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
    public static final DecimalFormat OhnePunkte = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
    public static final DecimalFormat Zehntel = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
    public static final DecimalFormat Hundertstel = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
    public static final DecimalFormat VierStellen = (DecimalFormat) NumberFormat.getNumberInstance(Locale.GERMAN);
    static {
        // Zehntel always prints exactly one fraction digit and at least one integer digit, e.g.
        // 3.14159 gives 3,1; Hundertstel gives 3,14.
        Zehntel.applyPattern("########0.0");
        Hundertstel.applyPattern("########0.00");
        Std.setGroupingSize(3);
        Std.setGroupingUsed(true);
        // Grouping is off, so 12345 prints as 12345, not 12.345.
        OhnePunkte.setGroupingUsed(false);
    }

    /**
     * Lowercase digit characters indexed by value 0 to 15; hexDigit maps in the other direction.
     */
    public static final char[] hexZiffern = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String aufZehntel(final double x) {
        return Zehntel.format(x);
    }

    public static String aufHundertstel(final double x) {
        return Hundertstel.format(x);
    }

    /**
     * Formats x with stellen significant digits. It switches to mantissa^^exponent form when the
     * leading digit's power of ten is above stellen or below -1. NaN, infinities and magnitudes
     * under 5e-323 all print as 0.
     */
    public static String zahlImQuelltext(double x, final int stellen) {
        if (Double.isNaN(x) || Double.isInfinite(x) || Math.abs(x) < 5e-323) {
            return "0";
        }
        final int ersteStelle = (int) Math.floor(Math.log10(Math.abs(x)));
        final int letzteStelleM1 = ersteStelle - stellen;
        // Example: 123456 with 3 digits has ersteStelle 5, so the mantissa 1.23456 is printed with
        // at most 2 fraction digits, giving 1,23^^5.
        if (ersteStelle > stellen || ersteStelle < -1) {
            // Exponent
            OhnePunkte.setMinimumFractionDigits(0);
            OhnePunkte.setMaximumFractionDigits(stellen - 1);
            return OhnePunkte.format(x / Math.pow(10, ersteStelle))
                    + "^^"
                    + Integer.toString(ersteStelle);
        }
        int n;
        // Fraction digits are stellen - ersteStelle - 1; for example, 3.14159 with 3 digits gives
        // 2 and prints 3,14.
        if (ersteStelle < 0 || letzteStelleM1 < 0) {
            n = -letzteStelleM1 - 1; // letzte Stelle (statt ganze Zahl)
        } else {
            // runden auf ganze Zehnerwerte
            n = 0;
            // Reached only when ersteStelle equals stellen; for example, 1234.5 with 3 digits
            // rounds to a multiple of 10 and gives 1230.
            final double faktor = Math.pow(10, letzteStelleM1 + 1);
            x = Math.round(x / faktor) * faktor;
        }
        OhnePunkte.setMinimumFractionDigits(0);
        OhnePunkte.setMaximumFractionDigits(n);
        return OhnePunkte.format(x);
    }

    /**
     * Uses the same significant-digit rule as zahlImQuelltext but never an exponent, so large
     * values become rounded multiples of a power of ten: 123456 with 3 digits gives 123000, and
     * 0.0012345 gives 0,00123.
     */
    public static String zahlOhneExponent(double x, final int stellen) {
        if (Double.isNaN(x) || Double.isInfinite(x) || Math.abs(x) < 5e-323) {
            return "0";
        }
        final int ersteStelle = (int) Math.floor(Math.log10(Math.abs(x)));
        final int letzteStelleM1 = ersteStelle - stellen;
        int n;
        if (ersteStelle >= 0 && letzteStelleM1 >= 0) {
            n = 0;
            // runden auf ganze Zehnerwerte
            final double faktor = Math.pow(10, letzteStelleM1 + 1);
            x = Math.round(x / faktor) * faktor;
        } else {
            n = -letzteStelleM1 - 1; // letzte Stelle (statt ganze Zahl)
        }
        OhnePunkte.setMinimumFractionDigits(0);
        OhnePunkte.setMaximumFractionDigits(n);
        return OhnePunkte.format(x);
    }
    
    /**
     * Parses s by handing it to a new QuelltextUndObjekte with no object list and reading back its
     * number.
     */
    public static double get(final String s) {
        final QuelltextUndObjekte q = new QuelltextUndObjekte(s, null);
        return q.getZahl();
    }

    /**
     * Math.round rounds half up, e.g. 2.5 gives 3 and -2.5 gives -2, and the long result is then
     * narrowed to int.
     */
    public static int runden(final double x) {
        try {
            return (int) Math.round(x);
        } catch (final Error ex) {
        }
        return -1;
    }

    /**
     * Values strictly between -0.00001 and 0.00001 become 0.0, e.g. 3e-6 gives 0.0; all others
     * pass through unchanged.
     */
    public static double runden5(final double x) {
        return (-0.00001 < x && x < 0.00001) ? 0.0 : x;
    }

    /**
     * Returns a hex digit's value in either letter case, or -1 for any other character; for
     * example, 'B' gives 11 and 'g' gives -1.
     */
    public static int hexDigit(final char c) {
        final char lo = Character.toLowerCase(c);
        if (Character.isDigit(c)) {
            return c - '0';
        } else if (lo >= 'a' && lo <= 'f') {
            return lo - 'a' + 10;
        } else {
            return -1;
        }
    }
}

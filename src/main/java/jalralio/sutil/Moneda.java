package jalralio.sutil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount in Spanish words as printed on a note: "CIENTO DIECISÉIS PESOS 00/100 MN".
 */
public class Moneda {

    private static final String[] UNIDADES = {"", "UNO", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE", "OCHO", "NUEVE",
        "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE", "QUINCE", "DIECISÉIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE",
        "VEINTE", "VEINTIUNO", "VEINTIDÓS", "VEINTITRÉS", "VEINTICUATRO", "VEINTICINCO", "VEINTISÉIS", "VEINTISIETE", "VEINTIOCHO", "VEINTINUEVE"};
    private static final String[] DECENAS = {"", "", "", "TREINTA", "CUARENTA", "CINCUENTA", "SESENTA", "SETENTA", "OCHENTA", "NOVENTA"};
    private static final String[] CENTENAS = {"", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS", "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"};
    // Groups of six digits: millón (10^6), billón (10^12), trillón (10^18).
    private static final String[][] ESCALAS = {{"", ""}, {"MILLÓN", "MILLONES"}, {"BILLÓN", "BILLONES"}, {"TRILLÓN", "TRILLONES"}};

    /**
     * @param cantidad the amount (BigDecimal text), rounded to cents
     * @param singular currency name for exactly one unit ("PESO")
     * @param plural currency name otherwise ("PESOS")
     * @param abreviatura written after the cents ("MN", "USD"); may be empty
     */
    public static String monedaEnLetra(String cantidad, String singular, String plural, String abreviatura) {
        // Throws NumberFormatException on text that is not a number. HALF_UP to cents: "116.005"
        // becomes 116.01.
        BigDecimal c = new BigDecimal(cantidad.trim()).setScale(2, RoundingMode.HALF_UP);
        String signo = c.signum() < 0 ? "MENOS " : "";
        c = c.abs();
        // Whole units only; the cents are taken apart below.
        long entero = c.longValue();
        // 116.50 gives a remainder of 0.50, moved two places to 50.
        int centavos = c.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        StringBuilder sb = new StringBuilder(signo).append(numero(entero));
        // "UN MILLÓN DE PESOS", but "UN MILLÓN CIEN PESOS".
        if (entero >= 1_000_000 && entero % 1_000_000 == 0) {
            sb.append(" DE");
        }
        // Exactly 1 takes the singular; 0 and everything else the plural, so 0 reads "CERO PESOS
        // 00/100 MN". A null or empty abreviatura leaves a trailing space that the final trim
        // drops.
        sb.append(' ').append((entero == 1 ? singular : plural).trim().toUpperCase())
                .append(' ').append(String.format("%02d", centavos)).append("/100 ")
                .append(abreviatura == null ? "" : abreviatura.trim());
        return sb.toString().trim();
    }

    /** The number in words, with "UN" in place of "UNO" before the currency name. */
    private static String numero(long n) {
        if (n == 0) {
            return "CERO";
        }
        StringBuilder sb = new StringBuilder();
        // 10^18, the trillón group; a long holds at most 9 of them. The divisor drops by 10^6 per
        // group: 1_234_567 gives 1 for e == 1 ("UN MILLÓN") and 234_567 for e == 0.
        long divisor = 1_000_000_000_000_000_000L;
        for (int e = ESCALAS.length - 1; e >= 0; e--) {
            int grupo = (int) (n / divisor);
            n %= divisor;
            if (grupo > 0) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                if (e == 0) {
                    sb.append(seisCifras(grupo));
                } else if (grupo == 1) {
                    // A single million is "UN MILLÓN", never "UNO MILLÓN".
                    sb.append("UN ").append(ESCALAS[e][0]);
                } else {
                    sb.append(seisCifras(grupo)).append(' ').append(ESCALAS[e][1]);
                }
            }
            divisor /= 1_000_000;
        }
        return sb.toString();
    }

    private static String seisCifras(int n) {
        int miles = n / 1000;
        int resto = n % 1000;
        // 1000 is "MIL" alone; 21_000 is "VEINTIÚN MIL", because tresCifras already shortens 1 and
        // 21.
        String s = miles == 0 ? "" : miles == 1 ? "MIL" : tresCifras(miles) + " MIL";
        if (resto > 0) {
            s = (s.isEmpty() ? "" : s + " ") + tresCifras(resto);
        }
        return s;
    }

    private static String tresCifras(int n) {
        // Only exactly 100 is "CIEN"; 101 to 199 use "CIENTO".
        if (n == 100) {
            return "CIEN";
        }
        String c = CENTENAS[n / 100];
        int r = n % 100;
        String d;
        if (r < 30) {
            // 1 and 21 take the short form before a noun ("UN", "VEINTIÚN"); 0 maps to "", which
            // the trim removes.
            d = r == 1 ? "UN" : r == 21 ? "VEINTIÚN" : UNIDADES[r];
        } else {
            // 232: "DOSCIENTOS" + "TREINTA Y DOS"; 31 ends in "Y UN".
            d = DECENAS[r / 10] + (r % 10 == 0 ? "" : " Y " + (r % 10 == 1 ? "UN" : UNIDADES[r % 10]));
        }
        return (c + " " + d).trim();
    }
}

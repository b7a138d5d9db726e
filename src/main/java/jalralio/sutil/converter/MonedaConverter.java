package jalralio.sutil.converter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Locale;

import org.jdesktop.beansbinding.Converter;

/**
 * BigDecimal <-> currency text, e.g. "$ 1,234.50 MXN". The pattern is a DecimalFormat pattern
 * whose prefix and suffix (currency symbol and abbreviation) are taken literally; setFormato
 * changes the format of a converter that is already bound.
 */
public class MonedaConverter extends Converter<BigDecimal, String> {

    /**
     * Not final: setFormato replaces it.
     */
    private DecimalFormat format;

    public MonedaConverter() {
        setFormato("$ #,##0.00");
    }

    public MonedaConverter(String caracter, String abr) {
        // "$" and "MXN" give "'$ '#,##0.00' MXN'", which formats 1234.5 as "$ 1,234.50 MXN".
        setFormato(caracter + " #,##0.00 " + abr);
    }

    public void setFormato(String formato) {
        // US symbols: comma for grouping, dot for decimals, whatever the default locale.
        DecimalFormat df = new DecimalFormat(quote(formato), DecimalFormatSymbols.getInstance(Locale.US));
        // The parse returns BigDecimal, which keeps the cast below valid and avoids double
        // rounding.
        df.setParseBigDecimal(true);
        format = df;
    }

    @Override
    public String convertForward(BigDecimal value) {
        return format.format(value);
    }

    @Override
    public BigDecimal convertReverse(String value) {
        String s = value.trim();
        ParsePosition pp = new ParsePosition(0);
        Object n = format.parse(s, pp);
        // Accepted only when the whole text was used; anything left over goes to the fallback.
        if (n != null && pp.getIndex() == s.length()) {
            return (BigDecimal) n;
        }
        try {
            // Text without the symbol, such as "1,234.5" or "-5", is read as a plain number once
            // the commas are removed.
            return new BigDecimal(s.replace(",", ""));
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Cantidad no válida: " + value, ex);
        }
    }

    /** Quotes the literal text before and after the number part of the pattern. */
    static String quote(String formato) {
        // A pattern that already contains a quote is taken as it is.
        if (formato.indexOf('\'') >= 0) {
            return formato;
        }
        int ini = 0;
        // ini stops at the first '#' or '0'; a pattern without either is returned unchanged.
        while (ini < formato.length() && "#0".indexOf(formato.charAt(ini)) < 0) {
            ini++;
        }
        if (ini == formato.length()) {
            return formato;
        }
        int fin = ini;
        // "$ #,##0.00 MXN": ini 2, fin 10, so "$ " and " MXN" get quoted.
        while (fin < formato.length() && "#0,.".indexOf(formato.charAt(fin)) >= 0) {
            fin++;
        }
        return lit(formato.substring(0, ini)) + formato.substring(ini, fin) + lit(formato.substring(fin));
    }

    private static String lit(String s) {
        // An empty prefix or suffix stays empty; "''" would put a quote character into the text.
        return s.isEmpty() ? s : "'" + s + "'";
    }
}

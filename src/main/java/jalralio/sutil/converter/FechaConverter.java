/*
 * Converts between Date and text for Beans Binding. The constructor fixes one of two patterns, and
 * both directions use it.
 */
package jalralio.sutil.converter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdesktop.beansbinding.Converter;

/**
 * Date <-> text. Formato 1: "dd/MM/yyyy"; any other: "dd/MM/yyyy HH:mm:ss".
 */
public class FechaConverter extends Converter<Date, String> {

    private final String patron;

    public FechaConverter(int formato) {
        patron = formato == 1 ? "dd/MM/yyyy" : "dd/MM/yyyy HH:mm:ss";
    }

    @Override
    public String convertForward(Date value) {
        // A fresh SimpleDateFormat on each call, since that class keeps mutable state while it
        // formats and parses.
        return new SimpleDateFormat(patron).format(value);
    }

    @Override
    public Date convertReverse(String value) {
        try {
            // parse(String) reads from the start and ignores any text after the pattern. It is
            // lenient by default, so an out-of-range day rolls over into the next month.
            return new SimpleDateFormat(patron).parse(value.trim());
        } catch (ParseException ex) {
            throw new IllegalArgumentException("Fecha no válida: " + value, ex);
        }
    }
}

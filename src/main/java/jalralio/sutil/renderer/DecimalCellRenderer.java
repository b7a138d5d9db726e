/*
 * Right-aligned number cells with a fixed count of decimals. setDecimales can rebuild the pattern
 * at any time, and setValue formats any Number with it, showing other values as text and null as
 * empty.
 */
package jalralio.sutil.renderer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned number cell with a fixed number of decimals ("#,##0.00" for 2).
 */
public class DecimalCellRenderer extends DefaultTableCellRenderer {

    private DecimalFormat format;

    public DecimalCellRenderer() {
        this(2);
    }

    public DecimalCellRenderer(int decimales) {
        setHorizontalAlignment(SwingConstants.RIGHT);
        setDecimales(decimales);
    }

    /**
     * Zero or a negative count gives "#,##0", whole numbers only; 3 gives "#,##0.000".
     */
    public void setDecimales(int decimales) {
        StringBuilder p = new StringBuilder("#,##0");
        if (decimales > 0) {
            p.append('.');
            for (int i = 0; i < decimales; i++) {
                p.append('0');
            }
        }
        // US symbols keep the point as decimal separator and the comma for groups, whatever the
        // default locale.
        format = new DecimalFormat(p.toString(), DecimalFormatSymbols.getInstance(Locale.US));
    }

    @Override
    protected void setValue(Object value) {
        // Extra decimals are rounded half-even, DecimalFormat's default mode.
        setText(value instanceof Number ? format.format(value) : (value == null ? "" : value.toString()));
    }
}

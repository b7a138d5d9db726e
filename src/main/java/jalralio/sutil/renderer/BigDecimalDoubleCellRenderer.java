/*
 * Table cell renderer for quantities. Any Number goes through a pattern with comma grouping, a
 * point as decimal separator and up to four decimals; other values show their text, and null shows
 * as empty.
 */
package jalralio.sutil.renderer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Right-aligned quantity cell: a BigDecimal shown like a double, without trailing zeros
 * (2.0000 -> "2", 1.5000 -> "1.5", at most 4 decimals).
 */
public class BigDecimalDoubleCellRenderer extends DefaultTableCellRenderer {

    private final DecimalFormat format = new DecimalFormat("#,##0.####", DecimalFormatSymbols.getInstance(Locale.US));

    public BigDecimalDoubleCellRenderer() {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        // Grouping and trimming combine: 12345.5000 shows as "12,345.5" and 3.0000 as "3".
        setText(value instanceof Number ? format.format(value) : (value == null ? "" : value.toString()));
    }
}

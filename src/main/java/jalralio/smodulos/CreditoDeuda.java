package jalralio.smodulos;

import java.math.BigDecimal;

/**
 * What is still owed on a customer credit: total - abonado - the active credit notes applied.
 */
public class CreditoDeuda {

    /**
     * Held exactly as given, not clamped, so it may be negative.
     */
    private final BigDecimal deuda;

    public CreditoDeuda(BigDecimal deuda) {
        this.deuda = deuda;
    }

    public BigDecimal getDeuda() {
        return deuda;
    }
}

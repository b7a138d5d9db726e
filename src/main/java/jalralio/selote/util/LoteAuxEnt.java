/*
 * A plain holder: the lot is fixed at construction, while both quantities can be replaced through
 * setters. No method checks that cantidad stays within cantMaxima or that either quantity is
 * non-null.
 */
package jalralio.selote.util;

import java.math.BigDecimal;

import jalralio.smodulos.jpa.Lote;

/**
 * One lot offered in DLoteManualEnt: the quantity chosen for it and the most it can take.
 */
public class LoteAuxEnt {

    private Lote lote;
    private BigDecimal cantidad;
    private BigDecimal cantMaxima;

    /**
     * Stores the three values as given, with no validation.
     */
    public LoteAuxEnt(Lote lote, BigDecimal cantidad, BigDecimal cantMaxima) {
        this.lote = lote;
        this.cantidad = cantidad;
        this.cantMaxima = cantMaxima;
    }

    public Lote getLote() {
        return lote;
    }

    public BigDecimal getCantidad() {
        return cantidad;
    }

    public void setCantidad(BigDecimal cantidad) {
        this.cantidad = cantidad;
    }

    public BigDecimal getCantMaxima() {
        return cantMaxima;
    }

    public void setCantMaxima(BigDecimal cantMaxima) {
        this.cantMaxima = cantMaxima;
    }
}

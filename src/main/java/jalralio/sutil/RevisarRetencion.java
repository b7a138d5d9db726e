package jalralio.sutil;

import java.util.Objects;

/**
 * Per source sale: whether any of its credited lines carries a retained tax (detalleRet) and
 * whether the sale itself withheld an amount (ventaRet). Equal by sale id, so a list holds one
 * entry per sale.
 */
public class RevisarRetencion {

    /**
     * Final: it is the only field in equals and hashCode. Two entries with a null venId are equal.
     */
    private final Integer venId;
    private boolean detalleRet;
    private boolean ventaRet;

    public RevisarRetencion(Integer venId, boolean detalleRet, boolean ventaRet) {
        this.venId = venId;
        this.detalleRet = detalleRet;
        this.ventaRet = ventaRet;
    }

    public boolean isDetalleRet() {
        return detalleRet;
    }

    /**
     * The flags are outside equals and hashCode, so changing them keeps an entry in its place in a
     * HashSet.
     */
    public void setDetalleRet(boolean detalleRet) {
        this.detalleRet = detalleRet;
    }

    public boolean isVentaRet() {
        return ventaRet;
    }

    public void setVentaRet(boolean ventaRet) {
        this.ventaRet = ventaRet;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RevisarRetencion && Objects.equals(venId, ((RevisarRetencion) o).venId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(venId);
    }
}

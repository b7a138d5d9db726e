/*
 * Per-sale tax total keyed by the pair of sale and tax ids in VentaImpPK; the two many-to-one
 * fields reuse the key's columns to expose the related Venta and Impuesto, and equality compares
 * the whole key.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Tax total of a sale. */
@Entity
@Table(name = "ventaimp")
public class VentaImp implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private VentaImpPK ventaImpPK;
    /**
     * insertable and updatable are false because the embedded key already writes venId and impId;
     * these joins only read the related rows, so changing them here does not change the stored
     * ids.
     */
    @ManyToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;
    @ManyToOne
    @JoinColumn(name = "impId", referencedColumnName = "impId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Impuesto impuesto;
    @Column(precision = 20, scale = 2)
    private BigDecimal total;

    public VentaImp() {
    }

    public Venta getVenta() { return venta; }
    public Impuesto getImpuesto() { return impuesto; }
    public BigDecimal getTotal() { return total; }

    @Override
    public int hashCode() {
        // With a key present, two rows match only when both venId and impId agree, using
        // VentaImpPK's own hash and equals.
        return ventaImpPK != null ? ventaImpPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VentaImp)) {
            return false;
        }
        VentaImp other = (VentaImp) o;
        return ventaImpPK != null ? ventaImpPK.equals(other.ventaImpPK) : this == other;
    }
}

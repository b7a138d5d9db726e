/*
 * Maps one row of detallevlote, recording how much of a sale line was drawn from one lot. The
 * sale, article and lot ids live in the embedded key. The DetalleV and Lote associations read
 * those same columns without writing them, so only the key sets them, and cantidad is the one
 * value column. Equality and hashing follow the key, falling back to identity before one is set.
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
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Quantity of a sale line taken from a lot. */
@Entity
@Table(name = "detallevlote")
public class DetalleVLote implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private DetalleVLotePK detalleVLotePK;
    /**
     * Joins on venId and artId together, the same two column names that make up DetalleVPK.
     */
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetalleV detalleV;
    @ManyToOne
    @JoinColumn(name = "lotId", referencedColumnName = "lotId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Lote lote;
    /**
     * Six decimals, the same precision and scale as the stock fields exisInicial and exisActual in
     * Lote, so quantities drawn and stock held line up digit for digit.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal cantidad;

    public DetalleVLote() {
    }

    public DetalleV getDetalleV() { return detalleV; }
    public Lote getLote() { return lote; }
    public BigDecimal getCantidad() { return cantidad; }

    @Override
    public int hashCode() {
        return detalleVLotePK != null ? detalleVLotePK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleVLote)) {
            return false;
        }
        DetalleVLote other = (DetalleVLote) o;
        return detalleVLotePK != null ? detalleVLotePK.equals(other.detalleVLotePK) : this == other;
    }
}

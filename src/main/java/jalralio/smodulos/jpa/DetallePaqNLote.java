/*
 * Maps a row of detallepaqnlote: a cantidad tied to one lot, keyed by the four DetallePaqN key
 * parts plus lotId. It can be saved through the cascading list on DetallePaqN. The stored links to
 * both the parent and the lot come only from the key, so the key must agree with both.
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

/** Quantity of a returned package component put into a lot. */
@Entity
@Table(name = "detallepaqnlote")
public class DetallePaqNLote implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private DetallePaqNLotePK detallePaqNLotePK;
    /**
     * The four columns are shared with the key, so this link is read-only. With no setter, a newly
     * built instance keeps this field null until it is reloaded.
     */
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", insertable = false, updatable = false),
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "paquete", referencedColumnName = "paquete", insertable = false, updatable = false),
        @JoinColumn(name = "articulo", referencedColumnName = "articulo", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetallePaqN detallePaqN;
    @ManyToOne
    @JoinColumn(name = "lotId", referencedColumnName = "lotId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Lote lote;
    @Column(precision = 20, scale = 6)
    private BigDecimal cantidad;

    public DetallePaqNLote() {
    }

    /**
     * Leaves detallePaqN and lote null. For example, key (10, 20, 30, 40, 5) links to the
     * DetallePaqN keyed (10, 20, 30, 40) and to lotId 5.
     */
    public DetallePaqNLote(DetallePaqNLotePK detallePaqNLotePK, BigDecimal cantidad) {
        this.detallePaqNLotePK = detallePaqNLotePK;
        this.cantidad = cantidad;
    }

    public Lote getLote() { return lote; }
    /**
     * Sets only the in-memory lot; the stored lotId comes from the key, so a differing Lote is not
     * saved.
     */
    public void setLote(Lote lote) { this.lote = lote; }
    public BigDecimal getCantidad() { return cantidad; }
    public void setCantidad(BigDecimal cantidad) { this.cantidad = cantidad; }

    @Override
    public int hashCode() {
        return detallePaqNLotePK != null ? detallePaqNLotePK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePaqNLote)) {
            return false;
        }
        DetallePaqNLote other = (DetallePaqNLote) o;
        return detallePaqNLotePK != null ? detallePaqNLotePK.equals(other.detallePaqNLotePK) : this == other;
    }
}

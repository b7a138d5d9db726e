/*
 * Maps one row of table detallenlote: a cantidad tied to a four-part key. The key's first three
 * parts also select a DetalleN row, and its last part selects a Lote. Both associations are
 * read-only views over columns that the embedded key already writes, so the stored link columns
 * come only from the key given to setDetalleNLotePK. Equality and hashing follow that key.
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

/** Quantity of a credit-note line returned into a lot. */
@Entity
@Table(name = "detallenlote")
public class DetalleNLote implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private DetalleNLotePK detalleNLotePK;
    /**
     * Joins on the ncrId, venId and artId columns, which belong to the embedded key, so the link
     * is neither inserted nor updated from here, and no database foreign key is declared. The
     * field has no accessor, so only the provider fills it, on load.
     */
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", insertable = false, updatable = false),
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetalleN detalleN;
    @ManyToOne
    @JoinColumn(name = "lotId", referencedColumnName = "lotId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Lote lote;
    @Column(precision = 20, scale = 6)
    private BigDecimal cantidad;

    public DetalleNLote() {
    }

    public void setDetalleNLotePK(DetalleNLotePK detalleNLotePK) { this.detalleNLotePK = detalleNLotePK; }
    public Lote getLote() { return lote; }
    public void setLote(Lote lote) { this.lote = lote; }
    public BigDecimal getCantidad() { return cantidad; }
    public void setCantidad(BigDecimal cantidad) { this.cantidad = cantidad; }

    @Override
    public int hashCode() {
        // With no key the hash is the identity hash; once a key is set it becomes the key's hash.
        // Set the key before putting the entity in a hash-based set or map.
        return detalleNLotePK != null ? detalleNLotePK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleNLote)) {
            return false;
        }
        DetalleNLote other = (DetalleNLote) o;
        return detalleNLotePK != null ? detalleNLotePK.equals(other.detalleNLotePK) : this == other;
    }
}

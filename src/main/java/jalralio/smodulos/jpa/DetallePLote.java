/*
 * Maps a row of detalleplote: a cantidad for one lot, keyed by the three DetalleP key parts plus
 * lotId. Both associations reuse key columns and are read-only. The class has no setters, so an
 * instance carries values only after the provider loads it. Equality and hashing follow the key.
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

/** Quantity of a package component taken from a lot. */
@Entity
@Table(name = "detalleplote")
public class DetallePLote implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private DetallePLotePK detallePLotePK;
    /**
     * Matches on venId, paquete and articulo. The rows sharing those three values with a DetalleP
     * make up that DetalleP's detallePLoteList.
     */
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "paquete", referencedColumnName = "paquete", insertable = false, updatable = false),
        @JoinColumn(name = "articulo", referencedColumnName = "articulo", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetalleP detalleP;
    @ManyToOne
    @JoinColumn(name = "lotId", referencedColumnName = "lotId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Lote lote;
    @Column(precision = 20, scale = 6)
    private BigDecimal cantidad;

    public DetallePLote() {
    }

    public Lote getLote() { return lote; }
    public BigDecimal getCantidad() { return cantidad; }

    @Override
    public int hashCode() {
        // An instance without a key hashes by identity and is equal only to itself.
        return detallePLotePK != null ? detallePLotePK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePLote)) {
            return false;
        }
        DetallePLote other = (DetallePLote) o;
        return detallePLotePK != null ? detallePLotePK.equals(other.detallePLotePK) : this == other;
    }
}

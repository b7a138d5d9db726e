/*
 * Maps one row of detallevimpuesto, tying a sale line to one tax through a three-part embedded
 * key. Both associations reuse the key's columns with insertable and updatable set to false. The
 * key is therefore the only thing that writes venId, artId and impId, and detalleV and impuesto1
 * are loaded views of those values. Equality and hashing follow the key.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.ConstraintMode;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** A tax applied to a sale line (impuesto1 is the tax). */
@Entity
@Table(name = "detallevimpuesto")
public class DetalleVImpuesto implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Holds venId, artId and impId, and is the only writable source for those three columns.
     */
    @EmbeddedId
    private DetalleVImpuestoPK detalleVImpuestoPK;
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetalleV detalleV;
    @ManyToOne
    @JoinColumn(name = "impId", referencedColumnName = "impId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Impuesto impuesto1;

    public DetalleVImpuesto() {
    }

    public DetalleV getDetalleV() { return detalleV; }
    public Impuesto getImpuesto1() { return impuesto1; }
    /**
     * Because impId's join column is read-only, replacing impuesto1 does not change the stored
     * tax; only a different key does.
     */
    public void setImpuesto1(Impuesto impuesto1) { this.impuesto1 = impuesto1; }

    @Override
    public int hashCode() {
        // An instance without a key hashes by identity, so two unsaved instances stay distinct in
        // a hash set.
        return detalleVImpuestoPK != null ? detalleVImpuestoPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleVImpuesto)) {
            return false;
        }
        DetalleVImpuesto other = (DetalleVImpuesto) o;
        return detalleVImpuestoPK != null ? detalleVImpuestoPK.equals(other.detalleVImpuestoPK) : this == other;
    }
}

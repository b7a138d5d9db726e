/*
 * Delivery-note entity tied one-to-one to a sale through the venId column; identity is the
 * generated remId, and before the row is saved (remId null) an instance equals only itself.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/** Delivery note (remision) of a sale. */
@Entity
@Table(name = "remision")
public class Remision implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Assigned by the database identity column on insert, so it is null until then.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer remId;
    private Long folio;
    /**
     * Owning side of the link: this table's venId column stores the sale, while Venta.remision
     * maps back with mappedBy; NO_CONSTRAINT means no foreign key constraint is generated for the
     * column.
     */
    @OneToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;

    public Remision() {
    }

    public Integer getRemId() { return remId; }
    public Long getFolio() { return folio; }
    public Venta getVenta() { return venta; }

    @Override
    public int hashCode() {
        return remId != null ? remId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Remision)) {
            return false;
        }
        Remision other = (Remision) o;
        return remId != null ? remId.equals(other.remId) : this == other;
    }
}

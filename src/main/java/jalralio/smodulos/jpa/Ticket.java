/*
 * Sale-ticket entity holding a folio and a one-to-one link to its sale via the venId column;
 * equality rests on the generated tckId, with object identity standing in while the row is
 * unsaved.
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

/** Ticket of a sale. */
@Entity
@Table(name = "ticket")
public class Ticket implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer tckId;
    private Long folio;
    /**
     * Owning side: the ticket table's venId column holds the sale and Venta.ticket reads it back
     * through mappedBy; no foreign key constraint is generated for the column.
     */
    @OneToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;

    public Ticket() {
    }

    public Integer getTckId() { return tckId; }
    public Long getFolio() { return folio; }
    public Venta getVenta() { return venta; }

    @Override
    public int hashCode() {
        return tckId != null ? tckId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Ticket)) {
            return false;
        }
        Ticket other = (Ticket) o;
        return tckId != null ? tckId.equals(other.tckId) : this == other;
    }
}

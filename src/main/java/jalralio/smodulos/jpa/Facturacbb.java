/*
 * Maps a row of facturacbb: an identity id and the sales it covers, on top of the shared invoice
 * columns from FacturaBase. The link to sales is stored in facturacbbventa, keyed by fcbId and
 * venId, with no foreign keys generated. getVentaList hands back the live field, so adding or
 * removing sales there changes the join rows on flush. Equality and hashing use fcbId once
 * assigned.
 */
package jalralio.smodulos.jpa;

import java.util.ArrayList;
import java.util.List;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

/** Invoice with CBB (QR) code. ventaList = the sales it invoices. */
@Entity
@Table(name = "facturacbb")
public class Facturacbb extends FacturaBase {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer fcbId;
    @ManyToMany
    @JoinTable(name = "facturacbbventa",
        joinColumns = @JoinColumn(name = "fcbId", referencedColumnName = "fcbId"),
        inverseJoinColumns = @JoinColumn(name = "venId", referencedColumnName = "venId"),
        foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT), inverseForeignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private List<Venta> ventaList = new ArrayList<>();

    public Facturacbb() {
    }

    public Integer getFcbId() { return fcbId; }
    @Override
    public List<Venta> getVentaList() { return ventaList; }

    @Override
    public int hashCode() {
        // While fcbId is null the identity hash keeps unsaved invoices apart.
        return fcbId != null ? fcbId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Facturacbb)) {
            return false;
        }
        Facturacbb other = (Facturacbb) o;
        return fcbId != null ? fcbId.equals(other.fcbId) : this == other;
    }
}

/*
 * Maps a row of facturacfdi, adding an identity id and its covered sales to the columns shared
 * through FacturaBase. Sales are linked through the facturacfdiventa join table on fcfId and
 * venId, and no foreign keys are generated. getVentaList returns the field itself, so callers edit
 * the same list the provider persists. Equality and hashing follow fcfId, falling back to identity
 * before insert.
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

/** Electronic invoice (CFDI). ventaList = the sales it invoices. */
@Entity
@Table(name = "facturacfdi")
public class Facturacfdi extends FacturaBase {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer fcfId;
    @ManyToMany
    @JoinTable(name = "facturacfdiventa",
        joinColumns = @JoinColumn(name = "fcfId", referencedColumnName = "fcfId"),
        inverseJoinColumns = @JoinColumn(name = "venId", referencedColumnName = "venId"),
        foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT), inverseForeignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private List<Venta> ventaList = new ArrayList<>();

    public Facturacfdi() {
    }

    public Integer getFcfId() { return fcfId; }
    @Override
    public List<Venta> getVentaList() { return ventaList; }

    @Override
    public int hashCode() {
        // An unsaved invoice has a null fcfId and so hashes by identity.
        return fcfId != null ? fcfId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Facturacfdi)) {
            return false;
        }
        Facturacfdi other = (Facturacfdi) o;
        return fcfId != null ? fcfId.equals(other.fcfId) : this == other;
    }
}

/*
 * Maps a row of factura, adding an identity id and the invoiced sales to the columns inherited
 * from FacturaBase. The sales link lives in the facturaventa join table on facId and venId, with
 * no foreign keys generated. getVentaList returns the field itself, not a copy, so edits to the
 * list are what the provider writes to that table. Equality and hashing use facId once assigned.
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

/** Invoice (printed). ventaList = the sales it invoices. */
@Entity
@Table(name = "factura")
public class Factura extends FacturaBase {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer facId;
    @ManyToMany
    @JoinTable(name = "facturaventa",
        joinColumns = @JoinColumn(name = "facId", referencedColumnName = "facId"),
        inverseJoinColumns = @JoinColumn(name = "venId", referencedColumnName = "venId"),
        foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT), inverseForeignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private List<Venta> ventaList = new ArrayList<>();

    public Factura() {
    }

    public Integer getFacId() { return facId; }
    @Override
    public List<Venta> getVentaList() { return ventaList; }

    @Override
    public int hashCode() {
        // Before insert facId is null, so two new invoices are never equal even with identical
        // contents.
        return facId != null ? facId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Factura)) {
            return false;
        }
        Factura other = (Factura) o;
        return facId != null ? facId.equals(other.facId) : this == other;
    }
}

/*
 * Maps a sale-note row that holds a numeric folio and a one-to-one link to a sale through venId.
 * It offers getters only, so its values come from rows that JPA loads. Equality follows notId, or
 * object identity while notId is null.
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

/** Sale note of a sale. */
@Entity
@Table(name = "nota")
public class Nota implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer notId;
    private Long folio;
    /**
     * The join reads venId from this row, and schema generation adds no foreign key for it.
     */
    @OneToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;

    public Nota() {
    }

    public Integer getNotId() { return notId; }
    public Long getFolio() { return folio; }
    public Venta getVenta() { return venta; }

    @Override
    public int hashCode() {
        return notId != null ? notId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Nota)) {
            return false;
        }
        Nota other = (Nota) o;
        return notId != null ? notId.equals(other.notId) : this == other;
    }
}

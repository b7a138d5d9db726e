/*
 * Entity whose only persisted field is the generated srpId; equals and hashCode compare that id,
 * falling back to object identity while it is still null, so two unsaved instances are never
 * equal.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Service/recharge data of an article; the note screen only checks that an article has one. */
@Entity
@Table(name = "serviciorpm")
public class ServicioRpm implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Filled by the database identity column when the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer srpId;

    public ServicioRpm() {
    }

    public Integer getSrpId() { return srpId; }

    @Override
    public int hashCode() {
        return srpId != null ? srpId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ServicioRpm)) {
            return false;
        }
        ServicioRpm other = (ServicioRpm) o;
        return srpId != null ? srpId.equals(other.srpId) : this == other;
    }
}

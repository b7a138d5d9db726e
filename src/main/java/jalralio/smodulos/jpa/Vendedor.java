/*
 * Seller entity with a generated vndId, a name and an integer status; identity for equals and
 * hashCode is vndId, or the object itself while that id is still null.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Seller. */
@Entity
@Table(name = "vendedor")
public class Vendedor implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer vndId;
    private String nombre;
    /**
     * Primitive int column, so it reads as 0 on a new instance rather than null.
     */
    private int status;

    public Vendedor() {
    }

    public Integer getVndId() { return vndId; }
    public String getNombre() { return nombre; }
    public int getStatus() { return status; }

    @Override
    public int hashCode() {
        return vndId != null ? vndId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vendedor)) {
            return false;
        }
        Vendedor other = (Vendedor) o;
        return vndId != null ? vndId.equals(other.vndId) : this == other;
    }
}

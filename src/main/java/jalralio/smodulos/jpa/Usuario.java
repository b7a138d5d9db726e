/*
 * User entity with a generated usuId and a name; equals and hashCode use usuId, and before
 * insertion, when it is null, an instance is equal only to itself.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** User of the point of sale (the session user writes the history). */
@Entity
@Table(name = "usuario")
public class Usuario implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Set by the database identity column on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer usuId;
    /**
     * An ordinary string column with no default, so it is null on a fresh instance.
     */
    private String nombre;

    public Usuario() {
    }

    public Integer getUsuId() { return usuId; }
    public String getNombre() { return nombre; }

    @Override
    public int hashCode() {
        return usuId != null ? usuId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Usuario)) {
            return false;
        }
        Usuario other = (Usuario) o;
        return usuId != null ? usuId.equals(other.usuId) : this == other;
    }
}

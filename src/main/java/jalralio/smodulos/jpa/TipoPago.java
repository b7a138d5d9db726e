/*
 * Payment-type entity with a generated tpaId and a name; equality and hashing use tpaId, so two
 * loaded rows with the same id are equal, while an unsaved instance equals only itself.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Payment type: 1 efectivo, 2 cheque, 4 transferencia, 5 vales, 6 tarjeta. */
@Entity
@Table(name = "tipopago")
public class TipoPago implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Generated by the database identity column; null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer tpaId;
    private String nombre;

    public TipoPago() {
    }

    public Integer getTpaId() { return tpaId; }
    public String getNombre() { return nombre; }

    @Override
    public int hashCode() {
        return tpaId != null ? tpaId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TipoPago)) {
            return false;
        }
        TipoPago other = (TipoPago) o;
        return tpaId != null ? tpaId.equals(other.tpaId) : this == other;
    }
}

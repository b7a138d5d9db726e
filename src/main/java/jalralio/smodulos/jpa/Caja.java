/*
 * JPA entity for a cash register. saldo is the only field that can be changed from Java, and
 * equality follows cajId once it has been generated.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Cash register; saldo is the cash it holds. */
@Entity
@Table(name = "caja")
public class Caja implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer cajId;
    private String nombre;
    /**
     * Precision 20 with scale 2 allows up to 18 integer digits and two decimals.
     */
    @Column(precision = 20, scale = 2)
    private BigDecimal saldo;

    public Caja() {
    }

    public Integer getCajId() { return cajId; }
    public String getNombre() { return nombre; }
    public BigDecimal getSaldo() { return saldo; }
    public void setSaldo(BigDecimal saldo) { this.saldo = saldo; }

    @Override
    public int hashCode() {
        // An unsaved register hashes by identity, so two new Caja objects are never equal to each
        // other.
        return cajId != null ? cajId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Caja)) {
            return false;
        }
        Caja other = (Caja) o;
        return cajId != null ? cajId.equals(other.cajId) : this == other;
    }
}

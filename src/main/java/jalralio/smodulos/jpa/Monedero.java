/*
 * Maps one row of the monedero table to a wallet tied to one client through a one-to-one link on
 * cliId, with the balance kept as a String. Equality and hashing follow the generated mdrId once
 * it exists, and object identity before that.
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

/** Electronic wallet of a client; saldo is encrypted with the client id. */
@Entity
@Table(name = "monedero")
public class Monedero implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer mdrId;
    /**
     * The class has only a getter for cliente and no setter. NO_CONSTRAINT keeps schema generation
     * from adding a foreign key on cliId.
     */
    @OneToOne
    @JoinColumn(name = "cliId", referencedColumnName = "cliId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Cliente cliente;
    private String saldo;

    public Monedero() {
    }

    public Integer getMdrId() { return mdrId; }
    public Cliente getCliente() { return cliente; }
    public String getSaldo() { return saldo; }
    public void setSaldo(String saldo) { this.saldo = saldo; }

    @Override
    public int hashCode() {
        return mdrId != null ? mdrId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Monedero)) {
            return false;
        }
        Monedero other = (Monedero) o;
        return mdrId != null ? mdrId.equals(other.mdrId) : this == other;
    }
}

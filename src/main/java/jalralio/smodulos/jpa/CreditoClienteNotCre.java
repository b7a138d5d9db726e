/*
 * JPA entity linking a client credit to a credit note, with the amount the note pays and a status.
 * The embedded key holds both ids. The two ManyToOne fields map the same columns as read-only, so
 * the key alone decides what is written. The relations are filled only when the row is read back.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Payment of a client credit with a credit note; status 1 = active. */
@Entity
@Table(name = "creditoclientenotcre")
public class CreditoClienteNotCre implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private CreditoClienteNotCrePK creditoClienteNotCrePK;
    @ManyToOne
    @JoinColumn(name = "cclId", referencedColumnName = "cclId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private CreditoCliente creditoCliente;
    @ManyToOne
    @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NotaCredito notaCredito;
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    private int status;

    public CreditoClienteNotCre() {
    }

    /**
     * The key must already hold both ids. creditoCliente and notaCredito stay null on a new
     * object, and neither is written.
     */
    public CreditoClienteNotCre(CreditoClienteNotCrePK creditoClienteNotCrePK, BigDecimal total, int status) {
        this.creditoClienteNotCrePK = creditoClienteNotCrePK;
        this.total = total;
        this.status = status;
    }

    public NotaCredito getNotaCredito() { return notaCredito; }
    public BigDecimal getTotal() { return total; }
    public int getStatus() { return status; }

    @Override
    public int hashCode() {
        // The hash follows the key, whose own hash is built from both ids, and falls back to
        // identity when the key is null.
        return creditoClienteNotCrePK != null ? creditoClienteNotCrePK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CreditoClienteNotCre)) {
            return false;
        }
        CreditoClienteNotCre other = (CreditoClienteNotCre) o;
        return creditoClienteNotCrePK != null ? creditoClienteNotCrePK.equals(other.creditoClienteNotCrePK) : this == other;
    }
}

/*
 * Maps the refund of a credit note for one payment type, storing the amount in pesos and in the
 * note currency under an embedded key. The key is not generated and is set through its own setter.
 * The two links only read their columns. Equality follows the key, or object identity while the
 * key is null.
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

/** Refund of a credit note by payment type (total in pesos, monTotal in the note currency). */
@Entity
@Table(name = "notacreditotipopago")
public class NotaCreditoTipoPago implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private NotaCreditoTipoPagoPK notaCreditoTipoPagoPK;
    /**
     * These links are not insertable or updatable, so they never write ncrId or tpaId. The stored
     * columns come from whatever the embedded key maps, and setNotaCredito or setTipoPago affect
     * only the loaded object.
     */
    @ManyToOne
    @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NotaCredito notaCredito;
    @ManyToOne
    @JoinColumn(name = "tpaId", referencedColumnName = "tpaId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private TipoPago tipoPago;
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    @Column(precision = 20, scale = 2)
    private BigDecimal monTotal;

    public NotaCreditoTipoPago() {
    }

    /**
     * There is no getter for the key. After this call the key is reached only through equals,
     * hashCode and JPA.
     */
    public void setNotaCreditoTipoPagoPK(NotaCreditoTipoPagoPK notaCreditoTipoPagoPK) { this.notaCreditoTipoPagoPK = notaCreditoTipoPagoPK; }
    public NotaCredito getNotaCredito() { return notaCredito; }
    public void setNotaCredito(NotaCredito notaCredito) { this.notaCredito = notaCredito; }
    public TipoPago getTipoPago() { return tipoPago; }
    public void setTipoPago(TipoPago tipoPago) { this.tipoPago = tipoPago; }
    public BigDecimal getTotal() { return total; }
    public void setTotal(BigDecimal total) { this.total = total; }
    public BigDecimal getMonTotal() { return monTotal; }
    public void setMonTotal(BigDecimal monTotal) { this.monTotal = monTotal; }

    @Override
    public int hashCode() {
        return notaCreditoTipoPagoPK != null ? notaCreditoTipoPagoPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotaCreditoTipoPago)) {
            return false;
        }
        NotaCreditoTipoPago other = (NotaCreditoTipoPago) o;
        return notaCreditoTipoPagoPK != null ? notaCreditoTipoPagoPK.equals(other.notaCreditoTipoPagoPK) : this == other;
    }
}

/*
 * Maps one tax line of a credit note under an embedded key made of the note and the tax. Each line
 * stores the taxed base, the tax amount, a printed name, a rate, a tras flag, a print order, and
 * the same two amounts in the note currency. The two many-to-one links are read-only views of the
 * key columns, so the key decides which note and tax the row belongs to. Equality and hashing
 * follow the key, or object identity when it is null.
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

/** Tax total of a credit note; valor = rate in percent, nombre = printed name ("RET. " for retained). */
@Entity
@Table(name = "notacreditoimp")
public class NotaCreditoImp implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private NotaCreditoImpPK notaCreditoImpPK;
    /**
     * insertable and updatable are false because the embedded key also maps ncrId and impId.
     * setNotaCredito and setImpuesto change only the in-memory object, not the stored key.
     */
    @ManyToOne
    @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NotaCredito notaCredito;
    @ManyToOne
    @JoinColumn(name = "impId", referencedColumnName = "impId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Impuesto impuesto;
    @Column(precision = 20, scale = 2)
    private BigDecimal subtotal;
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    private String nombre;
    /**
     * The rate uses scale 6, for example 16.000000 for a 16 percent tax. The class does not
     * compute total from subtotal and valor.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal valor;
    private boolean tras;
    private int orden;
    @Column(precision = 20, scale = 2)
    private BigDecimal monSubtotal;
    @Column(precision = 20, scale = 2)
    private BigDecimal monTotal;

    public NotaCreditoImp() {
    }

    /**
     * monSubtotal and monTotal are not parameters and stay null until their setters run. The key
     * must carry real ncrId and impId values, since nothing generates them.
     */
    public NotaCreditoImp(NotaCreditoImpPK notaCreditoImpPK, BigDecimal subtotal, BigDecimal total, String nombre, BigDecimal valor, boolean tras, int orden) {
        this.notaCreditoImpPK = notaCreditoImpPK;
        this.subtotal = subtotal;
        this.total = total;
        this.nombre = nombre;
        this.valor = valor;
        this.tras = tras;
        this.orden = orden;
    }

    public NotaCredito getNotaCredito() { return notaCredito; }
    public void setNotaCredito(NotaCredito notaCredito) { this.notaCredito = notaCredito; }
    public Impuesto getImpuesto() { return impuesto; }
    public void setImpuesto(Impuesto impuesto) { this.impuesto = impuesto; }
    public BigDecimal getSubtotal() { return subtotal; }
    public void setSubtotal(BigDecimal subtotal) { this.subtotal = subtotal; }
    public BigDecimal getTotal() { return total; }
    public void setTotal(BigDecimal total) { this.total = total; }
    public String getNombre() { return nombre; }
    public BigDecimal getValor() { return valor; }
    public boolean getTras() { return tras; }
    public int getOrden() { return orden; }
    public BigDecimal getMonSubtotal() { return monSubtotal; }
    public void setMonSubtotal(BigDecimal monSubtotal) { this.monSubtotal = monSubtotal; }
    public BigDecimal getMonTotal() { return monTotal; }
    public void setMonTotal(BigDecimal monTotal) { this.monTotal = monTotal; }

    @Override
    public int hashCode() {
        return notaCreditoImpPK != null ? notaCreditoImpPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotaCreditoImp)) {
            return false;
        }
        NotaCreditoImp other = (NotaCreditoImp) o;
        return notaCreditoImpPK != null ? notaCreditoImpPK.equals(other.notaCreditoImpPK) : this == other;
    }
}

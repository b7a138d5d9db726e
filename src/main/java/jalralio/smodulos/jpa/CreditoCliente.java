/*
 * JPA entity for a client's credit sale, linked to its sale, its client and the credit-note
 * payments applied to it. Only status has a setter, so the amounts cannot be changed through this
 * class. The list of note payments is the inverse side of CreditoClienteNotCre's link. Those rows
 * are stored through their own key, not through this list.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/** Credit sale: status 1 = open, 2 = paid; abonado = paid outside credit notes. */
@Entity
@Table(name = "creditocliente")
public class CreditoCliente implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer cclId;
    /**
     * Owning side of the link: venId is written from this field. NO_CONSTRAINT keeps a database
     * foreign key from being generated.
     */
    @ManyToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;
    /**
     * cliId is written from this field, and no database foreign key is generated for it.
     */
    @ManyToOne
    @JoinColumn(name = "cliId", referencedColumnName = "cliId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Cliente cliente;
    /**
     * total and abonado keep two decimals, the same scale as Caja.saldo.
     */
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    @Column(precision = 20, scale = 2)
    private BigDecimal abonado;
    private int status;
    /**
     * mappedBy names CreditoClienteNotCre.creditoCliente, so adding to this list stores nothing.
     * The list starts empty, so it can be iterated on a new credit.
     */
    @OneToMany(mappedBy = "creditoCliente")
    private List<CreditoClienteNotCre> creditoClienteNotCreList = new ArrayList<>();

    public CreditoCliente() {
    }

    public Integer getCclId() { return cclId; }
    public Venta getVenta() { return venta; }
    public Cliente getCliente() { return cliente; }
    public BigDecimal getTotal() { return total; }
    public BigDecimal getAbonado() { return abonado; }
    public int getStatus() { return status; }
    /**
     * setStatus is the only setter. A change on a managed instance is written at the next flush.
     */
    public void setStatus(int status) { this.status = status; }
    public List<CreditoClienteNotCre> getCreditoClienteNotCreList() { return creditoClienteNotCreList; }

    @Override
    public int hashCode() {
        // The hash is identity-based until cclId is generated, then follows the id.
        return cclId != null ? cclId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CreditoCliente)) {
            return false;
        }
        CreditoCliente other = (CreditoCliente) o;
        return cclId != null ? cclId.equals(other.cclId) : this == other;
    }
}

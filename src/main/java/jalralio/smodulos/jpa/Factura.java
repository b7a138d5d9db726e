package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Invoice (printed). ventaList = the sales it invoices. */
@Entity
@Table(name = "factura")
public class Factura implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer facId;
    private String serie;
    private Long folio;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    @Column(precision = 20, scale = 2)
    private BigDecimal monTotal;
    @Column(precision = 20, scale = 6)
    private BigDecimal tipoCambio;
    @ManyToOne
    @JoinColumn(name = "monId", referencedColumnName = "monId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Moneda moneda;
    @ManyToOne
    @JoinColumn(name = "cliId", referencedColumnName = "cliId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Cliente cliente;
    private int decimales;
    private boolean porPeriodo;
    private int status;
    @ManyToMany
    @JoinTable(name = "facturaventa",
        joinColumns = @JoinColumn(name = "facId", referencedColumnName = "facId"),
        inverseJoinColumns = @JoinColumn(name = "venId", referencedColumnName = "venId"),
        foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT), inverseForeignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private List<Venta> ventaList = new ArrayList<>();

    public Factura() {
    }

    public Integer getFacId() { return facId; }
    public String getSerie() { return serie; }
    public Long getFolio() { return folio; }
    public Date getFecha() { return fecha; }
    public BigDecimal getTotal() { return total; }
    public BigDecimal getMonTotal() { return monTotal; }
    public BigDecimal getTipoCambio() { return tipoCambio; }
    public Moneda getMoneda() { return moneda; }
    public Cliente getCliente() { return cliente; }
    public int getDecimales() { return decimales; }
    public boolean getPorPeriodo() { return porPeriodo; }
    public int getStatus() { return status; }
    public List<Venta> getVentaList() { return ventaList; }

    @Override
    public int hashCode() {
        return facId != null ? facId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Factura)) {
            return false;
        }
        Factura other = (Factura) o;
        return facId != null ? facId.equals(other.facId) : this == other;
    }
}

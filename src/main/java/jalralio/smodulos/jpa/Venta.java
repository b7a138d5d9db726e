/*
 * Sale entity: it stores the date, two totals and an exchange rate, links to currency, client and
 * seller, and exposes the documents and detail rows that point back to it. Every collection and
 * one-to-one link here is an inverse side, so the related entities own the columns; the lists
 * start empty, so their getters return empty lists rather than null on a new instance. Equality
 * follows the generated venId, or object identity before insertion.
 */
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
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Sale. Its document is a ticket, remision or nota; invoices reach it through their ventaList. */
@Entity
@Table(name = "venta")
public class Venta implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer venId;
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    /**
     * Stored with precision 20 and scale 2, as is monTotal; the exchange rate below keeps scale 6.
     */
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    @Column(precision = 20, scale = 2)
    private BigDecimal monTotal;
    @Column(precision = 20, scale = 6)
    private BigDecimal tipoCambio;
    /**
     * The three many-to-one links own their join columns (monId, cliId, vndId) in the venta table,
     * and NO_CONSTRAINT means no foreign key constraint is generated for them.
     */
    @ManyToOne
    @JoinColumn(name = "monId", referencedColumnName = "monId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Moneda moneda;
    @ManyToOne
    @JoinColumn(name = "cliId", referencedColumnName = "cliId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Cliente cliente;
    @ManyToOne
    @JoinColumn(name = "vndId", referencedColumnName = "vndId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Vendedor vendedor;
    private int decimales;
    private boolean porPeriodo;
    private String letra = "";
    private int status;
    /**
     * Inverse one-to-one links: the ticket, remision and nota tables hold venId, so setting these
     * fields alone would not change the database; the owning entity's venta field must be set.
     */
    @OneToOne(mappedBy = "venta")
    private Ticket ticket;
    @OneToOne(mappedBy = "venta")
    private Remision remision;
    @OneToOne(mappedBy = "venta")
    private Nota nota;
    /**
     * The detail, credit, money-movement and tax lists are inverse one-to-many sides mapped by
     * each child's venta field; adding to a list returned by a getter changes only memory unless
     * the child's venta is set too.
     */
    @OneToMany(mappedBy = "venta")
    private List<DetalleV> detalleVList = new ArrayList<>();
    @OneToMany(mappedBy = "venta")
    private List<CreditoCliente> creditoClienteList = new ArrayList<>();
    @OneToMany(mappedBy = "venta")
    private List<MovimientoMon> movimientoMonList = new ArrayList<>();
    @OneToMany(mappedBy = "venta")
    private List<VentaImp> ventaImpList = new ArrayList<>();
    /**
     * Inverse sides of many-to-many joins owned by each invoice type's ventaList, so the join rows
     * are written from the invoice side.
     */
    @ManyToMany(mappedBy = "ventaList")
    private List<Factura> facturaList = new ArrayList<>();
    @ManyToMany(mappedBy = "ventaList")
    private List<Facturacbb> facturacbbList = new ArrayList<>();
    @ManyToMany(mappedBy = "ventaList")
    private List<Facturacfdi> facturacfdiList = new ArrayList<>();

    public Venta() {
    }

    public Integer getVenId() { return venId; }
    public Date getFecha() { return fecha; }
    public BigDecimal getTotal() { return total; }
    public BigDecimal getMonTotal() { return monTotal; }
    public BigDecimal getTipoCambio() { return tipoCambio; }
    public Moneda getMoneda() { return moneda; }
    public Cliente getCliente() { return cliente; }
    public Vendedor getVendedor() { return vendedor; }
    public int getDecimales() { return decimales; }
    public boolean getPorPeriodo() { return porPeriodo; }
    public String getLetra() { return letra; }
    public int getStatus() { return status; }
    public Ticket getTicket() { return ticket; }
    public Remision getRemision() { return remision; }
    public Nota getNota() { return nota; }
    public List<DetalleV> getDetalleVList() { return detalleVList; }
    public List<CreditoCliente> getCreditoClienteList() { return creditoClienteList; }
    public List<MovimientoMon> getMovimientoMonList() { return movimientoMonList; }
    public List<VentaImp> getVentaImpList() { return ventaImpList; }
    public List<Factura> getFacturaList() { return facturaList; }
    public List<Facturacbb> getFacturacbbList() { return facturacbbList; }
    public List<Facturacfdi> getFacturacfdiList() { return facturacfdiList; }

    @Override
    public int hashCode() {
        return venId != null ? venId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Venta)) {
            return false;
        }
        Venta other = (Venta) o;
        return venId != null ? venId.equals(other.venId) : this == other;
    }
}

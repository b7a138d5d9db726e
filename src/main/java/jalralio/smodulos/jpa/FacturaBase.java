/*
 * Holds the columns shared by the invoice entities. As a mapped superclass it has no table of its
 * own; each subclass's table receives these columns. Each subclass adds its own generated id and a
 * many-to-many to Venta through its own join table. That list is exposed through the abstract
 * getVentaList, so callers can read invoiced sales without knowing the invoice kind.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** What the three kinds of invoice (Factura, Facturacbb, Facturacfdi) have alike. */
@MappedSuperclass
public abstract class FacturaBase implements Serializable {

    private static final long serialVersionUID = 1L;
    private String serie;
    private Long folio;
    /**
     * TIMESTAMP keeps the time of day along with the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date fecha;
    /**
     * total and monTotal keep two decimals while tipoCambio keeps six, so a rate like 17.123456
     * fits exactly but amounts hold at most two decimal places.
     */
    @Column(precision = 20, scale = 2)
    private BigDecimal total;
    @Column(precision = 20, scale = 2)
    private BigDecimal monTotal;
    @Column(precision = 20, scale = 6)
    private BigDecimal tipoCambio;
    /**
     * These join columns are writable, unlike those in the sale-line entities, so the moneda and
     * cliente fields own monId and cliId. NO_CONSTRAINT stops schema generation from adding
     * foreign keys.
     */
    @ManyToOne
    @JoinColumn(name = "monId", referencedColumnName = "monId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Moneda moneda;
    @ManyToOne
    @JoinColumn(name = "cliId", referencedColumnName = "cliId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Cliente cliente;
    private int decimales;
    private boolean porPeriodo;
    private int status;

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
    public abstract List<Venta> getVentaList();
}

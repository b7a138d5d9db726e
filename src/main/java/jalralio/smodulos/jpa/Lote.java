/*
 * Maps a stock lot of an article: lot number, manufacture and expiry dates, starting and current
 * stock, a status, the article and an optional credit note. Unlike the other entities here it has
 * a constructor that sets the id and the scalar fields, and setters for most fields, so stock can
 * be adjusted in code. DetalleVLote records the quantities sales draw from a lot. Equality and
 * hashing use lotId, falling back to identity while it is null.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Lot of an article; a lot created by a credit note points to it (notaCredito). */
@Entity
@Table(name = "lote")
public class Lote implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer lotId;
    private String numLote;
    /**
     * DATE keeps only the calendar day for fechaFab and fechaCad, unlike the TIMESTAMP dates on
     * invoices.
     */
    @Temporal(TemporalType.DATE)
    private Date fechaFab;
    @Temporal(TemporalType.DATE)
    private Date fechaCad;
    @Column(precision = 20, scale = 6)
    private BigDecimal exisInicial;
    /**
     * Kept apart from exisInicial, so the starting amount stays as received while the current
     * amount changes. Nothing in this class bounds exisActual by exisInicial or by zero.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal exisActual;
    private int status;
    /**
     * artId and ncrId are writable through these associations, so setArticulo and setNotaCredito
     * change the stored ids; a null notaCredito leaves ncrId empty.
     */
    @ManyToOne
    @JoinColumn(name = "artId", referencedColumnName = "artId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Articulo articulo;
    @ManyToOne
    @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NotaCredito notaCredito;

    public Lote() {
    }

    /**
     * Takes an explicit lotId even though the id is normally generated. A non-null id makes equals
     * and hashCode use it at once, and articulo and notaCredito stay null until set.
     */
    public Lote(Integer lotId, String numLote, Date fechaFab, Date fechaCad, BigDecimal exisInicial, BigDecimal exisActual, int status) {
        this.lotId = lotId;
        this.numLote = numLote;
        this.fechaFab = fechaFab;
        this.fechaCad = fechaCad;
        this.exisInicial = exisInicial;
        this.exisActual = exisActual;
        this.status = status;
    }

    public Integer getLotId() { return lotId; }
    public String getNumLote() { return numLote; }
    public void setNumLote(String numLote) { this.numLote = numLote; }
    public Date getFechaFab() { return fechaFab; }
    public Date getFechaCad() { return fechaCad; }
    public void setFechaCad(Date fechaCad) { this.fechaCad = fechaCad; }
    public BigDecimal getExisInicial() { return exisInicial; }
    public void setExisInicial(BigDecimal exisInicial) { this.exisInicial = exisInicial; }
    public BigDecimal getExisActual() { return exisActual; }
    public void setExisActual(BigDecimal exisActual) { this.exisActual = exisActual; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public Articulo getArticulo() { return articulo; }
    public void setArticulo(Articulo articulo) { this.articulo = articulo; }
    public NotaCredito getNotaCredito() { return notaCredito; }
    public void setNotaCredito(NotaCredito notaCredito) { this.notaCredito = notaCredito; }

    @Override
    public int hashCode() {
        return lotId != null ? lotId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Lote)) {
            return false;
        }
        Lote other = (Lote) o;
        return lotId != null ? lotId.equals(other.lotId) : this == other;
    }
}

/*
 * JPA entity for one line of a credit note. It holds the article data, quantity, two sets of
 * prices and amounts (plain and mon-prefixed), discount, purchase cost, tax flags, customs data
 * and lists of lots and packages. The embedded key is the only source of the ncrId, venId and
 * artId columns. The four ManyToOne fields read those same columns and are never written. Equality
 * and hashing follow the key.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.JoinColumns;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Credit-note line (same price fields as DetalleV). Its key columns carry the note, sale and
 * article; the relations over them are read-only. detalleV is null for lines without a saved sale line
 * (discount and rounding lines). Persisting a line persists its lot and package lists. */
@Entity
@Table(name = "detallen")
public class DetalleN implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Equality and hashing depend on this key, and setDetalleNPK can replace it. A line must not
     * sit in a hash-based collection while its key is swapped, or it can no longer be found there.
     */
    @EmbeddedId
    private DetalleNPK detalleNPK;
    /**
     * clave, unidad and cantidad have getters but no setters, so after construction they keep the
     * values the constructor gave them.
     */
    private String clave;
    private String descripcion;
    @Column(precision = 20, scale = 6)
    private BigDecimal cantidad;
    private String unidad;
    /**
     * Each of the four plain prices pairs with an importe field of the same suffix. precioCon and
     * importeCon are the only ones without setters, so they keep their constructor values.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal precioNorSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal precioNorCon;
    @Column(precision = 20, scale = 6)
    private BigDecimal precioSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal precioCon;
    @Column(precision = 20, scale = 6)
    private BigDecimal importeNorSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal importeNorCon;
    @Column(precision = 20, scale = 6)
    private BigDecimal importeSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal importeCon;
    /**
     * porDescuento and descuento have neither getters nor setters. Their values come from the
     * constructor and reach the database only through JPA.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal porDescuento;
    @Column(precision = 20, scale = 6)
    private BigDecimal descuento;
    /**
     * precioCompra can be read but not set. importeCompra has no accessor at all, so both keep
     * their constructor values.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal precioCompra;
    @Column(precision = 20, scale = 6)
    private BigDecimal importeCompra;
    private boolean sinGravar;
    /**
     * caracteristicas, detImp, movVen and tipo have no accessors. Like the discount fields, they
     * are written to the database only as the constructor left them.
     */
    private String caracteristicas;
    private int orden;
    private boolean detImp;
    private boolean iepsActivo;
    @Column(precision = 20, scale = 6)
    private BigDecimal cuotaIeps;
    private String cuentaPredial;
    private int movVen;
    /**
     * status can be read but not set, so it keeps the constructor's value.
     */
    private int status;
    private int tipo;
    @Column(precision = 20, scale = 6)
    private BigDecimal monPrecioNorSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal monPrecioNorCon;
    @Column(precision = 20, scale = 6)
    private BigDecimal monPrecioSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal monPrecioCon;
    @Column(precision = 20, scale = 6)
    private BigDecimal monImporteNorSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal monImporteNorCon;
    @Column(precision = 20, scale = 6)
    private BigDecimal monImporteSin;
    @Column(precision = 20, scale = 6)
    private BigDecimal monImporteCon;
    /**
     * Customs data is also outside the constructor and starts null until set.
     */
    private String nombreAduana;
    private String numeroDocAduanero;
    /**
     * TemporalType.DATE stores only the date part of fechaDocAduanero, so any time of day is
     * dropped on write.
     */
    @Temporal(TemporalType.DATE)
    private Date fechaDocAduanero;
    @ManyToOne
    @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private NotaCredito notaCredito;
    @ManyToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;
    @ManyToOne
    @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Articulo articulo;
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetalleV detalleV;
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "detalleN")
    private List<DetalleNLote> detalleNLoteList = new ArrayList<>();
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "detalleN")
    private List<DetallePaqN> detallePaqNList = new ArrayList<>();

    public DetalleN() {
    }

    /**
     * Sets every column except the mon-prefixed values, the customs data and the relations, which
     * need their setters afterwards. The key is taken as given, so it must already hold ncrId,
     * venId and artId for the line to be saved with them.
     */
    public DetalleN(DetalleNPK detalleNPK,
            String clave,
            String descripcion,
            BigDecimal cantidad,
            String unidad,
            BigDecimal precioNorSin,
            BigDecimal precioNorCon,
            BigDecimal precioSin,
            BigDecimal precioCon,
            BigDecimal importeNorSin,
            BigDecimal importeNorCon,
            BigDecimal importeSin,
            BigDecimal importeCon,
            BigDecimal porDescuento,
            BigDecimal descuento,
            BigDecimal precioCompra,
            BigDecimal importeCompra,
            boolean sinGravar,
            String caracteristicas,
            int orden,
            boolean detImp,
            boolean iepsActivo,
            BigDecimal cuotaIeps,
            String cuentaPredial,
            int movVen,
            int status,
            int tipo) {
        this.detalleNPK = detalleNPK;
        this.clave = clave;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.precioNorSin = precioNorSin;
        this.precioNorCon = precioNorCon;
        this.precioSin = precioSin;
        this.precioCon = precioCon;
        this.importeNorSin = importeNorSin;
        this.importeNorCon = importeNorCon;
        this.importeSin = importeSin;
        this.importeCon = importeCon;
        this.porDescuento = porDescuento;
        this.descuento = descuento;
        this.precioCompra = precioCompra;
        this.importeCompra = importeCompra;
        this.sinGravar = sinGravar;
        this.caracteristicas = caracteristicas;
        this.orden = orden;
        this.detImp = detImp;
        this.iepsActivo = iepsActivo;
        this.cuotaIeps = cuotaIeps;
        this.cuentaPredial = cuentaPredial;
        this.movVen = movVen;
        this.status = status;
        this.tipo = tipo;
    }

    public void setDetalleNPK(DetalleNPK detalleNPK) { this.detalleNPK = detalleNPK; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public String getUnidad() { return unidad; }
    public BigDecimal getPrecioNorSin() { return precioNorSin; }
    public void setPrecioNorSin(BigDecimal precioNorSin) { this.precioNorSin = precioNorSin; }
    public BigDecimal getPrecioNorCon() { return precioNorCon; }
    public void setPrecioNorCon(BigDecimal precioNorCon) { this.precioNorCon = precioNorCon; }
    public BigDecimal getPrecioSin() { return precioSin; }
    public void setPrecioSin(BigDecimal precioSin) { this.precioSin = precioSin; }
    public BigDecimal getPrecioCon() { return precioCon; }
    public BigDecimal getImporteNorSin() { return importeNorSin; }
    public void setImporteNorSin(BigDecimal importeNorSin) { this.importeNorSin = importeNorSin; }
    public BigDecimal getImporteNorCon() { return importeNorCon; }
    public void setImporteNorCon(BigDecimal importeNorCon) { this.importeNorCon = importeNorCon; }
    public BigDecimal getImporteSin() { return importeSin; }
    public void setImporteSin(BigDecimal importeSin) { this.importeSin = importeSin; }
    public BigDecimal getImporteCon() { return importeCon; }
    public BigDecimal getPrecioCompra() { return precioCompra; }
    public boolean getSinGravar() { return sinGravar; }
    public void setSinGravar(boolean sinGravar) { this.sinGravar = sinGravar; }
    public int getOrden() { return orden; }
    public void setOrden(int orden) { this.orden = orden; }
    public boolean getIepsActivo() { return iepsActivo; }
    public BigDecimal getCuotaIeps() { return cuotaIeps; }
    public String getCuentaPredial() { return cuentaPredial; }
    public int getStatus() { return status; }
    public BigDecimal getMonPrecioNorSin() { return monPrecioNorSin; }
    public void setMonPrecioNorSin(BigDecimal monPrecioNorSin) { this.monPrecioNorSin = monPrecioNorSin; }
    public BigDecimal getMonPrecioNorCon() { return monPrecioNorCon; }
    public void setMonPrecioNorCon(BigDecimal monPrecioNorCon) { this.monPrecioNorCon = monPrecioNorCon; }
    public BigDecimal getMonPrecioSin() { return monPrecioSin; }
    public void setMonPrecioSin(BigDecimal monPrecioSin) { this.monPrecioSin = monPrecioSin; }
    public BigDecimal getMonPrecioCon() { return monPrecioCon; }
    public void setMonPrecioCon(BigDecimal monPrecioCon) { this.monPrecioCon = monPrecioCon; }
    public BigDecimal getMonImporteNorSin() { return monImporteNorSin; }
    public void setMonImporteNorSin(BigDecimal monImporteNorSin) { this.monImporteNorSin = monImporteNorSin; }
    public BigDecimal getMonImporteNorCon() { return monImporteNorCon; }
    public void setMonImporteNorCon(BigDecimal monImporteNorCon) { this.monImporteNorCon = monImporteNorCon; }
    public BigDecimal getMonImporteSin() { return monImporteSin; }
    public void setMonImporteSin(BigDecimal monImporteSin) { this.monImporteSin = monImporteSin; }
    public BigDecimal getMonImporteCon() { return monImporteCon; }
    public void setMonImporteCon(BigDecimal monImporteCon) { this.monImporteCon = monImporteCon; }
    public String getNombreAduana() { return nombreAduana; }
    public void setNombreAduana(String nombreAduana) { this.nombreAduana = nombreAduana; }
    public String getNumeroDocAduanero() { return numeroDocAduanero; }
    public void setNumeroDocAduanero(String numeroDocAduanero) { this.numeroDocAduanero = numeroDocAduanero; }
    public Date getFechaDocAduanero() { return fechaDocAduanero; }
    public void setFechaDocAduanero(Date fechaDocAduanero) { this.fechaDocAduanero = fechaDocAduanero; }
    public NotaCredito getNotaCredito() { return notaCredito; }
    public void setNotaCredito(NotaCredito notaCredito) { this.notaCredito = notaCredito; }
    public Venta getVenta() { return venta; }
    public void setVenta(Venta venta) { this.venta = venta; }
    public Articulo getArticulo() { return articulo; }
    public void setArticulo(Articulo articulo) { this.articulo = articulo; }
    public DetalleV getDetalleV() { return detalleV; }
    public void setDetalleV(DetalleV detalleV) { this.detalleV = detalleV; }
    public List<DetalleNLote> getDetalleNLoteList() { return detalleNLoteList; }
    public void setDetalleNLoteList(List<DetalleNLote> detalleNLoteList) { this.detalleNLoteList = detalleNLoteList; }
    public List<DetallePaqN> getDetallePaqNList() { return detallePaqNList; }
    public void setDetallePaqNList(List<DetallePaqN> detallePaqNList) { this.detallePaqNList = detallePaqNList; }

    @Override
    public int hashCode() {
        // When the key is null, the line hashes by identity, so two keyless lines are never equal.
        return detalleNPK != null ? detalleNPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleN)) {
            return false;
        }
        DetalleN other = (DetalleN) o;
        // Lines with keys are equal when their keys match. That compares note, sale and article
        // ids through DetalleNPK.equals.
        return detalleNPK != null ? detalleNPK.equals(other.detalleNPK) : this == other;
    }
}

/*
 * Maps one row of detallev: a line identified by an embedded DetalleVPK and linked to its Venta by
 * venId and to its Articulo by artId. It holds a quantity, text fields, two parallel sets of
 * per-unit and line amounts, flags, customs fields and a lot flag. Four inverse lists reach child
 * rows that point back through a field named detalleV; none cascades, so saving a line never saves
 * its children. No method computes or checks amounts, so setters store values as given. Equality
 * and hashing follow the key.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/** Sale line. Prices (precio*) are per unit, importe* = line amounts; Nor = normal (list) price; Sin/Con = without/with taxes; mon* = in the sale currency. */
@Entity
@Table(name = "detallev")
public class DetalleV implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private DetalleVPK detalleVPK;
    /**
     * venId and artId are also written by the embedded key, so both links are read-only. setVenta
     * and setArticulo change only the in-memory reference, not the stored venId or artId, and no
     * foreign key constraint is declared.
     */
    @ManyToOne
    @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Venta venta;
    @ManyToOne
    @JoinColumn(name = "artId", referencedColumnName = "artId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Articulo articulo;
    private String clave;
    private String descripcion;
    /**
     * Every BigDecimal amount here maps to DECIMAL(20, 6) when the schema comes from these
     * annotations: up to 14 digits before the point and 6 after.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal cantidad;
    private String unidad;
    /**
     * No code ties the sixteen amount fields together; importeSin, for example, is not derived
     * from cantidad and precioSin here. Whoever sets them keeps each amount consistent with the
     * others.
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
     * The mon-prefixed group repeats the eight fields above with separate values. Neither group is
     * computed from the other, so a setter on one never changes its counterpart.
     */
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
    @Column(precision = 20, scale = 6)
    private BigDecimal precioCompra;
    /**
     * Boolean accessors are named get rather than is. The mapping does not depend on that, because
     * the annotations sit on fields and the provider reads fields directly.
     */
    private boolean sinGravar;
    /**
     * Starts as an empty string, so a line saved without calling the setter stores an empty value
     * rather than NULL. Passing null to the setter still stores NULL.
     */
    private String caracteristicas = "";
    private boolean detImp;
    private boolean iepsActivo;
    @Column(precision = 20, scale = 6)
    private BigDecimal cuotaIeps;
    /**
     * Uses the same empty-string default as caracteristicas.
     */
    private String cuentaPredial = "";
    private int movVen;
    private int tipo;
    /**
     * The three customs fields have getters only, so they hold values only after a row is loaded;
     * a new line stores them as NULL.
     */
    private String numeroDocAduanero;
    private String nombreAduana;
    /**
     * Stored as a date with no time part, so the time of day in the Date is dropped on save.
     */
    @Temporal(TemporalType.DATE)
    private Date fechaDocAduanero;
    /**
     * A flag stored with the line. Nothing here keeps it in step with detalleVLoteList, which may
     * be empty or filled whatever the flag's value.
     */
    private boolean lote;
    /**
     * The four lists are inverse sides owned by each child's detalleV field, with no cascade.
     * Adding to a list only changes memory; a child is saved, and linked, through its own key
     * columns. Each list starts as an empty ArrayList, so getters on a new line never return null.
     */
    @OneToMany(mappedBy = "detalleV")
    private List<DetalleVLote> detalleVLoteList = new ArrayList<>();
    @OneToMany(mappedBy = "detalleV")
    private List<DetalleN> detalleNList = new ArrayList<>();
    @OneToMany(mappedBy = "detalleV")
    private List<DetalleP> detallePList = new ArrayList<>();
    @OneToMany(mappedBy = "detalleV")
    private List<DetalleVImpuesto> detalleVImpuestoList = new ArrayList<>();

    public DetalleV() {
    }

    public DetalleVPK getDetalleVPK() { return detalleVPK; }
    public Venta getVenta() { return venta; }
    public void setVenta(Venta venta) { this.venta = venta; }
    public Articulo getArticulo() { return articulo; }
    public void setArticulo(Articulo articulo) { this.articulo = articulo; }
    public String getClave() { return clave; }
    public void setClave(String clave) { this.clave = clave; }
    public String getDescripcion() { return descripcion; }
    public void setDescripcion(String descripcion) { this.descripcion = descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public void setCantidad(BigDecimal cantidad) { this.cantidad = cantidad; }
    public String getUnidad() { return unidad; }
    public void setUnidad(String unidad) { this.unidad = unidad; }
    public BigDecimal getPrecioNorSin() { return precioNorSin; }
    public void setPrecioNorSin(BigDecimal precioNorSin) { this.precioNorSin = precioNorSin; }
    public BigDecimal getPrecioNorCon() { return precioNorCon; }
    public void setPrecioNorCon(BigDecimal precioNorCon) { this.precioNorCon = precioNorCon; }
    public BigDecimal getPrecioSin() { return precioSin; }
    public void setPrecioSin(BigDecimal precioSin) { this.precioSin = precioSin; }
    public BigDecimal getPrecioCon() { return precioCon; }
    public void setPrecioCon(BigDecimal precioCon) { this.precioCon = precioCon; }
    public BigDecimal getImporteNorSin() { return importeNorSin; }
    public void setImporteNorSin(BigDecimal importeNorSin) { this.importeNorSin = importeNorSin; }
    public BigDecimal getImporteNorCon() { return importeNorCon; }
    public void setImporteNorCon(BigDecimal importeNorCon) { this.importeNorCon = importeNorCon; }
    public BigDecimal getImporteSin() { return importeSin; }
    public void setImporteSin(BigDecimal importeSin) { this.importeSin = importeSin; }
    public BigDecimal getImporteCon() { return importeCon; }
    public void setImporteCon(BigDecimal importeCon) { this.importeCon = importeCon; }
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
    public BigDecimal getPrecioCompra() { return precioCompra; }
    public void setPrecioCompra(BigDecimal precioCompra) { this.precioCompra = precioCompra; }
    public boolean getSinGravar() { return sinGravar; }
    public void setSinGravar(boolean sinGravar) { this.sinGravar = sinGravar; }
    public String getCaracteristicas() { return caracteristicas; }
    public void setCaracteristicas(String caracteristicas) { this.caracteristicas = caracteristicas; }
    public boolean getDetImp() { return detImp; }
    public void setDetImp(boolean detImp) { this.detImp = detImp; }
    public boolean getIepsActivo() { return iepsActivo; }
    public void setIepsActivo(boolean iepsActivo) { this.iepsActivo = iepsActivo; }
    public BigDecimal getCuotaIeps() { return cuotaIeps; }
    public void setCuotaIeps(BigDecimal cuotaIeps) { this.cuotaIeps = cuotaIeps; }
    public String getCuentaPredial() { return cuentaPredial; }
    public void setCuentaPredial(String cuentaPredial) { this.cuentaPredial = cuentaPredial; }
    public int getMovVen() { return movVen; }
    public void setMovVen(int movVen) { this.movVen = movVen; }
    public int getTipo() { return tipo; }
    public void setTipo(int tipo) { this.tipo = tipo; }
    public String getNumeroDocAduanero() { return numeroDocAduanero; }
    public String getNombreAduana() { return nombreAduana; }
    public Date getFechaDocAduanero() { return fechaDocAduanero; }
    public boolean getLote() { return lote; }
    public void setLote(boolean lote) { this.lote = lote; }
    public List<DetalleVLote> getDetalleVLoteList() { return detalleVLoteList; }
    public List<DetalleN> getDetalleNList() { return detalleNList; }
    public List<DetalleP> getDetallePList() { return detallePList; }
    /**
     * Replaces the whole list reference. The entries it replaces are not deleted, since there is
     * neither cascade nor orphan removal.
     */
    public void setDetallePList(List<DetalleP> detallePList) { this.detallePList = detallePList; }
    public List<DetalleVImpuesto> getDetalleVImpuestoList() { return detalleVImpuestoList; }
    public void setDetalleVImpuestoList(List<DetalleVImpuesto> detalleVImpuestoList) { this.detalleVImpuestoList = detalleVImpuestoList; }

    @Override
    public int hashCode() {
        // Uses the key when one is present and identity otherwise. A line is equal only to itself
        // until it has a key, and two loaded lines with equal keys are equal even as different
        // objects.
        return detalleVPK != null ? detalleVPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleV)) {
            return false;
        }
        DetalleV other = (DetalleV) o;
        return detalleVPK != null ? detalleVPK.equals(other.detalleVPK) : this == other;
    }
}

/*
 * Maps a row of detallepaqn keyed by ncrId, venId, paquete and articulo. The first three parts
 * also select a DetalleN row, matching paquete against its artId, and articulo selects an
 * Articulo. Unlike DetalleP, it can be built in code, and it owns its lot rows through a cascading
 * list. Saving, merging or removing one of these therefore applies the same operation to every
 * DetallePaqNLote in the list. Equality and hashing follow the key.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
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

/** Package component returned on a credit-note line; articulo1 is the component article. Persisting it persists its lot list. */
@Entity
@Table(name = "detallepaqn")
public class DetallePaqN implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private DetallePaqNPK detallePaqNPK;
    /**
     * Read-only link: the key writes ncrId, venId and paquete. The field has no accessor, so it is
     * filled only when the row is loaded.
     */
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "ncrId", referencedColumnName = "ncrId", insertable = false, updatable = false),
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "paquete", referencedColumnName = "artId", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetalleN detalleN;
    /**
     * The articulo column is written through the key, so setArticulo1 changes only the in-memory
     * reference. An Articulo that does not match the key's articulo is not stored.
     */
    @ManyToOne
    @JoinColumn(name = "articulo", referencedColumnName = "artId", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Articulo articulo1;
    private String clave;
    private String descripcion;
    @Column(precision = 20, scale = 6)
    private BigDecimal cantidad;
    private String unidad;
    @Column(precision = 20, scale = 6)
    private BigDecimal venPaq;
    private int status;
    /**
     * Orphan removal is off, so dropping an entry, or swapping the list through
     * setDetallePaqNLoteList, does not delete rows already stored. Each child's key must repeat
     * this entity's four key values, because the child's back-reference is read-only and its
     * columns come from its own key.
     */
    @OneToMany(cascade = CascadeType.ALL, mappedBy = "detallePaqN")
    private List<DetallePaqNLote> detallePaqNLoteList = new ArrayList<>();

    public DetallePaqN() {
    }

    public DetallePaqN(DetallePaqNPK detallePaqNPK) {
        this.detallePaqNPK = detallePaqNPK;
    }

    /**
     * Leaves detalleN and articulo1 null; they are filled when the row is loaded. status keeps
     * whatever int is passed.
     */
    public DetallePaqN(DetallePaqNPK detallePaqNPK, String clave, String descripcion, BigDecimal cantidad, String unidad, BigDecimal venPaq, int status) {
        this.detallePaqNPK = detallePaqNPK;
        this.clave = clave;
        this.descripcion = descripcion;
        this.cantidad = cantidad;
        this.unidad = unidad;
        this.venPaq = venPaq;
        this.status = status;
    }

    public DetallePaqNPK getDetallePaqNPK() { return detallePaqNPK; }
    public Articulo getArticulo1() { return articulo1; }
    public void setArticulo1(Articulo articulo1) { this.articulo1 = articulo1; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public void setCantidad(BigDecimal cantidad) { this.cantidad = cantidad; }
    public String getUnidad() { return unidad; }
    public BigDecimal getVenPaq() { return venPaq; }
    public int getStatus() { return status; }
    public List<DetallePaqNLote> getDetallePaqNLoteList() { return detallePaqNLoteList; }
    public void setDetallePaqNLoteList(List<DetallePaqNLote> detallePaqNLoteList) { this.detallePaqNLoteList = detallePaqNLoteList; }

    @Override
    public int hashCode() {
        return detallePaqNPK != null ? detallePaqNPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePaqN)) {
            return false;
        }
        DetallePaqN other = (DetallePaqN) o;
        return detallePaqNPK != null ? detallePaqNPK.equals(other.detallePaqNPK) : this == other;
    }
}

/*
 * Maps a row of detallep keyed by venId, paquete and articulo. It links upward to the DetalleV
 * line whose artId equals paquete, to the Articulo whose artId equals articulo, and downward to
 * its DetallePLote rows. The class has getters only, so its values come from the persistence
 * provider when rows are loaded.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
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

/** Component of a package sold on a sale line; articulo1 is the component article. */
@Entity
@Table(name = "detallep")
public class DetalleP implements Serializable {

    private static final long serialVersionUID = 1L;
    @EmbeddedId
    private DetallePPK detallePPK;
    /**
     * paquete is joined to the sale line's artId column, not to a column named paquete. Both links
     * are read-only because the embedded key already writes venId, paquete and articulo.
     */
    @ManyToOne
    @JoinColumns(value = {
        @JoinColumn(name = "venId", referencedColumnName = "venId", insertable = false, updatable = false),
        @JoinColumn(name = "paquete", referencedColumnName = "artId", insertable = false, updatable = false)}, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private DetalleV detalleV;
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
    /**
     * Inverse side, owned by DetallePLote.detalleP, with no cascade: nothing in the list is
     * written from here, and each lot row is saved on its own. The list starts empty, so the
     * getter never returns null on a new instance.
     */
    @OneToMany(mappedBy = "detalleP")
    private List<DetallePLote> detallePLoteList = new ArrayList<>();

    public DetalleP() {
    }

    public DetalleV getDetalleV() { return detalleV; }
    public Articulo getArticulo1() { return articulo1; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public BigDecimal getCantidad() { return cantidad; }
    public String getUnidad() { return unidad; }
    public BigDecimal getVenPaq() { return venPaq; }
    public List<DetallePLote> getDetallePLoteList() { return detallePLoteList; }

    @Override
    public int hashCode() {
        return detallePPK != null ? detallePPK.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleP)) {
            return false;
        }
        DetalleP other = (DetalleP) o;
        return detallePPK != null ? detallePPK.equals(other.detallePPK) : this == other;
    }
}

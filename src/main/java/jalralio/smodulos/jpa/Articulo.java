/*
 * JPA entity for an article, holding its taxes, an optional link to ServicioRpm and decimal
 * columns for the IEPS fee and stock. From Java, only the tax list and existencia can be replaced;
 * every other field is read through getters. Equality and hashing follow artId once the database
 * has assigned it, and object identity before that.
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
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Article. tipo 3 = internal article (e.g. AJXRED1, the rounding line); status -1 = deleted; existencia is the stock. */
@Entity
@Table(name = "articulo")
public class Articulo implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer artId;
    private String clave;
    private String descripcion;
    private String unidad;
    private int status;
    private int tipo;
    private boolean granel;
    private boolean lote;
    /**
     * NO_CONSTRAINT keeps schema generation from creating a database foreign key for srpId.
     * servicioRpm may be null when the column is empty.
     */
    @ManyToOne
    @JoinColumn(name = "srpId", referencedColumnName = "srpId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private ServicioRpm servicioRpm;
    /**
     * These defaults apply only to objects built with new. With field access, a null column read
     * from the database overwrites them with null.
     */
    private String caracteristicas = "";
    private String cuentaPredial = "";
    /**
     * The join table articuloimpuesto links artId to impId, and no foreign key is generated on
     * either side. The list starts empty, so a new article can take taxes without a null check.
     */
    @ManyToMany
    @JoinTable(name = "articuloimpuesto",
        joinColumns = @JoinColumn(name = "artId", referencedColumnName = "artId"),
        inverseJoinColumns = @JoinColumn(name = "impId", referencedColumnName = "impId"),
        foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT), inverseForeignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private List<Impuesto> impuestoList = new ArrayList<>();
    private boolean iepsActivo;
    /**
     * Scale 6 keeps six decimals for the IEPS fee and the stock, which allows fractional
     * quantities such as granel sales.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal cuotaIeps;
    @Column(precision = 20, scale = 6)
    private BigDecimal existencia;

    public Articulo() {
    }

    public Integer getArtId() { return artId; }
    public String getClave() { return clave; }
    public String getDescripcion() { return descripcion; }
    public String getUnidad() { return unidad; }
    public int getStatus() { return status; }
    public int getTipo() { return tipo; }
    public boolean getGranel() { return granel; }
    public boolean getLote() { return lote; }
    public ServicioRpm getServicioRpm() { return servicioRpm; }
    public String getCaracteristicas() { return caracteristicas; }
    public String getCuentaPredial() { return cuentaPredial; }
    public List<Impuesto> getImpuestoList() { return impuestoList; }
    public void setImpuestoList(List<Impuesto> impuestoList) { this.impuestoList = impuestoList; }
    public boolean getIepsActivo() { return iepsActivo; }
    public BigDecimal getCuotaIeps() { return cuotaIeps; }
    public BigDecimal getExistencia() { return existencia; }
    public void setExistencia(BigDecimal existencia) { this.existencia = existencia; }

    @Override
    public int hashCode() {
        // Before persist, artId is null and the hash falls back to identity. Once IDENTITY assigns
        // the id, the hash changes. An unsaved article placed in a HashSet therefore cannot be
        // found again after persist.
        return artId != null ? artId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and accepts subclasses, including provider proxies of Articulo.
        if (!(o instanceof Articulo)) {
            return false;
        }
        Articulo other = (Articulo) o;
        // Two unsaved articles are equal only when they are the same object. Once artId is set,
        // only the ids are compared.
        return artId != null ? artId.equals(other.artId) : this == other;
    }
}

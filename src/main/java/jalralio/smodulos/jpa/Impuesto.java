/*
 * Maps a tax row: a name, a rate kept to six decimals, flags for direction and scope, a sort
 * position and an active flag. The class exposes only getters, so its values come from the loaded
 * row. DetalleVImpuesto refers to a tax by impId, and equality and hashing follow that id.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import java.math.BigDecimal;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Tax: impuesto is the rate in percent; tras true = trasladado, false = retenido; local = local tax. */
@Entity
@Table(name = "impuesto")
public class Impuesto implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer impId;
    private String nombre;
    /**
     * Six decimals hold a percent rate such as 16.000000 exactly; no conversion to a fraction
     * happens here.
     */
    @Column(precision = 20, scale = 6)
    private BigDecimal impuesto;
    private boolean tras;
    private boolean local;
    /**
     * Stored and returned only; no ordering is applied inside this class.
     */
    private int orden;
    private boolean activo;

    public Impuesto() {
    }

    public Integer getImpId() { return impId; }
    public String getNombre() { return nombre; }
    public BigDecimal getImpuesto() { return impuesto; }
    public boolean getTras() { return tras; }
    public boolean getLocal() { return local; }
    public int getOrden() { return orden; }
    public boolean getActivo() { return activo; }

    @Override
    public int hashCode() {
        return impId != null ? impId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Impuesto)) {
            return false;
        }
        Impuesto other = (Impuesto) o;
        return impId != null ? impId.equals(other.impId) : this == other;
    }
}

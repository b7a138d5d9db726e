/*
 * Settings entity with flags for bulk sales and the CFDI legend plus integer points and decimals;
 * it has getters only, and its equality follows the generated vcoId, falling back to object
 * identity while unsaved.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Sale settings (row 1): bulk sales, CFDI "efectos fiscales al pago" legend, wallet points per unit, decimals. */
@Entity
@Table(name = "ventaconf")
public class VentaConf implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer vcoId;
    /**
     * Primitive columns default to false and 0 on a new instance, so an unsaved settings object
     * turns both features off and reports zero points and decimals.
     */
    private boolean ventaGranel;
    private boolean efectosCfdi;
    private int puntos;
    private int decimales;

    public VentaConf() {
    }

    public Integer getVcoId() { return vcoId; }
    public boolean getVentaGranel() { return ventaGranel; }
    public boolean getEfectosCfdi() { return efectosCfdi; }
    public int getPuntos() { return puntos; }
    public int getDecimales() { return decimales; }

    @Override
    public int hashCode() {
        return vcoId != null ? vcoId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VentaConf)) {
            return false;
        }
        VentaConf other = (VentaConf) o;
        return vcoId != null ? vcoId.equals(other.vcoId) : this == other;
    }
}

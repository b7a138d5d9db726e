/*
 * Three-int composite key compared field by field. It has no setters and no constructor that takes
 * arguments, so its values reach it only through the provider.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetalleP: sale, package article (paquete) and component article. */
@Embeddable
public class DetallePPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int venId;
    private int paquete;
    private int articulo;

    public DetallePPK() {
    }

    public int getVenId() { return venId; }
    public int getPaquete() { return paquete; }
    public int getArticulo() { return articulo; }

    @Override
    public int hashCode() {
        // Order-sensitive 31-based fold over int that wraps silently on overflow; (1, 2, 3) yields
        // 1026.
        int h = 0;
        h = 31 * h + venId;
        h = 31 * h + paquete;
        h = 31 * h + articulo;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePPK)) {
            return false;
        }
        DetallePPK other = (DetallePPK) o;
        return venId == other.venId && paquete == other.paquete && articulo == other.articulo;
    }
}

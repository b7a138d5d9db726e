/*
 * Four-int composite key with field-by-field equality. It is built through its argument
 * constructor and read through getters; with no setters, code cannot change a key once it is made.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetallePaqN: note, sale, package article (paquete) and component article. */
@Embeddable
public class DetallePaqNPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int ncrId;
    private int venId;
    private int paquete;
    private int articulo;

    public DetallePaqNPK() {
    }

    public DetallePaqNPK(int ncrId, int venId, int paquete, int articulo) {
        this.ncrId = ncrId;
        this.venId = venId;
        this.paquete = paquete;
        this.articulo = articulo;
    }

    public int getNcrId() { return ncrId; }
    public int getVenId() { return venId; }
    public int getPaquete() { return paquete; }
    public int getArticulo() { return articulo; }

    @Override
    public int hashCode() {
        // Folds ncrId, venId, paquete and articulo in order with multiplier 31. (1, 2, 3, 4) gives
        // 31810, while (4, 3, 2, 1) gives 122110.
        int h = 0;
        h = 31 * h + ncrId;
        h = 31 * h + venId;
        h = 31 * h + paquete;
        h = 31 * h + articulo;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePaqNPK)) {
            return false;
        }
        DetallePaqNPK other = (DetallePaqNPK) o;
        return ncrId == other.ncrId && venId == other.venId && paquete == other.paquete && articulo == other.articulo;
    }
}

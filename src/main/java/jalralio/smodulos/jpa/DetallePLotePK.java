/*
 * Four-int composite key with field-by-field equality. It has only a no-arg constructor and
 * getters, so its values are set by the persistence provider, which writes the fields directly.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetallePLote: sale, package, component and lot. */
@Embeddable
public class DetallePLotePK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int venId;
    private int paquete;
    private int articulo;
    private int lotId;

    public DetallePLotePK() {
    }

    public int getVenId() { return venId; }
    public int getPaquete() { return paquete; }
    public int getArticulo() { return articulo; }
    public int getLotId() { return lotId; }

    @Override
    public int hashCode() {
        // Folds venId, paquete, articulo and lotId in that order with multiplier 31, wrapping in
        // int; (1, 2, 3, 4) yields 31810.
        int h = 0;
        h = 31 * h + venId;
        h = 31 * h + paquete;
        h = 31 * h + articulo;
        h = 31 * h + lotId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePLotePK)) {
            return false;
        }
        DetallePLotePK other = (DetallePLotePK) o;
        return venId == other.venId && paquete == other.paquete && articulo == other.articulo && lotId == other.lotId;
    }
}

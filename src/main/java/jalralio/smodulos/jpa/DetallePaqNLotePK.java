/*
 * Five-int composite key compared field by field and used as the embedded id of DetallePaqNLote.
 * Its first four fields mirror DetallePaqNPK in the same order, and that match is what ties a lot
 * row to its parent.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetallePaqNLote: note, sale, package, component and lot. */
@Embeddable
public class DetallePaqNLotePK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int ncrId;
    private int venId;
    private int paquete;
    private int articulo;
    private int lotId;

    public DetallePaqNLotePK() {
    }

    public DetallePaqNLotePK(int ncrId, int venId, int paquete, int articulo, int lotId) {
        this.ncrId = ncrId;
        this.venId = venId;
        this.paquete = paquete;
        this.articulo = articulo;
        this.lotId = lotId;
    }

    public int getNcrId() { return ncrId; }
    public int getVenId() { return venId; }
    public int getPaquete() { return paquete; }
    public int getArticulo() { return articulo; }
    public int getLotId() { return lotId; }

    @Override
    public int hashCode() {
        // A 31-based fold over the five fields in order, wrapping in int: (1, 2, 3, 4, 5) gives 1,
        // 33, 1026, 31810, then 986115. Distinct keys can share a hash, and equals tells them
        // apart.
        int h = 0;
        h = 31 * h + ncrId;
        h = 31 * h + venId;
        h = 31 * h + paquete;
        h = 31 * h + articulo;
        h = 31 * h + lotId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetallePaqNLotePK)) {
            return false;
        }
        DetallePaqNLotePK other = (DetallePaqNLotePK) o;
        return ncrId == other.ncrId && venId == other.venId && paquete == other.paquete && articulo == other.articulo && lotId == other.lotId;
    }
}

/*
 * Composite key of sale, article and lot ids. All three must match for equality, and hashCode
 * combines them in that order with the multiplier 31.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetalleVLote: sale, article and lot. */
@Embeddable
public class DetalleVLotePK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int venId;
    private int artId;
    private int lotId;

    public DetalleVLotePK() {
    }

    public int getVenId() { return venId; }
    public int getArtId() { return artId; }
    public int getLotId() { return lotId; }

    @Override
    public int hashCode() {
        // Order matters: venId 1, artId 2, lotId 3 gives (1*31+2)*31+3 = 1026, while 3, 2, 1 gives
        // (3*31+2)*31+1 = 2946.
        int h = 0;
        h = 31 * h + venId;
        h = 31 * h + artId;
        h = 31 * h + lotId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleVLotePK)) {
            return false;
        }
        DetalleVLotePK other = (DetalleVLotePK) o;
        return venId == other.venId && artId == other.artId && lotId == other.lotId;
    }
}

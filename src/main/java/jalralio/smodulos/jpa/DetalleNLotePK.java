/*
 * Four-int composite key compared field by field and used as the embedded id of DetalleNLote.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetalleNLote: note, sale, article and lot. */
@Embeddable
public class DetalleNLotePK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int ncrId;
    private int venId;
    private int artId;
    private int lotId;

    public DetalleNLotePK() {
    }

    public DetalleNLotePK(int ncrId, int venId, int artId, int lotId) {
        this.ncrId = ncrId;
        this.venId = venId;
        this.artId = artId;
        this.lotId = lotId;
    }

    public int getNcrId() { return ncrId; }
    public int getVenId() { return venId; }
    public int getArtId() { return artId; }
    public int getLotId() { return lotId; }

    @Override
    public int hashCode() {
        // Folds the fields in order with multiplier 31 in int arithmetic, wrapping silently on
        // overflow. For (1, 2, 3, 4) the steps give 1, 33, 1026, then 31810. Different keys can
        // share a hash, and equals tells them apart.
        int h = 0;
        h = 31 * h + ncrId;
        h = 31 * h + venId;
        h = 31 * h + artId;
        h = 31 * h + lotId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleNLotePK)) {
            return false;
        }
        DetalleNLotePK other = (DetalleNLotePK) o;
        return ncrId == other.ncrId && venId == other.venId && artId == other.artId && lotId == other.lotId;
    }
}

/*
 * Three-int composite key with field-by-field equality; its field names match the columns
 * DetalleNLote joins on to reach a DetalleN row.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetalleN: note, sale and article. */
@Embeddable
public class DetalleNPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int ncrId;
    private int venId;
    private int artId;

    public DetalleNPK() {
    }

    public DetalleNPK(int ncrId, int venId, int artId) {
        this.ncrId = ncrId;
        this.venId = venId;
        this.artId = artId;
    }

    public int getNcrId() { return ncrId; }
    public int getVenId() { return venId; }
    public int getArtId() { return artId; }

    @Override
    public int hashCode() {
        // Uses the same 31-based fold as the other keys: (1, 2, 3) gives 1, 33, then 1026. The
        // reversed (3, 2, 1) gives 2946, so field order changes the hash.
        int h = 0;
        h = 31 * h + ncrId;
        h = 31 * h + venId;
        h = 31 * h + artId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleNPK)) {
            return false;
        }
        DetalleNPK other = (DetalleNPK) o;
        return ncrId == other.ncrId && venId == other.venId && artId == other.artId;
    }
}

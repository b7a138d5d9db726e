/*
 * Two-part key of sale and article ids. DetalleVImpuesto and DetalleVLote join on these same two
 * column names.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetalleV: sale and article. */
@Embeddable
public class DetalleVPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int venId;
    private int artId;

    public DetalleVPK() {
    }

    public int getVenId() { return venId; }
    public int getArtId() { return artId; }

    @Override
    public int hashCode() {
        // Example: venId 5, artId 7 gives 5*31+7 = 162.
        int h = 0;
        h = 31 * h + venId;
        h = 31 * h + artId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleVPK)) {
            return false;
        }
        DetalleVPK other = (DetalleVPK) o;
        return venId == other.venId && artId == other.artId;
    }
}

/*
 * Embeddable key pairing a sale id with a tax id; equality needs both to match and the hash mixes
 * them in order.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of VentaImp: sale and tax. */
@Embeddable
public class VentaImpPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int venId;
    private int impId;

    public VentaImpPK() {
    }

    public int getVenId() { return venId; }
    public int getImpId() { return impId; }

    @Override
    public int hashCode() {
        // For venId 10 and impId 1: h = 31 × 10 + 1 = 311.
        int h = 0;
        h = 31 * h + venId;
        h = 31 * h + impId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VentaImpPK)) {
            return false;
        }
        VentaImpPK other = (VentaImpPK) o;
        return venId == other.venId && impId == other.impId;
    }
}

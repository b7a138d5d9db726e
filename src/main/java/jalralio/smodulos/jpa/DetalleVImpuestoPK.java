/*
 * Composite key of three int ids. Equals requires all three to match, and hashCode folds them in a
 * fixed order with the multiplier 31, so equal keys hash alike.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of DetalleVImpuesto: sale, article and tax. */
@Embeddable
public class DetalleVImpuestoPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int venId;
    private int artId;
    private int impId;

    public DetalleVImpuestoPK() {
    }

    public int getVenId() { return venId; }
    public int getArtId() { return artId; }
    public int getImpId() { return impId; }

    @Override
    public int hashCode() {
        // Example: venId 2, artId 3, impId 4 gives 2, then 2*31+3 = 65, then 65*31+4 = 2019; int
        // overflow wraps silently.
        int h = 0;
        h = 31 * h + venId;
        h = 31 * h + artId;
        h = 31 * h + impId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DetalleVImpuestoPK)) {
            return false;
        }
        DetalleVImpuestoPK other = (DetalleVImpuestoPK) o;
        return venId == other.venId && artId == other.artId && impId == other.impId;
    }
}

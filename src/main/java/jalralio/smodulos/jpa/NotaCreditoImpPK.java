/*
 * Composite key of a credit-note tax line made of two ints. Equality compares both values, so JPA
 * can find and compare rows by key.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of NotaCreditoImp: note and tax. */
@Embeddable
public class NotaCreditoImpPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int ncrId;
    private int impId;

    public NotaCreditoImpPK() {
    }

    public NotaCreditoImpPK(int ncrId, int impId) {
        this.ncrId = ncrId;
        this.impId = impId;
    }

    public int getNcrId() { return ncrId; }
    public int getImpId() { return impId; }

    @Override
    public int hashCode() {
        // Yields 31*ncrId + impId, so ncrId 3 and impId 2 give 95. Large ids wrap around in int
        // arithmetic.
        int h = 0;
        h = 31 * h + ncrId;
        h = 31 * h + impId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotaCreditoImpPK)) {
            return false;
        }
        NotaCreditoImpPK other = (NotaCreditoImpPK) o;
        return ncrId == other.ncrId && impId == other.impId;
    }
}

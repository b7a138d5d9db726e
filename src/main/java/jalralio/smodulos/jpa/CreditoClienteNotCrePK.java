/*
 * Embeddable composite key of two primitive int ids, compared by value.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of CreditoClienteNotCre: credit and note. */
@Embeddable
public class CreditoClienteNotCrePK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int cclId;
    private int ncrId;

    public CreditoClienteNotCrePK() {
    }

    public CreditoClienteNotCrePK(int cclId, int ncrId) {
        this.cclId = cclId;
        this.ncrId = ncrId;
    }

    public int getCclId() { return cclId; }
    public int getNcrId() { return ncrId; }

    @Override
    public int hashCode() {
        // This is a 31-based hash of both ids. For cclId 2 and ncrId 5: (0·31+2)·31+5 = 67.
        int h = 0;
        h = 31 * h + cclId;
        h = 31 * h + ncrId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CreditoClienteNotCrePK)) {
            return false;
        }
        CreditoClienteNotCrePK other = (CreditoClienteNotCrePK) o;
        // Because both ids are primitive ints, there is no null case, and two keys are equal only
        // when both ids match.
        return cclId == other.cclId && ncrId == other.ncrId;
    }
}

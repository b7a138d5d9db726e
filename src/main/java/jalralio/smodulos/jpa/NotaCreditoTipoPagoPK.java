/*
 * Composite identifier pairing a credit note id with a payment type id; two keys are equal exactly
 * when both ids match, and the hash combines them in that order.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Embeddable;

/** Key of NotaCreditoTipoPago: note and payment type. */
@Embeddable
public class NotaCreditoTipoPagoPK implements Serializable {

    private static final long serialVersionUID = 1L;
    private int ncrId;
    private int tpaId;

    /**
     * No-argument constructor that JPA needs in order to build the embeddable when it loads rows.
     */
    public NotaCreditoTipoPagoPK() {
    }

    public NotaCreditoTipoPagoPK(int ncrId, int tpaId) {
        this.ncrId = ncrId;
        this.tpaId = tpaId;
    }

    public int getNcrId() { return ncrId; }
    public int getTpaId() { return tpaId; }

    @Override
    public int hashCode() {
        // Each id is folded in with a multiplier of 31; for ncrId 3 and tpaId 2 this gives 31 × 3
        // + 2 = 95.
        int h = 0;
        h = 31 * h + ncrId;
        h = 31 * h + tpaId;
        return h;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NotaCreditoTipoPagoPK)) {
            return false;
        }
        NotaCreditoTipoPagoPK other = (NotaCreditoTipoPagoPK) o;
        return ncrId == other.ncrId && tpaId == other.tpaId;
    }
}

/*
 * Entity for a CFDI series, keyed by a generated scfId, with a flag telling whether the series
 * serves credit notes; equality follows scfId, or object identity before the row is saved.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** CFDI series; notaCredito marks the series used for credit notes. */
@Entity
@Table(name = "seriecfdi")
public class SerieCfdi implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer scfId;
    /**
     * Initialised to the empty string, so a new instance returns "" rather than null until a value
     * is loaded.
     */
    private String serie = "";
    private boolean notaCredito;

    public SerieCfdi() {
    }

    public Integer getScfId() { return scfId; }
    public String getSerie() { return serie; }
    public boolean getNotaCredito() { return notaCredito; }

    @Override
    public int hashCode() {
        return scfId != null ? scfId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SerieCfdi)) {
            return false;
        }
        SerieCfdi other = (SerieCfdi) o;
        return scfId != null ? scfId.equals(other.scfId) : this == other;
    }
}

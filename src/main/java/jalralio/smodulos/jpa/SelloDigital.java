/*
 * Entity holding a digital seal's key and certificate files as large binary columns together with
 * its password; equality follows the generated sdiId, or object identity while the row is unsaved.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/** Digital seal (CSD): key and certificate files and the encrypted key password. */
@Entity
@Table(name = "sellodigital")
public class SelloDigital implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer sdiId;
    /**
     * Stored as LOBs; the getters return the field itself, so the caller receives the same array
     * object this entity holds.
     */
    @Lob
    private byte[] fKey;
    @Lob
    private byte[] fCer;
    /**
     * No encryption or decryption happens in this class; the value is stored and returned as
     * given.
     */
    private String pwd;
    private boolean seleccionado;

    public SelloDigital() {
    }

    public Integer getSdiId() { return sdiId; }
    public byte[] getFKey() { return fKey; }
    public byte[] getFCer() { return fCer; }
    public String getPwd() { return pwd; }

    @Override
    public int hashCode() {
        return sdiId != null ? sdiId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SelloDigital)) {
            return false;
        }
        SelloDigital other = (SelloDigital) o;
        return sdiId != null ? sdiId.equals(other.sdiId) : this == other;
    }
}

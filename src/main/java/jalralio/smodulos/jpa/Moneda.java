/*
 * Maps a currency row: name, abbreviation, symbol character, a combined singular and plural label,
 * and a small image stored as a large object. Only getters exist. FacturaBase refers to a currency
 * through monId, and equality and hashing follow that id.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/** Currency; 1 is the national one (MXN). singPlur is "SINGULAR:PLURAL". */
@Entity
@Table(name = "moneda")
public class Moneda implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer monId;
    private String moneda;
    private String abr;
    private String caracter;
    /**
     * Both forms share one column; splitting on the colon is left to the caller.
     */
    private String singPlur;
    @Lob
    private byte[] img16;

    public Moneda() {
    }

    public Integer getMonId() { return monId; }
    public String getMoneda() { return moneda; }
    public String getAbr() { return abr; }
    public String getCaracter() { return caracter; }
    public String getSingPlur() { return singPlur; }
    public byte[] getImg16() { return img16; }

    @Override
    public int hashCode() {
        return monId != null ? monId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Moneda)) {
            return false;
        }
        Moneda other = (Moneda) o;
        return monId != null ? monId.equals(other.monId) : this == other;
    }
}

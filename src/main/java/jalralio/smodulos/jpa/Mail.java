/*
 * Maps an SMTP account owned by a user: host, port, login, password, sender and a default flag.
 * Only getters exist, so the values come from the loaded row. The owning user is a writable usuId
 * join with no foreign key generated. Equality and hashing use maiId, falling back to identity
 * before insert.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/** Mail account (SMTP) of a user; cuenta is the SMTP login. */
@Entity
@Table(name = "mail")
public class Mail implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer maiId;
    private String host;
    /**
     * A primitive int, so a new instance holds 0 until a row is loaded.
     */
    private int puerto;
    private String cuenta;
    private String password;
    private String remitente;
    private boolean predeterminado;
    /**
     * usuId is owned by this association, so the user set here decides the stored id.
     */
    @ManyToOne
    @JoinColumn(name = "usuId", referencedColumnName = "usuId", foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Usuario usuario;

    public Mail() {
    }

    public Integer getMaiId() { return maiId; }
    public String getHost() { return host; }
    public int getPuerto() { return puerto; }
    public String getCuenta() { return cuenta; }
    public String getPassword() { return password; }
    public String getRemitente() { return remitente; }
    public Usuario getUsuario() { return usuario; }

    @Override
    public int hashCode() {
        // An unsaved account has a null maiId and hashes by identity.
        return maiId != null ? maiId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Mail)) {
            return false;
        }
        Mail other = (Mail) o;
        return maiId != null ? maiId.equals(other.maiId) : this == other;
    }
}

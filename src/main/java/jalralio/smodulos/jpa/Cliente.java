/*
 * JPA entity for a client, read almost entirely through getters; rfc is the only field with a
 * setter. Every string field starts as "" on new instances. Equality and hashing follow cliId once
 * it has been assigned, and object identity before that.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Client; 1 is "PUBLICO EN GENERAL". Strings are never null (the code compares them with ""). */
@Entity
@Table(name = "cliente")
public class Cliente implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer cliId;
    /**
     * These initializers cover only objects built with new. With field access, values read from
     * the database replace them, so a null column still arrives as null.
     */
    private String nombre = "";
    private String rfc = "";
    private String domicilio = "";
    private String noExt = "";
    private String noInt = "";
    private String colonia = "";
    private String localidad = "";
    private String ciudad = "";
    private String estado = "";
    private String pais = "";
    private String codigoPostal = "";
    private String telefono = "";
    private String mail = "";
    /**
     * retener and desglosarIEPS are primitive booleans, so a new client has both set to false
     * until the database provides other values.
     */
    private boolean retener;
    private boolean desglosarIEPS;
    /**
     * status is a primitive int and starts at 0 on a new client.
     */
    private int status;

    public Cliente() {
    }

    public Integer getCliId() { return cliId; }
    public String getNombre() { return nombre; }
    public String getRfc() { return rfc; }
    public void setRfc(String rfc) { this.rfc = rfc; }
    public String getDomicilio() { return domicilio; }
    public String getNoExt() { return noExt; }
    public String getNoInt() { return noInt; }
    public String getColonia() { return colonia; }
    public String getLocalidad() { return localidad; }
    public String getCiudad() { return ciudad; }
    public String getEstado() { return estado; }
    public String getPais() { return pais; }
    public String getCodigoPostal() { return codigoPostal; }
    public String getTelefono() { return telefono; }
    public String getMail() { return mail; }
    public boolean getRetener() { return retener; }
    public boolean getDesglosarIEPS() { return desglosarIEPS; }
    public int getStatus() { return status; }

    @Override
    public int hashCode() {
        // Before the IDENTITY id exists, the hash is identity-based, and it changes once cliId is
        // assigned on persist.
        return cliId != null ? cliId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        // instanceof rejects null and accepts subclasses and provider proxies.
        if (!(o instanceof Cliente)) {
            return false;
        }
        Cliente other = (Cliente) o;
        return cliId != null ? cliId.equals(other.cliId) : this == other;
    }
}

/*
 * Maps the company record: an identity-generated id, three account fields, the fiscal identity and
 * two parallel address blocks, the fiscal one and the one suffixed Ubi. Every field is a plain
 * String column with no length or nullability stated. Only rfc has a setter, so within this class
 * only rfc can change after load; the other values are filled by the persistence provider through
 * field access, chosen because @Id sits on a field. Equality and hashing use empId once the
 * database has assigned it.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/** Company data (row 1): fiscal and issuing address, licence account (usuario, password, claveApi). */
@Entity
@Table(name = "empresa")
public class Empresa implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer empId;
    private String usuario;
    private String password;
    private String claveApi;
    private String rfc;
    private String nombreFiscal;
    private String domicilioFiscal;
    private String noExt;
    private String noInt;
    private String coloniaFiscal;
    private String localidad;
    private String ciudadFiscal;
    private String estadoFiscal;
    private String paisFiscal;
    private String codigoPostalFiscal;
    private String telefono;
    private String celular;
    private String mail;
    private String cuenta;
    private String regimen;
    /**
     * The Ubi fields repeat the layout of the fiscal address for a second address. In the fiscal
     * block, localidad, noExt and noInt carry no Fiscal suffix, while their counterparts here all
     * end in Ubi.
     */
    private String domicilioUbi;
    private String noExtUbi;
    private String noIntUbi;
    private String coloniaUbi;
    private String localidadUbi;
    private String ciudadUbi;
    private String estadoUbi;
    private String paisUbi;
    private String codigoPostalUbi;

    public Empresa() {
    }

    public Integer getEmpId() { return empId; }
    public String getUsuario() { return usuario; }
    public String getPassword() { return password; }
    public String getClaveApi() { return claveApi; }
    public String getRfc() { return rfc; }
    /**
     * The only setter; on a managed instance a new rfc is written back at the next flush.
     */
    public void setRfc(String rfc) { this.rfc = rfc; }
    public String getNombreFiscal() { return nombreFiscal; }
    public String getDomicilioFiscal() { return domicilioFiscal; }
    public String getNoExt() { return noExt; }
    public String getNoInt() { return noInt; }
    public String getColoniaFiscal() { return coloniaFiscal; }
    public String getLocalidad() { return localidad; }
    public String getCiudadFiscal() { return ciudadFiscal; }
    public String getEstadoFiscal() { return estadoFiscal; }
    public String getPaisFiscal() { return paisFiscal; }
    public String getCodigoPostalFiscal() { return codigoPostalFiscal; }
    public String getTelefono() { return telefono; }
    public String getCelular() { return celular; }
    public String getMail() { return mail; }
    public String getCuenta() { return cuenta; }
    public String getRegimen() { return regimen; }
    public String getDomicilioUbi() { return domicilioUbi; }
    public String getNoExtUbi() { return noExtUbi; }
    public String getNoIntUbi() { return noIntUbi; }
    public String getColoniaUbi() { return coloniaUbi; }
    public String getLocalidadUbi() { return localidadUbi; }
    public String getCiudadUbi() { return ciudadUbi; }
    public String getEstadoUbi() { return estadoUbi; }
    public String getPaisUbi() { return paisUbi; }
    public String getCodigoPostalUbi() { return codigoPostalUbi; }

    @Override
    public int hashCode() {
        return empId != null ? empId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Empresa)) {
            return false;
        }
        Empresa other = (Empresa) o;
        return empId != null ? empId.equals(other.empId) : this == other;
    }
}

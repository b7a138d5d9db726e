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
    private boolean retener;
    private boolean desglosarIEPS;
    private int status;

    public Cliente() {
    }

    public Integer getCliId() { return cliId; }
    public String getNombre() { return nombre; }
    public void setNombre(String nombre) { this.nombre = nombre; }
    public String getRfc() { return rfc; }
    public void setRfc(String rfc) { this.rfc = rfc; }
    public String getDomicilio() { return domicilio; }
    public void setDomicilio(String domicilio) { this.domicilio = domicilio; }
    public String getNoExt() { return noExt; }
    public void setNoExt(String noExt) { this.noExt = noExt; }
    public String getNoInt() { return noInt; }
    public void setNoInt(String noInt) { this.noInt = noInt; }
    public String getColonia() { return colonia; }
    public void setColonia(String colonia) { this.colonia = colonia; }
    public String getLocalidad() { return localidad; }
    public void setLocalidad(String localidad) { this.localidad = localidad; }
    public String getCiudad() { return ciudad; }
    public void setCiudad(String ciudad) { this.ciudad = ciudad; }
    public String getEstado() { return estado; }
    public void setEstado(String estado) { this.estado = estado; }
    public String getPais() { return pais; }
    public void setPais(String pais) { this.pais = pais; }
    public String getCodigoPostal() { return codigoPostal; }
    public void setCodigoPostal(String codigoPostal) { this.codigoPostal = codigoPostal; }
    public String getTelefono() { return telefono; }
    public void setTelefono(String telefono) { this.telefono = telefono; }
    public String getMail() { return mail; }
    public void setMail(String mail) { this.mail = mail; }
    public boolean getRetener() { return retener; }
    public void setRetener(boolean retener) { this.retener = retener; }
    public boolean getDesglosarIEPS() { return desglosarIEPS; }
    public void setDesglosarIEPS(boolean desglosarIEPS) { this.desglosarIEPS = desglosarIEPS; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }

    @Override
    public int hashCode() {
        return cliId != null ? cliId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Cliente)) {
            return false;
        }
        Cliente other = (Cliente) o;
        return cliId != null ? cliId.equals(other.cliId) : this == other;
    }
}

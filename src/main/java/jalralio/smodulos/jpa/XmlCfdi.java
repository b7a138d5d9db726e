/*
 * Entity storing a CFDI's sealed XML, stamped XML and QR image as byte arrays, with a flag for
 * whether it was stamped; every field except the id has a setter, so callers fill the contents
 * after creation. Equality uses xcfId, or object identity while it is null.
 */
package jalralio.smodulos.jpa;

import java.io.Serializable;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;

/** XML of a CFDI: sealed XML, stamped XML and its QR image. */
@Entity
@Table(name = "xmlcfdi")
public class XmlCfdi implements Serializable {

    private static final long serialVersionUID = 1L;
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer xcfId;
    @Lob
    private byte[] cfdi;
    @Lob
    private byte[] xmlTimbrado;
    @Lob
    private byte[] imagenCbb;
    private boolean timbrado;

    public XmlCfdi() {
    }

    /**
     * Sets only the id and the stamped flag; the three byte-array columns stay null until their
     * setters are called.
     */
    public XmlCfdi(Integer xcfId, boolean timbrado) {
        this.xcfId = xcfId;
        this.timbrado = timbrado;
    }

    public Integer getXcfId() { return xcfId; }
    public byte[] getCfdi() { return cfdi; }
    /**
     * The setters store the array reference they are given, without copying, so later changes to
     * that array show up in this entity.
     */
    public void setCfdi(byte[] cfdi) { this.cfdi = cfdi; }
    public byte[] getXmlTimbrado() { return xmlTimbrado; }
    public void setXmlTimbrado(byte[] xmlTimbrado) { this.xmlTimbrado = xmlTimbrado; }
    public byte[] getImagenCbb() { return imagenCbb; }
    public void setImagenCbb(byte[] imagenCbb) { this.imagenCbb = imagenCbb; }
    public boolean getTimbrado() { return timbrado; }
    public void setTimbrado(boolean timbrado) { this.timbrado = timbrado; }

    @Override
    public int hashCode() {
        return xcfId != null ? xcfId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof XmlCfdi)) {
            return false;
        }
        XmlCfdi other = (XmlCfdi) o;
        return xcfId != null ? xcfId.equals(other.xcfId) : this == other;
    }
}

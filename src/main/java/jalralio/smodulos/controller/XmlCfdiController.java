package jalralio.smodulos.controller;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.XmlCfdi;

/** The XML of a CFDI: written inside the caller's transaction. */
public class XmlCfdiController extends Controller {

    /**
     * Binds the inherited Controller operations to XmlCfdi.
     */
    public XmlCfdiController() {
        super(XmlCfdi.class);
    }

    /** Stores the sealed, not yet stamped XML. */
    public void actualizarXML(Integer xcfId, byte[] cfdi, EntityManager em) {
        // Changes the managed row of the caller's manager. The bytes are written on the caller's
        // commit.
        em.find(XmlCfdi.class, xcfId).setCfdi(cfdi);
    }

    /** Stores the stamped XML, its QR image and the stamped flag. */
    public void actualizarXMLyCBB(Integer xcfId, byte[] xmlTimbrado, byte[] imagenCbb, boolean timbrado, EntityManager em) {
        // The stamped XML, QR image and flag are set on one row, so they are committed together.
        XmlCfdi x = em.find(XmlCfdi.class, xcfId);
        x.setXmlTimbrado(xmlTimbrado);
        x.setImagenCbb(imagenCbb);
        x.setTimbrado(timbrado);
    }
}

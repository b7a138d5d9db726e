/*
 * Delegates sealing, schema validation, seal verification and saving to one CFDv32, built either
 * from a Comprobante object or from an XML stream. Both constructors pass the implocal schema
 * package and register its namespace under the implocal prefix. getCadenaOriginalSat builds the
 * stamp's original string from a TimbreFiscalDigital, separately from the library.
 */
package jalralio.seselloscfdi.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;
import mx.bigdata.sat.common.ComprobanteBase;

// CFDI 3.2 wrapper around cfdi-base's final CFDv32, with the local-taxes complement (implocal) known.
public class MiCFD32 {

    /**
     * Extra context package handed to CFDv32 alongside its own schemas.
     */
    private static final String IMPLOCAL = "mx.bigdata.sat.common.implocal.schema";

    private final CFDv32 cfd;

    public MiCFD32(Comprobante comp) throws Exception {
        cfd = new CFDv32(comp, IMPLOCAL);
        cfd.addNamespace("http://www.sat.gob.mx/implocal", "implocal");
    }

    public MiCFD32(InputStream in) throws Exception {
        cfd = new CFDv32(in, IMPLOCAL);
        cfd.addNamespace("http://www.sat.gob.mx/implocal", "implocal");
    }

    public Comprobante sellarComprobante(PrivateKey key, X509Certificate cert) throws Exception {
        return cfd.sellarComprobante(key, cert);
    }

    public void validar() throws Exception {
        cfd.validar();
    }

    public void verificar() throws Exception {
        cfd.verificar();
    }

    public void guardar(OutputStream out) throws Exception {
        cfd.guardar(out);
    }

    public ComprobanteBase getComprobante() throws Exception {
        return cfd.getComprobante();
    }

    // Cadena original of the stamp (TimbreFiscalDigital 1.0).
    public String getCadenaOriginalSat(TimbreFiscalDigital tfd) {
        // Fields are joined by | between || delimiters in this order: version, UUID, stamp date,
        // CFD seal, SAT certificate number. The date has no zone or fraction and is formatted in
        // the JVM's default time zone.
        return "||" + tfd.getVersion() + "|" + tfd.getUUID() + "|"
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(tfd.getFechaTimbrado()) + "|"
                + tfd.getSelloCFD() + "|" + tfd.getNoCertificadoSAT() + "||";
    }
}

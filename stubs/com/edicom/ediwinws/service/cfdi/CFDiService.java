// Stand-in for the PAC stamping client (Edicom ediwinws CFDi service), which these machines cannot
// reach. It validates the CFDI 3.2 against cfdi-base's schema and stamps it with a test PAC
// certificate and key kept next to this file (pac.cer / pac.key): real UUID, date and seals.
package com.edicom.ediwinws.service.cfdi;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;
import mx.bigdata.sat.cfdi.CFDv32;
import mx.bigdata.sat.cfdi.v32.schema.Comprobante;
import mx.bigdata.sat.cfdi.v32.schema.ObjectFactory;
import mx.bigdata.sat.cfdi.v32.schema.TimbreFiscalDigital;
import mx.bigdata.sat.security.PrivateKeyLoader;
import mx.bigdata.sat.security.PublicKeyLoader;

public class CFDiService {

    // Password of the test PAC key (pac.key), made for this stand-in only.
    private static final String PAC_KEY_PASSWORD = "12345678a";
    // Complement known besides the stamp: local taxes.
    private static final String IMPLOCAL = "mx.bigdata.sat.common.implocal.schema";

    /** Validates the sealed CFDI and returns it with a TimbreFiscalDigital added to its complement. */
    public byte[] timbrar(byte[] xml) throws Exception {
        CFDv32 cfd;
        try {
            cfd = new CFDv32(new ByteArrayInputStream(xml), IMPLOCAL);
            cfd.validar();
            cfd.verificar();
        } catch (Exception ex) {
            Throwable t = ex;
            while (t.getCause() != null) {
                t = t.getCause();
            }
            throw new CFDiException(t.getMessage() != null ? t.getMessage() : t.toString(), ex);
        }
        X509Certificate cert;
        PrivateKey key;
        try (InputStream cin = CFDiService.class.getResourceAsStream("pac.cer");
                InputStream kin = CFDiService.class.getResourceAsStream("pac.key")) {
            cert = new PublicKeyLoader(cin).getKey();
            key = new PrivateKeyLoader(kin, PAC_KEY_PASSWORD).getKey();
        }
        Comprobante comp = (Comprobante) cfd.getComprobante().getComprobante();
        TimbreFiscalDigital tfd = new ObjectFactory().createTimbreFiscalDigital();
        tfd.setVersion("1.0");
        tfd.setUUID(UUID.randomUUID().toString().toUpperCase());
        tfd.setFechaTimbrado(new Date());
        tfd.setSelloCFD(comp.getSello());
        tfd.setNoCertificadoSAT(new String(cert.getSerialNumber().toByteArray()));
        String cadena = "||" + tfd.getVersion() + "|" + tfd.getUUID() + "|"
                + new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(tfd.getFechaTimbrado()) + "|"
                + tfd.getSelloCFD() + "|" + tfd.getNoCertificadoSAT() + "||";
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(key);
        sig.update(cadena.getBytes("UTF-8"));
        tfd.setSelloSAT(Base64.getEncoder().encodeToString(sig.sign()));
        if (comp.getComplemento() == null) {
            comp.setComplemento(new ObjectFactory().createComprobanteComplemento());
        }
        comp.getComplemento().getAny().add(tfd);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CFDv32 cfdTim = new CFDv32(comp, IMPLOCAL);
        cfdTim.addNamespace("http://www.sat.gob.mx/implocal", "implocal");
        cfdTim.guardar(out);
        return out.toByteArray();
    }
}

/*
 * Runs credit-note creation as a background task. The constructor captures the note panel, the
 * private key and the certificate, and doInBackground hands the key and certificate to the panel's
 * crearNotaCredito.
 */
package jalralio.senotacredito;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

class CrearNotaCreditoWorker
        extends jalralio.sutil.com.GlassPaneWorker {

    final PNotaCredito notaCredito;
    private final PrivateKey key;
    private final X509Certificate cert;

    CrearNotaCreditoWorker(PNotaCredito notaCredito,
            PrivateKey key, X509Certificate cert) {
        this.notaCredito = notaCredito;
        this.key = key;
        this.cert = cert;
    }

    @Override
    protected Object doInBackground() throws Exception {
        try {
            notaCredito.crearNotaCredito(key, cert);
        } catch (Exception ex) {
            Logger.getLogger(PNotaCredito.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}

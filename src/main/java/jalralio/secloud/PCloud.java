package jalralio.secloud;

import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.Monedero;
import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import org.jasypt.util.text.BasicTextEncryptor;

// Electronic wallet (monedero). There is no cloud account in this setup: the wallet is the local one.
public class PCloud {

    // Set by the start.
    public static EntityManagerFactory emf;

    // The client's wallet balance, or null when it cannot be obtained.
    public static BigDecimal saldoMonedero(Cliente c) {
        if (emf == null || c == null) {
            return null;
        }
        EntityManager em = emf.createEntityManager();
        try {
            // When the client has several wallets, the first one returned is used, in no defined
            // order.
            List<Monedero> l = em.createQuery("SELECT m FROM Monedero m WHERE m.cliente = :cliente", Monedero.class)
                    .setParameter("cliente", c)
                    .getResultList();
            if (l.isEmpty()) {
                return null;
            }
            BasicTextEncryptor bte = new BasicTextEncryptor();
            // The balance is stored encrypted with the client id, as text, as the password. For
            // example, id 42 gives the password "42".
            bte.setPassword(c.getCliId() + "");
            return new BigDecimal(bte.decrypt(l.get(0).getSaldo()));
        } catch (Exception ex) {
            Logger.getLogger(PCloud.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        } finally {
            em.close();
        }
    }

    // No cloud account: nothing to send.
    public static void sincronizarMonederoElectronico() {
    }
}

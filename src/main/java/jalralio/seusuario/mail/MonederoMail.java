/*
 * Composes a plain-text notice of one wallet movement and sends it by SMTP with JavaMail.
 * enviarMail is the entry point and logs, rather than rethrows, any exception from enviar. enviar
 * decrypts the movement amount and formats it with the balance. It then builds session properties
 * from the Mail record and sends one message to the client's address.
 */
package jalralio.seusuario.mail;

import jalralio.smodulos.jpa.Cliente;
import jalralio.smodulos.jpa.Empresa;
import jalralio.smodulos.jpa.Mail;
import jalralio.smodulos.jpa.Moneda;
import jalralio.smodulos.jpa.MovimientoMon;
import jalralio.smodulos.jpa.VentaConf;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.persistence.EntityManagerFactory;
import org.jasypt.util.text.BasicTextEncryptor;

// Mails the client a wallet (monedero) movement and the new balance, through the user's SMTP account.
public class MonederoMail {

    /**
     * Sends the notice. It is sent after the note is committed: a failure (server down, bad
     * address) is only logged, so the caller still treats the saved note as saved.
     */
    public static void enviarMail(Empresa e, Mail mail, Cliente cliente, VentaConf vc, BigDecimal saldo,
            MovimientoMon movMon, Object extra, Moneda moneda, EntityManagerFactory emf) throws Exception {
        // Any Exception from enviar is caught here, so callers never receive one from the sending
        // path despite the throws clause.
        try {
            enviar(e, mail, cliente, saldo, movMon, moneda);
        } catch (Exception ex) {
            Logger.getLogger(MonederoMail.class.getName()).log(Level.WARNING, "No se pudo enviar el correo del monedero", ex);
        }
    }

    private static void enviar(Empresa e, Mail mail, Cliente cliente, BigDecimal saldo, MovimientoMon movMon,
            Moneda moneda) throws Exception {
        // The movement amount is stored encrypted with jasypt, keyed by the client's id as text.
        // If the key or the stored text do not match, decryption throws and no mail is sent.
        BasicTextEncryptor bte = new BasicTextEncryptor();
        bte.setPassword(cliente.getCliId() + "");
        BigDecimal monedas = new BigDecimal(bte.decrypt(movMon.getMonedas()));
        // Fixed US symbols, so amounts read like 1,234.50 whatever the machine's locale.
        DecimalFormat df = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.US));
        // Without a currency, amounts print bare, with no symbol or abbreviation.
        String mon = moneda != null ? moneda.getCaracter() + " " : "";
        String abr = moneda != null ? " " + moneda.getAbr() : "";
        // The sign picks the wording and abs drops it: -50 prints as "Cargo: 50.00" and 50 as
        // "Abono: 50.00". The comment appears in parentheses only when non-empty.
        String texto = "Estimado(a) " + cliente.getNombre() + ":\n\n"
                + "Se registró un movimiento en tu monedero electrónico"
                + (movMon.getComentario() != null && !movMon.getComentario().equals("") ? " (" + movMon.getComentario() + ")" : "") + ":\n"
                + (monedas.signum() < 0 ? "Cargo: " : "Abono: ") + mon + df.format(monedas.abs()) + abr + "\n"
                + "Saldo actual: " + mon + df.format(saldo) + abr + "\n\n"
                + "Atentamente,\n" + e.getNombreFiscal() + "\n";

        Properties props = new Properties();
        props.put("mail.smtp.host", mail.getHost());
        // The port goes in as text because JavaMail reads these properties as strings.
        props.put("mail.smtp.port", String.valueOf(mail.getPuerto()));
        // Connect, read and write timeouts of 20 seconds keep an unresponsive server from blocking
        // the caller indefinitely.
        props.put("mail.smtp.connectiontimeout", "20000");
        props.put("mail.smtp.timeout", "20000");
        props.put("mail.smtp.writetimeout", "20000");
        // Port 465 uses SSL from the start; any other port requests STARTTLS.
        if (String.valueOf(mail.getPuerto()).equals("465")) {
            props.put("mail.smtp.ssl.enable", "true");
        } else {
            props.put("mail.smtp.starttls.enable", "true");
        }
        Authenticator auth = null;
        // Authentication is enabled only when an account name is set; otherwise the session has no
        // authenticator.
        if (mail.getCuenta() != null && !mail.getCuenta().equals("")) {
            props.put("mail.smtp.auth", "true");
            auth = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(mail.getCuenta(), mail.getPassword());
                }
            };
        }
        // getInstance creates a new session with these properties on every call instead of reusing
        // the shared default one.
        MimeMessage msg = new MimeMessage(Session.getInstance(props, auth));
        msg.setFrom(new InternetAddress(mail.getRemitente()));
        // parse accepts a comma-separated list, so every address in the client's mail field
        // receives the message. A malformed address throws, and enviarMail logs the exception.
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(cliente.getMail()));
        msg.setSubject("Movimiento de tu monedero electrónico - " + e.getNombreFiscal(), "UTF-8");
        msg.setText(texto, "UTF-8");
        // Connects, sends and closes using the session's settings.
        Transport.send(msg);
    }
}

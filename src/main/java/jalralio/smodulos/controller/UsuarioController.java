/*
 * Looks up a user's default mail account with a single query on an EntityManager that is opened
 * per call and closed in finally.
 */
package jalralio.smodulos.controller;

import java.util.List;

import javax.persistence.EntityManager;

import jalralio.smodulos.jpa.Mail;
import jalralio.smodulos.jpa.Usuario;

/** Users and their mail accounts. */
public class UsuarioController extends Controller {

    public UsuarioController() {
        super(Usuario.class);
    }

    /** The user's default mail account (predeterminado), or null. */
    public Mail getMailPredeterminado(Usuario usuario) {
        // A null user returns null before any EntityManager is opened.
        if (usuario == null) {
            return null;
        }
        EntityManager em = getEntityManager();
        try {
            // When several accounts of the user are marked predeterminado, ordering by maiId with
            // one result makes the lowest-id account win.
            List<Mail> l = em.createQuery("SELECT m FROM Mail m WHERE m.usuario.usuId = :usu AND m.predeterminado = :pre ORDER BY m.maiId", Mail.class)
                    .setParameter("usu", usuario.getUsuId())
                    .setParameter("pre", true)
                    .setMaxResults(1)
                    .getResultList();
            return l.isEmpty() ? null : l.get(0);
        } finally {
            em.close();
        }
    }
}

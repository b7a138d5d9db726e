package jalralio.smodulos.controller;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

/**
 * Base of the controllers: holds the EntityManagerFactory and the entity class the controller
 * works on. Methods without an EntityManager argument open and close their own one; methods that
 * take one work inside the caller's open transaction.
 */
public abstract class Controller {

    private final Class<?> entityClass;
    private EntityManagerFactory emf;

    protected Controller(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    public void setEntityManagerFactory(EntityManagerFactory emf) {
        this.emf = emf;
    }

    protected EntityManager getEntityManager() {
        // The factory must be set before any method that opens an EntityManager. Each call opens a
        // new one, which the caller must close.
        return emf.createEntityManager();
    }

    /** The entity with that id, or null. */
    public Object find(Object id) {
        EntityManager em = getEntityManager();
        try {
            return em.find(entityClass, id);
        } finally {
            em.close();
        }
    }

    /** The database server's current time. */
    public Date getSystemDate() {
        EntityManager em = getEntityManager();
        try {
            return getSystemDate(em);
        } finally {
            em.close();
        }
    }

    protected static Date getSystemDate(EntityManager em) {
        // NOW() runs on the database, so the time is the server's, not this machine's.
        Object o = em.createNativeQuery("SELECT NOW()").getSingleResult();
        if (o instanceof Date) {
            // A java.sql.Timestamp is a Date; copying it gives a plain Date with millisecond
            // precision.
            return new Date(((Date) o).getTime());
        }
        if (o instanceof LocalDateTime) {
            // A LocalDateTime has no zone. It is read in this JVM's default zone, so it matches
            // the server only when both zones agree.
            return Date.from(((LocalDateTime) o).atZone(ZoneId.systemDefault()).toInstant());
        }
        throw new IllegalStateException("SELECT NOW() devolvió " + o);
    }
}

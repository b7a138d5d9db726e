/*
 * Shared base for Swing tests of the credit-note panel. The first arrancar starts the program
 * through its main method, polls the open frames until a showing PNotaCredito with an
 * EntityManagerFactory appears, and keeps both in static fields that later test classes reuse.
 * Tests then drive the UI through recursive component searches and event-thread helpers, and they
 * seed or check the database with native SQL through that same factory. After each test, showing
 * dialogs are hidden and the panel's sale is cleared. The helpers that wait poll every 50 ms and
 * fail the test after 20 seconds.
 */
package jalralio.senotacredito;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;

import jalralio.JalralioApp;
import jalralio.sutil.dialogs.DDosOpciones;

/**
 * The program started as its main starts it, the test database behind it, the sales that a test
 * inserts, and the answers to the dialogs that the program opens.
 */
abstract class Escenario {

    /**
     * Static and left non-null after the first arrancar, so later test classes in the same JVM
     * reuse the running program instead of calling main again.
     */
    static PNotaCredito panel;
    static EntityManagerFactory emf;

    @BeforeAll
    static void arrancar() {
        if (panel == null) {
            JalralioApp.main(new String[0]);
            // The panel counts only once it is showing and its factory is set, so emf below is
            // never read from a half-built panel.
            panel = esperar(() -> {
                PNotaCredito p = componente(Frame.getFrames(), PNotaCredito.class);
                return p != null && p.isShowing() && p.getEntityManagerFactory() != null ? p : null;
            });
            emf = panel.getEntityManagerFactory();
        }
    }

    @AfterEach
    void limpiar() throws Exception {
        // Each showing dialog is hidden on the event thread, so one left open by a failed test
        // cannot be found by the next test's dialogo or mensaje.
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog && w.isShowing()) {
                SwingUtilities.invokeAndWait(() -> w.setVisible(false));
            }
        }
        // Runs on the event thread and waits for it, so the panel is reset before the next test
        // starts.
        edt(() -> panel.setVentaGeneral(null));
    }

    /**
     * Polls every 50 ms until the supplier returns non-null, for up to 20 seconds. A supplier that
     * never yields fails the test, and an interrupt becomes an IllegalStateException.
     */
    static <T> T esperar(Supplier<T> s) {
        long fin = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fin) {
            T t = s.get();
            if (t != null) {
                return t;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
        }
        fail("Tiempo agotado");
        return null;
    }

    /**
     * Depth-first search in which a match is returned before its children are searched, so the
     * outer of two nested matches wins. Returns null when nothing matches.
     */
    static <T> T componente(Component[] cs, Class<T> c) {
        for (Component comp : cs) {
            if (c.isInstance(comp)) {
                return c.cast(comp);
            }
            if (comp instanceof Container) {
                T t = componente(((Container) comp).getComponents(), c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Starts from c's children, so c itself is never tested. The cast assumes the predicate
     * accepts only instances of clase; anything else throws ClassCastException.
     */
    static <T extends Component> T buscar(Container c, Predicate<Component> p, Class<T> clase) {
        for (Component comp : c.getComponents()) {
            T t = p.test(comp) ? clase.cast(comp) : comp instanceof Container ? buscar((Container) comp, p, clase) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The label with that text. */
    static JLabel etiqueta(Container c, String texto) {
        return buscar(c, x -> x instanceof JLabel && texto.equals(((JLabel) x).getText()), JLabel.class);
    }

    /** The text field that a label names, as a person finds it by its label. */
    static JTextField etiquetado(Container c, String texto) {
        // A missing label throws NullPointerException here, while a label with no labelFor gives
        // null.
        return (JTextField) etiqueta(c, texto).getLabelFor();
    }

    /** Clicks the option with that text in a two-option dialog and accepts it. */
    static void elegirOpcion(DDosOpciones d, String opcion) {
        // The click and aceptar run in one event-thread task, so no other event runs between
        // choosing and accepting.
        edt(() -> {
            boton(d.getComponents(), opcion).doClick();
            d.aceptar();
        });
    }

    /** The showing dialog of that class. */
    static <T extends Window> T dialogo(Class<T> c) {
        return asentar(esperar(() -> {
            for (Window w : Window.getWindows()) {
                if (c.isInstance(w) && w.isShowing()) {
                    return c.cast(w);
                }
            }
            return null;
        }));
    }

    /**
     * Gives a dialog that has just appeared the moment a person would take before answering it: a
     * modal dialog shown from a worker thread that is closed while show() is still setting up its
     * wait would block that thread for good.
     */
    static <T> T asentar(T t) {
        try {
            Thread.sleep(250);
        } catch (InterruptedException ex) {
            throw new IllegalStateException(ex);
        }
        return t;
    }

    /** Waits for a message box, answers it with the value and returns its message. */
    static String mensaje(int valor) {
        JOptionPane op = asentar(esperar(() -> {
            for (Window w : Window.getWindows()) {
                // Any showing window that contains a JOptionPane counts, at any depth.
                JOptionPane p = w.isShowing() ? componente(new Component[]{w}, JOptionPane.class) : null;
                if (p != null) {
                    return p;
                }
            }
            return null;
        }));
        // Setting the value does what a button press does and ends the box. It is posted rather
        // than waited on, so the test thread stays free.
        SwingUtilities.invokeLater(() -> op.setValue(valor));
        // Returns only after the box is gone, so a later call cannot find this same box again.
        esperar(() -> op.isShowing() ? null : op);
        return String.valueOf(op.getMessage());
    }

    /**
     * Blocks until r has run on the event thread, and rethrows its checked failures as
     * IllegalStateException. Calling this from the event thread itself throws.
     */
    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Runs an action on the event thread without waiting, as a click does. */
    static FutureTask<Object> lanzar(Runnable r) {
        // The FutureTask records anything r throws, so terminar can rethrow it later, while the
        // test thread stays free to answer dialogs that r opens.
        FutureTask<Object> f = new FutureTask<>(r, null);
        SwingUtilities.invokeLater(f);
        return f;
    }

    static void terminar(FutureTask<Object> f) throws Exception {
        // Waits at most 30 seconds. A failure in the action surfaces as ExecutionException and a
        // timeout as TimeoutException; either one fails the test.
        f.get(30, TimeUnit.SECONDS);
    }

    static void pulsar(Container c, String texto) {
        // Waits until the button exists, then clicks it later on the event thread, so a modal
        // dialog that the click opens does not block the test.
        AbstractButton b = esperar(() -> boton(c.getComponents(), texto));
        SwingUtilities.invokeLater(b::doClick);
    }

    /**
     * Same depth-first order as componente, matching by exact text. Returns null when nothing
     * matches, which pulsar treats as not there yet.
     */
    static AbstractButton boton(Component[] cs, String texto) {
        for (Component comp : cs) {
            if (comp instanceof AbstractButton && texto.equals(((AbstractButton) comp).getText())) {
                return (AbstractButton) comp;
            }
            if (comp instanceof Container) {
                AbstractButton b = boton(((Container) comp).getComponents(), texto);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** Runs an insert or update and returns the id it generated. */
    static int sql(String sql, Object... p) {
        // Each call uses its own EntityManager and commits before returning, so the rows are
        // committed before the panel reads them.
        EntityManager em = emf.createEntityManager();
        try {
            em.getTransaction().begin();
            javax.persistence.Query q = em.createNativeQuery(sql);
            for (int i = 0; i < p.length; i++) {
                // Native query parameters are positional from 1, so p fills the ? marks in order.
                q.setParameter(i + 1, p[i]);
            }
            q.executeUpdate();
            // Read on the same connection before the commit. After an UPDATE this gives the last
            // id inserted earlier on that connection, not a new one.
            Object id = em.createNativeQuery("SELECT LAST_INSERT_ID()").getSingleResult();
            em.getTransaction().commit();
            return ((Number) id).intValue();
        } finally {
            em.close();
        }
    }

    static Object valor(String sql, Object... p) {
        EntityManager em = emf.createEntityManager();
        try {
            javax.persistence.Query q = em.createNativeQuery(sql);
            for (int i = 0; i < p.length; i++) {
                q.setParameter(i + 1, p[i]);
            }
            // getSingleResult throws when the query gives no row or more than one.
            return q.getSingleResult();
        } finally {
            em.close();
        }
    }

    static long entero(String sql, Object... p) {
        return ((Number) valor(sql, p)).longValue();
    }

    static BigDecimal decimal(String sql, Object... p) {
        // Parsing the text keeps the database value exact. Fixing the scale at 2 lets equals
        // compare it with amounts written like 11.60.
        return new BigDecimal(valor(sql, p).toString()).setScale(2, RoundingMode.HALF_UP);
    }

    /** An article with IVA 16 % and 10 units in stock. */
    static int articulo(String clave, boolean lote) {
        int artId = sql("INSERT INTO articulo (CLAVE, DESCRIPCION, UNIDAD, STATUS, TIPO, GRANEL, LOTE, CARACTERISTICAS, CUENTAPREDIAL, IEPSACTIVO, CUOTAIEPS, EXISTENCIA) VALUES (?, ?, 'PZA', 1, 0, 0, ?, '', '', 0, 0, 10)",
                clave, "ARTÍCULO " + clave, lote);
        // Links the article to impId 1, the same id that ticket gives each detail line.
        sql("INSERT INTO articuloimpuesto (artId, impId) VALUES (?, 1)", artId);
        return artId;
    }

    /**
     * A sale with its ticket (folio = sale id). Each line is an article id, a quantity and a price
     * with IVA in the sale's currency; tipoCambio converts it to pesos.
     */
    static int ticket(int cliId, int monId, String tipoCambio, Object... lineas) {
        BigDecimal tc = new BigDecimal(tipoCambio);
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal monTotal = BigDecimal.ZERO;
        // Inserted first with zero totals because the lines need its id; the update at the end
        // fills the totals in.
        int venId = sql("INSERT INTO venta (FECHA, LETRA, TOTAL, MONTOTAL, TIPOCAMBIO, DECIMALES, PORPERIODO, STATUS, cliId, monId) VALUES (NOW(), '', 0, 0, ?, 2, 0, 1, ?, ?)",
                tc, cliId, monId);
        sql("INSERT INTO ticket (FOLIO, venId) VALUES (?, ?)", venId, venId);
        // Lineas comes in groups of three, so a length that is not a multiple of three throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < lineas.length; i += 3) {
            BigDecimal cant = new BigDecimal(lineas[i + 1].toString());
            BigDecimal mon = new BigDecimal(lineas[i + 2].toString());
            // For example, 2 units at 10 with tipoCambio 17.5 give con 175, sin 150.862069, impCon
            // 350.00 and a tax-free line amount of 301.72; in the currency they give 20.00 and
            // 17.24.
            BigDecimal con = mon.multiply(tc);
            BigDecimal sin = con.divide(new BigDecimal("1.16"), 6, RoundingMode.HALF_UP);
            BigDecimal monSin = mon.divide(new BigDecimal("1.16"), 6, RoundingMode.HALF_UP);
            BigDecimal impCon = con.multiply(cant).setScale(2, RoundingMode.HALF_UP);
            // When monId is 1, every currency column stays zero, so MONTOTAL ends at 0.
            BigDecimal monImpCon = monId == 1 ? BigDecimal.ZERO : mon.multiply(cant).setScale(2, RoundingMode.HALF_UP);
            BigDecimal monImpSin = monId == 1 ? BigDecimal.ZERO : monSin.multiply(cant).setScale(2, RoundingMode.HALF_UP);
            Object[] m = monId == 1 ? new Object[]{0, 0, monImpCon, monImpSin} : new Object[]{mon, monSin, monImpCon, monImpSin};
            // The SELECT copies the key, description and unit from the article row, so an unknown
            // article id inserts no line but still adds to the totals.
            sql("INSERT INTO detallev (VENID, ARTID, CLAVE, DESCRIPCION, UNIDAD, CANTIDAD, PRECIOCON, PRECIOSIN, PRECIONORCON, PRECIONORSIN, IMPORTECON, IMPORTESIN, IMPORTENORCON, IMPORTENORSIN,"
                    + " MONPRECIOCON, MONPRECIOSIN, MONPRECIONORCON, MONPRECIONORSIN, MONIMPORTECON, MONIMPORTESIN, MONIMPORTENORCON, MONIMPORTENORSIN,"
                    + " PRECIOCOMPRA, SINGRAVAR, CARACTERISTICAS, DETIMP, IEPSACTIVO, CUOTAIEPS, CUENTAPREDIAL, MOVVEN, TIPO, LOTE)"
                    + " SELECT ?, ARTID, CLAVE, DESCRIPCION, UNIDAD, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 0, '', 1, 0, 0, '', 0, 0, 0 FROM articulo WHERE ARTID = ?",
                    venId, cant, con, sin, con, sin, impCon, sin.multiply(cant).setScale(2, RoundingMode.HALF_UP), impCon, sin.multiply(cant).setScale(2, RoundingMode.HALF_UP),
                    m[0], m[1], m[0], m[1], m[2], m[3], m[2], m[3], lineas[i]);
            sql("INSERT INTO detallevimpuesto (VENID, ARTID, IMPID) VALUES (?, ?, 1)", venId, lineas[i]);
            total = total.add(impCon);
            monTotal = monTotal.add(monImpCon);
        }
        // TOTAL is the sum of the rounded peso line amounts, and MONTOTAL is the sum of the
        // rounded currency ones.
        sql("UPDATE venta SET TOTAL = ?, MONTOTAL = ? WHERE VENID = ?", total, monTotal, venId);
        return venId;
    }
}

package jalralio.sutil.com;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * A SwingWorker that covers its owner window with a translucent glass pane showing a message
 * while doInBackground runs off the event thread.
 *
 * execute(color, owner, message, icon) returns only when the work has finished and the pane is
 * removed: on the event thread it waits in a secondary loop (events, painting and the modal
 * dialogs the work opens keep running); on any other thread it blocks. So the code after the call
 * sees the work done. An exception thrown by doInBackground is logged.
 */
public abstract class GlassPaneWorker extends SwingWorker<Object, Object> {

    /**
     * A SwingWorker runs only once, so each instance serves a single call.
     */
    public void execute(final Color color, final RootPaneContainer owner, final String message, final Icon icon) {
        final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        final Panel panel = new Panel(color, message, icon);
        // Glass pane, its visibility and the focus owner are captured before anything changes, so
        // they can be restored at the end.
        final Component oldGlass = owner.getGlassPane();
        final boolean oldVisible = oldGlass.isVisible();
        final Component foco = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // SwingWorker fires state changes on the event thread, and at DONE get() returns
                // without blocking.
                if ("state".equals(evt.getPropertyName()) && evt.getNewValue() == StateValue.DONE) {
                    try {
                        get();
                    } catch (ExecutionException ex) {
                        Logger.getLogger(GlassPaneWorker.class.getName()).log(Level.SEVERE, "Error en el trabajo en segundo plano", ex.getCause());
                    } catch (Exception ex) {
                        Logger.getLogger(GlassPaneWorker.class.getName()).log(Level.SEVERE, "Error en el trabajo en segundo plano", ex);
                    } finally {
                        // The old pane takes the visibility of the one it replaces.
                        panel.setVisible(oldVisible);
                        owner.setGlassPane(oldGlass);
                        // Focus goes back only to a component still showing in the same window; if
                        // the owner is not itself that window, it never does.
                        if (foco != null && foco.isShowing()
                                && SwingUtilities.getWindowAncestor(foco) == owner) {
                            foco.requestFocusInWindow();
                        }
                        // In finally, so the waiting call returns even when restoring fails.
                        loop.exit();
                    }
                }
            }
        });
        Runnable mostrar = new Runnable() {
            public void run() {
                // Off the event thread this is queued, so the work may start before the pane
                // shows.
                owner.setGlassPane(panel);
                panel.setVisible(true);
                // The focusable pane takes the keys, and its listener consumes them, so fields
                // underneath get no typing.
                panel.requestFocusInWindow();
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            mostrar.run();
        } else {
            SwingUtilities.invokeLater(mostrar);
        }
        execute();
        // On the event thread this keeps dispatching events until exit; on any other thread it
        // blocks.
        loop.enter();
    }

    /** The glass pane: translucent colour, centred message, swallows mouse and keys. */
    private static class Panel extends JPanel {

        private final Color color;

        Panel(Color color, String message, Icon icon) {
            super(new GridBagLayout());
            this.color = color;
            setOpaque(false);
            JLabel label = new JLabel(message, icon, JLabel.CENTER);
            label.setFont(new Font("Lucida Sans", Font.BOLD, 16));
            label.setForeground(new Color(0, 0, 153));
            add(label);
            // An empty listener still makes the pane the target of mouse events, so clicks do not
            // reach the components underneath.
            MouseAdapter ma = new MouseAdapter() {
            };
            addMouseListener(ma);
            addMouseMotionListener(ma);
            addMouseWheelListener(ma);
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    e.consume();
                }

                @Override
                public void keyReleased(KeyEvent e) {
                    e.consume();
                }

                @Override
                public void keyTyped(KeyEvent e) {
                    e.consume();
                }
            });
            setFocusable(true);
            // Tab and Shift-Tab come to the key listener instead of moving focus out from under
            // the pane.
            setFocusTraversalKeysEnabled(false);
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }

        @Override
        protected void paintComponent(Graphics g) {
            // A null colour paints nothing; any translucency comes from the colour's alpha, since
            // the panel is not opaque.
            if (color != null) {
                g.setColor(color);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            super.paintComponent(g);
        }
    }
}

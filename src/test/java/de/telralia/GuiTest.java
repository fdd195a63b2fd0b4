/*
 * Runs test code on the Swing event thread and fakes user input so SessionWindows can be driven
 * from a JUnit thread. `edt` blocks until a call has run on the event thread and hands back its
 * result or exception, while `later` queues an action without waiting, so a modal dialog it opens
 * does not block the test. `waitFor` polls a condition on the event thread until it holds or 15
 * seconds pass, and `answer` builds on it to find a showing option pane and close it with a chosen
 * option. The mouse, key and placement helpers dispatch synthetic events straight to a component
 * and are meant to be called inside `edt`.
 */
package de.telralia;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.gui.SessionWindow;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Helpers for driving SessionWindows on the event thread. Windows are never closed here: closing
 * the last one ends the process.
 */
public abstract class GuiTest {

    /**
     * Like Runnable, but may throw checked exceptions, so `edt` and `later` can accept code that
     * calls throwing methods.
     */
    public interface Action {
        void run() throws Exception;
    }

    /**
     * Wraps the action as a Callable that returns null, so both overloads share one path.
     */
    protected static void edt(Action action) throws Exception {
        edt(() -> {
            action.run();
            return null;
        });
    }

    /**
     * Must be called from a thread other than the event thread, because invokeAndWait throws an
     * Error there. Exceptions thrown by the call are caught on the event thread and rethrown here
     * with their own type. Errors such as a failed assertion are not caught, so invokeAndWait
     * reports them wrapped in InvocationTargetException, which still fails the test.
     */
    protected static <T> T edt(Callable<T> call) throws Exception {
        // The lambda cannot assign local variables, so the result and the error travel back
        // through these holders.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /** Runs an action that opens a modal dialog, without waiting for it. */
    protected static void later(Action action) {
        // Runnable cannot throw checked exceptions, so they are wrapped. Such a failure surfaces
        // on the event thread, not in the test that queued it.
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * The window is built on the event thread, as Swing requires.
     */
    protected static SessionWindow window() throws Exception {
        return edt(() -> new SessionWindow());
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        // 15 seconds from now; at 50 ms per poll this allows roughly 300 checks.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each check is a full invokeAndWait round trip, so events queued before it have been
            // processed and Swing state is read on its own thread.
            if (edt(() -> condition.getAsBoolean())) {
                return;
            }
            Thread.sleep(50);
        }
        // fail throws an AssertionError, so a timeout ends the test with this message.
        fail("timed out waiting for " + what);
    }

    /**
     * Depth-first search that returns the first pane found, or null when the tree holds none.
     */
    protected static JOptionPane findOptionPane(Container c) {
        for (Component child : c.getComponents()) {
            if (child instanceof JOptionPane) {
                return (JOptionPane) child;
            }
            if (child instanceof Container) {
                JOptionPane found = findOptionPane((Container) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits for a showing option pane, types the input (if any) and answers it; returns its
     * message.
     */
    protected static String answer(Object option, String input) throws Exception {
        AtomicReference<JOptionPane> pane = new AtomicReference<>();
        waitFor("a dialog", () -> {
            for (Window w : Window.getWindows()) {
                // Only showing JDialogs count, so panes left in closed dialogs are passed over;
                // the search runs a second time to store the match.
                if (w instanceof JDialog && w.isShowing() && findOptionPane((JDialog) w) != null) {
                    pane.set(findOptionPane((JDialog) w));
                    return true;
                }
            }
            return false;
        });
        // String.valueOf turns a null message into "null" rather than throwing.
        String message = String.valueOf(pane.get().getMessage());
        edt(() -> {
            // The input goes in before the value, because setting the value is what ends the
            // dialog.
            if (input != null) {
                pane.get().setInputValue(input);
            }
            pane.get().setValue(option);
        });
        // Waiting for the close keeps a later `answer` call from finding this same pane again.
        waitFor("the dialog to close", () -> !pane.get().isShowing());
        return message;
    }

    protected static String answer(Object option) throws Exception {
        return answer(option, null);
    }

    /**
     * Follows menu texts level by level, e.g. "Datei" then "Server starten". A JMenu keeps its
     * entries in its popup, so getMenuComponents is read instead of getComponents. If texts repeat
     * on one level, the last match wins. An empty path returns null.
     */
    protected static JMenuItem menuItem(SessionWindow w, String... path) {
        Container current = w.getJMenuBar();
        JMenuItem item = null;
        for (String text : path) {
            item = null;
            Component[] children = current instanceof JMenu ? ((JMenu) current).getMenuComponents()
                    : current.getComponents();
            for (Component c : children) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
                    item = (JMenuItem) c;
                }
            }
            // Fails with the text of the entry that was not found at this level.
            assertTrue("menu item " + text, item != null);
            current = item;
        }
        return item;
    }

    protected static void mouse(Component c, int id, int x, int y, int button, int modifiers) {
        // The popup-trigger flag is set only for a right-button press.
        boolean popup = button == MouseEvent.BUTTON3 && id == MouseEvent.MOUSE_PRESSED;
        // dispatchEvent delivers the event synchronously, with a click count of 1.
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers, x, y, 1,
                popup, button));
    }

    protected static void click(Component c, int x, int y, int modifiers) {
        // The press carries the button-down mask and the release drops it, because the button is
        // up once released.
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1,
                InputEvent.BUTTON1_DOWN_MASK | modifiers);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, modifiers);
    }

    protected static void click(Component c, int x, int y) {
        click(c, x, y, 0);
    }

    /**
     * Sends four events: a press, drags at the midpoint and at the end, then a release. For
     * example, (100,100) to (300,100) drags through (200,100) and then (300,100).
     */
    protected static void drag(Component c, int x1, int y1, int x2, int y2) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        mouse(c, MouseEvent.MOUSE_DRAGGED, (x1 + x2) / 2, (y1 + y2) / 2, MouseEvent.BUTTON1,
                InputEvent.BUTTON1_DOWN_MASK);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1, 0);
    }

    protected static void key(Component c, int keyCode) {
        // No KEY_TYPED event is sent and the character is undefined, so only key-code handling
        // sees these.
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, keyCode,
                KeyEvent.CHAR_UNDEFINED));
        c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, keyCode,
                KeyEvent.CHAR_UNDEFINED));
    }

    /** Places a node with the given toolbar button, centred on (x, y). */
    protected static AbstractNode place(SessionWindow w, javax.swing.AbstractButton button, int x,
            int y) throws Exception {
        // The whole sequence runs in one event-thread call: the button arms the tool and the click
        // places the node. The element at the point is returned if it is a node, and null
        // otherwise.
        return edt(() -> {
            Diagram d = w.getDiagram();
            button.doClick();
            click(d, x, y);
            AbstractElement e = d.getElementAt(x, y);
            return e instanceof AbstractNode ? (AbstractNode) e : null;
        });
    }
}

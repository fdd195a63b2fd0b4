/*
 * Integration tests that start a server and its clients as SessionWindows in one JVM over
 * loopback. They drive the windows through GuiTest's helpers and check Connector and Diagram state
 * on both ends. `host` and `join` build a session, and `join` returns only once both sides count
 * the newcomer. Changes made on one side reach the other asynchronously, so checks on the remote
 * side go through `waitFor`, while the side that made a change is usually asserted directly. Tests
 * that need a modal prompt queue the triggering action with `later` and then answer the prompt
 * with `answer`.
 */
package de.telralia;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.gui.ChatPanel;
import de.telralia.gui.ConnectDialog;
import de.telralia.gui.SessionWindow;
import de.telralia.networking.Connector;
import de.telralia.networking.User;
import de.telralia.networking.discovery.AnnounceNewServer;
import de.telralia.networking.discovery.DiscoveryResponser;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 15 to 21: server and clients in this JVM, on loopback. */
public class SessionTest extends GuiTest {

    @BeforeClass
    public static void keepOneWindowOpen() throws Exception {
        // closing the last window would end the test run
        window();
    }

    /**
     * The nickname is passed directly, so no prompt appears; `join` reads this window's connector
     * right after, so the server is expected to be set up when `startNewServer` returns.
     */
    private static SessionWindow host(String nickname) throws Exception {
        SessionWindow w = window();
        edt(() -> w.startNewServer(nickname));
        return w;
    }

    /**
     * The user count is read before connecting, so the wait checks that both sides grew by exactly
     * one.
     */
    private static SessionWindow join(SessionWindow host, String nickname) throws Exception {
        SessionWindow w = window();
        int port = host.getConnector().getPort();
        int users = host.getConnector().getUserCount();
        edt(() -> w.connectToServer(new InetSocketAddress("127.0.0.1", port), nickname));
        waitFor("the join", () -> w.getConnector().getUserCount() == users + 1
                && host.getConnector().getUserCount() == users + 1);
        return w;
    }

    /**
     * Names are sorted in natural order, so comparisons against sorted lists do not depend on join
     * order.
     */
    private static List<String> names(Connector c) {
        List<String> result = new ArrayList<>();
        for (User u : c.getUserList()) {
            result.add(u.getName());
        }
        result.sort(null);
        return result;
    }

    /**
     * The unchecked cast holds because isInstance filtered the child first.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Component> List<T> all(Container c, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                result.add((T) child);
            }
            if (child instanceof Container) {
                result.addAll(all((Container) child, type));
            }
        }
        return result;
    }

    /**
     * Optional.get throws NoSuchElementException when no button has this text.
     */
    private static AbstractButton button(Container c, String text) {
        return all(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).findFirst()
                .get();
    }

    /** Job 15. */
    @Test
    public void startServerAsksTheNicknameAndShowsAddressChatAndParticipants() throws Exception {
        SessionWindow w = window();
        // The menu item opens a modal nickname prompt, so it is queued rather than run with `edt`,
        // which would block.
        later(() -> menuItem(w, "Datei", "Server starten").doClick());
        assertEquals("Bitte geben Sie Ihren Spitznamen ein:", answer(JOptionPane.OK_OPTION, "alice"));
        waitFor("the server", () -> w.getConnector() != null);
        int port = w.getConnector().getPort();
        waitFor("the status", () -> w.getStatusBar().getText().startsWith(" Server gestartet auf ")
                && w.getStatusBar().getText().endsWith(":" + port));
        assertTrue(w.getChatPanel().isShowing());
        assertTrue(w.getUserList().isShowing());
        assertEquals(Arrays.asList("alice"), names(w.getConnector()));
    }

    /** Job 16: the client gets the host's diagram and the participant list. */
    @Test
    public void aClientGetsTheHostsDiagramAndParticipants() throws Exception {
        SessionWindow server = host("alice");
        // The first node is kept so its ID can be looked up on the client after the join.
        AbstractNode a = place(server, server.getToolBar().getActivityNodeButton(), 100, 100);
        edt(() -> a.setInputText("Planen"));
        place(server, server.getToolBar().getActivityNodeButton(), 300, 100);
        edt(() -> {
            server.getToolBar().getFlowEdgeButton().doClick();
            // The drag runs from the centre of the first node to the centre of the second, with
            // the flow-edge tool armed, which gives the one edge checked below.
            drag(server.getDiagram(), 100, 100, 300, 100);
        });
        SessionWindow client = join(server, "bob");
        Diagram d = client.getDiagram();
        waitFor("the diagram", () -> d.getNodeList().size() == 2 && d.getEdgeList().size() == 1);
        assertEquals("Planen", d.getElementbyID(a.getId()).getInputText());
        assertEquals(Arrays.asList("alice", "bob"), names(client.getConnector()));
        assertEquals(Arrays.asList("alice", "bob"), names(server.getConnector()));
        waitFor("the status", () -> client.getStatusBar().getText().startsWith(" Verbunden mit 127.0.0.1"));
    }

    private static ConnectDialog openConnectDialog(SessionWindow w) throws Exception {
        // The no-argument call shows the modal ConnectDialog, so it is queued. The dialog is then
        // found among all windows on the event thread.
        later(() -> w.connectToServer());
        waitFor("the connect dialog", () -> Arrays.stream(Window.getWindows())
                .anyMatch(x -> x instanceof ConnectDialog && x.isShowing()));
        return edt(() -> (ConnectDialog) Arrays.stream(Window.getWindows())
                .filter(x -> x instanceof ConnectDialog && x.isShowing()).findFirst().get());
    }

    /** Job 16: a bad port or an unknown host keeps the dialog; a refused connection is reported. */
    @Test
    public void connectErrorsAreReported() throws Exception {
        SessionWindow w = window();
        ConnectDialog dialog = openConnectDialog(w);
        List<JTextField> fields = edt(() -> all(dialog, JTextField.class));
        // Index 2 is the port field; "abc" cannot be parsed as a port.
        edt(() -> fields.get(2).setText("abc"));
        later(() -> button(dialog, "Verbinden").doClick());
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Die IP-Adresse oder der Port ist ungültig."));
        // After the error the dialog is still open, so the user can correct the input.
        assertTrue(dialog.isShowing());
        edt(() -> {
            // The host name ends in ".invalid" so it cannot resolve, while the port is valid,
            // which isolates the lookup error.
            fields.get(1).setText("no-such-host.invalid");
            fields.get(2).setText("62403");
        });
        later(() -> button(dialog, "Verbinden").doClick());
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Die Adresse wurde nicht gefunden."));
        assertTrue(dialog.isShowing());
        later(() -> button(dialog, "Abbrechen").doClick());
        waitFor("the dialog to close", () -> !dialog.isShowing());
        // Cancelling must leave the window without a connector.
        assertEquals(null, w.getConnector());

        int unused;
        // Port 0 lets the system choose a free port. The socket closes at the end of the try
        // block, so nothing listens there and the connection attempt is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            unused = s.getLocalPort();
        }
        later(() -> w.connectToServer(new InetSocketAddress("127.0.0.1", unused), "bob"));
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("Die Verbindung konnte nicht aufgebaut werden"));
        assertEquals(null, w.getConnector());
    }

    /** Job 17: the dialog lists the running server; choosing it fills host and port. */
    @Test
    public void theConnectDialogFindsARunningServer() throws Exception {
        SessionWindow server = host("alice");
        int port = server.getConnector().getPort();
        // a datagram that is no XML is skipped; the search goes on
        try (DatagramSocket socket = new DatagramSocket()) {
            byte[] junk = "<?xml garbage".getBytes(StandardCharsets.UTF_8);
            socket.send(new DatagramPacket(junk, junk.length, InetAddress.getLoopbackAddress(),
                    DiscoveryResponser.STDPORT));
        }
        SessionWindow w = window();
        ConnectDialog dialog = openConnectDialog(w);
        @SuppressWarnings("unchecked")
        JList<Object> list = edt(() -> all(dialog, JList.class).get(0));
        waitFor("the server in the list", () -> {
            for (int i = 0; i < list.getModel().getSize(); i++) {
                Object e = list.getModel().getElementAt(i);
                // Entries are matched by type and port, so any other announced server is passed
                // over.
                if (e instanceof AnnounceNewServer && ((AnnounceNewServer) e).port == port) {
                    // The entry is selected inside the condition, which runs on the event thread;
                    // the next step checks that this filled the host and port fields.
                    list.setSelectedIndex(i);
                    return true;
                }
            }
            return false;
        });
        List<JTextField> fields = edt(() -> all(dialog, JTextField.class));
        edt(() -> {
            assertEquals("127.0.0.1", fields.get(1).getText());
            assertEquals(String.valueOf(port), fields.get(2).getText());
            fields.get(0).setText("carol");
        });
        // A successful connect opens no modal dialog here, so `edt` can wait for the click.
        edt(() -> button(dialog, "Verbinden").doClick());
        // Two users means alice and carol.
        waitFor("the join", () -> w.getConnector() != null && w.getConnector().getUserCount() == 2);
        assertTrue(names(w.getConnector()).contains("carol"));
    }

    /** Job 18: creations, moves, text edits and deletions reach every participant. */
    @Test
    public void editsOnEitherSideShowOnTheOther() throws Exception {
        SessionWindow server = host("alice");
        SessionWindow client = join(server, "bob");
        Diagram s = server.getDiagram(), c = client.getDiagram();

        // The client places a node and the server must learn of it, so IDs created by clients are
        // checked below too.
        AbstractNode mine = place(client, client.getToolBar().getActivityNodeButton(), 100, 100);
        waitFor("the client's node on the server", () -> s.getElementbyID(mine.getId()) != null);
        assertTrue(mine.getId() >= Diagram.MIN_ELEMENT_ID);

        AbstractNode theirs = place(server, server.getToolBar().getDecisionNodeButton(), 300, 300);
        waitFor("the server's node on the client", () -> c.getElementbyID(theirs.getId()) != null);
        // The two sides must hand out different IDs.
        assertTrue(mine.getId() != theirs.getId());

        // The drag on the client moves the node by 50 and 30, through the midpoint (125,115).
        edt(() -> drag(c, 100, 100, 150, 130));
        AbstractNode moved = (AbstractNode) s.getElementbyID(mine.getId());
        waitFor("the move", () -> moved.getPosX() == mine.getPosX() && moved.getPosY() == mine.getPosY());
        // The node's position starts at 50, since it was placed centred at x=100; adding 50 gives
        // 100.
        assertEquals(100, mine.getPosX());

        edt(() -> {
            // Setting the text alone is not shown as sent; the edit event is passed to observers
            // explicitly, as the editor would.
            theirs.setInputText("OK?");
            theirs.notifyObservers(theirs.getEditEvent(true));
        });
        waitFor("the text", () -> "OK?".equals(c.getElementbyID(theirs.getId()).getInputText()));

        // The click selects the decision node placed at (300,300); deleting then asks for
        // confirmation, answered YES.
        edt(() -> click(s, 300, 300));
        later(() -> menuItem(server, "Bearbeiten", "Löschen").doClick());
        answer(JOptionPane.YES_OPTION);
        waitFor("the deletion", () -> c.getElementbyID(theirs.getId()) == null);
        // Only the selected node is removed; the client's own node survives.
        assertNotNull(c.getElementbyID(mine.getId()));
    }

    /** Job 19: while one participant drags an element, the other is refused. */
    @Test
    public void aDraggedElementIsLockedUntilReleased() throws Exception {
        SessionWindow server = host("alice");
        SessionWindow client = join(server, "bob");
        Diagram s = server.getDiagram(), c = client.getDiagram();
        AbstractNode node = place(server, server.getToolBar().getActivityNodeButton(), 100, 100);
        waitFor("the node on the client", () -> c.getElementbyID(node.getId()) != null);
        int clientID = client.getConnector().getUserID();

        edt(() -> {
            // Press and drag, but no release, so the client keeps holding the element.
            mouse(c, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
            mouse(c, MouseEvent.MOUSE_DRAGGED, 110, 100, MouseEvent.BUTTON1, InputEvent.BUTTON1_DOWN_MASK);
        });
        // No wait before this check: the lock is expected to be taken on the server's node by the
        // time the client's drag returns.
        assertEquals(clientID, node.getLockOwner());
        // From posX 50, a 10-pixel drag gives 60.
        waitFor("the client's move", () -> node.getPosX() == 60);
        // The server tries to move the node from its new centre near x=115, but the lock held by
        // the client must refuse it.
        edt(() -> drag(s, 115, 100, 215, 100));
        assertEquals(60, node.getPosX());

        edt(() -> mouse(c, MouseEvent.MOUSE_RELEASED, 110, 100, MouseEvent.BUTTON1, 0));
        waitFor("the release", () -> !node.isLocked());
        edt(() -> drag(s, 115, 100, 215, 100));
        // Once released, the same drag moves it by 100: 60 + 100 = 160.
        assertEquals(160, node.getPosX());
        AbstractElement there = c.getElementbyID(node.getId());
        waitFor("the server's move on the client", () -> ((AbstractNode) there).getPosX() == 160);

        // a lock request that meets the element deleted on the server is refused
        edt(() -> click(s, 210, 100));
        later(() -> menuItem(server, "Bearbeiten", "Löschen").doClick());
        answer(JOptionPane.YES_OPTION);
        waitFor("the deletion on the client", () -> c.getElementbyID(node.getId()) == null);
        // requestLock waits for the server's answer, so it runs in a separate thread with a
        // timeout. After the deletion the answer must be a refusal.
        assertEquals(false, inThread(() -> there.requestLock(clientID)));
        there.releaseLock(clientID);
        // An owner of 0 after release means no one holds the lock.
        assertEquals(0, (int) inThread(() -> there.getLockOwner()));
        // A refused request must not drop the connection.
        assertTrue(client.getConnector().isConnected());
    }

    /** Runs a call that waits for the server's answer, in a thread of its own. */
    private static <T> T inThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        // get throws TimeoutException after 15 seconds; the daemon flag keeps a stuck call from
        // keeping the JVM alive.
        return task.get(15, TimeUnit.SECONDS);
    }

    private static JTextArea chatArea(SessionWindow w) {
        // The first text area in the chat panel is taken as the transcript.
        return all(w.getChatPanel(), JTextArea.class).get(0);
    }

    /** Job 20. */
    @Test
    public void chatLinesReachEveryParticipantWithTimeAndSender() throws Exception {
        SessionWindow server = host("alice");
        SessionWindow client = join(server, "bob");
        ChatPanel panel = client.getChatPanel();
        edt(() -> {
            JTextField field = all(panel, JTextField.class).get(0);
            field.setText("Hallo alle");
            // postActionEvent acts like pressing Enter; the field is expected to be cleared right
            // after sending.
            field.postActionEvent();
            assertEquals("", field.getText());
        });
        // The escaped parentheses match a literal "(hh:mm:ss)" timestamp; the "(?s)" flag used
        // below lets ".*" match across lines.
        String line = "\\(\\d\\d:\\d\\d:\\d\\d\\) bob: Hallo alle";
        waitFor("the line at the host", () -> chatArea(server).getText().matches("(?s).*" + line + ".*"));
        waitFor("the line at the client", () -> chatArea(client).getText().matches("(?s).*" + line + ".*"));
        edt(() -> {
            JTextField field = all(server.getChatPanel(), JTextField.class).get(0);
            field.setText("Willkommen");
            // The host sends through the "Senden" button instead of Enter, so both ways of sending
            // are tested.
            button(server.getChatPanel(), "Senden").doClick();
        });
        waitFor("the host's line at the client", () -> chatArea(client).getText().contains("alice: Willkommen"));
    }

    /** Job 21: the list follows joins and leaves; a host that quits shows in the status bar. */
    @Test
    public void participantsFollowJoinsAndLeaves() throws Exception {
        SessionWindow server = host("alice");
        SessionWindow bob = join(server, "bob");
        SessionWindow carol = join(server, "carol");
        // `join` waits only for carol and the host, so bob's list is awaited separately.
        waitFor("carol at bob", () -> names(bob.getConnector()).equals(Arrays.asList("alice", "bob", "carol")));
        // The ID is read before carol quits, because the leave notice names the ID rather than the
        // nickname.
        int carolsID = carol.getConnector().getUserID();

        // quitProgram asks for confirmation in a modal dialog, answered YES below.
        later(() -> carol.quitProgram());
        answer(JOptionPane.YES_OPTION);
        waitFor("carol gone at the host", () -> names(server.getConnector()).equals(Arrays.asList("alice", "bob")));
        waitFor("carol gone at bob", () -> names(bob.getConnector()).equals(Arrays.asList("alice", "bob")));
        waitFor("the notice", () -> chatArea(bob).getText().contains("Teilnehmer " + carolsID + " hat die Sitzung verlassen"));

        later(() -> server.quitProgram());
        answer(JOptionPane.YES_OPTION);
        // Once the host quits, bob's connector must report the lost connection, and the status bar
        // must show exactly this text, including the leading space.
        waitFor("the lost connection", () -> !bob.getConnector().isConnected()
                && bob.getStatusBar().getText().equals(" Verbindung abgebrochen"));
    }
}

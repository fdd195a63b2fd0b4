/*
 * GUI tests that drive a SessionWindow with synthetic mouse and key events, toolbar buttons and
 * menu items, then check the Diagram's nodes, edges, selection and current tool. Each test takes a
 * window from window() and adds nodes with place(), which returns the node it placed. Swing calls
 * run inside edt(...). An action that opens a modal JOptionPane is started with later(...), and
 * the dialog is closed by answer(...), whose returned message text some tests compare. A
 * NodeSelectionDecorator found at a point is taken as the sign that the node there is selected.
 */
package de.telralia;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.ActivityNode;
import de.telralia.diagram.elements.CommentEdge;
import de.telralia.diagram.elements.CommentNode;
import de.telralia.diagram.elements.DecisionNode;
import de.telralia.diagram.elements.FinalNode;
import de.telralia.diagram.elements.FlowEdge;
import de.telralia.diagram.elements.HBarNode;
import de.telralia.diagram.elements.InitialNode;
import de.telralia.diagram.elements.NodeSelectionDecorator;
import de.telralia.diagram.elements.ObjectNode;
import de.telralia.diagram.elements.VBarNode;
import de.telralia.gui.JIconButton;
import de.telralia.gui.SessionWindow;
import de.telralia.gui.Toolbar;
import de.telralia.gui.tools.ActivityNodeTool;
import de.telralia.gui.tools.PointerTool;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class EditingTest extends GuiTest {

    /** Job 1. */
    @Test
    public void mainOpensTheWindowWithMenusToolbarAndStatusBar() throws Exception {
        // Windows that exist before main runs are remembered, so the new window can be told apart
        // from any left by earlier tests.
        Set<Window> before = new HashSet<>(Arrays.asList(Window.getWindows()));
        TelraLia.main(new String[0]);
        // main only queues the window's creation, so the test waits until a new SessionWindow is
        // actually showing.
        waitFor("the main window", () -> Arrays.stream(Window.getWindows())
                .anyMatch(w -> w instanceof SessionWindow && !before.contains(w) && w.isShowing()));
        SessionWindow w = (SessionWindow) Arrays.stream(Window.getWindows())
                .filter(x -> x instanceof SessionWindow && !before.contains(x)).findFirst().get();
        edt(() -> {
            assertEquals("TelraLia", w.getTitle());
            assertEquals(3, w.getJMenuBar().getMenuCount());
            assertEquals("Datei", w.getJMenuBar().getMenu(0).getText());
            assertEquals("Bearbeiten", w.getJMenuBar().getMenu(1).getText());
            assertEquals("Werkzeuge", w.getJMenuBar().getMenu(2).getText());
            Toolbar bar = w.getToolBar();
            // Exactly 13 toolbar components, each a JIconButton, so the bar holds no separators or
            // other widgets.
            assertEquals(13, bar.getComponentCount());
            assertTrue(Arrays.stream(bar.getComponents()).allMatch(c -> c instanceof JIconButton));
            assertTrue(bar.isShowing() && w.getDiagram().isShowing());
            assertEquals(" Bereit", w.getStatusBar().getText());
        });
    }

    /** Job 2: every node tool places its node centred on the click, then the pointer returns. */
    @Test
    public void nodeToolsPlaceCentredNodesAndFallBackToThePointer() throws Exception {
        SessionWindow w = window();
        Toolbar t = w.getToolBar();
        AbstractButton[] buttons = { t.getInitialNodeButton(), t.getFinalNodeButton(),
                t.getActivityNodeButton(), t.getObjNodeButton(), t.getDecisionNodeButton(),
                t.getCommentNodeButton(), t.getHBarNodeButton(), t.getVBarNodeButton() };
        Class<?>[] types = { InitialNode.class, FinalNode.class, ActivityNode.class, ObjectNode.class,
                DecisionNode.class, CommentNode.class, HBarNode.class, VBarNode.class };
        for (int i = 0; i < buttons.length; i++) {
            // Lays the eight nodes on a grid of four columns 130 px apart and two rows 150 px
            // apart; for i = 5, x = 80 + 130 = 210 and y = 80 + 150 = 230.
            int x = 80 + 130 * (i % 4), y = 80 + 150 * (i / 4);
            AbstractNode node = place(w, buttons[i], x, y);
            assertSame(types[i], node.getClass());
            // The node's centre may differ from the click by at most 1 px on each axis.
            assertTrue(Math.abs(node.getCenter().x - x) <= 1 && Math.abs(node.getCenter().y - y) <= 1);
            assertTrue(w.getDiagram().getCurrentTool() instanceof PointerTool);
            assertTrue(t.getPointerToolButton().isSelected());
        }
        // The Werkzeuge menu picks the same decision tool, and the following click places a ninth
        // node after the eight from the loop.
        edt(() -> menuItem(w, "Werkzeuge", "Decision Node").doClick());
        AbstractNode node = edt(() -> {
            click(w.getDiagram(), 300, 400);
            return (AbstractNode) w.getDiagram().getElementAt(300, 400);
        });
        assertSame(DecisionNode.class, node.getClass());
        assertEquals(9, w.getDiagram().getNodeList().size());
    }

    /** Job 3. */
    @Test
    public void edgeToolsJoinTwoElementsAndACommentEdgeMustStartAtAComment() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        Toolbar t = w.getToolBar();
        // a and b lie on one row 200 px apart, and the comment c sits 200 px below a.
        AbstractNode a = place(w, t.getActivityNodeButton(), 100, 100);
        AbstractNode b = place(w, t.getActivityNodeButton(), 300, 100);
        AbstractNode c = place(w, t.getCommentNodeButton(), 100, 300);
        edt(() -> {
            t.getFlowEdgeButton().doClick();
            // The drag starts on a and ends on b, so the new flow edge runs from a to b.
            drag(d, 100, 100, 300, 100);
        });
        AbstractEdge flow = d.getEdgeList().get(0);
        assertTrue(flow instanceof FlowEdge);
        assertSame(a, flow.getStartElement());
        assertSame(b, flow.getEndElement());

        edt(() -> t.getCommentEdgeButton().doClick());
        // Pressing on the activity a with the comment edge tool opens a refusal dialog, so the
        // press is sent through later and the message is checked by answer.
        later(() -> mouse(d, MouseEvent.MOUSE_PRESSED, 100, 100, MouseEvent.BUTTON1,
                InputEvent.BUTTON1_DOWN_MASK));
        assertEquals("Eine Kommentarkante muss an einem Kommentar beginnen.",
                answer(JOptionPane.OK_OPTION));
        // The release ends the refused gesture; an edge count of 1 shows that no comment edge was
        // made.
        edt(() -> mouse(d, MouseEvent.MOUSE_RELEASED, 100, 100, MouseEvent.BUTTON1, 0));
        assertEquals(1, d.getEdgeList().size());

        edt(() -> {
            // The tool is picked again, and the drag now starts on the comment c and ends on b,
            // giving the second edge in the list.
            t.getCommentEdgeButton().doClick();
            drag(d, 100, 300, 300, 100);
        });
        AbstractEdge comment = d.getEdgeList().get(1);
        assertTrue(comment instanceof CommentEdge);
        assertSame(c, comment.getStartElement());
        assertSame(b, comment.getEndElement());
    }

    private static int selected(Diagram d) {
        return d.getSelectedNodes().size() + d.getSelectedEdges().size();
    }

    /** Job 4. */
    @Test
    public void clickCtrlClickRubberBandAndTheSelectionMenu() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        place(w, w.getToolBar().getActivityNodeButton(), 100, 100);
        place(w, w.getToolBar().getActivityNodeButton(), 300, 100);
        edt(() -> {
            click(d, 100, 100);
            assertEquals(1, selected(d));
            assertTrue(d.getElementAt(100, 100) instanceof NodeSelectionDecorator);
            // Ctrl-click toggles: it adds b (2 selected), then removes a again (1), and a plain
            // click on empty space at 500,400 clears all.
            click(d, 300, 100, InputEvent.CTRL_DOWN_MASK);
            assertEquals(2, selected(d));
            click(d, 100, 100, InputEvent.CTRL_DOWN_MASK);
            assertEquals(1, selected(d));
            assertTrue(d.getElementAt(300, 100) instanceof NodeSelectionDecorator);
            click(d, 500, 400);
            assertEquals(0, selected(d));
            // The rubber band from 20,20 to 200,200 encloses a, centred at 100,100, but not b at
            // 300,100, so one element is selected.
            drag(d, 20, 20, 200, 200);
            assertEquals(1, selected(d));
            assertTrue(d.getElementAt(100, 100) instanceof NodeSelectionDecorator);
            menuItem(w, "Bearbeiten", "Auswahl", "Alles auswählen").doClick();
            assertEquals(2, selected(d));
            menuItem(w, "Bearbeiten", "Auswahl", "Auswahl aufheben").doClick();
            assertEquals(0, selected(d));
            click(d, 100, 100);
            menuItem(w, "Bearbeiten", "Auswahl", "Auswahl umkehren").doClick();
            assertTrue(d.getElementAt(300, 100) instanceof NodeSelectionDecorator);
            assertFalse(d.getElementAt(100, 100) instanceof NodeSelectionDecorator);
            // the diagram's own menu, opened with ctrl on empty space, keeps the selection
            mouse(d, MouseEvent.MOUSE_PRESSED, 500, 400, MouseEvent.BUTTON3,
                    InputEvent.BUTTON3_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
            mouse(d, MouseEvent.MOUSE_RELEASED, 500, 400, MouseEvent.BUTTON3, InputEvent.CTRL_DOWN_MASK);
            // After the invert only b is selected; this menu's Alles auswählen selects both, and
            // the node count of 2 shows that no node was added.
            popupItem("Alles auswählen").doClick();
            assertEquals(2, d.getNodeList().size());
            assertEquals(2, selected(d));
            // the same where the popup trigger comes with the release
            mouse(d, MouseEvent.MOUSE_PRESSED, 500, 400, MouseEvent.BUTTON3,
                    InputEvent.BUTTON3_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
            // The event is built directly because its true argument is the popup-trigger flag,
            // which the mouse helper has no parameter for.
            d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, 500, 400, 1, true, MouseEvent.BUTTON3));
            assertEquals(2, selected(d));
            MenuSelectionManager.defaultManager().clearSelectedPath();
        });
    }

    /** Job 5: drag, handle resize, border, edge waypoint and reconnection. */
    @Test
    public void dragMovesAndResizesNodesAndReshapesEdges() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        Toolbar t = w.getToolBar();
        AbstractNode a = place(w, t.getActivityNodeButton(), 100, 100);
        AbstractNode b = place(w, t.getActivityNodeButton(), 400, 100);
        place(w, t.getActivityNodeButton(), 400, 300);
        edt(() -> {
            // The drag moves a by 30,20; an activity centred at 100,100 has its top left at 50,75,
            // so it ends at 80,95.
            drag(d, 100, 100, 130, 120);
            assertEquals(new Point(80, 95), new Point(a.getPosX(), a.getPosY()));
            // A move of -130,-120 would reach -50,-25, but the node stops 7 px inside the top left
            // border.
            drag(d, 130, 120, 0, 0);
            assertEquals(new Point(7, 7), new Point(a.getPosX(), a.getPosY()));
            // the bottom right handle, placed where it is painted, lies just outside the node
            d.paintImmediately(d.getVisibleRect());
            // The handle is grabbed at 109,59, 2 px beyond the bottom right corner 107,57 of the
            // 100 by 50 node, and moved by 40,20, giving 140 by 70.
            drag(d, 7 + 100 + 2, 7 + 50 + 2, 7 + 140 + 2, 7 + 70 + 2);
            assertEquals(140, a.getWidth());
            assertEquals(70, a.getHeight());

            t.getFlowEdgeButton().doClick();
            // The flow edge joins b straight down to the third node, and the click on empty space
            // clears the selection before the edge is dragged.
            drag(d, 400, 100, 400, 300);
            click(d, 500, 500);
            // Dragging the edge at its midpoint 400,200 to 450,200 adds one waypoint where the
            // drag ends.
            drag(d, 400, 200, 450, 200);
            AbstractEdge edge = d.getEdgeList().get(0);
            assertEquals(Arrays.asList(new Point(450, 200)), edge.getWaypoints());
            Point end = edge.getEndPoint();
            // The end point is dropped at 57,40, inside a, which now spans 7 to 147 and 7 to 77,
            // so the edge is reconnected to a while its start stays b.
            drag(d, end.x, end.y, 57, 40);
            assertSame(a, d.getEdgeList().get(0).getEndElement());
            assertSame(b, d.getEdgeList().get(0).getStartElement());
        });
    }

    /** Job 5, arrow keys: nodes stay 7 px inside the top left border. */
    @Test
    public void arrowKeysMoveTheSelectionButNotPastTheBorder() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        AbstractNode a = place(w, w.getToolBar().getActivityNodeButton(), 200, 200);
        edt(() -> {
            click(d, 200, 200);
            // a is centred at 200,200 with its top left at 150,175; one press right and one press
            // down move it 2 px each way, to 152,177.
            key(d, KeyEvent.VK_RIGHT);
            key(d, KeyEvent.VK_DOWN);
            assertEquals(new Point(152, 177), new Point(a.getPosX(), a.getPosY()));
            // From 9,9, three presses each way would reach 3,3, but the node stops at 7,7.
            a.setPosX(9);
            a.setPosY(9);
            for (int i = 0; i < 3; i++) {
                key(d, KeyEvent.VK_LEFT);
                key(d, KeyEvent.VK_UP);
            }
            assertEquals(new Point(7, 7), new Point(a.getPosX(), a.getPosY()));
        });
    }

    /**
     * Returns the item with exactly this text among the direct children of the first element on
     * the menu selection path, which must be the open popup. With no menu open, the path is empty
     * and the lookup fails.
     */
    private static JMenuItem popupItem(String text) {
        JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
        for (java.awt.Component c : popup.getComponents()) {
            if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
                return (JMenuItem) c;
            }
        }
        throw new AssertionError("no popup item " + text);
    }

    /**
     * A right button press followed by a release with no buttons held; no MOUSE_CLICKED event is
     * sent.
     */
    private static void rightClick(Diagram d, int x, int y) {
        mouse(d, MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
        mouse(d, MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3, 0);
    }

    /** Job 6. */
    @Test
    public void contextMenuEditsTextAndDeletesWaypoints() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        Toolbar t = w.getToolBar();
        AbstractNode a = place(w, t.getActivityNodeButton(), 100, 100);
        place(w, t.getActivityNodeButton(), 400, 100);
        // The right-click on a opens its context menu. Text bearbeiten opens an input dialog, so
        // it runs through later, and answer supplies the text Bestellen.
        edt(() -> rightClick(d, 100, 100));
        later(() -> popupItem("Text bearbeiten").doClick());
        answer(JOptionPane.OK_OPTION, "Bestellen");
        assertEquals("Bestellen", a.getInputText());

        edt(() -> {
            t.getFlowEdgeButton().doClick();
            drag(d, 100, 100, 400, 100);
            // The edge runs along y 100; dragging its middle 250,100 down to 250,200 adds a first
            // waypoint.
            drag(d, 250, 100, 250, 200);
            // 175,150 is the midpoint of the new segment from 100,100 to 250,200, so this drag
            // adds a second waypoint at 175,250.
            drag(d, 175, 150, 175, 250);
            AbstractEdge edge = d.getEdgeList().get(0);
            assertEquals(2, edge.getWaypoints().size());
            // Right-clicking the waypoint at 250,200 and deleting it leaves only the one at
            // 175,250.
            rightClick(d, 250, 200);
            popupItem("Wegpunkt löschen").doClick();
            assertEquals(Arrays.asList(new Point(175, 250)), d.getEdgeList().get(0).getWaypoints());
            rightClick(d, 175, 250);
            popupItem("Alle Wegpunkte löschen").doClick();
            assertTrue(d.getEdgeList().get(0).getWaypoints().isEmpty());
        });
    }

    /** Job 7: Delete key, toolbar button and Edit > Delete all, each after the confirmation. */
    @Test
    public void deleteRemovesTheSelectionWithItsEdgesAfterConfirmation() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        Toolbar t = w.getToolBar();
        place(w, t.getActivityNodeButton(), 100, 100);
        place(w, t.getActivityNodeButton(), 400, 100);
        place(w, t.getActivityNodeButton(), 400, 300);
        edt(() -> {
            // The flow edge joins the first two nodes, and the click selects the first; a No
            // answer then keeps all three.
            t.getFlowEdgeButton().doClick();
            drag(d, 100, 100, 400, 100);
            click(d, 100, 100);
        });
        later(() -> key(d, KeyEvent.VK_DELETE));
        answer(JOptionPane.NO_OPTION);
        assertEquals(3, d.getNodeList().size());
        later(() -> key(d, KeyEvent.VK_DELETE));
        assertEquals("Sollen die ausgewählten Elemente gelöscht werden?", answer(JOptionPane.YES_OPTION));
        edt(() -> {
            // Deleting the selected node also removes the edge attached to it, leaving two nodes
            // and no edges.
            assertEquals(2, d.getNodeList().size());
            assertTrue(d.getEdgeList().isEmpty());
            click(d, 400, 100);
        });
        // Choosing the delete tool asks at once; after Yes, the selected node at 400,100 is gone
        // and the pointer tool is active again.
        later(() -> t.getDeleteToolButton().doClick());
        answer(JOptionPane.YES_OPTION);
        assertEquals(1, d.getNodeList().size());
        assertTrue(d.getCurrentTool() instanceof PointerTool);
        // delete all answered No after a copy: the next paste is a copy, not a cut
        edt(() -> {
            click(d, 400, 300);
            menuItem(w, "Bearbeiten", "Kopieren").doClick();
        });
        // The node at 400,300 was copied, so the later paste raises the count from 1 to 2.
        later(() -> menuItem(w, "Bearbeiten", "Alles löschen").doClick());
        answer(JOptionPane.NO_OPTION);
        edt(() -> menuItem(w, "Bearbeiten", "Einfügen").doClick());
        assertEquals(2, d.getNodeList().size());
        later(() -> menuItem(w, "Bearbeiten", "Alles löschen").doClick());
        answer(JOptionPane.YES_OPTION);
        assertTrue(d.isEmpty());
    }

    /** Job 8: copy and paste, cut and paste, paste here. */
    @Test
    public void copyCutAndPasteThroughMenusAndContextMenus() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        AbstractNode a = place(w, w.getToolBar().getActivityNodeButton(), 100, 100);
        edt(() -> {
            click(d, 100, 100);
            menuItem(w, "Bearbeiten", "Kopieren").doClick();
            // The paste after Kopieren adds a copy 100 px right of and 100 px below a, and the
            // copy becomes the only selected node.
            menuItem(w, "Bearbeiten", "Einfügen").doClick();
            assertEquals(2, d.getNodeList().size());
            List<NodeSelectionDecorator> sel = d.getSelectedNodes();
            assertEquals(1, sel.size());
            assertEquals(new Point(a.getPosX() + 100, a.getPosY() + 100),
                    new Point(sel.get(0).getPosX(), sel.get(0).getPosY()));

            // Einfügen from the context menu puts the copy's top left at the clicked point
            // 600,400.
            rightClick(d, 600, 400);
            popupItem("Einfügen").doClick();
            assertEquals(3, d.getNodeList().size());
            assertEquals(new Point(600, 400), new Point(d.getSelectedNodes().get(0).getPosX(),
                    d.getSelectedNodes().get(0).getPosY()));

            click(d, 100, 100);
            // Cut then paste keeps the count at 3: a is removed and a new node is added, so a
            // itself is no longer listed.
            menuItem(w, "Bearbeiten", "Ausschneiden").doClick();
            menuItem(w, "Bearbeiten", "Einfügen").doClick();
            assertEquals(3, d.getNodeList().size());
            assertFalse(d.getNodeList().contains(a));

            rightClick(d, 700, 100);
            popupItem("Alles auswählen").doClick();
            assertEquals(3, d.getSelectedNodes().size());
        });
    }

    /** Job 8: a context-menu copy after a cut is a copy, as Edit > Copy is. */
    @Test
    public void contextMenuCopyCancelsAPendingCut() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        AbstractNode a = place(w, w.getToolBar().getActivityNodeButton(), 100, 100);
        AbstractNode b = place(w, w.getToolBar().getActivityNodeButton(), 400, 100);
        edt(() -> {
            // a is cut and then b is copied, both from the context menu.
            rightClick(d, 100, 100);
            popupItem("Ausschneiden").doClick();
            rightClick(d, 400, 100);
            popupItem("Kopieren").doClick();
            assertTrue(menuItem(w, "Bearbeiten", "Ausschneiden").isEnabled());
            // The paste adds one copy, and a and b are both still found by id, so the copy ended
            // the pending cut instead of removing a.
            menuItem(w, "Bearbeiten", "Einfügen").doClick();
            assertEquals(3, d.getNodeList().size());
            assertTrue(d.getElementbyID(a.getId()) != null && d.getElementbyID(b.getId()) != null);
        });
    }

    /** Job 9. */
    @Test
    public void aLockedToolStaysActiveUntilUnlocked() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        Toolbar t = w.getToolBar();
        edt(() -> {
            t.getActivityNodeButton().doClick();
            // With the lock on, the activity tool places a node at each click and stays active.
            t.getLockToolButton().doClick();
            assertTrue(t.getLockToolButton().isSelected());
            click(d, 100, 100);
            click(d, 300, 100);
            assertEquals(2, d.getNodeList().size());
            assertTrue(d.getCurrentTool() instanceof ActivityNodeTool);
            // Loslassen drops the lock and the tool, returning to the pointer and unselecting the
            // lock button; Festhalten locks again, and the button toggles it off.
            menuItem(w, "Bearbeiten", "Aktuelles Werkzeug", "Loslassen").doClick();
            assertTrue(d.getCurrentTool() instanceof PointerTool);
            assertFalse(t.getLockToolButton().isSelected());
            menuItem(w, "Bearbeiten", "Aktuelles Werkzeug", "Festhalten").doClick();
            assertTrue(d.getCurrentTool().isToolbarLock());
            t.getLockToolButton().doClick();
            assertFalse(d.getCurrentTool().isToolbarLock());
        });
    }
}

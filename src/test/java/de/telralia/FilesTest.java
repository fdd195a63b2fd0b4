/*
 * Tests for saving, opening and importing .telralia files, for exporting SVG, PNG and JPG, for
 * printing, and for opening and closing windows. Each test builds a window through the GuiTest
 * helpers and runs Save, Load or an image generator by constructing it inside edt. Written files
 * are read back from a temporary folder. Failures are checked by the text of the message dialog,
 * which later(...) lets open and answer(...) closes and returns.
 */
package de.telralia;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.gui.SessionWindow;
import de.telralia.gui.Toolbar;
import de.telralia.gui.utilities.JPGGenerator;
import de.telralia.gui.utilities.Load;
import de.telralia.gui.utilities.PNGGenerator;
import de.telralia.gui.utilities.PrintUtilities;
import de.telralia.gui.utilities.SVGGenerator;
import de.telralia.gui.utilities.Save;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FilesTest extends GuiTest {

    /**
     * JUnit gives each test a new temporary folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A window holding two activities joined by a flow edge. */
    private static SessionWindow twoNodesAndAnEdge() throws Exception {
        // The second node is labelled Liefern, so after a reload the edge's end node can be
        // recognised by its text.
        SessionWindow w = window();
        Toolbar t = w.getToolBar();
        place(w, t.getActivityNodeButton(), 100, 100);
        AbstractNode b = place(w, t.getActivityNodeButton(), 300, 200);
        edt(() -> {
            b.setInputText("Liefern");
            t.getFlowEdgeButton().doClick();
            GuiTest.drag(w.getDiagram(), 100, 100, 300, 200);
        });
        return w;
    }

    /**
     * Returns the first window whose title equals the given one exactly, or null if none does.
     */
    private static SessionWindow titled(String title) throws Exception {
        return edt(() -> (SessionWindow) Arrays.stream(Window.getWindows())
                .filter(x -> x instanceof SessionWindow && title.equals(((SessionWindow) x).getTitle()))
                .findFirst().orElse(null));
    }

    /** Jobs 10 and 11: save as .telralia XML, open it in a new window, import it. */
    @Test
    public void saveOpenAndImportATelraliaFile() throws Exception {
        SessionWindow w = twoNodesAndAnEdge();
        String dir = folder.getRoot().getPath() + File.separator;
        // Save is given the name without an extension; the file read back has .telralia added.
        edt(() -> new Save(dir + "plan", w.getDiagram()));
        String xml = new String(Files.readAllBytes(new File(dir + "plan.telralia").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(xml.contains("<shundfile>"));
        assertTrue(xml.contains("type=\"FlowEdge\""));
        assertTrue(xml.contains("Liefern"));
        // The save target now lies in a directory that does not exist, so Datei > Speichern fails,
        // and its message begins with the exception's class name.
        edt(() -> w.setSavedBefore(dir + "missing" + File.separator + "plan.telralia"));
        later(() -> menuItem(w, "Datei", "Speichern").doClick());
        assertTrue(answer(JOptionPane.OK_OPTION).startsWith("java.io.FileNotFoundException"));

        // With true, the file opens in a new window titled after the file name.
        edt(() -> new Load(dir, "plan.telralia", w.getDiagram(), true));
        SessionWindow opened = titled("plan.telralia - TelraLia");
        Diagram d = opened.getDiagram();
        assertEquals(2, d.getNodeList().size());
        assertEquals(1, d.getEdgeList().size());
        assertEquals("Liefern", d.getEdgeList().get(0).getEndElement().getInputText());

        SessionWindow other = window();
        place(other, other.getToolBar().getInitialNodeButton(), 500, 400);
        // With false, the file is imported into a diagram holding one initial node: 1 + 2 gives 3
        // nodes, and the two imported nodes and one edge become the selection.
        edt(() -> new Load(dir, "plan.telralia", other.getDiagram(), false));
        assertEquals(3, other.getDiagram().getNodeList().size());
        assertEquals(2, other.getDiagram().getSelectedNodes().size());
        assertEquals(1, other.getDiagram().getSelectedEdges().size());
    }

    /** Jobs 10 and 11: another file type and a broken .telralia file are refused with a message. */
    @Test
    public void openAndImportRefuseFilesThatAreNoTelraliaFiles() throws Exception {
        SessionWindow w = window();
        String dir = folder.getRoot().getPath() + File.separator;
        // An empty .txt file gets the wrong-type message, while content that is not XML gets the
        // invalid-file message in both modes.
        folder.newFile("plan.txt");
        later(() -> new Load(dir, "plan.txt", w.getDiagram(), false));
        assertEquals("Die Datei ist keine TelraLia-Datei (.telralia).", answer(JOptionPane.OK_OPTION));
        Files.write(folder.newFile("bad.telralia").toPath(),
                "not xml".getBytes(StandardCharsets.UTF_8));
        for (boolean isLoad : new boolean[] { true, false }) {
            later(() -> new Load(dir, "bad.telralia", w.getDiagram(), isLoad));
            assertEquals("Die Datei ist keine gültige TelraLia-Datei.", answer(JOptionPane.OK_OPTION));
        }
        // A missing file gets its own message, and the diagram stays empty after every refusal.
        later(() -> new Load(dir, "missing.telralia", w.getDiagram(), false));
        assertEquals("Die Datei wurde nicht gefunden.", answer(JOptionPane.OK_OPTION));
        assertTrue(w.getDiagram().isEmpty());
    }

    /** Job 12. */
    @Test
    public void exportWritesSvgPngAndJpg() throws Exception {
        SessionWindow w = twoNodesAndAnEdge();
        Diagram d = w.getDiagram();
        String base = folder.getRoot().getPath() + File.separator + "bild";
        edt(() -> {
            // Each generator writes to the base name with its own extension added, and both
            // bitmaps have exactly the diagram's size.
            new SVGGenerator(base, d);
            new PNGGenerator(base, d);
            new JPGGenerator(base, d);
        });
        String svg = new String(Files.readAllBytes(new File(base + ".svg").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(svg.contains("<svg"));
        assertTrue(svg.contains("<path") || svg.contains("<rect"));
        for (String ending : new String[] { ".png", ".jpg" }) {
            BufferedImage image = ImageIO.read(new File(base + ending));
            assertEquals(d.getWidth(), image.getWidth());
            assertEquals(d.getHeight(), image.getHeight());
        }
        // A target in a missing directory makes the SVG export fail with a message.
        later(() -> new SVGGenerator(folder.getRoot().getPath() + File.separator + "missing"
                + File.separator + "bild", d));
        assertEquals("Das Bild konnte nicht geschrieben werden.", answer(JOptionPane.OK_OPTION));
    }

    /** Job 13: the diagram is printed on one page, at full size where it fits, else scaled down. */
    @Test
    public void printPaintsTheWholeDiagramOnOnePage() throws Exception {
        SessionWindow w = window();
        Diagram d = w.getDiagram();
        place(w, w.getToolBar().getActivityNodeButton(), 100, 100);
        // The second node is centred 60 px from the diagram's right edge.
        int right = edt(() -> d.getWidth()) - 60;
        place(w, w.getToolBar().getActivityNodeButton(), right, 100);
        PrintUtilities printer = new PrintUtilities(d);
        // A 2000 by 2000 page with an 1800 px square imageable area at 72,72, checked alongside a
        // default PageFormat.
        PageFormat large = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(2000, 2000);
        paper.setImageableArea(72, 72, 1800, 1800);
        large.setPaper(paper);
        PageFormat letter = new PageFormat();
        for (PageFormat page : new PageFormat[] { large, letter }) {
            int x = (int) page.getImageableX(), y = (int) page.getImageableY();
            int width = (int) page.getImageableWidth(), height = (int) page.getImageableHeight();
            // The image reaches 2000 px past the imageable origin, which covers either imageable
            // area.
            BufferedImage image = new BufferedImage(x + 2000, y + 2000, BufferedImage.TYPE_INT_RGB);
            int first = edt(() -> {
                Graphics2D g = image.createGraphics();
                // Everything is grey first and drawing is clipped to the imageable area, so a grey
                // pixel just above and left of it and a white one just inside show where the
                // component lands.
                g.setColor(Color.GRAY);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.clipRect(x, y, width, height);
                return printer.print(g, page, 0);
            });
            assertEquals(Printable.PAGE_EXISTS, first);
            assertEquals(Color.GRAY.getRGB(), image.getRGB(x - 1, y - 1));
            assertEquals(Color.WHITE.getRGB(), image.getRGB(x + 1, y + 1));
            // The same scale the printer uses: the smaller ratio of page to diagram, never above
            // 1.
            double scale = Math.min(1,
                    Math.min((double) width / d.getWidth(), (double) height / d.getHeight()));
            if (page == large) {
                // the first node's border, 50 px from the diagram's left edge
                assertEquals(Color.BLACK.getRGB(), image.getRGB(x + 50, y + 100));
            }
            boolean rightNodeOnPage = false;
            // The right node's left border sits 50 px left of its centre, so the search starts 10
            // px further left, at (right - 60) times the scale; any non-white pixel from there to
            // the area's right edge counts.
            for (int column = x + (int) ((right - 60) * scale); column < x + width; column++) {
                for (int row = y; row < y + d.getHeight() * scale; row++) {
                    rightNodeOnPage |= image.getRGB(column, row) != Color.WHITE.getRGB();
                }
            }
            assertTrue("node near the right edge on the page", rightNodeOnPage);
        }
        // Page index 1 must report no page; print returns before drawing, so a 1 by 1 image is
        // enough.
        assertEquals(Printable.NO_SUCH_PAGE,
                (int) edt(() -> printer.print(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), letter, 1)));
    }

    /** Job 14. */
    @Test
    public void newOpensAnotherWindowAndExitAsksFirst() throws Exception {
        SessionWindow w = window();
        // The new window is expected at the end of Window.getWindows(), at the index equal to the
        // old count.
        int before = edt(() -> Window.getWindows().length);
        edt(() -> menuItem(w, "Datei", "Neu").doClick());
        SessionWindow second = edt(() -> (SessionWindow) Window.getWindows()[before]);
        assertTrue(second.isShowing());
        assertTrue(second.getDiagram() != w.getDiagram());
        later(() -> menuItem(second, "Datei", "Beenden").doClick());
        // Beenden asks first; a No answer leaves the window displayable.
        assertEquals("Wollen Sie das Fenster wirklich schließen?", answer(JOptionPane.NO_OPTION));
        assertTrue(second.isDisplayable());
        // quitProgram called directly and answered Yes closes only this window, while the first
        // one stays shown.
        later(() -> second.quitProgram());
        answer(JOptionPane.YES_OPTION);
        waitFor("the window to close", () -> !second.isDisplayable());
        assertFalse(second.isShowing());
        assertTrue(w.isShowing());
    }
}

/*
 * Builds and runs one editor window for an activity diagram: the constructor docks the diagram and
 * toolbar, adds a status bar and menus, and starts a one-second timer that copies the connector's
 * status into the status bar. Menu actions send file work (open, import, save, print, export) to
 * helper classes, and tool picks to the diagram together with the matching toolbar button.
 * Clipboard work goes through the diagram's copy list, and the toCut flag decides whether pasted
 * originals are removed. Hosting or joining a session installs a Connector, swaps in a chat panel
 * and docks a user list, using a fresh window when this one is busy. A static counter of open
 * windows ends the process when the last one closes.
 */
package de.telralia.gui;

import de.telralia.diagram.Diagram;
import de.telralia.diagram.elements.AbstractEdge;
import de.telralia.diagram.elements.AbstractElement;
import de.telralia.diagram.elements.AbstractNode;
import de.telralia.diagram.elements.MasterLock;
import de.telralia.gui.tools.ActivityNodeTool;
import de.telralia.gui.tools.CommentEdgeTool;
import de.telralia.gui.tools.CommentNodeTool;
import de.telralia.gui.tools.DecisionNodeTool;
import de.telralia.gui.tools.FinalNodeTool;
import de.telralia.gui.tools.FlowEdgeTool;
import de.telralia.gui.tools.HBarNodeTool;
import de.telralia.gui.tools.InitialNodeTool;
import de.telralia.gui.tools.ObjectNodeTool;
import de.telralia.gui.tools.PointerTool;
import de.telralia.gui.tools.VBarNodeTool;
import de.telralia.gui.utilities.JPGGenerator;
import de.telralia.gui.utilities.Load;
import de.telralia.gui.utilities.PNGGenerator;
import de.telralia.gui.utilities.Pair;
import de.telralia.gui.utilities.Paste;
import de.telralia.gui.utilities.Print;
import de.telralia.gui.utilities.SVGGenerator;
import de.telralia.gui.utilities.Save;
import de.telralia.networking.Client;
import de.telralia.networking.Connector;
import de.telralia.networking.Server;
import de.telralia.networking.connection.Connection;
import de.telralia.networking.xmlcommunication.RequestConnection;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import org.flexdock.docking.DockingManager;
import org.flexdock.docking.DockingPort;
import org.flexdock.docking.defaults.DefaultDockingPort;

public class SessionWindow extends JFrame {
    private static final long serialVersionUID = -18186018316864942L;
    private String WindowName = "TelraLia";
    /**
     * Name of the last file chosen in the save dialog; it stays "Untitled" until a save dialog is
     * confirmed.
     */
    private String aktFileName = "Untitled";
    // end Attributes
    // gui objects
    private DefaultDockingPort dockingPort;
    private JFrame guiMainWindow;
    private Diagram guiObjDiagram;
    private Toolbar guiObjToolbar;
    private JComponent guiObjUserlist;
    private JComponent guiObjChatpanel;
    private StatusBar guiObjStatusbar;
    private JScrollPane guiObjDiagrammScrollable;
    // end gui objects
    // gui Menus
    private JMenuBar guiMenu;
    private JMenu guiFileMenu;
    private JMenu guiEditMenu;
    private JMenu guiToolMenu;
    private JMenu guiDebugMenu;
    private JMenu tool_edit;
    private JMenu selection;
    private JMenu guiExportMenu;
    private JMenuItem selectAll;
    private JMenuItem deselectAll;
    private JMenuItem invert_selection;
    private JMenuItem deleteAll;
    private JMenuItem copy;
    private JMenuItem paste;
    private JMenuItem delete;
    private JMenuItem cut;
    /**
     * Enable flags for the edit menu, all false at construction, so those items start disabled
     * until the diagram reports elements or a selection through the public setters below.
     */
    private boolean toSelectAll = false;
    private boolean toDeselectAll = false;
    /**
     * toCut marks a pending cut: set by cutSelected and cleared by copySelectedElements and after
     * every paste. setCut only mirrors the Cut item's enabled state.
     */
    private boolean toPaste = false;
    private boolean toCut = false;
    private boolean setCut = false;
    // end gui Menus
    // Connection
    private Connector objConnector = null;
    private Userlist objUserList;
    private InetAddress objInetAddress;
    private Connection connection;
    private String nickname;
    // end Connection
    // captions
    private ResourceBundle captions;
    /**
     * Full path of the last successful save; null means the next Save opens a file dialog.
     */
    private String savedBefore;
    // end captions
    private static final int MIN_WIDTH = 800;
    private static final int MIN_HEIGHT = 500;
    // start operation
    private boolean hasActiveSession() {
        if (getConnector() != null) {
            return getConnector().isConnected();
        } else {
            return false;
        }
    }

    /**
     * Builds the whole window; the frame is visible before the constructor returns, so creating a
     * SessionWindow is enough to open another editor.
     */
    public SessionWindow() {
        try {
            // If the local host cannot be resolved, the error is shown and objInetAddress stays
            // null while construction continues.
            objInetAddress = InetAddress.getLocalHost();
        } catch (UnknownHostException e1) {
            JOptionPane.showMessageDialog(null, e1);
        }

        guiMainWindow = this;
        guiMainWindow.setLayout(new BorderLayout());
        guiMainWindow.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));

        guiMainWindow.setName(WindowName);
        guiMainWindow.setTitle(WindowName);
        guiMainWindow.setSize(MIN_WIDTH, MIN_HEIGHT + 80);

        // Every menu caption below comes from this bundle; a missing key makes getString throw and
        // aborts construction.
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());

        // windowOpened and windowClosed drive the shared OPENWINDOWS counter, while windowClosing
        // routes the close button through the same confirmation as the Exit menu item.
        guiMainWindow.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                decrementWindows();
            }

            public void windowClosing(WindowEvent e) {
                handleQuittingWish();
            }

            public void windowOpened(WindowEvent e) {
                incrementWindows();
            }
        });

        guiObjDiagram = new Diagram(this);
        guiObjDiagrammScrollable = new JScrollPane(guiObjDiagram);
        guiObjToolbar = new Toolbar(this);
        guiObjStatusbar = new StatusBar();
        guiMenu = new JMenuBar();
        guiFileMenu = new JMenu(captions.getString("file"));
        guiEditMenu = new JMenu(captions.getString("edit"));
        guiExportMenu = new JMenu(captions.getString("export"));
        guiToolMenu = new JMenu(captions.getString("tools"));
        guiDebugMenu = new JMenu("Debug");
        tool_edit = new JMenu(captions.getString("current_tool"));
        selection = new JMenu(captions.getString("selection"));
        copy = new JMenuItem(captions.getString("copy_element"));
        paste = new JMenuItem(captions.getString("paste_element"));
        delete = new JMenuItem(captions.getString("delete_element"));
        cut = new JMenuItem(captions.getString("cut_element"));

        // The user list and chat containers are only registered as dockables here; they are not
        // docked until a session starts.
        guiObjUserlist = new JPanel();
        guiObjUserlist.setLayout(new BorderLayout());

        guiObjChatpanel = new JPanel();

        DockingManager.registerDockable(guiObjChatpanel, "Chat");
        DockingManager.registerDockable(guiObjUserlist, "Benutzerliste");

        DockingManager.registerDockable(guiObjToolbar, "Toolbar");
        DockingManager.registerDockable(guiObjDiagrammScrollable, "Diagram");

        dockingPort = createDockingPort();

        // The diagram goes into the port first because the toolbar is docked relative to it; the
        // split gives the western toolbar about 16 percent of the width.
        DockingManager.dock(guiObjDiagrammScrollable, (DockingPort) dockingPort);
        DockingManager.dock(guiObjToolbar, guiObjDiagrammScrollable, "WEST");
        DockingManager.setSplitProportion(guiObjDiagrammScrollable, 0.163f);

        dockingPort.validate();

        guiMainWindow.add(dockingPort, BorderLayout.CENTER);
        guiMainWindow.add(guiObjStatusbar, BorderLayout.SOUTH);

        initMenu();
        guiMainWindow.setJMenuBar(guiMenu);
        // Showing the frame fires windowOpened, which increments the window counter.
        guiMainWindow.setVisible(true);
        // schalten den update timer für status ein
        Timer t = new Timer(1000, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                changeStatus();
            }
        });
        t.start(); // gehts los
        // A closed window stops its timer, so no status update fires on it any more.
        addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                t.stop();
            }
        });
        setIconImage(Toolkit.getDefaultToolkit().getImage(
                SessionWindow.class.getResource("/icons/TelraLia_16.png")));
    }

    // TODO grosse Methode ueber diverse Funktionen zergattern
    private void initMenu() {
        // file menu setup
        JMenuItem guiObjItemNewDiagram;
        JMenuItem guiObjItemOpen;
        JMenuItem guiObjItemSave;
        JMenuItem guiObjItemPrint;
        JMenuItem guiObjItemQuit;

        // The platform's menu shortcut modifier (Ctrl on most systems, Command on macOS) is used
        // for all accelerators below except Delete.
        int objMetaKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

        guiObjItemNewDiagram = new JMenuItem(new AbstractAction(captions.getString("new")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                newDiagram();
            }
        });
        guiObjItemNewDiagram.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, objMetaKey));
        guiFileMenu.add(guiObjItemNewDiagram);
        guiObjItemOpen = new JMenuItem(new AbstractAction(captions.getString("open")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                openDiagram();
            }
        });
        guiObjItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, objMetaKey));
        guiFileMenu.add(guiObjItemOpen);
        guiFileMenu.add(new AbstractAction(captions.getString("import")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                importDiagram();
            }
        });
        guiObjItemSave = new JMenuItem(new AbstractAction(captions.getString("save")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveDiagram();
            }
        });
        guiObjItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, objMetaKey));
        guiFileMenu.add(guiObjItemSave);
        // The same local is reused for Save As, which has no accelerator.
        guiObjItemSave = new JMenuItem(new AbstractAction(captions.getString("save_as")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveDiagramAs();
            }
        });
        guiFileMenu.add(guiObjItemSave);
        guiObjItemPrint = new JMenuItem(new AbstractAction(captions.getString("print")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                printDiagram();
            }
        });
        guiObjItemPrint.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, objMetaKey));
        guiFileMenu.add(guiObjItemPrint);
        guiFileMenu.addSeparator();
        guiFileMenu.add(guiExportMenu);
        guiFileMenu.addSeparator();
        guiFileMenu.add(new AbstractAction(captions.getString("connect_to_server")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                connectToServer();
            }
        });
        guiFileMenu.add(new AbstractAction(captions.getString("start_server")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                startNewServer();
            }
        });
        guiFileMenu.addSeparator();
        guiObjItemQuit = new JMenuItem(new AbstractAction(captions.getString("exit")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                quitProgram();
            }
        });
        // Exit is bound to the shortcut modifier plus W and shows the same confirmation as closing
        // the window.
        guiObjItemQuit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, objMetaKey));
        guiFileMenu.add(guiObjItemQuit);

        // EDITMENU
        copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, objMetaKey));
        copy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                copySelectedElements();
            }

        });
        // Copy, Delete and Deselect All follow toDeselectAll, which is false here, so they start
        // disabled until setToDeselectAll reports a selection.
        guiEditMenu.add(copy).setEnabled(toDeselectAll);
        paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, objMetaKey));
        paste.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The pair (-1, -1) tells pasteSelectedElements to choose a position from the
                // copied elements.
                pasteSelectedElements(-1, -1);
            }

        });
        guiEditMenu.add(paste).setEnabled(toPaste);

        // Delete has no modifier and calls the diagram's confirmation directly, without selecting
        // everything first as deleteAllElements does.
        delete.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
        delete.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.confirmDeleteAllElements();
            }
        });
        guiEditMenu.add(delete).setEnabled(toDeselectAll);
        cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, objMetaKey));
        cut.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                cutSelected();
            }
        });
        guiEditMenu.add(cut).setEnabled(setCut);
        guiEditMenu.addSeparator();
        // Lock keeps the current tool active; Unlock also returns to the pointer tool.
        tool_edit.add(new AbstractAction(captions.getString("tool_lock")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                lockToolBar();
            }
        });
        tool_edit.add(new AbstractAction(captions.getString("tool_unlock")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                unlockToolBar();
            }
        });
        guiEditMenu.add(tool_edit);
        guiEditMenu.addSeparator();
        selectAll = new JMenuItem(captions.getString("select_all"));
        selectAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, objMetaKey));
        selectAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                selectAllElements();
            }
        });

        // Select All, Invert Selection and Delete All share toSelectAll and are switched together
        // by enableSelectAndDelete.
        selection.add(selectAll).setEnabled(toSelectAll);
        deselectAll = new JMenuItem(captions.getString("deselect_all"));
        deselectAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                deselectAllElements();
            }
        });
        selection.add(deselectAll).setEnabled(toDeselectAll);
        invert_selection = new JMenuItem(captions.getString("invert_selection"));
        invert_selection.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, objMetaKey));
        invert_selection.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.invertSelection();
            }

        });
        selection.add(invert_selection).setEnabled(toSelectAll);
        guiEditMenu.add(selection);
        deleteAll = new JMenuItem(captions.getString("delete_all"));

        deleteAll.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                deleteAllElements();
            }
        });
        guiEditMenu.add(deleteAll).setEnabled(toSelectAll);

        // Exportmenu
        guiExportMenu.add(new AbstractAction(captions.getString("svg")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                generateSVG();
            }
        });

        guiExportMenu.add(new AbstractAction(captions.getString("png")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                generatePNG();
            }
        });

        guiExportMenu.add(new AbstractAction(captions.getString("jpg")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                generateJPG();
            }
        });

        // tool menu setup
        // ToolMenu
        guiToolMenu.add(new AbstractAction("Pointer") {

            @Override
            public void actionPerformed(ActionEvent e) {
                pressedPointer();
            }
        });

        guiToolMenu.addSeparator();

        guiToolMenu.add(new AbstractAction("Flow Edge") {

            @Override
            public void actionPerformed(ActionEvent e) {
                pressedFlowEdge();
            }

        });
        guiToolMenu.add(new AbstractAction("Comment Edge") {

            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new CommentEdgeTool(guiObjDiagram));
                getToolBar().getCommentEdgeButton().setSelected(true);
            }

        });

        guiToolMenu.addSeparator();

        guiToolMenu.add(new AbstractAction("Object Node") {
            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new ObjectNodeTool(guiObjDiagram));
                getToolBar().getObjNodeButton().setSelected(true);
            }

        });
        guiToolMenu.add(new AbstractAction("Decision Node") {

            @Override
            public void actionPerformed(ActionEvent e) {
                pressedDecisionNode();
            }

        });

        guiToolMenu.add(new AbstractAction("Comment Node") {

            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new CommentNodeTool(guiObjDiagram));
                getToolBar().getCommentNodeButton().setSelected(true);

            }

        });

        guiToolMenu.add(new AbstractAction("Activity Node") {
            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new ActivityNodeTool(guiObjDiagram));
                getToolBar().getActivityNodeButton().setSelected(true);

            }
        });

        guiToolMenu.add(new AbstractAction("Initial Node") {
            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new InitialNodeTool(guiObjDiagram));
                getToolBar().getInitialNodeButton().setSelected(true);

            }
        });

        guiToolMenu.add(new AbstractAction("Final Node") {
            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new FinalNodeTool(guiObjDiagram));
                getToolBar().getFinalNodeButton().setSelected(true);

            }
        });

        guiToolMenu.add(new AbstractAction("Vertical Bar Node") {

            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new VBarNodeTool(guiObjDiagram));
                getToolBar().getVBarNodeButton().setSelected(true);
            }

        });

        guiToolMenu.add(new AbstractAction("Horizontal Bar Node") {

            @Override
            public void actionPerformed(ActionEvent e) {
                guiObjDiagram.setCurrentTool(new HBarNodeTool(guiObjDiagram));
                getToolBar().getHBarNodeButton().setSelected(true);
            }

        });

        // Debug actions print to the console or show dialogs with raw connector data.
        guiDebugMenu.add(new AbstractAction("Userlist") {

            @Override
            public void actionPerformed(ActionEvent e) {
                debugUserList();
            }

        });
        guiDebugMenu.add(new AbstractAction("UserCount") {

            @Override
            public void actionPerformed(ActionEvent e) {
                UserCount();
            }

        });
        guiDebugMenu.add(new AbstractAction("print ElementList") {

            @Override
            public void actionPerformed(ActionEvent e) {
                printElementList();
            }

        });
        guiDebugMenu.add(new AbstractAction("Verbindung trennen") {

            @Override
            public void actionPerformed(ActionEvent e) {
                pressedDisconnect();
            }

        });
        guiDebugMenu.add(new AbstractAction("Serverthread stoppen") {

            @Override
            public void actionPerformed(ActionEvent e) {
                stopServerThread();
            }

        });
        guiDebugMenu.add(new AbstractAction("Serverthread starten") {

            @Override
            public void actionPerformed(ActionEvent e) {
                startServerThread();
            }
        });

        // The menu bar holds the File, Edit and Tools menus; Export sits inside File.
        guiMenu.add(guiFileMenu);
        guiMenu.add(guiEditMenu);
        guiMenu.add(guiToolMenu);
        guiMainWindow.setJMenuBar(guiMenu);
        guiMainWindow.setVisible(true);

    }

    /**
     * Lets other components ask whether anything is selected.
     */
    public boolean isToDeselectAll() {
        return toDeselectAll;
    }

    /**
     * Restarts the server loop only when this window hosts the session; an IOException is logged
     * and not shown to the user.
     */
    private void startServerThread() {
        if (getConnector().isServer()) {
            try {
                ((Server) getConnector()).startServer();
            } catch (IOException ex) {
                Logger.getLogger(SessionWindow.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Stops the server loop only when this window is the host.
     */
    private void stopServerThread() {
        if (getConnector().isServer()) {
            ((Server) getConnector()).stopServer();
        }
    }

    private void UserCount() {
        System.out.println(objConnector.getUserCount());
    }

    private void debugUserList() {
        JOptionPane.showConfirmDialog(this, objConnector.getUserList());
    }

    /**
     * Returns null until a session has installed a ChatPanel, because the panel built in the
     * constructor is a plain JPanel.
     */
    public ChatPanel getChatPanel() {
        if (guiObjChatpanel instanceof ChatPanel) {
            return (ChatPanel) guiObjChatpanel;
        } else {
            return null;
        }
    }

    /**
     * Called once per window from windowOpened; the counter is shared by all windows.
     */
    private void incrementWindows() {
        OPENWINDOWS++;
    }

    /**
     * Example: with two windows open, closing one leaves 1 and closing the other reaches 0, which
     * ends the JVM with System.exit(0).
     */
    private void decrementWindows() {
        OPENWINDOWS--;
        System.out.println(OPENWINDOWS);
        if (OPENWINDOWS == 0) {
            System.exit(0);
        }

    }

    public Connector getConnector() {
        return objConnector;
    }

    private void setConnector(Connector connector) {
        objConnector = connector;
    }

    public String getWindowName() {
        return WindowName;
    }

    public void setWindowName(String windowName) {
        WindowName = windowName;
    }

    public Diagram getDiagram() {
        return guiObjDiagram;
    }

    public void setDiagram(Diagram diagram) {
        guiObjDiagram = diagram;
    }

    public Toolbar getToolBar() {
        return guiObjToolbar;
    }

    public void setToolBar(Toolbar toolBar) {
        guiObjToolbar = toolBar;
    }

    public JComponent getUserList() {
        return guiObjUserlist;
    }

    public void setUserList(JComponent userList) {
        guiObjUserlist = userList;
    }

    public void setChatPanel(JComponent chatPanel) {
        guiObjChatpanel = chatPanel;
    }

    public StatusBar getStatusBar() {
        return guiObjStatusbar;
    }

    public void setStatusBar(StatusBar statusBar) {
        guiObjStatusbar = statusBar;
    }

    /**
     * Exiting through the menu asks the same question as the window's close button.
     */
    public void quitProgram() {
        handleQuittingWish();
    }

    // Methods

    private static DefaultDockingPort createDockingPort() {
        // The small preferred size is only a starting hint; the port fills the frame's center
        // region.
        DefaultDockingPort port = new DefaultDockingPort();
        port.setPreferredSize(new Dimension(100, 100));
        return port;
    }

    /**
     * Builds a panel labelled with the given name and registers it as a dockable under that name.
     */
    private JComponent createDockableComponent(String name) {
        JPanel panel = new JPanel();
        panel.add(new JLabel(name));
        DockingManager.registerDockable(panel, name);

        return panel;
    }

    /**
     * Swaps the chat area: the old panel is undocked and unregistered, and the new one is docked
     * below the diagram with a quarter of the height. The field is reassigned last, so
     * getChatPanel returns the new panel afterwards.
     */
    private void replaceChatPanel(JPanel chatPanel) {
        DockingManager.undock(guiObjChatpanel);
        DockingManager.unregisterDockable(guiObjChatpanel);
        DockingManager.registerDockable(chatPanel, "ChatPanel");

        DockingManager.dock(chatPanel, guiObjDiagrammScrollable, "SOUTH", 0.25f);
        chatPanel.setBorder(BorderFactory.createTitledBorder(captions
                .getString("chat_border_caption")));
        guiObjChatpanel.setVisible(false);
        guiObjChatpanel = chatPanel;
    }

    /**
     * A new diagram always opens in a new window and leaves this one unchanged.
     */
    private void newDiagram() {
        new SessionWindow();
    }

    /**
     * Opens a saved diagram into this window's diagram; cancelling the dialog leaves a null file
     * and does nothing.
     */
    private void openDiagram() {
        // FileDialog
        FileDialog fd = new FileDialog(this, captions.getString("open"), FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getDirectory() != null && fd.getFile() != null) {
            String directory = fd.getDirectory();
            String fileName = fd.getFile();
            try {
                // Opened files always get the .telralia extension appended if it is missing. Import
                // passes the name through unchanged.
                if (!fileName.endsWith(".telralia")) {
                    fileName = fileName + ".telralia";
                }

                // The final argument is true here and false in importDiagram; any exception from
                // Load is shown as a file-not-found error.
                new Load(directory, fileName, guiObjDiagram, true);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, captions.getString("import_fileNotFound"),
                        captions.getString("import_fileNotFound_title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Example: on the first save savedBefore is null, so the dialog opens; choosing
     * "plan.telralia" in "dir/" gives the path "dir/plan.telralia" and the title "plan.telralia -
     * TelraLia". Later saves reuse that path without asking.
     */
    private void saveDiagram() {
        // FileDialog

        String savePath = savedBefore;

        if (savedBefore == null) {
            FileDialog fd = new FileDialog(this, captions.getString("save"), FileDialog.SAVE);
            fd.setVisible(true);
            if (fd.getDirectory() != null && fd.getFile() != null) {
                savePath = fd.getDirectory() + fd.getFile();
                aktFileName = fd.getFile();
                setTitle(aktFileName + " - " + WindowName);
            }
        }
        try {
            // A cancelled dialog leaves savePath null, so nothing is written and savedBefore stays
            // null.
            if (savePath != null) {
                new Save(savePath, guiObjDiagram);
                // The path is stored only after Save returns without throwing.
                savedBefore = savePath;
            }
        } catch (Exception e) {
            System.err.println("Error: " + e);
            JOptionPane.showMessageDialog(this, e, captions.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Clearing savedBefore forces saveDiagram to open the dialog; if the user cancels, savedBefore
     * is still null and the previous path is restored, so a later Save still goes to the old file.
     */
    private void saveDiagramAs() {
        String tmpSavedBefore = savedBefore;
        savedBefore = null;
        saveDiagram();
        if (savedBefore == null) {
            savedBefore = tmpSavedBefore;
        }
    }

    private void printDiagram() {
        new Print(guiObjDiagram);
    }

    /**
     * Marks the current tool as locked and shows this on the toolbar's lock button.
     */
    public void lockToolBar() {
        guiObjDiagram.getCurrentTool().setToolbarLock(true);
        getToolBar().getLockToolButton().setSelected(true);
    }

    /**
     * Unlocking also switches to a new pointer tool, selects the pointer button, clears the lock
     * button and resets the cursor, so no drawing tool stays armed.
     */
    public void unlockToolBar() {
        guiObjDiagram.getCurrentTool().setToolbarLock(false);
        guiObjDiagram.setCurrentTool(new PointerTool(guiObjDiagram));
        guiObjDiagram.getSessionWindow().getToolBar().getPointerToolButton().setSelected(true);
        guiObjDiagram.getSessionWindow().getToolBar().getLockToolButton().setSelected(false);
        guiObjDiagram.setCursor(Cursor.getDefaultCursor());
    }

    /**
     * A busy window, meaning one that is connected or whose diagram holds elements, is not reused;
     * the connection is made from a new window instead, so the current diagram is not cleared. A
     * cancelled dialog returns null and nothing happens.
     */
    public void connectToServer() {
        if (hasActiveSession() || !getDiagram().isEmpty()) {
            new SessionWindow().connectToServer();
        } else {
            Pair<InetSocketAddress, String> dialogresult = ConnectDialog.showDialog(this, this,
                    "Verbinden");
            if (dialogresult == null) {
                return;
            }
            connectToServer(dialogresult.first, dialogresult.second);
        }
    }

    /**
     * Order matters: the connection is attempted first, so a failure returns before the diagram is
     * cleared or any session state changes.
     */
    public void connectToServer(InetSocketAddress addr, String nickname) {
        Client cli = new Client(this);
        try {
            cli.connect(addr);
        } catch (Exception ex) {
            JOptionPane
                    .showMessageDialog(null,
                            captions.getString("connectionAttempt_exception")
                                    + ex.getLocalizedMessage() + "\n",
                            captions.getString("connectionAttempt_exception_title"),
                            JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The local diagram is emptied only after the socket connects.
        getDiagram().clearDiagram();

        cli.setNickname(nickname);

        // The client observes the chat panel before the connection request is sent.
        ChatPanel pan = new ChatPanel(nickname);
        pan.addObserver(cli);
        replaceChatPanel(pan);
        cli.send(new RequestConnection(nickname));
        // objConnector must be set before initUserList, because listUpdated reads the field rather
        // than its argument.
        objConnector = cli;
        initUserList(cli);

        // The client observes the diagram, so diagram notifications reach it.
        guiObjDiagram.addObserver(cli);
        DockingManager.dock(guiObjUserlist, guiObjToolbar, "SOUTH", 0.3f);

        // Connection holen
        connection = !getConnector().isServer() ? ((Client) getConnector()).getConnection() : null;
        if (connection == null) {
            System.err
                    .println("Connection null - bitte in SessionWindow überprüfen!");
            guiObjStatusbar.setMessage("Connection is null");
        }
    }

    /**
     * A connected window is not reused; hosting then starts from a new window. Cancelling the
     * nickname dialog yields null, which the overload ignores.
     */
    public void startNewServer() {
        if (hasActiveSession()) {
            new SessionWindow().startNewServer();
            return;
        }

        nickname = JOptionPane.showInputDialog(guiMainWindow, captions.getString("input_nickname"),
                captions.getString("input_nickname_title"),
                JOptionPane.PLAIN_MESSAGE);

        startNewServer(nickname);
    }

    /**
     * A null nickname means the dialog was cancelled, and nothing is created.
     */
    public void startNewServer(String nickname) {
        if (nickname == null) {
            return;
        }

        Server ser = new Server(this);
        ser.setNickname(nickname);
        // The existing diagram is put online before the server starts, so its elements already
        // carry IDs, observers and locks.
        putDiagramOnline(ser);
        try {
            // A failed start is shown in a dialog, but the method goes on to install the chat
            // panel and user list.
            ser.startServer();
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(guiMainWindow, ex, captions.getString("error"),
                    JOptionPane.ERROR_MESSAGE);
        }

        ChatPanel pan = new ChatPanel(nickname);
        pan.addObserver(ser);
        replaceChatPanel(pan);
        // As in the client path, the field is set before initUserList so that list updates read
        // this connector.
        objConnector = ser;
        initUserList(ser);
        DockingManager.dock(guiObjUserlist, guiObjToolbar, "SOUTH", 0.3f);
    }

    /**
     * Only a hosting window holds the shared lock; with no connector or a client connector this
     * call does nothing. releaseSharedServerLock follows the same rule.
     */
    public void aquireSharedServerLock() {
        if (getConnector() != null && getConnector().isServer()) {
            ((Server) getConnector()).aquireSharedLock();
        }
    }

    public void releaseSharedServerLock() {
        if (getConnector() != null && getConnector().isServer()) {
            ((Server) getConnector()).releaseSharedLock();
        }
    }

    /**
     * A previous Userlist is hidden and removed before the new one is added, so repeated sessions
     * do not stack lists in the container.
     */
    private void initUserList(Connector objConnector) {
        if (objUserList != null) {
            objUserList.setVisible(false);
            guiObjUserlist.remove(objUserList);
        }
        objUserList = new Userlist(objConnector.getUserList());
        guiObjUserlist.add(objUserList);

        // Every notification from the connector triggers a full refresh of the names and the
        // count.
        objConnector.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                listUpdated();
            }
        });
    }

    private void listUpdated() {
        objUserList.update(objConnector.getUserList(), objConnector.getUserCount());
    }

    /**
     * Hands the diagram's offline element IDs to the server, then registers the server as observer
     * of every node, edge and the diagram itself, and gives each element a MasterLock.
     */
    private void putDiagramOnline(Server ser) {
        // IDs zuweisen
        ser.setElementID(guiObjDiagram.getOfflineElementIDs());

        // Listen des Diagrams holen
        List<AbstractNode> nodeList = guiObjDiagram.getNodeList();
        List<AbstractEdge> edgeList = guiObjDiagram.getEdgeList();
        // Jedes Element auf lockable setzen
        synchronized (nodeList) {
            for (AbstractNode elem : nodeList) {
                elem.addObserver(ser);
                elem.setLock(new MasterLock());
            }
        }
        synchronized (edgeList) {
            for (AbstractEdge elem : edgeList) {
                elem.addObserver(ser);
                elem.setLock(new MasterLock());
            }
        }

        guiObjDiagram.addObserver(ser);
    }

    // Methods for Tools
    private void pressedPointer() {
        guiObjDiagram.setCurrentTool(new PointerTool(guiObjDiagram));
        getToolBar().getPointerToolButton().setSelected(true);

    }

    private void pressedFlowEdge() {
        guiObjDiagram.setCurrentTool(new FlowEdgeTool(guiObjDiagram));
        getToolBar().getFlowEdgeButton().setSelected(true);
    }

    private void pressedDecisionNode() {
        guiObjDiagram.setCurrentTool(new DecisionNodeTool(guiObjDiagram));
        getToolBar().getDecisionNodeButton().setSelected(true);
    }

    /**
     * Shared by the close button and the Exit item.
     */
    private void handleQuittingWish() {
        int confirm = JOptionPane.showConfirmDialog(guiMainWindow,
                captions.getString("confirm_exit"), captions.getString("confirm_exit_title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        // Any other answer, including closing the dialog, keeps the window open.
        if (confirm == JOptionPane.YES_OPTION) {
            if (getConnector() != null) {
                getConnector().disconnect();
            }
            setVisible(false);
            dispose(); // Destroy the JFrame object
        } else {
            // The windowClosing listener runs before JFrame applies its default close operation,
            // so switching to DO_NOTHING_ON_CLOSE here keeps the frame visible after a No.
            guiMainWindow.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        }
    }

    private void pressedDisconnect() {
        getConnector().disconnect();
    }

    /**
     * Returns null when the resource is missing, so callers must check the result before using the
     * icon.
     */
    protected static ImageIcon createImageIcon(String path) {
        URL imgURL = SessionWindow.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Prints every node and then every edge to stdout for inspection.
     */
    private void printElementList() {
        List<AbstractNode> nodelist = getDiagram().getNodeList();
        List<AbstractEdge> edgelist = getDiagram().getEdgeList();
        synchronized (nodelist) {
            for (AbstractNode elem : nodelist) {
                System.out.println(elem);
            }
        }
        synchronized (nodelist) {
            for (AbstractEdge elem : edgelist) {
                System.out.println(elem);
            }
        }
    }

    /**
     * Called every second by the timer. Without a connector the status bar is left alone; a
     * connector that is no longer connected shows the aborted message.
     */
    public void changeStatus() {
        if (getConnector() != null) {
            if (getConnector().isConnected()) {
                guiObjStatusbar.setMessage(getConnector().getStatus());
            } else {
                guiObjStatusbar.setMessage(captions.getString("connection_aborted"));
            }
        }
    }

    /**
     * The three export methods build the target by joining the dialog's directory and file name. A
     * cancelled dialog does nothing, and a failing generator only prints a stack trace.
     */
    private void generateSVG() {
        // FileDialog
        FileDialog fd = new FileDialog(this, captions.getString("save_as_svg"), FileDialog.SAVE);
        fd.setVisible(true);
        if (fd.getDirectory() != null && fd.getFile() != null) {
            String directory = fd.getDirectory();
            String fileName = fd.getFile();
            try {
                new SVGGenerator(directory + fileName, guiObjDiagram);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void generatePNG() {
        // FileDialog
        FileDialog fd = new FileDialog(this, captions.getString("save_as_png"), FileDialog.SAVE);
        fd.setVisible(true);
        if (fd.getDirectory() != null && fd.getFile() != null) {
            String directory = fd.getDirectory();
            String fileName = fd.getFile();
            try {
                new PNGGenerator(directory + fileName, guiObjDiagram);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void generateJPG() {
        // FileDialog
        FileDialog fd = new FileDialog(this, captions.getString("save_as_jpg"), FileDialog.SAVE);
        fd.setVisible(true);
        if (fd.getDirectory() != null && fd.getFile() != null) {
            String directory = fd.getDirectory();
            String fileName = fd.getFile();
            try {
                new JPGGenerator(directory + fileName, guiObjDiagram);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads a file with the final Load argument false and, unlike openDiagram, does not append an
     * extension to the chosen name.
     */
    public void importDiagram() {
        // FileDialog
        FileDialog fd = new FileDialog(this, captions.getString("import"), FileDialog.LOAD);
        fd.setVisible(true);
        if (fd.getDirectory() != null && fd.getFile() != null) {
            String directory = fd.getDirectory();
            String fileName = fd.getFile();
            try {
                new Load(directory, fileName, guiObjDiagram, false);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, captions.getString("import_fileNotFound"),
                        captions.getString("import_fileNotFound_title"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    // Methode zum aktivieren/deaktivieren der SelectAll und DeleteAll Button
    public void enableSelectAndDelete(boolean b) {
        toSelectAll = b;
        selectAll.setEnabled(toSelectAll);
        deleteAll.setEnabled(toSelectAll);
        invert_selection.setEnabled(toSelectAll);
    }

    /**
     * Deselecting first means the result is exactly all elements and not a merge with a prior
     * selection.
     */
    public void selectAllElements() {
        guiObjDiagram.deselectAll();
        guiObjDiagram.selectAllElements();
    }

    /**
     * Selects everything, then lets the diagram confirm and delete. If elements remain afterwards,
     * they are all still selected, so the selection-dependent items are enabled and Cut follows
     * readyToCut.
     */
    public void deleteAllElements() {
        guiObjDiagram.deselectAll();
        guiObjDiagram.selectAllElements();
        guiObjDiagram.confirmDeleteAllElements();
        if (guiObjDiagram.hasElements()) {
            toDeselectAll = true;
            deselectAll.setEnabled(true);
            copy.setEnabled(true);
            delete.setEnabled(true);
            setCut = guiObjDiagram.readyToCut();
            cut.setEnabled(setCut);
        }
    }

    public String getAktFileName() {
        return aktFileName;
    }

    public void setAktFileName(String afn) {
        aktFileName = afn;
    }

    public void deselectAllElements() {
        guiObjDiagram.deselectAll();
    }

    /**
     * Deselect All, Copy and Delete follow b, while Cut follows the pending-cut flag toCut rather
     * than b.
     */
    public void setToDeselectAll(boolean b) {
        toDeselectAll = b;
        deselectAll.setEnabled(toDeselectAll);
        copy.setEnabled(toDeselectAll);
        delete.setEnabled(toDeselectAll);
        cut.setEnabled(toCut);
    }

    /**
     * Stores the selected elements' IDs in the diagram's copy list, enables Paste and cancels any
     * pending cut, so the next paste keeps the originals.
     */
    public void copySelectedElements() {
        guiObjDiagram.getToCopy().rememberID();
        setButtonPaste(true);
        toCut = false;
    }

    /**
     * Example with x = y = -1: copied nodes at x 200 and then 50 leave x = 50 with that node's y.
     * Edge waypoints replace x only when smaller than the current x, and both values are then
     * shifted by 100, so the paste lands at (150, y + 100). If no copied element is found, it
     * lands at (99, 99).
     */
    public void pasteSelectedElements(int x, int y) {
        System.out.println(toCut);
        guiObjDiagram.deselectAll();
        if (x == -1 && y == -1) {

            List<Integer> copyId = guiObjDiagram.getToCopy().getCopyID();

            for (Integer i : copyId) {
                AbstractElement el = guiObjDiagram.getElementbyID(i);
                if (el != null) {
                    if (el instanceof AbstractNode) {

                        // The first node found while x is still -1 is always taken; later nodes
                        // replace it only if they lie further left.
                        if (!((((AbstractNode) el).getPosX() < x) || x == -1)) {
                            continue;
                        }
                        x = ((AbstractNode) el).getPosX();
                        y = ((AbstractNode) el).getPosY();

                    } else {
                        List<Point> wayList = ((AbstractEdge) el).getWaypoints();
                        for (Point p : wayList) {
                            if (p.x < x) {
                                x = p.x;
                                y = p.y;
                            }
                        }
                    }
                }
            }
            x = x + 100;
            y = y + 100;
        }
        // The paste happens before the cut originals are removed, so the copy list still holds
        // their IDs when Paste reads it.
        Paste p = new Paste(x, y, guiObjDiagram);
        // For a cut, the originals are selected by ID and removed, the copy list is cleared and
        // Paste is disabled, so a cut can be pasted only once.
        if (toCut) {
            List<Integer> idList = guiObjDiagram.getToCopy().getCopyID();
            for (Integer i : idList) {
                AbstractElement elem = guiObjDiagram.getElementbyID(i);
                guiObjDiagram.selectItem(elem);
            }
            guiObjDiagram.removeSelectedElements();
            guiObjDiagram.getToCopy().removeCopyID();
            paste.setEnabled(false);
        }
        // Resetting toCut after every paste means a second paste of a copy never deletes anything.
        toCut = false;
        p.selectPastedElements();
    }

    public void setButtonPaste(boolean b) {
        toPaste = b;
        paste.setEnabled(toPaste);
    }

    public boolean getToSelectAll() {
        return toSelectAll;
    }

    /**
     * Works like copy but sets toCut, so the next paste also removes the originals.
     */
    public void cutSelected() {
        guiObjDiagram.getToCopy().rememberID();
        toCut = true;
        paste.setEnabled(true);

    }

    public String getSavedBefore() {
        return savedBefore;
    }

    /**
     * Lets other code set or clear the stored save path; null makes the next Save show a dialog.
     */
    public void setSavedBefore(String savedBefore) {
        this.savedBefore = savedBefore;
    }

    /**
     * Enables or disables the Cut item and stores the state in setCut; the pending-cut flag toCut
     * is not changed.
     */
    public void setToCut(boolean b) {
        setCut = b;
        cut.setEnabled(setCut);

    }

    /**
     * Shared by every SessionWindow in the JVM: raised in windowOpened, lowered in windowClosed,
     * and reaching 0 ends the process.
     */
    private static int OPENWINDOWS = 0;

}

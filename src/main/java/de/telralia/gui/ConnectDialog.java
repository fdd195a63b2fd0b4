/*
 * Modal dialog that lets the user pick a server found by network discovery, or type a host and
 * port, together with a nickname. The static showDialog builds the dialog and blocks while it is
 * visible. It then returns the static value, which pressedConnect fills or pressedAbort clears
 * before the dialog hides. While the dialog is open it is registered with the shared
 * DiscoveryResponser, and a Swing timer reloads the server list from it. Both ways of closing run
 * the same teardown: stop the timer, deregister, hide and dispose.
 */
package de.telralia.gui;

import de.telralia.gui.utilities.Pair;
import de.telralia.networking.Connector;
import de.telralia.networking.discovery.AnnounceNewServer;
import de.telralia.networking.discovery.DiscoveryResponser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog zum Verbinden mit einem Server.
 */
@SuppressWarnings("serial")
public class ConnectDialog extends JDialog {
    /**
     * Replaced by each showDialog call, so only the most recent dialog is held here.
     */
    private static ConnectDialog dialog;
    /**
     * Result shared between the instance handlers and the static showDialog. It is set to address
     * and nickname by pressedConnect, and to null by pressedAbort.
     */
    private static Pair<InetSocketAddress, String> value;
    private JList list;
    final private JTextField fieldNickname;
    final private JTextField fieldIPAddress;
    final private JTextField fieldPort;
    private Timer refreshtimer;
    private ResourceBundle captions;
    private DiscoveryResponser discovery;

    /**
     * The showDialog function.
     * @param parent Parent Component
     * @param location Content Component.
     * @param titel Title of the dialog.
     * @return Pair of InetAddress and String.
     */
    public static Pair<InetSocketAddress, String> showDialog(final Component parent, final Component location, final String titel) {
        final Frame frame = JOptionPane.getFrameForComponent(parent);
        dialog = new ConnectDialog(frame, location,titel);
        // The dialog is modal, so this call returns only after setVisible(false) in pressedAbort
        // or pressedConnect, by which time value has been written.
        dialog.setVisible(true);

        return ConnectDialog.value;
    }
    
    private ConnectDialog(final Frame frame, final Component location, final String titel) {
        // The final true makes the dialog modal, which showDialog depends on to read value only
        // after the user has decided.
        super(frame,titel,true);

        discovery = DiscoveryResponser.getInstance();
        // Paired with removeSupplicant in both pressedAbort and pressedConnect.
        discovery.addNewSuppliant(this);

        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());

        // Buttons
        final JButton buttonCancel = new JButton(captions.getString("cancel"));
        buttonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                pressedAbort();
            }
        });

        final JButton buttonConnect = new JButton(captions.getString("connect_to"));
        buttonConnect.setActionCommand(captions.getString("connect_to"));
        buttonConnect.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                pressedConnect();
            }
        });

        final JButton buttonRequest = new JButton(captions.getString("search_server"));
        buttonRequest.setActionCommand(captions.getString("search_server"));
        buttonRequest.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                pressedRequest();
            }
        });
        final JButton buttonRefresh = new JButton(captions.getString("refresh_list"));
        buttonRefresh.setActionCommand(captions.getString("refresh_list"));
        buttonRefresh.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                pressedRefresh();
            }
        });

        // Textfelder
        fieldNickname = new JTextField("Anonymous");

        // Textfeldbezeichnung Nickname
        final JLabel labelNick = new JLabel(captions.getString("nickname"));
        labelNick.setLabelFor(fieldNickname);

        // Textfeld IP
        fieldIPAddress = new JTextField("localhost");

        // Textfeldbezeichnung IP
        final JLabel labelIP = new JLabel(captions.getString("ip"));
        labelIP.setLabelFor(fieldIPAddress);

        // Textfeld Port
        fieldPort = new JTextField(String.valueOf(Connector.STD_PORT));

        // Textfeldbezeichnung Port
        final JLabel labelPort = new JLabel(captions.getString("port"));
        labelPort.setLabelFor(fieldPort);

        // Enter pressed in any text field fires the connect button.
        getRootPane().setDefaultButton(buttonConnect);

        // Starts with whatever servers discovery already knows, before the first request is sent.
        list = new JList(discovery.getAllKnownServersList().toArray());
        list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        // With VERTICAL_WRAP and a visible row count of -1, the list fills as many rows as fit the
        // viewport height before starting a new column.
        list.setLayoutOrientation(JList.VERTICAL_WRAP);
        list.setVisibleRowCount(-1);

        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(final MouseEvent e) {
                if (e.getClickCount() == 2) {
                    // doClick goes through pressedConnect, so a double click gets the same
                    // validation as the button.
                    buttonConnect.doClick();
                }
            }
        });

        list.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // A selected notice string puts the caption texts into the IP and port fields. A
                // cleared selection, as while the list is refreshed, leaves them as they are.
                if (list.getSelectedValue() instanceof AnnounceNewServer) {
                    // The announcement's host and port are copied into the editable fields, and
                    // pressedConnect reads them from there.
                    AnnounceNewServer obj = (AnnounceNewServer) list.getSelectedValue();
                    fieldIPAddress.setText(obj.getHost());
                    fieldPort.setText(obj.port.toString());
                } else if (!list.isSelectionEmpty()) {
                    fieldIPAddress.setText(captions.getString("ip"));
                    fieldPort.setText(captions.getString("port"));
                }
            }
        });

        final JScrollPane listScroller = new JScrollPane(list);
        listScroller.setPreferredSize(new Dimension(400, 300));
        listScroller.setAlignmentX(LEFT_ALIGNMENT);

        final JPanel listPane = new JPanel();
        listPane.setLayout(new BoxLayout(listPane, BoxLayout.PAGE_AXIS));

        final JLabel label = new JLabel(captions.getString("available_servers"));
        label.setLabelFor(list);
        listPane.add(label);
        listPane.add(Box.createRigidArea(new Dimension(0, 5)));
        listPane.add(listScroller);
        listPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Felder einbinden
        final JPanel fieldPane = new JPanel();
        fieldPane.setLayout(new BoxLayout(fieldPane, BoxLayout.Y_AXIS));
        fieldPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        fieldPane.add(Box.createHorizontalGlue());
        fieldPane.add(Box.createVerticalStrut(5));
        fieldPane.add(labelNick);
        fieldPane.add(Box.createVerticalStrut(5));
        fieldPane.add(fieldNickname);

        fieldPane.add(Box.createVerticalStrut(5));
        fieldPane.add(labelIP);
        fieldPane.add(Box.createVerticalStrut(5));
        fieldPane.add(fieldIPAddress);

        fieldPane.add(Box.createVerticalStrut(5));
        fieldPane.add(labelPort);
        fieldPane.add(Box.createVerticalStrut(5));
        fieldPane.add(fieldPort);

        fieldPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Positionierung der Buttons
        final JPanel buttonPane = new JPanel();
        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.LINE_AXIS));
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));

        buttonPane.add(Box.createHorizontalGlue());
        buttonPane.add(buttonCancel);
        buttonPane.add(Box.createRigidArea(new Dimension(10, 0)));
        buttonPane.add(buttonConnect);

        // Fenster ausarbeiten
        final Container contentPane = getContentPane();
        contentPane.add(listPane, BorderLayout.PAGE_START);
        contentPane.add(fieldPane, BorderLayout.CENTER);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);

        // Packing first gives the dialog its size, so the next line can centre it on location.
        pack();
        setLocationRelativeTo(location);

        // An initial query is sent at once, so replies can arrive before the first timer tick.
        pressedRequest();

        // Every 250 ms (four times a second) the list is queried again and rebuilt through
        // pressedRefresh.
        refreshtimer = new Timer(250, new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                pressedRefresh();
            }
        });
        refreshtimer.start();

        // Closing the window is routed through pressedAbort. With the default close handling the
        // window would just hide, leaving the timer running and the dialog registered with
        // discovery.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                pressedAbort();
            }
        });

    }

    /**
     * Behandelt den Abbruch-Button.
     */
    private void pressedAbort() {
        // A null value tells showDialog that no connection was chosen.
        ConnectDialog.value = null;
        discovery.clearFarServerlist();
        // The timer is stopped before dispose, so no refresh touches the list afterwards.
        refreshtimer.stop();
        discovery.removeSupplicant(this);
        // Hiding releases the modal block in showDialog.
        setVisible(false);
        dispose();
    }

    /**
     * Behandelt den Connect-Button.
     */
    private void pressedConnect() {
        InetSocketAddress result = null;
        try {
            // Integer.parseInt throws NumberFormatException, a subclass of IllegalArgumentException,
            // for non-numeric ports; InetSocketAddress throws the same type for ports outside 0 to
            // 65535.
            result = new InetSocketAddress(fieldIPAddress.getText(), Integer.parseInt(fieldPort.getText()));
        } catch (final IllegalArgumentException ex) {
            JOptionPane.showMessageDialog(this, captions.getString("ip_or_port_invalid"),
                    captions.getString("ip_or_port_invalid_title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // InetSocketAddress tries to resolve the host when it is built. A name that cannot be
        // looked up stays unresolved and is reported here instead of being returned.
        if (result.isUnresolved()) {
            JOptionPane.showMessageDialog(this, captions.getString("address_not_found"),
                    captions.getString("address_not_found_title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The nickname is taken exactly as typed, including an empty string.
        ConnectDialog.value = new Pair<InetSocketAddress, String>(result, fieldNickname.getText());

        // Same teardown as pressedAbort, but it runs only after value holds a checked, resolved
        // address.
        discovery.clearFarServerlist();
        refreshtimer.stop();
        discovery.removeSupplicant(this);
        setVisible(false);
        dispose();
    }

    /**
     * Behandelt den Discover-Button.
     */
    private void pressedRequest() {
        // When discovery is not alive, the list shows three notice strings instead of servers.
        // These are the non-announcement entries that the selection listener handles.
        if (discovery.isAlive()) {
            discovery.askForServer();
        } else {
            final Object[] elem = { captions.getString("inactive_netSearch"), captions.getString("inactive_netSearch2"),
                                   captions.getString("the_port") + DiscoveryResponser.STDPORT + captions.getString("already_in_use") };
            list.setListData(elem);
        }
    }

    /**
     * Behandelt den Refresh-Button.
     */
    private void pressedRefresh() {
        if (discovery.isAlive()) {
            discovery.askForServer();
            // setListData clears the selection, so the index is saved first and restored
            // afterwards.
            final int index = list.getSelectedIndex();
            list.setListData(discovery.getAllKnownServersList().toArray());
            // Restoring the selection fires valueChanged. While an announcement stays selected,
            // the IP and port fields are rewritten from it on every tick. If the list has shrunk,
            // for example when index 2 was selected and only two entries remain, JList ignores the
            // out-of-range index and nothing is selected.
            list.setSelectedIndex(index);
        } else {
            final Object[] elem = { captions.getString("inactive_netSearch"), captions.getString("inactive_netSearch2"),
                                   captions.getString("the_port") + DiscoveryResponser.STDPORT + captions.getString("already_in_use") };
            list.setListData(elem);
        }
        list.repaint();
    }

}

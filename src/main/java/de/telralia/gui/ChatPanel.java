package de.telralia.gui;

import de.telralia.Observable;
import de.telralia.networking.xmlcommunication.Chat;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Observer;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Provides a component to chat in your own network.
 */
@SuppressWarnings("serial")
public class ChatPanel extends JPanel {
    private JButton send;
    private JTextArea area;
    private JTextField field;
    private JScrollPane jscroll;
    private ResourceBundle captions;
    /** Observable for Observers. */
    protected final Observable obs = new Observable();

    private String nickname;

    /**
     * Constructor sets the default nickname.
     */
    public ChatPanel() {
        // Delegating already loads captions and builds the components; the nickname starts as this
        // fixed default.
        this("Unbekannt");
    }

    /**
     *
     * Constructor with a nickname.
     *
     * @param nickname The nickname
     */
    public ChatPanel(final String nickname) {
        // Captions must be loaded before initComponents, which reads the send button caption from
        // them.
        captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
        initComponents();
        this.nickname = nickname;
    }

    /**
     *
     * @return The nickname
     */
    public String getNickname() {
        return nickname;
    }

    /**
     *
     * Sets the nickname in the chat
     *
     * @param nick The nickname
     */

    public void setNickname(final String nick) {
        nickname = nick;
    }

    @Override
    public Dimension getPreferredSize() {
        return new Dimension(400, 400);
    }

    /**
     * Displays the incoming message.
     * @param message the message from the server
     * @deprecated
     */

    @Deprecated
    public void displayIncomingMessage(final String message) {
        // Appends after a dash on a new line; unlike the Chat overload, the caret is not moved.
        area.setText(area.getText() + "\n" + " - " + message);
    }

    /**
     * Ensures to display the incoming message from the server.
     * @param message the chat sent from the server
     */
	
	public void displayIncomingMessage(final Chat message) {
		// A fresh formatter on each call means no SimpleDateFormat state is shared between calls.
		SimpleDateFormat objDateFormat = new SimpleDateFormat("HH:mm:ss");
		String sender = message.getSender();
		// An empty sender is shown as an asterisk instead of a name, e.g. "(14:03:07) * text"
		// versus "(14:03:07) nick: text".
		if(sender.length() == 0) {
			sender = "* ";
		} else {
			sender = sender +": ";
		}
        area.setText(area.getText() + "\n(" + objDateFormat.format(message.getTimestamp()) + ") " + sender + message.getMessage());
        // Moving the caret to the end scrolls the history to the newest line.
        area.setCaretPosition(area.getText().length());
    }

    private void initComponents() {
        setBorder(BorderFactory.createTitledBorder("Chat"));

        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);

        area = new JTextArea();
        send = new JButton(captions.getString("send"));
        field = new JTextField();
        jscroll = new JScrollPane(area);

        area.setLineWrap(true);
        area.setWrapStyleWord(true);

        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(5, 5, 5, 5);
        c.fill = GridBagConstraints.BOTH;
        c.gridx = 0;
        c.gridy = 0;
        // The history spans 15 columns and takes all spare space in both directions.
        c.gridwidth = 15;
        c.gridheight = 2;
        c.weightx = 1.0;
        c.weighty = 1.0;

        // chatpanel nicht editierbar
        area.setEditable(false);

        add(jscroll, c);

        c.gridx = 0;
        c.gridy = 3;
        c.gridwidth = 10;
        c.gridheight = 2;
        c.weightx = 1.0;
        // Zero vertical weight keeps the input field at its preferred height while the history
        // grows.
        c.weighty = 0.0;

        add(field, c);

        // The button sits in column 12, so columns 10 and 11 stay empty.
        c.gridx = 12;
        c.gridy = 3;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.weighty = 0;
        c.weightx = 0.0;
        add(send, c);

        // Enter in the field and the button share one rule: empty text is not sent, and the field
        // is cleared either way.
        this.field.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent e) {
                fieldActionPerformed(e);
            }
        });

        send.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent evt) {
                sendActionPerformed(evt);
            }
        });
    }

    private void sendActionPerformed(final ActionEvent evt) {
        String message = field.getText();
        if (message.length() != 0) {
            sendChat(message);
        }
        field.setText(""); //reset own TextField to be able to input text...
    }

    private void fieldActionPerformed(final ActionEvent evt) {
        // For a JTextField, the action command is the field's text at the moment Enter was
        // pressed.
        String message = evt.getActionCommand();

        if (message.length() != 0) {
            sendChat(message);
        }

        field.setText(""); //reset own TextField to be able to input text...
    }

    private void sendChat(final String message) {
        // Nothing is appended locally; a sent line appears only once displayIncomingMessage is
        // called with it.
        obs.notifyObservers(new Chat(nickname, message));
    }

    /**
     *
     * @param o the observer to add
     */
    public void addObserver(final Observer o) {
        obs.addObserver(o);
    }

    /**
     *
     * @param o the observer to remove
     */
    public void deleteObserver(final Observer o) {
        obs.deleteObserver(o);
    }

}

package de.telralia.gui;

import de.telralia.networking.User;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The Class Userlist combines the graphical implementations to show the connected users.
 */
public class Userlist extends JPanel {

	/** The serial version. */
	private static final long serialVersionUID = 4941703380217896804L;
	
	/** The GUI list element. */
	private JList guiList;
	
	/** The GUI count label. */
	private JLabel guiCount;
	
	/** The GUI info label. */
	private JLabel guiInfo;
	
	/** The refresh timer. */
	private Timer refreshtimer = null;
	
	/** The captions. */
	private ResourceBundle captions;
	
	
	/**
	 * Constructor to instantiate the GUI elements and define the settings for rendering and user list actions.
	 *
	 * @param inList the in list
	 */
	Userlist(List<? extends User> inList) {
		setLayout(new BorderLayout());
		
		guiList = new JList();
		guiList.setCellRenderer(new UserListRenderer());
		// toArray takes a snapshot, so later changes to inList show only after update() is called.
		guiList.setListData(inList.toArray());
		guiList.setVisibleRowCount(8);
		guiList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				getSelectedUserInfo();
			}
		});
		
		this.captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
		// The count starts at a fixed "1" until the first update() supplies the real value.
		guiCount = new JLabel(this.captions.getString("user") + ": 1");
		add(guiCount, BorderLayout.NORTH);
		add(new JScrollPane(guiList), BorderLayout.CENTER);
		guiInfo = new JLabel(this.captions.getString("none_selected"));
		add(guiInfo, BorderLayout.SOUTH);
		
		// A repaint every 1000 ms makes the renderer re-read the changing connection statistics.
		// The Swing Timer fires on the event dispatch thread.
		refreshtimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				repaint();
			}
		});
		
		// The timer runs only while the panel is shown, so hidden lists cause no periodic
		// repaints.
		this.addComponentListener(new ComponentListener() {

			public void componentHidden(ComponentEvent e) {
				stopRefreshTimer();
			}

			public void componentResized(ComponentEvent e) {}

			public void componentMoved(ComponentEvent e) {}

			public void componentShown(ComponentEvent e) {
				startRefreshTimer();
			}
			
		});
		// Started at once, before any componentShown event arrives.
		startRefreshTimer();
	}
	
	/**
	 * Start a timer which will hit the repaint() method every second.
	 */
	public void startRefreshTimer() {
		refreshtimer.start();
	}
	
	/**
	 * Stop the timer.
	 */
	public void stopRefreshTimer() {
		refreshtimer.stop();
	}
	
	/**
	 * Calling this method will update the user list rendering.
	 *
	 * @param inList the in list of users
	 * @param inCount the current count of users
	 */
	public void update(List<? extends User> inList, int inCount) {
		// Replacing the data resets the model and clears the selection. The resulting selection
		// event resets the info label.
		guiList.setListData(inList.toArray());
		// The count comes from the caller and is not derived from the list size, so the two can
		// differ.
		guiCount.setText(this.captions.getString("user") + ": " + inCount);
		System.out.println("List updated!");
	}
	
	/**
	 * Get the informations of the selected user.
	 */
	private void getSelectedUserInfo() {
		// This is null when the selection is empty, for example right after update() clears it.
		User selEntry = (User) guiList.getSelectedValue();
		if(selEntry != null)
			guiInfo.setText(selEntry.getIpAddress().getHostName() + "(" + selEntry.getIpAddress().getHostAddress() + ")");
		else
			guiInfo.setText(this.captions.getString("none_selected"));
	}
}

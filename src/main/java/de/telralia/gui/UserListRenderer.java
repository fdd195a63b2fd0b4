package de.telralia.gui;

import de.telralia.networking.User;
import de.telralia.networking.connection.Connection;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * This Class renders the cells of the User list to display them on the connection list of the main frame.
 */
public class UserListRenderer extends JLabel
implements ListCellRenderer
{
   /** Serial Version */
private static final long serialVersionUID = -2169875823673247532L;
/** Color used for highlighting */
   private static final Color HIGHLIGHT_COLOR = new Color(0, 0, 128);

   /** Constructor
    * Set JLabel attribute.
    */
   public UserListRenderer()
   {
      setOpaque(true);
      setIconTextGap(12);
      setAutoscrolls(true);
   }

   /** 
    * Overwritten method to get the right representation of connected users to display on the connection list
    */
   public UserListRenderer getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
   {
      // Every list element must be a User. Any other value throws ClassCastException, and a null
      // value fails on the first call.
      User entry = (User) value;
      // A client ID of 0 is shown as "New Client" instead of its name.
      if (entry.getClientID() == 0) setText("New Client");
      else setText(entry.getName());
      // InetAddress.getHostName may perform a reverse lookup, and this runs on each repaint of
      // every cell.
      setToolTipText(entry.getIpAddress().getHostName() + "(" + entry.getIpAddress().getHostAddress() + ")");
      
      // Swing reuses one renderer for all cells, so both branches must set both colours. Otherwise
      // one cell's highlight would leak into the next.
      if (isSelected) {
         setBackground(HIGHLIGHT_COLOR);
         setForeground(Color.white);
      } else {
         setBackground(Color.white);
         setForeground(Color.black);
      }
      
      // Connections get their statistics appended, e.g. "name [40, 2; 1.5, 0.0]" for lag 40,
      // backlog 2, dropped 1.5, early dropped 0.0.
      if (entry instanceof Connection) {
         Connection c = (Connection)entry;
         setText(getText() + 
               " [" + c.getLag() + "," +
               " " + c.getBacklog() + ";" +
               " " + c.getDroppedPercentage() + "," + 
               " " + c.getEarlyDroppedPercentage() + "]");
      }
      
      return this;
   }

}

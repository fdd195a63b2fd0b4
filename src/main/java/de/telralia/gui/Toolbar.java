package de.telralia.gui;

import de.telralia.gui.tools.ActivityNodeTool;
import de.telralia.gui.tools.CommentEdgeTool;
import de.telralia.gui.tools.CommentNodeTool;
import de.telralia.gui.tools.DecisionNodeTool;
import de.telralia.gui.tools.DeleteTool;
import de.telralia.gui.tools.FinalNodeTool;
import de.telralia.gui.tools.FlowEdgeTool;
import de.telralia.gui.tools.HBarNodeTool;
import de.telralia.gui.tools.InitialNodeTool;
import de.telralia.gui.tools.ObjectNodeTool;
import de.telralia.gui.tools.PointerTool;
import de.telralia.gui.tools.VBarNodeTool;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;

/**
 * The Class Toolbar contains and manages the toolbox
 * to draw UML Activity diagrams.
 */
public class Toolbar extends JPanel{
	
	/** The serial version. */
	private static final long serialVersionUID = -5274340641984371330L;
	
	/** The owning SessionWindow. */
	private SessionWindow sessionWindow;	
	
	/** The initial node button. */
	private JIconButton initialNodeButton;
	
	/** The activity node button. */
	private JIconButton activityNodeButton;
	
	/** The obj node button. */
	private JIconButton objNodeButton;
	
	/** The decision node button. */
	private JIconButton decisionNodeButton;
	
	/** The comment node button. */
	private JIconButton commentNodeButton;
	
	/** The horizontal bar node button. */
	private JIconButton hBarNodeButton;
	
	/** The vertical bar node button. */
	private JIconButton vBarNodeButton;
	
	/** The final node button. */
	private JIconButton finalNodeButton;
	
	/** The comment edge button. */
	private JIconButton commentEdgeButton;
	
	/** The flow edge button. */
	private JIconButton flowEdgeButton;
	
	/** The pointer tool button. */
	private JIconButton pointerToolButton; 
	
	/** The delete tool button. */
	private JIconButton deleteToolButton;	
	
	/** The lock tool button which toggles the toolbar lock of the current tool. */
	private JIconButton lockToolButton;
	
	/** The captions of the GUI. */
	private ResourceBundle captions;
	
	
	/** 
	 * Instantiates a new toolbar.
	 *
	 * @param sessionW the owning session window
	 */
	public Toolbar(SessionWindow sessionW) {
		// Zero horizontal and vertical gaps keep the buttons flush, and they are centred in the
		// panel.
		setLayout(new FlowLayout(FlowLayout.CENTER,0,0));
		
		sessionWindow = sessionW;
		// Every caption key read in init() must exist in this bundle, or getString throws
		// MissingResourceException while the toolbar is being built.
		this.captions = ResourceBundle.getBundle("L10N/Messages", Locale.getDefault());
		init();
	}
	
	/**
	 * Creates the gui.
	 */
	private void init() {
		// The group lets only one tool button be selected at a time. The lock button is
		// deliberately left out of it, so toggling the lock never deselects the active tool.
		ButtonGroup group = new ButtonGroup();

		// Buttons appear on screen in the order they are added here, because FlowLayout lays them
		// out left to right.
		pointerToolButton = new JIconButton("/icons/pointer.png");
		pointerToolButton.setToolTipText(this.captions.getString("select_element"));
		pointerToolButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				selectToolAction(evt);
			}
		});
		// Marks the pointer as the starting selection. This changes only the button state and does
		// not install a tool.
		pointerToolButton.setSelected(true);
		group.add(pointerToolButton);
		add(pointerToolButton);
		
		initialNodeButton = new JIconButton("/icons/initial.png");
		initialNodeButton.setToolTipText(this.captions.getString("initial_node"));
		initialNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				initialNodeAction(evt);
			}
		});
		group.add(initialNodeButton);
		add(initialNodeButton);
		
		finalNodeButton = new JIconButton("/icons/final.png");
		finalNodeButton.setToolTipText(this.captions.getString("final_node"));
		finalNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				finalNodeAction(evt);
			}
		});
		group.add(finalNodeButton);
		add(finalNodeButton);		
				
		activityNodeButton = new JIconButton("/icons/activity.png");
		activityNodeButton.setToolTipText(this.captions.getString("activity_node"));
		activityNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				activityNodeAction(evt);
			}
		});
		group.add(activityNodeButton);
		add(activityNodeButton);		
				
		objNodeButton = new JIconButton("/icons/object.png");
		objNodeButton.setToolTipText(this.captions.getString("object_node"));
		objNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				objNodeAction(evt);
			}
		});
		group.add(objNodeButton);
		add(objNodeButton);
		
		decisionNodeButton = new JIconButton("/icons/decision.png");
		decisionNodeButton.setToolTipText(this.captions.getString("decision_node"));
		decisionNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				decisionNodeAction(evt);
			}
		});
		group.add(decisionNodeButton);
		add(decisionNodeButton);
		
		commentNodeButton = new JIconButton("/icons/comment.png");
		commentNodeButton.setToolTipText(this.captions.getString("comment_node"));
		commentNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				commentNodeAction(evt);
			}
		});
		group.add(commentNodeButton);
		add(commentNodeButton);
		
		hBarNodeButton = new JIconButton("/icons/hbar.png");
		hBarNodeButton.setToolTipText(this.captions.getString("horizontal_bar"));
		hBarNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				hBarNodeAction(evt);
			}
		});
		group.add(hBarNodeButton);
		add(hBarNodeButton);
		
		vBarNodeButton = new JIconButton("/icons/vbar.png");
		vBarNodeButton.setToolTipText(this.captions.getString("vertical_bar"));
		vBarNodeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				vBarNodeAction(evt);
			}
		});
		group.add(vBarNodeButton);
		add(vBarNodeButton);
		
		commentEdgeButton = new JIconButton("/icons/commentedge.png");
		commentEdgeButton.setToolTipText(this.captions.getString("comment_edge"));
		commentEdgeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				commentEdgeAction(evt);
			}
		});
		group.add(commentEdgeButton);
		add(commentEdgeButton);
		
		flowEdgeButton = new JIconButton("/icons/flowedge2.png");
		flowEdgeButton.setToolTipText(this.captions.getString("flow_edge"));
		flowEdgeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				flowEdgeAction(evt);
			}
		});
		group.add(flowEdgeButton);
		add(flowEdgeButton);
		
		deleteToolButton = new JIconButton("/icons/delete.png");
		deleteToolButton.setToolTipText(this.captions.getString("delete"));
		deleteToolButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				deleteToolAction(evt);
			}
		});
		group.add(deleteToolButton);
		add(deleteToolButton);

		// This button is not part of the group, so it acts as an independent toggle. Its selected
		// state is always rewritten from the current tool's lock flag, never kept on its own.
		lockToolButton = new JIconButton("/icons/lock2.png");
		lockToolButton.setToolTipText(this.captions.getString("lock_tool"));
		lockToolButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt){
				lockToolAction(evt);
			}
		});
		add(lockToolButton);
	}
	
	/**
	 * Action on event with the selected InitialNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void initialNodeAction(ActionEvent evt){
		// A fresh tool instance is built for each click against the diagram returned at that
		// moment. Tool state is therefore never shared between selections.
		sessionWindow.getDiagram().setCurrentTool(new InitialNodeTool(sessionWindow.getDiagram()));
		// Every tool action ends with this sync, so the lock button shows the flag of the tool now
		// in use rather than the previous one.
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected ActivityNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void activityNodeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new ActivityNodeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected ObjectNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void objNodeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new ObjectNodeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected DecisionNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void decisionNodeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new DecisionNodeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	/**
	 * Action on event with the selected CommentNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void commentNodeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new CommentNodeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected HBarNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void hBarNodeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new HBarNodeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected VBarNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void vBarNodeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new VBarNodeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected FinalNodeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void finalNodeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new FinalNodeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected FlowEdgeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void flowEdgeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new FlowEdgeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected CommentEdgeTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void commentEdgeAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new CommentEdgeTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected DeleteTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void deleteToolAction(ActionEvent evt){
		// DeleteTool is installed and then immediately replaced by PointerTool, so delete never
		// remains the current tool after this method returns.
		sessionWindow.getDiagram().setCurrentTool(new DeleteTool(sessionWindow.getDiagram()));
		sessionWindow.getDiagram().setCurrentTool(new PointerTool(sessionWindow.getDiagram()));
		// Reselects the pointer button so the group shows the pointer tool that is now actually
		// current, instead of the delete button that was clicked.
		sessionWindow.getDiagram().getSessionWindow().getToolBar().getPointerToolButton().setSelected(true);
		// Reads the PointerTool's flag, because that is the tool current after the swap.
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the lock button.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void lockToolAction(ActionEvent evt){
		// The decision is made on the current tool's flag, not on the button's state, so a button
		// that is out of sync cannot invert the toggle.
		if(sessionWindow.getDiagram().getCurrentTool().isToolbarLock())
			sessionWindow.unlockToolBar();
		else
		{
			sessionWindow.lockToolBar();
		}
		// Re-reads the flag after lockToolBar/unlockToolBar instead of assuming the toggle took
		// effect.
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/**
	 * Action on event with the selected PointerTool.
	 * 
	 * @param evt the event which triggered this action
	 */
	private void selectToolAction(ActionEvent evt){
		sessionWindow.getDiagram().setCurrentTool(new PointerTool(sessionWindow.getDiagram()));
		lockToolButton.setSelected(sessionWindow.getDiagram().getCurrentTool().isToolbarLock());
	}
	
	/*
	 * Getters
	 */
	/**
	 * Gets the activity node button.
	 *
	 * @return the activity node button
	 */
	public JIconButton getActivityNodeButton() {
		return activityNodeButton;
	}

	/**
	 * Gets the comment edge button.
	 *
	 * @return the comment edge button
	 */
	public JIconButton getCommentEdgeButton() {
		return commentEdgeButton;
	}
	
	/**
	 * Gets the comment node button.
	 *
	 * @return the comment node button
	 */
	public JIconButton getCommentNodeButton() {
		return commentNodeButton;
	}
	
	/**
	 * Gets the decision node button.
	 *
	 * @return the decision node button
	 */
	public JIconButton getDecisionNodeButton() {
		return decisionNodeButton;
	}
	
	/**
	 * Gets the delete tool button.
	 *
	 * @return the delete tool button
	 */
	public JIconButton getDeleteToolButton() {
		return deleteToolButton;
	}

	/**
	 * Gets the final node button.
	 *
	 * @return the final node button
	 */
	public JIconButton getFinalNodeButton() {
		return finalNodeButton;
	}

	/**
	 * Gets the flow edge button.
	 *
	 * @return the flow edge button
	 */
	public JIconButton getFlowEdgeButton() {
		return flowEdgeButton;
	}
	
	/**
	 * Gets the h bar node button.
	 *
	 * @return the h bar node button
	 */
	public JIconButton getHBarNodeButton() {
		return hBarNodeButton;
	}

	/**
	 * Gets the initial node button.
	 *
	 * @return the initial node button
	 */
	public JIconButton getInitialNodeButton() {
		return initialNodeButton;
	}

	/**
	 * Gets the object node button.
	 *
	 * @return the object node button
	 */
	public JIconButton getObjNodeButton() {
		return objNodeButton;
	}
	
	/**
	 * Gets the pointer tool button.
	 *
	 * @return the pointer tool button
	 */
	public JIconButton getPointerToolButton() {
		return pointerToolButton;
	}
	
	/**
	 * Gets the v bar node button.
	 *
	 * @return the v bar node button
	 */
	public JIconButton getVBarNodeButton() {
		return vBarNodeButton;
	}
	
	/**
	 * @return the lockToolButton
	 */
	public JIconButton getLockToolButton() {
		return lockToolButton;
	}	
}

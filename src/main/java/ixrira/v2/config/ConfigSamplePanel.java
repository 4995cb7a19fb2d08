package ixrira.v2.config;

import ixrira.v2.gui.DSFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel that contains a textfield containing a
 * filename from a config file and 3 buttons used
 * to remove, replace or play the sound.
 */
public class ConfigSamplePanel extends JPanel {

	private static final long serialVersionUID = -8189371700046555201L;
	/** Default string of the remove buttons */
	protected static final String ACTION_REMOVE = "-";
	/** Default string of the replace buttons */
	protected static final String ACTION_ADD_OR_REPLACE = "<<";
	/** Default string of the play buttons */
	protected static final String ACTION_PLAY = "P";
	private JTextField fileField;
	private JButton playButton;
	private JButton removeButton;
	private JButton addButton;
	
	/**
	 * Constructs a ConfigSamplePanel that 
	 * contains filename and 3 assistance
	 * buttons. 
	 * @param lblText the label shown in front of the filename
	 */
	public ConfigSamplePanel(String lblText) {
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		JLabel nrLabel = new JLabel(lblText);
		add(nrLabel);
		
		JPanel westButtonPanel = new JPanel(new GridLayout(1,2));
		JPanel borderPanel = new JPanel(new BorderLayout(2,0));
		add(borderPanel);	
		// Starts as 8 spaces, the empty-slot value; 9 columns leave room for 8 monospaced
		// characters.
		fileField = new JTextField(DSFrame.EMPTY_SOUND, 9);
		fileField.setFont(new Font("MonoSpaced", Font.BOLD, 14));		
		borderPanel.add(fileField, BorderLayout.CENTER);
		
		removeButton = new JButton(ACTION_REMOVE);
		removeButton.setToolTipText("Remove "+lblText);
		westButtonPanel.add(removeButton);
		borderPanel.add(westButtonPanel, BorderLayout.WEST);
		
		addButton = new JButton(ACTION_ADD_OR_REPLACE);
		addButton.setToolTipText("Set sound at "+lblText);
		borderPanel.add(addButton,BorderLayout.EAST);
		
		playButton = new JButton(ACTION_PLAY);
		playButton.setToolTipText("Play sample "+lblText);
		westButtonPanel.add(playButton);
	}

	/**
	 * Set contents of this panel's textfield
	 * @param t the fileName to set
	 */
	public void setFileName(String t){
		// The field is editable, so its text can drift from 8 characters; writeConfigFile refuses
		// a config whose total is not 168.
		fileField.setText(t);
	}
	
	/**
	 * Get contents of this panels textfield
	 * @return the string that this panel's textfield currently contains
	 */
	public String getFileName(){
		return fileField.getText();
	}
	
	/**
	 * Injects a listener into the play button
	 * of this panel.
	 * @param buttonHandler the listener to inject
	 */
	public void addPlayHandler(ActionListener buttonHandler) {
		playButton.addActionListener(buttonHandler);		
	}
	
	/**
	 * Injects a listener into the remove button
	 * of this panel.
	 * @param buttonHandler the listener to inject
	 */
	public void addRemoveHandler(ActionListener buttonHandler) {
		removeButton.addActionListener(buttonHandler);		
	}
	
	/**
	 * Injects a listener into the replace button
	 * of this panel.
	 * @param buttonHandler the listener to inject
	 */
	public void addReplaceHandler(ActionListener buttonHandler) {
		addButton.addActionListener(buttonHandler);		
	}
		
	/**
	 * Injects a listener into all buttons
	 * of this panel.
	 * @param buttonHandler the listener to inject
	 */
	public void setUniversalHandler(ActionListener buttonHandler) {
		// One listener serves all three buttons and tells them apart by action command; each call
		// adds it again, so calling twice fires it twice.
		addRemoveHandler(buttonHandler);
		addReplaceHandler(buttonHandler);
		addPlayHandler(buttonHandler);
	}
	
}

/*
 * One editable row of a timer: a number label, remove and play buttons, a name field, a replace
 * button, an integer delay field in seconds, and an insert button. The panel has no handlers of
 * its own. Its owner attaches one ActionListener to all four buttons with setUniversalHandler and
 * tells the buttons apart by action command, which is each button's label text. The name and delay
 * are read and written straight through the text fields.
 */
package ixrira.v2.timer;

import ixrira.v2.gui.DSFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TimerSamplePanel extends JPanel {

	private static final long serialVersionUID = -8189371700046555201L;
	
	/**
	 * These labels are also the action commands that listeners compare against, so changing a
	 * label changes the command.
	 */
	protected static final String ACTION_REMOVE = "-";
	protected static final String ACTION_ADD_OR_REPLACE = "<<";
	protected static final String ACTION_PLAY = "P";
	protected static final String ACTION_INSERT = "+";
	
	private JTextField fileField;
	private JFormattedTextField delayField;
	private JLabel nrLabel;
	private JButton playButton;
	private JButton removeButton;
	private JButton setButton;
	private JButton insertButton;
	
	public TimerSamplePanel(String lblText){
		super();
		setLayout(new FlowLayout(FlowLayout.RIGHT));
		nrLabel= new JLabel(lblText);
		add(nrLabel);
		
		JPanel flowPanel = new JPanel(new FlowLayout());
		add(flowPanel);
		
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		// flowPanel uses FlowLayout, which ignores the BorderLayout position constants passed
		// here, so the order of adding decides placement.
		flowPanel.add(buttonPanel, BorderLayout.WEST);
		
		removeButton = new JButton(ACTION_REMOVE);
		removeButton.setToolTipText("Remove sample");
		buttonPanel.add(removeButton);

		playButton = new JButton(ACTION_PLAY);
		playButton.setToolTipText("Play sample ");
		buttonPanel.add(playButton);

		fileField= new JTextField(DSFrame.EMPTY_SOUND, 9);
		// A monospaced font shows the space padding of eight-character names at full width.
		fileField.setFont(new Font("MonoSpaced", Font.BOLD, 14));
		flowPanel.add(fileField,BorderLayout.CENTER);
		
		setButton = new JButton(ACTION_ADD_OR_REPLACE);
		setButton.setToolTipText("Replace current sample");
		flowPanel.add(setButton,BorderLayout.EAST);
		
		// Integer-only format; the field's value is only updated when commitEdit parses the text.
		delayField = new JFormattedTextField(NumberFormat.getIntegerInstance());
		delayField.setColumns(4);
		delayField.setText("0");
		flowPanel.add(delayField);
		
		JLabel secondLbl= new JLabel("s");
		flowPanel.add(secondLbl);
		
		insertButton=new JButton(ACTION_INSERT);
		insertButton.setToolTipText("Insert new entry below this sample");
		flowPanel.add(insertButton);
	}
	
	/**
	 * The edit panel calls this to renumber rows after inserts and removals.
	 */
	public void setNrLabel(String lblText) {
		nrLabel.setText(lblText);
	}
	
	public void setFileName(String t){
		fileField.setText(t);
	}
	
	public String getFileName(){
		return fileField.getText(); 
	}
	
	public void setDelay(short d){
		delayField.setText(String.valueOf(d));
	}
	
	/**
	 * commitEdit parses the text into a Long, which is then narrowed to short, so 40000 comes back
	 * as -25536. Text that commitEdit rejects leaves the result at 0.
	 */
	public short getDelay(){
		short d=0;
		try{
			delayField.commitEdit();
			Long val = (Long)delayField.getValue();
			d = val.shortValue();
		}catch(NumberFormatException nfe){
			nfe.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}
	
	public void addRemoveHandler(ActionListener buttonHandler){
		removeButton.addActionListener(buttonHandler);
	}
	
	public void addReplaceHandler(ActionListener buttonHandler){
		setButton.addActionListener(buttonHandler);
	}
	
	public void addPlayHandler(ActionListener buttonHandler){
		playButton.addActionListener(buttonHandler);
	}
	
	public void addInsertHandler(ActionListener buttonHandler){
		insertButton.addActionListener(buttonHandler);
	}
	
	/**
	 * Adds the same listener to all four buttons; calling this twice registers it twice, so each
	 * click would fire it twice.
	 */
	public void setUniversalHandler(ActionListener buttonHandler){
		addRemoveHandler(buttonHandler);
		addReplaceHandler(buttonHandler);
		addPlayHandler(buttonHandler);
		addInsertHandler(buttonHandler);
	}
}

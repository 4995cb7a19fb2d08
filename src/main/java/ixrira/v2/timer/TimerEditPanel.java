/*
 * Edits one timer file as a vertical stack of TimerSamplePanel rows plus loop and counter check
 * boxes. setWorkingTimer reads a file through FileIO into a Timer and builds one row per entry.
 * getPendingTimer does the reverse, turning the rows and check boxes back into a Timer that
 * saveTimerAs writes and that hasUnsavedChanges compares with the file on disk. The samplePanels
 * array and the components in sampleGridPanel are kept in the same order. Each row's buttons reach
 * the remove, insert, play and replace methods through a SampleButtonsHandler bound to that row.
 */
package ixrira.v2.timer;

import ixrira.v2.components.FileIO;
import ixrira.v2.gui.DSFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class TimerEditPanel extends JPanel{
	
	private static final long serialVersionUID = -7726509301144822183L;
	
	private static final String ACTION_SAVE_TMR = "Save timer";
	private static final String LOOP_MODE = "Loop sequence";
	private static final String COUNTER_MODE = "Start counter at end of track";

	private DSFrame myParent;
	
	/**
	 * Rows in display order, where index i holds timer entry i; this stays null until
	 * setWorkingTimer has loaded a timer.
	 */
	private TimerSamplePanel[] samplePanels; 

	private JPanel sampleGridPanel;
	private JScrollPane sampleScrollPane;
	
	private JCheckBox loopMode;
	private JCheckBox counterMode;
	
	private File currentTmrFile;
	
	public TimerEditPanel(DSFrame parent){
		this.myParent=parent;
		
		setLayout(new BorderLayout());
		
		//SOUND PANEL
		JLabel soundLabel = new JLabel("Timer sequence");
		soundLabel.setFont(DSFrame.TITLE_FONT);
		add(soundLabel,BorderLayout.NORTH);
		
		JPanel middlePanel=new JPanel(new BorderLayout());
		sampleScrollPane= new JScrollPane(middlePanel);
		sampleScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        sampleScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(sampleScrollPane,BorderLayout.CENTER);
		
		//Timer settings
		middlePanel.add(buildSettingsPanel(),BorderLayout.NORTH);
		
		JPanel sampleFloatPnl = new JPanel(new FlowLayout());
		// The FlowLayout wrapper keeps the grid at its preferred size instead of stretching it;
		// the grid's row count is reset whenever rows are added or removed.
		sampleGridPanel= new JPanel(new GridLayout(1,1));
		sampleFloatPnl.add(sampleGridPanel);
		middlePanel.add(sampleFloatPnl, BorderLayout.CENTER);
		
		//save button
		JButton saveTmrButton =new JButton(ACTION_SAVE_TMR);
		saveTmrButton.addActionListener(new ButtonHandler());
		add(saveTmrButton, BorderLayout.SOUTH);
		
	}
	
	
	private JPanel buildSettingsPanel(){
		JPanel settingsPanel = new JPanel(new GridLayout(2, 1));
		
		loopMode = new JCheckBox(LOOP_MODE);
		settingsPanel.add(loopMode);
		
		counterMode = new JCheckBox(COUNTER_MODE);
		counterMode.setToolTipText("<html>Checked: counter starts at end of each sample.<br/>Unchecked: counter starts at begin of each sample.</html>");
		settingsPanel.add(counterMode);
		
		return settingsPanel;
	}
	
	public File getCurrentTmrFile() {
		return currentTmrFile;
	}


	public void setCurrentTmrFile(File currentTimer) {
		this.currentTmrFile = currentTimer;
	}
	
	/**
	 * currentTmrFile is not changed here; callers set it separately with setCurrentTmrFile.
	 */
	public void setWorkingTimer(File tmrFile){
		if(tmrFile.exists()){
			// Old rows are removed before reading, so a file that fails to parse leaves an empty
			// grid while the check boxes keep their previous state.
			sampleGridPanel.removeAll();
			Timer tmr = FileIO.readTimerFile(tmrFile);
			if(tmr!=null){
				// Only the value 1 checks a box; any other mode byte leaves it unchecked.
				boolean lMode = tmr.getLoopMode()==1;
				loopMode.setSelected(lMode);
				boolean cMode = tmr.getCounterMode()==1;
				counterMode.setSelected(cMode);
				
				short length=tmr.getLength();
				sampleGridPanel.setLayout(new GridLayout(length,1));
				samplePanels = new TimerSamplePanel[length];
				String[] fileNames = tmr.getFileNames();
				short[] delays = tmr.getDelays();
				
				for(short i=0;i<length;i++){
					// Row labels are 1-based, so entry 0 shows '1'.
					samplePanels[i] = new TimerSamplePanel(String.valueOf(i+1));
					samplePanels[i].setFileName(fileNames[i]);
					samplePanels[i].setDelay(delays[i]);
					SampleButtonsHandler sbh = new SampleButtonsHandler(samplePanels[i]);
					samplePanels[i].setUniversalHandler(sbh);
					
					sampleGridPanel.add(samplePanels[i]);
				}
			}
			
			sampleGridPanel.revalidate();
		}else{
			System.out.println("TIMER NOT FOUND");
		}
	}
	
	public Timer getPendingTimer(){
		// Needs the rows built by setWorkingTimer; the timer's length is the current row count,
		// and a delay that fails to parse is read as 0.
		Timer tmr = new Timer((short) samplePanels.length);
		byte lMode = 0;
		if(loopMode.isSelected()){
			lMode =1;
		}
		tmr.setLoopMode(lMode);
		byte cMode = 0;
		if(counterMode.isSelected()){
			cMode =1;
		}
		tmr.setCounterMode(cMode);
		
		for(int s=0;s<samplePanels.length;s++){
			tmr.setSample(s, samplePanels[s].getFileName(), samplePanels[s].getDelay());
		}
		return tmr;
	}
	
	
	private void replaceSample(TimerSamplePanel samPan){
		myParent.stopSound();
		// The selection comes from the parent's sound list and may include an extension, which
		// getName strips.
		Object sample = myParent.getSelectedValue();
		if (sample != null) {
			String soundFn = sample.toString();
			
			//remove extension if needed
			soundFn = getName(soundFn);

			//make filename 8 characters long
			while(soundFn.length()!=8){
				int len = soundFn.length();
				if(len<8){
					for(int i=len;i<8;i++){
						soundFn+=" ";
					}
				}else if(len>8){
					String msg="File name is too long: max 8 characters. \n"
							+ "You have "+len+" characters with filename '"+soundFn+"'. "
							+ "\nPlease enter a new filename with at most 8 characters.";
					
					// Suggested text is the first eight characters: "ABCDEFGHIJKL" suggests "ABCDEFGH".
					String newFn = soundFn.substring(0, 8);
					soundFn = (String) JOptionPane.showInputDialog(myParent, msg,"Input new filename", JOptionPane.QUESTION_MESSAGE, null, null, newFn);
					if(soundFn == null) return;
				}
			}

			//rename file
			if(!soundFn.trim().equals(getName(sample.toString()))){
				File origName= new File(myParent.getCurrentRoot()+FileIO.DEFAULT_SOUND_DIR+sample.toString());
				File newName = new File(myParent.getCurrentRoot()+FileIO.DEFAULT_SOUND_DIR+soundFn.trim()+getExtension(origName));
				if(!origName.renameTo(newName)){
					JOptionPane.showMessageDialog(myParent, "Failed to rename.\n File may be in use.", "Error", JOptionPane.ERROR_MESSAGE);
				}
				// The sound list is refreshed even when the rename failed.
				myParent.refreshSampleDir();
			}
			
			// The row keeps the padded, upper-cased name, so 'beep' ends up as 'BEEP    '.
			soundFn= soundFn.toUpperCase();
			samPan.setFileName(soundFn);
			
		}
	}

	private void removeSample(TimerSamplePanel samPan){
		if(samplePanels.length>1){
			sampleGridPanel.remove(samPan);
			//shift following panels up and renumber
			boolean above = false;
			// The loop stops one short of the end. From the removed row onward, each slot takes
			// its successor and is renumbered, leaving a duplicate last slot that copyOf drops.
			// Removing B from [A,B,C] gives [A,C,C] and then [A,C], with C labelled 2. Removing
			// the last row shifts nothing.
			for(int i=0;i+1<samplePanels.length;i++){
				if(samplePanels[i].equals(samPan)){
					above=true;
				}
				if(above){
					samplePanels[i]=samplePanels[i+1];
					samplePanels[i].setNrLabel(String.valueOf(i+1));
				}
			}
			int newLength = samplePanels.length-1;
			samplePanels = Arrays.copyOf(samplePanels, newLength);
			sampleGridPanel.setLayout(new GridLayout(newLength,1));
			sampleGridPanel.revalidate();
		}else{
			//last sample cannot be removed but reset
			samPan.setFileName(DSFrame.EMPTY_SOUND);
		}
	}
	
	private void playSample(TimerSamplePanel samPan){
		String name =samPan.getFileName();
		name=name.trim();
		// A blank or all-space name plays nothing; otherwise the trimmed name gets '.wav', so
		// 'BEEP    ' plays 'BEEP.wav'.
		if(!name.equals("")){
			name = name + ".wav";
			myParent.playSound(name);
		}
	}
	

	private void insertSample(TimerSamplePanel samPan){
		// Walks backwards from the new last slot, moving each row down one place and renumbering
		// it, until it meets the clicked row; a copy of that row's name and delay goes just below
		// it. For [A,B,C] with B clicked, slot 3 gets C labelled 4, then slot 2 gets the copy,
		// giving [A,B,B',C].
		int newLength = samplePanels.length+1;
		samplePanels = Arrays.copyOf(samplePanels, newLength);
		sampleGridPanel.removeAll();
		sampleGridPanel.setLayout(new GridLayout(newLength,1));
		for(int i=newLength-1;i-1>=0;i--){
			if(!samplePanels[i-1].equals(samPan)){
				samplePanels[i]=samplePanels[i-1];
				samplePanels[i].setNrLabel(String.valueOf(i+1));
			}else{
				samplePanels[i] = new TimerSamplePanel(String.valueOf(i+1));
				SampleButtonsHandler sbh = new SampleButtonsHandler(samplePanels[i]);
				samplePanels[i].setFileName(samPan.getFileName());
				samplePanels[i].setDelay(samPan.getDelay());
				samplePanels[i].setUniversalHandler(sbh);
				break;
			}
		}
		// All rows are re-added in array order, so the grid matches samplePanels again.
		for(TimerSamplePanel samplePan:samplePanels){
			sampleGridPanel.add(samplePan);
		}
		sampleGridPanel.revalidate();
	}
	
	/**
	 * Returns the extension with its dot, such as '.wav' for 'BEEP.wav', or an empty string when
	 * there is none.
	 */
	private String getExtension(File f) {
		String file=f.getName();
		if (!file.contains("."))
			return "";
		int dot = file.lastIndexOf(".");
		return file.substring(dot);
	}

	/**
	 * Cuts at the last dot, so 'a.b.wav' gives 'a.b'; a name with no dot is returned whole.
	 */
	private String getName(String file) {
		if (!file.contains("."))
			return file;
		int dot = file.lastIndexOf(".");
		return file.substring(0, dot);
	}
	
	/**
	 * Only the grid is emptied; samplePanels still holds the old rows, so getPendingTimer would
	 * still read them.
	 */
	public void clearSamplePanels(){
		sampleGridPanel.removeAll();
		sampleGridPanel.revalidate();
	}
	
	public void saveTimerAs(File tmrFile){
		Timer tmr = getPendingTimer();
		FileIO.writeTimerFile(tmrFile, tmr);
	}
	
	public boolean hasUnsavedChanges(){
		// Returns false both when no file is open and when the file cannot be read, so only a real
		// comparison can report changes.
		if(getCurrentTmrFile()==null){
			return false;
		}
		Timer pendingTmr = getPendingTimer();
		Timer fileTmr = FileIO.readTimerFile(getCurrentTmrFile());
		if(fileTmr==null){
			return false;
		}
		// Timer.equals compares the padded names exactly, so a difference only in trailing spaces
		// still counts as a change.
		return !pendingTmr.equals(fileTmr);
	}

	private class SampleButtonsHandler implements ActionListener{

		private TimerSamplePanel samPan;
		
		public SampleButtonsHandler(TimerSamplePanel samplePanel){
			super();
			this.samPan=samplePanel;
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// Every row action is blocked until a timer file is open.
			if(getCurrentTmrFile()==null){
				JOptionPane.showMessageDialog(myParent, "Please select a config file first.", "Warning",JOptionPane.WARNING_MESSAGE);
				return;
			}
			if(ae.getActionCommand().equals(TimerSamplePanel.ACTION_ADD_OR_REPLACE)){
				replaceSample(samPan);
			}else if(ae.getActionCommand().equals(TimerSamplePanel.ACTION_REMOVE)){
				removeSample(samPan);
			}else if(ae.getActionCommand().equals(TimerSamplePanel.ACTION_PLAY)){
				playSample(samPan);
			}else if(ae.getActionCommand().equals(TimerSamplePanel.ACTION_INSERT)){
				insertSample(samPan);
			}
			
		}

	}
	
	private class ButtonHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals(ACTION_SAVE_TMR)) {
				// Saving always overwrites the open file; there is no separate target here.
				if(currentTmrFile==null){
					JOptionPane.showMessageDialog(myParent, "Please select a timer file first.", "Warning",JOptionPane.WARNING_MESSAGE);
					return;
				}
				saveTimerAs(currentTmrFile);
			}
		}

	}

}

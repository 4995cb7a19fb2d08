package ixrira.v2.config;

import ixrira.v2.components.FileIO;
import ixrira.v2.components.VerticalLogoPanel;
import ixrira.v2.gui.DSFrame;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Let user view, rename, replace and remove
 * sound files linked to a config file. User has 
 * full control here to edit configs, no data is 
 * stored on the SD card until the save button is 
 * pressed. 
 */
public class ConfigEditPanel extends JPanel {

	private static final long serialVersionUID = -4758895834195636068L;
	private DSFrame myParent;
	/**
	 * Slots 0 to 10 form the X10 group and 11 to 20 the X20 group; slot order is the order in the
	 * config file.
	 */
	private ConfigSamplePanel[] samplePanels = new ConfigSamplePanel[21];
	private static final String ACTION_SAVE_CFG = "Save config";
	private File currentConfig;
	
	/**
	 * Creates a ConfigEditPanel that allows
	 * the user to: view, rename, replace and 
	 * remove sound files linked to a config file.
	 * @param parent the parent DSFrame containing this panel
	 */
	public ConfigEditPanel(DSFrame parent) {
		myParent = parent;
		setLayout(new BorderLayout());
		
		JLabel soundLabel = new JLabel("Sound files");
		soundLabel.setFont(DSFrame.TITLE_FONT);		
		add(soundLabel, BorderLayout.NORTH);

		JPanel floatPanel = new JPanel(new FlowLayout());
		JScrollPane scrollPane = new JScrollPane(floatPanel);
		scrollPane.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);	
		
		//Make 2 Panels containing 11 and 10
		//ConfigSamplePanels using vertically
		//aligned VerticalLogoPanels to distinguish them
		JPanel samplePanel = new JPanel(new BorderLayout());
		floatPanel.add(samplePanel);
		
		JPanel dsgPanel = new JPanel(new BorderLayout());
		JPanel dsrPanel = new JPanel(new GridLayout(2,1));
		
		VerticalLogoPanel logo10Panel = new VerticalLogoPanel("DSG-X10");
		JPanel grid10Panel = new JPanel(new GridLayout(11,1));
		for (int i = 0 ; i < 11 ; i++){
			String title = String.valueOf(i);
			// Slot 0 is labelled "R" instead of its number.
			if (i==0){
				title = "R";
			}
			samplePanels[i] = new ConfigSamplePanel(title);
			SampleButtonsHandler sbh = new SampleButtonsHandler(i);
			samplePanels[i].setUniversalHandler(sbh);
			grid10Panel.add(samplePanels[i]);
		}
		dsgPanel.add(logo10Panel, BorderLayout.WEST);
		dsgPanel.add(grid10Panel, BorderLayout.CENTER);
		dsrPanel.add(dsgPanel);
		
		VerticalLogoPanel logo20Panel = new VerticalLogoPanel("DSR-X20");
		JPanel grid20Panel = new JPanel(new GridLayout(10,1));
		for (int i = 11 ; i < 21 ; i++){
			String title = String.valueOf(i);
			samplePanels[i] = new ConfigSamplePanel(title);
			SampleButtonsHandler sbh = new SampleButtonsHandler(i);
			samplePanels[i].setUniversalHandler(sbh);
			grid20Panel.add(samplePanels[i]);
		}
		dsrPanel.add(grid20Panel);
		samplePanel.add(logo20Panel, BorderLayout.WEST);
		samplePanel.add(dsrPanel, BorderLayout.CENTER);
		
		JButton saveCfgButton = new JButton(ACTION_SAVE_CFG);
		saveCfgButton.addActionListener(new ButtonHandler());
		add(saveCfgButton, BorderLayout.SOUTH);
	}
		
	/**
	 * @return the currentConfig
	 */
	public File getCurrentConfig() {
		return currentConfig;
	}

	/**
	 * @param currentConfig the currentConfig to set
	 */
	public void setCurrentConfig(File currentConfig) {
		this.currentConfig = currentConfig;
	}

	/**
	 * Checks for unsaved changes in the working config
	 * @return true if there have been unsaved changes
	 */
	public boolean hasUnsavedChanges() {
		if (getCurrentConfig() == null){
			return false;
		}
		// A missing or empty file reads as "", so any pending content then counts as a change.
		String pendingCfg = getPendingConfig();
		String fileCfg = FileIO.readConfigFile(getCurrentConfig());
		return !pendingCfg.equals(fileCfg);
	}

	/**
	 * Puts the selected sound into the sample panel
	 * at <i>index</i>. If the name is too long, a dialog
	 * is shown and the sound file is renamed. The rename
	 * may be cancelled at any time.
	 * 
	 * @param index the index of the sample panel whose button was pressed
	 */
	private void replaceSample(int index){
		myParent.stopSound();
		Object sample = myParent.getSelectedValue();
		if (sample != null){
			String soundFn = sample.toString();
			soundFn = getName(soundFn);
			
			// Loops until exactly 8 characters: short names are padded, long ones prompt again,
			// and a new entry may itself need padding or another prompt.
			while (soundFn.length()!=8){
				int len = soundFn.length();
				if (len < 8){
					//Pad string for convenience
					for (int i = len ; i < 8 ; i++){
						soundFn += " ";
					}
				} else if (len > 8){
					String msg = "File name is too long: max 8 characters. \n"
							+ "You have "+len+" characters with filename '" 
							+ soundFn + "'. \n"
							+ "Please enter a new filename with at most 8 characters.";
					String newFn = soundFn.substring(0, 8);
					soundFn = (String) JOptionPane.showInputDialog(myParent, 
																   msg, 
																   "Input new filename", 
																   JOptionPane.QUESTION_MESSAGE, 
																   null, 
																   null, 
																   newFn);
					// Cancelling the dialog leaves both the slot and the file unchanged.
					if (soundFn == null){
						return;
					}
				}
			}

			// The file is renamed on disk only when the entered name differs from its base name;
			// the extension is kept.
			if (!soundFn.trim().equals(getName(sample.toString()))){
				File origName = new File(myParent.getCurrentRoot()+FileIO.DEFAULT_SOUND_DIR+
										 sample.toString());
				File newName = new File(myParent.getCurrentRoot()+FileIO.DEFAULT_SOUND_DIR+
										 soundFn.trim()+getExtension(origName));
				if (!origName.renameTo(newName)){
					JOptionPane.showMessageDialog(myParent, 
												  "Failed to rename.\n File may be in use.", 
												  "Error", 
												  JOptionPane.ERROR_MESSAGE);
										
				}
				myParent.refreshSampleDir();
			}
			// Example: "kick.wav" becomes "kick    " and is shown as "KICK    ".
			soundFn = soundFn.toUpperCase();
			samplePanels[index].setFileName(soundFn);
		}
	}


	
	/**
	 * @param f the file from which the extension will be extracted
	 * @return the extension of <i>file</i>
	 */
	private String getExtension(File f){
		String file = f.getName();
		if (!file.contains(".")){
			return "";
		}
		// The extension includes the dot; "a.b.wav" gives ".wav".
		int dot = file.lastIndexOf(".");
		return file.substring(dot);
	}

	/**
	 * Removes the extension from
	 * <i>filename</i>
	 * @param file the filename to remove the extension from
	 * @return <i>filename</i> without the extension
	 */
	private String getName(String file) {
		if (!file.contains(".")){
			return file;
		}
		// Only the last extension is removed; "a.b.wav" gives "a.b".
		int dot = file.lastIndexOf(".");
		return file.substring(0, dot);
	}
	
	/**
	 * Clear all the ConfigSamplePanels
	 */
	public void clearSamplePanels(){
		for (ConfigSamplePanel samPan:samplePanels){
			// Eight spaces keep each slot at 8 characters, so the pending config stays 168.
			samPan.setFileName(DSFrame.EMPTY_SOUND);
		}
	}

	/**
	 * Returns the current ConfigSamplePanel
	 * contents as string without delimiters.
	 * 
	 * @return the config as new string
	 */
	public String getPendingConfig() {
		String content = "";
		// Fields are joined in slot order; the result is 168 characters only if every field holds
		// exactly 8.
		for (int i = 0 ; i < samplePanels.length ; i++){
			content += samplePanels[i].getFileName();
		}
		return content;
	}

	/**
	 * Set all sample panels to specified config
	 * @param cfgFile The config file to use
	 */
	public void setWorkingConfig(File cfgFile){
		if (cfgFile.exists()){
			String content = 
					FileIO.readConfigFile(cfgFile);
			// Content that is not 168 characters throws here, before any panel is changed.
			String[] sndFiles = split(content);
			for (int i = 0 ; i < sndFiles.length ; i++){
				samplePanels[i].setFileName(sndFiles[i]);
			}
		} else {
			// A missing file leaves the panels unchanged.
			System.out.println("CFG NOT FOUND");
		}
	}

	/**
	 * Splits <i>s</i> into a string array of config file samples
	 * @param s string to be split
	 * @return the 21 filenames of 8 chars each
	 * @throws IllegalArgumentException if the file is not 168 characters
	 */
	private String[] split(String s) throws IllegalArgumentException{
		if (s.length() != 168){
			throw new IllegalArgumentException("File is not 21 times 8 characters!");
		}
		String[] result = new String[21];
		for (int i = 0 ; i < result.length ; i++){
			// Slot i covers characters i*8 to i*8+7; slot 2 is characters 16 to 23.
			result[i] = s.substring(i*8, (i+1)*8);
		}
		return result;
	}
	
	/**
	 * Listens to action commands of the buttons of
	 * of the panel specified by the constructor.
	 */
	private class SampleButtonsHandler implements ActionListener{
		

		private int number;
		public SampleButtonsHandler(int sampleNumber){
			number = sampleNumber;		
		}
		
		@Override
		public void actionPerformed(ActionEvent ae) {
			// No slot button acts until a config is selected.
			if (getCurrentConfig()==null){
				JOptionPane.showMessageDialog(myParent, 
											  "Please select a config file first.",
											  "Warning", 
											  JOptionPane.WARNING_MESSAGE);
				return;
			}
			if (ae.getActionCommand().equals(ConfigSamplePanel.ACTION_ADD_OR_REPLACE)){
				replaceSample(number);
			} else if (ae.getActionCommand().equals(ConfigSamplePanel.ACTION_REMOVE)){
				samplePanels[number].setFileName(DSFrame.EMPTY_SOUND);
			} else if (ae.getActionCommand().equals(ConfigSamplePanel.ACTION_PLAY)){
				String name = samplePanels[number].getFileName();
				name = name.trim();
				if (!name.equals("")){
					// Fields hold only the base name, so .wav is added for playback; blank slots
					// are skipped.
					name += ".wav";
					myParent.playSound(name);
				}
			}
		}
	}

	/*
	 * Listens to the save button
	 */
	private class ButtonHandler implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals(ACTION_SAVE_CFG)){
				if (currentConfig == null){
					JOptionPane.showMessageDialog(myParent, 
												  "Please select a config file first.",
												  "Warning", 
												  JOptionPane.WARNING_MESSAGE);
					return;
				}
				myParent.saveConfigAs(currentConfig);
			}
		}
		
	}


}

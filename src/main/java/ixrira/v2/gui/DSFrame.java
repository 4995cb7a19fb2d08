package ixrira.v2.gui;

import ixrira.v2.components.AePlayWave;
import ixrira.v2.components.FileIO;
import ixrira.v2.config.ConfigBrowsePanel;
import ixrira.v2.config.ConfigEditPanel;
import ixrira.v2.timer.Timer;
import ixrira.v2.timer.TimerBrowsePanel;
import ixrira.v2.timer.TimerEditPanel;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Main frame of the DS config editor.
 * 
 */
public class DSFrame extends JFrame {

	private static final long serialVersionUID = -2484817267457654410L;
	
	public static final String EMPTY_SOUND = "        ";
	
	private static final String ACTION_SELECT = "Select SD card...";
	private static final String ACTION_FREE   = "Disconnect";

	public static final Font TITLE_FONT = new Font( "SansSerif", Font.BOLD, 16 );
	
	private SampleBrowsePanel sampleBrowsePanel;
	private ConfigBrowsePanel cfgBrowsePanel;
	private ConfigEditPanel cfgEditPanel;
	private TimerBrowsePanel tmrBrowsePanel;
	private TimerEditPanel tmrEditPanel;
	
	private AePlayWave wavePlayer;
	
	private File currentRoot;
	
	public File getCurrentRoot(){ return currentRoot; }
	
	public Object getSelectedValue(){ return sampleBrowsePanel.getSelectedValue(); }

	/**
	 * Initializes the frame, sets up listeners etc.
	 */
	public DSFrame(){
		super( "DS Config Editor by Jordan Example - v2.20" );

		setLayout(new BorderLayout());
		
		// A missing icon resource only prints a trace, and the frame keeps the default icon.
		try{
			ImageIcon icon = new ImageIcon(getClass().getResource("ds_icon.png"));
			setIconImage(icon.getImage());
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		initMenuBar();

		JTabbedPane tabs = new JTabbedPane();
		add(tabs, BorderLayout.CENTER);
		
		JPanel cfgPanel = initConfigPanel();
		tabs.addTab("Config files",	null, cfgPanel, "Edit configuration files");

		JPanel tmrPanel = initTimerPanel();
		tabs.addTab("Timer files", null, tmrPanel, "Edit timer files");
		
		// This panel must exist before any deselect or reset runs, because both call into it.
		initSampleBrowsePanel();

		addWindowListener(new CloseHandler());		
	}

	/**
	 * Initializes the menu bar.
	 */
	private void initMenuBar(){
		JMenuBar mainMenu = new JMenuBar();
		setJMenuBar(mainMenu);
		JMenu sdMenu = new JMenu("SD card");
		sdMenu.setMnemonic('s');
		mainMenu.add(sdMenu);
		JMenuItem selectMenuItem = new JMenuItem( ACTION_SELECT );
		JMenuItem deselectMenuItem = new JMenuItem( ACTION_FREE );
		selectMenuItem.setMnemonic('s');
		deselectMenuItem.setMnemonic('d');
		selectMenuItem.setToolTipText( "Select the SD card in your computer." );
		deselectMenuItem.setToolTipText( "Choose this option if you intend " +
				"to remove or have removed the SD card." );
		ButtonHandler bh = new ButtonHandler();
		selectMenuItem.addActionListener( bh );
		deselectMenuItem.addActionListener( bh );
		sdMenu.add( selectMenuItem );
		sdMenu.add( deselectMenuItem );
	}
	
	/**
	 * Initializes the config panel.
	 * @return A panel to be used as the config panel.
	 */
	private JPanel initConfigPanel(){
		JPanel configPanel = new JPanel(new BorderLayout());
		cfgBrowsePanel = new ConfigBrowsePanel( this );
		configPanel.add( cfgBrowsePanel, BorderLayout.WEST );
		cfgEditPanel = new ConfigEditPanel( this );
		configPanel.add( cfgEditPanel, BorderLayout.CENTER );
		return configPanel;
	}

	/**
	 * Initializes the timer panel.
	 * @return A panel to be used as the timer panel.
	 */
	private JPanel initTimerPanel(){
		JPanel timerPanel = new JPanel(new BorderLayout());
		tmrBrowsePanel = new TimerBrowsePanel( this );
		timerPanel.add( tmrBrowsePanel, BorderLayout.WEST );
		tmrEditPanel = new TimerEditPanel( this );
		timerPanel.add( tmrEditPanel, BorderLayout.CENTER );
		return timerPanel;
	}

	private void initSampleBrowsePanel() {
		sampleBrowsePanel = new SampleBrowsePanel( this );
		add( sampleBrowsePanel, BorderLayout.EAST );		
	}

	/**
	 * Pops up a file selection dialog and checks if the user pointed us to 
	 * a proper SD card.
	 */
	private void selectSDCard(){
		// Clearing before the dialog means that cancelling, or picking a directory that fails the
		// check, leaves no card bound rather than the previous one.
		deselectSDCard(); // Clear previous card info first!
		JFileChooser jfc = new JFileChooser();
		jfc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		jfc.setMultiSelectionEnabled(false);
		jfc.setSelectedFile(new File("F:\\"));
		if(jfc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION){
			File dir = jfc.getSelectedFile();
			// Only the existence of the SETTINGS/MAIN path is tested; no file in it is read.
			if(checkForConfigFile(dir))
				setWorkingDirectory(dir);
			else{
				String msg = new StringBuilder("No config file found at '").
						append(dir.getAbsolutePath()).
						append(FileIO.DEFAULT_CFG_DIR).
						append("'.\n Please select an initialized SD card to start from.").
						toString();
				JOptionPane.showMessageDialog(this, msg, "Invalid selection", 
						JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Clears all GUI elements that are bound to the SD card.
	 */
	private void deselectSDCard(){
		currentRoot = null;
		sampleBrowsePanel.clearList();
		cfgEditPanel.setCurrentConfig(null);
		cfgEditPanel.clearSamplePanels();
		tmrEditPanel.setCurrentTmrFile(null);
		tmrEditPanel.clearSamplePanels();
		
		cfgBrowsePanel.clearList();
		tmrBrowsePanel.clearList();
	}
		
	/**
	 * Checks whether the given directory is a proper SD card.
	 * @param dir The directory to be checked.
	 * @return True if the config directory exists on it, false otherwise.
	 */
	private boolean checkForConfigFile(File dir){
		String path = dir.getAbsolutePath();
		path += FileIO.DEFAULT_CFG_DIR;
		File cfgFile = new File(path);
		return cfgFile.exists();		
	}
	
	/**
	 * Loads the config file with the given file name. The current root must 
	 * already have been set.
	 * @param fileName The name of the config file to be loaded.
	 */
	public void setWorkingConfig( String fileName ){ 
		// The card root is required here because a null parent would resolve this path from the
		// file system root.
		File cfgFile = new File(currentRoot, FileIO.DEFAULT_CFG_DIR + fileName);
		cfgEditPanel.setCurrentConfig(cfgFile);
		cfgEditPanel.setWorkingConfig(cfgFile);
	}
	
	/**
	 * Loads the timer file with the given file name. The current root must 
	 * already have been set.
	 * @param fileName The name of the timer file to be loaded.
	 */
	public void setWorkingTimer( String fileName ){	
		File tmrFile = new File(currentRoot, FileIO.DEFAULT_TMR_DIR + fileName);
		tmrEditPanel.setCurrentTmrFile( tmrFile );
		tmrEditPanel.setWorkingTimer( tmrFile );
	}	

	/**
	 * Sets the root directory of the SD card and loads the config, timer 
	 * and sample directories.
	 * @param dir The root directory of the SD card.
	 */
	private void setWorkingDirectory(File dir) {
		// The root is set before the three loads because the browse panels read it back through
		// getCurrentRoot().
		currentRoot = dir;
		cfgBrowsePanel.loadConfigDir();
		tmrBrowsePanel.loadTimersDir();
		sampleBrowsePanel.loadSampleDir();
	}
	
	/**
	 * Saves the pending config to the given file.
	 * @param cfg The file the config is written to.
	 */
	public void saveConfigAs( File cfg ){
		// This writes what the edit panel holds now, which may differ from the file on disk.
		String content = cfgEditPanel.getPendingConfig();
		FileIO.writeConfigFile(cfg, content);
	}
	
	/**
	 * Creates a new Timer and saves it to the indicated file. Resets the 
	 * UI and sets the new timer file as the working timer.
	 * 
	 * @param tmrFile Specifies file at which the timer should be saved.
	 */
	public void createNewTimer(File tmrFile){
		Timer tmr = new Timer();
		// The file is written before the reset so that reloading the timer directory already lists
		// it.
		FileIO.writeTimerFile(tmrFile, tmr);
			
		// resetUI() sets the current timer file to null, so setWorkingTimer() must run after it or
		// the new timer would be deselected again.
		resetUI();
		setWorkingTimer(tmrFile.getName());
	}
	
	public void stopSound(){
		// The player stays null until the first playSound() call.
		if( wavePlayer != null ){
			wavePlayer.stop();
		}
	}
	
	public void playSound( String fileName ){
		// Stopping first keeps this frame from holding more than one tracked player.
		stopSound();
		wavePlayer = new AePlayWave(currentRoot + FileIO.DEFAULT_SOUND_DIR + fileName);
		// Playback runs on its own thread so the UI stays responsive while a sample plays.
		Thread t = new Thread( wavePlayer );
		t.start();
	}
	
	public void resetUI(){
		// Lists are only reloaded while a card is bound, and both editors are left with no current
		// file.
		cfgEditPanel.clearSamplePanels();
		if(currentRoot != null)
			setWorkingDirectory(currentRoot);
		cfgEditPanel.setCurrentConfig(null);
		
		tmrEditPanel.clearSamplePanels();
		tmrEditPanel.setCurrentTmrFile(null);
	}
	
	public void refreshSampleDir(){
		sampleBrowsePanel.loadSampleDir();
	}
	
	/**
	 * No answer cancels anything: the caller goes on either way, and "No" simply leaves the
	 * changes unsaved.
	 */
	public void checkChanges(){
		if( cfgEditPanel.hasUnsavedChanges() ){
			String msg = new StringBuilder("Current config (").
					append(cfgEditPanel.getCurrentConfig().getName()).
					append(") has some unsaved changes,\n would you like to save them before continuing?").
					toString();
			int answer = JOptionPane.showConfirmDialog(this, msg, "Warning", 
					JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.YES_OPTION){
				// Yes saves over the file the config was loaded from.
				saveConfigAs(cfgEditPanel.getCurrentConfig());
			}
		}
		if( tmrEditPanel.hasUnsavedChanges() ){
			String msg = new StringBuilder("Current timer (").
					append(tmrEditPanel.getCurrentTmrFile().getName()).
					append(") has some unsaved changes,\n would you like to save them before continuing?").
					toString();
			int answer = JOptionPane.showConfirmDialog(this, msg, "Warning", 
					JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.YES_OPTION){
				tmrEditPanel.saveTimerAs( tmrEditPanel.getCurrentTmrFile() );
			}		
		}
	}
	
	/**
	 * Handles interaction with the items in the menu bar.
	 */
	private class ButtonHandler implements ActionListener{
		public void actionPerformed( ActionEvent ae ){
			// Menu items use their label as the action command by default, so renaming
			// ACTION_SELECT or ACTION_FREE changes both the label and this dispatch.
			if( ae.getActionCommand().equals(ACTION_SELECT) ){
				// Unsaved edits are offered for saving before selectSDCard() clears every editor.
				checkChanges();
				selectSDCard();
			}else if( ae.getActionCommand().equals( ACTION_FREE ) ){
				checkChanges();
				deselectSDCard();
			}
		}
	}
	
	/**
	 * Handles the frame being actually closed by the user.
	 */
	private class CloseHandler extends WindowAdapter {
		/**
		 * The dialogs in checkChanges() are modal, so any save finishes before EXIT_ON_CLOSE ends
		 * the process after this listener returns.
		 */
		public void windowClosing( WindowEvent e ){
			stopSound();
			checkChanges();
		}
	}

}

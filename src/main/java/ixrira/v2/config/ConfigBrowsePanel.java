package ixrira.v2.config;

import ixrira.v2.components.ExtFilter;
import ixrira.v2.components.FileComparator;
import ixrira.v2.components.FileIO;
import ixrira.v2.gui.DSFrame;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Shows a list of config files 
 * found on the SD card.
 */
public class ConfigBrowsePanel extends JPanel {

	private static final long serialVersionUID = -52113890376140488L;
	private static final String ACTION_NEW_CFG = "New config";
	private static final String ACTION_DELETE_CFG = "Delete config";
	private DSFrame myParent;
	/**
	 * Holds a DefaultListModel of file names; the casts below rely on that.
	 */
	private JList cfgList;
	
	
	/**
	 * Creates a ConfigBrowsePanel that shows a list of
	 * config files found on the SD card.
	 * @param parent the parent DSFrame containing this panel
	 */	
	public ConfigBrowsePanel(DSFrame parent) {
		myParent=parent;
		setLayout(new BorderLayout());
		
		JLabel cfgLabel = new JLabel("Configuration files");
		cfgLabel.setFont(DSFrame.TITLE_FONT);		
		add(cfgLabel, BorderLayout.NORTH);
		
		cfgList = new JList(new DefaultListModel<String>());
		cfgList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		cfgList.addListSelectionListener(new ConfigSelectionHandler());		
		add(cfgList, BorderLayout.CENTER);
				
		JPanel buttonPanel = new JPanel(new GridLayout(1,2));
		JButton newButton = new JButton(ACTION_NEW_CFG);
		JButton deleteButton = new JButton(ACTION_DELETE_CFG);
		ButtonHandler bh = new ButtonHandler();
		newButton.addActionListener(bh);
		deleteButton.addActionListener(bh);
		buttonPanel.add(newButton);
		buttonPanel.add(deleteButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/** 
	 * Clear the list of loaded config files
	 */
	public void clearList(){
		try{
			DefaultListModel listContents = 
					(DefaultListModel)cfgList.getModel();
			listContents.clear();
		}catch (ClassCastException cce){
			cce.printStackTrace();
		}
	}
	
	/** 
	 * Create a new config file chosen 
	 * using a file dialog. 
	 */ 
	private void newFile(){
		// Both the chooser's start path and the saved file need an SD card root.
		if (myParent.getCurrentRoot() == null){
			JOptionPane.showMessageDialog(this, 
					"Please select an SD card first.", 
					"Warning", 
					JOptionPane.WARNING_MESSAGE);
			return;
		}
		JFileChooser jfc = new JFileChooser(myParent.getCurrentRoot()+
												FileIO.DEFAULT_CFG_DIR);
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileFilter(new ConfigFilter());		
		int returnVal = jfc.showSaveDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION){
			// The chosen file is passed on as picked; nothing here adds an extension.
			myParent.saveConfigAs(jfc.getSelectedFile());
			myParent.resetUI();
		}		
	}
	
	/**
	 * Remove the config file from the list and delete it
	 * from the SD card
	 */
	private void deleteCfg(){
		Object selected = cfgList.getSelectedValue();
		if (selected != null){
			String fn = selected.toString();
			// PRESETS.CNF lives in the same directory, so this path fits both it and the .PRE
			// files.
			File file = new File(myParent.getCurrentRoot(), 
								 FileIO.DEFAULT_CFG_DIR+ fn);
			file.delete();
			myParent.resetUI();
		}		
		
	}

	/**
	 * Loads config files from the SD card
	 * into the list. Assumes root is not null.
	 */
	public void loadConfigDir() {		
		try{
			DefaultListModel cfgListContents = 
					(DefaultListModel)cfgList.getModel();
			cfgListContents.clear();
			// getCurrentRoot() must not be null here, or this throws.
			String path = myParent.getCurrentRoot().getAbsolutePath();
			path += FileIO.DEFAULT_CNF_FILE;
			
			//List default PRESETS.CNF if found					
			File cfgFile = new File(path);
			// PRESETS.CNF, when present, is always the first list entry, ahead of the .PRE files.
			if (cfgFile.exists()){
				cfgListContents.addElement(cfgFile.getName());
			}
			
			File cfgDir = new File(myParent.getCurrentRoot(), 
									FileIO.DEFAULT_CFG_DIR);
			// The filter upper-cases file names, so .pre files in any case are listed.
			File[] cfgFiles = cfgDir.listFiles(new ExtFilter(".PRE"));
			//Directory may be missing on the SD card
			if (cfgFiles != null){
				Arrays.sort(cfgFiles, new FileComparator());
				for (File f: cfgFiles){
					cfgListContents.addElement(f.getName());
				}
			}
		}catch (ClassCastException cce){
			cce.printStackTrace();
		}
	}
	
	/*
	 * Listens to selection in list
	 */
	private class ConfigSelectionHandler implements ListSelectionListener{

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skips mid-drag events and the null selection fired when the list is cleared.
			if (!e.getValueIsAdjusting() && 
				cfgList.getSelectedValue() != null){
				// checkChanges runs before the working config is switched.
				myParent.checkChanges();
				myParent.setWorkingConfig(cfgList.getSelectedValue().toString());
			}
		}
		
	}
	
	/*
	 * Listens to 'new' and 'delete' buttons
	 */
	private class ButtonHandler implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals(ACTION_NEW_CFG)){
				// checkChanges runs before newFile or deleteCfg reset the UI.
				myParent.checkChanges();
				newFile();
			} else if (ae.getActionCommand().equals(ACTION_DELETE_CFG)){
				myParent.checkChanges();
				deleteCfg();
			}
		}
		
	}
	
	/*
	 * Filter that keeps extensions '.PRE' or 'PRESETS.CNF'
	 */
	private class ConfigFilter extends FileFilter{

		@Override
		public boolean accept(File f) {
			String fn = f.getName().toUpperCase();
			// The substring strips the directory, leaving "PRESETS.CNF"; names are upper-cased, so
			// the match ignores case. Directories stay visible so the chooser can browse them.
			if (!f.isDirectory() && !fn.endsWith(".PRE") && 
				!fn.equals(FileIO.DEFAULT_CNF_FILE.substring(
						FileIO.DEFAULT_CFG_DIR.length()))){
				return false;
			} else {
				return true;
			}
		}

		@Override
		public String getDescription() {
			return "Only accepts .PRE or PRESETS.CNF";
		}
		
	}
}

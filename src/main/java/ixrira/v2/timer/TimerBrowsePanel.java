/*
 * Lists the .TIM files found in the timer folder under the parent frame's current root and lets
 * the user create, delete or open one. Selecting, creating and deleting each call the parent's
 * checkChanges first and then hand off to the parent: setWorkingTimer with the selected name,
 * createNewTimer with the chosen file, or resetUI after a delete. loadTimersDir rebuilds the list
 * from disk, sorted with FileComparator. clearList and loadTimersDir both expect the list model to
 * be the DefaultListModel installed in the constructor.
 */
package ixrira.v2.timer;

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
import javax.swing.filechooser.FileNameExtensionFilter;

public class TimerBrowsePanel extends JPanel{
	
	private static final long serialVersionUID = -52113890376140488L;
	
	/**
	 * Button labels double as action commands, and ButtonHandler matches on these exact strings.
	 */
	private static final String ACTION_NEW_TMR="New timer";
	private static final String ACTION_DELETE_TMR="Delete timer";


	private DSFrame myParent;
	
	private JList tmrList;
	
	public TimerBrowsePanel(DSFrame parent){
		this.myParent=parent;
		setLayout(new BorderLayout());
		
		JLabel tmrLabel = new JLabel("Timer files");
		tmrLabel.setFont(DSFrame.TITLE_FONT);
		add(tmrLabel,BorderLayout.NORTH);
		
		tmrList= new JList(new DefaultListModel());
		// Single selection means the selection handler only ever has one timer name to open.
		tmrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tmrList.addListSelectionListener(new TimerSelectionHandler());
		add(tmrList, BorderLayout.CENTER);
		
		JPanel buttonPanel = new JPanel(new GridLayout(1,2));
		
		JButton newButton =new JButton(ACTION_NEW_TMR);
		JButton deleteButton =new JButton(ACTION_DELETE_TMR);
		ButtonHandler bh = new ButtonHandler();
		newButton.addActionListener(bh);
		deleteButton.addActionListener(bh);
		
		buttonPanel.add(newButton);
		buttonPanel.add(deleteButton);
		
		add(buttonPanel,BorderLayout.SOUTH);
		
	}
	
	public void clearList(){
		try {
			// The cast can only fail if the model has been replaced; the exception is printed
			// rather than passed on.
			DefaultListModel listContents=(DefaultListModel)(tmrList.getModel());
			listContents.clear();
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}		
	}
	
	private void newFile(){
		// Without a root there is no timer folder to save into, so the user is warned and nothing
		// is created.
		if(myParent.getCurrentRoot()==null){
			JOptionPane.showMessageDialog(this, "Please select an SD card first.", "Warning", JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The chooser starts in the timer folder under the current root, with the path joined by
		// plain string concatenation.
		JFileChooser jfc = new JFileChooser(myParent.getCurrentRoot()+FileIO.DEFAULT_TMR_DIR);
		jfc.setMultiSelectionEnabled(false);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		FileNameExtensionFilter fnef = new FileNameExtensionFilter("Timer files (*.TIM)", "TIM");
		jfc.setFileFilter(fnef);
		
		String ext = ".TIM";
		// Pre-fills the name field with just the extension, so the user types the base name in
		// front of it.
		jfc.setSelectedFile(new File(ext));
		int actionID = jfc.showSaveDialog(this);
		if (actionID == JFileChooser.APPROVE_OPTION) {
			File fileName = jfc.getSelectedFile();
			// The check ignores case, so 'a.tim' is kept as typed while 'a' becomes 'a.TIM'.
			if (!fileName.getName().toUpperCase().endsWith(ext)) {
				fileName =new File(fileName.getParent(), fileName.getName() + ext);
			}
			myParent.createNewTimer(fileName);
		}
	}
	
	private void deleteTmr(){
		Object selected = tmrList.getSelectedValue();
		if (selected != null) {
			String fn = selected.toString();
			// The list holds bare file names, so the full path is rebuilt from the root and the
			// timer folder.
			File file = new File(myParent.getCurrentRoot(), FileIO.DEFAULT_TMR_DIR + fn);
			// The result of delete is not checked; resetUI runs whether or not the file was
			// removed.
			file.delete();
			myParent.resetUI();		
		}
	}
	
	public void loadTimersDir() {
		try {
			DefaultListModel tmrListContents = (DefaultListModel) tmrList.getModel();
			tmrListContents.clear();
			File tmrDir = new File(myParent.getCurrentRoot(), FileIO.DEFAULT_TMR_DIR);
			File[] tmrFiles = tmrDir.listFiles(new ExtFilter(".TIM"));
			// no TIMERS directory: leave the list empty
			if (tmrFiles == null) {
				return;
			}
			// Sorting gives a stable order, since listFiles makes no ordering promise.
			Arrays.sort(tmrFiles, new FileComparator());
	
			for (File f : tmrFiles) {
				tmrListContents.addElement(f.getName());
			}
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}
	}
	
	private class ButtonHandler implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent ae) {
			if(ae.getActionCommand().equals(ACTION_NEW_TMR)){
				// checkChanges is called before the new-file dialog opens, and again before a
				// delete below.
				myParent.checkChanges();
				//create an empty file
				newFile();
			}else if(ae.getActionCommand().equals(ACTION_DELETE_TMR)){
				myParent.checkChanges();
				//delete existing file
				deleteTmr();
			}
		}
		
	}

	private class TimerSelectionHandler implements ListSelectionListener {

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Intermediate events fire while the selection is still moving and are skipped; the
			// null check skips events that leave nothing selected, such as clearing the list.
			if(!e.getValueIsAdjusting()){
				if(tmrList.getSelectedValue()!=null){
					myParent.checkChanges();
					myParent.setWorkingTimer(tmrList.getSelectedValue().toString());
				}
			}
		}

	}
	
}

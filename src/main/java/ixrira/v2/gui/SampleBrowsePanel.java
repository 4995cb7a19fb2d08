/*
 * Lists the WAV samples in the SD card's sound directory and lets the user preview, delete,
 * refresh or add them. The list holds only file names; every file operation rebuilds the path from
 * the parent frame's current root plus the sound directory, so the root is read fresh on each
 * call. Selecting an entry asks the parent to play it when autoplay is checked, the Delete key and
 * the delete button both confirm, delete and reload, and files dropped onto the list are copied
 * into the sound directory before one reload.
 */
package ixrira.v2.gui;

import ixrira.v2.components.ExtFilter;
import ixrira.v2.components.FileComparator;
import ixrira.v2.components.FileIO;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel on the right side of the frame that shows all sound samples
 * on the SD card.
 *
 */
public class SampleBrowsePanel extends JPanel {

	private static final long serialVersionUID = -702498399830460865L;

	private static final String ACTION_REFRESH_SAMPLES 	= "Refresh dir";
	private static final String ACTION_STOP_SOUND 		= "Stop sound";
	private static final String ACTION_DELETE_SAMPLE	= "Delete sample";
	private static final String ACTION_TOGGLE_PREVIEW	= "Autoplay samples";
	
	/**
	 * Holds plain name strings, not File objects, in a DefaultListModel that clearList and
	 * loadSampleDir cast to.
	 */
	private JList sampleDirList;
	/**
	 * Read on every selection change, so toggling it takes effect for the next selection; starts
	 * checked.
	 */
	private JCheckBox autoplay;
	
	/**
	 * Supplies the current SD card root and sound playback; it is passed in by the constructor.
	 */
	private DSFrame myParent;
	
	/**
	 * Sets up an empty panel for browsing sound samples.
	 * @param parent A reference to the main frame.
	 */
	public SampleBrowsePanel( DSFrame parent ) {
		myParent = parent;
		setLayout( new BorderLayout() );
		
		JPanel browsePanel = new JPanel( new BorderLayout() );
		// The browse panel is docked at the east side of this panel's own BorderLayout, which
		// leaves the center empty.
		add( browsePanel, BorderLayout.EAST );
		
		JLabel browseLabel = new JLabel("All samples");
		browseLabel.setFont( DSFrame.TITLE_FONT );
		browsePanel.add( browseLabel, BorderLayout.NORTH );
		
		sampleDirList = new JList( new DefaultListModel() );
		sampleDirList.addListSelectionListener( new WaveListHandler() );
		sampleDirList.addKeyListener( new DeleteHandler() );
		// The DropTarget registers itself with the list in its constructor, so the reference need
		// not be kept.
		new DropTarget( sampleDirList, new FileDropHandler() );
		sampleDirList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		
		browsePanel.add( new JScrollPane( sampleDirList ), BorderLayout.CENTER );
		
		// The 2x2 grid fills row by row: stop and delete on top, autoplay and refresh below.
		JPanel bottomPanel = new JPanel( new GridLayout(2,2) );
		browsePanel.add(bottomPanel, BorderLayout.SOUTH);
		
		JButton refresh = new JButton( ACTION_REFRESH_SAMPLES );
		autoplay = new JCheckBox( ACTION_TOGGLE_PREVIEW, true );
		JButton stop = new JButton( ACTION_STOP_SOUND );
		JButton delete = new JButton( ACTION_DELETE_SAMPLE );
		// One handler serves all three buttons and tells them apart by their text, so the action
		// constants double as labels.
		ButtonHandler bh = new ButtonHandler();
		refresh.addActionListener( bh );
		stop.addActionListener( bh );
		delete.addActionListener( bh );
		
		bottomPanel.add( stop );
		bottomPanel.add( delete );
		bottomPanel.add( autoplay );
		bottomPanel.add( refresh );
	}
	
	public Object getSelectedValue(){ return sampleDirList.getSelectedValue(); }	

	/**
	 * Clears the contents from the list.
	 */
	public void clearList(){
		try{
			DefaultListModel listContents =
				(DefaultListModel) sampleDirList.getModel();
			listContents.clear();

		}catch(ClassCastException cce){
			cce.printStackTrace();
		}

	}
	
	/**
	 * Rebuilds the list from disk: clears it first, then adds the matching sample names in sorted
	 * order.
	 */
	public void loadSampleDir(){
		try{
			DefaultListModel sndListContents =
				(DefaultListModel) sampleDirList.getModel();
			sndListContents.clear();
							
			File samplesDir = new File(myParent.getCurrentRoot(),
					FileIO.DEFAULT_SOUND_DIR );
			
			// listFiles returns null when the directory does not exist or cannot be read, which is
			// caught just below.
			File[] sndFiles = samplesDir.listFiles(new ExtFilter(".WAV"));
			// No samples directory on the card
			if( sndFiles == null )
				return;
			// Sorting before insertion fixes the display order, since the list model keeps
			// insertion order.
			Arrays.sort(sndFiles, new FileComparator() );
		
			for ( File f: sndFiles) {				
				sndListContents.addElement(f.getName());
			}

		}catch(ClassCastException cce){
			cce.printStackTrace();
		}
	}
	
	/**
	 * Copies each dropped file into the sound directory under its own name, replacing any existing
	 * sample with that name.
	 */
	private void copyFiles(List<File> fileList) {
		
		for(int i=0;i<fileList.size();i++){
			File file = fileList.get(i);
			File destFile = new File(myParent.getCurrentRoot() + FileIO.DEFAULT_SOUND_DIR,file.getName());
				
			try {
				// A failed copy is only logged; the remaining files are still copied, and the list
				// is reloaded once at the end. A sample dropped from SAMPLES itself is left as it is,
				// since copying a file onto itself empties it.
				if (!destFile.exists() || !Files.isSameFile(file.toPath(), destFile.toPath()))
					fileCopy(file, destFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		loadSampleDir();
	}

	/**
	 * Maps the whole source read-only and writes it to the destination in one call; opening the
	 * output stream truncates an existing destination first.
	 */
	private void fileCopy(File source, File dest) throws IOException {
		 FileChannel in = null, out = null;
		    try {                        
		        in = new FileInputStream(source).getChannel();
		        out = new FileOutputStream(dest).getChannel();

		        long size = in.size();
		        MappedByteBuffer buf = in.map(FileChannel.MapMode.READ_ONLY, 0, size);

		        out.write(buf);

		    } finally {
		        if (in != null) {
		            in.close();
		        }
		        if (out != null) {
		            out.close();
		        }
		    } // finally closes
		
	}

	/**
	 * Deletes the currently selected sample.
	 * 
	 */
	private void deleteSample(){
		// Playback stops even when nothing is selected or the user later declines the deletion.
		myParent.stopSound();
		Object sample = sampleDirList.getSelectedValue();
		if( sample != null ){
			String fn = sample.toString();
			int answer = JOptionPane.showConfirmDialog(this, 
					new StringBuilder("Are you sure you want to delete ").
					append(fn).
					append("?").
					toString(), 
					"Confirm", 
					JOptionPane.YES_NO_OPTION);
			if(answer == JOptionPane.YES_OPTION){
				File file = new File(myParent.getCurrentRoot(),
						new StringBuilder(FileIO.DEFAULT_SOUND_DIR).
						append(fn).
						toString());
				// A failed delete is only printed; the list is reloaded afterwards whether the
				// user confirmed or not.
				if(!file.delete())
					System.out.println("Delete failed");
			}
			loadSampleDir();
		}
	}

	private class WaveListHandler implements ListSelectionListener{
		public void valueChanged( ListSelectionEvent e ){
			// Intermediate events while the selection is still changing are skipped, so one click
			// triggers one playback.
			if (!e.getValueIsAdjusting()){
				// The selection is null after the list is cleared or reloaded, which also fires
				// this listener.
				if( sampleDirList.getSelectedValue() != null ){
					if( autoplay.isSelected() )
						myParent.playSound( sampleDirList.getSelectedValue().
							toString() );
				}
			}
		}
	}
	
	private class DeleteHandler extends KeyAdapter {
		public void keyPressed( KeyEvent e ){
			// Only fires while the list has keyboard focus.
			if( e.getKeyCode() == KeyEvent.VK_DELETE )
				deleteSample();
		}
	}
	
	private class ButtonHandler implements ActionListener{
		public void actionPerformed( ActionEvent ae ){
			if( ae.getActionCommand().equals(ACTION_REFRESH_SAMPLES) ){
				loadSampleDir();
			}else if( ae.getActionCommand().equals(ACTION_STOP_SOUND) ){
				myParent.stopSound();
			}else if( ae.getActionCommand().equals(ACTION_DELETE_SAMPLE) ){
				deleteSample();
			}
		}
	}
	
	private class FileDropHandler extends DropTargetAdapter{
		/**
		 * Scans the offered flavors for a Java file list; the first match is accepted, copied and
		 * completed, otherwise the drop is rejected.
		 */
		public void drop( DropTargetDropEvent dtde ){
			List<File> fileList;
			try{
				Transferable trans = dtde.getTransferable();
				DataFlavor[] flavors = trans.getTransferDataFlavors();
				for( int i=0; i<flavors.length; i++ ){
					if( flavors[i].isFlavorJavaFileListType() ){
						// The drop has to be accepted before getTransferData is called, or the
						// data cannot be fetched.
						dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
						fileList = (List<File>) trans.getTransferData(flavors[i]);
						copyFiles(fileList);					
						// Success is reported even if some copies failed, because copyFiles only
						// logs individual failures.
						dtde.dropComplete( true );
						return;
					}
				}
				
				// No file list among the dropped data
				System.out.println( new StringBuilder("Drop failed: ").
						append(dtde).toString() );
				dtde.rejectDrop();
			}catch( ClassCastException cce ){
				cce.printStackTrace();
				dtde.rejectDrop();
			}catch( Exception e ){
				e.printStackTrace();
				dtde.rejectDrop();
			}
		} // End drop
	} 

}

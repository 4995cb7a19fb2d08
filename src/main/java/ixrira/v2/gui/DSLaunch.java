/*
 * Starts the editor by trying to switch Swing to the platform's native look and feel, then builds
 * the main frame, sizes it, centres it on screen and shows it.
 */
package ixrira.v2.gui;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Entry class for the DS Config Editor. Sets up the LookAndFeel and
 * creates the main frame. 
 * 
 */
public class DSLaunch {
	
	public static void main(String[] args){
		// A failed look-and-feel switch is only reported on standard error; startup continues with
		// the default Swing look.
		try {
            // Set System L&F
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } 
        catch (UnsupportedLookAndFeelException e) {
           System.err.println("LookAndFeel not supported");
        }
        catch (ClassNotFoundException e) {
           System.err.println("LookAndFeel class could not be found");
        }
        catch (InstantiationException e) {
           System.err.println("A new instance of the LookAndFeel couldn't be created");
        }
        catch (IllegalAccessException e) {
           System.err.println("The LookAndFeel class or initializer isn't accessible");
        }
		
		DSFrame dsf = new DSFrame();
		// Closing the window ends the JVM once the frame's own close listener has returned.
		dsf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		dsf.setSize(875, 720);
		dsf.setLocationRelativeTo(null);
		dsf.setVisible(true);
	}

}

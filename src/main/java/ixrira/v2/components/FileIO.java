package ixrira.v2.components;

import ixrira.v2.timer.Timer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Formatter;
import java.util.Scanner;

import javax.swing.JOptionPane;

/**
 * Utility class for loading and saving data 
 * on the SD Card.
 */
public class FileIO {
	
	/** Default path for preset config files */
	public static final String DEFAULT_CNF_PATH = "/SETTINGS/MAIN/";
	/** Default path for the 'master preset file' */
	public static final String DEFAULT_CNF_FILE = "/SETTINGS/MAIN/PRESETS.CNF";
	/** Default path for preset config files */
	public static final String DEFAULT_CFG_DIR = "/SETTINGS/MAIN/";
	/** Default path for timer files */
	public static final String DEFAULT_TMR_DIR = "/TIMERS/";
	/** Default path for sound files */
	public static final String DEFAULT_SOUND_DIR = "/SAMPLES/";

	/**
	 * Write contents of config file editor to disk
	 * @param cfg The config file to write (created if needed)
	 * @param content The contents to write
	 */
	public static void writeConfigFile(File cfg, String content){
		try {
			// A config is 21 slots of 8 characters each; any other length is refused and the file
			// is left untouched.
			if (content.length()!=168){
				String msg = "Total character count is not equal to 168 (21 * 8). \n "
						+ "Please make sure all textfields are exactly 8 characters!";
				JOptionPane.showMessageDialog(null, msg, 
											  "Error while attempting to save", 
											  JOptionPane.ERROR_MESSAGE);
				return;
			}
			// Formatter creates or truncates the file, so the whole config is replaced.
			Formatter textWriter = new Formatter(cfg);
			textWriter.format("%s", content);		
			textWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			String msg = e.getMessage();
			JOptionPane.showMessageDialog(null, msg, 
					  "Error while attempting to save", 
					  JOptionPane.ERROR_MESSAGE);
		}
		
	}

	/**
	 * Convenience method for extracting the contents of 
	 * <i>cfg-file</i> without delimiters 
	 * @param cfgFile The config file to read
	 */
	public static String readConfigFile(File cfgFile){
		String content = "";
		try {
			Scanner textReader = new Scanner(cfgFile);			
			// Only the first line is read, so a config must be stored on one line; a missing or
			// empty file yields "".
			textReader.useDelimiter(System.getProperty("line.separator"));			
			if (textReader.hasNext()){
				content = textReader.nextLine();
			}
			textReader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Read a binary timer file and return a
	 * Timer whose properties are equal to those in
	 * the loaded file. 
	 * @param tmrFile The timer file to read.
	 * @return the Timer loaded from the file.
	 */
	public static Timer readTimerFile(File tmrFile){
		// Stays null if the file cannot be opened; a read error part way returns a partly filled
		// Timer.
		Timer tmr = null;
		DataInputStream dis = null;
		try {
			FileInputStream fis = new FileInputStream(tmrFile);
			dis = new DataInputStream(fis);
			
			// Shorts are stored little-endian but DataInputStream reads big-endian: stored bytes
			// 03 00 read as 768, reversed to 3.
			short length = dis.readShort();
			length = Short.reverseBytes(length);
			// Layout is a 2-byte entry count, a counter-mode byte and a loop-mode byte, then per
			// entry 8 name bytes and a 2-byte delay.
			tmr = new Timer(length);
			
			byte counterMode = dis.readByte();
			tmr.setCounterMode(counterMode);
			
			byte loopMode = dis.readByte();
			tmr.setLoopMode(loopMode);
			
			for (short i=0 ; i < length ; i++){
				StringBuilder sb = new StringBuilder();
				for (int c = 0 ; c < 8 ; c++ ){
					char chr = (char) dis.readByte();
					sb.append(chr);
				}
				short time = dis.readShort();
				time = Short.reverseBytes(time);				
				tmr.setSample(i, sb.toString(), time);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			try {
				if (dis != null){
					dis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return tmr;
	}
	
	/**
	 * Write a binary timer file based on the 
	 * properties in <i>tmr</i>.
	 * @param tmrFile The file to write (created if needed)
	 * @param tmr The Timer object to convert to a binary file.
	 */
	public static void writeTimerFile(File tmrFile, Timer tmr){	
		DataOutputStream dos = null;
		try {
			FileOutputStream fos = new FileOutputStream(tmrFile);
			dos = new DataOutputStream(fos);
			
			short length = tmr.getLength();
			// Reversed to little-endian to match readTimerFile.
			dos.writeShort(Short.reverseBytes(length));
			dos.writeByte(tmr.getCounterMode());
			dos.writeByte(tmr.getLoopMode());
		
			String[] fileNames = tmr.getFileNames();
			short[] delays = tmr.getDelays();
			
			for (short i = 0 ; i < length ; i++){
				// writeBytes writes one byte per char, so each name must be exactly 8 characters
				// to keep the record layout.
				dos.writeBytes(fileNames[i]);
				dos.writeShort(Short.reverseBytes(delays[i]));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		} finally {
			try {
				if (dos != null){
					dos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}

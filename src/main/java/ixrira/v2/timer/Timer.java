/*
 * Holds a timer sequence as two parallel arrays, file names and delays, where index i of each
 * belongs to the same entry, plus a counter mode byte and a loop mode byte. The short constructor
 * allocates both arrays at the given length, and the no-argument constructor builds on it to make
 * a one-entry sequence. setLength and addSample always resize both arrays together, so they stay
 * the same length as the length field. equals compares every field, including the array contents.
 */
package ixrira.v2.timer;

import java.util.Arrays;

public class Timer {
	
	/**
	 * Number of entries, kept equal to the length of both arrays by the constructor and setLength.
	 */
	private short length;
	private byte   counterMode;
	private byte   loopMode;
	private String[] fileNames;
	private short[]  delays;
	private int idx;
	
	/**
	 * The default is a single entry of eight spaces with delay 0, and both modes set to 1.
	 */
	public Timer(){
		this((short)1);
		setSample(0,"        ",(short)0);
		setCounterMode((byte)1);
		setLoopMode((byte)1);
	}
	
	public Timer(short length){
		this.length=length;
		fileNames = new String[length];
		delays = new short[length];
		idx=0;
	}

	/**
	 * @return the length
	 */
	public short getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(short length) {
		this.length = length;
		// Arrays.copyOf truncates when shrinking and pads when growing, so growing from 2 to 3
		// leaves entry 2 as a null name with delay 0 until it is set.
		fileNames=Arrays.copyOf(fileNames, length);
		delays   =Arrays.copyOf(delays, length);
	}

	/**
	 * @return the counterMode
	 */
	public byte getCounterMode() {
		return counterMode;
	}

	/**
	 * @param counterMode the counterMode to set
	 */
	public void setCounterMode(byte counterMode) {
		this.counterMode = counterMode;
	}

	/**
	 * @return the loopMode
	 */
	public byte getLoopMode() {
		return loopMode;
	}

	/**
	 * @param loopMode the loopMode to set
	 */
	public void setLoopMode(byte loopMode) {
		this.loopMode = loopMode;
	}
	
	public void setSample(int idx, String fileName, short delay){
		// Only the upper bound is checked here; a negative index fails in the array store instead.
		if(idx>=length)throw new ArrayIndexOutOfBoundsException("Index "+idx+" outside bounds of array ("+length+")");
		fileNames[idx]=fileName;
		delays[idx]=delay;
	}
	
	public void addSample(String fileName, short delay){
		// Grows by one and writes into the new last slot, so length 3 becomes 4 and the sample
		// lands at index 3.
		setLength((short)(length+1));
		fileNames[length-1]=fileName;
		delays[length-1]=delay;
	}
	
	/**
	 * Returns the internal array itself, so changes made by the caller alter this timer.
	 */
	public String[] getFileNames(){
		return fileNames;
	}
	
	public short[] getDelays(){
		return delays;
	}

	@Override
	public String toString() {
		return "Timer [length=" + length + ", counterMode=" + counterMode
				+ ", loopMode=" + loopMode + ", fileNames="
				+ Arrays.toString(fileNames) + ", delays="
				+ Arrays.toString(delays) + "]";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Timer other = (Timer) obj;
		if (counterMode != other.counterMode)
			return false;
		// Arrays.equals compares element by element, so separately built timers with the same
		// names and delays in the same order match.
		if (!Arrays.equals(delays, other.delays))
			return false;
		if (!Arrays.equals(fileNames, other.fileNames))
			return false;
		if (idx != other.idx)
			return false;
		if (length != other.length)
			return false;
		if (loopMode != other.loopMode)
			return false;
		return true;
	}
	
	


}

/*
 * Declares four playback callbacks (start, pause, stop, finish) and the same four for recording.
 * Property's ONSTART_AUDIO-style keys reuse these exact method names.
 */
package com.beldevio.android.appexe.UIParts.listeners;

public interface AudioBoxListener {

	public abstract void didStartPlaySound();
	
	public abstract void didPausePlaySound();
	
	public abstract void didStopPlaySound();
	
	public abstract void didFinishPlaySound();

	
	public abstract void didStartRecordSound();
	
	public abstract void didPauseRecordSound();
	
	public abstract void didStopRecordSound();
	
	public abstract void didFinishRecordSound();
}

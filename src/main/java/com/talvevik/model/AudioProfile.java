/*
 * Stores a mode and six integer volume levels as mutable bean fields. Every value starts at 0
 * until its setter is called, and nothing limits the range of any of them.
 */
package com.talvevik.model;

public class AudioProfile {

	/**
	 * Stored exactly as given; no set of allowed mode values is enforced here.
	 */
	private int mode;
	private int vNotification;
	private int vRing ;
	private int vAlarm;
	private int vDTMF ;
	private int vMusic;
	private int vsystem;
	
	public int getMode() {
		return mode;
	}
	public void setMode(int mode) {
		this.mode = mode;
	}
	public int getvNotification() {
		return vNotification;
	}
	public void setvNotification(int vNotification) {
		this.vNotification = vNotification;
	}
	public int getvRing() {
		return vRing;
	}
	public void setvRing(int vRing) {
		this.vRing = vRing;
	}
	public int getvAlarm() {
		return vAlarm;
	}
	public void setvAlarm(int vAlarm) {
		this.vAlarm = vAlarm;
	}
	public int getvDTMF() {
		return vDTMF;
	}
	public void setvDTMF(int vDTMF) {
		this.vDTMF = vDTMF;
	}
	public int getvMusic() {
		return vMusic;
	}
	public void setvMusic(int vMusic) {
		this.vMusic = vMusic;
	}
	/**
	 * Unlike the other volume accessors, this name capitalises the V, while the field it reads is
	 * vsystem.
	 */
	public int getVsystem() {
		return vsystem;
	}
	public void setVsystem(int vsystem) {
		this.vsystem = vsystem;
	}
	
	
}

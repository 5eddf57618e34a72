/*
 * Declares only public string constants, so callers share one spelling instead of repeating
 * literals. Every value is the lower-case form of its constant's name; for example, REMOTESELECT
 * is "remoteselect".
 */
package com.beldevio.android.appexe.core.CommServerProtocol;

public class Comserver {

	public static final String REMOTESELECT = "remoteselect";
	
	public static final String REMOTEINSERT = "remoteinsert";
	
	public static final String REMOTEUPDATE = "remoteupdate";
	
	public static final String REMOTEDELETE = "remotedelete";
	
	/************************Do not change the keys ***************************/	
	
	public static final String COMMAND = "command";
		
	public static final String SERVICENAME = "servicename";
	
	public static final String DATABASE = "database";
	
	public static final String LIMIT ="limit";
	
	public static final String WHERE = "where";
	
	public static final String REC = "rec";
	
	public static final String OFFSET = "offset";
	
	public static final String FIELDS = "fields";
	
	public static final String DATASET = "dataset";
	
	public static final String TABLE = "table";
	
	public static final String ORDER = "order";
	
	public static final String BELDEVIO = "beldevio";
}

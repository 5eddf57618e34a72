/*
 * Plain holder for a named geographic spot: region, language, texts, group, coordinates, radius
 * and URL, all kept as unparsed strings.
 */
package com.beldevio.android.appexe.core;

public class Spots {
	
	public String regionID;
	public String language;
	public String name;
	public String description;
	public String group;
	public String lattitude;
	public String longitude;
	public String radius;
	public String url;
	
	public Spots(){}
	
	public Spots(String regionID, String language,String name, String description, String group, String lattitude, String longitude, 
		String radius,String url){
		
		this.regionID = regionID;
		this.language = language;
		this.name = name;
		this.description = description;
		this.group = group;
		this.lattitude = lattitude;
		this.longitude = longitude;
		this.radius = radius;
		this.url = url;
	}
	
}

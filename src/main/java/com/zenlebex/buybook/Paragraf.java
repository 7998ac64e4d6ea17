/*
 * Serializable paragraph record whose constructor sets empty strings, both has_ flags to "true",
 * and sharhindex to -1.
 */
package com.zenlebex.buybook;

public class Paragraf implements java.io.Serializable {
	public String text , description , has_sound , has_description;
	int order;
	public int id ,sharhindex;
	String index;

	public Paragraf(){
		text="";
		description="";
		index="";
		has_sound="true";
		has_description="true";
		sharhindex= -1;
	}
}

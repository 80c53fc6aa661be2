/*
 * Pairs a name string with a content string, both set by the constructor.
 */
package jp.co.velbemex.android.DvbTUsb;

class Information {
	String informationName;
	String informationContent;

	public Information(String name, String content){
		this.informationName 	= name;
		this.informationContent = content;
	}
}

/*
 * Holds one ticker entry: an id, a type such as TYPE_MAIN or TYPE_STORE, a url, and a title and
 * message. On construction the title and message pass through convertUnsupportedChars, which maps
 * each character through mapUnsafeUnicode.
 */
package dk.torlatro.skeleton.ipsp;

public class EATicker {

	public static final int TYPE_MAIN=1;
	public static final int TYPE_STORE=2;

	
	public int ID;
	public int type;
	private String title;
	public String url;
	private String message;
	
	public EATicker(int _ID,int type,String _title,String _url,String _message ) {
		this.ID=_ID;
		this.type=type;
		title=convertUnsupportedChars(_title);
		url=_url;
		message=convertUnsupportedChars(_message);
	}
		
	public String getMessage() {
		return message;
	}
	
	public String getTitle() {
		return title;
	}
	
	/**
	 * Returns a string of the same length, so a Hi wrapped in curly double quotes comes back as
	 * 'Hi'. A null argument throws NullPointerException, so the constructor needs a non-null title
	 * and message.
	 */
	public static String convertUnsupportedChars(String in) {
		char[] out= new char[in.length()];
		for (int i=0;i<in.length();i++) {
			out[i]=mapUnsafeUnicode(in.charAt(i));	// if unsupported char->replaced with safe one
		}
		return new String(out);
	}
	
	public static char mapUnsafeUnicode(char input) {
		switch (input) {
		case ((char)0x201d):
		case ((char)0x201c):
			return '\'';
		case ((char)0x20AC):
			return '\u00B1'; // plus-minus sign
		case ((char)0x00A3):
			return '\u00A3';// Pound sign
		case ((char)0x0021):
			return '\u0021';// Exclamation mark
		case((char)0x2013):
				return '-';
		}
		return input;
	}
}

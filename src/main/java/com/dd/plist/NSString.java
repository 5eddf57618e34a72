package com.dd.plist;

import java.io.UnsupportedEncodingException;

/**
 * <p>
 * Represents a string.
 * </p>
 */
public class NSString extends NSObject {

	private String content;

	/**
	 * If the named encoding is unsupported, the content becomes an empty string instead of the
	 * exception propagating.
	 */
	public NSString(byte[] bytes, String encoding) {
		try {
			this.content = new String(bytes, encoding);
		} catch (UnsupportedEncodingException e) {
			this.content = "";
		}
	}

	public NSString(String string) {
		try {
			this.content = new String(string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			this.content = "";
		}
	}

	@Override
	public String toString() {
		return content;
	}

	@Override
	public String toXML(String ident) {
		String xml = ident + "<string>";
		// &, < and > are written as entities, which an XML parser reads back as the characters.
		xml += content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		xml += "</string>";
		return xml;
	}
}

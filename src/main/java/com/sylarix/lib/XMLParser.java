/*
 * Reads an XML stream of string, boolean and integer elements, each keyed by a name attribute,
 * into the app's shared preferences. It returns the set of keys it wrote.
 */
package com.sylarix.lib;

import android.content.SharedPreferences;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {

	public static Set<String> loadPreferences(InputStream is)
	{
		Set<String> preferences = new HashSet<String>();
		SharedPreferences sharedPreferences = Sylarix.getPreferences();
		// If there are no preferences or no stream, nothing is written and an empty set is
		// returned.
		if(sharedPreferences != null && is != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
			  	XmlPullParser xpp = factory.newPullParser();
	
			  	
			  	
			  	xpp.setInput(is, "UTF-8");
			  	while (xpp.getEventType() != XmlPullParser.END_DOCUMENT )
			  	{
			  		if(xpp.getEventType() == XmlPullParser.START_TAG)
			  		{
			  			String tagName = xpp.getName();
			  			String key = null;
			  			if(tagName.equalsIgnoreCase("string"))
			  			{
			  				key = xpp.getAttributeValue(null, "name");
			  				// next() moves onto the element's text event, whose getText is the
			  				// stored value.
			  				xpp.next();
			  				editor.putString(key, xpp.getText());
			  			}
			  			else if(tagName.equalsIgnoreCase("boolean"))
			  			{
			  				key = xpp.getAttributeValue(null, "name");
			  				xpp.next();
			  				// Only the text "true", in any letter case, stores true. Any other
			  				// text stores false.
			  				editor.putBoolean(key, ("true".equalsIgnoreCase(xpp.getText())));
			  			}
			  			else if(tagName.equalsIgnoreCase("integer"))
			  			{
			  				key = xpp.getAttributeValue(null, "name");
			  				xpp.next();
			  				editor.putInt(key, Integer.parseInt(xpp.getText()));
			  			}
			  			if(key != null)
			  			{
							preferences.add(key);
			  			}
			  		}
			  		xpp.next();
			  	}
			  	// All edits are saved together only here. If any exception occurs, such as a
			  	// non-numeric integer, this line is skipped, so nothing from the stream is saved,
			  	// yet the keys gathered so far are still returned.
			  	editor.apply();
			  	
			} 
			catch (Exception e) {}
		}
		return preferences;
	}
}

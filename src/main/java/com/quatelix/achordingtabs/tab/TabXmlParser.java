/*
 * SAX handler that turns the XML search reply into a ResultsByEngine. An Engine element makes that
 * engine current and sets its hasMore flag and index. Each later TabHit adds a TabInfo to the
 * current engine's list, taking artist and song name from attributes. Text of the url, urlArtist,
 * type and rating elements is collected by characters and set on the latest hit when each element
 * ends. Fields carry state between callbacks, so an instance must not run two parses at once.
 */
package com.quatelix.achordingtabs.tab;

import android.util.Log;
import android.util.Xml;

import com.quatelix.achordingtabs.engines.ResultsByEngine;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

public class TabXmlParser implements ContentHandler{

	ResultsByEngine results;
	String engineName;
	TabInfo currentTab;
	CharArrayWriter text = new CharArrayWriter();

	/**
	 * Parse errors are logged and thrown as an IOException, so a partial result never comes back.
	 */
	public ResultsByEngine parse(InputStream in) throws IOException{
		// A fresh result for each call keeps the hits of an earlier parse out.
		results = new ResultsByEngine(); 
		try{
			Xml.parse(in, Xml.Encoding.UTF_8, this);
		}catch(Exception e){
			Log.e("ACHORDING","Error parsing response WTF!", e);
			throw new IOException(e);
		}
		return results;
	}

	@Override
	public void setDocumentLocator(Locator locator) {

	}

	@Override
	public void startDocument() {

	}

	@Override
	public void endDocument() {

	}

	@Override
	public void startPrefixMapping(String prefix, String uri) {

	}

	@Override
	public void endPrefixMapping(String prefix) {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) {
		if(localName.equals("TabHit")){
			currentTab = new TabInfo("","","","");
			// Added before its child elements arrive; endElement fills this same object later.
			results.getResults(engineName).add(currentTab);
			currentTab.setArtist(atts.getValue("artist"));
			currentTab.setSongName(atts.getValue("songName"));
		}else if(localName.equals("Engine")){
			engineName=atts.getValue("name");
			results.getResults(engineName);
			Log.d("ACHORDING", "Reading server info:");
			Log.d("ACHORDING", "hasMore:" +atts.getValue("hasMore"));
			// A missing hasMore attribute causes a NullPointerException that fails the parse.
			results.getResults(engineName).setHasMore(atts.getValue("hasMore").equals("true"));
			try{
				// A missing or non-numeric index is only logged, so the engine keeps its earlier
				// index, which is 0 for an entry just created.
				results.getResults(engineName).setIndex(Integer.parseInt(atts.getValue("index")));
			}catch(Exception e){
				Log.e("ACHORDING","NO INDEX GET FROM XML!!!!", e);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if(localName.equals("url")){
			currentTab.setUrl(text.toString());
			text.reset();
		}else if(localName.equals("urlArtist")){
			currentTab.setUrlArtist(text.toString());
			text.reset();
		}else if(localName.equals("type")){
			currentTab.setType(text.toString());
			text.reset();
		}else if(localName.equals("rating")){
			currentTab.setRating(text.toString());
			text.reset();
		}
		// Every closing tag clears the buffer, so text from one element never prefixes the next
		// value.
		text.reset();
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		text.write(ch, start, length);
	}

	@Override
	public void ignorableWhitespace(char[] ch, int start, int length) {

	}

	@Override
	public void processingInstruction(String target, String data) {

	}

	@Override
	public void skippedEntity(String name) {

	}



}

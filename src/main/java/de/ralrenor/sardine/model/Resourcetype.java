package de.ralrenor.sardine.model;

import org.simpleframework.xml.Element;

/**
 * Maps a WebDAV resourcetype element through Simple XML: an empty collection element marks a
 * folder, its absence a plain file.
 */
public class Resourcetype {

	@Element(required = false)
	private String collection;

	public String getCollection() {
		return collection;
	}

	public void setCollection(String collection) {
		this.collection = collection;
	}
}

package de.ralrenor.sardine.model;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;

/**
 * Maps a WebDAV prop element through Simple XML. Every element is optional, so any property the
 * server leaves out stays null. Field names double as the XML element names, so renaming a field,
 * including the capitalized ones, changes which elements are read and written.
 */
public class Prop {

	@Element(required = false)
	private String creationdate;

	@Element(required = false)
	private String getlastmodified;

	@Element(required = false)
	private String getetag;

	@Element(required = false)
	private String getcontenttype;

	@Element(required = false)
	private String getcontentlength;

	@Element(required = false)
	private String displayname;

	@Element(required = false)
	private String Author;

	@Element(required = false)
	private String WebUserID;

	@Element(required = false)
	private String UpLoadTime;

	@Element(required = false)
	private Resourcetype resourcetype;

	@Element(required = false)
	protected List<Element> any;

	/**
	 * Obtiene el valor de la propiedad resourcetype.
	 *
	 * @return possible object is {@link Resourcetype }
	 *
	 */
	public Resourcetype getResourcetype() {
		return resourcetype;
	}

	/**
	 * Define el valor de la propiedad resourcetype.
	 *
	 * @param Type
	 *            allowed object is {@link Resourcetype }
	 *
	 */
	public void SetResourcetype(Resourcetype Type) {
		this.resourcetype = Type;
	}

	/**
	 * Obtiene el valor de la propiedad creationdate.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getCreationdate() {
		return creationdate;
	}

	/**
	 * Define el valor de la propiedad creationdate.
	 *
	 * @param strCreationdate
	 *            allowed object is {@link String }
	 *
	 */
	public void SetCreationdate(String strCreationdate) {
		this.creationdate = strCreationdate;
	}

	/**
	 * Obtiene el valor de la propiedad getlastmodified.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getGetlastmodified() {
		return getlastmodified;
	}

	/**
	 * Define el valor de la propiedad getlastmodified.
	 *
	 * @param strGetlastmodified
	 *            allowed object is {@link String }
	 *
	 */
	public void SetGetlastmodified(String strGetlastmodified) {
		this.getlastmodified = strGetlastmodified;
	}

	/**
	 * Obtiene el valor de la propiedad getetag.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getGetetag() {
		return getetag;
	}

	/**
	 * Define el valor de la propiedad getetag.
	 *
	 * @param strGetetag
	 *            allowed object is {@link String }
	 *
	 */
	public void SetGetetag(String strGetetag) {
		this.getetag = strGetetag;
	}

	/**
	 * Obtiene el valor de la propiedad getcontenttype.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getGetcontenttype() {
		return getcontenttype;
	}

	/**
	 * Define el valor de la propiedad getcontenttype.
	 *
	 * @param strGetcontenttype
	 *            allowed object is {@link String }
	 *
	 */
	public void SetGetcontenttype(String strGetcontenttype) {
		this.getcontenttype = strGetcontenttype;
	}

	/**
	 * Obtiene el valor de la propiedad getcontentlength.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getGetcontentlength() {
		return getcontentlength;
	}

	/**
	 * Define el valor de la propiedad getcontentlength.
	 *
	 * @param strGetcontentlength
	 *            allowed object is {@link String }
	 *
	 */
	public void SetGetcontentlength(String strGetcontentlength) {
		this.getcontentlength = strGetcontentlength;
	}

	/**
	 * Obtiene el valor de la propiedad displayname.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getDisplayname() {
		return displayname;
	}

	/**
	 * Define el valor de la propiedad displayname.
	 *
	 * @param strDisplayname
	 *            allowed object is {@link String }
	 *
	 */
	public void SetDisplayname(String strDisplayname) {
		this.displayname = strDisplayname;
	}

	/**
	 * Obtiene el valor de la propiedad Author.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getAuthor() {
		// Author is stored URL-encoded, and this getter decodes it, so a stored "a+b%21" comes
		// back as "a b!". A server value with a stray '%' makes the decoder throw
		// IllegalArgumentException, and a literal '+' comes back as a space.
		return Author == null ? Author : URLDecoder.decode(Author);
	}

	/**
	 * Define el valor de la propiedad Author.
	 *
	 * @param strAuthor
	 *            allowed object is {@link String }
	 *
	 */
	public void SetAuthor(String strAuthor) {
		// A null argument is ignored, so this setter can never clear an Author that is already
		// set. The one-argument encoder uses the platform default charset, and the getter's decode
		// must use the same one for the value to round-trip.
		if (strAuthor != null)
			this.Author = URLEncoder.encode(strAuthor);
	}

	/**
	 * Obtiene el valor de la propiedad WebUserID.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getWebUserID() {
		return WebUserID;
	}

	/**
	 * Define el valor de la propiedad WebUserID.
	 *
	 * @param strWebUserID
	 *            allowed object is {@link String }
	 *
	 */
	public void SetWebUserID(String strWebUserID) {
		this.WebUserID = strWebUserID;
	}

	/**
	 * Obtiene el valor de la propiedad UpLoadTime.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getUpLoadTime() {
		// Stored encoded like Author, so callers of this getter only see the decoded form.
		return UpLoadTime == null ? UpLoadTime : URLDecoder
				.decode(UpLoadTime);
	}

	/**
	 * Define el valor de la propiedad UpLoadTime.
	 *
	 * @param strUpLoadTime
	 *            allowed object is {@link String }
	 *
	 */
	public void SetUpLoadTime(String strUpLoadTime) {
		// Null is ignored here too, which leaves any previous value in place.
		if (strUpLoadTime != null)
			this.UpLoadTime = URLEncoder.encode(strUpLoadTime);
	}

	/**
	 * Gets the value of the any property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside this object. This is why there is not a
	 * <CODE>set</CODE> method for the any property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getAny().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link Element }
	 *
	 *
	 */
	public List<Element> getAny() {
		// The list is created on first use, so this never returns null. The returned list is the
		// field itself, so additions stay in this object.
		if (any == null) {
			any = new ArrayList<Element>();
		}
		return any;
	}

}

package de.ralrenor.sardine.model;

import org.simpleframework.xml.Element;

/**
 * Java class for anonymous complex type.
 * 
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{DAV:}prop"/>
 *         &lt;element ref="{DAV:}status"/>
 *         &lt;element ref="{DAV:}error" minOccurs="0"/>
 *         &lt;element ref="{DAV:}responsedescription" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
public class Propstat {

	/**
	 * Both prop and status are required. A response missing either one makes deserialization fail
	 * rather than leaving the field null.
	 */
	@Element(required = true)
	protected Prop prop;
	/**
	 * Holds the raw status text, for example "HTTP/1.1 200 OK". Nothing here parses out the
	 * numeric code.
	 */
	@Element(required = true)
	protected String status;
	/**
	 * Optional elements; they stay null when the server omits them.
	 */
	@Element(required = false)
	protected Error error;
	@Element(required = false)
	protected String responsedescription;

	/**
	 * Obtiene el valor de la propiedad prop.
	 * 
	 * @return possible object is {@link Prop }
	 * 
	 */
	public Prop getProp() {
		return prop;
	}

	/**
	 * Define el valor de la propiedad prop.
	 * 
	 * @param value
	 *            allowed object is {@link Prop }
	 * 
	 */
	public void setProp(Prop value) {
		// There is no null check. A null prop or status is accepted here, but the required
		// annotation then makes serializing this object fail.
		this.prop = value;
	}

	/**
	 * Obtiene el valor de la propiedad status.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * Define el valor de la propiedad status.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setStatus(String value) {
		this.status = value;
	}

	/**
	 * Obtiene el valor de la propiedad error.
	 * 
	 * @return possible object is {@link Error }
	 * 
	 */
	public Error getError() {
		return error;
	}

	/**
	 * Define el valor de la propiedad error.
	 * 
	 * @param value
	 *            allowed object is {@link Error }
	 * 
	 */
	public void setError(Error value) {
		this.error = value;
	}

	/**
	 * Obtiene el valor de la propiedad responsedescription.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getResponsedescription() {
		return responsedescription;
	}

	/**
	 * Define el valor de la propiedad responsedescription.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setResponsedescription(String value) {
		this.responsedescription = value;
	}

}

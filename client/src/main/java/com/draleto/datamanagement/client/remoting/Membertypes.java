package com.draleto.datamanagement.client.remoting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}membertype" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "membertype"
})
@XmlRootElement(name = "membertypes")
public class Membertypes {

  // Null until first read if the XML had no membertype elements, as minOccurs is 0.
  protected List<Membertype> membertype;

  // Returns the live list rather than a copy, so entries are added or removed through it, since
  // the class has no setter.
  public List<Membertype> getMembertype() {
    // An absent element reads as an empty list, never null.
    if (membertype == null) {
      membertype = new ArrayList<>();
    }
    return this.membertype;
  }

}

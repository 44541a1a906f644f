/*
 * Mutable holder of fourteen contact and banking string fields, each null until its setter runs.
 * Setters store values as given with no trimming or validation, and getters return the stored
 * reference, so an empty string stays empty rather than becoming null.
 */
package com.evvevik.bcm.model;

public class ContactDetails {


    /**
     * Explicit null initializers match the default for reference fields; a fresh instance reports
     * null from every getter.
     */
    private String name = null;
    private String address = null;
    private String city = null;
    private String postCode = null;
    private String country = null;
    private String phone = null;
    private String email = null;
    private String fax = null;
    private String mobile = null;
    private String website = null;
    private String taxId = null;
    private String vatNumber = null;
    private String iban = null;
    private String swift = null;

    public String getName() {
        return name;
    }

    /**
     * Parameters in these setters carry a 1 suffix, so they never shadow the field and the this
     * qualifier is optional.
     */
    public void setName(String name1) {
        this.name = name1;
    }

    public String getAddress() {
        return this.address;
    }


    public void setAddress(String address1) {
        this.address = address1;
    }

    /**
     * postCode is a String, so leading zeros and letters survive exactly as entered.
     */
    public String getPostCode() {
        return postCode;
    }

    public void setCity(String city1) {
        this.city = city1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPostCode(String postCode1) {
        this.postCode = postCode1;
    }

    public String getMobile() {
        return mobile;
    }

    public String getCountry() {
        return country;
    }

    public String getWebsite() {
        return website;
    }

    public void setCountry(String country1) {
        this.country = country1;
    }

    /**
     * Phone is kept as text, so formatting such as spaces or a leading plus sign is not stripped.
     */
    public void setPhone(String phone1) {
        this.phone = phone1;
    }

    public String getTaxId() {
        return this.taxId;
    }


    public void setEmail(String email1) {
        this.email = email1;
    }

    public void setFax(String fax1) {
        this.fax = fax1;
    }

    public void setMobile(String mobile1) {
        this.mobile = mobile1;
    }

    public void setWebsite(String website) {
        // The parameter shares the field's name here, so the this qualifier is what makes the
        // assignment reach the field instead of the parameter.
        this.website = website;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public void setIban(String iban) {
        this.iban = iban;
    }

    public void setSwift(String swift) {
        this.swift = swift;
    }


}

/*
 * Mutable holder of ten customer name and address strings, each starting as null. Values are
 * stored exactly as passed, so null, empty or untrimmed input comes back unchanged from the
 * getters.
 */
package com.evvevik.bcm.model;

public class CustomerDetails {


    private String customerNumber = null;
    private String surname = null;
    private String street = null;
    /**
     * House number and zip code are strings, so values such as 12a or codes with leading zeros are
     * kept intact.
     */
    private String houseNumber = null;
    private String zipCode = null;
    private String firstName = null;
    /**
     * Title and salutation are independent fields; no method here combines them with the names.
     */
    private String title = null;
    private String salutation = null;
    private String city = null;
    private String country = null;


    public String getSurname() {
        return this.surname;
    }

    /**
     * Setters only assign; nothing here keeps customerNumber unique or non-empty.
     */
    public void setCustomerNumber(String customerNumber1) {
        this.customerNumber = customerNumber1;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setSurname(String surname1) {
        this.surname = surname1;
    }

    public String getTitle() {
        return title;
    }

    public void setStreet(String street1) {
        this.street = street1;
    }

    public String getSalutation() {
        return salutation;
    }

    public void setHouseNumber(String houseNumber1) {
        this.houseNumber = houseNumber1;
    }

    public String getCity() {
        return city;
    }

    public void setZipCode(String zipCode1) {
        this.zipCode = zipCode1;
    }

    public String getCountry() {
        return country;
    }

    public void setFirstName(String firstName1) {
        this.firstName = firstName1;
    }

    public void setTitle(String title1) {
        this.title = title1;
    }

    public void setSalutation(String salutation1) {
        this.salutation = salutation1;
    }

    public void setCity(String city1) {
        this.city = city1;
    }

    public void setCountry(String country1) {
        this.country = country1;
    }

}

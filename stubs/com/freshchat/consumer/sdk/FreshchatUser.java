package com.freshchat.consumer.sdk;

/** Stand-in for Freshchat's FreshchatUser: the chat user's details, external id and restore id. */
public class FreshchatUser {
    private String firstName, lastName, email, phoneCountryCode, phone;
    String externalId, restoreId;

    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getExternalId() { return externalId; }
    public String getRestoreId() { return restoreId; }

    public void setPhone(String countryCode, String number) {
        phoneCountryCode = countryCode;
        phone = number;
    }
}

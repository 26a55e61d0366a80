/*
 * Plain bean with getters and setters only. Its three values are what LoginCall.saveUserDataInDB
 * writes online under the keys email, userName and moobileNumber; the last is spelled the same way
 * as the field.
 */
package com.elsatec.maximus.models;

/**
 * The user's details as saved online under users/<uid>.
 */
public class UserDTO {

    private String email;
    private String userName;
    private String moobileNumber;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMoobileNumber() {
        return moobileNumber;
    }

    public void setMoobileNumber(String moobileNumber) {
        this.moobileNumber = moobileNumber;
    }
}

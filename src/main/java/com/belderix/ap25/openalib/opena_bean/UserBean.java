/*
 * Carries a user's profile in eleven private fields with getters only, so nothing in this class
 * ever sets them and values can only arrive by reflection. An unset sex reads 0 and every unset
 * String field reads null, so a caller can't tell a missing sex from a real 0.
 */
package com.belderix.ap25.openalib.opena_bean;

/**
 * User profile fields that the user-info request sends.
 */
public class UserBean {

    private String avatar;
    private String birthday;
    /**
     * Kept as an int, so it defaults to 0 rather than null.
     */
    private int sex;
    private String city;
    private String address;
    private String username;
    private String phone;
    private String email;
    private String name;
    private String company;
    private String job;

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getJob() {
        return job;
    }
}

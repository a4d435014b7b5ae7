/*
 * Stand-in for the Facebook SDK's Profile: the signed-in user's id and names.
 */
package com.facebook;

public final class Profile {
    private static Profile current;

    private final String id, firstName, lastName;

    public Profile(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * Built here from first and last name, while the SDK's Profile keeps a full name given to it
     * separately.
     */
    public String getName() {
        return firstName + " " + lastName;
    }
}

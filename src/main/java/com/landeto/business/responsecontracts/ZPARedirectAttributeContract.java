package com.landeto.business.responsecontracts;

import q3.c_2;

/**
 * Three name and email strings. Any of them stays null if unset.
 */
public class ZPARedirectAttributeContract {
    @c_2("FirstName")
    public String firstName;
    @c_2("LastName")
    public String lastName;
    @c_2("Email")
    public String email;
}

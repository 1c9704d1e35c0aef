package app.contracts;

import java.util.List;

import q3.c_2;

public class CustomAppsResponse {
    @c_2("customAppIdentities")
    public List<CustomAppIdentity> customAppIdentities;
    @c_2("error")
    public String error;
    @c_2("errorMessage")
    public String errorMessage;
    @c_2("success")
    public String success;

    @Override
    public String toString() {
        // The identity list uses List.toString, so null prints "null" and entries appear in square
        // brackets.
        return "customAppIdentities : " + customAppIdentities + " error : " + error +
                " errorMessage : " + errorMessage + " success : " + success;
    }
}

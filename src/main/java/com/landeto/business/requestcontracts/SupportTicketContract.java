/*
 * Builds a support ticket request whose fields Gson maps to the JSON keys given in
 * @SerializedName. The full constructor turns display names for area and priority into numeric
 * codes through parseSubArea and parsePriority, falling back to OTHER and LOW for unknown names.
 * The short constructor sets only name, email and file extension and leaves the numeric fields at
 * 0. toString masks the user's personal fields and always hides companyOrgId.
 */
package com.landeto.business.requestcontracts;

import com.google.gson.annotations.SerializedName;

import app.constants.ProblemCategory;
import app.constants.Priority;

/**
 * The type Support ticket contract.
 */
public class SupportTicketContract {
    /**
     * The Sub area - Either User interface or Landeto connect availability or network connectivity or authentication etc.,
     */
    @SerializedName("sub_area")
    public int subArea;
    /**
     * The Priority
     */
    @SerializedName("priority")
    public int priority;

    /**
     * The Zendesk ticket
     */
    @SerializedName("zendesk_ticket")
    public int zendeskTicket;

    /**
     * The Company org id
     */
    @SerializedName("company_orgid")
    public int companyOrgId;

    /**
     * The User name
     */
    @SerializedName("user_name")
    public final String userName;

    /**
     * The User email
     */
    @SerializedName("user_email")
    public final String userEmail;

    /**
     * The comments
     */
    @SerializedName("user_comments")
    public String userComments;

    /**
     * The Subject
     */
    @SerializedName("user_subject")
    public String userSubject;

    /**
     * The Cc list
     */
    @SerializedName("user_cclist")
    public String userCCList;

    @SerializedName("app_version")
    public String appVersion;

    /**
     * Both constructors reassign this from their fileExtension argument after the initializer
     * runs, so the stored value is always the caller's, including null.
     */
    @SerializedName("fileExtension")
    public String fileExtension = "enc2";

    /**
     * Instantiates a new Support ticket contract.
     *
     * @param userName
     * @param userEmail
     * @param userComments
     * @param userSubject
     * @param userCCList
     * @param showAreaName
     * @param showPriorityName
     * @param zendeskTicket
     * @param companyOrgId
     * @param appVersion
     * @param fileExtension
     */
    public SupportTicketContract(String userName, String userEmail, String userComments, String userSubject,
                                 String userCCList, String showAreaName, String showPriorityName, int zendeskTicket, int companyOrgId, String appVersion, String fileExtension) {
        super();
        this.userName = userName;
        this.userEmail = userEmail;
        this.userComments = userComments;
        this.userSubject = userSubject;
        this.userCCList = userCCList;
        // showAreaName and showPriorityName must not be null, because a switch on a null String
        // throws NullPointerException. For example, "Network Connectivity" and "Medium" store the
        // codes of NETWORK_CONNECTIVITY and NORMAL.
        this.subArea = parseSubArea(showAreaName).getCode();
        this.priority = parsePriority(showPriorityName).getCode();
        this.zendeskTicket = zendeskTicket;
        this.companyOrgId = companyOrgId;
        this.appVersion = appVersion;
        this.fileExtension = fileExtension;
    }

    /**
     * subArea, priority, zendeskTicket and companyOrgId stay 0, and the comment, subject, CC list
     * and app version stay null.
     */
    public SupportTicketContract(String userName, String userEmail, String fileExtension) {
        this.userName = userName;
        this.userEmail = userEmail;
        this.fileExtension = fileExtension;
    }

    /**
     * Matches display names exactly and case-sensitively. "Medium" maps to NORMAL, and anything
     * unmatched, such as "high", falls back to LOW.
     */
    private Priority parsePriority(String showValue) {
        switch (showValue) {
            case "Low":
                return Priority.LOW;
            case "Medium":
                return Priority.NORMAL;
            case "High":
                return Priority.HIGH;
            case "Urgent":
                return Priority.URGENT;
            default:
                return Priority.LOW;
        }
    }

    /**
     * Exact, case-sensitive match on the display name. Any other text, including a known name with
     * different casing, yields OTHER.
     */
    private ProblemCategory parseSubArea(String showValue) {
        switch (showValue) {
            case "Authentication":
                return ProblemCategory.AUTHENTICATION;
            case "User Interface":
                return ProblemCategory.USER_INTERFACE;
            case "Network Connectivity":
                return ProblemCategory.NETWORK_CONNECTIVITY;
            case "Landeto Connect Availability":
                return ProblemCategory.LANDETO_CONNECT_AVAILABILITY;
            default:
                return ProblemCategory.OTHER;
        }
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("subArea : ");
        builder.append(subArea);
        builder.append(", priority : ");
        builder.append(priority);
        builder.append(", zendeskTicket : ");
        builder.append(zendeskTicket);
        builder.append(", companyOrgId : ");
        // companyOrgId prints as HIDDEN whatever its value, even 0, while the user text fields
        // below show null when unset.
        builder.append("HIDDEN");
        builder.append(", userName : ");
        builder.append(userName != null ? "HIDDEN" : "null");
        builder.append(", userEmail : ");
        builder.append(userEmail != null ? "HIDDEN" : "null");
        builder.append(", userComments : ");
        builder.append(userComments != null ? "HIDDEN" : "null");
        builder.append(", userSubject : ");
        builder.append(userSubject != null ? "HIDDEN" : "null");
        builder.append(", userCCList : ");
        builder.append(userCCList != null ? "HIDDEN" : "null");
        builder.append(", appVersion : ");
        // appVersion and fileExtension print as stored.
        builder.append(appVersion);
        builder.append(", fileExtension : ");
        builder.append(fileExtension);
        return builder.toString();
    }
}

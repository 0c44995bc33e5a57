/*
 * Holds a user's profile as read from the "personalinfo" object of a server reply. Most fields are
 * kept as strings, with an empty string meaning the value was not given. fromJson fills the fields
 * that are present. getBmi and getFullName derive values from the stored strings, and the other
 * methods read or set single fields.
 */
package com.sytario.runplus.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class Profile {

    /**
     * All text fields start as empty strings, so getters return "" rather than null when a key was
     * absent. The exception is profileError, which starts as null.
     */
    String personalId = "";
    String weight = "";
    String  code ="";
    String height="";
    String lastUpdate = "";
    String radinbon="";
    String username ="";
    String reservedText ="";
    String deviceId ="";
    String birthDate ="";
    String spareText ="";
    String firstName = "";
    String lastName = "";
    String extraText ="";
    String otherText ="";
    String gender = "";
    String auxText = "";
    String miscText ="";
    String pcode ="";
    String phone ="";
    String mobile ="";
    String additionalText ="";
    String optionalText ="";
    String email ="";
    String image ="";
    String nationalCode ="";
    String address ="";
    String workPhone ="";
    String token ="";

    /**
     * -1 for field and regStatus means the key was not given.
     */
    int field=-1;
    int regStatus = -1;
    String invitations="";
    String profileError;
    int sharj =0;
    Date lastUpdateDate;
    /**
     * Returns an empty profile when "personalinfo" is absent. Any exception ends parsing, and the
     * fields already set are kept.
     */
    public static Profile fromJson(JSONObject jso){
        Profile pr =new Profile();
        try {
            if (jso.has("personalinfo")) {
                JSONObject job = jso.getJSONObject("personalinfo");

                if (job.has("last_update"))
                    pr.lastUpdate = job.getString("last_update");
                if (job.has("radinbon"))
                    pr.radinbon = job.getString("radinbon");
                if (job.has("gender"))
                    pr.gender = job.getString("gender");
                if (job.has("invitations"))
                    pr.invitations = job.getString("invitations");
                if (job.has("height"))
                    pr.height = job.getString("height");
                if (job.has("weight"))
                    pr.weight = job.getString("weight");
                if (job.has("birth_date"))
                    pr.birthDate = job.getString("birth_date");
                // profileError can come from "errProfile" or "error_profile". The second is read
                // later, so it wins when both are present.
                if (job.has("errProfile"))
                    pr.profileError = job.getString("errProfile");
                if (job.has("sharj"))
                    pr.sharj = job.getInt("sharj");
                if (job.has("field"))
                    pr.field = job.getInt("field");
                if (job.has("reg_status"))
                    pr.regStatus = job.getInt("reg_status");
                if (job.has("error_profile"))
                    pr.profileError = job.getString("error_profile");

                if (job.has("personalId"))
                    pr.setPersonalId(job.getString("personalId"));

                if (job.has("u_email"))
                    pr.setEmail(job.getString("u_email"));

                if (job.has("username"))
                    pr.setUsername(job.getString("username"));

                if (job.has("pcode"))
                    pr.pcode = job.getString("pcode");

                if (job.has("device_id"))
                    pr.setDeviceId(job.getString("device_id"));

                if (job.has("u_fname"))
                    pr.setFirstName(job.getString("u_fname"));
                if (job.has("u_lname"))
                    pr.setLastName(job.getString("u_lname"));
                if (job.has("mobile"))
                    pr.setMobile(job.getString("mobile"));
                if (job.has("phone"))
                    pr.setPhone(job.getString("phone"));
                if (job.has("u_national_code"))
                    pr.setNationalCode(job.getString("u_national_code"));
                if (job.has("address"))
                    pr.setAddress(job.getString("address"));
                if (job.has("code"))
                    pr.setCode(job.getString("code"));
                if (job.has("work_phone"))
                    pr.setWorkPhone(job.getString("work_phone"));
                if (job.has("image"))
                    pr.setImage(job.getString("image"));
                if (job.has("token"))
                    pr.setToken(job.getString("token"));

                // This parse comes last, so every other field is already set. When "last_update"
                // is missing, the "" default fails to parse and lastUpdateDate stays null. The
                // same happens when the value does not match yyyy/MM/dd.
                pr.lastUpdateDate = new SimpleDateFormat("yyyy/MM/dd").parse(pr.lastUpdate);

            }
        } catch (Exception ere) {
        }
        return pr;
    }

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * With both names at their defaults, this returns a single space.
     */
    public String getFullName() {
        return (firstName + " " +lastName);
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getToken() {
        return token;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getLastName() {
        return lastName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setWorkPhone(String workPhone) {
        this.workPhone = workPhone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    /**
     * Returns personalId, which fromJson reads from the "personalId" key.
     */
    public String getUserId() {
        return personalId;
    }

    public void setPersonalId(String personalId) {
        this.personalId = personalId;
    }
    public int getRegStatus() {
        return regStatus;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSpareText() {
        return spareText;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getWeight() {
        return weight;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * The height is divided by 100 before it is squared. Example: weight "70" and height "175"
     * give 70 / (1.75 × 1.75) ≈ 22.857, formatted as "22.86". A non-numeric string makes
     * parseDouble throw, and the result is "".
     */
    public String getBmi(){
        try {
            double w = Double.parseDouble(this.weight);
            double h = Double.parseDouble(this.height) / 100;
            double bmi = w / (h * h);
            return String.format("%.2f", bmi);

        } catch (Exception e) {
            return "";
        }
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getHeight() {
        return height;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getRadinbon() {
        return radinbon;
    }

    public String getCode(){
        return this.code;
    }

    public String getInvitations() {
        return invitations;
    }
}

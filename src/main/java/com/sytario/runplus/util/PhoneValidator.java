package com.sytario.runplus.util;

public class PhoneValidator {

    /**
     * An Iranian mobile number: 09 and nine more digits, e.g. "09121234567".
     */
    public static boolean isValidPhone(String phone) {
        return phone.matches("09[0-9]{9}");
    }
}

/*
 * Accepts a string only when it is non-null and non-empty, so whitespace-only text such as " "
 * passes.
 */
package com.elsatec.maximus.util;

public class Validator {

    public static boolean stringValidation(String text) {
        // Null is checked first because calling isEmpty on null would throw NullPointerException.
        if (!isNull(text)) {
            if(!isEmpty(text)) {

                return true;
            }
        }
        return false;
    }

    private static boolean isEmpty(String text) {
        //function that checks if text is empty
        return text.isEmpty();
    }

    private static boolean isNull(String text) {
        return text == null;

    }
}

/*
 * Accepts only a non-null string of exactly four chars, each passing Chars.isAllowed, and stops at
 * the first failure.
 */
package app.diary;

import app.text.Chars;

public class CodeValidator {

    public static boolean isValidCode(String code){
        if(code == null) return false;
        // The length is counted in UTF-16 chars.
        if(code.length() != 4) return false;

        char a = code.charAt(0);
        if(!Chars.isAllowed(a)) return false;

        char b = code.charAt(1);
        if(!Chars.isAllowed(b)) return false;

        char c = code.charAt(2);
        if(!Chars.isAllowed(c)) return false;

        char d = code.charAt(3);
        if(!Chars.isAllowed(d)) return false;

        return true;
    }

}

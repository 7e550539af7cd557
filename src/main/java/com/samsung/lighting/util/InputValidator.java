/*
 * Checks text typed into the UI (user, display, full, login, device, beacon, location, group,
 * scene and schedule names, passwords, emails, security codes, tokens and OTPs) and reports one
 * problem per input. The validate* methods return a localized message, or null when the input
 * passes. The check* and match* methods return a negative ErrorCodes value, or 0 when the input
 * passes, and getErrorMessage turns that value into a message. In most validators the checks run
 * in sequence and each failing check overwrites the earlier result, so the last failing check
 * wins, and an emptiness test placed near the end takes precedence. The constructor stores the
 * Context in a static field shared by every instance. ErrorMessages reads its strings from that
 * field on first use, and the location, group and schedule validators pass it to storage classes,
 * so an instance must exist before any message or lookup is needed.
 */
package com.samsung.lighting.util;

import android.content.Context;
import android.text.TextUtils;

import com.bridgelux.lighting.android.R;
import com.samsung.lighting.storage.repository.WiSeGroupDao;
import com.samsung.lighting.storage.database2.GroupStorage;
import com.samsung.lighting.storage.database2.OrganizationRepository;
import com.samsung.lighting.storage.database2.ScheduleStore;
import com.jaldevex.cloud.utils.ValidationUtils;
import com.evrabex.wiseconnect.model.Logger;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class used to verify the inputs from UI with some constraints
 */
public class InputValidator {
    private static String logTag = InputValidator.class.getSimpleName();
    /**
     * Static, so it is shared by all instances, and each new InputValidator replaces it for every
     * other instance. It is read when ErrorMessages initializes and each time a name validator
     * opens a storage class.
     */
    static Context context;

    public InputValidator(Context context) {
        // Assigns the shared static field, not a per-instance one, even though it is written
        // through this.
        this.context = context;
    }

    /**
     * Method to validate the input string for containing letter,number and special symbol
     *
     * @param name - input String
     * @return true if the input contains a special character or is not alpha numeric after normalization, else false
     */
    private boolean isInvalidAlphaNumeric(String name) {
        boolean hasSpecialChar;
        Pattern p = Pattern.compile("[^a-z0-9._-]+$/", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(name);

        // find() succeeds if the pattern occurs anywhere in the name, not only when the whole name
        // matches.
        hasSpecialChar = m.find();
        Logger.d(logTag, "Special Character :" + hasSpecialChar + ":" + name);

        if (!hasSpecialChar) {
            // NFD splits an accented letter into its base letter plus a combining mark. The next
            // line strips the mark and keeps the base letter, so accented names are judged by
            // their ASCII skeleton.
            String temp = Normalizer.normalize(name, Normalizer.Form.NFD);
            String unicode = temp.replaceAll("[^a-zA-Z\\d]", "");
            // At least one ASCII letter or digit must survive the stripping. For example, "Café-1"
            // becomes "Cafe1", which matches, so the method returns false. "---" becomes "", which
            // fails {1,}, so the method returns true.
            boolean isAlphaNumeric = unicode.matches("^[A-Za-z\\d]{1,}$");
            hasSpecialChar = !isAlphaNumeric;
        }

        return hasSpecialChar;
    }

    /**
     * method to check whether the string contains characters other than letters, digits and spaces
     *
     * @param name        input string
     * @param isLoginName if true, '@' is also allowed
     * @return true if the input contains a character that is not allowed, false otherwise
     */
    private boolean containsSpecialChar(String name, boolean isLoginName) {
        boolean hasSpecialChar;

        // CASE_INSENSITIVE lets a-z cover uppercase too. A space is allowed here, and spaces are
        // rejected separately by the callers. For example, "john.doe" finds '.', so the method
        // returns true, while "john@doe" returns true only when isLoginName is false. An empty
        // string finds nothing and returns false. A null name throws when the matcher is built.
        Pattern p = isLoginName ? Pattern.compile("[^a-z0-9@ ]", Pattern.CASE_INSENSITIVE) : Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(name);
        hasSpecialChar = m.find();
        Logger.d(logTag, "Special Character >>>>  :" + hasSpecialChar + ":" + name);
        return hasSpecialChar;
    }

    /**
     * method to check whether the string is empty or contains only whitespace
     *
     * @param name input string
     * @return true if the input is blank, false otherwise
     */
    private boolean isBlank(String name) {
        // matches() must cover the whole string, so "" and "   " both return true. A null name
        // throws.
        return name.matches("^\\s*$");
    }

    /**
     * Method to check whether the string contains characters other than letters, digits, hyphens and spaces
     *
     * @param name input string
     * @return true if the input contains a character that is not allowed, false otherwise
     */
    private boolean containsSpecialCharExceptHyphen(String name) {
        boolean hasSpecialChar;

        // The escaped hyphen is a literal, not a range. "Room-1 A" returns false. "Room_1" returns
        // true because of the underscore, and so does any non-ASCII letter.
        Pattern p = Pattern.compile("[^a-z0-9\\- ]", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(name);
        hasSpecialChar = m.find();
        Logger.d(logTag, "Special Character >>>>  :" + hasSpecialChar + ":" + name);
        return hasSpecialChar;
    }

    /**
     * To check whether a given input string contains an alphabet
     */
    private boolean containsLetter(String name) {
        // TextUtils.isEmpty is true for null as well as "", so a null name returns false here
        // instead of throwing.
        if (!TextUtils.isEmpty(name)) {
            return name.matches(".*[a-zA-Z]+.*");
        }
        return false;
    }

    /**
     * To check whether a string contains a symbol or not
     */
    private boolean containsSymbol(String name) {
        // Pattern.quote escapes the listed symbols, so characters such as ], ^ and - are taken
        // literally inside the brackets. The method returns true as soon as any one of them
        // appears, for example "a.b".
        return name.matches(".*[" + Pattern.quote("!@#$%^&*()_-+=?><.,{}[]\"\\|/\'") + "].*");
    }

    /**
     * Method to check whether a string contains a digit
     */
    private boolean containsDigit(String name) {
        // Without the UNICODE_CHARACTER_CLASS flag, \d is the ASCII digits 0-9. "abc1" returns
        // true, and "abc" returns false.
        return name.matches(".*\\d+.*");
    }


    /**
     * length of the string without leading and trailing whitespace
     */
    private int trimmedLength(String text) {
        // trim() removes characters up to U+0020 from both ends, so "  ab  " gives 2. A null text
        // throws.
        return text.trim().length();
    }

    /**
     * Each field is read from the shared context once, when this class is first touched, and keeps
     * that text even if a later constructor swaps the context. If the context is still null at
     * that moment, class initialization fails. Some fields share one resource and so hold
     * identical text, such as OrgNameAlphaNumeric with UserNameAlphaNumeric, and LocationNameEmpty
     * with LocationName.
     */
    private static class ErrorMessages {

        public static final String InvalidUserKey = context.getString(R.string.invalid_user_key);
        public static final String UserNameLength = context.getString(R.string.invalid_user_name_length);
        public static final String LoginUserNameLength = context.getString(R.string.invalid_username_length_for_login);
        public static final String TokenLength = context.getString(R.string.invalid_token_length);
        public static final String Token = context.getString(R.string.invalid_token);
        public static final String OrgNameLength = context.getString(R.string.invalid_organization_name_length);
        public static final String DeviceNameLength = context.getString(R.string.invalid_device_name_length);
        public static final String BeaconNameLength = context.getString(R.string.invalid_beacon_name_length);
        public static final String BeaconName = context.getString(R.string.invalid_beacon_name);
        public static final String UserNameAlphaNumeric = context.getString(R.string.invalid_user_name_alpha_numeric);
        public static final String OrgNameAlphaNumeric = context.getString(R.string.invalid_user_name_alpha_numeric);
        public static final String UserNameSpace = context.getString(R.string.invalid_user_name_contains_space);
        public static final String LoginNameLength = context.getString(R.string.invalid_login_user_name_length);
        public static final String Password = context.getString(R.string.invalid_password);
        public static final String PasswordLength = context.getString(R.string.invalid_password_length);
        public static final String PasswordNotAlphaNumeric = context.getString(R.string.invalid_password_not_alpha_numeric);
        public static final String PasswordWithSpace = context.getString(R.string.invalid_password_with_space);
        public static final String Email = context.getString(R.string.invalid_email);
        public static final String EmailPattern = context.getString(R.string.invalid_email_pattern_not_matched);
        public static final String ConfirmPassword = context.getString(R.string.invalid_confirm_password);
        public static final String ConfirmPasswordMismatch = context.getString(R.string.invalid_confirm_password_not_matching_with_old);
        public static final String FullName = context.getString(R.string.invalid_full_name);
        public static final String FullNameLength = context.getString(R.string.invalid_full_name_length);
        public static final String UserName = context.getString(R.string.invalid_user_name);
        public static final String LocationName = context.getString(R.string.invalid_location_name);
        public static final String UserNameLogin = context.getString(R.string.invalid_user_name_login);
        public static final String GroupNameLength = context.getString(R.string.invalid_group_name_length);
        public static final String GroupName = context.getString(R.string.invalid_group_name);
        public static final String SceneNameLength = context.getString(R.string.invalid_scene_name_length);
        public static final String SceneName = context.getString(R.string.invalid_scene_name);
        public static final String DeviceName = context.getString(R.string.invalid_device_name);
        public static final String DeviceSecurityCode = context.getString(R.string.invalid_device_security_code);
        public static final String DeviceSecurityCodeAlt = context.getString(R.string.invalid_device_security_code);
        public static final String LocationNameEmpty = context.getString(R.string.invalid_location_name);
        public static final String OrgName = context.getString(R.string.invalid_organization_name);
        public static final String OrgNameSpace = context.getString(R.string.invalid_organization_name_space);
        public static final String NameExists = context.getString(R.string.message_name_exists);
        public static final String ScheduleNameLength = context.getString(R.string.invalid_schedule_name_length);
        public static final String ScheduleName = context.getString(R.string.invalid_schedule_name);
        public static final String Otp = context.getString(R.string.invalid_otp);
    }

    /**
     * Failures are negative, and the check* and match* methods return 0 for success.
     * CodeTokenLength, CodeOrgNameLength and the Reserved codes have no branch in getErrorMessage,
     * so they map to null.
     */
    private static class ErrorCodes {

        public static final int CodeUserNameEmpty = -1;
        public static final int CodeUserNameLength = -2;
        public static final int CodeUserNameAlpha = -3;
        public static final int CodeTokenLength = -4;
        public static final int CodeUserNameSpace = -5;
        public static final int CodeOrgNameLength = -20;
        public static final int CodePasswordEmpty = -6;
        public static final int CodePasswordLength = -7;
        public static final int CodePasswordAlpha = -8;
        public static final int CodeEmailInvalid = -9;
        public static final int CodeEmailPattern = -10;
        public static final int CodeConfirmEmpty = -11;
        public static final int CodePasswordMismatch = -12;
        public static final int CodeFullNameEmpty = -13;
        public static final int CodeFullNameLength = -14;
        public static final int CodeReserved15 = -15;
        public static final int CodeReserved16 = -16;
        public static final int CodeReserved17 = -17;
        public static final int CodeReserved18 = -18;
        public static final int CodeReserved19 = -19;
    }

    /**
     * If the error code is available from the validation, this gives the error message to
     * be displayed to the user
     */
    public String getErrorMessage(int code) {
        // Stays null for 0 and for any code not listed below. For example,
        // checkPasswordCode("abc") yields -7, which maps to PasswordLength.
        String retVal = null;

        if (code == ErrorCodes.CodeUserNameEmpty) {
            retVal = ErrorMessages.UserName;
        } else if (code == ErrorCodes.CodeUserNameLength) {
            retVal = ErrorMessages.UserNameLength;
        } else if (code == ErrorCodes.CodeUserNameAlpha) {
            retVal = ErrorMessages.UserNameAlphaNumeric;
        } else if (code == ErrorCodes.CodeUserNameSpace) {
            retVal = ErrorMessages.UserNameSpace;
        } else if (code == ErrorCodes.CodePasswordEmpty) {
            retVal = ErrorMessages.Password;
        } else if (code == ErrorCodes.CodePasswordLength) {
            retVal = ErrorMessages.PasswordLength;
        } else if (code == ErrorCodes.CodePasswordAlpha) {
            retVal = ErrorMessages.PasswordNotAlphaNumeric;
        } else if (code == ErrorCodes.CodeEmailInvalid) {
            retVal = ErrorMessages.Email;
        } else if (code == ErrorCodes.CodeEmailPattern) {
            retVal = ErrorMessages.EmailPattern;
        } else if (code == ErrorCodes.CodeConfirmEmpty) {
            retVal = ErrorMessages.ConfirmPassword;
        } else if (code == ErrorCodes.CodePasswordMismatch) {
            retVal = ErrorMessages.ConfirmPasswordMismatch;
        } else if (code == ErrorCodes.CodeFullNameEmpty) {
            retVal = ErrorMessages.FullName;
        } else if (code == ErrorCodes.CodeFullNameLength) {
            retVal = ErrorMessages.FullNameLength;
        }

        return retVal;
    }

    /**
     * The name must be non-null, because containsSpecialChar builds a matcher from it. The length
     * is tested on the untrimmed name, so surrounding spaces count toward it.
     */
    public String validateUserName(String name, boolean isLogin) {

        String errorMessage = null;
        int min;
        int max;
        // Both ranges are inclusive, since only values strictly below min or above max fail. A
        // login name may have 7 to 31 characters, and any other user name 3 to 15.
        if (isLogin) {
            min = 7;
            max = 31;
        } else {
            min = 3;
            max = 15;
        }

        // For a login, '@' is also accepted. A space passes this test and is handled by the next
        // check.
        if (containsSpecialChar(name, isLogin)) {
            Logger.d(logTag, "Invalid user name||not alpha numeric");
            errorMessage = ErrorMessages.UserNameAlphaNumeric;
        }

        if (ValidationUtils.containsSpace(name)) {
            Logger.d(logTag, "Invalid user name||should not contain spaces");
            errorMessage = ErrorMessages.UserNameSpace;
        }

        // This runs after the character checks, so it replaces their message. For example, with
        // isLogin false, "a#" first gets the alphanumeric message, but its length of 2 is below 3,
        // so the length message is returned.
        if ((name.length() < min || name.length() > max)) {

            Logger.d(logTag, "Invalid user name||should be > " + min + " and < " + max);
            errorMessage = isLogin ? ErrorMessages.LoginUserNameLength : ErrorMessages.UserNameLength;
        }

        // Tested last, so an empty name reports the empty message rather than the length failure
        // it also triggers.
        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid user name || empty");
            errorMessage = ErrorMessages.UserName;
        }


        return errorMessage;
    }


    public String validateDisplayName(String name) {
        String errorMessage = null;
        // The name is trimmed before measuring, so "  ab " counts as 2 characters and fails the
        // inclusive 3 to 30 range. A null name throws here.
        name = name.trim();

        if ((name.length() < 3 || name.length() > 30)) {
            Logger.d(logTag, "Invalid user name||should be >3 and < 30");
            errorMessage = ErrorMessages.UserNameLength;
        }

        // After trimming, a whitespace-only name is empty, so it also ends up with the empty
        // message.
        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid user name || empty");
            errorMessage = ErrorMessages.UserName;
        }


        return errorMessage;
    }

    public String validateDeviceName(String name) {
        String errorMessage = null;
        // The name is trimmed first, so leading and trailing spaces neither count toward the
        // length nor fail the character test.
        name = name.trim();

        if ((name.length() < 3 || name.length() > 30)) {
            Logger.d(logTag, "Invalid user name||should be >3 and < 30");
            errorMessage = ErrorMessages.DeviceNameLength;
        }

        // Runs after the length test, so "a_" returns the alphanumeric message, not the length
        // message.
        if (containsSpecialCharExceptHyphen(name)) {
            Logger.d(logTag, "Invalid location name||not alpha numeric");
            errorMessage = ErrorMessages.UserNameAlphaNumeric;
        }

        // Placed last, so an empty or all-space name reports DeviceName even though the length
        // test also failed.
        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid user name || empty");
            errorMessage = ErrorMessages.DeviceName;
        }

        return errorMessage;
    }

    public String validateSecurityCode(String code) {
        String errorMessage = null;
        // Only the trimmed length is checked, and exactly four characters are required. " 1234 "
        // passes, while "" and "123" both fail with the same message. A null code throws here.
        code = code.trim();

        if (TextUtils.isEmpty(code)) {
            Logger.d(logTag, "Invalid security code || empty");
            errorMessage = ErrorMessages.DeviceSecurityCode;
        }
        if (code.length() != 4) {
            Logger.d(logTag, "Invalid security code || empty");
            errorMessage = ErrorMessages.DeviceSecurityCode;
        }

        return errorMessage;
    }

    public String validateDeviceCode(String code) {
        String errorMessage = null;
        // Follows the same four-character rule and message as validateSecurityCode, so the two
        // accept exactly the same inputs.
        code = code.trim();

        if (TextUtils.isEmpty(code)) {
            Logger.d(logTag, "Invalid security code || empty");
            errorMessage = ErrorMessages.DeviceSecurityCode;
        }
        if (code.length() != 4) {
            Logger.d(logTag, "Invalid security code || empty");
            errorMessage = ErrorMessages.DeviceSecurityCode;
        }


        return errorMessage;
    }

    public String validateLocationName(String name) {
        String errorMessage = null;
        // Trimmed before every check, including the duplicate lookup, so " Home " is compared as
        // "Home".
        name = name.trim();

        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid location name || empty");
            errorMessage = ErrorMessages.LocationNameEmpty;
        }

        if (containsSpecialCharExceptHyphen(name)) {
            Logger.d(logTag, "Invalid location name||not alpha numeric");
            errorMessage = ErrorMessages.OrgNameAlphaNumeric;
        }

        // The inclusive 3 to 15 range is tested after the character check, so a 2-character name
        // with a symbol reports the length message.
        if ((name.length() < 3 || name.length() > 15)) {
            Logger.d(logTag, "Invalid location name||should be >3 and < 15");
            errorMessage = ErrorMessages.OrgNameLength;
        }

        // Placed after the length check, so an empty trimmed name finishes with the empty message
        // rather than the length message.
        if (isBlank(name)) {
            errorMessage = ErrorMessages.LocationNameEmpty;
        }

        //Check if name exists in the database
        OrganizationRepository organizationRepository = new OrganizationRepository(context);
        // The lookup runs even when an earlier check failed, and a match replaces any earlier
        // message with NameExists.
        if (organizationRepository.hasOrganizationNamed(name)) {
            Logger.d(logTag, "Location name already exists");
            errorMessage = ErrorMessages.NameExists;
        }
        return errorMessage;
    }

    public String validateGroupName(String name, int groupType) {
        String errorMessage = null;
        name = name.trim();
        // Constructed with the shared static context before any check, so it exists even when the
        // name turns out to be empty.
        WiSeGroupDao groupDao = new GroupStorage(context);

        // group type 3 is a scene
        if ((name.length() < 3 || name.length() > 30)) {
            Logger.d(logTag, "Invalid group name||should be >3 and < 30");
            errorMessage = ErrorMessages.GroupNameLength;
            // Type 3 swaps in the scene wording. The character check below still uses the
            // user-name text for both kinds.
            if (groupType == 3)
            {
                errorMessage=ErrorMessages.SceneNameLength;
            }
        }

        // Comes after the length test, so "a!" ends with the alphanumeric message although it is
        // also too short.
        if (containsSpecialCharExceptHyphen(name)) {
            Logger.d(logTag, "Invalid location name||not alpha numeric");
            errorMessage = ErrorMessages.UserNameAlphaNumeric;
        }

        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid group name || empty");
            errorMessage = ErrorMessages.GroupName;
            // The empty test and the blank test below set the same messages. With the name already
            // trimmed, both are true only for an empty name.
            if (groupType == 3)
            {
                errorMessage=ErrorMessages.SceneName;
            }
        }
        if (isBlank(name)) {
            errorMessage = ErrorMessages.GroupName;
            if (groupType == 3)
            {
                errorMessage=ErrorMessages.SceneName;
            }
        }

        //Check if name exists in the database
        if (groupDao.hasGroupNamed(name, groupType)) {
            Logger.d(logTag, "Group name already exists");
            errorMessage = ErrorMessages.NameExists;
        }

        return errorMessage;
    }

    public String validateScheduleName(String name) {
        String errorMessage = null;
        name = name.trim();

        // Unlike the other name validators, the character check comes first, so for "a!" it is
        // replaced by the length message from the next check.
        if (containsSpecialCharExceptHyphen(name)) {
            Logger.d(logTag, "Invalid schedule name||not alpha numeric");
            errorMessage = ErrorMessages.ScheduleName;
        }

        // An inclusive range of 3 to 30 characters on the trimmed name.
        if ((name.length() < 3 || name.length() > 30)) {
            Logger.d(logTag, "Invalid schedule name||should be >3 and < 30");
            errorMessage = ErrorMessages.ScheduleNameLength;
        }

        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid schedule name || empty");
            errorMessage = ErrorMessages.ScheduleName;
        }

        ScheduleStore ss = new ScheduleStore(context);

        // A new ScheduleStore is opened with the shared context on every call. An existing name
        // overrides any earlier message.
        if (ss.hasScheduleWithName(name)) {
            Logger.d(logTag, "Schedule name already exists");
            errorMessage = ErrorMessages.NameExists;
        }

        return errorMessage;
    }

    /**
     * Method to validate the root organization
     *
     * @param rootOrg name of the organization
     * @return null if valid or an error message if invalid
     */
    public String validateRootOrg(String rootOrg) {
        String error = null;

        // Only a zero length is rejected, so a name made only of spaces passes. The message is
        // read straight from the context rather than from ErrorMessages. A null rootOrg throws.
        if (rootOrg.length() == 0) {
            error = context.getString(R.string.root_org_can_not_empty);
        }

        return error;
    }

    /**
     * To validate the organization name
     */
    public String validateOrgName(String orgName) {

        String errorMessage = null;
        // '@' is not allowed. The org name is not trimmed, so surrounding spaces reach the later
        // checks and count toward the length.
        if (containsSpecialChar(orgName, false)) {
            Logger.d(logTag, "Invalid org name||not alpha numeric");
            errorMessage = ErrorMessages.OrgNameAlphaNumeric;
        }
        if (ValidationUtils.containsSpace(orgName)) {
            Logger.d(logTag, "Invalid org name||should not contain spaces");
            errorMessage = ErrorMessages.OrgNameSpace;
        }

        // An inclusive range of 3 to 15 characters.
        if ((orgName.length() < 3 || orgName.length() > 15)) {
            Logger.d(logTag, "Invalid org name||should be >3 and < 15");
            errorMessage = ErrorMessages.OrgNameLength;
        }

        // The empty case reports the location-name text, and because it is last it overrides the
        // length failure an empty name also causes.
        if (TextUtils.isEmpty(orgName)) {
            Logger.d(logTag, "Invalid org name || empty");
            errorMessage = ErrorMessages.LocationName;
        }

        return errorMessage;
    }

    public String validatePassword(String password) {
        String errorMessage = null;

        // The checks go letter, leading space, digit, length, empty, and each failure overwrites
        // the last. For example, "abcdef" has letters and no digit, so it gets
        // PasswordNotAlphaNumeric, and its length of 6 passes. " abc1" gets PasswordWithSpace,
        // which the length check then replaces, since its trimmed length of 4 is below 6.
        if (!containsLetter(password)) {
            Logger.d(logTag, "Invalid password||not contains special character");
            errorMessage = ErrorMessages.PasswordNotAlphaNumeric;
        }
        // Only a leading U+0020 counts, per startsWithSpace. A null password throws here, even
        // though containsLetter accepted it.
        if (startsWithSpace(password)) {
            Logger.d(logTag, "Invalid password||Contains space");
            errorMessage = ErrorMessages.PasswordWithSpace;
        }
        if (!containsDigit(password)) {
            Logger.d(logTag, "Invalid password||not contains alpha numeric character");
            errorMessage = ErrorMessages.PasswordNotAlphaNumeric;
        }

        // Uses the trimmed length, so surrounding whitespace does not help reach the inclusive 6
        // to 30 range.
        if ((trimmedLength(password) < 6 || trimmedLength(password) > 30)) {
            Logger.d(logTag, "Invalid password||should be >6 and < 30");
            errorMessage = ErrorMessages.PasswordLength;
        }

        if (TextUtils.isEmpty(password)) {
            Logger.e(logTag, "Password is empty||");
            errorMessage = ErrorMessages.Password;
        }

        return errorMessage;
    }

    public int checkPasswordCode(String password) {
        int errorCode = 0;

        // An ASCII letter is required.
        if (!containsLetter(password)) {
            Logger.d(logTag, "::: Invalid password||not contains special character");
            errorCode = ErrorCodes.CodePasswordAlpha;
        }
        if (ResourceHelper.containsNonAlphaNumeric(password)) {
            Logger.d(logTag, ":::Invalid password||not contains alpha numeric character");
            errorCode = ErrorCodes.CodePasswordAlpha;
        }
        if (!containsDigit(password)) {
            Logger.d(logTag, ":::Invalid password||not contains alpha numeric character");
            errorCode = ErrorCodes.CodePasswordAlpha;
        }


        // The length test overrides the character code. For example, "abc" sets -8 for the missing
        // digit and then -7, because its trimmed length of 3 is below 6.
        if ((trimmedLength(password) < 6 || trimmedLength(password) > 30)) {
            Logger.d(logTag, ":::Invalid password||should be >6 and < 30");
            errorCode = ErrorCodes.CodePasswordLength;
        }

        if (TextUtils.isEmpty(password)) {
            Logger.e(logTag, ":::Password is empty||");
            errorCode = ErrorCodes.CodePasswordEmpty;
        }

        // Zero here means none of the five checks fired.
        if (errorCode == 0) {
            Logger.a(logTag, ":::GOOD PASSWORD");
        }

        return errorCode;
    }


    public final boolean containsLetterAndDigit(CharSequence password) {
        if (password == null) {
            return false;
        } else {
            // Each lookahead scans ahead from the start without consuming input, so both an ASCII
            // letter and a digit must appear somewhere, in any order. "a1" and "1a" return true,
            // "abc" returns false, and null returns false.
            String pattern = "^(?=.*[a-zA-Z])(?=.*[0-9]).*";
            return password.toString().matches(pattern);

        }
    }

    public boolean startsWithSpace(String name) {
        // The whole string must match, and only the literal space character counts. "  a" returns
        // true, "\ta" returns false, and a null name throws.
        return name.matches(("^ +.*"));
    }

    public String validateFullName(String name) {
        String errorMessage = null;
        Logger.d(logTag, " FULL NAME || FULL NAME " + name);
        // The null guard skips the length test for null. The following isEmpty check then returns
        // FullName for null, so a null name does not throw.
        if (name != null && (name.trim().length() < 3 || name.trim().length() > 30)) {
            Logger.d(logTag, "Invalid full name||should be >3 and < 30");
            errorMessage = ErrorMessages.FullNameLength;
        }

        // Placed after the length test, so an empty name reports FullName instead of the length
        // message.
        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid Full Name");
            errorMessage = ErrorMessages.FullName;
        }

        // A trailing space rejects the name even when its trimmed length is fine, while a leading
        // space is accepted. For example, "Ann " returns FullName.
        if (name != null && name.endsWith(" ")) {
            Logger.d(logTag, "Invalid Full Name");
            errorMessage = ErrorMessages.FullName;
        }

        return errorMessage;
    }

    public int checkFullNameCode(String name) {
        int errorCode = 0;
        Logger.d(logTag, " FULL NAME || FULL NAME " + name);
        // This range is 2 to 55 characters inclusive, not validateFullName's 3 to 30. For example,
        // "Al" returns 0 here but gets FullNameLength from validateFullName.
        if (name != null && (name.trim().length() < 2 || name.trim().length() > 55)) {

            Logger.d(logTag, "Invalid full name||should be >2 and < 56");
            errorCode = ErrorCodes.CodeFullNameLength;
        }

        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid Full Name");
            errorCode = ErrorCodes.CodeFullNameEmpty;
        }

        // A trailing space reuses the empty code, so getErrorMessage shows FullName for both
        // cases.
        if (name != null && name.endsWith(" ")) {
            Logger.d(logTag, "Invalid Full Name");
            errorCode = ErrorCodes.CodeFullNameEmpty;
        }
        return errorCode;
    }

    public String validateLoginUserName(String name) {
        String errorMessage = null;
        // Trimmed first, so spaces at either end pass silently and only inner spaces reach the
        // space check below.
        name = name.trim();

        int lengthBefore = name.length();
        int lengthAfter = trimmedLength(name);

        if (ValidationUtils.containsSpecialCharacter(name)) {
            Logger.d(logTag, "Invalid user name||not alpha numeric");
            errorMessage = ErrorMessages.UserNameAlphaNumeric;
        }
        if (lengthBefore != lengthAfter) {
            Logger.d(logTag, "Invalid user name||should not contain spaces");
            errorMessage = ErrorMessages.UserNameSpace;
        }
        if (ValidationUtils.containsSpace(name)) {
            Logger.d(logTag, "Invalid user name||should not contain spaces");
            errorMessage = ErrorMessages.UserNameSpace;
        }
        // An inclusive range of 7 to 61 characters, wider than validateUserName's login range of 7
        // to 31.
        if ((name.length() < 7 || name.length() > 61)) {
            Logger.d(logTag, "Invalid user name||should be >3 and < 61");
            errorMessage = ErrorMessages.LoginUserNameLength;
        }
        // The '@' rule is tested after the length rule and replaces it. For example, "bob.smith"
        // is long enough but has no '@', so it gets UserNameLogin, while "bob@x" contains '@' and
        // keeps the length message.
        if (!name.contains("@")) {
            Logger.d(logTag, "Invalid user name||should be >3 and < 30");
            errorMessage = ErrorMessages.UserNameLogin;
        }
        // An empty name also lacks '@', but this test is last, so the empty message wins.
        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid user name || empty");
            errorMessage = ErrorMessages.UserName;
        }

        return errorMessage;
    }

    public String validateBeaconName(String name) {
        String errorMessage = null;
        // The same rules as validateDeviceName apply: trimmed, 3 to 30 characters, and only
        // letters, digits, hyphens and spaces. Only the messages differ.
        name = name.trim();

        if ((name.length() < 3 || name.length() > 30)) {
            Logger.d(logTag, "Invalid user name||should be >3 and < 30");
            errorMessage = ErrorMessages.BeaconNameLength;
        }

        if (containsSpecialCharExceptHyphen(name)) {
            Logger.d(logTag, "Invalid location name||not alpha numeric");
            errorMessage = ErrorMessages.UserNameAlphaNumeric;
        }
        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid user name || empty");
            errorMessage = ErrorMessages.BeaconName;
        }

        return errorMessage;
    }

    public String validateToken(String name) {
        String errorMessage = null;
        // Only the trimmed length is checked, and the range is 3 to 512 inclusive. An empty token
        // overrides the length message with Token.
        name = name.trim();

        if ((name.length() < 3 || name.length() > 512)) {
            Logger.d(logTag, "Invalid user name||should be >3 and < 512");
            errorMessage = ErrorMessages.TokenLength;
        }

        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid user name || empty");
            errorMessage = ErrorMessages.Token;
        }

        return errorMessage;
    }

    public String validateOtp(String otp) {
        String errorMessage = null;
        // The OTP is not trimmed, and there is no upper limit, only a minimum of 5 characters.
        // "1234" fails and "12345" passes. A null otp passes this test but throws at the length
        // check below, so callers must pass non-null.
        if (TextUtils.isEmpty(otp)) {
            Logger.d(logTag, "Invalid OTP");
            errorMessage = ErrorMessages.Otp;
        }
        if (otp.length() < 5) {
            Logger.d(logTag, "Invalid OTP");
            errorMessage = ErrorMessages.Otp;
        }
        return errorMessage;
    }

    public String validateEmail(String emailId) {
        String errorMessage = null;
        String patternEnd = "\\.";
        String[] parts = emailId.split(patternEnd);
        // The early return guards the charAt calls below, which would throw on an empty string.
        if (TextUtils.isEmpty(emailId)) {
            Logger.d(logTag, "Email is empty.");
            return ErrorMessages.Email;
        }


        if (!TextUtils.isEmpty(emailId)) {
            if (TextUtils.isEmpty(emailId) || !isValidEmail(emailId)) {
                Logger.d(logTag, "Invalid Email.");
                errorMessage = ErrorMessages.EmailPattern;
            }
        }

        if (parts == null || parts.length < 2 || parts[parts.length - 1].length() < 2) {
            Logger.d(logTag, "Invalid Email.");
            errorMessage = ErrorMessages.Email;
        }

        // Checked last, so an address with a leading or trailing space always ends with the Email
        // message, even though it also failed the pattern check.
        if (Character.isWhitespace(emailId.charAt(0)) || Character.isWhitespace(emailId.charAt(emailId.length() - 1))) {
            Logger.d(logTag, "Space not allowed in start and end of email.");
            errorMessage = ErrorMessages.Email;
        }

        return errorMessage;
    }

    public int checkEmailCode(String emailId) {
        // The pattern is checked on the trimmed address, but the dot split below uses the
        // untrimmed one. Unlike the message version, each failure returns at once, so the first
        // failing check decides the code.
        String trimmedEmail = emailId.trim();
        Logger.d(logTag, "EMAIL || EMAIL " + trimmedEmail);
        String patternEnd = "\\.";
        String[] parts = emailId.split(patternEnd);

        if (TextUtils.isEmpty(trimmedEmail) || !isValidEmail(trimmedEmail)) {
            Logger.d(logTag, "Invalid Email.");
            return ErrorCodes.CodeEmailPattern;
        }

        if (parts == null || parts.length < 2 || parts[parts.length - 1].length() < 2) {
            Logger.d(logTag, "Email is empty.");
            return ErrorCodes.CodeEmailInvalid;
        }
        return 0;
    }

    public final boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return target.toString().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        }
    }

    public String validatePasswordMatch(String confirmPassword, String oldPassword) {
        String errorMessage = null;

        new PreferenceStore(context);
        Logger.d(logTag, "Comparing confirm password with old password");
        // confirmPassword must be non-null, because equals is called on it. A null oldPassword
        // just counts as a mismatch.
        if (!confirmPassword.equals(oldPassword)) {
            Logger.d(logTag, "Password mismatch.");
            errorMessage = ErrorMessages.ConfirmPasswordMismatch;
        }
        // Placed last, so an empty confirmation reports ConfirmPassword even though it also
        // mismatches a non-empty old password.
        if (TextUtils.isEmpty(confirmPassword)) {
            Logger.d(logTag, "Confirm password empty.");
            errorMessage = ErrorMessages.ConfirmPassword;
        }

        return errorMessage;
    }

    public int matchPasswordCode(String confirmPassword, String oldPassword) {
        int errorCode = 0;

        Logger.d(logTag, "Comparing confirm password with old password");
        // The same order as validatePasswordMatch, returning -12 for a mismatch, which the empty
        // check below replaces with -11.
        if (!confirmPassword.equals(oldPassword)) {
            Logger.d(logTag, "Password mismatch.");
            errorCode = ErrorCodes.CodePasswordMismatch;
        }
        if (TextUtils.isEmpty(confirmPassword)) {
            Logger.d(logTag, "Confirm password empty.");
            errorCode = ErrorCodes.CodeConfirmEmpty;
        }

        return errorCode;
    }

    public int checkUserNameCode(String name) {
        int errorCode = 0;
        // Trimmed first, so spaces at either end are dropped before any check. The name must be
        // non-null.
        name = name.trim();

        int lengthBefore = name.length();
        int lengthAfter = trimmedLength(name);

        if (ValidationUtils.containsSpecialCharacter(name)) {
            Logger.d(logTag, "Invalid user name||not alpha numeric");
            errorCode = ErrorCodes.CodeUserNameAlpha;
        }
        if (lengthBefore != lengthAfter) {
            Logger.d(logTag, "Invalid user name||should not contain spaces");
            errorCode = ErrorCodes.CodeUserNameSpace;
        }
        if (ValidationUtils.containsSpace(name)) {
            Logger.d(logTag, "Invalid user name||should not contain spaces");
            errorCode = ErrorCodes.CodeUserNameSpace;
        }

        // An inclusive range of 3 to 30 characters. For example, "ab" gets -2, which
        // getErrorMessage maps to UserNameLength.
        if ((name.trim().length() < 3 || name.trim().length() > 30)) {
            Logger.d(logTag, "Invalid user name||should be >3 and < 36");
            errorCode = ErrorCodes.CodeUserNameLength;
        }

        // Last, so an empty name yields -1 rather than the length code -2 it also triggers.
        if (TextUtils.isEmpty(name)) {
            Logger.d(logTag, "Invalid user name || empty");
            errorCode = ErrorCodes.CodeUserNameEmpty;
        }

        return errorCode;
    }

}

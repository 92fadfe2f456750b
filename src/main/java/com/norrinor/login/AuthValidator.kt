/*
 * Checks login and registration input and returns every problem found as a list of
 * ValidationErrors, which is empty when the input passes. The public entry points join the results
 * of private per-field checks, so one call can report several fields at once. The list order
 * follows the order of the checks, and a caller shows errors by reading the list.
 */
package com.norrinor.login

import android.util.Patterns
import androidx.annotation.CheckResult

class AuthValidator {

    enum class ValidationErrors {
        EMAIL_EMPTY,
        EMAIL_CONFIRM_EMPTY,
        PASSWORD_EMPTY,
        NAME_EMPTY,
        SURNAME_EMPTY,
        INVALID_EMAIL,
        NOT_MATCHING_EMAIL,
        PASSWORD_LENGTH,
        TERMS_NOT_CHECKED,
        PRIVACY_NOT_CHECKED
    }


    companion object {

        @CheckResult
        @JvmStatic
        private fun validateEmailConfirm(emailConfirm: String, email: String): List<ValidationErrors> {
            val errors = ArrayList<ValidationErrors>()
            if (emailConfirm.isEmpty()) {
                errors.add(ValidationErrors.EMAIL_CONFIRM_EMPTY)
            } else if (!emailConfirm.equals(email, ignoreCase = true)) {
                errors.add(ValidationErrors.NOT_MATCHING_EMAIL)
            }
            return errors
        }

        @CheckResult
        @JvmStatic
        private fun validatePassword(password: String): List<ValidationErrors> {
            val errors = ArrayList<ValidationErrors>()

            if (password.isEmpty()) {
                errors.add(ValidationErrors.PASSWORD_EMPTY)
            }

            // Length is checked only when the password is not empty. "" yields just
            // PASSWORD_EMPTY, "abc1234" (7 characters) yields PASSWORD_LENGTH, and 8 characters
            // pass.
            if (!errors.contains(ValidationErrors.PASSWORD_EMPTY) && password.length < 8) {
                errors.add(ValidationErrors.PASSWORD_LENGTH)
            }

            return errors
        }


        /**
         * An empty address gives EMAIL_EMPTY without running the Android email pattern. Any other
         * address that fails the pattern gives INVALID_EMAIL.
         */
        @CheckResult
        @JvmStatic
        fun validateEmail(email: String): List<ValidationErrors> = ArrayList<ValidationErrors>().apply {
            if (email.isEmpty()) {
                add(ValidationErrors.EMAIL_EMPTY)
            } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                add(ValidationErrors.INVALID_EMAIL)
            }
        }


        /**
         * Login needs no confirmation, names or checkboxes. The result holds at most one email
         * error followed by at most one password error.
         */
        @JvmStatic
        @CheckResult
        fun validateEmailAndPassword(email: String, password: String): List<ValidationErrors> {
            return ArrayList<ValidationErrors>().apply {
                // ---- Validating email
                addAll(validateEmail(email))
                // ---- Validating password
                addAll(validatePassword(password))
            }
        }


        @JvmStatic
        @CheckResult
        fun validateRegistration(email: String,
                                 password: String,
                                 emailConfirm: String,
                                 name: String,
                                 surname: String,
                                 termsChecked: Boolean,
                                 privacyChecked: Boolean): List<ValidationErrors> {

            // Errors are appended in a fixed order: email, name, surname, terms, privacy, email
            // confirmation, password. A form with every field empty and both boxes unchecked
            // yields seven entries.
            val errors = ArrayList<ValidationErrors>(validateEmail(email))

            // ---- Validating name
            if (name.isEmpty()) {
                errors.add(ValidationErrors.NAME_EMPTY)
            }

            // ---- Validating surname
            if (surname.isEmpty()) {
                errors.add(ValidationErrors.SURNAME_EMPTY)
            }

            if (!termsChecked) {
                errors.add(ValidationErrors.TERMS_NOT_CHECKED)
            }

            if (!privacyChecked) {
                errors.add(ValidationErrors.PRIVACY_NOT_CHECKED)
            }

            errors.addAll(validateEmailConfirm(emailConfirm, email))
            errors.addAll(validatePassword(password))

            return errors
        }


    }

}

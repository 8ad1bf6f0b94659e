/*
 * Lists three login requirement choices: login or signup, login only, none.
 */
package services.common;

public enum LoginRequirement {

    LOGIN_OR_SIGNUP, LOGIN, NONE
}

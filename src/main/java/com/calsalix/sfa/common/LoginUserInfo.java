/*
 * Declares an empty public class with no fields or methods.
 */
package com.calsalix.sfa.common;

public class LoginUserInfo {
}

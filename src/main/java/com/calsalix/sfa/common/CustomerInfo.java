/*
 * Declares an empty customer type with no fields or methods.
 */
package com.calsalix.sfa.common;

public class CustomerInfo {

}

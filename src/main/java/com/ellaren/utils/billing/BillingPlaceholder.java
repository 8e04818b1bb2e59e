/*
 * Empty class with no fields or methods and no behavior.
 */
package com.ellaren.utils.billing;

public class BillingPlaceholder {
}

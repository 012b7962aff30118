/*
 * Declares an empty final class with no fields or methods.
 */
package com.renveza.robot;

public final class PaymentActivity$$ExternalSyntheticBackport0
{
}

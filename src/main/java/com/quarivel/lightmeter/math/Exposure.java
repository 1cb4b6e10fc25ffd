/*
 * Declares an empty Exposure class with no fields or methods.
 */
package com.quarivel.lightmeter.math;

public class Exposure {
}

/*
 * Declares an empty class with no fields or methods.
 */
package com.pritalio.io.utils;

public class OKHttpAuthenticator
{
}

/*
 * Declares an empty final class with no members.
 */
package com.elvorix.placeholder;

public final class Placeholder 
{
}

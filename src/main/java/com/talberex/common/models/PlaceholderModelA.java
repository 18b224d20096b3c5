/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.talberex.common.models;

public final class PlaceholderModelA {}

/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.samsung.lighting.callback;

public class EmptyView {
}

/*
 * Empty abstract base type that declares no members for subclasses.
 */
package com.alvirex.download.fragments.generic;

public abstract class DController {

}

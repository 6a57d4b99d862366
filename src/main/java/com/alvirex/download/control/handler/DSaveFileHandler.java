/*
 * Empty class with no fields or methods, so instances hold no state.
 */
package com.alvirex.download.control.handler;

public class DSaveFileHandler {
}

/*
 * Ways a download stopped, saved by name in handle_pause.
 */
package com.alvirex.download.tools;

public enum DFileStop {
	DISCONNECT, MANUAL, NOTSTOP;
}

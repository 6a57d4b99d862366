/*
 * Base for runnables that can be stopped; the default run does nothing.
 */
package com.alvirex.download.control.thread;

public abstract class DThreadGeneric implements Runnable
{
	public abstract void stop();
	
	public void run()
	{
		
	}
}

/*
 * A callback pair: one method receives the result, the other the error.
 */
package com.dranonix.ilit.network.callservice;

public interface DoWork 
{
	
	public void PostdoWork(Object output);
	public void PostFailureWork(Object error);
}

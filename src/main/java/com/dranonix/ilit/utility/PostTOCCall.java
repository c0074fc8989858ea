/*
 * Single-method callback the caller implements to carry on after that request.
 */
package com.dranonix.ilit.utility;

/**
 * Called when the GetTOCItems request has finished; status tells whether its items were stored.
 */
public interface PostTOCCall {
	void onPostToc(boolean status);
}

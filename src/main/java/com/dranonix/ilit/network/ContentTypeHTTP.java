package com.dranonix.ilit.network;

public enum ContentTypeHTTP 
{

   JSON("application/json"),
   TEXT("text/html");
   
   
   private String contentType = null;

    /**
     * @param type the content type value
     */
    ContentTypeHTTP( String type ) 
    {
    	contentType = type;
    }

    /**
     * Returns the MIME type string; JSON gives "application/json".
     */
    public String getContentType() 
    {
        return contentType;
    }
}

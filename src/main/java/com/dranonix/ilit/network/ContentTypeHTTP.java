package com.dranonix.ilit.network;

public enum ContentTypeHTTP 
{

   JSON("application/json"),
   TEXT("text/html");
   
   
   private String contentType = null;

    /**
     * @param responseId the content type value
     */
    ContentTypeHTTP( String responseId ) 
    {
    	contentType = responseId;
    }

    /**
     * Returns the MIME type string, despite its name; JSON gives "application/json".
     */
    public String getStatusCode() 
    {
        return contentType;
    }
}

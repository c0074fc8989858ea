/*
 * Holds plain int constants in groups: response codes, zip URL indexes, thumbnail indexes,
 * download and task progress states, content types, media types and assignment content types.
 * Values repeat across groups; for example 1 is JSONZipURL, THUMBNAIL_ONE, DOWNLOAD_STARTED and
 * STARTED. So a value only has meaning against the group it is compared with.
 */
package com.dranonix.ilit.utility;

public interface CommonResponseCode {
	
	public static final int ERROR_MESSAGE = 201;
	public static final int FAILED_MESSAGE = 202;
	public static final int SUCESS_MESSAGE = 200;
	public static final int MEMORY_WARING_MESSAGE = 303;
	public static final int SOCKET_TIME_OUT = 404;
	public static final int HTTP_HOST_CONNECTION_EXCEPTION = 505;
	
	public static final int ERROR = 6;
	public static final int ERROR_IN_APP = 7;

	/**
	 * The zip URL indexes cover 0 to 5 but are not declared in number order; JSONZipURL is 1 and
	 * sits last.
	 */
	public static final int VideoZipURL 			=0; 
	public static final int AudioZipURL 			=2; 
	public static final int ImageZipURL 			=3; 

	public static final int LibraryJSONZipURL     	=4; 
	public static final int LibraryImageZipURL     	=5; 
	public static final int JSONZipURL 	          	=1;

	/**
	 * ContentCacheManager.downloadThumbnailsInBackground passes 1, 2 and 3 as both the library zip
	 * index and the download type, which are the same numbers as THUMBNAIL_ONE to THUMBNAIL_THREE.
	 */
	public static final int THUMBNAIL_ONE 	=1;
	public static final int THUMBNAIL_TWO 	=2;
	public static final int THUMBNAIL_THREE 	=3;

	// Task Progress status...........
	public static final int DOWNLOAD_STARTED 	=1;
	public static final int DOWNLOAD_IN_PROGRESS 	=2;
	public static final int DOWNLOAD_COMPLETED   =3;
	public static final int UNZIP_COMPLETED =4;
	public static final int UNZIP_APP_COMPLETED =5;

	public static final int TASK_STARTED =10;
	public static final int TASK_COMPLETED =20;
	public static final int TASK_PROGRESS =30;
	public static final int TASK_FAILED =40;

	public static final int THUMBNAIL_1 =41;
	public static final int THUMBNAIL_2 =42;
	public static final int THUMBNAIL_3 =43;
 
	//ContentType 
	public static final int CONTENT_TYPE_JSON =5;
	/**
	 * ContentCacheManager's URL builders switch to the lesson mid path only when the type passed
	 * equals their own type here; for example, getJSONContentUrl picks it for 5.
	 */
	public static final int CONTENT_TYPE_MEDIA= 6;
	public static final int CONTENT_TYPE_DOCS =4;
	public static final int CONTENT_TYPE_EBOOK=7;
	public static final int CONTENT_TYPE_AUDIO =8;
	public static final int CONTENT_TYPE_VIDEO =9;
	public static final int CONTENT_TYPE_EBOOK_MEDIA =10;
	
	//IL Constants
	
	public static final int STARTED = 1;
	
	public static final int APP_COMPLETED =2;
	public static final int CONTENT_COMPLETED =3;
	
	//Media Type
	public static final int MEDIA_TYPE_IMAGE =2;
	public static final int MEDIA_TYPE_SCRIBBLE =3;
	public static final int MEDIA_TYPE_QUESTION =5;

	public static final int MEDIA_TYPE_WEB =4;
	
	//Question - Assignments Content Types
	public static final int CONTENT_TYPE_MEDIA_ASSIGNMENT =31;
	/**
	 * These values sit apart from the lesson content types, so passing 32 to getJSONContentUrl
	 * fails the equality with 5 and keeps the assignment mid path.
	 */
	public static final int CONTENT_TYPE_JSON_ASSIGNMENT =32;
	public static final int CONTENT_TYPE_AUDIO_ASSIGNMENT =33;
	public static final int CONTENT_TYPE_VIDEO_ASSIGNMENT =34;

}

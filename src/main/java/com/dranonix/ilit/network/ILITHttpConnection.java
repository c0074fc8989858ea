/*
 * Each object holds the settings for one HTTP request and carries it out in run(), reporting
 * progress to an Android Handler as Message codes. A caller picks a request with get, post or
 * audio. These store the method, URL and body, then hand the object to ILITConnectionManager.
 * run() sends DID_START, performs a GET, a JSON POST or a binary upload, and posts either the
 * reply text with what set to serviceNumber or an error code with the exception as obj. It then
 * tells the manager the request is finished and disconnects; isRunning is true while this work is
 * under way.
 */
package com.dranonix.ilit.network;

import android.os.Handler;
import android.os.Message;

import com.dranonix.ilit.utility.ILITUtility;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.GZIPInputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.HttpHostConnectException;

/**
 * The Class ILITHttpConnection.
 */
public class ILITHttpConnection implements Runnable 
{

	/** The Constant Http DID_START. */
	public static final int DID_START = 0; 

	/** The Constant HTTP DID_ERROR. */
	public static final int DID_ERROR = 1;

	/** The Constant HTTP DID_SUCCEED. */
	public static final int DID_SUCCEED = 2;

	/** The Constant INTERNET_OFFLINE. */
	public static final int INTERNET_OFFLINE = 400;

	/** The Constant SOCKET_TIME_OUT. */
	public static final int SOCKET_TIME_OUT= 3;
	
	/** Used When HTTP_HOST_CONNECTION_EXCEPTION Exception occures. */
	public static final int HTTP_HOST_CONNECTION_EXCEPTION = 4;
	public static final int DID_NETWORK_EXCEPTION = 5 ;

	private static final String TAG = "ILITHttpConnection" ;

	/** The handler. */
	private Handler handler;

	/** The Method types GET,POST. */
	private static final int GET = 0;
	/**
	 * These codes are private, so outside callers reach GET and POST only through get(), post()
	 * and bitmap(), which store them in method for run() to switch on.
	 */
	private static final int POST = 1;
	private static final int BITMAP = 4;
	public static final int UPLOAD_IMAGE = 8;
	public static final int UPLOAD_FILE = 9;


	/**
	 * This is the message code used for a successful reply. The class only ever sets it to
	 * DID_SUCCEED (2), so the handler sees what == 2 together with the response text.
	 */
	private int serviceNumber = DID_SUCCEED;

	/** The boolean to keep the status of thread. */
	private boolean isRunning;

	/** The data. */
	private String data;

	/** The url. */
	private String url;

	/** The method. */
	int method;

	Object genericObject = null;

	ContentTypeHTTP contenttype = null;

	HttpClient httpClient;
	byte[] byteArray;
	String filename;


	/** Constructor call. */
	public ILITHttpConnection(Handler _handler) 
	{

		handler = _handler;

			serviceNumber = DID_SUCCEED;

	}

	/**
	 * Fields this overload does not set, such as byteArray, filename and contenttype, keep
	 * whatever an earlier create() or post() left in them.
	 */
	public void create(int m, String u,String data)
	{
		method = m;
		url = u;
		this.data= data;
		// The object is queued only after method, url and data are assigned, so run() sees a
		// complete request.
		ILITConnectionManager.getInstance().push(this);
		ILITUtility.log(TAG, "create ILITConnectionManager.getInstance()  "+url+"  "+data);

	}
	
	/**
	 * This overload stores a binary body and leaves the text data field as it was.
	 */
	public void create(int m, String u,String filename, byte[] data)
	{
		method = m;
		url = u;
		this.byteArray= data;
		this.filename=filename;
		ILITConnectionManager.getInstance().push(this);

	}

	public void get(String u)
	{
		// A null body makes the GET branch skip writing any output.
		create(GET,u,null);
	}

	public void post(String u,String data, ContentTypeHTTP type)
	{
		contenttype = type;
		create(POST,u,data);
	}
	
	public void post(String u,String data)
	{
		contenttype = ContentTypeHTTP.TEXT;
		create(POST,u,data);
	}

	public void postImage(String u,String data)
	{
		create(UPLOAD_IMAGE,u,data);
	}


	public void bitmap(String u)
	{
		create(BITMAP,u,null);
	}
	/**
	 * Only the last path segment of filename is sent, in the Content-Location header; the bytes
	 * become the request body.
	 */
	public void audio(String u,String filename, byte[] data)
	{
		create(UPLOAD_FILE,u,filename,data);
	}


	@Override
	public void run() 
	{
		isRunning = true;

		// The start message lets the handler react before any network work; it is skipped when no
		// handler is set.
		if (handler != null)
			handler.sendMessage(Message.obtain(handler, DID_START));

		HttpURLConnection connection = null;

		switch (this.method) 
		{
		case GET:

			try {
				URL url1 = new URL(url);
				connection = (HttpURLConnection) url1.openConnection();
				connection.setRequestMethod("GET");  
				connection.setRequestProperty("Content-Type", "application/json");  
				connection.setRequestProperty("Accept-Encoding", "gzip");  
				// Both timeouts are 60*1000 = 60000 ms. A connect timeout is thrown by connect()
				// and reaches the outer catch as SOCKET_TIME_OUT, while a read timeout is thrown
				// inside the inner try and is reported as DID_ERROR.
				connection.setReadTimeout(60*1000);  //60seconds
				connection.setConnectTimeout(60*1000);

				connection.connect();  


				try
				{
					// A body is written only when data is non-null, and get() always passes null.
					if (data != null )
					{
						DataOutputStream printout = new DataOutputStream(connection.getOutputStream ());  


						printout.write(data.toString().getBytes("UTF-8"));  
						printout.flush ();
						printout.close();
					}


					// The request asks for gzip, so a reply that says it is gzip-encoded is unpacked here.
					DataInputStream dataInputStream = new DataInputStream("gzip".equalsIgnoreCase(connection.getContentEncoding())
							? new GZIPInputStream(connection.getInputStream()) : connection.getInputStream());

					String server_response =  readStream(dataInputStream);
					// The message's obj is the whole reply with its line breaks removed by
					// readStream.
					Message message = Message.obtain(handler, serviceNumber,server_response);
					handler.sendMessage(message);
					
				}
				catch(Exception e)
				{
					// Any failure while sending or reading ends here, so the handler gets
					// DID_ERROR with the exception, whatever its type.
					e.printStackTrace();
					if (handler != null) {
						handler.sendMessage(Message.obtain(handler,DID_ERROR, e));
					}
					isRunning = false;	
					connection.disconnect();
				}
			} catch (MalformedURLException e) {
				// new URL() throws this before any connection exists, which is why disconnect is
				// guarded by a null check.
				e.printStackTrace();
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler,DID_ERROR, e));
				}
				isRunning = false;
				e.printStackTrace();
				if (connection != null)
					connection.disconnect();
			}catch (SocketTimeoutException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, SOCKET_TIME_OUT, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}
			catch (HttpHostConnectException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, HTTP_HOST_CONNECTION_EXCEPTION, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}
			catch (IOException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}


			break;



		case POST:

			try {
				URL url1 = new URL(url);
				connection = (HttpURLConnection) url1.openConnection();
				connection.setRequestMethod("POST");  
				connection.setRequestProperty("Content-Type", "application/json");  
				connection.setRequestProperty("Accept-Encoding", "gzip");  
				connection.setReadTimeout(60*1000);  //60seconds
				connection.setConnectTimeout(60*1000);
				connection.setDoInput(true);
				// setDoOutput(true) has to be set before connect() so that getOutputStream() can
				// send the body.
				connection.setDoOutput(true);

				connection.connect();  

				try
				{

					// The body must be non-null here; a null data throws NullPointerException at
					// data.toString(), which the inner catch reports as DID_ERROR.
					DataOutputStream printout = new DataOutputStream(connection.getOutputStream ());  


					// The text is sent as UTF-8 bytes.
					printout.write(data.toString().getBytes("UTF-8"));  
					printout.flush ();
					printout.close();

					ILITUtility.log("Content-Encoding-->", connection.getContentEncoding());

					// Unlike the GET branch, the reply is always read as gzip, so a plain body
					// makes GZIPInputStream throw IOException, which is reported as DID_ERROR.
					GZIPInputStream dataInputStream = new GZIPInputStream(connection.getInputStream());

					String server_response =  readStream(dataInputStream);					

					Message message = Message.obtain(handler, serviceNumber,server_response);
					handler.sendMessage(message);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					if (handler != null) {
						handler.sendMessage(Message.obtain(handler,DID_ERROR, e));
					}
					isRunning = false;	
					connection.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler,DID_ERROR, e));
				}
				isRunning = false;
				e.printStackTrace();
				if (connection != null)
					connection.disconnect();
			}catch (SocketTimeoutException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, SOCKET_TIME_OUT, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}
			catch (HttpHostConnectException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, HTTP_HOST_CONNECTION_EXCEPTION, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}

			catch (IOException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}
			break;
		case UPLOAD_FILE:

			try {
				URL url1 = new URL(url);
				connection = (HttpURLConnection) url1.openConnection();
				connection.setRequestMethod("POST");  
				connection.setRequestProperty("Content-Type", "binary/octet-stream");  
				// The header carries the last segment after splitting on "/": "a/b/rec.mp3" gives
				// "rec.mp3", and a name with no slash is sent whole.
				connection.setRequestProperty("Content-Location", filename.split("/")[filename.split("/").length-1]);  
				connection.setRequestProperty("Accept-Encoding", "gzip");  
				connection.setReadTimeout(60*1000);  //60seconds
				connection.setConnectTimeout(60*1000);
				connection.setDoInput(true);
				connection.setDoOutput(true);

				connection.connect();  

				try
				{

					DataOutputStream printout = new DataOutputStream(connection.getOutputStream ());  


					// The bytes are written unchanged, with no encoding step and no multipart
					// framing.
					printout.write(byteArray);  
					printout.flush ();
					printout.close();

					ILITUtility.log("Content-Encoding-->", connection.getContentEncoding());

					GZIPInputStream dataInputStream = new GZIPInputStream(connection.getInputStream());

					String server_response =  readStream(dataInputStream);					

					Message message = Message.obtain(handler, serviceNumber,server_response);
					handler.sendMessage(message);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					if (handler != null) {
						handler.sendMessage(Message.obtain(handler,DID_ERROR, e));
					}
					isRunning = false;	
					connection.disconnect();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler,DID_ERROR, e));
				}
				isRunning = false;
				e.printStackTrace();
				if (connection != null)
					connection.disconnect();
			}catch (SocketTimeoutException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, SOCKET_TIME_OUT, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}
			catch (HttpHostConnectException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, HTTP_HOST_CONNECTION_EXCEPTION, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}
			catch (IOException e) {
				if (handler != null) {
					handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
				}
				isRunning = false;
				e.printStackTrace();
				connection.disconnect();
			}
			break;

		default:
			break;
		}

		// The manager is told about completion on every path, whether success or error, and is
		// given the thread of the handler's looper; with no handler, no notice is sent.
		if (handler != null && ILITConnectionManager.getInstance() != null)
			ILITConnectionManager.getInstance().didComplete(this,handler.getLooper().getThread());
		// BITMAP and UPLOAD_IMAGE requests never open a connection
		if (connection != null)
			connection.disconnect();
	}

	/** Reads the stream. */
	private String readStream(InputStream in) throws IOException
	{  
		// Lines are joined with no separator, so "a\nb" becomes "ab". An IOException (a dropped
		// connection, a broken gzip stream) is passed on, so the caller reports DID_ERROR.
		StringBuffer response = new StringBuffer();  
		BufferedReader reader=null;  
		try 
		{  
			// No charset is given, so bytes are decoded with the platform default, which on
			// Android is UTF-8.
			reader = new BufferedReader(new InputStreamReader(in)); 
			String line = "";  
			while ((line = reader.readLine()) != null)
			{  
				response.append(line);  
			}  
		} 
		catch(IOException e)
		{  
			e.printStackTrace();  
			throw e;
		}
		finally 
		{  
			if (reader != null) 
			{  
				try {  
					reader.close();  
				} catch (IOException e) {  
					e.printStackTrace();
				}
			}
		}
		// The flag is cleared only after the whole body has been read, so a successful reply also
		// marks the request as no longer running.
		isRunning=false;

		return response.toString();  
	}
	/**
	 * Gets the handler.
	 *
	 * @return the handler
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Sets the handler.
	 *
	 * @param handler the new handler
	 */
	public void setHandler(Handler handler) {
		// run() reads this field each time it sends, so a handler set before run() starts receives
		// every message.
		this.handler = handler;
	}

	/**
	 * Sets the running.
	 *
	 * @param isRunning the new running
	 */
	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * Checks if is running.
	 *
	 * @return true, if is running
	 */
	public boolean isRunning() {
		return isRunning;
	}
}

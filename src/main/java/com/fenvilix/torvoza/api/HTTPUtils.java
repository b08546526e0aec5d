package com.fenvilix.torvoza.api;

import com.fenvilix.torvoza.api.json.JsonResponse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HTTPUtils {

    /**
     * All base URLs are built from one service root, which the system property
     * "torvoza.service.root" may set.
     */
    static final String SERVICE_ROOT = System.getProperty("torvoza.service.root", "https://service.storage-api.example/svc/");
    static final String API_BASE_URL = SERVICE_ROOT + "api/";
    public static final String BASE_PRINT_URL = SERVICE_ROOT + "print/";
    static final String FILE_BASE_URL = SERVICE_ROOT + "files/";
    /**
     * The JSON RPC path; urlBuilder appends the method name, as in ".../svc/api/json/listFiles".
     */
    static final String baseURL = API_BASE_URL + "json/";
    private static final String sslBaseURL = API_BASE_URL + "json/";

    /**
     * 
     * Internal method to send a get request
     * 
     * @param url
     *            full request URL.
     * @return server response.
     * @throws IOException 
     * @throws TorvozaException if the server answered with an error
     */
    private static JsonResponse sendGetRequest(String url) throws IOException, TorvozaException {
        
        //Setup parameters
        HttpClient client = new DefaultHttpClient();
        // 60-second socket read timeout; a stalled server raises an IOException instead of
        // hanging.
        client.getParams().setIntParameter("http.socket.timeout", 60000);
        HttpGet get = new HttpGet(url);
        
        //Start call, get response
        HttpResponse response = client.execute(get);
        // The status code is read before the body and passed on, so JsonResponse can judge errors
        // with both.
        int statuscode = response.getStatusLine().getStatusCode();
        
        //Grab data from stream
        BufferedReader rd = null;
        StringWriter wr = null;
        JsonResponse jsonResponse;
        try {
        	rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
        	wr = new StringWriter();
        	IOUtils.copy(rd, wr);
        	jsonResponse = new JsonResponse(statuscode, wr.toString(), url);
        }
        finally {
        	IOUtils.closeQuietly(rd);
        	IOUtils.closeQuietly(wr);
        }
        
        //Return JSON object
        if (jsonResponse.isError()) {
            throw TorvozaErrorGenerator.parseError(jsonResponse);
        }

        return jsonResponse;
    }

    /**
     * 
     * Internal method to send a get request
     * 
     * @param endpoint
     *            method end point
     * @param requestParameters
     *            url parameters list
     * @return server response.
     * @throws IOException 
     * @throws TorvozaException if the server answered with an error
     */
    protected static JsonResponse sendGetRequest(String endpoint, String requestParameters) throws IOException, TorvozaException {
        String urlStr = endpoint;
        if (requestParameters != null && requestParameters.length() > 0) {
            // The "?" is added only for non-empty parameters, so a bare endpoint stays unchanged.
            urlStr += "?" + requestParameters;
        }

        // only the endpoint is logged, the parameters may carry secrets
        TorvozaAPI.getLogger().info("Sending request: " + endpoint);
        try {
        	return sendGetRequest(urlStr);
        }
        catch (IOException ioe) {
        	// Logs with the endpoint only and rethrows, so callers still see the original
        	// exception.
        	TorvozaAPI.getLogger().log(Level.SEVERE,"Failed sending get request: " + endpoint, ioe);
            throw ioe;
        }
        catch (TorvozaException pe) {
        	TorvozaAPI.getLogger().log(Level.SEVERE,"Failed sending get request: " + endpoint, pe);
            throw pe;
        }
    }

    /**
     * RPC interface to derive method urls.
     * 
     * @param method
     *            method name.
     * @return URL query string to the wanted method
     */
    protected static String urlBuilder(Method method) {
        return baseURL + method.getValue();
    }

    /**
     * RPC interface to derive method urls when using ssl for the requests.
     * 
     * @param method
     *            method name.
     * @return URL query string to the wanted method
     */
    protected static String sslUrlBuilder(Method method) {
        return sslBaseURL + method.getValue();
    }

    /**
     * builds a method URL from a server context, or from the default base URL
     * when no context is given.
     * @param serverContext
     * @param method
     * @return URL of the wanted method
     */
	public static String urlBuilder(URL serverContext, Method method) {
		final String theUrl;
		
		if ( serverContext == null ) {
			theUrl = urlBuilder(method);
		}
		else {
			String context = serverContext.toString();
			if ( context.charAt(context.length() - 1) != '/' ) {
				context += '/';
			}
			
			theUrl = context + "json/" + method.getValue();
		}
		
		return theUrl;
	}
	
	public static JsonResponse sendGetRequest(String baseUrl, RpcParams rpcParams) throws IOException, TorvozaException {
        StringBuilder url = new StringBuilder(baseUrl);
		Set<Map.Entry<String, String>> entrySet = rpcParams.getParams().entrySet();
		// The first parameter takes "?" and the rest "&", as in "base?a=1&b=2".
		char appendChar = '?';
		for (Map.Entry<String, String> param : entrySet) {
		    // Keys and values are appended without URL encoding.
		    url.append(appendChar)
		        .append(param.getKey())
		        .append('=')
		        .append(param.getValue());
            
            appendChar = '&';   
        }
		return sendGetRequest(url.toString());
	}

    public static JsonResponse sendGetRequest(Method method, RpcParams rpcParams) throws IOException, TorvozaException {
        String url = urlBuilder(method);
        return sendGetRequest(url, rpcParams);
    } 
}

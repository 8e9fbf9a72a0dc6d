/*
 * Carries the outcome of one feed request: a status code, success and null-empty flags, the raw
 * response text, the HttpResponse, a parsed BusinessObject and whether the data came from cache.
 * It is a plain serializable holder with getters and setters and no logic linking the fields.
 */
package crypto.cc.atc.servicelibrary.helper;

import crypto.cc.atc.servicelibrary.basemodels.BusinessObject;
import crypto.cc.atc.servicelibrary.basemodels.Response;

import org.apache.http.HttpResponse;

public class FeedResponse extends Response
{
	private static final long serialVersionUID = 1L;

	/**
	 * Success codes are positive (1 to 4) and failure codes are negative, grouped as -100x, -110x
	 * and -1201.
	 */
	public static final int RESULT_OK = 1;
	
	public static final int RESULT_CREATED = 2;
	
	public static final int PUT_REQ_SUCCESS =3;
	
	public static final int POST_REQ_SUCCESS =4;
	
	public static final int FEED_URL_NULL_EMPTY = -1001;
	
	public static final int NEWORK_UNAVAILABLE = -1002;
	
	public static final int SERVER_TIME_OUT = -1003;
	
	public static final int UNKNOWN_ERROR = -1004;
	
	public static final int UNKNOWN_NETWORK_ERROR = -1005;

	public static final int PARSING_FALIED = -1201;
	
	public static final int USER_CANCELLED = -1101;
	
	public static final int CALL_BACK_HANDLER = -1102;
	
	
	
	/**
	 * A new instance reports failure, null-empty true and status -1, which matches none of the
	 * named codes, until setters change them.
	 */
	private Boolean hasSucceed = false;
	
	private Boolean isNullEmpty = true;
		
	private int feedStatusCode = -1;
	
	private String responseString;
	
	private HttpResponse httpResponse;
	
	private BusinessObject businessObj;
	
	private Boolean isDataFromCache = false;
	
	public FeedResponse()
	{
		
	}
	
	public Boolean hasSucceeded()
	{
		return hasSucceed;
	}

	/**
	 * Takes a boxed Boolean, so null can be stored and hasSucceeded() would then return null.
	 */
	public void setSucessStatus(Boolean hasSucceed)
	{
		this.hasSucceed = hasSucceed;
	}

	public Boolean issNullEmpty()
	{
		return isNullEmpty;
	}

	public void setNullEmptyStatus(Boolean isNullEmpty)
	{
		this.isNullEmpty = isNullEmpty;
	}

	public int getStatusCode()
	{
		return feedStatusCode;
	}

	public void setStatusCode(int statusCode)
	{
		this.feedStatusCode = statusCode;
	}

	public String getResonseString()
	{
		return responseString;
	}
	
	public void setResonseString(String resonseString)
	{
		this.responseString = resonseString;
	}

	public HttpResponse getHttpResponse()
	{
		return httpResponse;
	}

	public void setHttpResponse(HttpResponse httpResponse)
	{
		this.httpResponse = httpResponse;
	}

	public BusinessObject getBusinessObj()
	{
		return businessObj;
	}

	public void setBusinessObj(BusinessObject businessObj)
	{
		this.businessObj = businessObj;
	}

	public Boolean isDataFromCache()
	{
		return isDataFromCache;
	}

	public void setDataFromCache(Boolean isDataFromCache)
	{
		this.isDataFromCache = isDataFromCache;
	}
	
	
}

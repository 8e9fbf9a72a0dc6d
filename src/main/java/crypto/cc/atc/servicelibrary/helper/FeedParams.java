/*
 * Holds request settings for GET, PUT and POST feeds as objects with public fields, each carrying
 * a URL and an OnDataProcessed callback from the shared base. Each request type has its own
 * builder, which creates one parameter object in its constructor, fills it through chained setters
 * and hands it out from build(). Because build() returns that same instance rather than a copy,
 * setters called after build() still change the object already returned, and repeated build()
 * calls return one shared object.
 */
package crypto.cc.atc.servicelibrary.helper;

import crypto.cc.atc.servicelibrary.manager.FeedManager.OnDataProcessed;

import java.util.List;

import org.apache.http.NameValuePair;

public class FeedParams 
{
	public static abstract class FeedParam
	{
		public String url;
		public OnDataProcessed onDataProcessed;
	}
	
	public static class GetReqFeedParam extends FeedParam
	{
		public List<NameValuePair> httpHeaderParams;
		/**
		 * Defaults differ: caching starts on, refresh and cookie clearing start off, and both this
		 * field and cacheTimeInMins stay -1 until their setters are called.
		 */
		public int activityTaskId = -1;
		public Boolean isToClearCookies = false;
		public Class<?> modelClassName;
		public Boolean isToBeRefresh = false;
		public Boolean isToBeCached = true;
		public int cacheTimeInMins = -1;
		/**
		 * Second callback, distinct from onDataProcessed, set through setUpdatedDataListner.
		 */
		public OnDataProcessed onUpdatedDataFound;
	}
	
	public static class PutReqFeedParam extends FeedParam
	{
		public List<NameValuePair> httpHeaderParams;
		public List<NameValuePair> httpBodyParams;
	}
	
	public static class PostReqFeedParam extends FeedParam
	{
		public List<NameValuePair> httpHeaderParams;
		public List<NameValuePair> httpBodyParams;
		public Class<?> modelClassName;
		/**
		 * The same -1 and false defaults as the GET parameters apply when the matching setters are
		 * not called.
		 */
		public int activityTaskId = -1;
		public Boolean isToClearCookies = false;
	}	
	
	public static abstract class FeedParamBuilder
	{
		public abstract FeedParam build();		
	}
	
	public static class GetParamBuilder extends FeedParamBuilder
	{
		/**
		 * Created once per builder, so every setter and every build() call works on this one
		 * object.
		 */
		private GetReqFeedParam paramGetReq = new GetReqFeedParam();
				
		public GetParamBuilder(String url, OnDataProcessed onDataProcessd)
		{
			paramGetReq.url = url;
			paramGetReq.onDataProcessed = onDataProcessd;
		}
		
		@Override
		public GetReqFeedParam build()
		{
			return paramGetReq;
		}
		
		public GetParamBuilder setHttpHeaderParams(List<NameValuePair> httpHeaderValues)
		{
			paramGetReq.httpHeaderParams = httpHeaderValues;
			
			return this;
		}
		
		public GetParamBuilder setModelClassForJson(Class<?> className)
		{
			paramGetReq.modelClassName = className;
			
			return this;
		}
		
		public GetParamBuilder setActivityTaskId(int activityTaskId)
		{
			paramGetReq.activityTaskId = activityTaskId;
			
			return this;
		}		
		
		/**
		 * Stores the Boolean as given, so passing null replaces the false default with null.
		 */
		public GetParamBuilder isToBeRefreshed(Boolean isToBeRefresh)
		{
			paramGetReq.isToBeRefresh = isToBeRefresh;
			
			return this;
		}
		
		public GetParamBuilder isToBeCached(Boolean isToBeCached)
		{
			paramGetReq.isToBeCached = isToBeCached;
			
			return this;
		}
		
		public GetParamBuilder isToClearCookies(Boolean isToClearCookies)
		{
			paramGetReq.isToClearCookies = isToClearCookies;
			
			return this;
		}
		
		public GetParamBuilder setCachingTimeInMins(int cachingTimeInMins)
		{
			paramGetReq.cacheTimeInMins = cachingTimeInMins;
			
			return this;
		}
		
		public GetParamBuilder setUpdatedDataListner(OnDataProcessed onUpdatedDataFound)
		{
			paramGetReq.onUpdatedDataFound = onUpdatedDataFound;
			
			return this;
		}		
	}
	
	public static class PutParamBuilder extends FeedParamBuilder
	{
		PutReqFeedParam paramPutReq = new PutReqFeedParam();
		
		public PutParamBuilder(String url, OnDataProcessed onDataProcessd)
		{
			paramPutReq.url = url;
			paramPutReq.onDataProcessed = onDataProcessd;
		}

		@Override
		public FeedParam build() 
		{
			return paramPutReq;
		}
		
		/**
		 * Returns the base builder type, so a chain continuing from this call can reach only
		 * build() without a cast.
		 */
		public FeedParamBuilder setHttpHeaderParams(List<NameValuePair> httpHeaderValues)
		{
			paramPutReq.httpHeaderParams = httpHeaderValues;
			
			return this;
		}
		
		/**
		 * Stores the caller's list reference itself, so later changes to that list show up in the
		 * request parameters.
		 */
		public FeedParamBuilder setHttpBodyParams(List<NameValuePair> httpHeaderValues)
		{
			paramPutReq.httpBodyParams = httpHeaderValues;
			
			return this;
		}		
	}
	
	public static class PostParamBuilder extends FeedParamBuilder
	{
		PostReqFeedParam paramPostReq = new PostReqFeedParam();
		
		public PostParamBuilder(String url, OnDataProcessed onDataProcessd)
		{
			paramPostReq.url = url;
			paramPostReq.onDataProcessed = onDataProcessd;
		}

		@Override
		public FeedParam build() 
		{
			return paramPostReq;
		}
		
		/**
		 * As in PutParamBuilder, the base return type means setModelClassForJson,
		 * setActivityTaskId and isToClearCookies must come before this call in a chain.
		 */
		public FeedParamBuilder setHttpHeaderParams(List<NameValuePair> httpHeaderValues)
		{
			paramPostReq.httpHeaderParams = httpHeaderValues;
			
			return this;
		}
		
		public FeedParamBuilder setHttpBodyParams(List<NameValuePair> httpHeaderValues)
		{
			paramPostReq.httpBodyParams = httpHeaderValues;
			
			return this;
		}
		
		public PostParamBuilder setModelClassForJson(Class<?> className)
		{
			paramPostReq.modelClassName = className;
			
			return this;
		}

		public PostParamBuilder setActivityTaskId(int activityTaskId)
		{
			paramPostReq.activityTaskId = activityTaskId;
			
			return this;
		}
		
		public PostParamBuilder isToClearCookies(Boolean isToClearCookies)
		{
			paramPostReq.isToClearCookies = isToClearCookies;
			
			return this;
		}
	}
	
	
}

package crypto.cc.atc.servicelibrary.parser;

import java.lang.reflect.Modifier;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import crypto.cc.atc.servicelibrary.basemodels.BusinessObject;

/**
 * JSONParser Class is responsible for Parsing
 * Json request or response to Business object.
 */
public class JSONParser {
	
	/**
	 * getBusinessObject is a generic method that takes a JSON string 
	 * and parse it to it's BusinessObject.
	 * 
	 * @param jsonData String type Json
	 * @param className class it's Business object
	 * @return a BusinessObject, or null if parsing fails
	 */
	
	public static BusinessObject getBusinessObject(String jsonData , Class<?> className){
		BusinessObject resultData =null;
		Gson gson = new GsonBuilder().excludeFieldsWithModifiers( Modifier.STATIC, Modifier.PROTECTED ).registerTypeAdapterFactory(new ArrayAdapterFactory()).create();
		try {
			// a top-level array is wrapped into an object under "data"
			resultData=(BusinessObject) gson.fromJson(jsonData.trim().substring(0,1).compareTo("[") == 0 ? "{data:"+jsonData+"}" : jsonData, className);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultData;
	}
}

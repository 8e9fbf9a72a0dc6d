/*
 * Wraps an integer result code, treating only 0 as success and mapping codes 1 and 2 to
 * user-facing messages.
 */
package crypto.cc.atc.servicelibrary.cache;

public class CacheResult 
{
	int mResponse;
	String mMessage;
	
	public CacheResult(int response) 
	{
		this.mResponse = response;
	}
	
	public Boolean isSuccess()
	{
		return this.mResponse == 0 ? true : false;
	}
	
	public String getMessage()
	{
		// Codes outside 0 to 3 leave mMessage unchanged, so it stays null if it was never set.
		switch (this.mResponse) 
		{
		case 0:
			this.mMessage = "";
			break;
		case 1:
			this.mMessage = "Insufficient storage.";
			break;
		case 2:
			this.mMessage = "SD Card is not available. Please try later.";
			break;
		case 3:
			this.mMessage = "";
			break;
		default:
			break;
		}
		
		return this.mMessage;
	}
}

/*
 * Serializable base for model objects; both accessors return null unless a subclass overrides
 * them.
 */
package crypto.cc.atc.servicelibrary.basemodels;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BusinessObject implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String getId()
	{
		return null;
	}
	public ArrayList<?> getArrlistItem()
	{
		return null;
	}	
}

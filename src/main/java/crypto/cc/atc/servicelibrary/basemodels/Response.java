/*
 * Empty serializable base type that FeedResponse extends for responses.
 */
package crypto.cc.atc.servicelibrary.basemodels;

import java.io.Serializable;

public abstract class Response implements Serializable
{
	private static final long serialVersionUID = 1L;
}

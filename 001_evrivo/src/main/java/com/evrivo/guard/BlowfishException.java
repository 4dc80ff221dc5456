/*
 * Checked wrapper so crypto failures reach callers as one type.
 */
package com.evrivo.guard;

public class BlowfishException extends Exception
{
    public BlowfishException(Throwable cause)
    {
        super(cause);
    }
}

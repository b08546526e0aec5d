/*
 * A TorvozaException whose message joins emessage and message with ": ", keeping ecode as given.
 */
package com.fenvilix.torvoza.api;

public class FileDoesNotExistException extends TorvozaException
{

    public FileDoesNotExistException(int ecode, String emessage, String message)
    {
        super(ecode, emessage + ": " + message);
    }

}

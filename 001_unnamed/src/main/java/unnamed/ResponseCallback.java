/*
 * Turns the result of an asynchronous HTTP request into a call of a named script function:
 * onComplete passes false and the response body, onError passes true and the error text. The text
 * travels as Base64, which holds only letters, digits, +, / and =, and is wrapped in atob(...)
 * inside the generated call. With a null callback name only logging happens.
 */
package unnamed;

import android.util.Base64;
import android.util.Log;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.HttpResponse;

final class ResponseCallback extends AsyncCallback
{
    private ScriptBridge owner;
    private String callbackName;
    
    //---------------------------------------------------------------------------------------------
    
    ResponseCallback( ScriptBridge owner, String callbackName )
    {
        this.owner = owner;
        this.callbackName = callbackName;
    }
    
    //---------------------------------------------------------------------------------------------
    
    @Override
    public final void onComplete( HttpResponse httpResponse )
    {
        // A null body is treated as empty, so the callback still receives an empty string.
        String responseBody = httpResponse.getBodyAsString();
        if ( responseBody == null )
            responseBody = "";
        Log.d( ScriptBridge.TAG, responseBody );
        if ( this.callbackName != null )
        {
            String base64 = Base64.encodeToString( responseBody.getBytes(), Base64.NO_WRAP );
            this.owner.fireEvent( callbackName + "(false,atob(\\\"" + base64 + "\\\"))" );
        }
    }
    
    //---------------------------------------------------------------------------------------------

    @Override
    public final void onError( Exception e )
    {
        e.printStackTrace();
        if ( this.callbackName != null )
        {
            // Uses the exception message, or toString when the message is null.
            String base64 = Base64.encodeToString( ( e.getMessage() != null ? e.getMessage() : e.toString() ).getBytes(), Base64.NO_WRAP );
            this.owner.fireEvent( callbackName + "(true,atob(\\\"" + base64 + "\\\"))" );
        }
    }
    
    //---------------------------------------------------------------------------------------------
    
}

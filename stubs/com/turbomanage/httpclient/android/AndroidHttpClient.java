// Stand-in for basic-http-client's Android part, AndroidHttpClient (not on Maven Central; the served
// http-client-java 0.89 holds the rest): an AsyncHttpClient that runs each request on a background
// thread through the library's own retrying tryMany and calls the AsyncCallback back on the main looper.
package com.turbomanage.httpclient.android;

import android.os.Handler;
import android.os.Looper;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

public class AndroidHttpClient extends AsyncHttpClient {

  private static final AsyncRequestExecutorFactory EXECUTORS = new AsyncRequestExecutorFactory() {
    @Override
    public AsyncRequestExecutor getAsyncRequestExecutor(final AsyncHttpClient client, final AsyncCallback callback) {
      return new AsyncRequestExecutor() {
        @Override
        public void execute(final HttpRequest request) {
          // One new thread per request here, where the library runs an AsyncTask; callbacks still
          // arrive on the main looper.
          new Thread(new Runnable() {
            @Override
            public void run() {
              Exception error = null;
              HttpResponse response = null;
              try {
                response = client.tryMany(request);
                if (response == null) error = new Exception("No response from " + request.getPath());
              } catch (Exception e) {
                error = e;
              }
              final HttpResponse result = response;
              final Exception failure = error;
              new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                  if (failure != null) callback.onError(failure);
                  else callback.onComplete(result);
                }
              });
            }
          }).start();
        }
      };
    }
  };

  public AndroidHttpClient(String baseUrl) {
    super(EXECUTORS, baseUrl);
  }
}

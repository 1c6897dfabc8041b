/*
 * Wraps a given HttpRequester and hands each startRequest call to its request method.
 */
package com.weltador.ui.https;

public class ProvideHttpRequester{
    private HttpRequester mHttpRequester;

    public ProvideHttpRequester(HttpRequester httpRequester) {
        mHttpRequester = httpRequester;
    }

    public void startRequest() {
        mHttpRequester.request();
    }

}

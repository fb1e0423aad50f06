// Stand-in for Pushwoosh 5's function.Callback, written from the app's calls.
package com.pushwoosh.function;

public interface Callback<T, E extends Exception> {
    void process(Result<T, E> result);
}

/*
 * Receives an asynchronous request's outcome, either the exception or the non-null result.
 */
package com.dallelio.easy.core.http;

public interface ResponseCallback<T> {
    void onFailure(Exception e);

    void onSuccess(T result);
}

/*
 * Exception carrying an HTTP status plus an application code, error label and message taken from a
 * failed response; the shorter constructors default the code to 0 and the error to an empty
 * string.
 */
package com.dallelio.easy.core.http;

public class HttpException extends Exception {
    private int httpCode;
    private int code;
    private String error;
    private String message;

    public HttpException(int httpCode, String message) {
        this(httpCode, "", message);
    }

    public HttpException(int httpCode, String error, String message) {
        this(httpCode, 0, error, message);
    }

    public HttpException(int httpCode, int code, String error, String message) {
        this.httpCode = httpCode;
        this.code = code;
        this.error = error;
        this.message = message;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    @Override
    public String getMessage() {
        return message;
    }
}

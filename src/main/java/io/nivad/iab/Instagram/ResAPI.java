package io.nivad.iab.Instagram;

/**
 * Result of one InstagramAPI call. Successful gets the body of an "ok" reply, Fail the body of a
 * "fail" reply, Error an unreadable reply or a server error, Exception a network failure.
 */
public interface ResAPI
{
    void Successful(String response);

    void Fail(String response);

    void Error();

    void Exception();
}

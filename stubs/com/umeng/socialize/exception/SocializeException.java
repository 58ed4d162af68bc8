// Stand-in for the Umeng social SDK: the error a sign-in reports (none here: the stand-in's sign-in always succeeds).
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
}
